/*
 * Builds the Swing window in which the user enters up to six sensor addresses, connects, biases
 * the sensors, starts and stops recording to CSV, and watches live readings and errors. All sensor
 * work goes through one NetFTDataSynchronization instance. Connect hands the trimmed address
 * fields to its recordData on one background thread and starts a second thread that polls samples
 * and errors every 100 ms and rewrites the two text areas. The volatile m_stopThreads flag ends
 * that polling loop: Connect clears it and Disconnect sets it. The updateGUI helpers move the
 * buttons between the connected, recording and disconnected states, and the save location chosen
 * in the File menu is kept both here and in the synchronization object.
 */
package ValteVio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The DataCollectionWindow class holds a GUI for connecting to Net F/T sensors,
 * collecting synchronized data, and disconnecting from the sensors.
 *
 */

public class DataCollectionWindow extends JFrame
{
    //Class needs to be updated every time the version changes
    /** Current version of demo */
    private static final String VERSION = "1.1.1";
    
    /** Demo copyright */
    private static final String COPYRIGHT = "2013";
    
    /**
     * Single synchronization object shared by every handler, the connection thread and the display
     * thread. It is built with the demo version string, and its getErrors result is the source for
     * every sensor and application error message shown in the window.
     */
    private NetFTDataSynchronization m_netFTDataSynchronization = new NetFTDataSynchronization(getVersion());
    /**
     * Volatile so the display thread sees the value written on the event thread by Disconnect. The
     * do-while in displayDataValues tests it only after a full pass, so setting it to true ends
     * polling after the current pass finishes.
     */
    private volatile boolean m_stopThreads                      = false;
    /**
     * Base path without an extension, in the working directory by default. Collect Data appends
     * ".csv" in single-file mode or "_sensor1.csv" in separate-file mode before checking for an
     * existing file. For example, a working directory of /home/u gives
     * /home/u/NetFTDataSynchronizationLog.csv.
     */
    private File m_saveLocation                                 = new File(System.getProperty("user.dir") + 
                                                                               System.getProperty("file.separator") + 
                                                                               "NetFTDataSynchronizationLog");
    /**
     * Six slots, one per sensor field, all reset to zero by clearSensorStatus.
     */
    private int [] m_sensorStatus                               = new int[6];

    /**
     * Light grey used for the main content pane, the About window background and the zero-width
     * borders on both text areas.
     */
    private Color m_backgroundColor                             = new Color(235,235,235);
    private JButton jButtonBiasSensors;
    private JButton jButtonClearSensorStatus;
    private JButton jButtonCollectData;
    private JButton jButtonConnect;
    private JButton jButtonDisconnect;
    private JButton jButtonOpenErrorLog;
    private JButton jButtonStopDataCollection;
    private JCheckBoxMenuItem jCheckBoxMenuItemSaveToSeparateFiles;
    private JFileChooser jFileChooserSaveLocation;
    private JLabel jLabelCollectingData;
    private JLabel jLabelErrorMessage;
    private JLabel jLabelErrors;
    private JLabel jLabelIPAddressEntryNote;
    private JLabel jLabelSensor1;
    private JLabel jLabelSensor2;
    private JLabel jLabelSensor3;
    private JLabel jLabelSensor4;
    private JLabel jLabelSensor5;
    private JLabel jLabelSensor6;
    private JLabel jLabelSensorData;
    private JMenuBar jMenuBar1;
    private JMenu jMenuFile;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItemAbout;
    private JMenuItem jMenuItemExit;
    private JMenuItem jMenuItemHelp;
    private JMenuItem jMenuItemSaveLocation;
    private JMenu jMenuOptions;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTextArea jTextAreaErrors;
    private JTextArea jTextAreaSensorData;
    /**
     * The six address fields map by position to indices 0 to 5 of the array passed to recordData.
     */
    private JTextField jTextFieldSensor1;
    private JTextField jTextFieldSensor2;
    private JTextField jTextFieldSensor3;
    private JTextField jTextFieldSensor4;
    private JTextField jTextFieldSensor5;
    private JTextField jTextFieldSensor6;

    /**
     * Creates new form DataCollectionWindow
     */
    public DataCollectionWindow()
    {
        // Must run first because every later step uses the components it creates. It ends with
        // pack, so the window already has its final size when centerWindow reads getWidth and
        // getHeight.
        initComponents();
        centerWindow();
        // Runs after initComponents so its background and border settings replace the empty
        // borders set there.
        updateTextAreaBackgrounds();
        // A fixed-width font keeps the columns padded by String.format aligned under the header
        // line.
        jTextAreaSensorData.setFont(new Font("Monospaced", Font.BOLD, 11));  
        jTextAreaErrors.setFont(new Font("Monospaced", Font.BOLD, 11));  
    }
    
