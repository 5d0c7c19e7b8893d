package ValteVio;

/**
 * One RDT request to the Net F/T sensors: the header that the sensors expect, a command and a
 * sample count. NetFTSensorGroup turns it into the 8-byte request.
 */
public class NetFTRDTCommand {
	private static final int RDT_HEADER = 0x1234; // Every request starts with this header.
	private int m_command;
	private int m_count;

	public NetFTRDTCommand(int command, int count) {
		m_command = command;
		m_count = count;
	}

	public int getHeader() {
		return RDT_HEADER;
	}

	public int getCommand() {
		return m_command;
	}

	public int getCount() {
		return m_count;
	}
}
