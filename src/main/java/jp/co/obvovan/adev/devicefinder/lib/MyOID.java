/*
 * Holds the SNMP object identifiers, as dotted strings, that DeviceFinder puts into request
 * varbinds and uses as keys when reading replies or storing results in a DevSet. Fields of an
 * interface are implicitly public static final, so DeviceFinder uses them unqualified because it
 * implements this interface. Some names share one value, such as MAC and IF_MIB__IFPHYSADDRESS_1.
 */
package jp.co.obvovan.adev.devicefinder.lib;

public interface MyOID{
    static final String NC_TYPE = "1.3.6.1.2.1.1.1.0"   ;
    static final String CONTACT = "1.3.6.1.2.1.1.4.0"   ;
    static final String LOCATION = "1.3.6.1.2.1.1.6.0"  ;
    /**
     * getMibValue returns this OID's reply as hex text from AsnOctets.toHex, while every other OID
     * uses toString. discoverDeviceMacAddress compares that hex text ignoring case.
     */
    static final String MAC = "1.3.6.1.2.1.2.2.1.6.1"  ;
    static final String MODEL = "1.3.6.1.2.1.25.3.2.1.3.1";
    static final String STATUS_REQUEST = "1.3.6.1.4.1.2435.3.3.9.1.6.1.0"  ;
    static final String TEMPLATE_LIST_NUM = "1.3.6.1.4.1.2435.3.3.9.1.6.4.0"  ;
    static final String TEMPLATE_HEADER = "1.3.6.1.4.1.2435.3.3.9.1.6.5.0"  ;
    static final String TRANSFER_STATUS_REQUEST = "1.3.6.1.4.1.2435.3.3.9.1.6.3.0"  ;
    static final String SERIAL_NO = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
    static final String STATUS_READY = "1.3.6.1.4.1.11.2.3.9.1.1.2.15.0"  ;
    static final String COVER_OPEN = "1.3.6.1.4.1.11.2.3.9.1.1.2.17.0"  ;
    static final String CASSETE_EMPTY = "1.3.6.1.4.1.11.2.3.9.1.1.2.11.0"  ;
    static final String DIFFERENT_PAPER = "1.3.6.1.4.1.11.2.3.9.1.1.2.9.0"  ;
    static final String TRANSFER_MODE_SUPPORT = "1.3.6.1.4.1.2435.3.3.9.1.6.6.0"  ;
    static final String DISP = "1.3.6.1.4.1.11.2.3.9.1.1.3.0"  ;
    static final String NODE = "1.3.6.1.4.1.1240.2.3.4.1.1.0"  ;
    static final String HTTP = "1.3.6.1.4.1.1240.2.3.4.3.2.1.10.1"  ;
    /**
     * DeviceFinder stores the sender address of the reply under this OID instead of a value read
     * from the device.
     */
    static final String IP = "1.3.6.1.4.1.1240.2.3.4.5.2.3.0"  ;
    static final String COLOR = "1.3.6.1.2.1.43.10.2.1.6.1.1"  ;
    /**
     * Has no instance suffix. getHasEmulation queries this prefix plus ".1" to ".45" and stops at
     * the first index with no reply. It stores 1 here if any reply equals 6, otherwise 0.
     */
    static final String EMULATION_ = "1.3.6.1.2.1.43.15.1.1.2.1"  ;
    /**
     * getHasDuplex works the same way over indexes 1 to 5. It stores 1 if any reply is 3 or 4.
     */
    static final String DUPLEX_ = "1.3.6.1.2.1.43.13.4.1.9.1"  ;
    /**
     * getHasScanner stores 1 or 0 under this OID, based on DevSet.getScanner.
     */
    static final String SCANNER = "1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0"  ;
    static final String DEVICEID = "1.3.6.1.4.1.2435.2.3.9.1.1.7.0"  ;
    static final String SNMP2_MIB__SYSOBJECTID_0 = "1.3.6.1.2.1.1.2.0";
    static final String IF_MIB__IFPHYSADDRESS_1 = "1.3.6.1.2.1.2.2.1.6.1";
    static final String IF_MIB__IFTYPE_1 = "1.3.6.1.2.1.2.2.1.3.1";
    static final String SNMP2_SMI__ENTERPRISES_11_2_3_9_1_1_3_0 = "1.3.6.1.4.1.11.2.3.9.1.1.3.0";
    static final String SNMP2_SMI__ENTERPRISES_2435_2_4_3_2435_5_14_1_0 = "1.3.6.1.4.1.2435.2.4.3.2435.5.14.1.0";
    static final String RFC1213_MIB__MIB_2_43_16_5_1_2_1_1 = "1.3.6.1.2.1.43.16.5.1.2.1.1";
    static final String IF_MIB__IFPHYSADDRESS_2 = "1.3.6.1.2.1.2.2.1.6.2";
    static final String SNMP2_SMI__ENTERPRISES_641_1_7_4_0 = "1.3.6.1.4.1.641.1.7.4.0";
    static final String SNMP2_SMI__ENTERPRISES_1240_2_3_4_5_2_3_0 = "1.3.6.1.4.1.1240.2.3.4.5.2.3.0";
    static final String SNMP2_SMI__ENTERPRISES_2435_2_3_9_4_2_1_5_5_1_0 = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
}