    /**
     * Displays the most recent data values and errors for each sensor.  
     * Indefinitely gathers data until stop threads is called.
     */
    private void displayDataValues()
    {
        // A do-while, so at least one pass runs even if the flag is already true. The flag is
        // checked only after the sleep and the redraw, so Disconnect takes effect after up to one
        // 100 ms cycle plus the time of a pass.
        do
        {
            try
            {
                // Limits refreshes to about ten per second. An InterruptedException lands in the
                // catch at the bottom, and the loop simply continues.
                Thread.sleep(100);
                // setText replaces the whole previous pass, so the area always holds the header
                // followed by one row for each sensor that currently has a sample.
                jTextAreaSensorData.setText("Sensor# RDTSequence FTSequence Status     ForceX     ForceY     ForceZ     TorqueX    TorqueY    TorqueZ" + 
                                          System.getProperty("line.separator"));
                // One entry per sensor slot. A null entry is skipped, and row labels use the array
                // index plus one, so a slot without data leaves a gap in the numbering instead of
                // shifting later sensors up.
                NetFTRDTPacket [] lastSensorSamples = m_netFTDataSynchronization.getMostRecentSamples();

                for (int i=0; i < lastSensorSamples.length; i++)
                {
                    if (lastSensorSamples[i] != null)
                    {
                        // Each field is left-justified to a fixed width to sit under its header
                        // word. For example, an RDT sequence of 42 becomes "42" followed by nine
                        // spaces (11 wide), and a status of 26 becomes "0x0000001A". A value wider
                        // than its width pushes every later column to the right.
                        String sensorDataString = "Sensor" + (i+1) + " " + 
                                String.format("%-11d",lastSensorSamples[i].getRDTSequence()) + " " +
                                String.format("%-10d",lastSensorSamples[i].getFTSequence()) + " 0x" +
                                String.format("%08X",lastSensorSamples[i].getStatus()) + " " +
                                String.format("%-10d",lastSensorSamples[i].getFx()) + " " +
                                String.format("%-10d",lastSensorSamples[i].getFy()) + " " +
                                String.format("%-10d",lastSensorSamples[i].getFz()) + " " +
                                String.format("%-10d",lastSensorSamples[i].getTx()) + " " +
                                String.format("%-10d",lastSensorSamples[i].getTy()) + " " +
                                String.format("%-10d",lastSensorSamples[i].getTz()) + System.lineSeparator();

                        // Appended after the header, one row per non-null sample, in index order.
                        jTextAreaSensorData.append(sensorDataString);
                    }
                }

                // All error flags are combined before anything is written, because the heading
                // must be set with setText. That call clears the area, so the per-sensor messages
                // have to be appended afterwards.
                boolean isAtLeastOneSensorError = false;

                for (int i=0; i<lastSensorSamples.length; i++)
                {
                    // Uses the same index range as the sample array, so error slot i matches the
                    // row labelled Sensor i+1.
                    isAtLeastOneSensorError |= m_netFTDataSynchronization.getErrors().isSensorError(i);
                }

                if (isAtLeastOneSensorError)
                { 
                    // Writing the heading also wipes the previous pass's messages. When no sensor
                    // is flagged, the area is emptied instead, so cleared errors vanish on the
                    // next pass.
                    jTextAreaErrors.setText("Sensor Errors:" + System.lineSeparator());      
                }
                else
                {
                    jTextAreaErrors.setText("");         
                }

                for (int i=0; i <lastSensorSamples.length; i++)
                {        
                    // Second pass: each flagged sensor's message is appended on its own line, in
                    // index order.
                    boolean isSensorError = m_netFTDataSynchronization.getErrors().isSensorError(i);

                    if (isSensorError)
                    {
                        String sensorError = m_netFTDataSynchronization.getErrors().getSensorError(i);
                        jTextAreaErrors.append(sensorError + 
                                                     System.lineSeparator());
                    }
                }

                // An empty string means there is no application error. Any non-empty string adds a
                // heading line followed by the message.
                String appError = m_netFTDataSynchronization.getErrors().getApplicationError();
                if (!appError.equals(""))
                {
                    jTextAreaErrors.append("Application Error:" + 
                                                 System.lineSeparator());
                    jTextAreaErrors.append(appError + 
                                                 System.lineSeparator());
                }

                }
                catch(Exception e){/*Errors will be updated */}
            }
        while(!m_stopThreads);
    }

    /**
     * Connects to the sensors and collects data.
     */
    private void connectToNetFTDataSynchronization()
    {
        // Entry i comes from field i+1, trimmed but otherwise passed as typed. An untouched field
        // therefore sends the placeholder text "IP Address", and recordData decides how to treat
        // such entries or empty ones. The on-screen note ties this field order to the order of the
        // sensors in the log files.
        String [] ipAddresses = new String[6];
        
        ipAddresses[0] = jTextFieldSensor1.getText().trim();
        ipAddresses[1] = jTextFieldSensor2.getText().trim();
        ipAddresses[2] = jTextFieldSensor3.getText().trim();
        ipAddresses[3] = jTextFieldSensor4.getText().trim();
        ipAddresses[4] = jTextFieldSensor5.getText().trim();
        ipAddresses[5] = jTextFieldSensor6.getText().trim();
        
        // Runs on the connection thread started by Connect, so the event thread stays free for as
        // long as recordData runs.
        m_netFTDataSynchronization.recordData(ipAddresses);
     }

    /**
     * Updates GUI buttons on stopping data collection.
     */
    private void updateGUIDataCollectionStopped()
    {
        // Restores the controls that were locked while recording. The save location, the
        // separate-files option and Disconnect can only be changed while no recording is running,
        // so the file settings cannot change mid-run.
        jButtonCollectData.setEnabled(true);
        jMenuItemSaveLocation.setEnabled(true);
        jButtonStopDataCollection.setEnabled(false);
        jButtonDisconnect.setEnabled(true);
        jCheckBoxMenuItemSaveToSeparateFiles.setEnabled(true);
        jLabelCollectingData.setVisible(false);
    }
    
    /**
     * Updates GUI buttons on starting data collection.
     */    
    private void updateGUIDataCollectionStarted()
    {
         // The inverse of updateGUIDataCollectionStopped. It is called at the start of the Collect
         // Data thread, before the overwrite question, and is undone if the user declines to
         // overwrite.
         jButtonCollectData.setEnabled(false);
         jMenuItemSaveLocation.setEnabled(false);
         jButtonStopDataCollection.setEnabled(true);
         jButtonDisconnect.setEnabled(false);
         jCheckBoxMenuItemSaveToSeparateFiles.setEnabled(false);
         jLabelCollectingData.setVisible(true);
    }
    
