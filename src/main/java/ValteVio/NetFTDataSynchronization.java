package ValteVio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class reads UDP packets from several Net F/T sensors through NetFTSensorGroup. It
 * timestamps them per one-second period from their RDT sequence numbers and writes CSV rows.
 * recordData() runs on its own thread, which the calling thread steers through the volatile flags.
 */
public class NetFTDataSynchronization {

    private int debug_maxIndex = 0; //Debug variable, remove this.

    //class level variables
    private volatile boolean m_isRecording  = false;    //True if the user wants to record data.  This is how the main thread controls the thread started by the GUI.
    private volatile boolean m_isConnected  = false;    //True if the main thread has connected to the NetFTGroup.  This is a signal to the start routine that an exit command is ok (not returning null).
    private SynchronizationErrors m_errors  = null;     //synchronization error object
    private volatile int m_numSensors   = 0;
    private final int SAMPLE_PERIOD     = 1000;

    private Sensor[] m_sensors          = null;                     //The array of information on Sensors.
    private volatile NetFTSensorGroup m_netFTGroup;             //Establishes a connection with the F/T sensors.
    private volatile File m_logFileLocation    = new File("NetFTDataSynchronizationLog");
    private volatile boolean m_separateLogFiles = false;                        //True if a separate log file for each sensor should be created.
    private volatile String m_demoVersion = "0.0.0"; //The version of this demo. Set by the constructor.
    private volatile String m_netFTGroupInterfaceVersion = "0.0.0"; //The version of the Net F/T API being used.


    private DatagramSocket m_highSpeedSocket        = null;     //Buffers the high speed fixed length packets.
    /**
     * The values are packed array indexes from 0 to n-1, assigned in parseIPStrings().
     */
    private HashMap<InetAddress, Integer> m_sensorIPMap      = new HashMap<InetAddress, Integer>();   //Maps an IP address to the associated element of the m_sensors array.

    //--------------------------------------------------------------------------------------
    //Variable for determining sampling time for each set of samples over the fixed period
    //Sampling times are meausred in Nanoseconds
    private long m_startTime            = 0;    //The time at the beginning of the data collection period.  This is for calculating time elapsed.
    private long m_stopTime             = 0;    //The time at the end of the data collection period.
    private double m_periodStartTime    = 0;    //The time that the period is started relative to all other periods is started.
    private long m_elapsedTimeNano      = 0;    //Time elapsed since the beginning of the sample period.
    //--------------------------------------------------------------------------------------

    private BufferedWriter[] m_dataLogFileBufferedWriter  = null;    //Used to write data to the log file.


    //---------------------------------------------------------------------------------------
    //
    public NetFTDataSynchronization(String demoVer) {
        m_demoVersion = demoVer;
        m_netFTGroupInterfaceVersion = NetFTSensorGroup.getVersion();
    }


    //---------------------------------------------------------------------------------------
    //Connects to a physical F/T sensor (or group of F/T sensors) given by their IP address strings.  Errors are reported through setApplicationError().
    public void recordData(String[] sensorAddressStrings) {

        InetAddress[] sensorAddresses = null;

        //Converts sensorAddressStrings[] into the array of InetAddress[], which are more useful objects for this class.
        //The map is emptied first so that addresses of an earlier connection map to no sensor.
        m_sensorIPMap.clear();
        sensorAddresses = parseIPStrings(sensorAddressStrings, m_sensorIPMap);

        if(sensorAddresses == null || sensorAddresses.length == 0) {
            //Failure message is already set by parseIPStrings().
            return;
        }

        //Local variables.
        DatagramPacket tempDP;          //Holds the Datagram packet that was received.  The local variable to store the received packet.
        NetFTRDTPacket tempRDTP;        //Holds the NetFTRDTPacket that has been converted from the Datagram packet tempDP.
        boolean firstRecord = true;     //Used to open the log file.


        //Initialize some member variables.
        initMemberVars(sensorAddresses.length);

        //Initialize the class that synchronizes all the sensors.
        m_highSpeedSocket = initSensorGroup(sensorAddresses);

        if(m_highSpeedSocket == null) {
            //Failure message is already set in initSensorGroup();
            return;
        }


        // This is set only after the socket exists, so the controlling thread sees a connected
        // state only when data can flow.
        m_isConnected = true;           //Tell the main thread that the connection to the group has been established.

        //This loop continues to get data until the user commands the thread to exit.
        while(m_isConnected) {

            try {
                //Display connection parameters on the GUI before data collection is started.
                tempDP = m_netFTGroup.readHighSpeedData(m_highSpeedSocket);     //Read a packet to wait for the thread to start collecting data.
                tempRDTP = m_netFTGroup.getNetFTRDTPacketFromDatagramPacket(tempDP);
                Integer sensorNum = m_sensorIPMap.get(tempDP.getAddress());
                if(sensorNum == null) {continue;}     //Skip packets from unknown addresses, as readSamples() does.
                m_sensors[sensorNum].m_mostRecentPacket = tempRDTP;
                detectSensorErrors(sensorNum, tempRDTP);    //Check for errors.
                // This is re-armed on every outer pass, so each new start of recording opens a new
                // log file. prepLogFile() overwrites any file of the same name.
                firstRecord = true;
            }
            catch(IOException e) {
                setApplicationError("All sensors timed out: " + e.toString());
                return;
            }


            //Wait until the user commands the connection to start recording information.
            //Each pass of this loop runs for one sampling period (1 second).
            while(m_isRecording) {

                //Make sure that if we haven't already, a log file needs to be created.
                if(firstRecord) {
                    //Create a log file.
                    m_dataLogFileBufferedWriter = prepLogFile(m_separateLogFiles, m_numSensors);
                    if(m_dataLogFileBufferedWriter == null) {
                        //Failure message is already set in prepLogFile().
                        return;
                    }
                    // Each new log file restarts its time base at 0 ms.
                    m_periodStartTime = 0;
                    firstRecord = false;
                }

                //Reset the packet lists and counters of each sensor.
                resetPacketCounters();

                //Collect samples for a period (normally 1 second).
                readSamples();

                //Calculate time stamps for each packet based on the first and last sequence number received in the sample period.
                calculateTimestamps();

                //Sort the packets from each sensor in accending sample time order.
                sortPackets();

                //Interleave packets from the sensors as they would be passed to a master controller for simultaneous processing.
                interleaveSensorData();

                //Add the the elapsed time of this period to the member variable m_periodStartTime.  This is used to calculate all the timestamps.
                m_periodStartTime += (m_elapsedTimeNano / (double)1000000);

                // A stop request takes effect only after the current period has been fully
                // written, and the file is closed before the inner loop exits.
                if(!m_isRecording) {
                    //The user has commanded the app to stop logging data.  Close the data log file.
                    closeDataLogFile();
                }

                //The value m_mostRecentPacket is updated during readSamples() and displayed by the gui.
            }
        }

        // This is reached when disconnectFromNetFTGroup() clears m_isConnected.
        try {
            m_netFTGroup.stopDataCollection();
        }
        catch(Exception e) {
            setApplicationError("Failed to stop data collection: " + e.toString());
        }

        //Close the error log file.
        closeErrorLogFile();

        return;
    }


