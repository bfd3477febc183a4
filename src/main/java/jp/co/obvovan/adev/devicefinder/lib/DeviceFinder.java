package jp.co.obvovan.adev.devicefinder.lib;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

/**
 * SNMP device discovery and per-device queries over UDP. Every public method catches all
 * exceptions, prints them and returns a default, so callers never see a failure as an exception.
 */
public class DeviceFinder extends AbstractCommunication implements MyOID{

    /**
     * Number of times a request is resent, since UDP gives no delivery guarantee. It defaults to 3
     * and is also used by getMibValue.
     */
    private int DISCOVERY_PACKET_SENDING_COUNT  ;
    /**
     * Not read in this class; discovery uses a fixed limit of 32 receive attempts instead.
     */
    static final int DISCOVERY_PACKET_RECEIVING_COUNT = 16;
    /**
     * Number of receive attempts for single-device queries. Each attempt waits for the timeout set
     * just before it.
     */
    static final int PACKET_SENDING_AND_RECEIVING_COUNT = 10;

    public DeviceFinder(){
        DISCOVERY_PACKET_SENDING_COUNT = 3;
    }

    public void setSendingCount(int v){
    	// A value of zero or less means no request is sent at all, so discovery and getMibValue
    	// return nothing.
    	DISCOVERY_PACKET_SENDING_COUNT = v;
    }

    /**
     * SNMP discovery, Broadcasts to 255.255.255.255
     *
     * @return  Vector of object DevSet
     */
    public synchronized Vector<DevSet> discoverDevice(){
    	// An empty filter string means every responding device is kept.
    	return discoverDeviceMacAddress("");
    }



    /**
     * SNMP discovery, Returns devices which have same MacAddress as macAddress.
     * Broadcast to 255.255.255.255
     *
     * @param macAddress Same as MAC address of the discovered device. Empty string returns all devices.
     * @return  Vector of object DevSet
     */
    public synchronized Vector<DevSet> discoverDeviceMacAddress(String macAddress){
        // This is returned even after an exception, so the caller gets any devices found so far
        // rather than null.
        Vector<DevSet> al = new Vector<DevSet>();
        DatagramSocket ds = null;
        // The system property devicefinder.broadcast replaces the broadcast address (127.0.0.1 in tests).
        String destAddress = System.getProperty("devicefinder.broadcast", "255.255.255.255");

    	try{
            // 1.Create DatagramSocket
            ds = new DatagramSocket();

            // 2. SNMP Get
            DevSet r = new DevSet();
            // All four OIDs go in one request, so each device sends back a single response.
            r.addVarbind(MyOID.SERIAL_NO);
            r.addVarbind(MyOID.SNMP2_MIB__SYSOBJECTID_0);
            r.addVarbind(MyOID.DISP);
            r.addVarbind(MyOID.MAC);

            byte[] packet = super.encReqPacket(r.getVarbinds());

	        ds.setBroadcast(true);
            // At 100 ms per wait and 32 receive attempts, collection stops after roughly 3.2 s at
            // most. It can end sooner when responses keep arriving.
            setTimeout(100);
	        // Packet sending (broadcast)
	        for(int i=0; i<DISCOVERY_PACKET_SENDING_COUNT; i++){
                // The same packet is sent several times, so one device may answer more than once;
                // repeated replies from the same IP are added to the result only once.
                send(ds, destAddress, packet);	        
            }
            // converting packet(Response)
            for(int i=0; i<32 ;i++){
                // A null result is a timeout or an error; the loop keeps going and does not stop
                // early.
                varbind[] vb = receive(ds);

	            if ( vb != null ){
	                // Use the sender address of the response as the device IP
                    InetAddress ip = getFromIP();
                    AsnOctets asnVal = new AsnOctets(ip);
                    varbind vb2 = new varbind(IP, asnVal);
	                if (vb2 != null){
	                    // 'DevSet'  create
	                	DevSet dev = new DevSet();
	                	dev.set(vb2);
	                	
	                    // Set connection status
	                	dev.setConnection(true);

	                    // A null macAddress throws here, and the exception ends discovery with
	                    // only the devices added so far.
	                    if ( ! macAddress.equals("")){
	                        //EX. Macアドレスが同じものを取得
	                        String ipdev = dev.getIp();
	                        // Sends a separate unicast query on a new socket and resets the
	                        // timeout to 200 ms, so later receive attempts wait longer.
	                        String mac = getMibValue(ipdev, MyOID.MAC);
	                        // The MAC is compared as hex text, ignoring case. Which separators it
	                        // contains, if any, depends on AsnOctets.toHex().
	                        if (mac.equalsIgnoreCase(macAddress)){
	                        	al.add(dev);
	                            // Only the first device whose MAC matches is returned.
	                            break;
	                        }
	                    }else if (al.stream().noneMatch(dev::ipEquals)){
	                        al.add(dev);
	                    }
	                }
                }
            }

            // 4. Close socket
            ds.close();

        }catch (Exception e){
            // When an exception occurs the socket is not closed.
            e.printStackTrace();
        }
        return al;
    }

