/*
 * Base for request and response exchanges over UDP. encReqPacket builds a request through
 * BrMessage, send transmits it to port 161, and receive waits for one datagram and decodes it
 * through decResPacket. receive and decResPacket store the sender address and the decoded error
 * status and index in fields, which subclasses read after each receive. The timeout given to
 * setTimeout applies to every later receive.
 */
package jp.co.obvovan.adev.devicefinder.lib;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public abstract class AbstractCommunication {
	String destination = "255.255.255.255";
	/**
	 * Type, request id and community are copied into every request by encReqPacket, and the
	 * community is also given to the decoder.
	 */
	byte type = (byte) 0xA0;
	int req_id = 0;
	String community = "public";
	/**
	 * Milliseconds passed to setSoTimeout; since 0 means wait indefinitely, callers set it before
	 * each exchange.
	 */
	private int timeOut = 3;
	/**
	 * -1 until a packet decodes; after that it holds the error status of the most recent decoded
	 * reply.
	 */
	private int whatErr = -1;
	private int whereErr = -1;
	private InetAddress fromIP = null;

	InetAddress getFromIP() {
		return this.fromIP;
	}

	int getWhatErr() {
		return this.whatErr;
	}

	void setTimeout(int i) {
		this.timeOut = i;
	}

	synchronized void send(DatagramSocket socket, String destination, byte[] encodedPacket) {
		try {
			if (MyUtility.debug == 2) {
				System.out.println("Send Data(byte):");
				for (int j = 0; j < encodedPacket.length; j++) {
					System.out.print(SnmpUtilities.toHex(encodedPacket[j]) + " ");
				}
				System.out.println("End Send Data(byte)");
			}

			// Name lookup happens here, and a lookup or send failure is swallowed, so the caller
			// cannot tell whether the datagram left.
			InetAddress address = InetAddress.getByName(destination);
			DatagramPacket packet = new DatagramPacket(encodedPacket,
					encodedPacket.length, address, 161);
			socket.send(packet);
		}catch(Exception e) {
                      if(MyUtility.debug == 1) {
                              e.printStackTrace();
                      }
                }
	}

	synchronized varbind[] receive(DatagramSocket socket) {
		varbind[] respVarbinds = null;
		// A datagram longer than 1024 bytes is cut to this buffer size.
		byte[] buff = new byte[1024];
		varbind[] dummy;
		try {
			socket.setSoTimeout(this.timeOut);
			DatagramPacket packet = new DatagramPacket(buff, buff.length);
			socket.receive(packet);
			// Recorded before decoding, so fromIP changes even when the reply later fails to
			// decode.
			this.fromIP = packet.getAddress();

			// The whole 1024-byte buffer, not just the received length, is handed to the decoder.
			byte[] resByte = packet.getData();
			ByteArrayInputStream bs = new ByteArrayInputStream(resByte);
			dummy = decResPacket(bs);
			//(for debug)print receive data and varbinds.
			if(MyUtility.debug == 2) {
				System.out.println("Response Data(byte):");
				for(int j=0;j<resByte.length;j++) {
					System.out.print(SnmpUtilities.toHex(resByte[j]) + " ");
				}
				System.out.println("End Response Data(byte)");
			}

			if(dummy != null) {
				if(MyUtility.debug == 1) {
					System.out.println("Response Data:");
					for(int j=0;j<dummy.length;j++) {
						System.out.println(dummy[j].toString());
					}
					System.out.println("End Response Data");
				}
				respVarbinds = dummy;
			}
			// Reached only after a successful receive; a timed-out call leaves the socket timeout
			// as it was.
			socket.setSoTimeout(0);
		} catch (SocketTimeoutException ste) {
		} catch (Exception e) {
			if (MyUtility.debug == 1) {
				e.printStackTrace();
			}
		}

		// null covers a timeout, a decode failure and an error reply alike; only getWhatErr
		// separates the error case.
		return respVarbinds;
	}

	byte[] encReqPacket(varbind[] vbs) {
		BrMessage brMess = new BrMessage();
		brMess.setAllParam(this.type, this.req_id, this.community);
		brMess.addVarbind(vbs);
		byte[] encodePacket = brMess.makePacket();
		return encodePacket;
	}

	varbind[] decResPacket(ByteArrayInputStream in) {
		varbind[] respVarbinds = null;
		try {
			AsnDecoder rpdu = new AsnDecoder();
			AsnPduSequence rpduSeq = rpdu.DecodeSNMP(in, this.community);
			this.whatErr = rpduSeq.getWhatError();
			this.whereErr = rpduSeq.getWhereError();
			// Varbinds are built only when both error status and index are 0; otherwise the result
			// is null and the fields keep the error values.
			if((this.whatErr == 0) && (this.whereErr == 0)) {
				AsnSequence varBind = rpduSeq.getVarBind();
				int size = varBind.getObjCount();
				respVarbinds = new varbind[size];
				for(int n=0;n<size;n++) {
					AsnSequence varSeq = (AsnSequence)varBind.getObj(n);
					varbind vb = new varbind(varSeq);
					respVarbinds[n] = vb;
				}
			}else {
				if(MyUtility.debug == 1) {
					System.out.println("whatError  "+ this.whatErr);
					System.out.println("whereError " + this.whereErr);
				}
			}
		}catch(Exception e) {
			if(MyUtility.debug == 1) {
                                e.printStackTrace();
                        }
		}
		return respVarbinds;
	}
}