    //---------------------------------------------------------------------------------------
    //Resets the packet lists and counters of each element of the m_sensors[] array.
    private void resetPacketCounters() {
        for(int i = 0; i < m_numSensors; i++) {
            m_sensors[i].resetPacketCounters();
        }
    }


    //---------------------------------------------------------------------------------------
    //Closes the log file upon instruction from the GUI.
    private void closeDataLogFile() {

        //If the user presses stop while the NetFTGroup is sending, a small delay is required to prevent .append() below from throwing an exception.
        try {Thread.sleep(1000);} catch(Exception e) {}

        //Stop recording data and close the file.
        try {
            // Closing each BufferedWriter flushes its buffered rows to disk. The array is dropped
            // so the next recording gets new writers from prepLogFile().
            for(int i=0;i<m_dataLogFileBufferedWriter.length;i++) {
                m_dataLogFileBufferedWriter[i].close();
                m_dataLogFileBufferedWriter[i] = null;
            }
            m_dataLogFileBufferedWriter = null;
            System.gc();
        }
        catch(Exception e) {
            setApplicationError("Failed to close log file: " + e.toString());
        }

    } //closeDataLogFile()


    //------------------------------------------------------------------------------------
    //Closes the error log file.
    private void closeErrorLogFile() {
        SynchronizationErrors errors = m_errors;    //This connection's errors; a new connection within the delay replaces m_errors.

        //If the user presses stop while the NetFTGroup is sending, a small delay is required to prevent .append() below from throwing an exception.
        try {Thread.sleep(1000);} catch(Exception e) {}

        //Stop recording data and close the file.
        try {
            // The error log is a BufferedWriter, so lines appended by getSensorError() reach the
            // file only on flush or here on close.
            errors.m_errorLogFileBufferedWriter.close();
            errors.m_errorLogFileBufferedWriter = null;
            System.gc();
        }
        catch(Exception e) {
            setApplicationError("Failed to close log file: " + e.toString());
        }

    } //closeErrorLogFile()


    //---------------------------------------------------------------------------------------
    //Members of the array m_sensors have been sorted by sample time, meaning the order that each sensor has been sampled in the group.
    //This method will write to the log file a set of samples in the order that they would be received by a master controller.
    //This requires "looking ahead", i.e. the sample that should logically be written to the log file next may be hidden behind the
    //next sample time of a different sensor.
    //
    //Test numbers:
    //  Sensor 1:   1,  5,   9,   13,   17
    //  Sensor 2:   2,  6,   10,  14,   18
    //  Sensor 3:   3,  7,   11,  15,   19
    //  Sensor 4:   4,  8,   12,  16,   20
    //
    //Interleaved output:
    //1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20
    //
    //Real numbers:
    //  Sensor 1:     1.0, 4.9,  5.1,  9.0, 13.1, 16.3
    //  Sensor 2:     2.1, 6.0, 10.1
    //  Sensor 3:     3.2, 7.0, 11.0, 15.2
    //  Sensor 4:     4.0
    //
    //Interleaved output (with Sensor addition:
    //Sensor1:1.0, Sensor2:2.1, Sensor3:3.2, Sensor4:4.0, Sensor1:4.9, Sensor1:5.1, Sensor2:6.0, Sensor3:7.0, Sensor1:9.0, Sensor2:10.1, Sensor3:11.0,
    //Sensor1:13.1, Sensor3:15.2, Sensor1:16.3

