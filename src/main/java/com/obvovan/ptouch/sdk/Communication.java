/*
 * Abstract base for talking to a printer over an input/output stream pair: it turns a bitmap,
 * file, PDF page or raw command list into print data, sends it copy by copy, and reads 32-byte
 * status replies on a helper thread under a timeout. Results collect in mError, and progress is
 * posted as Messages to mHandler. The reader threads and the polling methods share mIsRead and
 * mReadSucceed, and the status bytes land in mStatusData32. createPrinterModel must run before
 * creatData or sendDataToPrinter, because both use mpModel and mpStatus. Template transfer follows
 * the same send-then-read-status pattern through hook methods that subclasses override.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class Communication {
    /**
     * Copied into Message.what by sendMessage, so every message from one instance carries the same
     * code and its text names the event.
     */
    public int mMsgType;
    public boolean mIsGetStatus;
    public InputStream mInStream;
    public OutputStream mOutStream;
    public Handler mHandler;
    public Parameter mPrinterParam;
    public String mFilePath;
    public Bitmap mBitmap;
    /**
     * Selects the path in creatData and dataTransfer: 0 is a bitmap, 1 and 2 are a file at
     * mFilePath parsed by PrintData, 3 is the raw mByteCommand list, and 4 is a PDF at mFilePath
     * printed from page mPDFPageNum.
     */
    public int mDataType;
    public Status mpStatus;
    public PrinterModel mpModel;
    /**
     * Filled by ReadThread, then handed to mpStatus.setStatusData or template.setStatusData; each
     * new status read overwrites it.
     */
    public byte[] mStatusData32 = new byte[32];
    public ArrayList<Byte> mByteCommand;
    /**
     * Only a completed or failed step assigns it. sendDataToPrinter and transferStart treat
     * ERROR_NONE as success, so it must already hold ERROR_NONE when a job begins, or a clean run
     * still reports an error.
     */
    public PrinterInfo.ErrorCode mError;
    public int mBattery = -1;
    /**
     * mIsRead is true while a reader thread is running, and the polling methods wait for it to
     * fall back to false; mReadSucceed then tells them whether the read worked.
     */
    public boolean mIsRead;
    public boolean mIsThreadEnd;
    public boolean mReadSucceed;
    public int mPDFPageNum = 1;
    /**
     * Only types 0 and 4 build data here; every other type returns true at once, because
     * dataTransfer builds its data on each send. A pending cancel stops the build before any
     * message is sent.
     */
    public boolean creatData() {
        int iRet = 0;
        boolean bRet = true;
        int dithering_mode = 0;

        if (mIsCancel) {
            mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
            return false;
        }

        if (mDataType == 0 || mDataType == 4) {
            dithering_mode = getDitheringModeInt();

            sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
            if (mDataType == 0) {
                iRet = mpModel.createPrnData(mBitmap, dithering_mode);
            } 
            else if (mDataType == 4) {
                iRet =  mpModel.createPrnData(mFilePath, Printer.byteFilePath, dithering_mode, mPDFPageNum);
            }
            // createPrnData's return code becomes an error code: for example 2 gives
            // ERROR_SET_OVER_MARGIN and false, and both 1 and 4 map to out of memory.
            switch (iRet) {
            case 0:
                bRet = true;
                break;
            case 1:
                mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
                bRet = false;
                break;
            case 2:
                mError = PrinterInfo.ErrorCode.ERROR_SET_OVER_MARGIN;
                bRet = false;
                break;
            case 3:
                mError = PrinterInfo.ErrorCode.ERROR_NO_SD_CARD;
                bRet = false;
                break;
            case 4:
                mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
                bRet = false;
                break;
            case 5:
                mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
                bRet = false;
                break;
            case 6:
                mError = PrinterInfo.ErrorCode.ERROR_WRONG_CUSTOM_INFO;
                bRet = false;
                break;
            default:
                // Case 0 is handled above, so every other unknown code, such as 7 or -1, ends here
                // as out of memory.
                if (iRet != 0) {
                    mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
                    bRet = false;
                }
                break;
            }
            // Sent whether the build succeeded or not, so listeners always see the start and end
            // messages as a pair.
            sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
        }

        return bRet;
    }

    /**
     * Turns the halftone setting into the int that createPrnData expects: threshold is 0, pattern
     * dither is 1 and error diffusion is 2. Any other value also falls to 0.
     */
    public int getDitheringModeInt() {
    	switch (mPrinterParam.getHalftone()) {
    	case PATTERNDITHER:
    		return (1);
    	case ERRORDIFFUSION:
    		return (2);
    	case THRESHOLD:
    	default:
    		return (0);
    	}
    }

    /**
     * Sends one copy and returns whether the flush worked. Types 0 and 4 resend the data that
     * creatData buffered in mpModel, in the model's write size. Types 1 and 2 parse the file again
     * on every call. Type 2 posts no progress messages. An unknown type sends nothing and returns
     * false.
     */
    public boolean dataTransfer() {
        boolean bRet = false;

        if (mDataType == 0) {    // Data type = Bitmap
            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            bRet = mpModel.getPrintData().flushBuffer(mOutStream, mpModel.getWriteSize());
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        } else if (mDataType == 1) {
            sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
            PrintData printData = new PrintData();
            // Returning here skips the END_CREATE_DATA message, and the caller turns the false
            // into a communication error.
            if (printData.createPrnData(mFilePath) == null) return false;
            sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            bRet = printData.flushBuffer(mOutStream, printData.buffer.length);
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        } else if (mDataType == 3) {
            sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
            PrintData printData = new PrintData(mByteCommand);
            sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            bRet = printData.flushBuffer(mOutStream, printData.buffer.length);
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        } else if (mDataType == 4) {  // Data type is PDF
            sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
            bRet = mpModel.getPrintData().flushBuffer(mOutStream, mpModel.getWriteSize());
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
        } else if (mDataType == 2) {
            PrintData printData = new PrintData();
            if (printData.createPrnData(mFilePath) == null) return false;
            bRet = printData.flushBuffer(mOutStream, printData.buffer.length);
        }

        return bRet;
    }

    public abstract void startCommunication();

    /**
     * Sends at least one copy even if the copy count is 0 or less, because the count is checked
     * only after the first send. With 2 copies on a model that reads status: send, count 1, wait
     * for OK, wait for paper, send, count 0, wait for OK, done. Models that read no status get
     * their copies sent back to back.
     */
    public void sendDataToPrinter() {
        Status.ProcessStatus process;

        int copy = mPrinterParam.getNumberOfCopies();

        while (true) {
            if (mIsCancel) {
                mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
                break;
            }

            // send binary data to printer
            if (!dataTransfer()) {
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                break;
            }

            copy--;

            if (statusRequestCheck()) {
                // wait for status from printer
                while (true) {
                    // 180 * 1000 ms lets the printer take up to three minutes, polled in 1800
                    // steps of 100 ms, before the job fails.
                    if (readPrinterStatus(180 * 1000)) {
                        mpStatus.setStatusData(mStatusData32);
                        process = mpStatus.checkStatus();

                        // send message
                        if (process == Status.ProcessStatus.PROCESS_COOLING_START) {
                            sendMessage(PrinterInfo.Msg.MESSAGE_START_COOLING);
                        }
                        if (process == Status.ProcessStatus.PROCESS_COOLING_END) {
                            sendMessage(PrinterInfo.Msg.MESSAGE_END_COOLING);
                        }
                        if (process == Status.ProcessStatus.PROCESS_WAIT_PEEL) {
                            sendMessage(PrinterInfo.Msg.MESSAGE_WAIT_PEEL);
                        }
                        // Any error other than paper empty stops all remaining copies. For paper
                        // empty on the models isPJ600 lists, a type 3 job clears the error and
                        // stops waiting; other jobs restore the copy and keep reading status. All
                        // other models stop.
                        if (process == Status.ProcessStatus.PROCESS_ERROR_OCCURED) {
                            mError = mpStatus.getError();
                            if (mError != PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY) {
                                copy = 0;
                                break;
                            } else if (isPJ600()) {
                                if (mDataType == 3) {
                                    mError = PrinterInfo.ErrorCode.ERROR_NONE;
                                    break;
                                }
                                // Undoes the decrement above, so the copy that ran out of paper is
                                // sent again once a later status reply ends the wait.
                                copy++;
                            } else {
                                copy = 0;
                                break;
                            }
                        }
                        // Only these two replies mean the copy is finished; every other status
                        // keeps the inner loop reading.
                        if (process == Status.ProcessStatus.PROCESS_REPLY_OK || process == Status.ProcessStatus.PROCESS_REPLY_EDIT) {
                            break;
                        }
                    } else {
                        mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                        copy = 0;
                        break;
                    }
                }

                // Between copies the printer must report ready; if not, the loop ends with mError
                // as waitForPaperPrinting left it.
                if (copy > 0) {
                    if (!waitForPaperPrinting()) {
                        break;
                    }
                }

            }

            if (copy <= 0) {
                break;
            }
        }

        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
            sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
        } else {
            sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
        }

        System.gc();
    }

    /**
     * Pairs each model family with its status parser and data builder. An unlisted model leaves
     * mpStatus and mpModel unchanged, so a status object must already exist for setModel below.
     */
    public void createPrinterModel(PrinterInfo.Model modelName) {
        // create status instance
        // create model instance
        switch (modelName) {
        case TD_2120N:
        case TD_2130N:
        case TD_2020:
            mpStatus = new TdStatus();
            mpModel = new PrinterTD();
            break;
        case PJ_522:
        case PJ_523:
        case PJ_520:
        case PJ_560:
        case PJ_562:
        case PJ_563:
        case PJ_622:
        case PJ_623:
        case PJ_662:
        case PJ_663:
            mpStatus = new PjStatus();
            mpModel = new PrinterPocketJet();
            break;
        case QL_580N:
        case QL_710W:
        case QL_720NW:
            mpStatus = new QlStatus();
            mpModel = new PrinterQL();
            break;
        case RJ_4030:
        case RJ_4040:
            mpStatus = new RjStatus();
            mpModel = new PrinterRJ();
            break;
        case MW_140BT:
        case MW_145BT:
        case MW_260:
            mpStatus = new MwStatus();
            mpModel = new PrinterMPrint();
            break;
        default:
            break;
        }
        mpStatus.setModel(modelName);
    }

    /**
     * Does nothing when no handler is set. Otherwise the event travels as the constant's toString
     * text in msg.obj.
     */
    public void sendMessage(PrinterInfo.Msg message) {
        if (mHandler == null) {
            return;
        }

        Message msg = new Message();
        msg.what = mMsgType;
        msg.obj = message.toString();
        mHandler.sendMessage(msg);
    }

    /**
     * The six models listed get no status read after each copy in sendDataToPrinter; every other
     * model waits for a reply.
     */
    public boolean statusRequestCheck() {
        switch (mPrinterParam.getModel()) {
        case PJ_522:
        case PJ_523:
        case PJ_520:
        case PJ_560:
        case PJ_562:
        case PJ_563:
            return false;
        default:
            return true;
        }
    }

    /**
     * True only for the three models that createPrinterModel pairs with QlStatus.
     */
    public boolean isLabelPrinter() {
        switch (mPrinterParam.getModel()) {
        case QL_580N:
        case QL_710W:
        case QL_720NW:
            return true;
        default:
            return false;
        }
    }

    /**
     * True only for the three models that createPrinterModel pairs with TdStatus.
     */
    public boolean isSupportPeeler() {
        switch (mPrinterParam.getModel()) {
        case TD_2020:
        case TD_2120N:
        case TD_2130N:
            return true;
        default:
            return false;
        }
    }

    /**
     * Picks the four models for which sendDataToPrinter resends a copy after a paper-empty error.
     */
    public boolean isPJ600() {
        switch (mPrinterParam.getModel()) {
        case PJ_622:
        case PJ_623:
        case PJ_662:
        case PJ_663:
            return true;
        default:
            return false;
        }
    }

    /**
     * Writes the three-byte request and flushes it, and the caller then collects the reply with
     * readPrinterStatus. A failure in either write or flush returns false without the END message.
     */
    public boolean statusRequest() {
        byte[] statusRequest = { 0x1B, 0x69, 0x53 };
        sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_STATUS_REQUEST);
        try {
            mOutStream.write(statusRequest);
        } catch (IOException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in write method.");
            return false;
        }

        try {
            mOutStream.flush();
        } catch (IOException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in flush method.");
            return false;
        }
        sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_STATUS_REQUEST);
        return true;
    }

    ReadThread mReadStatus;

    /**
     * Runs ReadThread and polls every 100 ms, up to time / 100 times; 5000 gives 50 polls, about
     * five seconds. When the thread clears mIsRead, this waits for the thread to exit and returns
     * mReadSucceed. On timeout it closes mInStream, waits for the thread and returns false, and
     * the stream stays closed afterward.
     */
    public boolean readPrinterStatus(int time) {
        mReadStatus = new ReadThread();
        mReadStatus.start();
        for (int i = 0; i < (time / 100); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            // ReadThread keeps mIsRead true for one second after the bytes arrive, so even a fast
            // reply returns here after about a second.
            if (!mIsRead) {
                while (mReadStatus.isAlive()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                mReadStatus = null;
                if (mReadSucceed) {
                    return true;
                }
                return false;
            }
        }
        try {
            // Closes the stream so the reader's pending read can end; the loop below then waits
            // for the thread to exit.
            mInStream.close();
        } catch (IOException e) {
        }
        while (mReadStatus.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        mReadStatus = null;
        return false;
    }

    /**
     * Reads exactly 32 status bytes into mStatusData32. mReadSucceed stays true unless the read
     * throws or the stream ends, and mIsRead is cleared only at the very end of run.
     */
    public class ReadThread extends Thread {
        private void readStatus() {
            int readByteAll = 0;
            int readByte = 0;
            try {
                // Loops until all 32 status bytes arrive; a read returning 0 adds nothing, and
                // the end of the stream ends the read as an IOException does.
                while (readByteAll < 32) {
                    readByte = mInStream.read(mStatusData32, readByteAll, mStatusData32.length - readByteAll);
                    if (readByte > 0) {
                        readByteAll += readByte;
                    } else if (readByte < 0) {
                        throw new IOException("end of stream");
                    }
                }
            } catch (IOException e) {
                Log.e("Brother Print SDK", "IOException is catched in read method.");
                mReadSucceed = false;
            }
        }

        @Override
        public void run() {
            mIsRead = true;
            mReadSucceed = true;
            sendMessage(PrinterInfo.Msg.MESSAGE_START_READ_PRINTER_STATUS);
            readStatus();
            try {
                // This one-second pause keeps mIsRead true a little longer, which delays
                // readPrinterStatus by the same amount.
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                Log.e("Brother Print SDK", "InterruptedException is catched in sleep method.");
            }
            sendMessage(PrinterInfo.Msg.MESSAGE_END_READ_PRINTER_STATUS);
            mIsRead = false;
            return;
        }
    }

    /**
     * An int argument such as wait(1000) matches this method, not Object.wait(long). An interrupt
     * cancels the job through the subclass's cancel().
     */
    public void wait(int msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            Log.e("Brother Print SDK", "InterruptedException is catched in wait method.");
            cancel();
        }
    }

    /**
     * Starts from the status already held in mpStatus. Only a paper-empty or feed/cassette-empty
     * error starts up to 10 rounds of message, request, five-second read and check; otherwise
     * nothing is sent. A reply of OK ends the loop with that reply's error. If no reply is OK,
     * mError keeps the first paper error. Each successful round takes at least about two seconds.
     */
    public void waitForPaper() {
        Status.ProcessStatus process;
        int loopCount = 0;

        // wait until paper is set
        mpStatus.checkStatus();
        mError = mpStatus.getError();
        if (mError == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY || mError == PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY) {
            loopCount = 10;
        } else {
            loopCount = 0;
        }
        for (int i = 0; i < loopCount; i++) {
            sendMessage(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY);

            // send status request
            if (!statusRequest()) {
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                break;
            }
            // get status from printer
            if (!readPrinterStatus(5000)) {
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                break;
            }
            mpStatus.setStatusData(mStatusData32);
            process = mpStatus.checkStatus();

            if (process == Status.ProcessStatus.PROCESS_REPLY_OK) {
                mError = mpStatus.getError();
                break;
            }
            wait(1000);
        }
    }

    /**
     * Returns true only when a status reply is OK within 20 rounds. Any error other than the two
     * paper errors ends the wait at once with that error in mError. Paper errors post PAPER_EMPTY
     * and retry after a second, and after 20 rounds the result is false with the paper error kept.
     */
    public boolean waitForPaperPrinting() {
        Status.ProcessStatus process;
        boolean ret = false;
        int loopCount = 20;
        for (int i = 0; i < loopCount; i++) {
            // send status request
            if (!statusRequest()) {
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                break;
            }
            // get status from printer
            if (!readPrinterStatus(5000)) {
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                break;
            }
            mpStatus.setStatusData(mStatusData32);
            process = mpStatus.checkStatus();
            mError = mpStatus.getError();

            if (process == Status.ProcessStatus.PROCESS_REPLY_OK) {
                ret = true;
                break;
            }
            if ((mError != PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY) && (mError != PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY)) {
                break;
            }
            sendMessage(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY);
            wait(1000);
        }
        return ret;
    }

    public abstract void cancel();

    /**
     * Number of valid rows in mTemplateHeader, set by ReadTemplateHeaderThread and capped at its
     * 99 rows; only the first 64 bytes of each 128-byte row are filled.
     */
    public int mHeaderNo = 0;
    public byte[][] mTemplateHeader = new byte[99][128];
    ReadTemplateHeaderThread mReadTemplateHeader;
    Template template;
    /**
     * Reset to 0 before each template file. templateTransfer loops while it is below the data
     * size, so an overriding sendTemplate must advance it or the loop never ends.
     */
    int templateSendSize = 0;
    boolean mIsMultiPrint = false;
    boolean mIsConnected = false;
    /**
     * Checked by creatData, by each pass of sendDataToPrinter and by templateTransfer before any
     * work starts.
     */
    boolean mIsCancel = false;

    /**
     * A key of 0 or less means there is nothing to check, so it returns true. Otherwise it sends
     * the file-list command, reads headers within five seconds and returns true if any header of
     * template type matches the key. keyClear runs on every return path, and a failed send or read
     * returns false.
     */
    public boolean templateKeyExists() {
        Template template = new Template();

        if (template.getKey() <= 0) {
            template.keyClear();
            return true;
        }

        // Send 'File list' command.
        if (template.fileListCmd(mOutStream)) {
            if (readTemplateHeader(5000)) {
                // Read template default header information.
                for (int i = 0; i <= (mHeaderNo - 1); i++) {
                    // Check file type of header information.
                    if (template.isTemplate(mTemplateHeader[i])) {
                        if ((template.keyMatch(mTemplateHeader[i]))) {
                            template.keyClear();
                            return true;
                        }
                    } else {
                        continue;
                    }
                }
            }
        }
        template.keyClear();
        return false;
    }

    /**
     * Works like readPrinterStatus but polls once a second, so 5000 gives five checks. Unlike that
     * method, it sets ERROR_COMMUNICATION_ERROR itself on a failed read or a timeout.
     */
    public boolean readTemplateHeader(int time) {
        mReadTemplateHeader = new ReadTemplateHeaderThread();
        mReadTemplateHeader.start();

        for (int i = 0; i < (time / 1000); i++) {
            if (!mIsRead) {
                while (mReadTemplateHeader.isAlive()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                    }
                }
                mReadTemplateHeader = null;

                if (mReadSucceed) {
                    return true;
                }

                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return false;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }

        try {
            mInStream.close();                                                                
        } catch (IOException e) {
        }

        while (mReadTemplateHeader.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        mReadTemplateHeader = null;

        mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        return false;
    }

    /**
     * Reads a two-byte file count and then 64 bytes per file. Only the first count byte is used,
     * so the count is 0 to 255. For a count of 3 it reads 192 bytes and copies offsets 0, 64 and
     * 128. For a count of 120 it reads all 7680 bytes but keeps 99 entries.
     */
    public class ReadTemplateHeaderThread extends Thread {
        @Override
        public void run() {
            mIsRead = true;
            mReadSucceed = true;

            int readByteAll = 0;
            int readByte = 0;
            byte[] recvFilCount = new byte[2];

            // Initialize
            mHeaderNo = 0;

            try {
                // Read the file count(2 bytes).
                while (readByteAll < 2) {
                    readByte = mInStream.read(recvFilCount, readByteAll, 2 - readByteAll);
                    if (readByte > 0) {
                        readByteAll += readByte;
                    } else if (readByte < 0) {
                        throw new IOException("end of stream");
                    }
                }

                // Save the file count.
                mHeaderNo = recvFilCount[0] & (0xff);

                // Read the template default header information.
                // (Data of file information:64 bytes * FileCount)
                if (mHeaderNo > 0) {
                    readByteAll = 0;
                    byte[] recvAll = new byte[(64 * mHeaderNo)];
                    byte[] recvData = new byte[64];

                    while (readByteAll < (64 * mHeaderNo)) {
                        readByte = mInStream.read(recvAll, readByteAll, (64 * mHeaderNo) - readByteAll);
                        if (readByte > 0) {
                            readByteAll += readByte;
                        } else if (readByte < 0) {
                            throw new IOException("end of stream");
                        }
                    }

                    // Keeps the copy loop inside the 99 rows of mTemplateHeader, after the full
                    // reply has been drained from the stream.
                    mHeaderNo = Math.min(mHeaderNo, mTemplateHeader.length);

                    for (int i = 0; i <= (mHeaderNo - 1); i++) {
                        System.arraycopy(recvAll, (64 * i), mTemplateHeader[i], 0, recvData.length);
                    }

                }
            } catch (IOException e) {
                Log.e("Brother Print SDK", "IOException is catched in read method.");
                mReadSucceed = false;
            }
            mIsRead = false;
        }
    }

    /**
     * The default hooks send nothing and report success. The template steps below call them in
     * order, and a subclass overrides them for its transport.
     */
    protected boolean transferSendCheck() {
        return true;
    }

    protected boolean templateInitCmd() {
        return true;
    }

    protected boolean templateFileStatusCmd() {
        return true;
    }

    protected boolean sendTemplateHeader() {
        return true;
    }

    protected boolean sendTemplate(int templateDataSize) {
        return true;
    }

    protected boolean closeConnection() {
        return true;
    }

    /**
     * After the start and file-status commands, whose results are ignored, it reads a status reply
     * within 10 seconds and unzips mFilePath. For each file in the archive it opens the file,
     * sends its header, reads and checks a status reply, then sends the data in pieces, reading a
     * reply for each piece within three minutes. The first false stops everything.
     */
    protected boolean templateTransfer() {
        boolean bRet = true;
        int templateDataSize;

        if (mIsCancel) {
            mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
            return false;
        }

        sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_TEMPLATE);

        // Send 'Start processing' command.
        templateInitCmd();

        // Send 'File Status' command.
        templateFileStatusCmd();

        // wait for status from translator.
        bRet = readPrinterStatus(10 * 1000);
        if (bRet) {
            template.setStatusData(mStatusData32);
            if (template.unzipFile(mFilePath)) {
                for (int i = 0; i < template.pd3FileList.size(); i++) {
                    bRet = template.fileOpen(template.pd3FileList.get(i));
                    if (bRet) {
                        // Send template header.
                        bRet = sendTemplateHeader();
                        if (bRet) {
                            // wait for status from translator.
                            bRet = readPrinterStatus(10 * 1000);
                            if (bRet) {
                                template.setStatusData(mStatusData32);
                                bRet = template.checkTrans();
                                if (bRet) {
                                    templateDataSize = template.getDataSize();
                                    templateSendSize = 0;
                                    while (templateSendSize < templateDataSize) {
                                        bRet = sendTemplate(templateDataSize);
                                        if (bRet) {
                                            // wait for status from translator.
                                            bRet = readPrinterStatus(180 * 1000);
                                        }
                                        if (bRet) {
                                            template.setStatusData(mStatusData32);
                                        }
                                        if (bRet) {
                                            bRet = template.checkTrans();
                                        }
                                        if (!bRet) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!bRet) {
                        break;
                    }
                }
            }
        }
        // The template's own error takes precedence; a generic communication error is set only
        // when the template reports none.
        if (!bRet) {
            // Set the communication error.
            if (template.getError() == PrinterInfo.ErrorCode.ERROR_NONE) {
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            }
        }
        return bRet;
    }

    /**
     * Creates a fresh Template, so each transfer starts from new state, and always calls
     * closeConnection even if the transfer never ran. The return value of templateTransfer is
     * ignored: success is judged from mError, then from the template's error, and
     * END_SEND_TEMPLATE is sent only when both are ERROR_NONE.
     */
    protected boolean transferStart() {
        template = new Template();

        if (transferSendCheck()) {
            templateTransfer();
        }

        closeConnection();

        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
            mError = template.getError();
        }
        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
            sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_TEMPLATE);
            return true;
        }
        return false;
    }

}
