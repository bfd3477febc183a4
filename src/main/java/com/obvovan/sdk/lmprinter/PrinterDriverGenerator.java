package com.obvovan.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.Printer;

/**
 * The start of the newer API: opens a channel to one printer and gives the PrinterDriver bound to
 * it, or the error that kept the channel from opening.
 */
public final class PrinterDriverGenerator {

    /**
     * Private, so the class is used only through its static methods.
     */
    private PrinterDriverGenerator() {
    }

    public static Result openWifiChannel(String ipAddress) {
        // Each open builds a new Printer and service, so no two drivers share one.
        V3PrinterService service = new V3PrinterService(new Printer());
        service.setIpAddress(ipAddress);
        return open(service);
    }

    public static Result openBluetoothChannel(BluetoothAdapter bluetoothAdapter, String macAddress) {
        V3PrinterService service = new V3PrinterService(new Printer());
        service.setBluetoothAdapter(bluetoothAdapter, macAddress);
        return open(service);
    }

    /**
     * The printer is found by its local name within timeout milliseconds.
     */
    public static Result openBluetoothLowEnergyChannel(Context context, BluetoothAdapter bluetoothAdapter, long timeout, String localName) {
        V3PrinterService service = new V3PrinterService(new Printer());
        service.setBluetoothAdapter(bluetoothAdapter, context, timeout, localName);
        return open(service);
    }

    public static Result openUsbChannel(UsbManager usbManager) {
        V3PrinterService service = new V3PrinterService(new Printer());
        service.setUsbManager(usbManager);
        return open(service);
    }

    /**
     * A channel that does not open gives the driver's last error, mapped as print errors are.
     */
    private static Result open(V3PrinterService service) {
        PrinterDriver driver = new PrinterDriver(service);
        // On failure the driver is dropped and the result carries null, so a caller gets a driver
        // only for a channel that opened.
        if (driver.openChannel()) {
            return new Result(driver, PrintError.ErrorCode.NoError);
        }
        // The error is read through the static Printer.getResult(), right after openChannel
        // returns false, and converted to a PrintError code.
        return new Result(null, TransferPrinterStatus.parsePrintErrorCode(Printer.getResult().errorCode));
    }

    /**
     * The driver is null unless the error is NoError.
     */
    public static final class Result {
        private final PrinterDriver driver;
        private final PrintError.ErrorCode error;

        Result(PrinterDriver driver, PrintError.ErrorCode error) {
            this.driver = driver;
            this.error = error;
        }

        public PrinterDriver getDriver() {
            return driver;
        }

        public PrintError.ErrorCode getError() {
            return error;
        }
    }
}
