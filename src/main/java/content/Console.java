package content;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The Console is the window of the loader. It shows every line the loader logs.
 *
 */
public class Console extends JFrame {

    /**
     * The read-only text that holds the logged lines.
     */
    private final JTextArea text = new JTextArea();

    /**
     * Creates a new Console window.
     *
     * @param title the title of the window
     */
    public Console(String title) {
        super(title);
        text.setEditable(false);
        add(new JScrollPane(text));
        setSize(640, 360);
        // Centering uses the current size, so this must come after setSize.
        setLocationRelativeTo(null);
    }

    /**
     * Appends a line to the console and scrolls to it.
     *
     * @param line the line to show
     */
    public void println(String line) {
        text.append(line + "\n");
        // Moving the caret to the end makes the scroll pane follow the newest line.
        text.setCaretPosition(text.getDocument().getLength());
    }
}
