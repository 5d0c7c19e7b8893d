/*
 * Checks the error text area, Clear Errors, Open Error Log and errorLogFile.txt against StandIn
 * sensors that run once for the whole class. Most tests connect, wait for text in the wrapping
 * error area through areaText, then call disconnect, which pauses long enough for the log file to
 * be closed before it is read. One test replaces StandIn with a TestSensor, so it can send chosen
 * RDT sequences and then fall silent. Each test must assign m_window, because @After disposes it.
 */
package ValteVio;

import static ValteVio.TestSupport.areaText;
import static ValteVio.TestSupport.click;
import static ValteVio.TestSupport.connect;
import static ValteVio.TestSupport.disconnect;
import static ValteVio.TestSupport.openWindow;
import static ValteVio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The error display, Clear Errors and the error log: a sensor with a non-zero status on
 * 127.0.0.31, a healthy one on 127.0.0.32 and none at all on 127.0.0.33.
 */
public class SensorErrorsTest {
    private static final File ERROR_LOG = new File("errorLogFile.txt");
    private static TestSupport.StandIn s_standIn;
    private DataCollectionWindow m_window;

    @BeforeClass
    public static void startSensors() throws Exception {
        // The part after "=" is the status that sensor reports, as the 0x00010000 expected below
        // shows.
        s_standIn = new TestSupport.StandIn("127.0.0.31=00010000", "127.0.0.32");
    }

    @AfterClass
    public static void stopSensors() throws Exception {
        s_standIn.close();
    }

    @After
    public void closeWindow() {
        m_window.dispose();
    }

    @Test
    public void statusAndTimeoutAreShownAndLoggedUnderTheSensorsOfThisConnection() throws Exception {
        m_window = openWindow();
        // Field order sets the numbering: .32 becomes Sensor1, .31 becomes Sensor2, and the
        // unanswered .33 becomes Sensor3.
        connect(m_window, "127.0.0.32", "127.0.0.31", "127.0.0.33");

        String status = "Sensor2 at 127.0.0.31 status: 0x00010000 occured at: ";
        String timeout = "Sensor3 at 127.0.0.33 communication timeout occured at: ";
        waitFor("the status", 5000, () -> areaText(m_window, true).contains(status));
        assertFalse("no timeout before 2 s", areaText(m_window, true).contains("timeout"));
        waitFor("the timeout", 5000, () -> areaText(m_window, true).contains(timeout));
        assertTrue(areaText(m_window, true).startsWith("Sensor Errors:"));
        // The healthy Sensor1 never appears in the error area.
        assertFalse(areaText(m_window, true).contains("Sensor1"));

        // disconnect waits for the stop request and then 1.5 s, so the error log is complete when
        // it is read.
        disconnect(m_window, s_standIn);
        String log = Files.readString(ERROR_LOG.toPath());
        assertTrue(log, log.startsWith("Net F/T Synchronization Demo Error Log: "));
        assertTrue(log, log.contains(status) && log.contains(timeout));

        //Connecting again with other addresses names the sensors of the new connection.
        connect(m_window, "127.0.0.31", "127.0.0.33", "IP Address");
        waitFor("the status under its new number", 5000,
                () -> areaText(m_window, true).contains("Sensor1 at 127.0.0.31 status: 0x00010000"));
        waitFor("the timeout", 5000, () -> areaText(m_window, true).contains("Sensor2 at 127.0.0.33"));

        //Connecting again right after Disconnect: the new connection's error log alone, kept open.
        int stops = s_standIn.count("command 0x0000");
        click(m_window, "Disconnect");
        // Only the stop request is awaited, with no 1.5 s pause, so Connect follows Disconnect
        // straight away.
        waitFor("the stop request", 5000, () -> s_standIn.count("command 0x0000") > stops);
        connect(m_window, "127.0.0.31", "IP Address", "IP Address");
        // Gives the new connection time to log .31's status; the error area must not report that
        // the log could not be written.
        Thread.sleep(1500);
        assertFalse(areaText(m_window, true), areaText(m_window, true).contains("UNABLE TO WRITE"));
        disconnect(m_window, s_standIn);
        log = Files.readString(ERROR_LOG.toPath());
        // The log holds only this connection's sensor: .31 as Sensor1, with no trace of .33 from
        // the connection before.
        assertTrue(log, log.contains("Sensor1 at 127.0.0.31 status") && !log.contains("127.0.0.33"));
    }

