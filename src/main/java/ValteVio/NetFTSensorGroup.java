/*
 * Drives a group of sensors over UDP on one fixed port, sending 8-byte commands and parsing
 * 36-byte data replies. startHighSpeedDataCollection sends the start command to every sensor from
 * one socket and returns that socket. The caller passes it to readHighSpeedData for each reply,
 * then decodes each reply with getNetFTRDTPacketFromDatagramPacket. stopDataCollection sends its
 * command from a new socket, so the streaming socket stays open until the caller closes it.
 */
package ValteVio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NetFTSensorGroup {
	private static final String VERSION = "1.0.0";
	private int m_numberSensors = 0;
	private InetAddress[] m_iaNetFTAddress;
	private final int RDTPORT = 49152;
	private final int NETFT_RDT_COMMAND_LENGTH = 8;
	private final int NETFT_RDT_DATA_LENGTH = 36;
	
	public NetFTSensorGroup(InetAddress[] setAddress) throws UnknownHostException {
		m_numberSensors = setAddress.length;
		m_iaNetFTAddress = new InetAddress[m_numberSensors];
		for(int i=0;i<setAddress.length;i++){
			// The group keeps its own array built from raw address bytes, so later changes to the
			// caller's array have no effect.
			m_iaNetFTAddress[i]=InetAddress.getByAddress(setAddress[i].getAddress());
		}
	}
	
	public DatagramSocket startHighSpeedDataCollection() throws SocketException, IOException {
		final int HIGH_SPEED_RDT_COMMAND = 0x0002;
		final int HIGH_SPEED_RDT_TIMEOUT = 1500;
		NetFTRDTCommand cNetFTCommand = new NetFTRDTCommand(HIGH_SPEED_RDT_COMMAND, 0);
		
		DatagramSocket cNetFTSocket =  new DatagramSocket();
		try {
			// Each receive in readHighSpeedData on the returned socket then waits at most 1500 ms
			// before throwing SocketTimeoutException.
			cNetFTSocket.setSoTimeout(HIGH_SPEED_RDT_TIMEOUT);
			for(int i=0;i<m_numberSensors;i++) {
				DatagramPacket cRDTCommandPacket = getDatagramPacketFromNetFTRDTCommand(cNetFTCommand);
				cRDTCommandPacket.setAddress(m_iaNetFTAddress[i]);
				cRDTCommandPacket.setPort(RDTPORT);
				
				cNetFTSocket.send(cRDTCommandPacket);
			}
		}
		catch(IOException e) {
			// The socket is not handed on, so it is closed here.
			cNetFTSocket.close();
			throw e;
		}
		return cNetFTSocket;
	}
	
	public void tare(int sensorNumber) throws SocketException, IOException {
		final int TARE_BIAS_COMMAND = 0x0042; // Command to tare the sensor.
		
		NetFTRDTCommand cNetFTCommand = new NetFTRDTCommand(TARE_BIAS_COMMAND, 1);
		
		DatagramSocket cNetFTSocket =  new DatagramSocket();
		try {
			// Connecting fixes the destination, so the packet needs no address or port. An index
			// outside 0 to m_numberSensors - 1 throws here, and the finally block still closes the
			// socket.
			cNetFTSocket.connect(m_iaNetFTAddress[sensorNumber], RDTPORT);
			
			DatagramPacket cRDTCommandPacket = getDatagramPacketFromNetFTRDTCommand(cNetFTCommand);
			cNetFTSocket.send(cRDTCommandPacket);
		}
		finally {
			cNetFTSocket.close();
		}
	}
		
	public DatagramPacket readHighSpeedData(DatagramSocket cNetFTSocket) throws IOException {
		// Create an empty RDT packet
		DatagramPacket cNetFTRDTPacket = new DatagramPacket(new byte[NETFT_RDT_DATA_LENGTH], NETFT_RDT_DATA_LENGTH);
	
		// Read the next set of sensor data.
		cNetFTSocket.receive(cNetFTRDTPacket);
    
		return cNetFTRDTPacket;
	}
	
	public void stopDataCollection() throws IOException {
		final int STOP_STREAMING_COMMAND = 0x0000;
		NetFTRDTCommand cNetFTStopCommand = new NetFTRDTCommand(STOP_STREAMING_COMMAND, 0);
		
		DatagramPacket cNetFTStopPacket = getDatagramPacketFromNetFTRDTCommand(cNetFTStopCommand);

		DatagramSocket cNetFTSocket =  new DatagramSocket();

		try {
			for(int i =0;i<m_numberSensors;i++) {
				// One stop packet serves every sensor; only its destination changes on each pass.
				cNetFTStopPacket.setAddress(m_iaNetFTAddress[i]);
				cNetFTStopPacket.setPort(RDTPORT);
				cNetFTSocket.send(cNetFTStopPacket);
			}
		}
		finally {
			cNetFTSocket.close();
		}
	}
	
	public NetFTRDTPacket getNetFTRDTPacketFromDatagramPacket(DatagramPacket NetFTRDTDataPacket) {
		final int NUM_RDT_FIELDS = 9;
		// Nine 4-byte fields make up the 36-byte reply, so the buffer must hold at least 36 bytes.
		int rdtFields[] = new int[NUM_RDT_FIELDS];
		
		byte[] dataBuf = NetFTRDTDataPacket.getData();
	 
		// Each field is a 32-bit big-endian integer.
		for (int i = NUM_RDT_FIELDS-1; i >= 0; i--) {
	    	rdtFields[i] = dataBuf[(i*4)]&0xFF;
		
			for (int j = (i*4)+1; j < (i*4)+4; j++){
				// For bytes 00 00 01 02 the field goes 0, 0, 1, 258. A leading byte of 0x80 or
				// more gives a negative int.
				rdtFields[i] = (rdtFields[i] << 8) | (dataBuf[j]&0xFF);
			}
		}

		return new NetFTRDTPacket(rdtFields);
	} 
	
	private DatagramPacket getDatagramPacketFromNetFTRDTCommand(NetFTRDTCommand netFTCommand) {
		final int NUM_RDT_COMMAND_FIELDS = 3;
		// The layout is a 2-byte header, a 2-byte command and a 4-byte count. For tare (0x0042,
		// count 1), bytes 2 to 7 are 00 42 00 00 00 01.
		byte dataBuf[] = new byte[NETFT_RDT_COMMAND_LENGTH];
	    
	    // Header, high byte first.
	    dataBuf[0] = (byte)((netFTCommand.getHeader()>>8)&0xFF);
	    dataBuf[1] = (byte)(netFTCommand.getHeader()&0xFF);

	    // Command, high byte first.
	    dataBuf[2] = (byte)((netFTCommand.getCommand()>>8)&0xFF);
	    dataBuf[3] = (byte)(netFTCommand.getCommand()&0xFF);

	    // Count, high byte first.
	    dataBuf[4] = (byte)((netFTCommand.getCount()>>24)&0xFF);
	    dataBuf[5] = (byte)((netFTCommand.getCount()>>16)&0xFF);
	    dataBuf[6] = (byte)((netFTCommand.getCount()>>8)&0xFF);
	    dataBuf[7] = (byte)(netFTCommand.getCount()&0xFF);

		return new DatagramPacket(dataBuf, NETFT_RDT_COMMAND_LENGTH);
}
	
	public static String getVersion() {
		return VERSION;
	}

}
