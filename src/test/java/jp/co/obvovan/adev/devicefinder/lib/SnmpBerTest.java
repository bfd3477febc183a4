package jp.co.obvovan.adev.devicefinder.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BER rules that discovery's SNMP v1 messages rest on. */
@RunWith(RobolectricTestRunner.class)
public class SnmpBerTest {
    private static byte[] reply(int errstat, int errind, varbind... vbs) throws Exception {
        AsnSequence msg = new AsnSequence();
        msg.add(new AsnInteger(0));
        msg.add(new AsnOctets("public"));
        msg.add(new AsnEncoder().EncodePdu((byte) 0xA2, 1, errstat, errind,
                new Vector<>(Arrays.asList(vbs)).elements()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.write(out);
        return out.toByteArray();
    }

    @Test
    public void encodesNegativeIntegersLargeOidArcsAndLongLengths() throws Exception {
        BrMessage request = new BrMessage();
        request.setAllParam((byte) 0xA0, -129, "public");
        request.addVarbind("1.3.6.1.4.1.2435.4294967295");
        assertArrayEquals(new byte[] {0x30, 0x2b, 2, 1, 0, 4, 6, 'p', 'u', 'b', 'l', 'i', 'c',
                (byte) 0xA0, 0x1e, 2, 2, (byte) 0xFF, 0x7F, 2, 1, 0, 2, 1, 0, 0x30, 0x12, 0x30, 0x10,
                6, 0x0c, 0x2b, 6, 1, 4, 1, (byte) 0x93, 3, (byte) 0x8F, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, 0x7F, 5, 0}, request.makePacket());

        char[] text = new char[300];
        Arrays.fill(text, 'x');
        byte[] packet = reply(0, 0, new varbind(MyOID.LOCATION, new AsnOctets(new String(text))),
                new varbind("1.3.6.1.4.1.2435.4294967295", new AsnInteger(-129)));
        assertEquals((byte) 0x82, packet[1]);
        DeviceFinder finder = new DeviceFinder();
        varbind[] vbs = finder.decResPacket(new ByteArrayInputStream(Arrays.copyOf(packet, 1024)));
        assertEquals(new String(text), vbs[0].getValue().toString());
        assertEquals("1.3.6.1.4.1.2435.4294967295", vbs[1].getOid().toString());
        assertEquals(-129, ((AsnInteger) vbs[1].getValue()).getValue());
    }

    @Test
    public void aReplyWithAnErrorStatusYieldsNoVarbinds() throws Exception {
        DeviceFinder finder = new DeviceFinder();
        assertNull(finder.decResPacket(new ByteArrayInputStream(reply(2, 1, new varbind(MyOID.MODEL)))));
        assertEquals(2, finder.getWhatErr());
    }
}
