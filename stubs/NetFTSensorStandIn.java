// STAND-IN: this program stands in for the networked force/torque sensors, which are devices and
// are not on these machines. It is not a sensor's firmware; it plays just enough of a sensor for
// the program to run here, in the RDT request/record format that NetFTSensorGroup uses.
//
// It plays one sensor per address on its command line, each on its own UDP socket at
// ADDRESS:49152 (every 127.x.y.z is this machine). ADDRESS=STATUS (hex) makes that sensor report
// that status word in its records. It prints one line per request and runs until killed:
//
//     java stubs/NetFTSensorStandIn.java 127.0.0.2 127.0.0.3=00010000

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class NetFTSensorStandIn {
    private static final int RDT_PORT = 49152;
    private static final int RDT_HEADER = 0x1234;

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            String[] addressAndStatus = args[i].split("=");
            int status = (addressAndStatus.length > 1) ? (int) Long.parseLong(addressAndStatus[1], 16) : 0;
            new Sensor(addressAndStatus[0], i + 1, status).start();
        }
    }

    //=====================================================================================
    //One sensor. A single thread answers the requests and sends the records that are due,
    //one every millisecond while streaming.
    private static class Sensor extends Thread {
        private final DatagramSocket m_socket;
        private final String m_address;
        private final int m_number;                 //1 for the first address, 2 for the next, ...
        private final int m_status;
        private final int[] m_bias = new int[6];    //Load taken as zero by the last bias request.
        private SocketAddress m_client = null;      //Where the records go; null while stopped.
        private long m_streamStartNano = 0;
        private long m_sentInStream = 0;
        private long m_countInStream = 0;           //Records asked for; 0 means until stopped.
        private long m_rdtSequence = 0;

        Sensor(String address, int number, int status) throws Exception {
            m_socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), RDT_PORT));
            m_socket.setSoTimeout(1);
            m_address = address;
            m_number = number;
            m_status = status;
            System.out.println(address + ": listening on port " + RDT_PORT);
        }

        //The load on one axis (0 to 5: Fx, Fy, Fz, Tx, Ty, Tz) at a sequence number: an offset
        //that differs per sensor and axis plus a slow wave.
        private int load(int axis, long sequence) {
            return 1000 * m_number * (axis + 1) + (int) (100 * Math.sin(sequence / 2000.0 + axis));
        }

        public void run() {
            DatagramPacket request = new DatagramPacket(new byte[8], 8);
            while (true) {
                try {
                    try {
                        m_socket.receive(request);
                        answer(request);
                    }
                    catch (SocketTimeoutException e) {
                        //No request this millisecond.
                    }
                    while (m_client != null && m_sentInStream < (System.nanoTime() - m_streamStartNano) / 1000000) {
                        sendRecord();
                    }
                }
                catch (Exception e) {
                    System.out.println(m_address + ": " + e);
                }
            }
        }

        private void answer(DatagramPacket request) {
            ByteBuffer data = ByteBuffer.wrap(request.getData(), 0, request.getLength());
            int header = data.getShort() & 0xFFFF;
            int command = data.getShort() & 0xFFFF;
            long count = data.getInt() & 0xFFFFFFFFL;
            System.out.println(m_address + ": command 0x" + String.format("%04X", command) + " count " + count + " from " + request.getSocketAddress());
            if (header != RDT_HEADER) {
                return;
            }
            if (command == 0x0002) {
                m_client = request.getSocketAddress();
                m_streamStartNano = System.nanoTime();
                m_sentInStream = 0;
                m_countInStream = count;
            }
            else if (command == 0x0000) {
                m_client = null;
            }
            else if (command == 0x0042) {
                for (int axis = 0; axis < 6; axis++) {
                    m_bias[axis] = load(axis, m_rdtSequence);
                }
            }
        }

        private void sendRecord() throws Exception {
            m_rdtSequence++;
            ByteBuffer record = ByteBuffer.allocate(36);
            record.putInt((int) m_rdtSequence).putInt((int) m_rdtSequence).putInt(m_status);
            for (int axis = 0; axis < 6; axis++) {
                record.putInt(load(axis, m_rdtSequence) - m_bias[axis]);
            }
            m_socket.send(new DatagramPacket(record.array(), 36, m_client));
            m_sentInStream++;
            if (m_countInStream != 0 && m_sentInStream >= m_countInStream) {
                m_client = null;
            }
        }
    }
}
