/*
 * Builds the byte sequences that change a printer's Bluetooth settings (SSP, authentication,
 * power-save mode), plus fixed request arrays, each paired with an expected reply size, for
 * reading the version and setting results. createSettingChangeCommand asks a private builder for
 * one Command per setting. A builder leaves its Command without data when the setting is
 * unchanged. The method then frames the collected data between a raster-switch prefix and an
 * update trailer.
 */
package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.BluetoothPreference.AuthMode;
import com.obvovan.ptouch.sdk.BluetoothPreference.PowerSaveMode;
import com.obvovan.ptouch.sdk.BluetoothPreference.SSP;

import java.util.ArrayList;
import java.util.List;

public class Bluetooth_21 {

    /**
     * Prefix written at the start of every settings command; UPDATE_COMMAND is written after the
     * last setting.
     */
    public static final byte[] CHANGE_RASTER_COMMAND = { 0x1b, 0x69, 0x61, 0x01 };

    public static final byte[] UPDATE_COMMAND = { 0x55, 0x0d, 0x03 };

    /**
     * 印刷設定情報設定応答 SSP設定有無 応答
     */
    public static final byte[] RESPONSE_ENABEL_SSP_COMMAND = { 0x55, 0x0d, (byte) 0x8a };

    /**
     * 印刷設定情報設定 省電力モード設定 応答
     */
    public static final byte[] RESPONSEPOWERSAVEMODECOMMAND = { 0x55, 0x0d, (byte) 0x88 };

    /**
     * 印刷設定情報設定応答 認証方式設定 応答
     */
    public static final byte[] RESPONSEAUTHCOMMAND = { 0x55, 0x0d, (byte) 0x89 };

    public static final int sendWaitTime = 1500;

    /**
     * Pairs a request with the number of reply bytes to read: 32 for the version query and 1 for
     * each setting readback.
     */
    class ResponseCommand {

        int resSize;

        byte[] resCommand;
    }



    /**
     * Returns null if either preference is null or if no builder produced data. The auth part is
     * added only for MW_145BT when isNeedAuth is true. Layout: 4-byte prefix, the setting data in
     * list order, then the 3-byte trailer. If only SSP changes, the array is 4 + 4 + 3 = 11 bytes.
     */
    public byte[] createSettingChangeCommand(BluetoothPreference newBtPre, BluetoothPreference preBtPre, boolean isNeedAuth) {
        if (newBtPre == null || preBtPre == null) {
            return null;
        }

        List<Command> printCommandList = new ArrayList<Command>();
        printCommandList.add(createUpdateEnabelSspCommand(newBtPre.enableSsp, preBtPre.enableSsp));
        if (Parameter.mPrinter == PrinterInfo.Model.MW_145BT && isNeedAuth == true) {
            printCommandList.add(createUpdateAuthCommand(newBtPre.enableSsp));
        }
        printCommandList.add(createUpdatePowerSaveModeCommand(newBtPre.powerMode, preBtPre.powerMode));

        int totalSize = 0;
        for (Command printCommand : printCommandList) {
            totalSize += printCommand.getDataLength();
        }
        if (totalSize == 0) {
            return null;
        }

        byte[] commandData = new byte[CHANGE_RASTER_COMMAND.length + UPDATE_COMMAND.length + totalSize];
        System.arraycopy(CHANGE_RASTER_COMMAND, 0, commandData, 0, CHANGE_RASTER_COMMAND.length);

        int dataSize = CHANGE_RASTER_COMMAND.length;
        for (Command printCommand : printCommandList) {
            // combine takes the current write offset, and its return value becomes the offset for
            // the next part, so the trailer lands right after the last data.
            dataSize = printCommand.combine(commandData, dataSize);
        }

        System.arraycopy(UPDATE_COMMAND, 0, commandData, dataSize, UPDATE_COMMAND.length);

        printCommandList.clear();

        if (totalSize == 0) {
            commandData = null;
        }

        return commandData;
    }

    public ResponseCommand createGetVersionCommand() {
        ResponseCommand res = new ResponseCommand();
        res.resCommand = new byte[] { 0x1b, 0x69, 0x58, 0x53, 0x31, 0x01, 0x00 };

        res.resSize = 32;

        return res;
    }

