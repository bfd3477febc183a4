/*
 * Drives a USB-attached printer through Android's USB host API. setUsbManager picks the first
 * attached device whose vendor and product IDs match the listed constants. startCommunication then
 * runs a CommunicationThread that opens that device, does one job chosen by mDataType, and closes
 * the connection. setDevice finds bulk IN and OUT endpoints on interface 0 and claims it. Every
 * write goes through WriteToEndPiont, and status reads are bulk transfers on the IN endpoint into
 * mStatusData32, which mpStatus or template then judges. The manager and device are static, so all
 * instances share the selected device.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;
import com.obvovan.ptouch.sdk.Status.ProcessStatus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * Class for executing borh printing and getting printer status using USB.
 *
 */
@TargetApi(12)
public class ComUsb extends Communication{
	
	/**
	 * Static, so the manager and device chosen by setUsbManager are seen by every instance of this
	 * class.
	 */
	public static UsbManager mUsbManager;
	public static UsbDevice mDevice;

	
	/**
	 * Endpoints and connection filled by setDevice; all three are cleared at the start of each
	 * setDevice call, and closeConnection nulls the connection.
	 */
	private UsbEndpoint mEndPointOut;
	private UsbEndpoint mEndPointIn;
	private UsbDeviceConnection mConnection;
	
	/**
	 * isBrotherPrinter accepts a device only if it has this vendor ID and one of the product IDs
	 * below.
	 */
	private static final int VENDORID_BROTHER = 0x04f9;
	
	private static final int PRODUCTID_MW140BT = 0x2010;
	private static final int PRODUCTID_MW145BT = 0x203B;
	private static final int PRODUCTID_MW260 =	0x2024;

	private static final int PRODUCTID_PJ622 = 0x203D;
	private static final int PRODUCTID_PJ623 = 0x203E;
	private static final int PRODUCTID_PJ662 = 0x203F;
	private static final int PRODUCTID_PJ663 = 0x2040;
	private static final int PRODUCTID_PJ522 = 0x2032;
	private static final int PRODUCTID_PJ523 = 0x2033;
	private static final int PRODUCTID_PJ520 = 0x2034;
	private static final int PRODUCTID_PJ560 = 0x2035;
	private static final int PRODUCTID_PJ562 = 0x2036;
	private static final int PRODUCTID_PJ563 = 0x2037;
	private static final int PRODUCTID_RJ4030 = 0x2045;
	private static final int PRODUCTID_RJ4040 = 0x2046;
	private static final int PRODUCTID_RJ3050 = 0x2068;
	private static final int PRODUCTID_RJ3150 = 0x2069;
	private static final int PRODUCTID_QL580N = 0x2029;
	private static final int PRODUCTID_QL710W = 0x2043;
	private static final int PRODUCTID_QL720NW = 0x2044;
	private static final int PRODUCTID_TD2020 = 0x2055;
	private static final int PRODUCTID_TD2120N = 0x2057;
	private static final int PRODUCTID_TD2130N = 0x2058;
	private static final int PRODUCTID_PT_E550W = 0x2060;
	private static final int PRODUCTID_PT_P750W = 0x2062;
	
	private static final int PRODUCTID_TD4100N = 0x203a;
	private static final int PRODUCTID_TD4000 = 0x2039;
	
	/**
	 * Base delays for the transfer loops; call sites multiply them, e.g. READ_WAIT_TIME * 12 =
	 * 60000.
	 */
	final int READ_WAIT_TIME = 5000;
	final int INPUTEP_WAIT_TIME = 500;
	final int OUTPUTEP_WAIT_TIME = 2000;
	
	/**
	 * Set UsdbManager
	 * @param usbManager
	 * @return ture if Brother printer is found, otherwise false
	 */
	public boolean setUsbManager(UsbManager usbManager){
		
		// Clearing first means a failed scan leaves getUsbDevice returning null rather than a
		// device found earlier.
		mDevice = null;
		mUsbManager = usbManager;
		
		if(mUsbManager == null)
			return false;
		
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> it = deviceList.values().iterator();
		// Stops at the first match; with several matching devices, the one chosen depends on the
		// map's iteration order.
		while(it.hasNext()){
			UsbDevice device = it.next();
			
			if(isBrotherPrinter(device)){
				mDevice = device;
				return true;
			}
		}
		
		return false;
		
	}
	/**
	 * get UsbDevice
	 * @return UsbDevice If the Brother printer is connected, UsbDevice is returned, otherwise nulll
	 */
	public UsbDevice getUsbDevice(){
		return mDevice;
	}
	