    private void interleaveSensorData() {

        NetFTRDTPacket logPacket;                   //Holds teh current data to be written to the log.
        String logFileAppendString = "";            //Holds the to data to be logged.
        // Cursors start at -1, which means nothing has been written yet, and they are compared
        // against m_numReceivedPackets - 1.
        int lastStoredIndex[] = new int[m_numSensors];    //Holds the last packet index already written to the log file for each sensor.
        int minIndex = 0;                           //The array index of the sensor that has the smallest timestamp on the next packet to be written to the log file.
        boolean continueInterleaving = true;        //Loop until all sensors have no more packets to write to the log file.

        //Initialize the array.
        for(int i=0;i<m_numSensors;i++) {lastStoredIndex[i]=-1;}

        //Loop until all sensors have no more packets to write to the log file.
        while(continueInterleaving) {

            // Any finite sample time beats the starting value, so the first pending sensor is
            // always taken.
            double minValue = Double.POSITIVE_INFINITY; //Holds the small sample time from any sensor for storing it in the file next.

            //Find the sensor that has the smallest sample time next to be written to the log file.
            for(int i = 0; i < m_numSensors; i++) {

                 //Make sure that this sensor isn't finished writting its values to the log file.
                if(lastStoredIndex[i] < m_sensors[i].m_numReceivedPackets - 1) {

                    if(m_sensors[i].m_sampleTimes.get((lastStoredIndex[i] + 1)) != null)
                    {
                        //Compare this packet to the rest.
                        if(m_sensors[i].m_sampleTimes.get((lastStoredIndex[i] + 1)) <= minValue) {
                            minValue = m_sensors[i].m_sampleTimes.get(lastStoredIndex[i] + 1);
                            minIndex = i;
                        }
                    }
                }
            } //for()

            // This advances the chosen sensor's cursor to the packet being written. The cursor
            // starts at -1, so the first selection moves it to index 0.
            if(lastStoredIndex[minIndex] < 0 || m_sensors[minIndex].m_sampleTimes.get(lastStoredIndex[minIndex]) != null)
            {
                lastStoredIndex[minIndex]++;
            }

            try {
                //Format the log file append string.
                 logPacket = m_sensors[minIndex].m_receivedPackets.get(lastStoredIndex[minIndex]);
                // The column order must match the header written in prepLogFile(): time, sensor,
                // RDT sequence, F/T sequence, status, forces, torques.
                logFileAppendString =
                        m_sensors[minIndex].m_sampleTimes.get(lastStoredIndex[minIndex]) + "," +
                        "sensor" + (minIndex + 1) + "," +
                        logPacket.getRDTSequence() + "," +
                        logPacket.getFTSequence() + "," +
                        String.format("%08X",logPacket.getStatus()) + "," +
                        logPacket.getFx() + "," +
                        logPacket.getFy() + "," +
                        logPacket.getFz() + "," +
                        logPacket.getTx() + "," +
                        logPacket.getTy() + "," +
                        logPacket.getTz() + System.lineSeparator();
            }
            catch(Exception e) {
                System.out.println(e);
            }

            try {
                //Write to the main (interleaved) log file.
                m_dataLogFileBufferedWriter[((m_separateLogFiles) ? minIndex : 0)].append(logFileAppendString);
                // The flag is cleared here and set again by the scan below if any cursor still
                // lags its sensor's packet count.
                continueInterleaving = false;  //False unless there are still more sensors that have data.
            }
            catch (Exception e) {
                setApplicationError("Error writing to log file: " + e.toString());
                return;
            }

            //Determine if any sensor has unlogged data.
            for(int i = 0; i < m_numSensors; i++) {
                if(lastStoredIndex[i] < m_sensors[i].m_numReceivedPackets - 1) {
                    continueInterleaving = true;
                }
            }
        }
    }


    //--------------------------------------------------------------------------------------
    //Sorts each array element of the array m_sensors[].m_receivedPackets by sample time, ascending.
    private void sortPackets() {

        for(int i = 0; i < m_numSensors; i++) {
            // The two lists are sorted independently and paired by index in
            // interleaveSensorData(). The packet ordering must match ascending sample time or rows
            // pair the wrong times with data. Collections.sort needs NetFTRDTPacket to be
            // Comparable.
            Collections.sort(m_sensors[i].m_receivedPackets);
            // Sorting the Double times ascending puts index 0 at the earliest sample of the
            // period.
            Collections.sort(m_sensors[i].m_sampleTimes);
        }

    }


