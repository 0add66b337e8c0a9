package sbrt.shell.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * SbrtOutputPane is the standard output and error text pane
 * in the SBRT GUI, referred to as "the console".
 *
 * Error output is written in red text.
 */
public class SbrtOutputPane extends JTextPane {

    //  STATIC FIELDS

    private static final long serialVersionUID = 1L;

    /**
     * The three style names are used both to register styles in addStylesToDocument and to pick a
     * style in each writer, so both uses must stay in step.
     */
    private static final String PLAIN = "plain";
    private static final String ERROR = "error";
    private static final String SECTION_BREAK = "section_break";


    //  INSTANCE FIELDS

    // A Writer that writes plain text (black)
    private final PrintWriter plainWriter;

    // A Writer that writes error text (red)
    private final PrintWriter errorWriter;

    // A Writer that writes blue text for section break
    private final PrintWriter sectionBreakWriter;


    //  CONSTRUCTORS

    /**
     * Creates and initialize an SbrtOutputPane object.
     */
    public SbrtOutputPane() {

        super();

        // The writers look up their style by name on every write, so they may be built before the
        // styles exist, but the styles must be added before anything is written.
        plainWriter = makeWriter(PLAIN);
        errorWriter = makeWriter(ERROR);
        sectionBreakWriter = makeWriter(SECTION_BREAK);


        this.setMargin(new Insets(5,5,5,5));
        this.setEditable(false);
        this.setPreferredSize(new Dimension(725, 750));

        StyledDocument doc = getStyledDocument();
        addStylesToDocument(doc);
    }


    //  METHODS

    /**
     * Returns a PrintWriter that writes to this
     * text pane in a given style.
     *
     * @param style
     *            the name of the style ('plain' and 'error' are pre-defined)
     *
     * @return
     *            a PrintWriter that writes in the given style
     */
    private PrintWriter makeWriter(String style) {
        OutputStream out = new TextPaneOutputStream(this, style);
        // Autoflush applies only to println, printf and format; text passed to write stays
        // buffered until one of those or flush is called.
        return new PrintWriter(out, true);
    }


    /**
     * Adds named styles to the given styled document.
     *
     * @param doc
     *            a styled document, the document to which the styles are
     *            added.
     *
     */
    private void addStylesToDocument(StyledDocument doc) {

        StyleContext context = StyleContext.getDefaultStyleContext();
        Style def = context.getStyle(StyleContext.DEFAULT_STYLE);

        // normal is 14-point, plain black text
        Style normal = doc.addStyle(PLAIN, def);
        StyleConstants.setFontSize(normal, 14);
        StyleConstants.setFontFamily(normal, "Courier");

        // error messages are red
        Style s = doc.addStyle(ERROR, normal);
        StyleConstants.setForeground(s, Color.red);

        s = doc.addStyle(SECTION_BREAK, normal);
        StyleConstants.setForeground(s, Color.blue);

    }


    /**
     * Returns a Writer for plain (black) text.
     *
     * @return
     *           a Writer for plain text
     */
    public PrintWriter getPlainWriter() {
        return plainWriter;
    }


    /**
     * Returns a Writer for error text.
     *
     * @return
     *           a Writer for error text
     */
    public PrintWriter getErrorWriter() {
        return errorWriter;
    }


    /**
     * Writes plain text.
     *
     * @param s
     *           the String to write
     */
    public void writePlain(String s) {
        plainWriter.write(s);
        plainWriter.flush();
    }


    /**
     * Writes error text.
     *
     * @param s
     *           the String to write
     */
    public void writeError(String s) {
        errorWriter.write(s);
        errorWriter.flush();
    }

    /**
     * Writes a section break.
     */
    public void writeSectionBreak() {
        // Forty "_ " pairs give an 80-character dashed line, then a newline.
        for (int i = 0; i < 40; i++)
            sectionBreakWriter.print("_ ");
        sectionBreakWriter.println();
    }
}