	@Override
	protected boolean closeConnection() {
		
		// During a multi-print run the connection stays open across jobs, so closing is skipped
		// and success is still reported.
		if(mIsMultiPrint)
			return true;
		
		if(mConnection != null){
			mConnection.close();
			mIsConnected = false;
			mConnection = null;
		}
		
		return true;
	}
	
	private boolean isBrotherPrinter(UsbDevice device){
		
		if(device == null)
			return false;
		
		// The vendor must match before the product switch is consulted; e.g. product 0x2044 with
		// any other vendor ID is rejected.
		if(device.getVendorId() != VENDORID_BROTHER)
			return false;
		
		switch(device.getProductId()){
		case PRODUCTID_MW140BT:
		case PRODUCTID_MW145BT:
		case PRODUCTID_MW260:	
		case PRODUCTID_PJ622:
		case PRODUCTID_PJ623:
		case PRODUCTID_PJ662:
		case PRODUCTID_PJ663:
		case PRODUCTID_PJ522:
		case PRODUCTID_PJ523:
		case PRODUCTID_PJ520:
		case PRODUCTID_PJ560:
		case PRODUCTID_PJ562:
		case PRODUCTID_PJ563:
		case PRODUCTID_RJ4030:
		case PRODUCTID_RJ4040:
		case PRODUCTID_RJ3050:
		case PRODUCTID_RJ3150:
		case PRODUCTID_QL580N:
		case PRODUCTID_QL710W:
		case PRODUCTID_QL720NW:
		case PRODUCTID_TD4100N:		
		case PRODUCTID_TD4000:		
		case PRODUCTID_TD2020:		
		case PRODUCTID_TD2120N:
		case PRODUCTID_TD2130N:
		case PRODUCTID_PT_E550W:
		case PRODUCTID_PT_P750W:
			return true;
		default:
			return false;
		}
	}
	
	private boolean setDevice(){
		
		// A connection kept open for multi-print is reused without searching the endpoints again.
		if(mIsConnected)
			return true;
		
		sendMessage(Msg.MESSAGE_START_CONNECT);
		mConnection = null;
		mEndPointOut = null;
		mEndPointIn = null;
		
		if(mDevice == null || mUsbManager == null)
			return false;
		
		if(mDevice.getInterfaceCount() == 0)
			return false;
		
		
		// Only the first interface is searched; its bulk endpoints are sorted by direction, and a
		// later bulk endpoint of the same direction replaces an earlier one.
		UsbInterface mInterface = mDevice.getInterface(0);
		
		for(int i = 0; i < mInterface.getEndpointCount(); i++){
			
			UsbEndpoint ep = mInterface.getEndpoint(i);
			
			if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
				
				if(ep.getDirection() == UsbConstants.USB_DIR_OUT)
					mEndPointOut = ep;
				else
					mEndPointIn = ep;
			}
		}
		
		// A missing OUT endpoint always fails; a missing IN endpoint is tolerated only when
		// statusRequestCheck() returns false, the case in which printStart skips the status
		// exchange.
		if(mEndPointOut == null || mEndPointIn == null){
			if(statusRequestCheck() || mEndPointOut == null)
				return false;
		}
		
		mConnection = mUsbManager.openDevice(mDevice);
		
		// If the device can't be opened or interface 0 can't be force-claimed, any opened
		// connection is closed before failing.
		if(mConnection == null || !mConnection.claimInterface(mInterface, true)){
			closeConnection();
			return false;
		}
		
		sendMessage(Msg.MESSAGE_END_CONNECTED);
		