    /**
     * Gets value of input MIB.
     *
     * @param ipAddress IP address of target device.
     * @param mib MIB you want to get
     *
     * @return Value of input MIB. In case of error, zero length string.
     */
    public String getMibValue(String ipAddress, String mib){

        // An empty string means no value; it covers timeouts, errors and a MAC that is not octets.
        String retValue = "";
        DatagramSocket ds = null;

        try{
            // 1.Create DatagramSocket
            ds = new DatagramSocket();
            // With 32 attempts at 200 ms each, the wait is at most about 6.4 s when nothing
            // arrives.
            setTimeout(200);
            // 2. Creates request packet.
            DevSet requestPacket = new DevSet();
            requestPacket.addVarbind(mib);
            byte[] packet = encReqPacket(requestPacket.getVarbinds());
            varbind[] vb = null;
            DevSet r = null;

            // 3.1 Sends packet
            for(int i=0; i<DISCOVERY_PACKET_SENDING_COUNT; i++){
                send(ds, ipAddress, packet);
            }
            // 3.2 Parsing (Response)
            for(int i=0; i< 32; i++){
        			vb = receive(ds);
        			if (vb != null){
                        r = decodeVarbindToDevSet(vb);
                        break;
        			}
        			int errCode = getWhatErr();
            		// A positive error code from the last receive ends the wait right away instead
            		// of using up all the attempts.
            		if ( errCode > 0 ){
        				break;
        			}
            }

            // 4. Gets value of input MIB
            if (r != null){
                varbind tmpvb = null;
                tmpvb = r.getVarbind(mib);
                if (tmpvb != null){
                	// A MAC is returned as hex because the raw octets would not print as readable
                	// text.
                	if (mib.equals(MyOID.MAC)){
	                	AsnObject obj = tmpvb.getValue();
	                	if (obj instanceof AsnOctets){
		                    AsnOctets ao = (AsnOctets)obj;
		                    retValue = ao.toHex();
	                	}
                	}else{
                        retValue = tmpvb.getValue().toString();
                	}
                }
            }

            // 5. Closes socket
            ds.close();
        }catch (Exception e){
            if (ds != null) ds.close();
            e.printStackTrace();
        }

        // This guards against a value whose toString() returned null.
        if(retValue == null) retValue = "";

        return retValue;
    }

