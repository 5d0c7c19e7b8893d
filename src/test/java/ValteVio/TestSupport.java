package ValteVio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Helpers for the tests: the sensor stand-in from stubs/ as its own process, and the window's
 * own controls, found by their text.
 */
class TestSupport {

    //Polls the condition every 20 ms and fails once the time is up.
    static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    //=====================================================================================
    //stubs/NetFTSensorStandIn.java run as the README says, one sensor per argument.
    static class StandIn implements AutoCloseable {
        private final Process m_process;
        private final List<String> m_lines = new CopyOnWriteArrayList<String>();

        StandIn(String... sensors) throws Exception {
            List<String> command = new ArrayList<String>(Arrays.asList(
                    System.getProperty("java.home") + "/bin/java",
                    System.getProperty("basedir") + "/stubs/NetFTSensorStandIn.java"));
            command.addAll(Arrays.asList(sensors));
            m_process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(m_process.getInputStream()))) {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        m_lines.add(line);
                    }
                }
                catch (IOException e) {/* The process has ended. */}
            });
            reader.setDaemon(true);
            reader.start();
            waitFor("the stand-in", 30000, () -> count("listening") == sensors.length);
        }

        //The number of lines printed so far that contain the text.
        int count(String text) {
            return (int) m_lines.stream().filter(line -> line.contains(text)).count();
        }

        public void close() throws InterruptedException {
            m_process.destroy();
            m_process.waitFor();
        }
    }

    //=====================================================================================
    //A sensor played by the test itself, for records that the stand-in never sends: it sends the
    //records the test asks for, with zero status and load, to where the start request came from.
    static class TestSensor implements AutoCloseable {
        private final DatagramSocket m_socket;
        private SocketAddress m_client;

        TestSensor(String address) throws Exception {
            m_socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), 49152));
            m_socket.setSoTimeout(5000);
        }

        void awaitStart() throws IOException {
            DatagramPacket request = new DatagramPacket(new byte[8], 8);
            m_socket.receive(request);
            m_client = request.getSocketAddress();
        }

        void send(long... sequences) throws IOException {
            for (long sequence : sequences) {
                byte[] record = ByteBuffer.allocate(36).putInt((int) sequence).putInt((int) sequence).array();
                m_socket.send(new DatagramPacket(record, 36, m_client));
            }
        }

        public void close() {
            m_socket.close();
        }
    }

    //=====================================================================================
    static DataCollectionWindow openWindow() throws Exception {
        DataCollectionWindow[] window = new DataCollectionWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            window[0] = new DataCollectionWindow();
            window[0].setVisible(true);
        });
        return window[0];
    }

    //All components of a type under the container, menu items included, in the order they were added.
    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        Component[] children = (root instanceof JMenu) ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component child : children) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    static AbstractButton control(Window window, String text) {
        for (AbstractButton button : find(window, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("No control " + text);
    }

    //Clicks a button or menu item on the event thread and waits for its handler.
    static void click(Window window, String text) throws Exception {
        SwingUtilities.invokeAndWait(control(window, text)::doClick);
    }

    //Clicks without waiting, for handlers that open a modal dialog.
    static void clickLater(Window window, String text) {
        SwingUtilities.invokeLater(control(window, text)::doClick);
    }

    static Window waitForWindow(String title) throws Exception {
        Window[] found = new Window[1];
        waitFor("the window " + title, 10000, () -> {
            for (Window window : Window.getWindows()) {
                String windowTitle = (window instanceof Dialog) ? ((Dialog) window).getTitle()
                        : (window instanceof JFrame) ? ((JFrame) window).getTitle() : null;
                if (window.isShowing() && title.equals(windowTitle)) {
                    found[0] = window;
                }
            }
            return found[0] != null;
        });
        //A dialog handles its own shown event after it is showing; until then a click can be lost.
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> {});
        return found[0];
    }

    //The error area wraps its lines; the sensor data area does not.
    static String areaText(JFrame window, boolean errors) {
        for (JTextArea area : find(window.getContentPane(), JTextArea.class)) {
            if (area.getLineWrap() == errors) {
                return area.getText();
            }
        }
        throw new AssertionError("No text area");
    }

    //The numbers of a sensor's row under Current Sensor Data, or null while it has none.
    static long[] row(JFrame window, int sensor) {
        for (String line : areaText(window, false).split("\\R")) {
            if (line.startsWith("Sensor" + sensor + " ")) {
                String[] columns = line.trim().split("\\s+");
                long[] values = new long[9];
                for (int i = 0; i < 9; i++) {
                    values[i] = (i == 2) ? Long.parseLong(columns[3].substring(2), 16) : Long.parseLong(columns[i + 1]);
                }
                return values;
            }
        }
        return null;
    }

    //Types the addresses into Sensor1, Sensor2, ... and clicks Connect.
    static void connect(JFrame window, String... fields) throws Exception {
        List<JTextField> boxes = find(window.getContentPane(), JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < fields.length; i++) {
                boxes.get(i).setText(fields[i]);
            }
        });
        click(window, "Connect");
    }

    //Clicks Disconnect and waits until the stand-in has the stop request and the error log is closed.
    static void disconnect(JFrame window, StandIn standIn) throws Exception {
        int stops = standIn.count("command 0x0000");
        click(window, "Disconnect");
        waitFor("the stop request", 5000, () -> standIn.count("command 0x0000") > stops);
        Thread.sleep(1500);
    }

    //The text of all labels in the window, one a line.
    static String labels(Window window) {
        return find(window, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining("\n"));
    }

    //Clicks Collect Data, answers Yes where asked to overwrite, records for about two periods, clicks
    //Stop and waits for the file to close. Returns the question, or null where none was expected.
    static String record(JFrame window, boolean overwrite) throws Exception {
        click(window, "Collect Data");
        String question = null;
        if (overwrite) {
            Window dialog = waitForWindow("Overwrite File");
            question = labels(dialog);
            SwingUtilities.invokeAndWait(control(dialog, "Yes")::doClick);
        }
        Thread.sleep(2500);
        click(window, "Stop Data Collection");
        Thread.sleep(3000);
        return question;
    }

    static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath());
    }
}
