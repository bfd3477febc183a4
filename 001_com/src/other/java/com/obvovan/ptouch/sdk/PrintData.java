/*
 * Holds printer command bytes in a buffer and sends them to an output stream on a background
 * thread, while the calling thread polls for completion and enforces a timeout. Bytes enter the
 * buffer from a file or from a byte list. flushBuffer passes the stream, byte count and
 * inter-chunk delay to SendThread through instance fields. The two threads then coordinate through
 * mIsSend, mSendSucceed and sendCountReset. The remaining methods use global settings in Parameter
 * to compute scaling and margins for placing a bitmap on paper, and feed bitmap pixels to native
 * code in horizontal strips.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PrintData {

	static {
		// Loads the native library behind byteFileWrite and makeOneBitBitmap, which cannot be
		// called until this has run.
		System.loadLibrary("createdata");
	}
	/**
	 * SendThread sets this after each chunk so that flushBuffer restarts its 180-iteration
	 * countdown, which makes the timeout measure time since the last chunk.
	 */
	private boolean sendCountReset = false;

	byte[] buffer;

	/**
	 * Set by flushBuffer and read by SendThread, so each flushBuffer call replaces the values used
	 * by the next send.
	 */
	int mWriteSize;
	int mWait;
	OutputStream mOutStream;
	/**
	 * Written by SendThread and read by the polling loop in flushBuffer.
	 */
	boolean mIsSend;
	boolean mSendSucceed;
	SendThread mSendStatus;
	int mCopy = 0;
	PrinterModel printerModel;

	int paperWidth;
    int paperHeight;
    int bitmapWidth;
    int bitmapHeight;
    int sampleSize;

	public PrintData(){

	}

	public byte[] getBuffer(){
		return buffer;
	}

	public byte[] createPrnData(String filePath){
		try {
			FileInputStream stream = new FileInputStream(filePath);
			// The array is sized from available(). The loop stops only when a write past the array
			// end throws, which the empty catch absorbs. If the file is missing, buffer keeps its
			// previous value.
			buffer = new byte[stream.available()];
			int i = 0;
			try {
				while(true)
					buffer[i++] = (byte)stream.read();
			} catch (Exception e) { }
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return buffer;
	}

	/**
	 * Each Byte is unboxed, so a null element in the list throws.
	 */
	public PrintData(ArrayList<Byte> resultbyte){
		int i = 0;
		this.buffer = new byte[resultbyte.size()];
		for(byte b: resultbyte){
			this.buffer[i++] = b;
		}
	}

	/**
	 * Only FIT_TO_PAGE changes the scale; every other mode returns 1.0. In landscape the bitmap
	 * axes are swapped. For example, paper 800x1200 with bitmap 1600x1200 gives ratios 0.5 and
	 * 1.0, so the scale is 0.5. A zero paper height makes the width ratio the result.
	 */
	public double getScale(int bitmapWidth, int bitmapHeight, int paper_width, int paper_height){
		double resizeScaleWidth = 0.0f;
		double resizeScaleHeight = 0.0f;
		double scale = 1.0f;

		if(Parameter.mPrintMode == PrinterInfo.PrintMode.FIT_TO_PAGE){

			if(Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT){
				resizeScaleWidth = paper_width/(double)bitmapWidth;
				resizeScaleHeight = paper_height/(double)bitmapHeight;
			}else{
				resizeScaleWidth = paper_width/(double)bitmapHeight;
				resizeScaleHeight = paper_height/(double)bitmapWidth;
			}

			scale = Math.min(resizeScaleWidth, resizeScaleHeight);

			if(resizeScaleHeight == 0.0f){
			    scale = resizeScaleWidth;
			}

		}

		return scale;
	}

	public boolean flushBuffer(OutputStream _dout, int size, int index, PrinterModel model){
		// mCopy selects which page slice of the buffer SendThread sends when the model supplies
		// per-page sizes.
		mCopy = index;
		printerModel = model;
		return flushBuffer(_dout, size);
	}

	public boolean flushBuffer(OutputStream _dout, int size) {

		int wait = 1;

		if(	Parameter.mPrinter == PrinterInfo.Model.PJ_522 ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_523 ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_520 ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_560 ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_562 ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_563){
			// Delay in milliseconds between chunks: 100 for the listed PJ models, 1 for all
			// others.
			wait = 100;
		}

		//Send and flush of data
		mWriteSize = size;
		mWait = wait;
		mOutStream = _dout;
		mSendStatus = new SendThread();
		mSendStatus.start();
		for (int i = 0; i < (180); i++) {
			if (sendCountReset) {
				i = 0;
				sendCountReset = false;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e){
			}

			// Once SendThread clears mIsSend, this waits for the thread to exit and returns its
			// success flag.
			if (mIsSend == false){
				while(mSendStatus.isAlive()){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				mSendStatus = null;
				if (mSendSucceed == true){
					return true;
				}
				else{
					return false;
				}
			}
		}

		//Time Out
		try{
			// On timeout the stream is closed, which makes a blocked write fail. The thread gets 5
			// seconds to end and is interrupted if it is still alive.
			mOutStream.close();
		}catch(IOException e){
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e){
		}
		if (mSendStatus.isAlive()){
			mSendStatus.interrupt();
		}
		mSendStatus = null;
		return false;

	}


	public class SendThread extends Thread{
		@Override
		public void run(){

			mIsSend = true;
			mSendSucceed = true;
			int writeByte = 0;
			int writeStartIndex = 0;
			int writeByteMax = Parameter.mWriteSizeMax;
			writeByte = mWriteSize;
			// With per-page sizes {100,200,300} and mCopy 2, this sends 300 bytes starting at
			// offset 300. Without page sizes it sends mWriteSize bytes from offset 0.
			if(printerModel != null && printerModel.pageSizeByte != null && printerModel.pageSizeByte.length > mCopy){
				writeByte = printerModel.pageSizeByte[mCopy];
				for(int i=0; i<mCopy; ++i){
					writeStartIndex += printerModel.pageSizeByte[i];
				}
			}

			try {
				// For example, 25000 bytes with a maximum of 10000 are sent as two 10000-byte
				// chunks, then the last 5000 bytes after a 1-second pause. A size equal to the
				// maximum goes straight to the final write.
				while (writeByte > writeByteMax) {
					mOutStream.write(buffer, writeStartIndex, writeByteMax);
					mOutStream.flush();
					sendCountReset = true;
					writeByte -= writeByteMax;
					writeStartIndex += writeByteMax;
					try {
						Thread.sleep(mWait);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mOutStream.write(buffer, writeStartIndex, writeByte);
				mOutStream.flush();
			} catch (IOException e) {
				Log.e("Brother Print SDK", "IOException is catched in flushBuffer method.");
				// mIsSend is still cleared afterwards, so flushBuffer sees completion and returns
				// false.
				mSendSucceed = false;
			}

			System.gc();

			mIsSend = false;

		}
	};

  //RGBwrite_START
    private static native boolean byteFileWrite(int[] buf, int sizeOfBuf, String byteFilePath, boolean writeMode);

    public static boolean byteFileWriteRGB(Bitmap bmp, int w, int h) {
		boolean iRet = true;

        final int dotSum = h * w;
        final int bit = 16;
        final int alloc_byte_size = 8388608;

        int bunkatu_su = 10;
        // The number of strips grows with image size. For example, 4000x3000 pixels gives
        // 12000000*16/8388608 = 22, which selects 100 strips.
        final int product = dotSum * bit / alloc_byte_size;
        if ((10 < product) && (product <= 30)) {
            bunkatu_su = 100;
        } else if (product > 30) {
            bunkatu_su = 1000;
        }

        // Rows that do not divide evenly into the strips are written in one extra strip after the
        // loop.
        final int tate_su = h / bunkatu_su;
        final int amari_tate_su = h % bunkatu_su;

		try {
			boolean writeMode = false;
			int Loop;
			for (Loop = 0; Loop < bunkatu_su; Loop++) {
				int[] pixels = new int[tate_su * w];
				bmp.getPixels(pixels, 0, w, 0, Loop * tate_su, w, tate_su);
				byteFileWrite(pixels, tate_su * w, Printer.byteFilePath, writeMode);
				// Only the first native write receives false; every later write receives true.
				writeMode = true;
			}
			if (amari_tate_su > 0) {
				int[] pixels = new int[amari_tate_su * w];
				// Loop equals bunkatu_su here, so the leftover rows start right after the last
				// full strip.
				bmp.getPixels(pixels, 0, w, 0, Loop * tate_su, w, amari_tate_su);
				byteFileWrite(pixels, amari_tate_su * w, Printer.byteFilePath, writeMode);
			}

		}catch(java.lang.Exception e){
			iRet = false;
		}
        return iRet;
    }
  //RGBwrite_END

    public static native byte[] makeOneBitBitmap(String path, int print_width, int print_length,
      int margin_dots, int bothends_margin, boolean orientationLandscape, double make_scale,
	  int halftone_int, int th_1bit, int feed_margin);

	/**
	 * In landscape, horizontal alignment and the left margin supply the top offset. Example
	 * MIDDLE: paper 1000 and bitmap 600 give 200. The result is negative when the bitmap is larger
	 * than the paper, which marginCheck rejects.
	 */
	public int getTopMargin(int paperHeight, int bitmapHeight){
		int topMargin = 0;
		if(Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT){
			switch(Parameter.mVAlign){
			case TOP:
				topMargin = Parameter.mMargin.top;
				break;
			case MIDDLE:
				topMargin = (paperHeight - bitmapHeight)/2;
				break;
			case BOTTOM:
				topMargin = paperHeight- bitmapHeight;
				break;
			default:
				break;
			}
		}else{
			switch(Parameter.mAlign){
			case LEFT:
				topMargin = Parameter.mMargin.left;
				break;
			case CENTER:
				topMargin = (paperHeight - bitmapHeight)/2;
				break;
			case RIGHT:
				topMargin = paperHeight- bitmapHeight;
				break;
			default:
				break;
			}
		}

		return topMargin;
	}

	public int getPaperLeftMargin(int paperHeightWithoutMargin){
		int leftMarginPaper = 0;
		Paper paper = new Paper();

        //Position the paper within the printer's image area.
        switch(Parameter.mPaperPosition){
		case LEFT:
			leftMarginPaper = 0;
			break;
		case CENTER:
			// Centres the paper inside the image area of a new Paper. An area of 1200 with paper
			// 1000 gives 100.
			leftMarginPaper = (paper.getImageArea()-paperHeightWithoutMargin)/2;
			break;
		case RIGHT:
			leftMarginPaper = paper.getImageArea()-paperHeightWithoutMargin;
			break;
        default:
        	break;
        }

        return leftMarginPaper;
	}

	/**
	 * Despite the local variable name, this returns the left offset. Landscape TOP anchors the
	 * image at the far edge: paper 1000, bitmap 600 and top margin 50 give 350.
	 */
	public int getLeftMargin(int paperWidth, int BitmapWidth){
		int rightMargin = 0;
		if(Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT){
			switch(Parameter.mAlign){
	        case LEFT:
	        	rightMargin = Parameter.mMargin.left;
	        	break;
	        case CENTER:
	        	rightMargin = (paperWidth - BitmapWidth)/2;
	        	break;
	        case RIGHT:
	        	rightMargin = paperWidth - BitmapWidth;
	        	break;
	        default:
	        	break;
	        }
		}else{
			switch(Parameter.mVAlign){
	        case TOP:
	        	rightMargin = paperWidth - (BitmapWidth + Parameter.mMargin.top);
	        	break;
	        case MIDDLE:
	        	rightMargin = (paperWidth - BitmapWidth)/2;
	        	break;
	        case BOTTOM:
	        	rightMargin = 0;
	        	break;
	        default:
	        	break;
	        }
		}
		return rightMargin;
	}

	/**
	 * Fails when either offset is negative or the image overruns the paper on either axis. For
	 * example, offset 300 plus width 800 exceeds a width of 1000.
	 */
	public boolean marginCheck(int image_width, int image_length, int rightMargin, int leftMargin, int paper_width, int paper_length){
		if (rightMargin < 0 || leftMargin < 0){
			return false;
		}

		if ((rightMargin + image_width) > paper_width || (leftMargin + image_length) > paper_length){
			return false;
		}

		return true;
	}
}
