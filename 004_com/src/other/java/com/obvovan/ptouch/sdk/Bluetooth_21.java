/*
 * Builds the byte commands that change a printer's Bluetooth settings (SSP, authentication and
 * power-save mode), plus fixed requests whose replies carry a one-byte status.
 * createSettingChangeCommand compares the wanted settings with the held ones and asks one private
 * builder per setting for a Command. It then frames their bytes between CHANGE_RASTER_COMMAND and
 * UPDATE_COMMAND, or returns null when nothing differs.
 */
package com.obvovan.ptouch.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Bluetooth設定の変更コマンド、およびそのレスポンスコマンドを作成する。
 *
 */
public class Bluetooth_21 {

	//送信時・設定更新時の待ち時間
	public int sendWaitTime = 1500;
	public int updateWaitTime = 3000;
	
	//設定変更コマンドの先頭に付けるコマンド
	public static final byte[] CHANGE_RASTER_COMMAND = {0x1b, 0x69, 0x61, 0x01};
	//設定変更コマンドの末尾に付けるアップデートコマンド
	public static final byte[] UPDATE_COMMAND = {0x55, 0x0D, 0x03};
	
	//設定変更のレスポンスコマンド
	public static final byte[] RESPONSE_ENABEL_SSP_COMMAND = {0x55, 0x0D, (byte)0x8A};
	/**
	 * Each response constant equals the last three bytes of the matching createResponse* array,
	 * after the CHANGE_RASTER_COMMAND prefix.
	 */
	public static final byte[] RESPONSEPOWERSAVEMODECOMMAND = {0x55, 0x0D, (byte)0x88};
	public static final byte[] RESPONSEAUTHCOMMAND = {0x55, 0x0D, (byte)0x89};
	
	public Bluetooth_21(){
	}
	
	/**
	 * 新 省電力モードコマンドチェック
	 * 
	 * 変更前の設定を表すモード(PRE_*)の場合は、対応する省電力モードに変換する。
	 * 
	 * @param	newMode			新 省電力モード
	 * @return					省電力モード
	 */
	public static BluetoothPreference.PowerSaveMode convertNewPowerSaveModeCommand(BluetoothPreference.PowerSaveMode newMode){
		//コマンド値が2より大きい場合にコマンドを変える
		if(2 < newMode.getCommand()){
			// Only modes whose command value is above 2 are touched; each PRE_* mode maps to its
			// plain counterpart, so a mode with value 1 passes through unchanged.
			if(newMode == BluetoothPreference.PowerSaveMode.PRE_CONNECTION_MODE){
				newMode = BluetoothPreference.PowerSaveMode.CONNECTION_MODE;
			}
			else if(newMode == BluetoothPreference.PowerSaveMode.PRE_ECO_MODE){
				newMode = BluetoothPreference.PowerSaveMode.ECO_MODE;
			}
			else if(newMode == BluetoothPreference.PowerSaveMode.PRE_STANDARD_MODE){
				newMode = BluetoothPreference.PowerSaveMode.STANDARD_MODE;
			}
			else{
				// Any other mode above 2 becomes NOCHANGE, so createUpdatePowerSaveModeCommand
				// then emits nothing for it.
				newMode = BluetoothPreference.PowerSaveMode.NOCHANGE;
			}
		}
		
		return newMode;
	}
	

	/**
	 * レスポンスコマンド情報
	 * 
	 */
	class ResponseCommand{
		//送信するコマンド
		byte[] resCommand;
		//ステータスデータサイズ(レスポンスがある場合の、ステータスデータサイズ[整数])
		int resSize;
	}
	
	/**
	 * 設定変更コマンドを作成
	 * 
	 * @param newBtPre				変更後設定
	 * @param preBtPre				保持している設定
	 * @return	byte[]				作成した設定変更コマンド(いづれかのコマンドデータがなければnull)
	 */
	public byte[] createSettingChangeCommand(BluetoothPreference newBtPre, BluetoothPreference preBtPre){
		//設定が空の場合は、何もしない
		if(newBtPre == null || preBtPre == null){
			return null;
		}
		
		// List order fixes byte order in the output: SSP first, then authentication, then
		// power-save mode.
		List<Command> printCommandList = new ArrayList<Command>();
		//SSP設定
		printCommandList.add(createUpdateEnabelSspCommand(newBtPre.enableSsp, preBtPre.enableSsp));
		//認証設定
		//SSP Mode 設定を行った場合は、設定した値に応じて認証設定も変更を行う
		if(Parameter.mPrinter == PrinterInfo.Model.MW_145BT){
			// The authentication piece is added only for this model and follows the new SSP value
			// even when SSP itself is unchanged.
			printCommandList.add(createUpdateAuthCommand(newBtPre.enableSsp));
		}
		//省電力モード
		printCommandList.add(createUpdatePowerSaveModeCommand(newBtPre.powerMode, preBtPre.powerMode));

		//Commandが設定されていなかった場合も追加されるので、総データ数が0ならreturn
		int totalSize = 0;
		// Builders return a Command even when they set no data, so only the summed length shows
		// whether anything is to be sent.
		for(Command printCommand : printCommandList){
				totalSize += printCommand.getDataLength();
		}
		if(totalSize == 0){
			return null;
		}
		
		//コマンドを送信バッファに入れる
		byte[] commandData = new byte[CHANGE_RASTER_COMMAND.length + UPDATE_COMMAND.length + totalSize];
		// The buffer holds the 4-byte prefix, the pieces and the 3-byte update tail; if only an
		// SSP piece of four bytes is present, that is 4 + 4 + 3 = 11 bytes.
		System.arraycopy(CHANGE_RASTER_COMMAND, 0, commandData, 0, CHANGE_RASTER_COMMAND.length);
		
		int dataSize = CHANGE_RASTER_COMMAND.length;
		for(Command printCommand : printCommandList){
			// The value combine returns is used as the next write offset, so the pieces are
			// written back to back.
			dataSize = printCommand.combine(commandData, dataSize);
		}
		
		// After the loop dataSize points just past the last piece, where the update tail goes.
		System.arraycopy(UPDATE_COMMAND, 0, commandData, dataSize, UPDATE_COMMAND.length);
		
		//リストデータを削除
		printCommandList.clear();
		
		if(totalSize == 0){
			commandData = null;
		}
		
		return commandData;
	}
	
