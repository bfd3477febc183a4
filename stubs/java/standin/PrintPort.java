/*
 * Stand-in for the raw print port (TCP 9100) of a network label printer, the part of the printer
 * stand-in (PrinterStandIn) that takes print data. It listens on 127.0.0.1 only, keeps every byte
 * it receives and the raster lines among them, counts the pages, and answers from its own state:
 * the 32-byte status (ESC i S, and ESC i F S) in the layout the SDK's status parsers read, the
 * file list (ESC i F L) from the templates it holds, the printer settings (ESC i U r / w), the
 * Bluetooth preferences (55 0D ..), the firmware version (ESC i X S) and the other printer
 * information (ESC i I). Template downloads (ESC i F D) and erases (ESC i F E) change the
 * templates it holds; template prints (ESC i a 3, ^ commands, ^FF) are noted in templatePrints.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PrintPort {
    /**
     * Product codes (status bytes 3-4) by model name, for every model the SDK names, the same as
     * the native core stand-in's model table (stubs/native/createdata.c): the codes the SDK's
     * status parsers check, and where they check none the stand-ins' own (a series letter and a
     * running character).
     */
    private static final Map<String, String> CODES = Map.ofEntries(
            Map.entry("MW-140BT", "23"),
            Map.entry("MW-145BT", "25"),
            Map.entry("MW-260", "24"),
            Map.entry("PJ-522", "J0"),
            Map.entry("PJ-523", "J1"),
            Map.entry("PJ-520", "J2"),
            Map.entry("PJ-560", "J3"),
            Map.entry("PJ-562", "J4"),
            Map.entry("PJ-563", "J5"),
            Map.entry("PJ-622", "61"),
            Map.entry("PJ-623", "62"),
            Map.entry("PJ-662", "63"),
            Map.entry("PJ-663", "64"),
            Map.entry("RJ-4030", "71"),
            Map.entry("RJ-4040", "72"),
            Map.entry("RJ-3150", "74"),
            Map.entry("RJ-3050", "73"),
            Map.entry("QL-580N", "43"),
            Map.entry("QL-710W", "46"),
            Map.entry("QL-720NW", "47"),
            Map.entry("TD-2020", "53"),
            Map.entry("TD-2120N", "55"),
            Map.entry("TD-2130N", "56"),
            Map.entry("PT-E550W", "0f"),
            Map.entry("PT-P750W", "0h"),
            Map.entry("TD-4100N", "T0"),
            Map.entry("TD-4000", "T1"),
            Map.entry("PJ-762", "J6"),
            Map.entry("PJ-763", "J7"),
            Map.entry("PJ-773", "J8"),
            Map.entry("PJ-722", "J9"),
            Map.entry("PJ-723", "JA"),
            Map.entry("PJ-763MFi", "JB"),
            Map.entry("MW-145MFi", "M0"),
            Map.entry("MW-260MFi", "M1"),
            Map.entry("PT-P300BT", "P0"),
            Map.entry("PT-E850TKW", "P1"),
            Map.entry("PT-D800W", "P2"),
            Map.entry("PT-P900W", "P3"),
            Map.entry("PT-P950NW", "P4"),
            Map.entry("RJ-4030Ai", "R0"),
            Map.entry("PT-E800W", "P5"),
            Map.entry("RJ-2030", "R1"),
            Map.entry("RJ-2050", "R2"),
            Map.entry("RJ-2140", "R3"),
            Map.entry("RJ-2150", "R4"),
            Map.entry("RJ-3050Ai", "R5"),
            Map.entry("RJ-3150Ai", "R6"),
            Map.entry("QL-800", "Q0"),
            Map.entry("QL-810W", "Q1"),
            Map.entry("QL-820NWB", "Q2"),
            Map.entry("QL-1100", "Q3"),
            Map.entry("QL-1110NWB", "Q4"),
            Map.entry("QL-1115NWB", "Q5"),
            Map.entry("PT-P710BT", "P6"),
            Map.entry("PT-E500", "P7"),
            Map.entry("RJ-4230B", "R7"),
            Map.entry("RJ-4250WB", "R8"),
            Map.entry("TD-4410D", "T2"),
            Map.entry("TD-4420DN", "T3"),
            Map.entry("TD-4510D", "T4"),
            Map.entry("TD-4520DN", "T5"),
            Map.entry("TD-4550DNWB", "T6"),
            Map.entry("MW-170", "M2"),
            Map.entry("MW-270", "M3"),
            Map.entry("PT-P715eBT", "P8"),
            Map.entry("PT-P910BT", "P9"),
            Map.entry("RJ-3230B", "R9"),
            Map.entry("RJ-3250WB", "RA"),
            Map.entry("PT-D410", "PA"),
            Map.entry("PT-D460BT", "PB"),
            Map.entry("PT-D610BT", "PC"),
            Map.entry("PJ-822", "JC"),
            Map.entry("PJ-823", "JD"),
            Map.entry("PJ-862", "JE"),
            Map.entry("PJ-863", "JF"),
            Map.entry("PJ-883", "JG"),
            Map.entry("TD-2030A", "T7"),
            Map.entry("TD-2125N", "T8"),
            Map.entry("TD-2125NWB", "T9"),
            Map.entry("TD-2135N", "TA"),
            Map.entry("TD-2135NWB", "TB"),
            Map.entry("PT-E310BT", "PD"),
            Map.entry("PT-E510", "PE"),
            Map.entry("PT-E560BT", "PF"),
            Map.entry("TD-2310D-203", "TC"),
            Map.entry("TD-2310D-300", "TD"),
            Map.entry("TD-2320D-203", "TE"),
            Map.entry("TD-2320D-300", "TF"),
            Map.entry("TD-2320DF-203", "TG"),
            Map.entry("TD-2320DF-300", "TH"),
            Map.entry("TD-2320DSA-203", "TI"),
            Map.entry("TD-2320DSA-300", "TJ"),
            Map.entry("TD-2350D-203", "TK"),
            Map.entry("TD-2350D-300", "TL"),
            Map.entry("TD-2350DF-203", "TM"),
            Map.entry("TD-2350DF-300", "TN"),
            Map.entry("TD-2350DSA-203", "TO"),
            Map.entry("TD-2350DSA-300", "TP"),
            Map.entry("TD-2350DFSA-203", "TQ"),
            Map.entry("TD-2350DFSA-300", "TR"),
            Map.entry("PT-N25BT", "PG"),
            Map.entry("PT-P300BTz", "PH"));

    private final PrinterStandIn printer;
    private ServerSocket server;
    private Thread acceptor;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<byte[]> rasterLines = new ArrayList<>();
    private int open, pages;
    /** Whether each finished connection is reported on standard output (runs by hand). */
    volatile boolean report;

    /** Loaded media: width and length in mm (length 0: continuous), media type, colours. */
    public volatile int mediaWidth = 62, mediaLength = 0, mediaType = 0x0A, mediaColor = 0x01, textColor = 0x08;
    public volatile int battery;
    /** Firmware version, answered to the version read (ESC i X S 1 01 00) in a 32-byte reply. */
    public volatile String firmware = "1.00";
    public volatile boolean coverOpen, noMedia;
    /** Templates held, by key: header and data as downloaded. */
    private final Map<Integer, byte[]> templates = new LinkedHashMap<>();
    /** Printer settings it supports, by PrinterSettingItem id, with their values. */
    public final Map<Integer, String> settings = new TreeMap<>();
    /** Bluetooth preferences: SSP, power-save mode, authentication. */
    public volatile int ssp = 0x30, powerMode = 1, auth;
    /** One entry per template print: the key, then each inserted text with its object. */
    private final List<String> templatePrints = new ArrayList<>();

    PrintPort(PrinterStandIn printer) {
        this.printer = printer;
        for (int id : new int[]{35, 36, 39, 40}) settings.put(id, "0");
    }

    /** Sets state from start arguments: model=NAME media=WxL|none cover=open. */
    void configure(String[] args) {
        for (String a : args) {
            String[] kv = a.split("=", 2);
            if (kv[0].equals("model")) printer.model = kv[1];
            if (kv[0].equals("media") && kv[1].equals("none")) noMedia = true;
            else if (kv[0].equals("media")) {
                mediaWidth = Integer.parseInt(kv[1].split("x")[0]);
                mediaLength = Integer.parseInt(kv[1].split("x")[1]);
                mediaType = mediaLength > 0 ? 0x0B : 0x0A;
            }
            if (a.equals("cover=open")) coverOpen = true;
        }
    }

    void start(int port) throws IOException {
        settings.put(26, printer.nodeName);
        server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    synchronized (this) {
                        open++;
                    }
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException closed) {
                // the port was closed
            }
        });
        acceptor.start();
    }

    /** Stops listening; the port is free once it returns (a blocked accept holds it until it ends). */
    void close() {
        try {
            if (server != null) server.close();
            if (acceptor != null) acceptor.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /** Every byte received so far, once the open connections are read to their end. */
    public byte[] received() {
        synchronized (this) {
            idle(0);
            return received.toByteArray();
        }
    }

    /** The keys of the templates it holds, once the open connections are read to their end. */
    public synchronized List<Integer> templateKeys() {
        idle(0);
        return new ArrayList<>(templates.keySet());
    }

    public synchronized List<String> templatePrints() {
        idle(0);
        return new ArrayList<>(templatePrints);
    }

    /** The raster lines received (g: as sent, G: compressed as sent, Z: empty). */
    public synchronized List<byte[]> rasterLines() {
        idle(0);
        return new ArrayList<>(rasterLines);
    }

    private synchronized void line(byte[] data) {
        rasterLines.add(data);
    }

    public synchronized int pages() {
        idle(0);
        return pages;
    }

    /** Waits up to 5 s until no more than left connections are still being read. */
    private void idle(int left) {
        long end = System.currentTimeMillis() + 5000;
        while (open > left && System.currentTimeMillis() < end) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The 32-byte status: header, product code, battery, error bytes, media, status type, colours. */
    public synchronized byte[] status() {
        String model = printer.model;
        // A model missing from CODES reports zero product-code bytes here, whereas a real printer
        // always reports its own code.
        String code = CODES.getOrDefault(model, "\0\0");
        byte[] s = new byte[32];
        s[0] = (byte) 0x80;
        s[1] = 0x20;
        s[2] = 0x42;
        s[3] = (byte) code.charAt(0);
        s[4] = (byte) code.charAt(1);
        s[6] = (byte) battery;
        if (noMedia) s[8] = (byte) (model.matches("(RJ|TD|PJ).*") ? 0x02 : 0x01);
        if (coverOpen) s[9] = 0x10;
        if (!noMedia) {
            s[10] = (byte) mediaWidth;
            s[11] = (byte) mediaType;
            s[17] = (byte) mediaLength;
        }
        s[18] = (byte) (s[8] != 0 || s[9] != 0 ? 0x02 : 0x00);
        s[24] = (byte) mediaColor;
        s[25] = (byte) textColor;
        return s;
    }

    /** The first 64 bytes of the header of each template it holds. */
    /** The headers of the templates it holds once the earlier connections are read to their end;
     * the job that asks keeps its own connection open meanwhile. */
    public synchronized byte[] templateHeaders() {
        idle(1);
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (byte[] t : templates.values()) list.write(t, 0, 64);
        return list.toByteArray();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            link(s.getInputStream(), s.getOutputStream());
        } catch (IOException ended) {
            // the connection ended
        } finally {
            synchronized (this) {
                open--;
                notifyAll();
                if (report) {
                    System.out.println("print port: " + received.size() + " bytes, " + rasterLines.size()
                            + " raster lines, " + pages + " pages received in all");
                }
            }
        }
    }

    /** Serves one link that is not a TCP socket (the tests' Bluetooth, BLE and USB links) on its
     * own thread, as a TCP connection is served: in carries what the host sends, and its end ends
     * the link; out takes the replies. */
    public void serve(InputStream in, OutputStream out) {
        synchronized (this) {
            open++;
        }
        new Thread(() -> {
            try {
                link(in, out);
            } catch (IOException ended) {
                // the link ended
            } finally {
                synchronized (this) {
                    open--;
                    notifyAll();
                }
            }
        }).start();
    }

    /** Reads one connection to its end, keeping every byte received and answering on out. */
    private void link(InputStream raw, OutputStream out) throws IOException {
        InputStream in = new FilterInputStream(new BufferedInputStream(raw)) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0) synchronized (PrintPort.this) {
                    received.write(b);
                }
                return b;
            }
        };
        read(in, out);
    }

    private static int next(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new IOException("end of data");
        return b;
    }

    private static byte[] next(InputStream in, int n) throws IOException {
        byte[] d = new byte[n];
        for (int i = 0; i < n; i++) d[i] = (byte) next(in);
        return d;
    }

    private static int le(byte[] d, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (d[off + i] & 0xFF);
        return v;
    }

    private static void answer(OutputStream out, byte[]... parts) throws IOException {
        for (byte[] p : parts) out.write(p);
        out.flush();
    }

    private void read(InputStream in, OutputStream out) throws IOException {
        boolean template = false;
        int key = 0;
        String object = "";
        StringBuilder print = new StringBuilder();
        for (int b; (b = in.read()) >= 0; ) {
            if (template && b == '^') {
                String cmd = new String(next(in, 2), StandardCharsets.US_ASCII);
                switch (cmd) {
                    case "TS" -> {
                        print.setLength(0);
                        key = Integer.parseInt(new String(next(in, 3), StandardCharsets.US_ASCII));
                    }
                    case "OS" -> object = "#" + Integer.parseInt(new String(next(in, 3), StandardCharsets.US_ASCII));
                    case "ON" -> {
                        ByteArrayOutputStream name = new ByteArrayOutputStream();
                        for (int c; (c = next(in)) != 0; ) name.write(c);
                        object = name.toString(StandardCharsets.UTF_8);
                    }
                    case "DI" -> {
                        byte[] text = next(in, le(next(in, 2), 0, 2));
                        print.append(' ').append(object).append('=').append(new String(text, StandardCharsets.UTF_8));
                        object = "";
                    }
                    case "FF" -> {
                        synchronized (this) {
                            templatePrints.add(key + ":" + print);
                        }
                    }
                    default -> { }
                }
                continue;
            }
            switch (b) {
                case 'g' -> {
                    next(in);
                    line(next(in, next(in)));
                }
                case 'G' -> line(next(in, le(next(in, 2), 0, 2)));
                case 'Z' -> line(new byte[0]);
                case 'M' -> next(in);
                // Pages are only counted. No status is sent back, whereas a real printer sends its
                // printing-completed and phase-change statuses unasked.
                case 0x0C, 0x1A -> { synchronized (this) { pages++; } }
                case 0x55 -> bluetooth(in, out);
                case 0x1B -> {
                    int c = next(in);
                    if (c == '@') template = false;
                    if (c == 'i') template = escI(in, out, template);
                }
                default -> { }
            }
        }
    }

    /** ESC i commands; returns whether template mode is on afterwards. */
    private boolean escI(InputStream in, OutputStream out, boolean template) throws IOException {
        switch (next(in)) {
            case 'S' -> answer(out, status());
            case 'a' -> template = next(in) == 3;
            case 'z' -> next(in, 10);
            case 'M', 'K', 'A' -> next(in);
            case 'd' -> next(in, 2);
            case 'F' -> file(in, out);
            case 'U' -> setting(in, out);
            case 'I' -> info(in, out);
            case 'X' -> {
                next(in, 4);
                answer(out, Arrays.copyOf(firmware.getBytes(StandardCharsets.US_ASCII), 32));
            }
            default -> { }
        }
        return template;
    }

    /** Template file commands: I start, S status, L list, D download, E erase. */
    private void file(InputStream in, OutputStream out) throws IOException {
        switch (next(in)) {
            case 'S' -> answer(out, status());
            case 'L' -> {
                next(in);
                byte[] headers = templateHeaders();
                answer(out, new byte[]{(byte) (headers.length / 64), 0}, headers);
            }
            case 'D' -> {
                ByteArrayOutputStream t = new ByteArrayOutputStream();
                byte[] head = next(in, 4);
                t.write(head);
                boolean large = (head[2] == '7' && (head[3] == '1' || head[3] == '2'))
                        || (head[2] == '5' && (head[3] == '3' || head[3] == '5' || head[3] == '6'))
                        || (head[2] == '4' && head[3] == '7');
                t.write(next(in, (large ? 128 : 64) - 4));
                byte[] header = t.toByteArray();
                for (int size = le(header, 16, 4), got = 0; got < size; ) {
                    byte[] part = next(in, le(next(in, 4), 0, 4));
                    t.write(part);
                    got += part.length;
                }
                synchronized (this) {
                    templates.put(le(header, 12, 2), t.toByteArray());
                }
            }
            case 'E' -> {
                int key = le(next(in, 2), 0, 2);
                synchronized (this) {
                    templates.remove(key);
                }
            }
            default -> { }
        }
    }

    /** Settings: w id n1 n2 value answers 0 taken, 1 not supported, 2 rejected; r id answers the
     * same byte, a 2-byte length and the value. Numeric items take digits only. */
    private void setting(InputStream in, OutputStream out) throws IOException {
        int op = next(in), id = next(in);
        String value;
        synchronized (this) {
            value = settings.get(id);
        }
        if (op == 'w') {
            String v = new String(next(in, le(next(in, 2), 0, 2)), StandardCharsets.UTF_8);
            boolean text = id == 26 || id == 28 || id == 29 || id == 31 || (id >= 6 && id <= 8) || id == 10 || id == 11;
            int result = value == null ? 1 : text || v.matches("\\d+") ? 0 : 2;
            if (result == 0) synchronized (this) {
                settings.put(id, v);
            }
            answer(out, new byte[]{(byte) result});
        } else if (op == 'r') {
            byte[] v = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
            answer(out, new byte[]{(byte) (value == null ? 1 : 0), (byte) v.length, (byte) (v.length >> 8)}, v);
        }
    }

    /** 55 0D item value sets a Bluetooth preference (03 commits), 55 0D 8x reads one; 55 0E item
     * arg reads the battery. */
    private void bluetooth(InputStream in, OutputStream out) throws IOException {
        int kind = next(in), item = next(in);
        if (kind == 0x0E) {
            next(in);
            answer(out, new byte[]{(byte) battery});
        } else if (kind == 0x0D && item >= 0x88) {
            answer(out, new byte[]{(byte) (item == 0x8A ? ssp : item == 0x88 ? powerMode : auth)});
        } else if (kind == 0x0D && item != 0x03) {
            int v = next(in);
            if (item == 0x0A) ssp = v;
            if (item == 0x08) powerMode = v;
            if (item == 0x09) auth = v;
        }
    }

    // ---- The printer information the newer API reads (ESC i I item) ----

    /** Bluetooth firmware and media versions, internal model flag, boot mode; batteryMax 0: no battery. */
    public volatile String bluetoothFirmware = "", mediaVersion = "1.00";
    public volatile int modelFlag, bootMode, batteryMax;

    /**
     * ESC i I item answers a 2-byte length and the item's text, empty for what it lacks: 1 serial
     * number, 2 Bluetooth firmware version, 3 media version, 4 system report, 5 internal model
     * flag, 6 boot mode, 7 battery as charge/max.
     */
    private void info(InputStream in, OutputStream out) throws IOException {
        int item = next(in);
        String v;
        synchronized (this) {
            v = switch (item) {
                case 1 -> printer.serialNumber;
                case 2 -> bluetoothFirmware;
                case 3 -> mediaVersion;
                case 4 -> "Model: " + printer.model + "\nSerial number: " + printer.serialNumber + "\nFirmware: "
                        + firmware + "\nNode name: " + printer.nodeName + "\nTemplates: " + templates.size() + "\n";
                case 5 -> String.valueOf(modelFlag);
                case 6 -> String.valueOf(bootMode);
                case 7 -> batteryMax > 0 ? battery + "/" + batteryMax : "";
                default -> "";
            };
        }
        byte[] d = v.getBytes(StandardCharsets.UTF_8);
        answer(out, new byte[]{(byte) d.length, (byte) (d.length >> 8)}, d);
    }
}