		// mIsConnected is set only for multi-print, so a single job opens the device again on
		// every run.
		if(mIsMultiPrint)
			mIsConnected = true;
		return true;
		
	}
	
	/**
	 * Sends writeByte bytes from writeBuff in chunks of 1000 bytes, or 64 for label printers, each
	 * bulkTransfer allowed OUTPUTEP_WAIT_TIME. Here timeout counts loop passes, not milliseconds,
	 * and is raised to at least buffer length / chunk + 1; e.g. a 3000-byte buffer in 1000-byte
	 * chunks gets at least 4 passes. A partial write advances the offset by the count returned; a
	 * non-positive return just uses up a pass.
	 */
	private boolean WriteToEndPiont(byte[] writeBuff,int writeByte, int timeout){
		
		byte data[];
		int iWriteAllByte = writeByte;
		int iWriteByte = 0;
		int iWriteByteMax = 1000;
		int iCount = 0;
		
		if(isLabelPrinter()){
			iWriteByteMax = 64;
		}
		
		data = new byte[iWriteByteMax];
		
		if(timeout < (writeBuff.length / iWriteByteMax) + 1)
			timeout = (writeBuff.length / iWriteByteMax) + 1;
		
		// Whole chunks go out while more than one chunk's worth remains; the last write, of 1 up
		// to a full chunk, must be accepted whole or the call fails.
		while(iWriteAllByte > iWriteByteMax){
			
			System.arraycopy(writeBuff, iCount, data, 0, data.length);
			iWriteByte = mConnection.bulkTransfer(mEndPointOut, data, iWriteByteMax, OUTPUTEP_WAIT_TIME);
			
			if(iWriteByte > 0){
				iWriteAllByte -= iWriteByte;
				iCount +=  iWriteByte;
			}
			
			if(timeout-- <=  0)
				return false;
			
		}
		
		System.arraycopy(writeBuff, iCount, data, 0, iWriteAllByte);
		
		iWriteByte = mConnection.bulkTransfer(mEndPointOut, data, iWriteAllByte, OUTPUTEP_WAIT_TIME);
		
		if(iWriteByte != iWriteAllByte)
			return false;
		
		return true;
	}
	
	@Override
	public boolean statusRequest(){
		
		// Three-byte status request; its reply is read separately by readPrinterStatus into
		// mStatusData32.
		byte[] com = {0x1B, 0x69 ,0x53};
		
		sendMessage(Msg.MESSAGE_START_SEND_STATUS_REQUEST);
		
		if(!WriteToEndPiont(com, com.length, READ_WAIT_TIME))
			return false;
		
		sendMessage(Msg.MESSAGE_END_SEND_STATUS_REQUEST);
		return true;
	}
	
	@Override
	public boolean readData(int readByte, byte[] readBuffer,int time) {
		
		// A missing or too-small buffer fails with a communication error; bulkTransfer fills the
		// caller's readBuffer in place.
		if(readBuffer == null || readBuffer.length < readByte){
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}
		
		readBuffer = readResponse(READ_WAIT_TIME, readByte, readBuffer);
		
		if(readBuffer == null){
			return false;
		}
			
		
		return true;
	}
	
	/**
	 * Retries one bulk read of exactly readSize bytes, each attempt allowed INPUTEP_WAIT_TIME * 2,
	 * calling wait(INPUTEP_WAIT_TIME) between attempts and taking 500 off timeout. E.g. timeout
	 * 5000 allows 11 attempts before null. A short read is not accumulated: each retry reads the
	 * whole size again into the start of readBuff.
	 */
	private byte[] readResponse(int timeout, int readSize, byte readBuff[]){
		
		int iReadAllByte = 0;
		
		if(readSize <= 0 || readBuff == null || readBuff.length < readSize)
			return null;
			
		while(iReadAllByte < readSize){
			
			iReadAllByte = mConnection.bulkTransfer(mEndPointIn, readBuff, readSize, INPUTEP_WAIT_TIME * 2);
			
			if(iReadAllByte == readSize)
				return readBuff;
			
			if(timeout <= 0)
				return null;
			
			wait(INPUTEP_WAIT_TIME);
			timeout -= INPUTEP_WAIT_TIME;
		}
		
		if(iReadAllByte != readSize)
			return null;
		
		return null;
	}
	
	/**
	 * Fills mStatusData32 with one full-length bulk read, retrying with a 100 step taken off
	 * timeout each time; e.g. READ_WAIT_TIME * 2 = 10000 allows 101 attempts. The end message is
	 * sent only on success.
	 */
	@Override
	public boolean readPrinterStatus(int timeout){
		
		int iReadAllByte = 0;
		
		sendMessage(Msg.MESSAGE_START_READ_PRINTER_STATUS);
		
		while(iReadAllByte < mStatusData32.length){
			
			iReadAllByte = mConnection.bulkTransfer(mEndPointIn, 
					mStatusData32, 
					mStatusData32.length, 
					INPUTEP_WAIT_TIME * 2);
			
			if(iReadAllByte == mStatusData32.length)
				break;
			
			if(timeout <= 0)
				return false;
			
			wait(INPUTEP_WAIT_TIME/5);
			timeout -= (INPUTEP_WAIT_TIME/5);			
		}
		
		if(iReadAllByte != mStatusData32.length){
			return false;
		}
		
		sendMessage(Msg.MESSAGE_END_READ_PRINTER_STATUS);
		
		return true;
	}
	
	
	/**
	 * The payload depends on mDataType: 0 and 4 send the model's prepared buffer up to
	 * getWriteSize(), 1 builds data from mFilePath and fails before sending if that returns null,
	 * and 3, 6 and 7 wrap mByteCommand. Any other value sends nothing and returns false. Each
	 * write's pass budget is OUTPUTEP_WAIT_TIME * 30 = 60000.
	 */
	@Override
	public boolean dataTransfer(){
		
		boolean bRet = false;
		
		if(mDataType == 0){
			
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			bRet = WriteToEndPiont(mpModel.getPrintData().getBuffer(),mpModel.getWriteSize(),OUTPUTEP_WAIT_TIME * 30);
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
			
		}else if(mDataType == 1){
			
			sendMessage(Msg.MESSAGE_START_CREATE_DATA);
			PrintData data = new PrintData();
			if (data.createPrnData(mFilePath) == null) return false;
			sendMessage(Msg.MESSAGE_END_CREATE_DATA);
			
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			bRet = WriteToEndPiont(data.getBuffer(),data.getBuffer().length,OUTPUTEP_WAIT_TIME * 30);
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
			
		}
		else if(mDataType == 3 
				|| mDataType == 6
				|| mDataType == 7){
			
			PrintData data = new PrintData(mByteCommand);
			
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			bRet = WriteToEndPiont(data.getBuffer(), data.getBuffer().length, OUTPUTEP_WAIT_TIME * 30);
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
			
		}
		else if(mDataType == 4){
			
			sendMessage(Msg.MESSAGE_START_SEND_DATA);
			bRet = WriteToEndPiont(mpModel.getPrintData().getBuffer(), mpModel.getWriteSize(), OUTPUTEP_WAIT_TIME * 30);
			sendMessage(Msg.MESSAGE_END_SEND_DATA);
			
		}

		return bRet;
	}
	
	private boolean enablePrinting(){
		
		// Label printers, TD_4000 and TD_4100N get one request and up to six status reads,
		// stopping at the first status that allows USB data. Other models take one read with a
		// 60000 budget and accept whatever came back, leaving the verdict to printStart.
		if(isLabelPrinter() || Parameter.mPrinter == Model.TD_4000 || Parameter.mPrinter == Model.TD_4100N){
			
			if(!statusRequest())
				return false;
			
			for(int count = 0; count < 6; count++){
			
				if(!readPrinterStatus(READ_WAIT_TIME * 2))
					return false;
				
				mpStatus.setStatusData(mStatusData32);
				
				if(mpStatus.canSendUsbData())
					return true;
			}
			
			return false;
			
		}else{
			
			if(statusRequest() == false || readPrinterStatus(READ_WAIT_TIME * 12) == false)
				return false;
			
			mpStatus.setStatusData(mStatusData32);
			
			return true;
		}
	}
	
	private boolean printStart(){
		
		// With status checks, the printer must allow sending and report a printable state before
		// data is created and sent; the battery level is read over the same endpoints.
		if(statusRequestCheck()){
			
			if(!enablePrinting()){
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				return false;
			}
			
			// mIsGetStatus marks a status-only job, which skips the paper wait and the data send.
			if(!mIsGetStatus)
				waitForPaper();
			
			if(mpStatus.canUsbPrint() == false){
				mError = mpStatus.getError();
				return false;
			}
			
			mBattery = mpStatus.getBatteryLevel(mConnection, mEndPointIn, mEndPointOut);
			
			if(!mIsGetStatus && creatData())
				sendDataToPrinter();
			
			return true;
			
		}else{
			
			// Without status checks the data is sent with no status exchange, and on no error
			// wait(READ_WAIT_TIME * 2) runs before returning.
			if(!mIsGetStatus && creatData())
				sendDataToPrinter();
			
			if(mError == ErrorCode.ERROR_NONE){
				wait(READ_WAIT_TIME * 2);
			}
			
			return true;
		}
	}

	/**
	 * An MW_260 must pass the firmware check before status is read. The Bluetooth step runs when
	 * the reply is OK or the only error is wrong label, no cassette, wrong cassette direction or
	 * empty paper; mDataType 6 writes settings, 7 reads them into btPre. A failure without a
	 * specific error ends as a communication error.
	 */
	@Override
	protected boolean updateBleutoothSettingStart() {
		
		boolean ret = false;
		mError = ErrorCode.ERROR_NONE;
		
		if(isCheckedMW_260TypeA() == false){
			mError = ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
			return false;
		}
		
		if(statusRequest() == false || readPrinterStatus(READ_WAIT_TIME) == false){
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}
		
		mpStatus.setStatusData(mStatusData32);
		
		if(mpStatus.checkStatus() == ProcessStatus.PROCESS_REPLY_OK
				|| mpStatus.getError() == ErrorCode.ERROR_WRONG_LABEL
				|| mpStatus.getError() == ErrorCode.ERROR_NO_CASSETTE
				|| mpStatus.getError() == ErrorCode.ERROR_WRONG_CASSETTE_DIRECT
				|| mpStatus.getError() == ErrorCode.ERROR_PAPER_EMPTY){
			
			Bluetooth_21 bt21 = new Bluetooth_21();
			
			if(mDataType == 6){
				updatePrinterBluetoothSetting(bt21);
				ret = true;
			}else if(mDataType == 7){
				btPre = getBluetoothSettingFromPrinter(bt21);
				ret = true;
			}else
				mError = ErrorCode.ERROR_INVALID_PARAMETER;
		}
			
		if(ret == false && mError == ErrorCode.ERROR_NONE)
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			
		return ret;
	}
	
	/**
	 * Reads status into template and the battery level, then asks for the firmware version only
	 * when status bytes 3 and 4 hold 0x32 and 0x34; if that command is not sent the check passes
	 * with no version test.
	 */
	@Override
	protected boolean transferSendCheck() {
		
		if(statusRequest() == false || readPrinterStatus(OUTPUTEP_WAIT_TIME * 5) == false){
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}
		
		template.setStatusData(mStatusData32);
		mBattery = mpStatus.getBatteryLevel(mConnection, mEndPointIn, mEndPointOut);
		
		if(firmVersionCmd() == false)
			return true;
		
		if(readPrinterStatus(OUTPUTEP_WAIT_TIME * 5) == false){
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}
		
		template.setStatusData(mStatusData32);
		
		if(template.versionCheck() == false){
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}
			
		return true;
	}
	
	/**
	 * Models other than MW_260 always pass; an MW_260 passes only if the version command is sent
	 * and template.versionCheck() accepts the reply, so unlike transferSendCheck, not sending the
	 * command fails here.
	 */
	@Override
	protected boolean isCheckedMW_260TypeA(){
		
		if(Parameter.mPrinter != Model.MW_260)
			return true;
		
		if(statusRequest() == false || readPrinterStatus(OUTPUTEP_WAIT_TIME * 5) == false)
			return false;
		
		Template template = new Template();
		
		template.setStatusData(mStatusData32);
		mBattery = mpStatus.getBatteryLevel(mConnection, mEndPointIn, mEndPointOut);
		
		if(firmVersionCmd() == false || readPrinterStatus(OUTPUTEP_WAIT_TIME * 5) == false)
			return false;
		
		template.setStatusData(mStatusData32);
		
		if(template.versionCheck() == false)
			return false;

	
		return true;
	}
	
	@Override
	protected boolean templateInitCmd() {
		
		if(WriteToEndPiont(Template.INIT_COMMAND, Template.INIT_COMMAND.length, READ_WAIT_TIME) == true)
			return true;
		
		return false;
	}
	
	@Override
	protected boolean templateFileStatusCmd(){
		
		if(WriteToEndPiont(Template.FILE_STATUS_COMMAND, Template.FILE_STATUS_COMMAND.length, READ_WAIT_TIME) == true)
			return true;
		
		return false;
	}
	
	private boolean templateDownloadCmd(){
		
		if(WriteToEndPiont(Template.DOWNLOAD_COMMAND, Template.DOWNLOAD_COMMAND.length, READ_WAIT_TIME) == true)
			return true;
		
		return false;
	}
	
	/**
	 * The && order means the version command is written only after status bytes 3 and 4 match.
	 */
	@Override
	protected boolean firmVersionCmd() {
		
		if(mStatusData32[3] == 0x32				
				&& mStatusData32[4] == 0x34
				&& WriteToEndPiont(Template.FIRM_VERSION_COMMAND, Template.FIRM_VERSION_COMMAND.length, READ_WAIT_TIME) == true)
			return true;
		
		return false;
	}
	
	@Override
	protected boolean enableTransferMode(){
		
		boolean ret = true;
		
		// Only RJ_3050 and RJ_3150 query the transfer mode: a one-byte reply of 0x01 triggers the
		// change command, other replies leave the mode as it is, and no reply fails.
		if(Parameter.mPrinter == Model.RJ_3050
				|| Parameter.mPrinter == Model.RJ_3150){
			
			if(WriteToEndPiont(Template.CHECK_TRANSFER_MODE, Template.CHECK_TRANSFER_MODE.length, READ_WAIT_TIME)){
					
				byte rev[] = readResponse(READ_WAIT_TIME * 2,1);
					
				if(rev != null){
					if(rev[0] == 0x01)
						ret = WriteToEndPiont(Template.CHANGE_TRANSFER_MODE, Template.CHANGE_TRANSFER_MODE.length, READ_WAIT_TIME);
				}else
					ret = false;
			}
		}
		
		return ret;
		
	}
	
	@Override
	protected boolean sendTemplateHeader(){
		
		if(templateDownloadCmd() == false)
			return false;
		
		byte buffer[] = template.getTemplateHeader();
		
		if(WriteToEndPiont(buffer, buffer.length, READ_WAIT_TIME) == false)
			return false;
		
		return true;
	}
	
	/**
	 * Sends the smaller of template.byteArrayToInt() and the bytes of templateDataSize not yet
	 * counted in templateSendSize, as frames of a 4-byte length from intToByteArray followed by up
	 * to 200 data bytes; e.g. 450 bytes go as 200, 200 and 50. templateSendSize keeps its total
	 * across calls, while index restarts at 0 in buff each call.
	 */
	@Override
	protected boolean sendTemplate(int templateDataSize){
		
		int iSendNativeSize = 0;
		int iWriteByteMax = 8 * 25;
		int index = 0;
		byte byteWriteByte[] = new byte[4];
		byte buff[] =  template.getTemplateData();
		
		iSendNativeSize = template.byteArrayToInt();
		
		if(iSendNativeSize > (templateDataSize - templateSendSize))
			iSendNativeSize = templateDataSize - templateSendSize;
		
		while(iSendNativeSize > 0){
			
			iWriteByteMax = iSendNativeSize;
			
			if(iSendNativeSize > (8 * 25))
				iWriteByteMax = (8 * 25);
			
			byteWriteByte = template.intToByteArray(iWriteByteMax);//send data size
			
			if(WriteToEndPiont(byteWriteByte, byteWriteByte.length, READ_WAIT_TIME) == false)
				return false;
			
			byte data[] = new byte[iWriteByteMax];
			
			System.arraycopy(buff, index, data, 0, data.length);
			
			if(WriteToEndPiont(data,data.length,READ_WAIT_TIME) == false)
				return false;
			
			iSendNativeSize -= iWriteByteMax;
			index +=  iWriteByteMax;
			templateSendSize +=  iWriteByteMax;
		}
		
		System.gc();
		
		return true;
	}
	
	@Override
	public void cancel(){
		closeConnection();
	}
	
	@Override
	public void startCommunication() {
		// Each start takes a fresh Parameter and a new thread, then returns at once; the end of
		// the job shows in mIsThreadEnd.
		mPrinterParam = new Parameter();
		CommunicationThread communicationTread = new CommunicationThread();
		communicationTread.start();
	}
	
	/**
	 * 
	 * Class to thread for communication
	 *
	 */
	public class CommunicationThread extends Thread{
		
		@Override
		public void run(){
			
			// Results of a previous run are reset first, so a stale battery level, error or status
			// bytes are not reported.
			mBattery = -1;
			mError = ErrorCode.ERROR_NONE;
			Arrays.fill(mStatusData32, (byte)0x00);
			mIsThreadEnd = false;
			
			createPrinterModel(mPrinterParam.getModel());
			
			// mDataType 2 runs the template transfer, 6 and 7 the Bluetooth settings, and any
			// other value the print path; the connection is closed afterwards whatever the
			// outcome.
			if(setDevice() == false)
				mError = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			else{
				if(mDataType == 2)
					transferStart();
				else if(mDataType == 6
						|| mDataType == 7)
					updateBleutoothSettingStart();
				else
					printStart();
			}
			
			closeConnection();
			// Set last, after closeConnection, so a caller polling this flag sees a finished job
			// whose connection has been closed.
			mIsThreadEnd = true;
		}
		
	}
}
