/*
 * Test-side shadows for the printer's USB side, where Robolectric's own fall short of what the
 * library's UsbConnection uses: Connection carries UsbDeviceConnection's bulk transfers to the
 * printer stand-in's print port (OUT endpoint) and back from it (IN endpoint), where Robolectric's
 * only writes to a pipe of its own; Manager makes UsbManager.openDevice give null for a device the
 * app has no permission for, as Android's does. Tests name them in @Config(shadows = ...).
 */
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.InterruptedIOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

public final class UsbShadows {
    /** The print port that the USB printer answers from. */
    public static volatile PrintPort port;
    /** The bytes sent to the printer over the latest device connection. */
    public static volatile BytePipe toPrinter;

    private UsbShadows() {
    }

    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        private BytePipe out, in;

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            out = toPrinter = new BytePipe();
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
