/*
 * Checks NetFTSensorGroup's RDT wire format with no real sensor. Requests are captured on a local
 * UDP socket and compared byte by byte. A 36-byte record built with ByteBuffer, which writes high
 * byte first, is decoded, and packets are sorted by their unsigned RDT sequence.
 */
package ValteVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The RDT format that every job rests on: the 8-byte requests, the 36-byte records and the
 * order of the packets.
 */
public class NetFTSensorGroupTest {

    @Test
    public void requestsAreHeaderCommandAndCountHighByteFirst() throws Exception {
        InetAddress sensor = InetAddress.getByName("127.0.0.9");
        try (DatagramSocket capture = new DatagramSocket(new InetSocketAddress(sensor, 49152))) {
            NetFTSensorGroup group = new NetFTSensorGroup(new InetAddress[] {sensor});
            new NetFTSensorGroup(new InetAddress[] {sensor, sensor}); //A later, larger group counts its own.
            // Only the start request matters here, so the object returned by
            // startHighSpeedDataCollection is closed at once.
            group.startHighSpeedDataCollection().close();
            group.tare(0);
            group.stopDataCollection();

            // Each request is the 16-bit header 0x1234, a 16-bit command and a 32-bit count: start
            // 0x0002 with count 0, bias 0x0042 with count 1, stop 0x0000 with count 0.
            byte[][] expected = {
                    {0x12, 0x34, 0x00, 0x02, 0, 0, 0, 0},
                    {0x12, 0x34, 0x00, 0x42, 0, 0, 0, 1},
                    {0x12, 0x34, 0x00, 0x00, 0, 0, 0, 0}};
            for (byte[] request : expected) {
                // The buffer is larger than 8 bytes, so a longer request would show up as a length
                // mismatch.
                DatagramPacket received = new DatagramPacket(new byte[16], 16);
                capture.receive(received);
                assertArrayEquals(request, Arrays.copyOf(received.getData(), received.getLength()));
            }
        }
    }

    @Test
    public void recordsDecodeSignedForcesAndUnsignedSequences() throws Exception {
        ByteBuffer record = ByteBuffer.allocate(36);
        // 0xFFFFFFFE must read as 4294967294 rather than -2, and 0x80000001 as 2147483649, because
        // the sequences are unsigned.
        record.putInt(0xFFFFFFFE).putInt(0x80000001).putInt(0x00010000);
        record.putInt(-1).putInt(2).putInt(-300000).putInt(4).putInt(Integer.MIN_VALUE).putInt(Integer.MAX_VALUE);

        // An empty address array is enough here, since decoding sends nothing.
        NetFTRDTPacket packet = new NetFTSensorGroup(new InetAddress[0]).getNetFTRDTPacketFromDatagramPacket(
                new DatagramPacket(record.array(), 36));

        assertEquals(4294967294L, packet.getRDTSequence());
        assertEquals(2147483649L, packet.getFTSequence());
        assertEquals(0x00010000, packet.getStatus());
        assertArrayEquals(new int[] {-1, 2, -300000, 4, Integer.MIN_VALUE, Integer.MAX_VALUE},
                new int[] {packet.getFx(), packet.getFy(), packet.getFz(), packet.getTx(), packet.getTy(), packet.getTz()});
    }

    @Test
    public void packetsSortByRdtSequenceAcrossTheSignBit() {
        List<NetFTRDTPacket> packets = new ArrayList<NetFTRDTPacket>();
        // As ints, 0x80000000 is the most negative value and would sort first; unsigned order
        // gives 5, 6, 0x7FFFFFFF, 0x80000000.
        for (int sequence : new int[] {0x80000000, 5, 0x7FFFFFFF, 6}) {
            packets.add(new NetFTRDTPacket(new int[] {sequence, 0, 0, 0, 0, 0, 0, 0, 0}));
        }
        Collections.sort(packets);

        long[] sorted = packets.stream().mapToLong(NetFTRDTPacket::getRDTSequence).toArray();
        assertArrayEquals(new long[] {5, 6, 0x7FFFFFFFL, 0x80000000L}, sorted);
    }
}