    /**
     * Updates GUI buttons on disconnect. Indicates to user that GUI is ready to connect to new sensors.
     */
    private void updateGUIDisconnected()
    {
        // Re-enables the address fields for new entries. Collect Data, Bias and Disconnect stay
        // off until the next Connect, and Open Error Log is available again. The Stop button is
        // not touched here.
        jTextFieldSensor1.setEnabled(true);
        jTextFieldSensor2.setEnabled(true);
        jTextFieldSensor3.setEnabled(true);
        jTextFieldSensor4.setEnabled(true);
        jTextFieldSensor5.setEnabled(true);
        jTextFieldSensor6.setEnabled(true);
        
        jButtonConnect.setEnabled(true);
        jButtonCollectData.setEnabled(false);
        jButtonBiasSensors.setEnabled(false);
        jButtonDisconnect.setEnabled(false);
        jButtonOpenErrorLog.setEnabled(true);
    }
    
    /**
     * Updates GUI on connect. Activates the necessary buttons.
     */
    private void updateGUIConnected()
    {
        // Locks the address fields so the text shown matches what was sent to recordData. Open
        // Error Log is disabled for as long as a connection is up.
        jTextFieldSensor1.setEnabled(false);
        jTextFieldSensor2.setEnabled(false);
        jTextFieldSensor3.setEnabled(false);
        jTextFieldSensor4.setEnabled(false);
        jTextFieldSensor5.setEnabled(false);
        jTextFieldSensor6.setEnabled(false);
        
        jButtonConnect.setEnabled(false);
        jButtonCollectData.setEnabled(true);
        jButtonBiasSensors.setEnabled(true);
        jButtonDisconnect.setEnabled(true);
        jButtonOpenErrorLog.setEnabled(false);
    }

     /**
     * Retrieves the current version of the demo
     * @return The current version of the demo
     */
    private String getVersion()
    {
        // Returns a static constant, so it is already usable in the field initializer of
        // m_netFTDataSynchronization, which runs before the constructor body.
        return VERSION;
    }
    
