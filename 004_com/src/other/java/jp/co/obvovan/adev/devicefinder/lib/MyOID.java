/*
 * Holds SNMP object identifiers as dotted strings for use as request keys when querying a device;
 * the interface declares only constants and no methods. Entries ending in .0 name scalar objects,
 * while entries ending in another number name a table column at that row index. Several constants
 * carry the same OID under two names, so either name reads the same object.
 */
package jp.co.obvovan.adev.devicefinder.lib;

public interface	MyOID
{
	static public final String NC_TYPE             	=     "1.3.6.1.2.1.1.1.0"         ;
	// The textual identification of the contact person for this managed node, together with information on how to contact this person.
	static public final String CONTACT             	=		"1.3.6.1.2.1.1.4.0"				;
 	// The physical location of this node (e.g., 'telephone closet, 3rd floor').
	static public final String LOCATION            	=		"1.3.6.1.2.1.1.6.0"				;
	/**
	 * Column 6 of the standard interfaces table at row 1, so this reads only the first interface's
	 * physical address; it has the same value as IF_MIB__IFPHYSADDRESS_1.
	 */
	static public final String MAC                 	=		"1.3.6.1.2.1.2.2.1.6.1"			;
	/**
	 * Host-resources device table column at row 1, so only the first listed device is read.
	 */
	static public final String MODEL               	=		"1.3.6.1.2.1.25.3.2.1.3.1"		;
	/**
	 * Arcs after 1.3.6.1.4.1 are enterprise-specific, so what these objects return depends on the
	 * device's own MIB.
	 */
	static public final String STATUS_REQUEST      	=		"1.3.6.1.4.1.2435.3.3.9.1.6.1.0";
	static public final String SERIAL_NO           	=		"1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
	static public final String STATUS_READY        	=		"1.3.6.1.4.1.11.2.3.9.1.1.2.15.0"  ;
	static public final String COVER_OPEN         	=		"1.3.6.1.4.1.11.2.3.9.1.1.2.17.0"  ;
	static public final String CASSETE_EMPTY       	=		"1.3.6.1.4.1.11.2.3.9.1.1.2.11.0"  ;
	static public final String DIFFERENT_PAPER      =		"1.3.6.1.4.1.11.2.3.9.1.1.2.9.0"   ;
	static public final String TRANSFER_MODE_SUPPORT=		"1.3.6.1.4.1.2435.3.3.9.1.6.6.0"	;
	/**
	 * Same OID as SNMP2_SMI__ENTERPRISES_11_2_3_9_1_1_3_0.
	 */
	static public final String DISP                	=     "1.3.6.1.4.1.11.2.3.9.1.1.3.0"  ;    //display text

	static public final String NODE                	=	"1.3.6.1.4.1.1240.2.3.4.1.1.0"  ;    //node
	static public final String HTTP                	= "1.3.6.1.4.1.1240.2.3.4.3.2.1.10.1";    //HTTP
	/**
	 * Same OID as SNMP2_SMI__ENTERPRISES_1240_2_3_4_5_2_3_0.
	 */
	static public final String IP                  	= "1.3.6.1.4.1.1240.2.3.4.5.2.3.0"   ;    //IP address
	static public final String COLOR               	= "1.3.6.1.2.1.43.10.2.1.6.1.1"      ;    //Color Support
	static public final String EMULATION_          	= "1.3.6.1.2.1.43.15.1.1.2.1"        ;    //Emulation Version
	static public final String DUPLEX_             	= "1.3.6.1.2.1.43.13.4.1.9.1"        ;    //Duplex
	static public final String SCANNER             	= "1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0";    //Scanner
	static public final String DEVICEID            	= "1.3.6.1.4.1.2435.2.3.9.1.1.7.0"   ;    //Device ID

	/* MIB value */
	static public final String SNMP2_MIB__SYSOBJECTID_0	 = "1.3.6.1.2.1.1.2.0";
	/**
	 * Rows 1 and 2 of ifPhysAddress are the only interface rows named here, so an address on any
	 * other interface index is not reached.
	 */
	static public final String IF_MIB__IFPHYSADDRESS_1 = "1.3.6.1.2.1.2.2.1.6.1";
	static public final String IF_MIB__IFTYPE_1 		 = "1.3.6.1.2.1.2.2.1.3.1";
	static public final String SNMP2_SMI__ENTERPRISES_11_2_3_9_1_1_3_0 	 = "1.3.6.1.4.1.11.2.3.9.1.1.3.0";
	/**
	 * From here on each name spells out its own OID rather than a meaning.
	 */
	static public final String SNMP2_SMI__ENTERPRISES_2435_2_4_3_2435_5_14_1_0  = "1.3.6.1.4.1.2435.2.4.3.2435.5.14.1.0";
	static public final String RFC1213_MIB__MIB_2_43_16_5_1_2_1_1  = "1.3.6.1.2.1.43.16.5.1.2.1.1";
	static public final String IF_MIB__IFPHYSADDRESS_2     = "1.3.6.1.2.1.2.2.1.6.2";
	static public final String SNMP2_SMI__ENTERPRISES_641_1_7_4_0 = "1.3.6.1.4.1.641.1.7.4.0";
	static public final String SNMP2_SMI__ENTERPRISES_1240_2_3_4_5_2_3_0 	 = "1.3.6.1.4.1.1240.2.3.4.5.2.3.0";
	/**
	 * Same OID as SERIAL_NO.
	 */
	static public final String SNMP2_SMI__ENTERPRISES_2435_2_3_9_4_2_1_5_5_1_0  = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
}