    //----------------------------------------------------------------------------------------------------------------
    //This method analyzes the RDT sequence numbers and calculates the timestamp, relative to the beginning of the period,
    // that it is collected.
    private void calculateTimestamps() {

        double totalDeltaTNano; //Time in nanoseconds between the first packet and the current packet.
        double totalDeltaTMili; //Time in milliseconds between the first packet and the current packet.
        double deltaTPerPacketNano; //The amount of time between each RDT packet in nanoseconds (should be constant).

        //Set the elapsed time.
        m_elapsedTimeNano = (m_stopTime - m_startTime);

        //Loop through each sensor.
        for(int i = 0; i < m_numSensors; i++) {
            // A sensor with no packets this period keeps m_numReceivedPackets at 0, so
            // interleaveSensorData() skips it.
            if(!m_sensors[i].m_receivedPackets.isEmpty()) {

                //Make sure there is a packet to read.
                long lastRDTSeq = m_sensors[i].m_lastRDTSequence;
                long firstRDTSeq = m_sensors[i].m_firstRDTSequence;

                //Determine how many packets of which the timestamps need to be created.  A lost packet leaves a gap in the sequence numbers.
                int numReceivedPackets = m_sensors[i].m_receivedPackets.size();
                m_sensors[i].m_numReceivedPackets = numReceivedPackets;

                //Calculate how much time each sequence number represents.
                deltaTPerPacketNano =  (double)m_elapsedTimeNano / (double)(lastRDTSeq - firstRDTSeq + 1);

                //Calculate the timestamp for each member of the array.
                for(int j = 0; j < numReceivedPackets; j++) {

                    if(m_sensors[i].m_receivedPackets.get(j) != null)
                    {
                        // Timestamps come from the RDT sequence offset and not from arrival order,
                        // so a late packet still lands at its own time. For example, sequence
                        // first+250 at 1 ms per step is 250 ms into the period.
                        totalDeltaTNano = deltaTPerPacketNano * (m_sensors[i].m_receivedPackets.get(j).getRDTSequence() - firstRDTSeq);
                        totalDeltaTMili = totalDeltaTNano / 1000000;

                        // Adding m_periodStartTime chains the periods. If the first period took
                        // 1000.3 ms, the next period's timestamps start at 1000.3 ms.
                        double absoluteTime = totalDeltaTMili + m_periodStartTime;

                        //Add the absolute timestamp to the end of the m_sampleTimes ArrayList.  The index should be where data will be inserted.
                        //Also, the index from the sequence number must be translated so that the first received packet is index 0.
                        m_sensors[i].m_sampleTimes.add(j, absoluteTime);
                    }
                }
            }
        }
    }


    //---------------------------------------------------------------------------------------------------------------------------------------
    //Reads packets from the UDP socket for one sample period (1 second).  Each packet is appended to the m_receivedPackets list of the
    //sensor it came from; packets from unknown addresses are skipped.
    private void readSamples() {

        DatagramPacket dp;          //Holds the Datagram packet that was received.  The local variable to store the received packet.
        NetFTRDTPacket tempPacket;  //Holds the NetFTRDTPacket that has been converted from the Datagram packet dp.
        int sensorNum;              //Holds the index of the sensor (array index) that the just read packet came from.
        boolean firstPacket = true; //Determines when the first packet is being read.

        m_startTime = 0;            //Reset the start time.
        m_stopTime = 0;             //A period without packets then has no elapsed time.

        //Read packets from the socket until the sample collection period is complete (normally 1 second).
        do {
            do {
                dp = null;

                //Read the next packet from the socket.
                try {
                    dp =  m_netFTGroup.readHighSpeedData(m_highSpeedSocket);

                    // Only the first successful read of the period sets m_startTime.
                    if(firstPacket) {
                        m_startTime = System.nanoTime();
                        firstPacket = false;
                    }

                    m_stopTime = System.nanoTime();
                 }
                catch(Exception e) {
                    setApplicationError("All sensors timed out: " + e.toString());
                    return;     //End the period with the packets read so far.
                }

                //Convert the received packet to NetFTRDTPacket.
                tempPacket = m_netFTGroup.getNetFTRDTPacketFromDatagramPacket(dp);

            } while(m_sensorIPMap.get(dp.getAddress()) == null); //Keep reading until a packet from a known sensor arrives.

            sensorNum = m_sensorIPMap.get(dp.getAddress());

            //Record the status register.
            detectSensorErrors(sensorNum, tempPacket);


            //Put the data into a data buffer.
            m_sensors[sensorNum].m_mostRecentPacket = tempPacket;         //Saves the data read to be immediately sent to the GUI for display.

            //Note the first RDT sequence that sensor[i] receieves.
            if(m_sensors[sensorNum].m_firstRDTSequence == -1) {
                // -1 is the sentinel set by Sensor.resetPacketCounters(), so only the first packet
                // of each period sets this.
                m_sensors[sensorNum].m_firstRDTSequence = tempPacket.getRDTSequence();
            }

            //Add the NetFTRDTPacket to the array, where it will be sorted later.
            m_sensors[sensorNum].m_receivedPackets.add(tempPacket);



            // This holds the sequence of the latest-arriving packet, which calculateTimestamps()
            // treats as the end of the span.
            m_sensors[sensorNum].m_lastRDTSequence = tempPacket.getRDTSequence(); //Note the latest packet from this sensor.

        } while((m_stopTime - m_startTime) < 1000000000); //1000000000 nanosec = 1 second.

    }

    //--------------------------------------------------------------------------------------------------
    //Initializes class member variables based on the number of sensors.
    private void initMemberVars(int num) {

        //The number of sensors found at initialization.
        this.m_numSensors = num;

        //Create array needed to store sensor information.
        m_sensors = new Sensor[m_numSensors];

        for(int i = 0; i < m_numSensors; i++) {
            m_sensors[i] = new Sensor();    //Allocate memory for each element of the array, now that the number of sensors has been discovered.
        }

        //The error log of an earlier connection is closed before a new one is written over it.
        if(m_errors != null) {
            try {m_errors.m_errorLogFileBufferedWriter.close();} catch(Exception e) {/* Already closed. */}
        }

        //Initialize object for holding synchronization errors.
        m_errors = new SynchronizationErrors(m_numSensors);

    } //initMemberVars()


