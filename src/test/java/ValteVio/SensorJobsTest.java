package ValteVio;

import static ValteVio.TestSupport.click;
import static ValteVio.TestSupport.clickLater;
import static ValteVio.TestSupport.connect;
import static ValteVio.TestSupport.control;
import static ValteVio.TestSupport.disconnect;
import static ValteVio.TestSupport.find;
import static ValteVio.TestSupport.lines;
import static ValteVio.TestSupport.openWindow;
import static ValteVio.TestSupport.record;
import static ValteVio.TestSupport.row;
import static ValteVio.TestSupport.waitFor;
import static ValteVio.TestSupport.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that run against sensors: two sensors played by the stand-in on 127.0.0.21 and 127.0.0.22.
 */
public class SensorJobsTest {
    private static final String SENSOR1 = "127.0.0.21";
    private static final String SENSOR2 = "127.0.0.22";
    private static final File LOG = new File("NetFTDataSynchronizationLog.csv");
    private static TestSupport.StandIn s_standIn;
    private DataCollectionWindow m_window;

    @BeforeClass
    public static void startSensors() throws Exception {
        s_standIn = new TestSupport.StandIn(SENSOR1, SENSOR2);
    }

    @AfterClass
    public static void stopSensors() throws Exception {
        s_standIn.close();
    }

    @Before
    public void connectToBoth() throws Exception {
        // With no log present, record(m_window, false) meets no overwrite question.
        Files.deleteIfExists(LOG.toPath());
        m_window = openWindow();
        connect(m_window, SENSOR1, SENSOR2);
        // A row appears only once that sensor's data has arrived.
        waitFor("two rows", 5000, () -> row(m_window, 1) != null && row(m_window, 2) != null);
    }

    @After
    public void disconnectAndClose() throws Exception {
        // Some tests have already disconnected; calling disconnect then would wait for a stop
        // request that never comes, and fail.
        if (control(m_window, "Disconnect").isEnabled()) {
            disconnect(m_window, s_standIn);
        }
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    @Test
    public void connectSkipsFieldsThatAreNoAddressAndShowsLiveRows() throws Exception {
        disconnect(m_window, s_standIn);
        m_window.dispose();
        m_window = openWindow(); //The program's first connection, with an address that can't be had.
        // Start requests are counted before Connect, so exactly two new ones can be expected.
        int starts = s_standIn.count("command 0x0002");
        // Of these six fields, only the padded SENSOR1 and SENSOR2 should lead to start requests,
        // two in all.
        connect(m_window, "IP Address", " " + SENSOR1 + " ", "", "999", SENSOR2, "256.0.0.1");

        waitFor("the start requests", 5000, () -> s_standIn.count("command 0x0002") == starts + 2);
        Thread.sleep(500);
        long first = row(m_window, 1)[0];
        assertTrue(row(m_window, 2) != null);
        // No third row, since only two sensors connected.
        assertNull(row(m_window, 3));
        // The first number of Sensor1's row must grow within 1 s, which shows the display keeps
        // refreshing.
        waitFor("the rows to refresh", 1000, () -> row(m_window, 1)[0] > first);
    }

    @Test
    public void collectDataWritesAllSensorsInTimeOrderAndAsksBeforeOverwriting() throws Exception {
        record(m_window, false);

        List<String> lines = lines(LOG);
        assertEquals("ATI NetFT Sync,Demo Ver:,1.1.1,NetFT Group Int Ver:,1.0.0", lines.get(0));
        assertTrue(lines.get(1).startsWith("Test Started:,"));
        assertEquals("Time(ms),Sensor#,RDTSequence,FTSequence,Status,Fx,Fy,Fz,Tx,Ty,Tz", lines.get(2));
        double lastTime = 0;
        Map<String, Long> lastSequence = new HashMap<String, Long>();
        for (String line : lines.subList(3, lines.size())) {
            String[] columns = line.split(",");
            assertEquals(line, 11, columns.length);
            // Times never decrease across all rows, whichever sensor they belong to.
            assertTrue(line, Double.parseDouble(columns[0]) >= lastTime);
            lastTime = Double.parseDouble(columns[0]);
            long sequence = Long.parseLong(columns[2]);
            // Sequences must strictly rise within each sensor's rows; getOrDefault(0) means a
            // sensor's first sequence need only exceed 0.
            assertTrue(line, sequence > lastSequence.getOrDefault(columns[1], 0L));
            lastSequence.put(columns[1], sequence);
        }
        assertEquals(2, lastSequence.size());
        // About 2.5 s from two sensors: more than 3000 lines, with the last time past 1500 ms.
        assertTrue("about two periods of rows", lines.size() > 2 * 1500 && lastTime > 1500);

        //An existing log is not overwritten when the answer is No.
        long length = LOG.length();
        // clickLater, because the Overwrite File dialog is modal and would block a waiting click.
        clickLater(m_window, "Collect Data");
        Window question = waitForWindow("Overwrite File");
        SwingUtilities.invokeAndWait(control(question, "No")::doClick);
        waitFor("the buttons to reset", 2000, () -> control(m_window, "Collect Data").isEnabled());
        assertFalse(control(m_window, "Stop Data Collection").isEnabled());
        Thread.sleep(2000);
        // Still the same length 2 s after answering No, so nothing was written to the log.
        assertEquals(length, LOG.length());
    }

    @Test
    public void stopClosesTheFileAndCollectingAgainStartsANewOne() throws Exception {
        record(m_window, false);
        List<String> first = lines(LOG);
        Thread.sleep(1500);
        // Unchanged 1.5 s after Stop, so writing ended with Stop.
        assertEquals(first, lines(LOG));

        // true, because the log from the first recording now exists and the question must be
        // answered Yes.
        record(m_window, true);

        List<String> second = lines(LOG);
        // A different "Test Started" line shows the file was written anew.
        assertFalse(first.get(1).equals(second.get(1)));
        long lastOfFirst = Long.parseLong(first.get(first.size() - 1).split(",")[2]);
        // Sequences continue from the sensor and are not reset: the new file's first sequence
        // exceeds the old file's last.
        assertTrue(Long.parseLong(second.get(3).split(",")[2]) > lastOfFirst);
        // Time restarts with the new file: its first row is under 5 ms.
        assertTrue(Double.parseDouble(second.get(3).split(",")[0]) < 5);
    }

    @Test
    public void separateFilesHoldOnlyTheirOwnSensor() throws Exception {
        click(m_window, "Save to separate files");
        record(m_window, false);

        for (int sensor = 1; sensor <= 2; sensor++) {
            // Each sensor's file name is the default log name with "_sensor" and its number added
            // before ".csv".
            File file = new File("NetFTDataSynchronizationLog_sensor" + sensor + ".csv");
            List<String> lines = lines(file);
            assertTrue(lines.size() > 1500);
            for (String line : lines.subList(3, lines.size())) {
                // Column 1 of every data row names only this file's sensor.
                assertTrue(line, line.split(",")[1].equals("sensor" + sensor));
            }
            Files.delete(file.toPath());
        }
        // In this mode, the combined log is never written.
        assertFalse(LOG.exists());
    }

    @Test
    public void setSaveLocationIsWhereTheLogIsCheckedAndWritten() throws Exception {
        // An absolute path, so the overwrite question can be matched against chosen.getPath().
        File chosen = new File("chosen.csv").getAbsoluteFile();
        // An existing file, so Collect Data must ask before overwriting it.
        Files.writeString(chosen.toPath(), "an older log");

        clickLater(m_window, "Set Save Location");
        // The chooser is found by scanning the showing windows, because its dialog title is not
        // checked.
        waitFor("the file chooser", 10000, () -> dialogWithChooser() != null);
        JFileChooser chooser = find(dialogWithChooser(), JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(chosen);
            chooser.approveSelection();
        });

        String question = record(m_window, true);

        assertTrue(question, question.contains(chosen.getPath()));
        assertTrue(lines(chosen).size() > 1500);
        // The chosen name already ends in .csv and gets no second suffix, and the default log is
        // not written.
        assertFalse(LOG.exists() || new File("chosen.csv.csv").exists());
        Files.delete(chosen.toPath());
    }

