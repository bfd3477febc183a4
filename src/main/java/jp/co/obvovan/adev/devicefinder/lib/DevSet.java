/*
 * Holds one device's values as varbinds keyed by OID string, either filled from a reply or used to
 * list the OIDs of a request. The getters look up fixed OIDs and return the value's toString, and
 * ipEquals and macEquals compare two sets through them.
 */
package jp.co.obvovan.adev.devicefinder.lib;

import java.util.Enumeration;
import java.util.Hashtable;

public class DevSet {
	/**
	 * Keys are unique, so setting an OID twice keeps only the last varbind; a null OID or varbind
	 * makes Hashtable throw, which set and addVarbind catch and print.
	 */
	Hashtable<String, varbind> paramVarbinds = new Hashtable<String, varbind>(7);
	boolean connection = false;

	void set(varbind vb) {
		try {
			this.paramVarbinds.put(vb.getOid().toString(), vb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void set(varbind[] vbs) {
		for (int i = 0; i < vbs.length; i++) {
			set(vbs[i]);
		}
	}

	void addVarbind(String Oid) {
		varbind element = new varbind(Oid);
		try {
			this.paramVarbinds.put(Oid, element);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void removeVarbind(String Oid) {
		if (this.paramVarbinds.containsKey(Oid)) {
			this.paramVarbinds.remove(Oid);
		}
	}

	/**
	 * Throws NullPointerException when the OID is absent, so each getter below requires its OID to
	 * be present; a discovery result, for example, holds only the IP.
	 */
	AsnObject getValue(String Oid) {
		varbind element = this.paramVarbinds.get(Oid);
		return element.getValue();
	}

	varbind getVarbind(String Oid) {
		return this.paramVarbinds.get(Oid);
	}

	/**
	 * Order follows Hashtable enumeration, which is not insertion order, so a request built from
	 * this lists its OIDs in that order.
	 */
	varbind[] getVarbinds() {
		int size = this.paramVarbinds.size();
		varbind[] vars = new varbind[size];
		int i = 0;
		for (Enumeration<varbind> e = this.paramVarbinds.elements(); e
				.hasMoreElements();) {
			vars[i++] = e.nextElement();
		}
		return vars;
	}

	public void setVarbind(String Oid, AsnObject val) {
		varbind element = new varbind(Oid, val);
		this.paramVarbinds.remove(Oid);
		try {
			this.paramVarbinds.put(Oid, element);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean macEquals(DevSet dv) {
		boolean ret = false;
		String mac1 = getMac();
		String mac2 = dv.getMac();
		if (mac1.equals(mac2)) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Exact string comparison of the two IP values; both sets must hold the IP varbind.
	 */
	boolean ipEquals(DevSet dv) {
		boolean ret = false;
		String ip1 = getIp();
		String ip2 = dv.getIp();
		if (ip1.equals(ip2)) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public String getMac() {
		String str = getValue("1.3.6.1.2.1.2.2.1.6.1").toString();
		return str;
	}

	public String getIp() {
		String str = getValue("1.3.6.1.4.1.1240.2.3.4.5.2.3.0").toString();
		return str;
	}

	public String getNode() {
		String str = getValue("1.3.6.1.4.1.1240.2.3.4.1.1.0").toString();
		return str;
	}

	public String getModel() {
		String str = getValue("1.3.6.1.2.1.25.3.2.1.3.1").toString();
		return str;
	}

	public String getLocation() {
		String str = getValue("1.3.6.1.2.1.1.6.0").toString();
		return str;
	}

	/**
	 * True when the scanner flag holds 1.
	 */
	public boolean getScanner() {
		String str = getValue("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0").toString();
		return str.equals("1");
	}

	void setConnection(boolean b) {
		this.connection = b;
	}

	boolean isConnected() {
		return this.connection;
	}

	void printTable() {
		varbind[] vars = getVarbinds();
		for (int i = 0; i < vars.length; i++) {
			System.out.println(vars[i].toString());
		}
	}
}
