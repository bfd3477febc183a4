/*
 * Stand-in for a network label printer, a device these machines lack. It listens on 127.0.0.1
 * only: TCP 9100 takes the raw print connection and keeps every byte it receives; UDP 161 answers
 * SNMP requests (see SnmpAgent). Its state (model, MAC, media, error) comes from its start
 * arguments and from what it is sent; it has no canned replies.
 */
package standin;

import java.io.Closeable;
import java.io.IOException;

public class PrinterStandIn implements Closeable {
    public volatile String model = "QL-820NWB";
    public volatile String macAddress = "00:80:92:AB:CD:EF";
    public volatile String serialNumber = "K9Z123456";
    public volatile String nodeName = "NODE008092ABCDEF";
    public volatile String location = "lab";
    private SnmpAgent snmp;
    /** TCP 9100: the print data it keeps, its media, errors, templates and settings. */
    public final PrintPort print = new PrintPort(this);

    /** Starts listening on 127.0.0.1: tcpPort for print data, udpPort for SNMP. */
    public PrinterStandIn start(int tcpPort, int udpPort) throws IOException {
        snmp = new SnmpAgent(this, udpPort);
        print.start(tcpPort);
        return this;
    }

    @Override
    public void close() {
        if (snmp != null) snmp.close();
        print.close();
    }

    public static void main(String[] args) throws IOException {
        PrinterStandIn printer = new PrinterStandIn();
        printer.print.configure(args);
        printer.print.report = true;
        printer.start(9100, 161);
        System.out.println("printer stand-in " + printer.model + " listening on 127.0.0.1:9100 and udp 161");
    }
}
