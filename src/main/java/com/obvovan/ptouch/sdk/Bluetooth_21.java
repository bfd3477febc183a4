package com.obvovan.ptouch.sdk;

import android.util.Log;

import com.obvovan.ptouch.sdk.connection.BaseConnect;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Bluetooth_21 {
	private BaseConnect mConnect;
	private PrinterInfo mPrinterInfo;

	public Bluetooth_21(BaseConnect connect, PrinterInfo printerinfo) {
		this.mConnect = connect;
		this.mPrinterInfo = printerinfo;
	}

	class ResponseCommand {
		int resSize;
		byte[] resCommand;
	}

	/**
	 * Get BluetoothSetting from printer.
	 * 
	 * @return BluetoothSetting object
	 */
	protected BluetoothPreference getBluetoothSettingFromPrinter() {

		boolean ret = true;
		BluetoothPreference pre = new BluetoothPreference();
		int sendCommand = 0x07;

		// Get Bluetooth Setting from printer
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_GET_BLUETOOTH_SETTING);
		// Get SSP mode
		ret = mConnect.send(new byte[] {0x1b, 0x69, 0x61, 0x01, 0x55, 0x0d, (byte) 0x8a}, sendCommand,
				mPrinterInfo.timout.sendTimeoutSec * 1000);
		byte[] readBuffer = new byte[1];
		if (ret) {
			ret = mConnect.receive(readBuffer, 1,
					mPrinterInfo.timout.receiveTimeoutSec * 1000, true);
		}
		if (ret) {
			pre.enableSsp = BluetoothPreference.SSP.getSsp(readBuffer[0]);
		} else {
			Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}

		if (Printer.mCancel && !ret) {
			return null;
		}
		// Get Power Save Mode
		ret = mConnect.send(new byte[] {0x1b, 0x69, 0x61, 0x01, 0x55, 0x0d, (byte) 0x88}, sendCommand,
				mPrinterInfo.timout.sendTimeoutSec * 1000);
		if (ret) {
			ret = mConnect.receive(readBuffer, 1,
					mPrinterInfo.timout.receiveTimeoutSec * 1000, true);
		}
		if (ret) {
			pre.powerMode = BluetoothPreference.PowerSaveMode.getPowerSaveMode(readBuffer[0]);
		} else {
			Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_GET_BLUETOOTH_SETTING);

		return pre;
	}

	/**
	 * Update new Bluetooth setting to printer. <br>
	 * Set new Bluetooth setting value that want to change. Don't want to change
	 * set prohibition.
	 * 
	 * @return Execution result (true:success/false:failure)
	 */
	protected boolean updatePrinterBluetoothSetting(BluetoothPreference newBt) {

		if (newBt.enableSsp == BluetoothPreference.SSP.NOCHANGE
				&& newBt.powerMode == BluetoothPreference.PowerSaveMode.NOCHANGE) {
			return true;
		}

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_UPDATE_BLUETOOTH_SETTING);
		// get the current setting.
		BluetoothPreference preBt = getBluetoothSettingFromPrinter();
		boolean isNeedAuthChange = needBluetoothAuthChange();
		if (Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return false;
		}

		// get the change setting command
		byte[] sendCommand = createSettingChangeCommand(newBt, preBt,
				isNeedAuthChange);

		if (sendCommand == null) {
			return true;
		}

		// send new setting to printer
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);

		boolean ret = mConnect.send(sendCommand, sendCommand.length,
				mPrinterInfo.timout.sendTimeoutSec * 1000);

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);

		if (Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE || !ret) {
			Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return false;
		}

		try {
			if (mPrinterInfo.port == PrinterInfo.Port.USB) {
				Thread.sleep(6000);
			} else {
				Thread.sleep(3000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MessageHandler
				.sendMessage(PrinterInfo.Msg.MESSAGE_END_UPDATE_BLUETOOTH_SETTING);
		return true;
	}

	/**
	 * Whether the Bluetooth authentication setting has to be changed.
	 * 
	 * @return true:  The printer reports version "1.00".
	 * @return false: Otherwise.
	 */
	protected boolean needBluetoothAuthChange() {
		if (mPrinterInfo.printerModel == PrinterInfo.Model.MW_145BT) {
			int command = 0x07;
			int resDataLen = 32;

			boolean ret = mConnect.send(new byte[] {0x1b, 0x69, 0x58, 0x53, 0x31, 0x01, 0x00}, command, mPrinterInfo.timout.sendTimeoutSec * 1000);
			byte[] revData = new byte[resDataLen];
			
			if (ret) {
				ret = mConnect.receive(revData, resDataLen, mPrinterInfo.timout.receiveTimeoutSec * 1000, true);
			} else {
				Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				return false;
			}

			String s = "";
			try {
				s = new String(revData, "Shift_JIS");
			} catch (UnsupportedEncodingException e) {
				Log.e(Printer.TAG, "UnsupportedEncodingException is caught in ResponseCommand class. " + e.getMessage());
				if (Printer.mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
					Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}

			if (s.indexOf("1.00") > -1) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Convert old PowerSaveMode command to new PowerSaveMode command.
	 * 
	 * @param oldMode
	 *            : Current power save mode.
	 * @return if Mode is convert value.
	 */
	public static BluetoothPreference.PowerSaveMode convertNewPowerSaveModeCommand(
			BluetoothPreference.PowerSaveMode oldMode) {
		// If oldMode is old command.
		if (2 < oldMode.getCommand()) {
			if (oldMode == BluetoothPreference.PowerSaveMode.PRE_CONNECTION_MODE) {
				return BluetoothPreference.PowerSaveMode.CONNECTION_MODE;
			} else if (oldMode == BluetoothPreference.PowerSaveMode.PRE_ECO_MODE) {
				return BluetoothPreference.PowerSaveMode.ECO_MODE;
			} else if (oldMode == BluetoothPreference.PowerSaveMode.PRE_STANDARD_MODE) {
				return BluetoothPreference.PowerSaveMode.STANDARD_MODE;
			} else {
				return BluetoothPreference.PowerSaveMode.NOCHANGE;
			}
		} else {
			return oldMode;
		}
	}

	/**
	 * Create the setting change byte array data that will be send to the printer.
	 * 
	 * @param newBtPre Bluetooth new setting. ** Set only the value you want to change. 
	 * @param preBtPre Original Bluetooth setting.
	 * @return byte[] data of changed command.
	 */
	public byte[] createSettingChangeCommand(BluetoothPreference newBtPre,
			BluetoothPreference preBtPre, boolean isNeedAuth) {
		if (newBtPre == null || preBtPre == null) {
			Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return null;
		}
		List<Byte> bytearray = new ArrayList<>();
		bytearray.addAll(Arrays.asList(new Byte[] {
				(byte) 0x1B,
				(byte) 0x69,
				(byte) 0x61,
				(byte) 0x01
		}));

		// Update SSP mode
		createUpdateEnabelSspCommand(newBtPre.enableSsp, preBtPre.enableSsp, bytearray);

		// Update Auth Mode (Only MW145BT)
		if (mPrinterInfo.printerModel == PrinterInfo.Model.MW_145BT && isNeedAuth) {
			createUpdateAuthCommand(newBtPre.enableSsp, bytearray);
		}

		// Update Power save Mode
		createUpdatePowerSaveModeCommand(newBtPre.powerMode, preBtPre.powerMode, bytearray);

		// If send command length is less than minCommandlength.
		int minCommandlength = 4;
		if (bytearray.size() < minCommandlength) {
			return null;
		}

		bytearray.addAll(Arrays.asList(new Byte[] { 
				(byte) 0x55,
				(byte) 0x0D,
				(byte) 0x03 
				}));

		byte[] bytes = new byte[bytearray.size()];
		int i = 0;
		for (Byte b : bytearray)
			bytes[i++] = b.byteValue();

		return bytes;
	}

	/**
	 * Create Ssp command.
	 * 
	 * @param newSsp
	 *            : New SSP value.
	 * @param preSsp
	 *            : Current SSP value.
	 * @param bytearray
	 *            : The command is appended to this list.
	 */
	private void createUpdateEnabelSspCommand(BluetoothPreference.SSP newSsp, BluetoothPreference.SSP preSsp,
			List<Byte> bytearray) {
		if (newSsp.equals(BluetoothPreference.SSP.NOCHANGE) || newSsp.equals(preSsp)) {
			return;
		} else {
			// Add SSP command
			bytearray.addAll(Arrays.asList(new Byte[] {
					(byte) 0x55,
					(byte) 0x0D,
					(byte) 0x0A,
					(byte) newSsp.getCommand()
			}));
		}
	}

	/**
	 * Create Authentication mode command.
	 * 
	 * @param newSsp
	 *            : New SSP mode.
	 * @param bytearray
	 *            : The command is appended to this list.
	 */
	private void createUpdateAuthCommand(BluetoothPreference.SSP newSsp, List<Byte> bytearray) {
		if (newSsp.equals(BluetoothPreference.SSP.ENABLE)) {
			// Add Auth command
			bytearray.addAll(Arrays.asList(new Byte[] {
					(byte) 0x55,
					(byte) 0x0D,
					(byte) 0x09,
					(byte) BluetoothPreference.AuthMode.AUTH_NO_ENC_NO.getCommand()
			}));

		} else if (newSsp.equals(BluetoothPreference.SSP.DISABLE)) {
			// Add Auth command
			bytearray.addAll(Arrays.asList(new Byte[] {
					(byte) 0x55,
					(byte) 0x0D,
					(byte) 0x09,
					(byte) BluetoothPreference.AuthMode.AUTH_ON_ENC_ON.getCommand()
			}));
		}
	}

	/**
	 * Create PowerSaveMode command.
	 * 
	 * @param newMode
	 *            : New PowerSaveMode value.
	 * @param preMode
	 *            : Current PowerSaveMode value.
	 * @param bytearray
	 *            : The command is appended to this list.
	 */
	private void createUpdatePowerSaveModeCommand(
			BluetoothPreference.PowerSaveMode newMode, BluetoothPreference.PowerSaveMode preMode,
			List<Byte> bytearray) {
		if (newMode.equals(BluetoothPreference.PowerSaveMode.NOCHANGE) || newMode.equals(preMode)) {
			return;
		}

		// The current mode uses the old command values (3 and above).
		if (2 < preMode.getCommand()) {
			// The new mode is also an old command value: send it as is.
			if (2 < preMode.getCommand() && 2 < newMode.getCommand()) {
				if (!newMode.equals(preMode)) {
					// Add PowerSaveMode command
					bytearray
							.addAll(Arrays.asList(new Byte[] {
									(byte) 0x55,
									(byte) 0x0D,
									(byte) 0x08,
									(byte) newMode.getCommand()
							}));
				}
			}
			// The new mode is a new command value: convert it to the old one.
			else if (2 < preMode.getCommand() && 2 >= newMode.getCommand()) {
				// Don't adjust PSM when ECO -> ECO
				if (newMode.getCommand() + 3 != preMode.getCommand()) {
					// Add PowerSaveMode command
					bytearray.addAll(Arrays.asList(new Byte[] {
							(byte) 0x55,
							(byte) 0x0D,
							(byte) 0x08,
							(byte) (newMode.getCommand() + 3)
					}));
				}
			}
		} else {
			// The current mode uses the new command values.
			// Add PowerSaveMode command
			bytearray.addAll(Arrays.asList(new Byte[] {
					(byte) 0x55,
					(byte) 0x0D,
					(byte) 0x08,
					(byte) newMode.getCommand()
			}));

		}
	}
}
