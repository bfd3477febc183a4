/*
 * Test-side shadows for the printer's USB side, where Robolectric's own fall short of what the
 * library's UsbConnection uses: Connection carries UsbDeviceConnection's bulk transfers to the
 * printer stand-in's print port (OUT endpoint) and back from it (IN endpoint), where Robolectric's
 * only writes to a pipe of its own; Manager makes UsbManager.openDevice give null for a device the
 * app has no permission for, as Android's does. Tests name them in @Config(shadows = ...).
 */
package standin;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

import java.io.InterruptedIOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

public final class UsbShadows {
    /** The print port that the USB printer answers from. */
    public static volatile PrintPort port;

    private UsbShadows() {
    }

    /** A USB printer of the vendor the library looks for, with one bulk OUT and one bulk IN endpoint. */
    public static UsbDevice printer(int productId) {
        UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_PRINTER, 1, 2);
        intf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new UsbInterface[]{intf});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04f9, productId, 0, 0, 0, "maker", "printer", "1.0",
                new UsbConfiguration[]{config}, "K9Z123456", false, false, false, false, false).build(new IUsbSerialReader() {
                    @Override
                    public String getSerial(String packageName) {
                        return "K9Z123456";
                    }

                    @Override
                    public IBinder asBinder() {
                        return null;
                    }
                });
    }

    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        private BytePipe out, in;

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            out = new BytePipe();
            in = new BytePipe();
            port.serve(out.in(), in.out());
            return super.claimInterface(intf, force);
        }

        /** Length sent, or bytes received within the timeout; -1 when nothing came, as Android. */
        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                out.write(buffer, 0, length);
                return length;
            }
            try {
                // A timeout of 0 waits about 1 ms here, where Android's bulkTransfer treats 0 as
                // waiting without limit.
                int n = in.read(buffer, 0, length, Math.max(1, timeout));
                return n > 0 ? n : -1;
            } catch (InterruptedIOException e) {
                return -1;
            }
        }

        @Implementation
        protected void close() {
            if (out != null) out.close();
        }
    }

    @Implements(UsbManager.class)
    public static class Manager extends ShadowUsbManager {
        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return hasPermission(device) ? super.openDevice(device) : null;
        }
    }
}