    /**
     * Sets the window background color and gives the data/error text areas
     * a white background.
     */
    private void updateTextAreaBackgrounds()
    {
        // The content pane gets the grey, and the two text areas get white so their contents stand
        // out against it.
        getContentPane().setBackground(m_backgroundColor);
        jTextAreaSensorData.setBackground(Color.WHITE);
        // A line border of thickness 0 draws nothing. It replaces the empty border set in
        // initComponents, and the data area ends up with no visible edge inside its scroll pane.
        jTextAreaSensorData.setBorder(BorderFactory.createLineBorder(m_backgroundColor, 0));
        jTextAreaErrors.setBackground(Color.WHITE);
        jTextAreaErrors.setBorder(BorderFactory.createLineBorder(m_backgroundColor, 0));
        
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every component is created before any of them is configured, because the listeners and
        // the layout below refer to several components at once.
        jFileChooserSaveLocation = new javax.swing.JFileChooser();
        jTextFieldSensor1 = new javax.swing.JTextField();
        jTextFieldSensor2 = new javax.swing.JTextField();
        jTextFieldSensor3 = new javax.swing.JTextField();
        jTextFieldSensor4 = new javax.swing.JTextField();
        jTextFieldSensor5 = new javax.swing.JTextField();
        jTextFieldSensor6 = new javax.swing.JTextField();
        jLabelSensor1 = new javax.swing.JLabel();
        jLabelSensor2 = new javax.swing.JLabel();
        jLabelSensor3 = new javax.swing.JLabel();
        jLabelSensor4 = new javax.swing.JLabel();
        jLabelSensor5 = new javax.swing.JLabel();
        jLabelSensor6 = new javax.swing.JLabel();
        jButtonCollectData = new javax.swing.JButton();
        jButtonStopDataCollection = new javax.swing.JButton();
        jButtonBiasSensors = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaSensorData = new javax.swing.JTextArea();
        jLabelErrorMessage = new javax.swing.JLabel();
        jButtonConnect = new javax.swing.JButton();
        jButtonDisconnect = new javax.swing.JButton();
        jLabelIPAddressEntryNote = new javax.swing.JLabel();
        jButtonClearSensorStatus = new javax.swing.JButton();
        jLabelSensorData = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextAreaErrors = new javax.swing.JTextArea();
        jLabelErrors = new javax.swing.JLabel();
        jButtonOpenErrorLog = new javax.swing.JButton();
        jLabelCollectingData = new javax.swing.JLabel();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemSaveLocation = new javax.swing.JMenuItem();
        jMenuItemExit = new javax.swing.JMenuItem();
        jMenuOptions = new javax.swing.JMenu();
        jCheckBoxMenuItemSaveToSeparateFiles = new javax.swing.JCheckBoxMenuItem();
        jMenuHelp = new javax.swing.JMenu();
        jMenuItemHelp = new javax.swing.JMenuItem();
        jMenuItemAbout = new javax.swing.JMenuItem();

        // Closing the main window ends the JVM, the same as File > Exit, so the polling and
        // connection threads do not keep the program alive.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("ATI Multi Net F/T Synchronization Demo");
        // The icon is looked up as a resource in this class's package.
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("ati1.jpg")));
        // Minimum and preferred sizes are both 800x470, so pack at the end produces exactly that
        // size and the user cannot shrink the window below it.
        setMinimumSize(new java.awt.Dimension(800, 470));
        setPreferredSize(new java.awt.Dimension(800, 470));

        // The placeholder is real field content, not a hint, so a field left untouched returns "IP
        // Address" from getText.
        jTextFieldSensor1.setText("IP Address");
        // The layout below adds each address field with PREFERRED_SIZE as both its minimum and
        // maximum, which pins it to the 90x24 preferred size set next.
        jTextFieldSensor1.setMaximumSize(new java.awt.Dimension(6, 20));
        jTextFieldSensor1.setPreferredSize(new java.awt.Dimension(90, 24));

        jTextFieldSensor2.setText("IP Address");
        jTextFieldSensor2.setMaximumSize(new java.awt.Dimension(6, 20));
        jTextFieldSensor2.setPreferredSize(new java.awt.Dimension(90, 24));

        jTextFieldSensor3.setText("IP Address");
        jTextFieldSensor3.setMaximumSize(new java.awt.Dimension(6, 20));
        jTextFieldSensor3.setPreferredSize(new java.awt.Dimension(90, 24));

        jTextFieldSensor4.setText("IP Address");
        jTextFieldSensor4.setMaximumSize(new java.awt.Dimension(6, 20));
        jTextFieldSensor4.setPreferredSize(new java.awt.Dimension(90, 24));

        jTextFieldSensor5.setText("IP Address");
        jTextFieldSensor5.setMaximumSize(new java.awt.Dimension(6, 20));
        jTextFieldSensor5.setPreferredSize(new java.awt.Dimension(90, 24));

        jTextFieldSensor6.setText("IP Address");
        jTextFieldSensor6.setMaximumSize(new java.awt.Dimension(6, 20));
        jTextFieldSensor6.setPreferredSize(new java.awt.Dimension(90, 24));

        jLabelSensor1.setText("Sensor1");

        jLabelSensor2.setText("Sensor2");

        jLabelSensor3.setText("Sensor3");

        jLabelSensor4.setText("Sensor4");

        jLabelSensor5.setText("Sensor5");

        jLabelSensor6.setText("Sensor6");

        // Collect Data, Stop and Bias start disabled. updateGUIConnected enables Collect Data and
        // Bias, and updateGUIDataCollectionStarted enables Stop.
        jButtonCollectData.setText("Collect Data");
        jButtonCollectData.setEnabled(false);
        // Each anonymous listener only forwards the event to a handler method, and all of them run
        // on the event dispatch thread.
        jButtonCollectData.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCollectDataActionPerformed(evt);
            }
        });

        jButtonStopDataCollection.setText("Stop Data Collection");
        jButtonStopDataCollection.setEnabled(false);
        jButtonStopDataCollection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStopDataCollectionActionPerformed(evt);
            }
        });

        jButtonBiasSensors.setText("Bias Sensors");
        jButtonBiasSensors.setEnabled(false);
        jButtonBiasSensors.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBiasSensorsActionPerformed(evt);
            }
        });

        // 108 columns and 7 rows set the preferred size: one header line plus up to six sensor
        // rows. Line wrap is off, so long rows scroll sideways inside jScrollPane1.
        jTextAreaSensorData.setColumns(108);
        jTextAreaSensorData.setEditable(false);
        jTextAreaSensorData.setRows(7);
        jTextAreaSensorData.setAutoscrolls(false);
        jTextAreaSensorData.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jTextAreaSensorData.setDoubleBuffered(true);
        // Not editable and not focusable, so the area is display-only; only the display thread
        // writes to it, through setText and append.
        jTextAreaSensorData.setFocusable(false);
        jTextAreaSensorData.setRequestFocusEnabled(false);
        jScrollPane1.setViewportView(jTextAreaSensorData);

        // Red text for the message label placed at the bottom of the window.
        jLabelErrorMessage.setForeground(new java.awt.Color(255, 0, 0));
        jLabelErrorMessage.setToolTipText("");

        // Connect starts enabled. Disconnect starts disabled and is enabled only by
        // updateGUIConnected and updateGUIDataCollectionStopped.
        jButtonConnect.setText("Connect");
        jButtonConnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonConnectActionPerformed(evt);
            }
        });

        jButtonDisconnect.setText("Disconnect");
        jButtonDisconnect.setEnabled(false);
        jButtonDisconnect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDisconnectActionPerformed(evt);
            }
        });

        // The note ties field order to log order, which matches the array index each field gets in
        // connectToNetFTDataSynchronization.
        jLabelIPAddressEntryNote.setText("Note: Enter IP addresses from left to right, otherwise they will not be listed as expected in the log files.");

        // No state helper touches this button, so Clear Errors is enabled in every state.
        jButtonClearSensorStatus.setText("Clear Errors");
        jButtonClearSensorStatus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearSensorStatusActionPerformed(evt);
            }
        });

        jLabelSensorData.setText("Current Sensor Data");

        // Unlike the data area, this one wraps at word boundaries, so long error messages stay
        // readable without horizontal scrolling. Its text is red.
        jTextAreaErrors.setColumns(109);
        jTextAreaErrors.setEditable(false);
        jTextAreaErrors.setForeground(new java.awt.Color(255, 0, 0));
        jTextAreaErrors.setLineWrap(true);
        jTextAreaErrors.setRows(6);
        jTextAreaErrors.setWrapStyleWord(true);
        jTextAreaErrors.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jTextAreaErrors.setDoubleBuffered(true);
        jTextAreaErrors.setFocusable(false);
        jTextAreaErrors.setRequestFocusEnabled(false);
        jScrollPane2.setViewportView(jTextAreaErrors);

        jLabelErrors.setText("Most Recent Errors");

        // Enabled at start and after Disconnect, but disabled while connected by
        // updateGUIConnected.
        jButtonOpenErrorLog.setText("Open Error Log");
        jButtonOpenErrorLog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenErrorLogActionPerformed(evt);
            }
        });

        // Hidden until updateGUIDataCollectionStarted shows it, and hidden again when recording
        // stops.
        jLabelCollectingData.setText("Collecting Data...");
        jLabelCollectingData.setVisible(false);

        jMenuFile.setText("File");

        // Disabled while recording, so the base path cannot change during a run.
        jMenuItemSaveLocation.setText("Set Save Location");
        jMenuItemSaveLocation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSaveLocationActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSaveLocation);

        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar1.add(jMenuFile);

        jMenuOptions.setText("Options");

        // Each toggle pushes the new state to the synchronization object. The Collect Data thread
        // also reads the state directly to choose which existing file to check.
        jCheckBoxMenuItemSaveToSeparateFiles.setText("Save to separate files");
        jCheckBoxMenuItemSaveToSeparateFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemSaveToSeparateFilesActionPerformed(evt);
            }
        });
        jMenuOptions.add(jCheckBoxMenuItemSaveToSeparateFiles);

        jMenuBar1.add(jMenuOptions);

        jMenuHelp.setText("Help");

        jMenuItemHelp.setText("User Guide");
        jMenuItemHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelp);

        jMenuItemAbout.setText("About...");
        jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAboutActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemAbout);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        // GroupLayout needs every component placed on both axes. The horizontal group below
        // arranges the columns and the vertical group stacks the rows from the sensor labels down
        // to the error message label.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Between the errors label and Open Error Log sits a gap that can grow from the default
        // size up to Short.MAX_VALUE, which pushes the two error buttons to the right edge. The
        // 0-to-MAX gap after the left column lets the fields and buttons keep their natural width
        // while both scroll panes stretch.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelErrors)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOpenErrorLog)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClearSensorStatus))
                    .addComponent(jScrollPane2)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelErrorMessage)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jTextFieldSensor1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabelSensor1))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelSensor2)
                                    .addComponent(jTextFieldSensor2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelSensor3)
                                    .addComponent(jTextFieldSensor3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelSensor4)
                                    .addComponent(jTextFieldSensor4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelSensor5)
                                    .addComponent(jTextFieldSensor5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelSensor6)
                                    .addComponent(jTextFieldSensor6, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addComponent(jLabelIPAddressEntryNote)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jButtonConnect)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonDisconnect)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonCollectData)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonStopDataCollection)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonBiasSensors)
                                .addGap(18, 18, 18)
                                .addComponent(jLabelCollectingData))
                            .addComponent(jLabelSensorData))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(12, 12, 12))
        );
        // The data pane is held at its preferred height (seven rows), while the error pane is
        // added without size limits, so any extra window height goes to the error area.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelSensor1)
                    .addComponent(jLabelSensor2)
                    .addComponent(jLabelSensor3)
                    .addComponent(jLabelSensor4)
                    .addComponent(jLabelSensor5)
                    .addComponent(jLabelSensor6))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldSensor1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldSensor2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldSensor3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldSensor4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldSensor5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jTextFieldSensor6, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelIPAddressEntryNote)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCollectData)
                    .addComponent(jButtonStopDataCollection)
                    .addComponent(jButtonBiasSensors)
                    .addComponent(jButtonConnect)
                    .addComponent(jButtonDisconnect)
                    .addComponent(jLabelCollectingData))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelSensorData)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelErrors)
                    .addComponent(jButtonClearSensorStatus)
                    .addComponent(jButtonOpenErrorLog))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelErrorMessage)
                .addContainerGap())
        );

        // Sizes the frame to its preferred 800x470. centerWindow relies on this size already being
        // set.
        pack();
    }

    /**
     * Called whenever the Collect Data button is pressed.
     * Collects data for each connected sensor.
     * @param evt 
     */
    private void jButtonCollectDataActionPerformed(java.awt.event.ActionEvent evt)                                                  
    {                                           
        //Clear errors on previous data run
        m_netFTDataSynchronization.getErrors().clearErrors();      
        
         //Collect data for each connected sensor asynchronously
        Thread collectDataButtonThread = new Thread(new Runnable() 
        {
            // The body runs on a new thread for each click, so the event thread returns as soon as
            // the button is pressed.
            @Override
            public void run() 
            {
                // Controls are locked before the overwrite question, so a second click cannot
                // start another run while the dialog is open.
                updateGUIDataCollectionStarted();
                // Resets the shared flag that is also read by the display loop.
                m_stopThreads = false;
                // Defaults to true, so recording starts unless an existing file is found and the
                // dialog gets any answer other than Yes.
                boolean shouldSaveFile = true;

                // Read at click time, so the currently checked mode decides which existing file
                // triggers the question.
                boolean filesSeparate             = jCheckBoxMenuItemSaveToSeparateFiles.getState();

                //Save location file
                File singleSaveLocation           = new File(m_saveLocation.getPath() + ".csv");
                //Only the first sensor's file is checked for an existing file.
                File separateSaveLocations        = new File(m_saveLocation.getPath() + "_sensor" + 1 + ".csv");

                // Stays null unless the file for the selected mode exists. For example, with base
                // ".../run1", separate mode checks ".../run1_sensor1.csv" and single mode checks
                // ".../run1.csv".
                String savePath = null;

                //Check whether the file for the chosen save mode already exists
                if(filesSeparate && separateSaveLocations.exists())
                {
                    savePath = separateSaveLocations.getPath();
                }
                else if(!filesSeparate && singleSaveLocation.exists())
                {
                    savePath = singleSaveLocation.getPath();
                }

                //Only if we have a file conflict, ask user if they want to overwrite the file.
                if(savePath != null)
                {
                    // The HTML break puts the path on its own line in the dialog.
                    String msgString = "<html>Are you sure you want to overwrite<br> " + savePath + "?";
                    int retVal = JOptionPane.showConfirmDialog(null, msgString,
                            "Overwrite File", JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

                    // Both No and closing the dialog (CLOSED_OPTION) count as a refusal.
                    if (retVal != JOptionPane.YES_OPTION)
                    {
                        shouldSaveFile = false;
                    }
                }

                //No save conflict, or the user agreed to overwrite, so begin recording
                if(shouldSaveFile)
                {
                    // This call passes no path; the file name comes from whatever setLogFile last
                    // received.
                    m_netFTDataSynchronization.startRecording();
                }
                //Have a save conflict where the user does not want to overwrite the file, so reset the GUI
                else
                {
                    // On refusal nothing is recorded, and the controls locked at the top of run
                    // are released again.
                    updateGUIDataCollectionStopped();
                }
            }
        });
        
        // start returns at once, so the handler finishes while the dialog and startRecording run
        // on the new thread.
        collectDataButtonThread.start();
    }                                          

    /**
     * Called whenever the stop data collection button is pressed.
     * Stops recording of all data.
     * @param evt 
     */
    private void jButtonStopDataCollectionActionPerformed(java.awt.event.ActionEvent evt)                                                          
    {                                           
        //Stop the data collection
        m_netFTDataSynchronization.stopRecording();
        // Recording is stopped first and the controls are restored afterwards, both on the event
        // thread.
        updateGUIDataCollectionStopped();
    }                                          
                                                
    /**
     * Called whenever the menu item exit is selected
     * Properly exits the program
     * @param evt 
     */
    private void jMenuItemExitActionPerformed(java.awt.event.ActionEvent evt)                                              
    {                                          
        // Status 0 ends the whole JVM, including the connection and display threads.
        System.exit(0);
    }                                         

    /**
     * Called whenever the Bias Sensors button is selected.
     * Biases all sensors (resets all off load values to zero)
     * @param evt 
     */
    private void jButtonBiasSensorsActionPerformed(java.awt.event.ActionEvent evt) 
    {                                                   
        // Runs on the event thread. The button is enabled only while connected.
        m_netFTDataSynchronization.tare();
    }                                                  

    /**
     * Called when the menu item to update the save location is pressed.  
     * Allows the user to select a location on disk along with a filename to save the log files.
     * @param evt 
     */
    private void jMenuItemSaveLocationActionPerformed(java.awt.event.ActionEvent evt)                                                   
    {                  
        // FILES_ONLY stops a directory from being chosen as the base name.
        jFileChooserSaveLocation.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Opens the chooser on the current base path.
        jFileChooserSaveLocation.setSelectedFile(m_saveLocation);
        jFileChooserSaveLocation.setDialogTitle("Output will always be in \".csv\" file(s).  \"_sensor#\" will be appended to the filename when \"Save to separate files\" is checked");
        // Only Save changes the location; Cancel keeps it, whatever file the chooser holds.
        if(jFileChooserSaveLocation.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
        {
            // Returning early leaves both m_saveLocation and the synchronization object's log file
            // unchanged.
            return;
        }
        // In a save dialog the selected file may be a name that does not exist yet.
        File f = jFileChooserSaveLocation.getSelectedFile(); 
        
        //Remove extension if given
        if(f.getPath().endsWith(".csv"))
        {
            // Strips only a trailing ".csv", so the suffixes added later are not doubled:
            // "data.csv" becomes "data", which later yields "data.csv" again. "data.txt" is kept
            // as is, and Collect Data then checks "data.txt.csv". lastIndexOf finds the dot of
            // ".csv" because the path ends with it.
            f = new File(f.getPath().substring(0, f.getPath().lastIndexOf('.')));
        }        
        
        //If a file was selected, then update the save location
        if (f != null)
        {
            // Both copies get the same base path, so the overwrite check in Collect Data looks at
            // the path that was handed to setLogFile.
            m_netFTDataSynchronization.setLogFile(f);
            m_saveLocation = f;
         }
    }                                                  


    /**
     * Called whenever the menu item about is pressed.
     * Displays the current demo and group interface version numbers.
     * @param evt 
     */
    private void jMenuItemAboutActionPerformed(java.awt.event.ActionEvent evt) 
    {                                               
        // Fixed geometry in pixels, because the About frame uses absolute positioning.
        int frameStartX = 100;
        int frameStartY = 100;
        int frameWidth = 280;
        int frameHeight = 200;
        // A 10-pixel reduction, equal to the left offset of the labels.
        int labelWidth = frameWidth - 10;
        int labelHeight = 20;
    
        //******************************************************
        //Create frame and labels
        //******************************************************

        final JFrame fAbout = new JFrame("About ATINetFT Sync Demo");
        // Same grey as the main window.
        fAbout.getContentPane().setBackground(m_backgroundColor);
        
        // The icon is loaded again from the same resource as the main window's icon. It is set
        // only when getImage returns something other than null.
        URL urlIconPath = getClass().getResource("ati1.jpg");  
        Image img = Toolkit.getDefaultToolkit().getImage(urlIconPath);
        if (null != img)
        {
            fAbout.setIconImage(img);
        }
        
        fAbout.setLayout(null); //Set to null so subcomponents do not move when the window is scaled

        int iLabelXPosition = 10;

        addLabelToFrame("<HTML><U>ATI Net F/T Synchronization Demo</U>", fAbout, iLabelXPosition, 0, labelWidth, labelHeight);
        addLabelToFrame("Demo Version " + getVersion(), fAbout, iLabelXPosition, 20, labelWidth, labelHeight);
        // The group interface version comes from a static method on NetFTSensorGroup, not from
        // this class.
        addLabelToFrame("Net F/T Group Interface Version " + NetFTSensorGroup.getVersion(), fAbout, iLabelXPosition, 40, labelWidth, labelHeight);
        addLabelToFrame("Copyright " + COPYRIGHT, fAbout, iLabelXPosition, 80, labelWidth, labelHeight);
        addLabelToFrame("by ATI Industrial Automation, Inc.", fAbout, iLabelXPosition, 100, labelWidth, labelHeight);
        addLabelToFrame("All rights reserved", fAbout, iLabelXPosition, 120, labelWidth, labelHeight);
        addLabelToFrame("http://www.ati-ia.com", fAbout, iLabelXPosition, 140, labelWidth, labelHeight);

        //******************************************************
        //Finish formatting about frame
        //******************************************************

        fAbout.setBounds(frameStartX, frameStartY, frameWidth, frameHeight);
        // With a null layout nothing adapts to resizing, so the frame is fixed at the size set
        // just above.
        fAbout.setResizable(false); 
        // The About frame keeps JFrame's default HIDE_ON_CLOSE, so closing it does not exit the
        // program. Every click creates a new frame.
        fAbout.setVisible(true);
    }                                              

    /**
     * Called whenever the Connect button is pressed.
     * Starts collecting data from all sensors and displaying them to the GUI.
     * @param evt 
     */
    private void jButtonConnectActionPerformed(java.awt.event.ActionEvent evt)
    {                                              
        // Clears the old readings before the new display thread starts writing.
        jTextAreaSensorData.setText("");
        
        // Clear previous errors if there were any.
        if(m_netFTDataSynchronization.getErrors() != null)
        {
            // Clears errors only when getErrors returns an object, so the call is skipped on a
            // null result.
            m_netFTDataSynchronization.getErrors().clearErrors();
        }

        // Controls are locked before the threads start, so a second Connect click cannot launch
        // another pair of threads.
        updateGUIConnected();
        // Must be false before the display thread starts. A true value left over from the last
        // Disconnect would end the do-while after a single pass.
        m_stopThreads = false;
        
        // The connection thread and the display thread are started one after the other but are not
        // coordinated. Until samples exist, null slots are skipped and the data area shows only
        // the header.
        Thread connectionThread  = new Thread(new Runnable() 
        {
            @Override
            public void run()
            {  
                connectToNetFTDataSynchronization();
            }
        });
        connectionThread.start();
        
        Thread displayDataThread  = new Thread(new Runnable() 
        {
            @Override
            public void run() 
            {
               displayDataValues();
            }
        });
        // The display thread runs until Disconnect sets m_stopThreads.
        displayDataThread.start();
    }                                             

    /**
     * Called whenever the disconnect button is pressed.
     * Stops receiving data from the sensors and disables related buttons.
     * @param evt 
     */
    private void jButtonDisconnectActionPerformed(java.awt.event.ActionEvent evt)                                             
    {                                              
        // Disconnects first, then resets the controls, then sets the flag. The display thread
        // finishes its current pass before it sees the flag.
        m_netFTDataSynchronization.disconnectFromNetFTGroup();
        updateGUIDisconnected();
        m_stopThreads = true;
    }                                             

    /**
     * Called whenever the save to multiple files option is selected.
     * This allows the user to force either a single file save, or to save to separate files.
     * @param evt 
     */
    private void jCheckBoxMenuItemSaveToSeparateFilesActionPerformed(java.awt.event.ActionEvent evt)                                                                     
    {                                              
        // The state can only change while not recording, because updateGUIDataCollectionStarted
        // disables this menu item.
        m_netFTDataSynchronization.setSeparateFiles(jCheckBoxMenuItemSaveToSeparateFiles.getState());
    }                                             

    /**
     * Called whenever the clear sensor status button is pressed.
     * Clears all sensor status messages and errors.
     * @param evt 
     */
    private void jButtonClearSensorStatusActionPerformed(java.awt.event.ActionEvent evt)                                                         
    {                                                    
        // Resets the local status array, clears the synchronization object's errors and empties
        // the error area.
        clearSensorStatus();
    }                                                   

    /**
     * Called whenever the open error log button is pressed.
     * Opens the current error log file for viewing.
     * @param evt 
     */
    private void jButtonOpenErrorLogActionPerformed(java.awt.event.ActionEvent evt)                                                    
    {                                                   
        try
        {
            //Make sure the errors object exists.
           if (m_netFTDataSynchronization.getErrors() != null)
           {
               // Desktop.open passes the error log file, read directly from the errors object's
               // m_errorLogFile field, to the operating system's default application for it.
               Desktop.getDesktop().open(m_netFTDataSynchronization.getErrors().m_errorLogFile);
           }
        }
        catch (IOException ex)
        {
            // The failure goes to standard output only; the window shows nothing.
            System.out.println(ex.toString());
        }
    }                                                  

    /**
     * Called whenever the menu item help is pressed.
     * Opens the current user guide (retrieved from the .jar)
     * @param evt 
     */
    private void jMenuItemHelpActionPerformed(java.awt.event.ActionEvent evt)
    {                                              
        // The same relative name is used three ways: resolved against the working directory for
        // the existence check, for the copy, and as a resource path relative to this class's
        // package.
        String helpFilePath = "Net FT Synchronization Demo User Guide.pdf";
        boolean cantOpenFile = false;
        
        File pdfHelp = new File(helpFilePath);
        // The copy happens only when no file of that name is present, so a file already in the
        // working directory is reused as is.
        if(!pdfHelp.exists())
        {
            //File does not exist in current directory, copy from input resource
            try (InputStream inStream = getClass().getResource(helpFilePath).openStream();
                 OutputStream outStream = new FileOutputStream(new File(helpFilePath)))
            {
                //Copy resource into current directory for quick reference
                int len;
                // A 1 MB buffer. Each pass writes only the len bytes that were actually read, so a
                // short final read writes no leftover bytes.
                byte[] buffer = new byte[1024 * 1024]; 
                // read returns -1 at end of stream, which ends the copy.
                while((len = inStream.read(buffer)) != -1)
                {
                    outStream.write(buffer, 0, len);
                }
                // Pauses 250 ms before the try block closes both streams. An interruption here
                // takes the same error path as a failed copy.
                Thread.sleep(250);
            }        
            catch (IOException | InterruptedException e)
            {   
                // Shown when the copy fails. The return that follows skips any attempt to open the
                // file.
                String message = "<html><body style='width: 300px; padding: 5px;'>Could not copy help file from \".jar\".  "
                        + "No help file located at \"" + new File(helpFilePath).getAbsolutePath() + "\" or help file is already open.  "
                        + "Help file can be found on CD.";
                JOptionPane.showMessageDialog(this, message,"Could not copy help file.", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        
        //Try to open user guide
        if (!cantOpenFile && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
        {
            try
            {
                // Reached only when the platform supports the OPEN action; otherwise the else
                // branch marks the file as unopenable.
                Desktop.getDesktop().open(pdfHelp);
            }
            catch (IOException ex)
            {
                System.out.println(ex.toString());
                // Marks the failure so the message below explains it to the user as well as
                // printing it.
                cantOpenFile = true;
            }
        }
        else
        {
            cantOpenFile = true;
        }
        
        // Set either by a failed open or by missing OPEN support, and both cases show the same
        // message naming the expected absolute path.
        if(cantOpenFile)
        {
            String message = "<html><body style='width: 300px; padding: 5px;'>Could not open help file: \"" + 
                              helpFilePath + "\"  " +
                              "No \".pdf\" file type association or file is already open.  " +
                              "Help file located at \"" + new File(helpFilePath).getAbsolutePath() + "\" or on CD.";
                              JOptionPane.showMessageDialog
                              (this, message,"Could not open help file.", JOptionPane.ERROR_MESSAGE);       
        }
    }                                             

    /**
     * Method associated with adding a label to a frame
     * @param strText
     * @param jfr
     * @param x
     * @param y
     * @param length
     * @param height
     * @return 
     */
    private JLabel addLabelToFrame(String strText, JFrame jfr, int x, int y, int length, int height)
    {
        // Returns the label so a caller could change it later; the About handler ignores the
        // return value.
        JLabel jlbl = new JLabel(strText);
        addComponentToFrame(jlbl, jfr, x, y, length, height);
        return jlbl;
    }
    
    /**
     * Method associated with adding a component to a frame
     * @param cmp
     * @param jfr
     * @param x
     * @param y
     * @param length
     * @param height
     */
    private void addComponentToFrame(Component cmp, JFrame jfr, int x, int y, int length, int height)
    {
        // Adds the component before sizing it. With the null layout of the About frame, setBounds
        // is the only thing that places it.
        jfr.getContentPane().add(cmp);
        cmp.setBounds(x, y, length, height);
    }
    
    /**
     * Centers the window based on the screen resolution
     */
    private void centerWindow()
    {
        // getMaximumWindowBounds gives the usable area of the screen. For example, 1920x1040
        // usable with an 800x470 window puts it at (560, 285). A window larger than that area gets
        // negative coordinates.
        int screenWidth = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width;
        int screenHeight = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
        
        int windowWidth = getWidth();
        int windowHeight = getHeight();
        
        // Integer division rounds each coordinate down, so an odd leftover pixel goes to the right
        // or bottom margin.
        this.setLocation((screenWidth-windowWidth)/2, (screenHeight-windowHeight)/2);
    }
    
    /**
     * Clears all current sensor status and resets the status array to all zeros.
     */
    private void clearSensorStatus()
    {
        // Resets every slot to zero.
        for (int i=0; i < m_sensorStatus.length; i++)
            {
                m_sensorStatus[i] = 0;
            }
         
        // Errors are cleared only when getErrors returns an object.
        if(m_netFTDataSynchronization.getErrors() != null)
        {
            m_netFTDataSynchronization.getErrors().clearErrors();
        }
        // Empties the area at once. If the display thread is running, it rewrites the area on its
        // next pass from the errors just cleared.
        jTextAreaErrors.setText("");
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) 
    {
        try 
        {
            // Looks for the Nimbus look and feel by name. If it is not installed, the loop ends
            // without a change and the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) 
            {
                if ("Nimbus".equals(info.getName()))
                {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } 
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) 
        {
            // Failures are only logged. The window is still created, using the default look and
            // feel.
            java.util.logging.Logger.getLogger(DataCollectionWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() 
        {
            // The window is built on the event dispatch thread via invokeLater.
            @Override
            public void run() 
            {
                // The constructor packs and centers the window before setVisible shows it.
                new DataCollectionWindow().setVisible(true);
            }
        });
    }
}
