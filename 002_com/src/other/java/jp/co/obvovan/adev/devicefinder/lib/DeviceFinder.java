/*
 * Finds devices by SNMP exchanges built and parsed by AbstractCommunication.
 * discoverDeviceMacAddress broadcasts one request and turns each reply into a DevSet holding only
 * the sender's address; when a MAC is given, it asks each responder for its MAC through
 * getMibValue. getModelName asks one known device for its model and stores the answer in that
 * DevSet. Each method opens its own DatagramSocket and calls setTimeout before exchanging packets.
 * It reads the sender address and error status that receive leaves in inherited fields, so these
 * must be read right after the receive that set them.
 */
package jp.co.obvovan.adev.devicefinder.lib;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

public class DeviceFinder extends AbstractCommunication implements MyOID {
	/**
	 * Number of identical copies of each request sent before listening; 3 unless setSendingCount
	 * changes it.
	 */
	private int DISCOVERY_PACKET_SENDING_COUNT = 3;
	/**
	 * Discovery and getMibValue poll twice this many times, 32 receive calls, each bounded by the
	 * timeout.
	 */
	final static int DISCOVERY_PACKET_RECEIVING_COUNT = 16;
	/**
	 * getModelName polls this many times after a single send.
	 */
	final static int PACKET_SENDING_AND_RECEIVING_COUNT = 10;
	/**
	 * With the default of 100 and 32 polls, a discovery that gets no reply ends after about 3200
	 * ms.
	 */
	private int timeout = 100;

	public void setSendingCount(int count) {
		this.DISCOVERY_PACKET_SENDING_COUNT = count;
	}

	public void setTimeoutTime(int count) {
		// The argument is stored as given, in milliseconds; for example, 2000 gives 2000.
		this.timeout = count;
	}

	/**
	 *  search all devices.
	 * @return Vector<jp.co.obvovan.adev.devicefinder.lib.DevSet> vector.
	 */
	public synchronized Vector<DevSet> discoverDevice() {
		// An empty MAC sends discoverDeviceMacAddress down the branch that keeps every distinct
		// responder instead of matching one.
		return discoverDeviceMacAddress("");
	}

	/**
	 *  search target mac-address device.
	 * @param  macAddress target device mac-address.
	 * @return Vector<jp.co.obvovan.adev.devicefinder.lib.DevSet> vector.
	 */
	public synchronized Vector<DevSet> discoverDeviceMacAddress(String macAddress) {
		// Returned even when nothing answers or an exception is caught, so the caller gets an
		// empty Vector, never null.
		Vector<DevSet> devSets = new Vector<DevSet>();

		DatagramSocket socket = null;

		String destAddress = "255.255.255.255";
		try {
			socket = new DatagramSocket();

			DevSet requestDevSet = new DevSet();
			// The reply's varbinds are never read here; a non-null reply only proves that a device
			// answered, and its sender address is taken from getFromIP.
			requestDevSet
					.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
			requestDevSet.addVarbind("1.3.6.1.2.1.1.2.0");
			requestDevSet.addVarbind("1.3.6.1.4.1.11.2.3.9.1.1.3.0");
			requestDevSet.addVarbind("1.3.6.1.2.1.2.2.1.6.1");

			byte[] packet = encReqPacket(requestDevSet.getVarbinds());
			// send swallows its own exceptions, so without broadcast enabled the datagrams to the
			// all-hosts address would not go out and the loop below would only time out.
			socket.setBroadcast(true);

			setTimeout(this.timeout);
			for (int i = 0; i < DISCOVERY_PACKET_SENDING_COUNT; i++) {
				send(socket, destAddress, packet);
			}
			varbind[] response;
			// A null poll, from a timeout or an undecodable or error reply, just moves on, so the
			// loop ends after 32 polls or at the first MAC match.
			for (int i = 0; i < DISCOVERY_PACKET_RECEIVING_COUNT*2; i++) {
				response = receive(socket);
				if (response != null) {
					// Wrapped under the IP OID so that DevSet.getIp and ipEquals work on the new
					// set.
					InetAddress srcAddress = getFromIP();
					AsnOctets value = new AsnOctets(srcAddress);
					varbind vb = new varbind("1.3.6.1.4.1.1240.2.3.4.5.2.3.0",
							value);
					if (vb != null) {
						DevSet devSet = new DevSet();
						devSet.set(vb);
						devSet.setConnection(true);
						if (!macAddress.equals("")) {
							String ipAddress = devSet.getIp();

							// This is a second unicast exchange per responder, with up to another
							// 32 polls, and it returns "" when the device does not answer, which
							// never equals a non-empty MAC.
							String mac = getMibValue(ipAddress,
									"1.3.6.1.2.1.2.2.1.6.1");
							if (mac.equalsIgnoreCase(macAddress)) {
								devSets.add(devSet);
								// The first match ends discovery, so a filtered search returns at
								// most one device.
								break;
							}
						} else if (devSets.stream().noneMatch(devSet::ipEquals)) {
							// Each broadcast is answered, so a device is added for its first reply only.
							devSets.add(devSet);
						}
					}
				}
			}
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return devSets;
	}

	/**
	 *  send packet get mib value.
	 * @param  ipAddress target mib value ip-address.
	 * @param  mib mib.
	 * @return mib value String object.
	 */
	public String getMibValue(String ipAddress, String mib) {
		// Stays "" if no reply arrives, the reply carries an error, or the OID is missing from it.
		String retValue = "";
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();

			setTimeout(this.timeout);

			DevSet requestDevSet = new DevSet();
			requestDevSet.addVarbind(mib);
			byte[] packet = encReqPacket(requestDevSet.getVarbinds());

			varbind[] response = null;
			DevSet responseDevSet = null;
			for (int i = 0; i < DISCOVERY_PACKET_SENDING_COUNT; i++) {
				send(socket, ipAddress, packet);
			}
			for (int i = 0; i < DISCOVERY_PACKET_RECEIVING_COUNT*2; i++) {
				response = receive(socket);
				if (response != null) {
					responseDevSet = decodeVarbindToDevSet(response);
					break;
				}
				// getWhatErr gives the error status of the most recently decoded packet; a
				// positive value ends polling before all 32 polls are used.
				if(getWhatErr() > 0) {
					break;
				}
			}

			if (responseDevSet != null) {
				varbind aVarbind = null;
				aVarbind = responseDevSet.getVarbind(mib);
				if (aVarbind != null) {
					// For the MAC OID the octets are returned as hex text, which
					// discoverDeviceMacAddress compares case-insensitively; other OIDs use the
					// value's toString.
					if (mib.equals("1.3.6.1.2.1.2.2.1.6.1")) {
						AsnObject obj = aVarbind.getValue();
						if ((obj instanceof AsnOctets)) {
							retValue = ((AsnOctets) obj).toHex();
						}
					} else {
						retValue = aVarbind.getValue().toString();
					}
				}
			}
			socket.close();
		} catch (Exception e) {
			if (socket != null)
				socket.close();
			e.printStackTrace();
		}
		if (retValue == null) {
			retValue = "";
		}
		return retValue;
	}

