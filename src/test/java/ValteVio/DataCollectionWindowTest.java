/*
 * Checks the DataCollectionWindow jobs that need no sensor: the layout after main starts it,
 * copying and opening the User Guide, the About dialog, and ending the program from the Exit menu
 * or the close button. Controls are found by their text through TestSupport, and waitFor polls for
 * results, because handlers run on the Swing event thread. The exit checks run this class's own
 * main in a child JVM, so that System.exit ends that process and not the test run.
 */
package ValteVio;

import static ValteVio.TestSupport.clickLater;
import static ValteVio.TestSupport.control;
import static ValteVio.TestSupport.find;
import static ValteVio.TestSupport.openWindow;
import static ValteVio.TestSupport.waitFor;
import static ValteVio.TestSupport.waitForWindow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The window's jobs that need no sensor: Start, User Guide, About and Exit.
 */
public class DataCollectionWindowTest {
    /**
     * A relative path, so it resolves against the working directory; the test deletes it first,
     * which means the first User Guide click must create it.
     */
    private static final File GUIDE = new File("Net FT Synchronization Demo User Guide.pdf");
    private static final File OPENED = new File("desktop-opened"); //Written by the tests' default application.

    /**
     * Disposes every window, dialogs included, so findProgramWindow and waitForWindow in the next
     * test cannot match one left showing by this one.
     */
    @After
    public void closeWindows() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    @Test
    public void startOpensTheWindow() throws Exception {
        // main returns without waiting for the window to appear, so the test polls for up to 10 s
        // for a showing DataCollectionWindow.
        DataCollectionWindow.main(new String[0]);
        waitFor("the window", 10000, () -> findProgramWindow() != null);
        JFrame window = findProgramWindow();

        assertEquals("ATI Multi Net F/T Synchronization Demo", window.getTitle());
        assertEquals(32, new ImageIcon(window.getIconImage()).getIconWidth());
        List<JTextField> fields = find(window.getContentPane(), JTextField.class);
        // Six address fields, each starting with the placeholder "IP Address".
        assertEquals(6, fields.size());
        for (JTextField field : fields) {
            assertEquals("IP Address", field.getText());
        }
        for (String text : new String[] {"Connect", "Disconnect", "Collect Data", "Stop Data Collection", "Bias Sensors",
                "Clear Errors", "Open Error Log", "File", "Set Save Location", "Exit", "Options",
                "Save to separate files", "Help", "User Guide", "About..."}) {
            // control throws AssertionError when no button or menu item has the text, so this loop
            // only checks that each one exists.
            control(window, text);
        }
        assertTrue(control(window, "Connect").isEnabled());
        // Before any connection, Connect is the only one of these three that is enabled.
        assertTrue(!control(window, "Collect Data").isEnabled() && !control(window, "Disconnect").isEnabled());
    }

    private static JFrame findProgramWindow() {
        // getFrames also returns frames disposed by earlier tests; the isShowing check skips them.
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof DataCollectionWindow && frame.isShowing()) {
                return (JFrame) frame;
            }
        }
        return null;
    }

    @Test
    public void userGuideIsCopiedOnceAndOpened() throws Exception {
        // A relative resource name resolves inside the ValteVio package, so this is the guide the
        // program is expected to copy out.
        byte[] guide = getClass().getResourceAsStream("Net FT Synchronization Demo User Guide.pdf").readAllBytes();
        Files.deleteIfExists(GUIDE.toPath());
        Files.deleteIfExists(OPENED.toPath());
        DataCollectionWindow window = openWindow();

        clickLater(window, "User Guide");
        // The marker appears only after the guide has been opened, and both files must then equal
        // the resource byte for byte.
        waitFor("the guide to be opened", 10000, OPENED::exists);
        assertArrayEquals(guide, Files.readAllBytes(GUIDE.toPath()));
        assertArrayEquals(guide, Files.readAllBytes(OPENED.toPath()));

        //A copy that is already there is opened as it is.
        Files.write(GUIDE.toPath(), "changed".getBytes());
        // Deleting the marker means its next appearance can only come from the second click.
        Files.delete(OPENED.toPath());
        clickLater(window, "User Guide");
        waitFor("the guide to be opened again", 10000, OPENED::exists);
        // exists() turns true as soon as the file is created, so the pause gives its writer time
        // to finish before it is read.
        Thread.sleep(200);
        // Reading "changed" proves that the existing copy was opened, not replaced by the
        // resource.
        assertEquals("changed", Files.readString(OPENED.toPath()));
        Files.delete(GUIDE.toPath());
    }

    @Test
    public void aboutShowsBothVersions() throws Exception {
        DataCollectionWindow window = openWindow();
        clickLater(window, "About...");
        // Matches the dialog title exactly, then waits so that later clicks on the dialog are not
        // lost.
        Window about = waitForWindow("About ATINetFT Sync Demo");

        String text = TestSupport.labels(about);
        assertTrue(text, text.contains("Demo Version 1.1.1"));
        assertTrue(text, text.contains("Net F/T Group Interface Version 1.0.0"));
    }

    @Test
    public void exitMenuAndClosingTheWindowEndTheProgram() throws Exception {
        for (String how : new String[] {"menu", "close"}) {
            // The child uses the same java binary and class path, and runs this class's main with
            // "menu" or "close" as its only argument.
            Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), getClass().getName(), how).inheritIO().start();
            assertTrue(how, program.waitFor(60, TimeUnit.SECONDS));
            // Exit value 0 means the program ended the JVM itself; if it stays running, the
            // child's own fallback exits with 3 after 20 s, and this check fails.
            assertEquals(how, 0, program.exitValue());
        }
    }

    //Run by the test above as its own process: starts the program and ends it from its window.
    public static void main(String[] args) throws Exception {
        DataCollectionWindow.main(args);
        waitFor("the window", 20000, () -> findProgramWindow() != null);
        JFrame window = findProgramWindow();
        // "menu" clicks Exit; any other argument sends the WINDOW_CLOSING event that the close
        // button would send.
        if (args[0].equals("menu")) {
            clickLater(window, "Exit");
        }
        else {
            SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        }
        // Reached only if the program failed to end the JVM within 20 s; exit code 3 makes the
        // parent's check fail.
        Thread.sleep(20000);
        System.exit(3);
    }
}