    //--------------------------------------------------------------------------------
    //Validates an IP address.  Returns true if valid; False otherwise
    private boolean validateIPString(String ipString) {
         String ipAddressPattern = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";
         Pattern pattern = Pattern.compile(ipAddressPattern);
         Matcher matcher = pattern.matcher(ipString);

         return matcher.matches();
    } //validateIPString()


    //----------------------------------------------------------------------------------------------------------
    //Converts IP address String[] to InetAddress[] and returns the array.
    //Returns null if no valid address was found.
    private InetAddress[] parseIPStrings(String[] sensorAddressStrings, HashMap sensorIPMap) {

        InetAddress[] sensorAddresses = null;
        InetAddress tempAddress;
        InetAddress[] tempArray;
        int numSensors = 0;

        for(int i = 0; i < sensorAddressStrings.length; i++) {
            try {
                if(validateIPString(sensorAddressStrings[i])) {

                    //Convert the IP string to InetAddress.
                    tempAddress = InetAddress.getByName(sensorAddressStrings[i]);
                    if(sensorIPMap.containsKey(tempAddress)) {continue;}     //A repeated address is skipped; it is already a sensor.

                    //Create a temporary InetAddress array.
                    tempArray = new InetAddress[numSensors + 1];

                    //Copy previous information to the new array of InetAddress.
                    if(sensorAddresses != null) {
                        // The array grows by one per valid address, so its length always equals
                        // numSensors.
                        System.arraycopy(sensorAddresses, 0, tempArray, 0, numSensors);
                    }

                    //Repoint sensorAddresses to the new array to facilitate looping.
                    sensorAddresses = tempArray;

                    //Add the new entry it the 'final' array.
                    sensorAddresses[numSensors] = tempAddress;

                    //"IP address" is the key; array position is the value.
                    sensorIPMap.put(tempAddress, (numSensors++));
                }

            } catch(Exception e) {
                setApplicationError("Invalid IP Address Sensor" + (i + 1) + ": " + e.toString());
            }
        }

        return sensorAddresses;
    }


    //--------------------------------------------------------------------------------
    //Initializes the class m_netFTGroup, which synchronizes the sensors. Return null on error.
    private DatagramSocket initSensorGroup(InetAddress[] sensorAddresses) {
        int sensorNum = -1;
        DatagramSocket highSpeedSocket;

        try {
            m_netFTGroup = new NetFTSensorGroup(sensorAddresses);
            highSpeedSocket = m_netFTGroup.startHighSpeedDataCollection();
            // This asks for about 1 MB of receive buffer so packets can queue while a finished
            // period is timestamped and written. The OS may grant a different size.
            highSpeedSocket.setReceiveBufferSize(1000000);

        } catch(Exception e) {
            setApplicationError("Error initializing Net F/T Group: " + e.toString());
            return null;
        }

        return highSpeedSocket;
    }


    //--------------------------------------------------------------------------------
    //Prepares the main data log file.  If the argument 'separateFiles' is true, it assumes that the user wants a file created for
    //each individual sensor.  A dated header is written to the file for later reference.  Return null on error.
    private BufferedWriter[] prepLogFile(boolean separateFiles, int numSensors) {

        String outString;
        // SimpleDateFormat is not thread-safe, so the formatters are created per call.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");      //Format the date for the log file.
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss.SSS");    //Format the time for the log file.
        String dateString = sdfDate.format(new Date());
        String timeString = sdfTime.format(new Date());

        String filePath;

        //Set the number of BufferedWriter objects to 1 or n, depending on if the user wants to store data for each sensor individually.
        //Create a temporary BufferedWriter here, and then transfer the information to the member variable when it leaves scope, to make
        //sure that a valid local variable is returned from this method.
        BufferedWriter[] logFile = new BufferedWriter[(separateFiles ? numSensors : 1)];

        for(int i=0; i < logFile.length; i++) {
            try {
                //Either save a single interleaved .csv, or create a separate .csv for each sensor.
                //Add "_sensor1" to the file path as needed.
                String finalFilePath = "";

                // The path choice reads m_separateLogFiles, which recordData() also passes in as
                // separateFiles, so both agree on the array length.
                if(m_separateLogFiles) {
                    filePath = m_logFileLocation.getCanonicalPath();
                    finalFilePath = filePath + "_sensor" + (i+1) + ".csv";
                }
                else {
                    filePath = m_logFileLocation.getCanonicalPath();
                    finalFilePath = filePath + ".csv";
                }

                // FileWriter without the append flag truncates an existing file. For example,
                // location "run1" gives "run1.csv" or "run1_sensor2.csv".
                logFile[i] = new BufferedWriter(new FileWriter(new File(finalFilePath)));

                //Write a blank to creat or overwrite the file.
                logFile[i].write("");

                //Write the demo version and Net F/T API version.
                outString = "ATI NetFT Sync,Demo Ver:," + this.m_demoVersion + "," + "NetFT Group Int Ver:," + this.m_netFTGroupInterfaceVersion + System.lineSeparator();

                //Write a header to the newly created file.
                outString = outString + "Test Started:," + dateString + "," + timeString + System.lineSeparator();

                // This header defines the CSV columns filled by interleaveSensorData().
                outString = outString + "Time(ms),Sensor#,RDTSequence,FTSequence,Status,Fx,Fy,Fz,Tx,Ty,Tz" + System.lineSeparator();
                logFile[i].append(outString);
            }
            catch(Exception e) {
                setApplicationError("Error creating log file: " + e.toString());
                return null;
            }
        } //for

        return logFile;

    } //prepLogFile()


