package com.obvovan.ptouch.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Information of the status read from the printer.<br />
 * Holds the raw status bytes, the error code and the battery level.
 * <br />
 * This class is a parcelable class so that it can be passed between processes.<br />
 */
public class PrinterStatus implements Parcelable {
    /**
     * Printer status (32 byte).<br />
     */
    public byte statusBytes[] = new byte[32];

    /**
     * Error code of the printer.<br />
     */
    public PrinterInfo.ErrorCode errorCode;

    /**
     * Printer battery level.
     * Value of '-1' : Unknown
     */
    public int batteryLevel;

    /**
     * Default constructor
     */
    public PrinterStatus() {
        Arrays.fill(statusBytes, (byte)0);
        errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        batteryLevel = -1;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: bytes, error ordinal,
     * battery level.
     */
    public PrinterStatus(final Parcel in) {
        in.readByteArray(statusBytes);
        // The error travels as an enum ordinal, so both processes need the same ErrorCode
        // declaration order or the lookup can fail or mismatch.
        errorCode = PrinterInfo.ErrorCode.values()[in.readInt()];
        batteryLevel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The array is written with its length; readByteArray expects the incoming length to match
        // the 32-byte buffer.
        dest.writeByteArray(statusBytes);
        dest.writeInt(errorCode.ordinal());
        dest.writeInt(batteryLevel);
    }

    public static final Creator<PrinterStatus> CREATOR = new Creator<PrinterStatus>() {
        @Override
        public PrinterStatus createFromParcel(final Parcel in) {
            return new PrinterStatus(in);
        }

        @Override
        public PrinterStatus[] newArray(final int size) {
            return new PrinterStatus[size];
        }
    };

}
