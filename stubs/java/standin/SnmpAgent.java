/*
 * Stand-in for the SNMP agent of a network label printer (UDP 161), part of PrinterStandIn. It
 * binds 127.0.0.1 only and answers SNMP v1 GET and GET-NEXT: it decodes each request and builds
 * the answer from the state of the PrinterStandIn it serves (model, MAC, serial, node name,
 * location, its print port's status and template headers) and its own (sysObjectID, display
 * text, bound address). An OID it does not hold gets the v1 error noSuchName, with the
 * request's varbinds sent back as they came.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.PDU;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

class SnmpAgent implements Closeable {
    volatile String sysObjectId = "1.3.6.1.4.1.2435.2.3.9.1";
    volatile String display = "READY";
    private final PrinterStandIn printer;
    private final DatagramSocket socket;

    SnmpAgent(PrinterStandIn printer, int port) throws IOException {
        this.printer = printer;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        new Thread(this::serve, "snmp-stand-in").start();
    }

    private void serve() {
        byte[] buf = new byte[65535];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                byte[] reply = answer(ByteBuffer.wrap(buf, 0, in.getLength()));
                if (reply != null) {
                    socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (Exception e) {
                // socket closed, or a datagram that is not an SNMP v1 message: wait for the next
            }
        }
    }

    /** The agent's MIB as the printer's state stands now. */
    private TreeMap<OID, Variable> mib() {
        TreeMap<OID, Variable> mib = new TreeMap<>();
        mib.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString(printer.model));
        mib.put(new OID("1.3.6.1.2.1.1.2.0"), new OID(sysObjectId));
        mib.put(new OID("1.3.6.1.2.1.1.6.0"), new OctetString(printer.location));
        mib.put(new OID("1.3.6.1.2.1.2.2.1.6.1"), OctetString.fromHexString(printer.macAddress, ':'));
        mib.put(new OID("1.3.6.1.2.1.25.3.2.1.3.1"), new OctetString(printer.model));
        mib.put(new OID("1.3.6.1.4.1.11.2.3.9.1.1.3.0"), new OctetString(display));
        mib.put(new OID("1.3.6.1.4.1.1240.2.3.4.1.1.0"), new OctetString(printer.nodeName));
        mib.put(new OID("1.3.6.1.4.1.1240.2.3.4.5.2.3.0"), new IpAddress(socket.getLocalAddress()));
        mib.put(new OID("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0"), new OctetString(printer.serialNumber));
        mib.put(new OID("1.3.6.1.4.1.2435.3.3.9.1.6.1.0"), new OctetString(printer.print.status()));
        mib.put(new OID("1.3.6.1.4.1.2435.3.3.9.1.6.4.0"), new Integer32(printer.print.templateHeaders().length / 64));
        mib.put(new OID("1.3.6.1.4.1.2435.3.3.9.1.6.5.0"), new OctetString(printer.print.templateHeaders()));
        return mib;
    }

    /** Decodes one v1 message; returns its response, or null for a PDU other than GET/GET-NEXT. */
    private byte[] answer(ByteBuffer data) throws IOException {
        BERInputStream in = new BERInputStream(data);
        BER.MutableByte type = new BER.MutableByte();
        BER.decodeHeader(in, type);
        int version = BER.decodeInteger(in, type);
        OctetString community = new OctetString();
        // The community is read but never checked, unlike an SNMP v1 agent, which drops a message
        // whose community it does not accept.
        community.decodeBER(in);
        PDU request = new PDU();
        request.decodeBER(in);
        if (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT) {
            // A SET request gets no reply at all here, where an SNMP v1 agent answers it with a
            // GetResponse, even if only with an error.
            return null;
        }
        TreeMap<OID, Variable> mib = mib();
        PDU response = new PDU();
        response.setType(PDU.RESPONSE);
        response.setRequestID(request.getRequestID());
        for (int i = 0; i < request.size(); i++) {
            OID oid = request.get(i).getOid();
            Map.Entry<OID, Variable> found = request.getType() == PDU.GETNEXT ? mib.higherEntry(oid)
                    : mib.containsKey(oid) ? Map.entry(oid, mib.get(oid)) : null;
            if (found == null) {
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                response.setVariableBindings(request.getVariableBindings());
                break;
            }
            response.add(new VariableBinding(found.getKey(), found.getValue()));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new Integer32(version).encodeBER(body);
        community.encodeBER(body);
        response.encodeBER(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BER.encodeHeader(out, BER.SEQUENCE, body.size());
        body.writeTo(out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        socket.close();
    }
}