    //--------------------------------------------------------------------------------
    //Saves status data to the class object m_errors.
    private void detectSensorErrors(int sensorNum, NetFTRDTPacket receivedPacket) {

        //Update the time of the last packet receieved.
        m_sensors[sensorNum].m_lastPacketReceiveTime = new Date();

        //Report the status of the packet.
        m_errors.reportStatus(sensorNum, receivedPacket.getStatus());

        //Check to see if any sensor has communication issues.
        Date now = new Date();
        for(int i = 0; i < m_numSensors; i++) {
            // m_lastPacketReceiveTime starts at construction time, so a sensor that never sends is
            // flagged about 2 s after initMemberVars(). Checks only run when some packet arrives.
            long timeDiff = now.getTime() - m_sensors[i].m_lastPacketReceiveTime.getTime();

            //Determine if there has been a communication loss with this sensor (no packet for 2 seconds).
            if(timeDiff > 1000 * 2) {
                 //Report that a timeout occured.
                m_errors.timeoutOccured(i);
            }
            else {
                 //Successful communication with this sensor.
                 m_errors.successfulCommunication(i);
            }
        }

    } //detectSensorErrors()


    //------------------------------------------------------------------------------------
    //Sets a message to the log stating that a data error has occured with the sensor group.
    private void setApplicationError(String err) {
        //parseIPStrings() may report before initMemberVars() has created m_errors.
        if(m_errors != null) {m_errors.setApplicationError(err);}
        System.out.println(err);
    }


    //Returns the number of sensors with a valid IP address.
    public int getNumValidSensors() {
        return m_numSensors;
    }

    public void stopRecording() {
        //Stop recording
        this.m_isRecording = false;
    }


    public void startRecording() {
        //Start recording
        this.m_isRecording = true;
    }

    //Disconnect from the NetFTGroup
    public void disconnectFromNetFTGroup() {
        this.m_isConnected = false;
    }


    //Returns the most recent packet from each member of the array m_sensors[].
    public NetFTRDTPacket[] getMostRecentSamples() {
        // This is a snapshot array, and entries stay null until that sensor's first packet has
        // been read.
        NetFTRDTPacket[] retVal = new NetFTRDTPacket[m_numSensors];
        for(int i = 0; i < m_numSensors; i++) {
            retVal[i] = m_sensors[i].m_mostRecentPacket;
        }
        return retVal;
    }


    //Tares each sensor individually.
    public void tare() {
        for(int i = 0; i < m_numSensors; i++) {
            // A failure on one sensor is swallowed so the remaining sensors are still tared.
            try{m_netFTGroup.tare(i);}
            catch(Exception e){/* Unsupported on a sensor, continue. */}
        }
    }


    //Sets the location of the data log file (path without extension).
    public void setLogFile(File f) {
        this.m_logFileLocation = f;
    }


    //Sets the value of m_separateLogFiles.
    public void setSeparateFiles(boolean val) {
        this.m_separateLogFiles = val;
    }


    //Returns the current error class.
    public SynchronizationErrors getErrors() {
        return m_errors;
    }


    //=====================================================================================
    //=====================================================================================
    //  Sub-Class: Sensor
    //
    //This inner class holds the received packets and timing information of one sensor.
    public class Sensor {
        private volatile NetFTRDTPacket m_mostRecentPacket = null;                  //The most recent packet received from the sensor.
        private ArrayList<NetFTRDTPacket> m_receivedPackets = new ArrayList<NetFTRDTPacket>();   //The array of received packets from this sensor.
        private ArrayList<Double> m_sampleTimes = new ArrayList<Double>();          //The timesamp of the sample storedin the corresponding array element of m_receivedPackets[].
        private int m_numReceivedPackets = 0;       //The count of the number of packets received.
        private long m_firstRDTSequence = 0;        //The first packet that has been received from this sensor, set when m_receivedPackets.isempty() is false.
        private long m_lastRDTSequence = 0;         //The most recent sequence number that this sensor sent.
        private volatile Date m_lastPacketReceiveTime = new Date(); //The time that the most recent packet from this sensor was received.

        //----------------------------------------------------------------------------------
        //Resets this sensor: lastRDTSequence to 0, firstRDTSequence to -1, and empties the packet and sample time lists.
        private void resetPacketCounters() {
            m_lastRDTSequence = 0;
            // -1 marks that no packet has been seen this period, as checked in readSamples().
            m_firstRDTSequence = -1;
            // New lists replace the old ones instead of clearing them.
            m_receivedPackets = new ArrayList<NetFTRDTPacket>();
            m_sampleTimes = new ArrayList<Double>();
            m_numReceivedPackets = 0;
        }

    } //Sensor() class




    //=====================================================================================
    //=====================================================================================
    //  Sub-Class: SynchronizationErrors
    //
    //This class holds information on errors that could occur as the application is running.
    //
    public class SynchronizationErrors {
        private SensorError[] m_sensorErrors = new SensorError[1];                  //An array listing errors of each sensor.
        private volatile String m_applicationError = "";                            //Holds errors caused by the application.
        public volatile BufferedWriter m_errorLogFileBufferedWriter = null;         //Used to write error data to the error log file.
        public volatile File m_errorLogFile = null;