	/**
	 * SSP設定レスポンスコマンドを作成
	 * 
	 * @return ResponseCommand				作成したSSP設定コマンド
	 */
	public ResponseCommand createResponseEnabelSspCommand(){
		ResponseCommand res = new ResponseCommand();
		
		// Same prefix as CHANGE_RASTER_COMMAND followed by the SSP response constant; resSize 1
		// means a single status byte is expected back.
		res.resCommand = new byte[] {0x1b, 0x69, 0x61, 0x01, 0x55, 0x0D, (byte)0x8A };
		res.resSize = 1;
		
		return res;
	}

	/**
	 * 省電力モード設定レスポンスコマンドを作成
	 * 
	 * @return				作成した省電力モード設定コマンド 
	 */
	public ResponseCommand createResponsePowerSaveModeCommand(){
		ResponseCommand res = new ResponseCommand();
		
		res.resCommand = new byte[] {0x1b, 0x69, 0x61, 0x01, 0x55, 0x0D, (byte)0x88 };
		res.resSize = 1;
		
		return res;
	}

	/**
	 * 認証設定レスポンスコマンドを作成
	 * 
	 * @return ResponseCommand				作成した認証設定コマンド
	 */
	public ResponseCommand createResponseAuthCommand(){
		ResponseCommand res = new ResponseCommand();
		
		res.resCommand = new byte[] {0x1b, 0x69, 0x61, 0x01, 0x55, 0x0D, (byte)0x89 };
		res.resSize = 1;
		
		return res;
	}

	/**
	 * SSP設定する場合のコマンドを作成
	 * 
	 * @param newSsp		新ＳＳＰ設定(有効・無効)
	 * @param preSsp		保持しているＳＳＰ設定(有効・無効)
	 * @return				ＳＳＰ設定のコマンド(新ＳＳＰ設定が未設定または設定が同じ場合は、コマンドデータなし)
	 */
	private Command createUpdateEnabelSspCommand(BluetoothPreference.SSP newSsp, BluetoothPreference.SSP preSsp){
		Command commad = new Command();
		
		// newSsp must not be null or equals throws; NOCHANGE or a value equal to the held one
		// yields a Command with no data.
		if(!newSsp.equals(BluetoothPreference.SSP.NOCHANGE) && !newSsp.equals(preSsp)){
			commad.setData(new byte[] {0x55, 0x0D, 0x0A, (byte)newSsp.getCommand()});
		}

		return commad;
	}
	
	/**
	 * 認証設定する場合のコマンドを作成
	 * 
	 * @param newSsp		ＳＳＰ設定(有効・無効)
	 * @return				認証設定のコマンド(新ＳＳＰ設定が未設定の場合は、コマンドデータなし)
	 */
	private Command createUpdateAuthCommand(BluetoothPreference.SSP newSsp){
		Command commad = new Command();
		
		if(newSsp.equals(BluetoothPreference.SSP.ENABLE)){
			// Enabling SSP selects AUTH_NO_ENC_NO and disabling selects AUTH_ON_ENC_ON; NOCHANGE
			// sets no data.
			commad.setData(new byte[] {0x55, 0x0D, 0x09, (byte)BluetoothPreference.AuthMode.AUTH_NO_ENC_NO.getCommand()});
		}
		else if(newSsp.equals(BluetoothPreference.SSP.DISABLE)){
			commad.setData(new byte[] {0x55, 0x0D, 0x09, (byte)BluetoothPreference.AuthMode.AUTH_ON_ENC_ON.getCommand() });
		}
		
		return commad;
	}
	
	/**
	 * 省電力モード設定する場合のコマンドを作成
	 * 
	 * @param newMode		電源セーブモード 
	 * @param preMode		前電源セーブモード
	 * @return 				省電力モード設定のコマンド
	 */
	private Command createUpdatePowerSaveModeCommand(BluetoothPreference.PowerSaveMode newMode, BluetoothPreference.PowerSaveMode preMode){
		Command commad = new Command();
		
		if(!newMode.equals(BluetoothPreference.PowerSaveMode.NOCHANGE) && !newMode.equals(preMode)){
			//変更前のコマンド値が2より大きい場合
			if(2 < preMode.getCommand()){
				if(2 < newMode.getCommand()){
					if(!newMode.equals(preMode)){ 
						commad.setData(new byte[] {0x55, 0x0D, 0x08, (byte)newMode.getCommand()});
					}
				}
				//変更後のコマンド値に3を加えたコマンドを設定
				else{
					// When the held mode is above 2 and the new one is not, the new value is
					// shifted by 3; with new 1 and held 5 the byte 4 is sent, but with held 4
					// nothing is sent.
					if(newMode.getCommand() + 3 != preMode.getCommand()){
						commad.setData(new byte[] {0x55, 0x0D, 0x08, (byte)(newMode.getCommand() + 3)});
					}
				}
			}
			//変更前のコマンド値が2以下の場合はそのまま設定変更
			else{
				if(!newMode.equals(preMode)){ 
					commad.setData(new byte[] {0x55, 0x0D, 0x08, (byte)newMode.getCommand()});
				}
			}
		}

		return commad;
	}
	
}
