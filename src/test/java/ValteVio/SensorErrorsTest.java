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
        connect(m_window, "127.0.0.32", "127.0.0.31", "127.0.0.33");

        String status = "Sensor2 at 127.0.0.31 status: 0x00010000 occured at: ";
        String timeout = "Sensor3 at 127.0.0.33 communication timeout occured at: ";
        waitFor("the status", 5000, () -> areaText(m_window, true).contains(status));
        assertFalse("no timeout before 2 s", areaText(m_window, true).contains("timeout"));
        waitFor("the timeout", 5000, () -> areaText(m_window, true).contains(timeout));
        assertTrue(areaText(m_window, true).startsWith("Sensor Errors:"));
        assertFalse(areaText(m_window, true).contains("Sensor1"));

        disconnect(m_window, s_standIn);
        String log = Files.readString(ERROR_LOG.toPath());
        assertTrue(log, log.startsWith("Net F/T Synchronization Demo Error Log: "));
        assertTrue(log, log.contains(status) && log.contains(timeout));

        //Connecting again with other addresses names the sensors of the new connection.
        connect(m_window, "127.0.0.31", "IP Address", "IP Address");
        waitFor("the status under its new number", 5000,
                () -> areaText(m_window, true).contains("Sensor1 at 127.0.0.31 status: 0x00010000"));
        disconnect(m_window, s_standIn);
    }

    @Test
    public void allSensorsTimingOutIsShownAndClearErrorsClearsEverything() throws Exception {
        m_window = openWindow();
        try (TestSupport.StandIn alone = new TestSupport.StandIn("127.0.0.34=00000020")) {
            connect(m_window, "127.0.0.34");
            waitFor("the status", 5000, () -> areaText(m_window, true).contains("status: 0x00000020"));
        }

        waitFor("the application error", 5000, () -> areaText(m_window, true).contains(
                "Application Error:" + System.lineSeparator() + "All sensors timed out: java.net.SocketTimeoutException"));
        click(m_window, "Clear Errors");
        Thread.sleep(500);
        assertEquals("", areaText(m_window, true));
        click(m_window, "Disconnect");
    }

    @Test
    public void openErrorLogOpensTheLogWithTheDefaultApplication() throws Exception {
        File opened = new File("desktop-opened"); //Written by the tests' default application.
        Files.deleteIfExists(opened.toPath());
        m_window = openWindow();
        connect(m_window, "127.0.0.32");
        waitFor("the sensor", 5000, () -> TestSupport.row(m_window, 1) != null);
        disconnect(m_window, s_standIn);

        click(m_window, "Open Error Log");
        waitFor("the log to be opened", 10000, opened::exists);
        Thread.sleep(200);
        assertEquals(Files.readString(ERROR_LOG.toPath()), Files.readString(opened.toPath()));
    }
}
