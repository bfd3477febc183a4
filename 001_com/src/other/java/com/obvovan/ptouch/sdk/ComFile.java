/*
 * Writes finished print data to a file instead of sending it to a printer. startCommunication
 * creates a Parameter and starts CommunicationThread, which resets the job state, builds the
 * printer model and dispatches on mDataType. Print jobs go through printStart, which builds the
 * data with creatData and then calls sendDataToFile. sendDataToFile picks the byte source, writes
 * it to the path set by setSavePath, and posts start, end and result messages. The save path is
 * kept in static fields, so every instance shares it.
 */
package com.obvovan.ptouch.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Communication that writes the generated print data to a file instead of sending it to a printer.
 */
public class ComFile extends Communication {

	/**
	 * Static fields, so a path set through any ComFile instance is the one writeToFile reads when
	 * it runs.
	 */
	private static String mSaveFolder;
	private static String mSaveFile;

	/**
	 * Must be called before the thread reaches writeToFile. Otherwise writeToFile returns false
	 * and the job ends with ERROR_COMMUNICATION_ERROR.
	 */
	public void setSavePath(String saveFolder,String saveFile ) {
		ComFile.mSaveFolder=saveFolder;
		ComFile.mSaveFile=saveFile;
	}
	
	/**
	 * Returns false when the folder or file name is null or empty, or when the file cannot be
	 * created or written.
	 */
	public boolean writeToFile(byte[] data, int size) {
	    if ( mSaveFolder == null || mSaveFile == null || mSaveFolder.equals("") || mSaveFile.equals("") ) {
	    	return false;
	    }
		File newdir = new File(mSaveFolder); 
		if (!newdir.exists()) {
			// mkdir creates only the last directory level. If a parent is missing, the
			// FileOutputStream below throws FileNotFoundException and the method returns false.
			newdir.mkdir(); 
		}
		File dstFile = new File(mSaveFolder+"/"+mSaveFile);
		// Removing the old file first means the result holds only this job's bytes.
		if (dstFile.exists()) {
			dstFile.delete();
		}
		try {
			OutputStream output = null;
			output = new FileOutputStream(dstFile);
			final int DEFAULT_BUFFER_SIZE = 1024 * 4;
			int iWriteAllByte = size;
			int index=0;
			// Writes in 4096-byte chunks while more than one full chunk remains, so the final
			// write takes the 1 to 4096 bytes left, or 0 when size is 0. For example, size 10000
			// writes chunks at offsets 0 and 4096, then 1808 bytes from 8192.
			while(iWriteAllByte > DEFAULT_BUFFER_SIZE ) {
				output.write(data, index, DEFAULT_BUFFER_SIZE);
				iWriteAllByte -= DEFAULT_BUFFER_SIZE;
				index += DEFAULT_BUFFER_SIZE;
			}
			output.write(data, index, iWriteAllByte );
			output.close();
		} catch(FileNotFoundException e1) {
			return false;
			
		} catch (IOException e) {
			return false;
			
		}
		return true;
	}

  	/**
  	 * mDataType 0 and 4 write the model's buffer up to getWriteSize. Type 1 builds data from
  	 * mFilePath, and a null result skips the write through the && short-circuit. Types 3 and 5 to
  	 * 8 wrap mByteCommand, and 5 to 8 post no start or end messages. Any other type writes nothing
  	 * and leaves bSend true.
  	 */
  	private void sendDataToFile() {
		PrintData printData;
		boolean bSend=true;
		if (mDataType==0) {
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
		    bSend=writeToFile(mpModel.getPrintData().getBuffer(), mpModel.getWriteSize());
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);

		} else if (mDataType==1) {
			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
			printData = new PrintData();
			bSend = printData.createPrnData(mFilePath) != null;
			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
		    bSend = bSend && writeToFile(printData.getBuffer(), printData.getBuffer().length);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);

		} else if (mDataType==3) {
			printData = new PrintData(mByteCommand);
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
		    bSend=writeToFile(printData.getBuffer(), printData.getBuffer().length);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if ((mDataType==6)
				|| (mDataType==7)
				|| (mDataType==8) 
				|| (mDataType==5) ) {
			printData = new PrintData(mByteCommand);
		    bSend=writeToFile(printData.getBuffer(), printData.getBuffer().length);
		} else if (mDataType==4) {
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
		    bSend=writeToFile(mpModel.getPrintData().getBuffer(), mpModel.getWriteSize());
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		}
		// A failed write replaces any earlier error code, so the final message reflects both
		// earlier errors and this write.
		if ( !bSend ) {
			mError=PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}

		if ( mError == PrinterInfo.ErrorCode.ERROR_NONE ) {
			sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
		} else {
			sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
		}
		System.gc();
	}

	protected boolean printStart() {
		// Does nothing while a status request is marked active.
		if (mIsGetStatus) {
			return false;
		}
		if (creatData()) {
			sendDataToFile();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * No transfer path exists for files, so mDataType 2 writes nothing and posts no messages.
	 */
	protected boolean transferStart() {
		return false;
	}

	public void cancel() {
	}

	/*
	 * Thread start
	 */   
	public void startCommunication() {
		mPrinterParam = new Parameter();
        CommunicationThread communicationTread = new CommunicationThread(); 
        communicationTread.start(); 
	}

    public class CommunicationThread extends Thread {
        public void run()
        {
			// Clears battery, error and status bytes so no values from a previous run leak into
			// this job.
			mBattery = -1;
			mError = PrinterInfo.ErrorCode.ERROR_NONE;

			Arrays.fill(mStatusData32, (byte) 0x00);
			// mIsThreadEnd stays false while the chosen branch runs and becomes true only after it
			// returns.
			mIsThreadEnd=false;
			createPrinterModel(mPrinterParam.getModel());
			if (mDataType==2) {
				transferStart();
			} else if ((mDataType==6) ||
					(mDataType==7)) {
				updateBleutoothSettingStart();
			} else {
				printStart();
			}
			mIsThreadEnd=true;
        }
    }
}
