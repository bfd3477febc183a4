package com.obvovan.sdk.lmprinter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PrinterStandIn;

/** Jobs through a PrinterDriver that its start opens on Wi-Fi (127.0.0.1) to the printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class DriverTest {
    PrinterStandIn stand;
    PrinterDriver driver;

    @Before
    public void open() throws Exception {
        stand = new PrinterStandIn();
        stand.model = "QL-720NW";
        stand.start(9100, 161);
        PrinterDriverGenerator.Result result = PrinterDriverGenerator.openWifiChannel("127.0.0.1");
        assertEquals(PrintError.ErrorCode.NoError, result.getError());
        driver = result.getDriver();
    }

    @After
    public void close() {
        driver.closeChannel();
        stand.close();
    }

    static File write(String name, byte[] data) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** w x h, left half black. */
    static Bitmap image(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) b.setPixel(x, y, x < w / 2 ? 0xFF000000 : 0xFFFFFFFF);
        return b;
    }

    /** A .pd3 file for the model code: a 64-byte header (128 for the codes that have one) and data. */
    static byte[] pd3(String code, int type, int key, String name, String data) throws Exception {
        boolean large = code.matches("7[12]|5[356]|47");
        byte[] header = new byte[large ? 128 : 64], d = data.getBytes(StandardCharsets.US_ASCII);
        header[2] = (byte) code.charAt(0);
        header[3] = (byte) code.charAt(1);
        header[7] = (byte) type;
        header[12] = (byte) key;
        header[16] = (byte) d.length;
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, header, 32, name.length());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        out.write(d);
        return out.toByteArray();
    }
}
