/*
 * Writes generated print data to a file instead of sending it to a device, using the base class's
 * model and data building. startCommunication starts a thread that resets per-job state, builds
 * the printer model and calls printStart. printStart builds the data with creatData and writes it
 * through sendDataToFile and writeToFile to the folder and file name given by setSavePath.
 * Status-only requests and template transfers (data type 2) produce no file, and cancel does
 * nothing.
 */
package com.obvovan.ptouch.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Print file generation.
 *
 * This allows you to create a print file instead of printing from a printer.A file can be handled as a printer.
 */
public class ComFile extends Communication {

    /**
     * These fields are static, so a save path set on one instance is shared by every ComFile
     * instance.
     */
    private static String mSaveFolder;
    private static String mSaveFile;

    /**
     * Stores file output destination folder and file name Settings.
     *
     * @param folderPath path
     * @param fileName filename
     *
     */
    public void setSavePath(String folderPath, String fileName) {
        mSaveFolder = folderPath;
        mSaveFile = fileName;
    }

    /**
     * File output.
     *
     * @param data Output Information
     * @param length Output Data Length
     *
     */
    public boolean writeToFile(byte data[], int length) {

        // Without both a folder and a file name, nothing is written and false is returned.
        if (mSaveFolder == null || mSaveFile == null || mSaveFolder.equals("") || mSaveFile.equals("")) {
            return false;
        }

        final int DEFAULT_BUFFER_SIZE = 4096;
        int iWriteAllByte = length;
        int index = 0;
        File newdir = new File(mSaveFolder);
        // Only the last folder level is created. If its parent is missing, opening the stream
        // below fails and false is returned.
        if(!newdir.exists()) {
            newdir.mkdir();
        }
        File dstFile = new File(mSaveFolder + "/" +  mSaveFile);
        // An existing file is deleted so the output replaces it.
        if (dstFile.exists()) {
            dstFile.delete();
        }
        try {

            OutputStream output = null;

            output = new FileOutputStream(dstFile);

            // Writes in 4096-byte chunks and then the remainder; for example, a length of 10000
            // writes 4096, 4096 and then 1808.
            while ( iWriteAllByte > DEFAULT_BUFFER_SIZE )
            {
                output.write(data, index, DEFAULT_BUFFER_SIZE);
                iWriteAllByte -= DEFAULT_BUFFER_SIZE;
                index = index + DEFAULT_BUFFER_SIZE;
            }
            output.write(data, index, iWriteAllByte);

            output.close();
        } catch (FileNotFoundException fnfe) {
            return false;
        } catch (IOException ioe) {
            return false;
        }
        return true;
    }

    /**
     * File out put data creation.
     *
     */
    private void sendDataToFile() {
        boolean bSend = true;

        // Types 0 and 4 write the model's buffer up to its write size, type 1 builds data from the
        // file at mFilePath, and type 3 wraps mByteCommand. Any other type writes nothing and
        // counts as success.
        if( mDataType == 0) {
            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            bSend = writeToFile(mpModel.getPrintData().getBuffer(),mpModel.getWriteSize());
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        } else if( mDataType == 1 ) {
            sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
            PrintData printData = new PrintData();
            bSend = printData.createPrnData(mFilePath) != null;
            sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);

            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            bSend = bSend && writeToFile(printData.getBuffer(),printData.getBuffer().length);
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        } else if( mDataType == 3 ) {
            sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
            PrintData printData = new PrintData(mByteCommand);
            sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);

            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            bSend = writeToFile(printData.getBuffer(),printData.getBuffer().length);
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        } else if( mDataType == 4 ) {
            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            bSend = writeToFile(mpModel.getPrintData().getBuffer(),mpModel.getWriteSize());
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        }
        // A failed write becomes a communication error, and the final message reports completion
        // or error based on mError.
        if( !bSend ) mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        if (mError == PrinterInfo.ErrorCode.ERROR_NONE)
            sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
        else
            sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
        System.gc();
    }

    /**
     * Print file output data start.
     *
     * @return true:normal end false:Abnormal end
     *
     */
    private boolean printStart() {

        // Status-only requests and data-building failures both return false without writing a
        // file.
        if( !mIsGetStatus ) {
            if( creatData() ) {
                sendDataToFile();
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Print by cmd.
     *
     * @return true:normal false:abnormal
     *
     */
    @Override
    protected boolean transferStart() {
        // Template transfer is never done to a file, so this always returns false.
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void startCommunication() {
        mPrinterParam = new Parameter();
        CommunicationThread communicationTread = new CommunicationThread();

        communicationTread.start();
    }

    public class CommunicationThread extends Thread
    {
        @Override
        public void run()
        {
            // Does the same per-job reset as the Bluetooth thread but with no device search;
            // mIsThreadEnd marks when the job is finished.
            mBattery = -1;
            mError = PrinterInfo.ErrorCode.ERROR_NONE;

            Arrays.fill(mStatusData32, (byte) 0);

            mIsThreadEnd = false;

            createPrinterModel(mPrinterParam.getModel());

            if( mDataType == 2 )
                transferStart();
            else
                printStart();

            mIsThreadEnd = true;
        }
    }
}