    @Test
    public void recordingKeepsEveryRowThroughALostPacketAndATimeout() throws Exception {
        File log = new File("NetFTDataSynchronizationLog.csv");
        // Deleted, so that the lines read below come only from this recording.
        Files.deleteIfExists(log.toPath());
        m_window = openWindow();
        try (TestSupport.TestSensor sensor = new TestSupport.TestSensor("127.0.0.35")) {
            connect(m_window, "127.0.0.35");
            // Waits up to 5 s for the start request, which tells the sensor where to send its
            // records.
            sensor.awaitStart();
            sensor.send(1);
            // Record 1 makes the row appear before recording starts.
            waitFor("the sensor", 5000, () -> TestSupport.row(m_window, 1) != null);
            click(m_window, "Collect Data");
            Thread.sleep(300);
            sensor.send(2, 3, 4, 6, 7); //5 is lost; 2 is read before recording starts.
            Thread.sleep(1100);
            sensor.send(8, 9);          //The first period ends with 8; then the sensor falls silent.
            // After 2 s of silence, the all-sensors timeout has been reported.
            Thread.sleep(2000);
        }
        click(m_window, "Stop Data Collection");
        // Gives the file time to be closed after Stop.
        Thread.sleep(3000);

        List<String> lines = TestSupport.lines(log);
        assertEquals("Time(ms),Sensor#,RDTSequence,FTSequence,Status,Fx,Fy,Fz,Tx,Ty,Tz", lines.get(2));
        // Column 2 is the RDT sequence; the expected "3 4 6 7 8 9" means every record sent after
        // recording began is written, and the timeout drops none of them.
        assertEquals("3 4 6 7 8 9", lines.subList(3, lines.size()).stream().map(line -> line.split(",")[2])
                .collect(Collectors.joining(" ")));
        assertTrue(areaText(m_window, true).contains("All sensors timed out"));
        click(m_window, "Disconnect");
    }

    @Test
    public void allSensorsTimingOutIsShownAndClearErrorsClearsEverything() throws Exception {
        m_window = openWindow();
        // Leaving the try block ends the only sensor, so every sensor of the connection falls
        // silent.
        try (TestSupport.StandIn alone = new TestSupport.StandIn("127.0.0.34=00000020")) {
            connect(m_window, "127.0.0.34");
            waitFor("the status", 5000, () -> areaText(m_window, true).contains("status: 0x00000020"));
        }

        waitFor("the application error", 5000, () -> areaText(m_window, true).contains(
                "Application Error:" + System.lineSeparator() + "All sensors timed out: java.net.SocketTimeoutException"));
        click(m_window, "Clear Errors");
        Thread.sleep(500);
        // After Clear Errors, both the sensor status and the application error are gone, leaving
        // the area empty.
        assertEquals("", areaText(m_window, true));
        click(m_window, "Disconnect");
    }

    @Test
    public void openErrorLogOpensTheLogWithTheDefaultApplication() throws Exception {
        File opened = new File("desktop-opened"); //Written by the tests' default application.
        Files.deleteIfExists(opened.toPath());
        m_window = openWindow();
        connect(m_window, "127.0.0.32");
        // A live row shows the connection is up, so the error log exists by the time of the
        // disconnect.
        waitFor("the sensor", 5000, () -> TestSupport.row(m_window, 1) != null);
        disconnect(m_window, s_standIn);

        click(m_window, "Open Error Log");
        waitFor("the log to be opened", 10000, opened::exists);
        Thread.sleep(200);
        // The default application received the error log's own contents.
        assertEquals(Files.readString(ERROR_LOG.toPath()), Files.readString(opened.toPath()));
    }
}