        //--------------------------------------------------------------------------------
        //Constructor.
        public SynchronizationErrors(int sensorCount) {
            // A count of zero leaves an empty array, so every index-based call would be out of
            // range.
            m_sensorErrors = new SensorError[sensorCount];
            for(int i = 0; i < sensorCount; i++) {
                m_sensorErrors[i] = new SensorError(i + 1); //Sensor number.
            }

            // Create and write to an error log file, if needed.
            try {
                // The relative name resolves against the working directory and the file is
                // overwritten whenever a SynchronizationErrors is created, which is once per
                // recordData() call.
                m_errorLogFile = new File("errorLogFile.txt");
                m_errorLogFileBufferedWriter = new BufferedWriter(new FileWriter(m_errorLogFile));
                m_errorLogFileBufferedWriter.append("Net F/T Synchronization Demo Error Log: " + new Date().toString() + System.lineSeparator());
            } catch(IOException ex) {
                //Display and log a failure writing the error log file.
                String tempString = m_applicationError;
                // new File(".").getPath() yields just ".", not the full directory.
                m_applicationError = "!!! UNABLE TO WRITE TO ERROR LOG FILE " + new File(".").getPath() + " !!! ";
                m_applicationError = m_applicationError + tempString + System.lineSeparator();
            }
        }

        //--------------------------------------------------------------------------------
        //Clears all errors.
        public void clearErrors() {
            m_applicationError = "";
            for(int i = 0; i < m_sensorErrors.length; i++) {
                m_sensorErrors[i].clearErrors();
            }
        }

        //--------------------------------------------------------------------------------
        //Passes a sensor status number to the appopriate object of m_sensorErrors.
        public void reportStatus(int index, int status) {
            m_sensorErrors[index].reportStatus(status);
        }


        //------------------------------------------------------------------------------
        //Records the timeout of a sensor.
        public void timeoutOccured(int index) {
            m_sensorErrors[index].timeoutOccured();
        }


        //-----------------------------------------------------------------------------
        //Records successful communication with a sensor.
        public void successfulCommunication(int index) {
            m_sensorErrors[index].successfulCommunication();
        }


        //----------------------------------------------------------------------------
        //Returns a string describing any errors or faults detected on a specific sensor.
        public String getSensorError(int index) {
            return m_sensorErrors[index].getSensorError();
        }


        //------------------------------------------------------------------------------------
        //Sets a message to the log stating that a data error has occured with the sensor group.
        public void setApplicationError(String err) {
            // Only the latest application message is kept; each call overwrites the previous one.
            m_applicationError = err;
        }


        //Gets any message indicating that there's an error with the sensor group.
        public String getApplicationError() {
            return m_applicationError;
        }

        //Gives the public ability to see if any of the sensor positions has an error associated with it.
        public boolean isSensorError(int index) {
            return m_sensorErrors[index].isSensorError();
        }


        //=====================================================================================
        //This sub-class handles error for a specific sensor.
        //
        private class SensorError {
            private volatile int m_lastStatus = -1;                         //Used to detect if the status changed.
            private ArrayList m_statusChangeList = new ArrayList();         //Status values that changed since the last report.
            private volatile int m_lastNonZeroStatus = 0;                   //Used to report the most recent non-zero status, if any.
            private volatile boolean m_reportStatus = false;                //When the status changes, this is toggled to true.
            private volatile boolean m_timeout = false;                     //Normally false; true if a packet is not seen from the sensor within the timeout.
            private volatile boolean m_logTimeout = false;                  //Normally false; true if a timeout just occurred.
            private volatile boolean m_displayTimeout = false;              //Normally false; true if a timeout just occurred.

            /**
             * The sensor number is 1-based, and the array index is m_sensorNum - 1.
             */
            private volatile Integer m_sensorNum;                           //The sensor number.
            private volatile InetAddress m_sensorAddress;                   //The IP address of the associated sensor.
            private volatile Date m_timeStatus = new Date();                //Holds the time that a sensor error occured.
            private volatile Date m_timeTimeout = new Date();               //Holds the time that a sensor timeout occured.
            private volatile boolean m_isSensorError = false;               //True if any error has occured.

            //--------------------------------------------------
            //Constructor
            public SensorError(int sensorNum) {
                //Supply the app with the sensor number.
                m_sensorNum = sensorNum;
                // This runs after parseIPStrings() has filled the map, so the address is found.
                m_sensorAddress = getIPFromSensorNum(m_sensorIPMap, (m_sensorNum - 1));
            }


            //-------------------------------------------------
            //Returns the IP address given a supplied sensor number (array position).
            private InetAddress getIPFromSensorNum(HashMap<InetAddress, Integer> map, Integer sensorNum) {
                // This is a linear reverse lookup over the map, run once per sensor at
                // construction.
                for (Map.Entry<InetAddress, Integer> entry : map.entrySet()) {
                    if (sensorNum.equals(entry.getValue())) {
                        return entry.getKey();
                    }
                }
                return null;
            }


            //------------------------------------------------
            //Clears all errors for this sensor. This is not synchronized.
            public void clearErrors() {
                m_isSensorError = false;
                // Setting 0 instead of the initial -1 means a following status of 0 is not treated
                // as a change.
                m_lastStatus = 0;
                m_timeout = false;
            }