    private static Window dialogWithChooser() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && !find(window, JFileChooser.class).isEmpty()) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void biasBringsTheReadingsNearZero() throws Exception {
        // Before the bias, index 3 of Sensor1's row reads more than 800 away from zero.
        assertTrue(Math.abs(row(m_window, 1)[3]) > 800);
        int biases = s_standIn.count("command 0x0042");

        click(m_window, "Bias Sensors");

        // One bias request is expected per sensor, two in all.
        waitFor("a bias request to each sensor", 5000, () -> s_standIn.count("command 0x0042") == biases + 2);
        // Within 3 s, indexes 3 to 8 of both rows must lie within ±300.
        waitFor("readings near zero", 3000, () -> {
            for (int sensor = 1; sensor <= 2; sensor++) {
                long[] values = row(m_window, sensor);
                for (int i = 3; i < 9; i++) {
                    if (Math.abs(values[i]) > 300) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    @Test
    public void disconnectStopsTheSensorsAndConnectWorksAgain() throws Exception {
        int stops = s_standIn.count("command 0x0000");
        click(m_window, "Disconnect");

        // One stop request is expected per sensor.
        waitFor("a stop request to each sensor", 5000, () -> s_standIn.count("command 0x0000") == stops + 2);
        assertTrue(control(m_window, "Connect").isEnabled() && control(m_window, "Open Error Log").isEnabled());
        assertFalse(control(m_window, "Disconnect").isEnabled() || control(m_window, "Collect Data").isEnabled()
                || control(m_window, "Bias Sensors").isEnabled());
        // The first address field is editable again after Disconnect.
        assertTrue(find(m_window.getContentPane(), JTextField.class).get(0).isEnabled());
        Thread.sleep(1500);
        long last = row(m_window, 1)[0];
        Thread.sleep(300);
        // 1.5 s after Disconnect, the first number stays the same for a further 300 ms, so the
        // rows are no longer refreshing.
        assertEquals(last, row(m_window, 1)[0]);

        connect(m_window, SENSOR1, SENSOR2);
        // Reconnecting makes the rows advance past the value held at Disconnect.
        waitFor("the rows to move again", 5000, () -> row(m_window, 1) != null && row(m_window, 1)[0] > last);
    }
}
