package sbrt.shell.gui;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * An OutputStream object that sends its output to a Swing JTextPane.
 *
 */
public class TextPaneOutputStream extends OutputStream {

    //  STATIC FIELDS

    /**
     * The newline characters.
     */
    private static final String newLine = "\n";

    /**
     * The carriage return character.
     */
    private static final String carriageReturn = "\r";


    //  INSTANCE FIELDS

    /**
     * The text pane to which the output is sent.
     */
    private JTextPane textPane;

    /**
     * The StyledDocument to write into.
     */
    private StyledDocument doc;

    /**
     * The style in which text is to be written.
     */
    private String style;

    /**
     * The position of the last newline character.
     */
    private int lastNewLinePosition = 0;

    /**
     * True iff a carriage return character has been encountered.
     */
    private boolean carriageReturnSeen = false;


    //  CONSTRUCTORS

    /**
     * Creates and initializes a TextPaneOutputStream object.
     */
    public TextPaneOutputStream(JTextPane textPane, String style) {
        doc = textPane.getStyledDocument();
        this.textPane = textPane;
        this.style = style;
    }


    //  METHODS

    /**
     * Overridden to write b, byte (by its low order eight bits) as a
     * Latin-1 character to the output text pane.
     *
     * @param b
     *   the byte
     */
    @Override
    public void write(int b) throws IOException {
        // Each byte becomes one character on its own; no multi-byte decoding is done here.
        String s = String.valueOf((char) (b & 0xFF));
        if (s.equals(newLine)) {
            // if a byte with the value of the newline is encountered,
            // record the position of the last newline character
            // Note: the purpose of this is to make it possible to erase
            // all characters back to the last newline character, if a
            // carriage return character is subsequently encountered.
            lastNewLinePosition  = doc.getLength() + 1;
            carriageReturnSeen = false;
        } else if (carriageReturnSeen) {
            eraseToLastNewLine();
            carriageReturnSeen = false;
        } else if (s.equals(carriageReturn)) {
            carriageReturnSeen = true;
        }
        writeToDocument(s);
    }

    /**
     * Erases the document up to the position of the last
     * encountered newline character.
     */
    private void eraseToLastNewLine() {
        try {
            // Erases from the start of the current line to the end of the document; a start past
            // the end raises BadLocationException.
            doc.remove(lastNewLinePosition, doc.getLength()-lastNewLinePosition);
            textPane.setCaretPosition(doc.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException();
        }
    }

    /**
     * Writes s to the text pane in this stream's style.
     *
     * @param s
     *    the String to be appended
     */
    private void writeToDocument(String s) {
        try {
            doc.insertString(doc.getLength(), s, doc.getStyle(style));
            // The caret is moved to the end so the scroll pane follows new output.
            textPane.setCaretPosition(doc.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
