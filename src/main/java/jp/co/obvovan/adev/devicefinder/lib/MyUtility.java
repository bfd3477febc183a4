/*
 * Static helpers for dotted IPv4 text, display strings and their byte encoding. The address checks
 * build on each other: isDotIP checks the shape, addressSplitter cuts the text into four parts,
 * and isIPAddress, isAPIPA and ipCompare decode those parts. Display text comes from one resource
 * bundle, loaded on first use and kept in a static field. The bundle's locale also picks Shift_JIS
 * or the platform charset in getEncodedBytes and getDencodedString.
 */
package jp.co.obvovan.adev.devicefinder.lib;

import java.net.InetAddress;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MyUtility {

    /**
     * printDebug prints only when this is above zero, so output stays silent until it is raised.
     */
    static int debug = 0;

    public static void printDebug(String msg) {

        if (debug > 0) {
            System.out.println(msg);
        }
    }

    public static void isNodeOK(String addr) throws MyException {

        boolean ret = true;
        byte[] b = addr.getBytes();
        int size = b.length;
        if (size >= 0 && size < 32) {
            for (int i = 0; i < b.length; i++) {
                if (b[i] == '.') {
                    ret = false;
                }
            }
        } else {
            ret = false;
        }

        if (!ret)
            throw new MyException("Illegal address!");
    }

    public static boolean isConfiguredIP(String ipstring) {

        if (!isIPAddress(ipstring)) {
            return false;
        } else if (isDefaultIP(ipstring)) {
            return false;
        } else if (isAPIPA(ipstring)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * The default address is always controllable. A link-local target is controllable only when
     * this host's own address is not link-local. Anything else, including text that is not an
     * address, returns true.
     */
    public static boolean canControl(String ipstring) {

        String myIP = "";
        boolean ret = false;

        if (isDefaultIP(ipstring)) {
            ret = true;
        } else if (isAPIPA(ipstring)) {

            try {
                myIP = InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isAPIPA(myIP)) {
                ret = false;
            } else {
                ret = true;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    public static int ipCompare(String ipstring1, String ipstring2) {

        int ret = 0;

        if (isIPAddress(ipstring1) && isIPAddress(ipstring2)) {
            String[] ipStr1 = addressSplitter(ipstring1);
            String[] ipStr2 = addressSplitter(ipstring2);

            // The first unequal octet decides the result; equal octets leave ret at 0 and move on.
            for (int i = 0; i < 4; i++) {
                if (Integer.parseInt(ipStr1[i]) > Integer.parseInt(ipStr2[i])) {
                    ret = +1;
                    break;
                } else if (Integer.parseInt(ipStr1[i]) < Integer.parseInt(ipStr2[i])) {
                    ret = -1;
                    break;
                } else if (Integer.parseInt(ipStr1[i]) == Integer.parseInt(ipStr2[i])) {
                    ret = 0;
                }

            }
        } else {

            if (isIPAddress(ipstring1)) {
                ret = +1;
            } else if (isIPAddress(ipstring2)) {
                ret = -1;
            } else {

                int x = ipstring1.compareTo(ipstring2);
                if (x < 0)
                    ret = -1;
                else if (x > 0)
                    ret = +1;
                else
                    ret = 0;
            }

        }

        return ret;
    }

    public static boolean isDefaultIP(String ipstring) {

        if (ipstring.equals("192.0.0.192"))
            return true;
        else return false;
    }

    /**
     * Needs the isDotIP shape and four parts that Integer.decode accepts, then checks for a first
     * octet of 169 and a second of 254. Decode reads a leading zero as octal, so "010" counts as 8
     * and "09" fails.
     */
    public static boolean isAPIPA(String address) {

        boolean ret = false;

        if (isDotIP(address) == true) {
            String[] addressArray = addressSplitter(address);
            int[] intArray = new int[4];
            for (int i = 0; i < 4; i++) {
                intArray[i] = 0;
                try {
                    intArray[i] = Integer.decode(addressArray[i]).intValue();
                } catch (NumberFormatException e) {
                    return false;
                }
            }

            if (intArray[0] == 169 && intArray[1] == 254 && (intArray[2] >= 0 && intArray[2] <= 255)
                    && (intArray[3] >= 0 && intArray[3] <= 255)) {

                ret = true;
            } else {
                ret = false;
            }

        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Splits at dots into exactly four parts. It expects at least three dots: with fewer, the
     * missing parts are empty. Text after a fourth dot is folded into the last part.
     */
    public static String[] addressSplitter(String address) {

        String[] ret = new String[4];
        byte[] b = address.getBytes();

        int p = 0;
        for (int i = 0; i < 4; i++) {
            int k = 0;
            // Counts the bytes up to the next dot or the end of the text; p still points at the
            // start of this part.
            while (p + k < b.length && b[p + k] != '.') {
                k++;
                if (p + k == b.length)
                    break;
            }
            byte[] b2 = new byte[k];
            for (int j = 0; j < k; j++) {
                b2[j] = b[p++];
            }
            ret[i] = new String(b2);

            // Steps over the dot; once p passes the end, later parts come out empty.
            p++;
        }

        return ret;
    }

    public static boolean isIPAddress(String address) {

        boolean ret = true;

        if (isDotIP(address) == true) {
            String[] addressArray = addressSplitter(address);

            int temp;

            for (int i = 0; i < 4; i++) {
                try {
                    temp = Integer.decode(addressArray[i]).intValue();
                } catch (NumberFormatException e) {
                    return false;
                }
                if (temp < 0 || temp > 255) {
                    ret = false;
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Throws where isIPAddress would return false, so a normal return is always true.
     */
    public static boolean isIP(String address) throws MyException {

        boolean ret = true;

        ret = isIPAddress(address);

        if (ret == false)
            throw new MyException("Illegal address!");
        return ret;
    }

    static boolean isDotIP(String address) {

        byte[] b = address.getBytes();
        int piliod = 0;
        boolean ret = false;
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '.') {
                piliod++;
            } else if ('/' < b[i] && b[i] < ':') {
                // digit, keep scanning
            } else {
                break;
            }

        }
        if (piliod == 3) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    static class MyException extends Exception {
		private static final long serialVersionUID = -4486445270221916834L;

		public MyException(String msg) {
            super(msg);
        }
    }

    
    
    /**
     * Never returns null. A missing key, or a missing bundle (getBundle throws the same
     * exception), yields a placeholder starting "Could not find resource".
     */
    public static String getString(String key) {
        String value = null;

        try {
            value = getResourceBundle().getString(key);
        } catch (MissingResourceException missingResourceException) {
            System.out
                    .println("java.util.MissingResourceException: Couldn't find value for: "
                            + key);
        }
        if (value == null) {
            value = "Could not find resource: " + key + "  ";
        }
        return value;
    }

    /**
     * Stays null while the bundle cannot be found, so each later call tries to load it again.
     */
    static ResourceBundle myResources = null;

    public static ResourceBundle getResourceBundle() {
        if (myResources == null) {
            myResources = ResourceBundle.getBundle("MyResources");
        }
        return myResources;
    }

    /**
     * On a missing key this returns 'C', the first letter of the placeholder; an empty value
     * throws.
     */
    public static char getMnemonic(String key) {
        return (getString(key)).charAt(0);
    }


    public static byte[] getEncodedBytes(String target) {
        ResourceBundle temp;
        temp = getResourceBundle();
        Locale locale = temp.getLocale();
        Locale jpLocale = new Locale("ja");

        byte[] bt;
        // Locale.equals compares country and variant too, so a bundle resolved as ja_JP would not
        // match a bare "ja".
        if (locale.equals(jpLocale)) {

            try {
                bt = target.getBytes("SJIS");
            } catch (Exception e) {
                bt = target.getBytes();
            }
        } else {
            bt = target.getBytes();
        }
        return bt;
    }


    /**
     * Decodes the raw octets as Shift_JIS only for the "ja" bundle locale; otherwise, or if
     * decoding throws, it uses the octets' own getValue text.
     */
    public static String getDencodedString(AsnOctets targetOctets) {

        String st;
        ResourceBundle temp;
        temp = getResourceBundle();

        Locale locale = temp.getLocale();
        Locale jpLocale = new Locale("ja");

        if (locale.equals(jpLocale)) {
            try {
                byte[] bt = targetOctets.getBytes();
                st = new String(bt, "SJIS");
            } catch (Exception e) {
                st = targetOctets.getValue();
            }
        } else {
            st = targetOctets.getValue();
        }
        return st;
    }

}
