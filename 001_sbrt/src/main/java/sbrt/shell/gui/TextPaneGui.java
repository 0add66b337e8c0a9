package sbrt.shell.gui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sbrt.FatalException;
import sbrt.ProcessRunner;
import sbrt.Sbrt;
import sbrt.shell.ApplicationException;
import sbrt.shell.HomeDirectory;
import sbrt.shell.WorkingDirectory;

/**
 * Main class for the SBRT graphical user interface.
 */
public class TextPaneGui extends JPanel implements ActionListener {

    private static final long serialVersionUID = -89245306682693526L;

    //  INSTANCE FIELDS

    // The console
    private SbrtOutputPane outputPane;

    // The top buttons
    private JButton workingDirButton;
    private JButton executeButton;
    private JButton helpLink;

    // The file chooser
    private JFileChooser fc;

    // The directory chooser
    private JFileChooser dc;


    //  CONSTRUCTORS

    /**
     * Creates and initializes a TextPaneGui object.
     */
    public TextPaneGui() {
        // BorderLayout puts the button panel at the top and lets the scrolling console take the
        // remaining space.
        super();
        setLayout(new BorderLayout());
        initGui();
    }


    //  METHODS

    /**
     * Initializes the GUI.
     */
    private void initGui() {

        JPanel panel = new JPanel();

        addMainButtonPanel(panel);

        addHelpPanel(panel);

        outputPane = new SbrtOutputPane();
        JScrollPane outputScrollPane = new JScrollPane(outputPane);

        add(panel, BorderLayout.PAGE_START);
        add(outputScrollPane, BorderLayout.CENTER);

    }


    /**
     * Add the panel with the main buttons.
     *
     * @param panel
     */
    private void addMainButtonPanel(JPanel panel) {

        dc = getDirectoryChooser();
        fc = getFileChooser();

        workingDirButton = getWorkingDirButton();
        executeButton = getExecuteButton();

        JPanel p = new JPanel();
        p.add(workingDirButton);
        p.add(executeButton);

        panel.add(p);
    }


    /**
     * Add the panel with the help button.
     *
     * @param panel
     */
    private void addHelpPanel(JPanel panel) {

        // Without browse support the help button is never created and helpLink stays null, so the
        // help branch in actionPerformed can never match.
        if (!Desktop.isDesktopSupported())
            return;
        if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            return;

        helpLink = getHelpLink();

        JPanel p = new JPanel();
        p.add(helpLink);

        panel.add(p);

    }


    /**
     * Returns the file directory.
     *
     * @return
     *    the JFileChooser for selecting the working directory
     */
    private JFileChooser getDirectoryChooser() {

        // The chooser starts in the working directory as it is when the GUI is built;
        // handleDirectoryChooser keeps the file chooser in step afterwards.
        JFileChooser fc = new JFileChooser(WorkingDirectory.get());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fc;
    }


    /**
     * Returns the file source.
     *
     * @return
     *    the JFileChooser for selecting the file source
     */
    private JFileChooser getFileChooser() {

        JFileChooser fc = new JFileChooser(WorkingDirectory.get());
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        return fc;
    }


    /**
     * Returns the top execute button.
     *
     * @return
     *    the JButton that when pressed executes processes
     */
    private JButton getExecuteButton() {
        JButton button = new JButton("Execute an SBRT process");
        button.addActionListener(this);
        return button;
    }


    /**
     * Returns the top working directory button.
     *
     * @return
     *    the JButton that when pressed designates a working directory
     */
    private JButton getWorkingDirButton() {
        JButton button = new JButton("Select a working directory");
        button.addActionListener(this);
        return button;
    }


    /**
     * Returns the help link button.
     *
     * @return
     *    the JButton that when pressed opens the User's Guide
     */
    private JButton getHelpLink() {
        JButton button = new JButton("<html><font color=blue>Help</font></html>");
        button.addActionListener(this);
        return button;
    }


