/*
 * Drives the same QL label printer through both APIs in turn as a Robolectric test. The older
 * Printer object is set up once through its PrinterInfo, then prints a drawn bitmap, sends a small
 * .prn file from a temp file and reads the raw status, printing each error code. The newer API
 * then opens its own channel with PrinterDriverGenerator, stops early if no driver came back,
 * prints a second bitmap with QL settings, reads the status and closes the channel.
 */
package example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.sdk.lmprinter.GetStatusResult;
import com.obvovan.sdk.lmprinter.PrinterDriver;
import com.obvovan.sdk.lmprinter.PrinterDriverGenerator;
import com.obvovan.sdk.lmprinter.PrinterModel;
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's part, run on Robolectric (the Android host here): prints through the older driver and
 * through the newer API to the printer at 127.0.0.1 and shows each result.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {
    @Test
    public void run() throws Exception {
        Printer printer = new Printer();
        // The edited PrinterInfo is handed back through setPrinterInfo before any print call
        // below.
        PrinterInfo info = printer.getPrinterInfo();
        info.printerModel = PrinterInfo.Model.QL_720NW;
        info.port = PrinterInfo.Port.NET;
        info.ipAddress = "127.0.0.1";
        // labelNameIndex is an ordinal into LabelInfo.QL700, the same index convertLabelSizeQL
        // gives for RollW62 on QL_720NW.
        info.labelNameIndex = LabelInfo.QL700.W62.ordinal();
        printer.setPrinterInfo(info);

        // printImage returns a PrinterStatus; only its errorCode is shown.
        PrinterStatus status = printer.printImage(label("Hello"));
        System.out.println("Printer.printImage: " + status.errorCode);

        File prn = File.createTempFile("example", ".prn");
        // try-with-resources closes the file before printFile opens it by path.
        try (OutputStream out = new FileOutputStream(prn)) {
            out.write(new byte[]{0x1B, 0x40, 0x1A}); // initialise, then print with feeding
        }
        status = printer.printFile(prn.getPath());
        System.out.println("Printer.printFile(.prn): " + status.errorCode);

        status = printer.getPrinterStatus();
        StringBuilder bytes = new StringBuilder();
        // Each byte becomes two uppercase hex digits and a space, negative bytes included, so 0x80
        // and 0x20 give "80 20 " and trim drops the last space.
        for (byte b : status.statusBytes) {
            bytes.append(String.format("%02X ", b));
        }
        System.out.println("Printer.getPrinterStatus: " + status.errorCode + ", status bytes " + bytes.toString().trim());

        // openWifiChannel builds its own Printer behind the driver, separate from the one above.
        PrinterDriverGenerator.Result result = PrinterDriverGenerator.openWifiChannel("127.0.0.1");
        System.out.println("PrinterDriverGenerator.openWifiChannel: " + result.getError());
        PrinterDriver driver = result.getDriver();
        // The driver is null whenever the channel did not open, so the rest is skipped.
        if (driver == null) {
            return;
        }
        QLPrintSettings settings = new QLPrintSettings(PrinterModel.QL_720NW);
        // RollW62 on QL_720NW converts to LabelInfo.QL700.W62, the roll the older API was given
        // above.
        settings.setLabelSize(QLPrintSettings.LabelSize.RollW62);
        System.out.println("PrinterDriver.printImage: " + driver.printImage(label("World"), settings).getCode());
        GetStatusResult driverStatus = driver.getPrinterStatus();
        // The status may be null, so the model and error code are appended only when one was read.
        System.out.println("PrinterDriver.getPrinterStatus: " + driverStatus.getError().getCode()
                + (driverStatus.getPrinterStatus() == null ? "" : ", model " + driverStatus.getPrinterStatus().getModel()
                + ", " + driverStatus.getPrinterStatus().getErrorCode()));
        // Ends the channel that openWifiChannel opened.
        driver.closeChannel();
    }

    /** Draws the text black on white, as an app would draw its label. */
    private static Bitmap label(String text) {
        Bitmap bitmap = Bitmap.createBitmap(400, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent, so it is filled white before the text is
        // drawn.
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        // x 20 is the left edge and y 90 is the text baseline, which leaves 30 pixels below it for
        // descenders.
        canvas.drawText(text, 20, 90, paint);
        return bitmap;
    }
}