    public ResponseCommand createResponseEnabelSspCommand() {
        ResponseCommand res = new ResponseCommand();
        // Readback requests are CHANGE_RASTER_COMMAND followed by the matching RESPONSE_* bytes
        // declared above.
        res.resCommand = new byte[] { 0x1b, 0x69, 0x61, 0x01, 0x55, 0x0d, (byte) 0x8a };
        res.resSize = 1;
        return res;
    }

    public ResponseCommand createResponsePowerSaveModeCommand() {
        ResponseCommand res = new ResponseCommand();
        res.resCommand = new byte[] { 0x1b, 0x69, 0x61, 0x01, 0x55, 0x0d, (byte) 0x88 };
        res.resSize = 1;
        return res;
    }

    public ResponseCommand createResponseAuthCommand() {
        ResponseCommand res = new ResponseCommand();
        res.resCommand = new byte[] { 0x1b, 0x69, 0x61, 0x01, 0x55, 0x0d, (byte) 0x89 };
        res.resSize = 1;
        return res;
    }

    private Command createUpdateEnabelSspCommand(SSP newSsp, SSP preSsp) {
        Command commad = new Command();
        // Adds no bytes when the new value is NOCHANGE or equals the previous one. Otherwise it
        // sets a four-byte command ending in the new SSP code.
        if (newSsp.equals(SSP.NOCHANGE) || newSsp.equals(preSsp)) {
            return commad;
        } else {
            commad.setData(new byte[] { (byte) 0x55, (byte) 0x0d, (byte) 0x0a, (byte) newSsp.getCommand() });
            return commad;
        }
    }

    /**
     * Codes 0 to 2 are returned as given. Above 2, each PRE_ mode maps to its counterpart, and any
     * other mode becomes NOCHANGE.
     */
    public static PowerSaveMode convertNewPowerSaveModeCommand(PowerSaveMode mode) {
        if (2 < mode.getCommand()) {
            if (mode == PowerSaveMode.PRE_CONNECTION_MODE) {
                return PowerSaveMode.CONNECTION_MODE;
            } else if (mode == PowerSaveMode.PRE_ECO_MODE) {
                return PowerSaveMode.ECO_MODE;
            } else if (mode == PowerSaveMode.PRE_STANDARD_MODE) {
                return PowerSaveMode.STANDARD_MODE;
            } else {
                return PowerSaveMode.NOCHANGE;
            }
        } else {
            return mode;
        }
    }

    private Command createUpdateAuthCommand(SSP newSsp) {
        Command commad = new Command();
        // SSP enabled selects AUTH_NO_ENC_NO and disabled selects AUTH_ON_ENC_ON. Any other value
        // leaves the Command without data.
        if (newSsp.equals(SSP.ENABLE)) {
            commad.setData(new byte[] { (byte) 0x55, (byte) 0x0d, (byte) 0x09, (byte) AuthMode.AUTH_NO_ENC_NO.getCommand() });
        } else if (newSsp.equals(SSP.DISABLE)) {
            commad.setData(new byte[] { (byte) 0x55, (byte) 0x0d, (byte) 0x09, (byte) AuthMode.AUTH_ON_ENC_ON.getCommand() });
        }

        return commad;
    }

    private Command createUpdatePowerSaveModeCommand(PowerSaveMode newMode, PowerSaveMode preMode) {
        Command commad = new Command();

        if (newMode.equals(PowerSaveMode.NOCHANGE) || newMode.equals(preMode)) {
            return commad;
        } else if (2 >= preMode.getCommand() || 2 < newMode.getCommand()) {
            if (!newMode.equals(preMode)) {
                commad.setData(new byte[] { (byte) 0x55, (byte) 0x0d, (byte) 0x08, (byte) newMode.getCommand() });
            }
            return commad;
        } else if (2 < preMode.getCommand() && 2 >= newMode.getCommand()) {
            // previous mode uses the older code range (offset by 3)
            if (newMode.getCommand() + 3 != preMode.getCommand()) {
                commad.setData(new byte[] { (byte) 0x55, (byte) 0x0d, (byte) 0x08, (byte) (newMode.getCommand() + 3) });
            }
            return commad;
        }
        return commad;
    }
}