    /**
     * Provides a response to button selections.
     */
    public void actionPerformed(ActionEvent e) {
        // Sources are compared by identity, so each branch matches only the button built in this
        // class.
        try {
            if (e.getSource() == workingDirButton) {
                handleDirectoryChooser();
                return;
            }

            if (e.getSource() == executeButton) {
                handleFileChooser();
                return;
            }

            if (e.getSource() == helpLink) {
                handleHelpLink();
                return;
            }
        } catch(RuntimeException exception) {
            // Any runtime failure in a handler is turned into a console message instead of
            // escaping into the event thread.
            FatalException fe = ProcessRunner.interpret(exception);
            writeErrorMessage(fe.getMessage());
        }
    }


    /**
     * Creates the program frame and displays it.
     */
    public void createAndShowWindow() {

        // Create and set up the window.
        String title = "Systems Biology Research Tool " + Sbrt.getVersion();
        JFrame frame = new JFrame(title);
        // Closing the window ends the whole JVM, including a process still running in a
        // ProcessThread.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Add content to the window.
        setOpaque(true); // content panes must be opaque
        frame.setContentPane(this);

        // Display the window.
        frame.pack();
        frame.setVisible(true);
    }


    /**
     * Handles the user's directory selection by making the
     * selected directory the working directory.
     */
    private void handleDirectoryChooser() {

        int returnVal = dc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = dc.getSelectedFile();
            WorkingDirectory.set(file);
            // The file chooser is moved too, so the next Execute dialog opens in the new working
            // directory.
            fc.setCurrentDirectory(file);
        }
    }


    /**
     * Handles the user's JFileChooser selection by starting a
     * ProcessThread to execute the selected process. This method
     * is invoked on the event thread.
     */
    private void handleFileChooser() {
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            // The process runs on its own thread so the event thread is not blocked while it
            // executes.
            Thread process = new ProcessThread(file);
            process.start();
        }
    }


    /**
     * Handles the user's request for help by displaying the
     * SBRT User's Guide.
     */
    private void handleHelpLink() {
        File sbrtHome = HomeDirectory.get();
        // The guide is expected at <home>/doc/users_guide/index.html.
        String usersGuide = "doc" + File.separator + "users_guide" + File.separator + "index.html";
        File f = new File(sbrtHome, usersGuide);

        if (!f.exists()) {
            String s = "The User's Guide could not be found at '" + f.getAbsolutePath() + "'.";
            writeErrorMessage(s);
            return;
        }

        if (!f.canRead()) {
            String s = "The User's Guide was found, but could not be opened.";
            writeErrorMessage(s);
            return;
        }

        URI uri = f.toURI();
        try {
            Desktop.getDesktop().browse(uri);
        } catch (IOException ioException) {
            String s = "The default browser of this computer could not be launched to open the User's Guide.";
            // Wrapping the IOException and passing it through ProcessRunner.interpret gives it the
            // same message form as other errors.
            ApplicationException e = new ApplicationException(s, ioException);
            writeErrorMessage(ProcessRunner.interpret(e).getMessage());
        }
    }


    /**
     * Runs in a background thread to process the specified File.
     */
    private class ProcessThread extends Thread {

        private final File processFile;

        protected ProcessThread(File processFile) {
            this.processFile = processFile;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {

            // Both buttons stay disabled while this process runs, so a second process or a change
            // of working directory cannot start until it ends.
            executeButton.setEnabled(false);
            workingDirButton.setEnabled(false);
            PrintWriter out = outputPane.getPlainWriter();
            out.println();

            try {
                new ProcessRunner().run(processFile.getAbsolutePath(), out);
            } catch (Throwable t) {
                writeErrorMessage(t.getMessage());
            }

            out.println();
            // print a blue dashed line to separate processes
            outputPane.writeSectionBreak();
            out.println();


            workingDirButton.setEnabled(true);
            executeButton.setEnabled(true);

        }
    } // end class ProcessThread


    /**
     * Writes an error message to the console.
     *
     * @param s
     *          the error message to write
     */
    private void writeErrorMessage(String s) {
        PrintWriter err = outputPane.getErrorWriter();
        // The blank lines set the message apart from the preceding process output.
        err.println();
        err.println();
        err.println();
        err.println(s);
        err.println();
        err.flush();
    }
}