            //-------------------------------------------------------------------------------
            //Records the status register value of a packet received from this sensor.
            public void reportStatus(int status) {
                //Check to see if the status from this sensor has changed since last called with this method.
                if(m_lastStatus != status) {

                    //Alert the UI that the error string needs to be updated.
                    m_reportStatus = true;
                    m_lastStatus = status;
                    // The list is drained by getSensorError() under the same lock, and that may
                    // run on another thread.
                    synchronized(m_statusChangeList) {
                        m_statusChangeList.add(status);
                    }
                }

                //if there is a current error, log it.
                if(m_lastStatus !=0) {
                    // The error flag stays set until clearErrors(), even after the status returns
                    // to 0.
                    m_isSensorError = true;
                    m_timeStatus = new Date();
                    m_lastNonZeroStatus = status;
                }
            } //reportStatus()


            //-----------------------------------------------------------------------
            public void timeoutOccured() {
                //Record the time that the timeout occured.
                if(!m_timeout) {
                    //Note the time the timeout occured.
                    m_timeout = true;
                    m_timeTimeout = new Date();
                    m_logTimeout = true;
                    // Nothing in this class clears m_displayTimeout, so once set, the timeout line
                    // stays in the display string.
                    m_displayTimeout = true;
                }

                m_isSensorError = true;

                //The timeout will be acted on by getSensorError().
            }


            //-----------------------------------------------------------------------------------------
            //This is called when data from this sensor is coming in within the timeout.
            public void successfulCommunication() {
                // Only the streak flag is cleared here; m_isSensorError stays set.
                m_timeout = false;
            }


            //---------------------------------------------------------------------
            //Generates text for use in the UI that describes errors from the current sensor.
            //There are three situations that must be evaluated here:
            //
            //1)  A new fault has been detected since last called and is written to the log.
            //2)  A new fault has been detected and the GUI needs the latest detection time.
            //3)  The most recent non-zero fault is needed to be displayed on the GUI.
            public String getSensorError() {

                //String to log to the error log file.
                String strLogFile = "";

                //String to display in the "Most Recovent Error" field of the GUI.
                String strDisplay = "";

                if(m_isSensorError) {

                    // This line is built whenever an error exists but is used only when a timeout
                    // flag is set.
                    String temp = "Sensor" + m_sensorNum + " at " + m_sensorAddress.getHostAddress() + " communication timeout occured at: " + m_timeTimeout.toString() + System.lineSeparator();

                    //Check to see if there has been a timeout.
                    if(m_logTimeout) {
                        strLogFile = temp; //Store the string in the file upon detection.
                        // The timeout is logged once per streak, and the flag is cleared after it
                        // is taken for the file.
                        m_logTimeout = false;
                    }

                    if(m_displayTimeout) {
                        strDisplay = temp; //Display the string in the "Most Recovent Error" field of the GUI.
                    }

                    //Check to see if the current non-zero status is to be retrieved.
                    if(m_lastNonZeroStatus != 0) {

                        //Write the data that is needed to the string.
                        temp = "Sensor" + m_sensorNum + " at " + m_sensorAddress.getHostAddress() + " status: 0x" + String.format("%08X",m_lastNonZeroStatus) + " occured at: " + m_timeStatus.toString() + System.lineSeparator();
                        // The display shows the latest non-zero status after any timeout line.
                        strDisplay = strDisplay + temp;
                    }
                    //Check to see if there has been a status register change.
                    if(m_reportStatus) {
                        synchronized(m_statusChangeList) {
                            //A new error status has been detected by reportStatus(), then log the status to a file, if asked.
                            temp = "";
                            //Write the data that is needed to the string.
                            while(!m_statusChangeList.isEmpty()) {
                                // Every drained status is stamped with m_timeStatus, which is the
                                // time of the most recent non-zero status, not of each change.
                                temp = temp + "Sensor" + m_sensorNum + " at " + m_sensorAddress.getHostAddress() + " status: 0x" + String.format("%08X",m_statusChangeList.remove(0)) + " occured at: " + m_timeStatus.toString() + System.lineSeparator();
                            }
                            strLogFile = strLogFile + temp;
                            // This is reset under the lock after draining, so the next change in
                            // reportStatus() raises it again.
                            m_reportStatus = false; //Reset variable so that the next delta event can be detected.
                        }
                    }
                }

                //Write to the error log file.
                try {
                    // Appending an empty string is harmless when nothing new needs logging.
                    m_errorLogFileBufferedWriter.append(strLogFile);
                }
                catch(Exception e) {
                    //Display and log a failure writing the error log file.
                    String tempString = strDisplay;
                    strDisplay = "!!! UNABLE TO WRITE TO ERROR LOG FILE " + new File(".").getPath() + " !!! ";
                    strDisplay = strDisplay + tempString + System.lineSeparator();
                }

                //Remove the last line separator from the error string.
                int lastSeparator = strDisplay.lastIndexOf(System.lineSeparator());
                if(lastSeparator < 0) {
                    return strDisplay;
                }
                return strDisplay.substring(0, lastSeparator);
            }

            //--------------------------------------------------------------------
            //Gives the public ability to see if any error has occured.
            public boolean isSensorError() {
                return m_isSensorError;
            }

        } //SensorError() inner class

    } //SynchronizationErrors() class




    //===============================================================================================
    //===============================================================================================
    //Main function:
    public static void main(String[] args) {
    }

} //NetFTDataSynchronization() class