	/**
	 * Returns true only when the device answered with a MODEL varbind; that value replaces any
	 * MODEL already held in devSet.
	 */
	public boolean getModelName(DevSet devSet) {
		boolean isResponseReceived = false;
		try {
			DatagramSocket socket = new DatagramSocket();
			setTimeout(this.timeout);
			String destAddress = devSet.getIp();

			DevSet requestDevSet = new DevSet();
			requestDevSet.addVarbind(MODEL);
			byte[] packet = encReqPacket(requestDevSet.getVarbinds());

			varbind[] response = null;
			DevSet responseDevSet = null;
			// One send, then up to 10 polls, which comes to about 1000 ms at the default timeout.
			send(socket, destAddress, packet);
			for (int i = 0; i < PACKET_SENDING_AND_RECEIVING_COUNT; i++) {
				response = receive(socket);
				if (response != null) {
					responseDevSet = decodeVarbindToDevSet(response);
					break;
				}
				if(getWhatErr() > 0) {
					break;
				}
			}
			if (responseDevSet != null) {
				varbind aVarbind = null;
				aVarbind = responseDevSet.getVarbind(MODEL);
				if (aVarbind != null) {
					devSet.setVarbind(MODEL,new AsnOctets(aVarbind.getValue().toString()));
					isResponseReceived = true;
				}
			}
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isResponseReceived;
	}

	/**
	 * Requires at least one varbind. It returns null when the first value prints as "AsnNull";
	 * otherwise it overwrites, in the caller's array, any IP varbind with the packet's sender
	 * address.
	 */
	DevSet decodeVarbindToDevSet(varbind[] vbs) {
		DevSet devSet = null;
		String str = vbs[0].getValue().toString();
		if (!str.equals("AsnNull")) {
			for (int i = 0; i < vbs.length; i++) {
				String oid = vbs[i].getOid().toString();
				if ((oid.equals("1.3.6.1.4.1.1240.2.3.4.5.2.3.0"))
						&& (getFromIP() != null)) {
					AsnOctets val = new AsnOctets(getFromIP());
					varbind vb = new varbind(
							"1.3.6.1.4.1.1240.2.3.4.5.2.3.0", val);
					vbs[i] = vb;
				}
			}
			devSet = new DevSet();
			devSet.set(vbs);
			devSet.setConnection(true);
		}
		return devSet;
	}
}