    /**
     * Gets "Model Name"
     *
     * @param devSet For setting this Model Name
     *
     * @return Send result.
     */
    public boolean getModelName(DevSet devSet){
        boolean bRet = false;

        try{
            // 1.Create DatagramSocket
            DatagramSocket ds = new DatagramSocket();
            setTimeout(200);
            // The device IP is expected to be in devSet already, normally from discovery.
            String destAddress = devSet.getIp();

            // 2. Creates model name request packet.
            DevSet requestPacket = new DevSet();
            requestPacket.addVarbind(MyOID.MODEL);
            byte[] packet = encReqPacket(requestPacket.getVarbinds());
            varbind[] vb = null;

            DevSet r = null;

            // 3.1 Sends packet.
            send(ds, destAddress, packet);

            // 3.2 Converting packet(Response)
            for(int i=0; i<PACKET_SENDING_AND_RECEIVING_COUNT ;i++){
                vb = receive(ds);
                if (vb != null){
                    r = decodeVarbindToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0 ) {
                    break;
                }
            }

            // 4.Stores latest model name in input 'devSet'
            if (r != null){
                varbind tmpvb = null;
                tmpvb = r.getVarbind(MyOID.MODEL);
                if (tmpvb != null){
                    // The value is stored as its string form wrapped in octets, whatever ASN type
                    // the device sent back.
                    AsnOctets ao = new AsnOctets(tmpvb.getValue().toString());
                    devSet.setVarbind(MyOID.MODEL, ao);
                    bRet = true;
                }
            }
            // 5.Close socket.
            ds.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        // Returns false on a timeout, an error response or a missing varbind.
        return bRet;
    }

    /**
     * HasScanner
     *
     * @param devSet For setting this Model
     *
     * @return Send result.
     */
    public boolean getHasScanner(DevSet devSet){
        boolean bRet = false;

        try{
            // 1.Create DatagramSocket
            DatagramSocket ds = new DatagramSocket();
            setTimeout(200);
            String destAddress = devSet.getIp();

            // 2. Creates request packet.
            DevSet requestPacket = new DevSet();
            requestPacket.addVarbind(MyOID.SCANNER);
            byte[] packet = encReqPacket(requestPacket.getVarbinds());
            varbind[] vb = null;

            DevSet r = null;

            // 3.1 Sends packet.
            send(ds, destAddress, packet);

            // 3.2 Converting packet(Response)
            for(int i=0; i<PACKET_SENDING_AND_RECEIVING_COUNT ;i++){
                vb = receive(ds);
                if (vb != null){
                    r = decodeVarbindToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0 ) {
                    break;
                }
            }

            // 4. Stores scanner flag in input 'devSet'
            if (r != null){
                varbind tmpvb = null;
                tmpvb = r.getVarbind(MyOID.SCANNER);
                if (tmpvb != null){
                    // The flag is read from the decoded response through getScanner(), not from
                    // tmpvb, and stored as 1 or 0.
                    boolean b = r.getScanner();
                    if (b){
                        AsnInteger ao = new AsnInteger(1);
                        devSet.setVarbind(MyOID.SCANNER, ao);
                    }else{
                        AsnInteger ao = new AsnInteger(0);
                        devSet.setVarbind(MyOID.SCANNER, ao);
                    }
                    bRet = true;
                }
            }
            // 5.Close socket.
            ds.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Converted packet[] to DevSet
     *
     * @param vbs packet
     *
     * @return DevSet
     */
    DevSet decodeVarbindToDevSet(varbind[] vbs){
        DevSet dev = null;
        // Only the first varbind is checked. A value of "AsnNull" means the device has no such
        // object, and null is returned.
        String str = vbs[0].getValue().toString();
            if ( !str.equals("AsnNull") ){
	            for(int i=0 ; i<vbs.length ; i++){

	                //IP
	                String oid = vbs[i].getOid().toString();
	                // A device-reported IP is replaced with the response's source address, which
	                // may differ from what the device reports.
	                if ( oid.equals(MyOID.IP) ){
	                    if (getFromIP() != null){
        	                AsnOctets val = new AsnOctets(getFromIP());
        	                varbind vb = new varbind(MyOID.IP, val);
        	                vbs[i] = vb;
	                    }
	                }
	            }

            //DevSet
            dev = new DevSet();
            dev.set(vbs);
            dev.setConnection(true);
            }
        return dev;
    }

    /**
     * HasEmulation
     *
     * @param devSet For setting this Model
     *
     * @return Send result.
     */
    public boolean getHasEmulation(DevSet devSet){
        // The request reuses r, adding one OID and removing it each pass, so every packet carries
        // exactly one index.
        DevSet r = new DevSet();
        varbind[] vb = null;
        boolean bOK = false;
        try{
            // 1.Create DatagramSocket
            DatagramSocket ds = new DatagramSocket();
            setTimeout(200);
            String destAddress = devSet.getIp();
            String oid;
            // Probes indexes 1 through 45 and stops at the first index that gets no response.
            for (int i=1 ; i<46 ;i++){
                oid = "1.3.6.1.2.1.43.15.1.1.2.1." + i;

                r.addVarbind(oid);
                byte[] packet = encReqPacket(r.getVarbinds());
                vb = null;
                // 3.1 Sends packet.
                send(ds, destAddress, packet);

                // 3.2 Converting packet(Response)
                for(int j=0; j<PACKET_SENDING_AND_RECEIVING_COUNT ;j++){
                    vb = receive(ds);
                    if (vb != null){
                        break;
                    }
                    if (getWhatErr() > 0){
                         break;
                    }
            	}
                if (vb != null){
                    // Throws ClassCastException if the value is not an integer; the catch below
                    // then skips the rest and the devSet is left unchanged.
                    AsnInteger a = (AsnInteger)vb[0].getValue();
                    // Any index reporting 6 marks the device as 1; otherwise it is 0.
                    if (a.getValue() == 6){
	                    bOK = true;
	                }
                }
                r.removeVarbind(oid);
                if (vb == null)break;
            }

            if (bOK){
            	AsnInteger ao = new AsnInteger(1);
            	devSet.setVarbind(MyOID.EMULATION_, ao);
            }else{
            	AsnInteger ao = new AsnInteger(0);
    			devSet.setVarbind(MyOID.EMULATION_, ao);
            }
            // 5.Close socket.
            ds.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        // Always returns true, even after a timeout or an exception.
        return true;
    }

    /**
     * Has Duplex ?
     *
     * @param devSet For setting this Duplex information
     *
     * @return Send result.
     */
    public boolean getHasDuplex(DevSet devSet){
        DevSet r = new DevSet();

        varbind[] vb = null;
        boolean bOK = false;

        try{
            // 1.Create DatagramSocket
            DatagramSocket ds = new DatagramSocket();
            setTimeout(200);
            String destAddress = devSet.getIp();
            String oid;

            // Probes indexes 1 through 5 and stops at the first index that gets no response.
            for (int i=1 ; i<6 ;i++){
                oid = "1.3.6.1.2.1.43.13.4.1.9.1." + i;

                r.addVarbind(oid);
                byte[] packet = encReqPacket(r.getVarbinds());
                vb = null;

                // 3.1 Sends packet.
                send(ds, destAddress, packet);

                // 3.2 Converting packet(Response)
                for(int j=0; j<PACKET_SENDING_AND_RECEIVING_COUNT ;j++){
                    vb = receive(ds);
                    if (vb != null){
                        break;
                    }
                    if (getWhatErr() > 0 ) {
                        break;
                    }
            	}
                if (vb != null){
                    AsnInteger a = (AsnInteger)vb[0].getValue();
                    // A value of 3 or 4 at any index marks the device as 1.
                    if (a.getValue() == 3 || a.getValue() == 4){
	                    bOK = true;
	                }
                }

                r.removeVarbind(oid);

                if (vb == null)break;
            }

            if (bOK){
            	AsnInteger ao = new AsnInteger(1);
            	devSet.setVarbind(MyOID.DUPLEX_, ao);
            }else{
            	AsnInteger ao = new AsnInteger(0);
    			devSet.setVarbind(MyOID.DUPLEX_, ao);
            }

            // 5.Close socket.
            ds.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        // Always returns true, even after a timeout or an exception.
        return true;
    }



    /**
     * Gets MAC address, display, node name, location and color information.
     *
     * @param devSet For setting this information
     *
     * @return Send result.
     */
    public boolean getSeveralInfo(DevSet devSet){
        boolean bRet = false;
        DevSet r = new DevSet();
        varbind[] vbs = null;

        try{
            // 1.Create DatagramSocket
            DatagramSocket ds = new DatagramSocket();
            setTimeout(200);
            String destAddress = devSet.getIp();

            // All five values come back in one response.
            r.addVarbind(MAC);                 // Macアドレス
            r.addVarbind(DISP);
            r.addVarbind(NODE);
            r.addVarbind(LOCATION);            // 場所
            r.addVarbind(COLOR);
            byte[] packet = encReqPacket(r.getVarbinds());
            // 3.1 Sends packet.
            send(ds, destAddress, packet);

            // 3.2 Converting packet(Response)
            for(int i=0; i<PACKET_SENDING_AND_RECEIVING_COUNT ;i++){
                // Unlike the other queries, this one does not stop early on an error code. It
                // waits through all 10 attempts, about 2 s.
                vbs = receive(ds);
                if (vbs != null){
                    // Response varbinds are merged straight into the caller's devSet.
                    devSet.set(vbs);
                    bRet = true;
                    break;
                }
            }
            
            // 5.Close socket.
            ds.close();

            
        }catch (Exception e){
            e.printStackTrace();
        }

        return bRet;
    }
}
