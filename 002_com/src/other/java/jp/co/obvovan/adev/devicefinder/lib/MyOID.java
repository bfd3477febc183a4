/*
 * OID strings as constants: DeviceFinder implements the interface to use MODEL, and DevSet matches
 * varbinds by exact string equality, so a value differing by even one digit finds nothing.
 */
package jp.co.obvovan.adev.devicefinder.lib;

public abstract interface MyOID {

	String STATUS_REQUEST               = "1.3.6.1.4.1.2435.3.3.9.1.6.1.0";
	String TEMPLATE_LIST_NUM            = "1.3.6.1.4.1.2435.3.3.9.1.6.4.0";
	String TEMPLATE_HEADER              = "1.3.6.1.4.1.2435.3.3.9.1.6.5.0";
	String TRANSFER_STATUS_REQUEST      = "1.3.6.1.4.1.2435.3.3.9.1.6.3.0";
	String SERIAL_NO                    = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
	String STATUS_READY                 = "1.3.6.1.4.1.11.2.3.9.1.1.2.15.0";
	String COVER_OPEN                   = "1.3.6.1.4.1.11.2.3.9.1.1.2.17.0";
	String CASSETE_EMPTY                = "1.3.6.1.4.1.11.2.3.9.1.1.2.11.0";
	String DIFFERENT_PAPER              = "1.3.6.1.4.1.11.2.3.9.1.1.2.9.0";
	String TRANSFER_MODE_SUPPORT        = "1.3.6.1.4.1.2435.3.3.9.1.6.6.0";

	String LOCATION                     = "1.3.6.1.2.1.1.6.0";
	/**
	 * DevSet.getMac, getIp and DeviceFinder compare against literal strings equal to MAC and IP,
	 * so editing these constants does not change those lookups.
	 */
	String MAC                          = "1.3.6.1.2.1.2.2.1.6.1";
	String MODEL                        = "1.3.6.1.2.1.25.3.2.1.3.1";

	String NODE                         = "1.3.6.1.4.1.1240.2.3.4.1.1.0";
	String IP                           = "1.3.6.1.4.1.1240.2.3.4.5.2.3.0";

	String DEVICEID                     = "1.3.6.1.4.1.2435.2.3.9.1.1.7.0";

    /**
     * These three repeat OIDs that the discovery request writes literally; the last one equals
     * SERIAL_NO.
     */
    String SNMP2_MIB__SYSOBJECTID_0 = "1.3.6.1.2.1.1.2.0";
    String SNMP2_SMI__ENTERPRISES_11_2_3_9_1_1_3_0 = "1.3.6.1.4.1.11.2.3.9.1.1.3.0";
    String SNMP2_SMI__ENTERPRISES_2435_2_3_9_4_2_1_5_5_1_0 = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
}
