package ValteVio;

/**
 * One RDT record from a Net F/T sensor, holding its nine decoded 32-bit fields in the order
 * RDT sequence, F/T sequence, status, Fx, Fy, Fz, Tx, Ty, Tz. Packets sort by RDT sequence,
 * which is the order in which the sensor took them.
 */
public class NetFTRDTPacket implements Comparable<NetFTRDTPacket> {
	private int[] m_rdtFields;

	public NetFTRDTPacket(int[] rdtFields) {
		m_rdtFields = rdtFields;
	}

	// The two sequences are unsigned 32-bit counters.
	public long getRDTSequence() {
		return m_rdtFields[0] & 0xFFFFFFFFL;
	}

	public long getFTSequence() {
		return m_rdtFields[1] & 0xFFFFFFFFL;
	}

	public int getStatus() {
		return m_rdtFields[2];
	}

	public int getFx() {
		return m_rdtFields[3];
	}

	public int getFy() {
		return m_rdtFields[4];
	}

	public int getFz() {
		return m_rdtFields[5];
	}

	public int getTx() {
		return m_rdtFields[6];
	}

	public int getTy() {
		return m_rdtFields[7];
	}

	public int getTz() {
		return m_rdtFields[8];
	}

	public int compareTo(NetFTRDTPacket other) {
		return Long.compare(getRDTSequence(), other.getRDTSequence());
	}
}
