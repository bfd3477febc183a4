package com.obvovan.ptouch.sdk;

/**
 * This class is Bluetooth settings of the printer. <br>
 * Set this value you want to update. <br>
 * The program does not allow item that is not set. <br>
 * 
 */
public class BluetoothPreference {

	/**
	 * Power Manager Mode.
	 */
	public enum PowerSaveMode {
		/** Connection mode */
		CONNECTION_MODE(0),
		/** Standard mode */
		STANDARD_MODE(1),
		/** Eco mode */
		ECO_MODE(2),
		/** Before Connection mode */
		PRE_CONNECTION_MODE(3),
		/** Before Standard mode */
		PRE_STANDARD_MODE(4),
		/** Before Eco mode */
		PRE_ECO_MODE(5),
		/** No change */
		NOCHANGE(255);

		private int commnd;

		private PowerSaveMode(int commnd) {
			this.commnd = commnd;
		}

		public int getCommand() {
			return this.commnd;
		}

		public static PowerSaveMode getPowerSaveMode(int commnd) {
			for (PowerSaveMode mode : PowerSaveMode.values()) {
				if (mode.getCommand() == commnd)
					return mode;
			}
			return NOCHANGE;
		}
	}

	/**
	 * SSP Mode.
	 */
	public enum SSP {
		/** Enable */
		ENABLE(0x30),
		/** Disable */
		DISABLE(0x31),
		/** No Change */
		NOCHANGE(0xFF);

		private int commnd;

		private SSP(int commnd) {
			this.commnd = commnd;
		}

		public int getCommand() {
			return this.commnd;
		}

		public static SSP getSsp(int commnd) {
			for (SSP mode : SSP.values()) {
				if (mode.getCommand() == commnd)
					return mode;
			}
			return NOCHANGE;
		}
	}

	/**
	 * Auth and Enc mode.
	 */
	protected enum AuthMode {
		AUTH_NO_ENC_NO(0x00),
		AUTH_OFF_ENC_OFF(0x30),
		AUTH_ON_ENC_OFF(0x32),
		AUTH_ON_ENC_ON(0x33),

		/** No Change */
		NOCHANGE(0xFF);

		private int commnd;

		private AuthMode(int commnd) {
			this.commnd = commnd;
		}

		public int getCommand() {
			return this.commnd;
		}

		public static AuthMode getAuthMode(int commnd) {
			for (AuthMode mode : AuthMode.values()) {
				if (mode.getCommand() == commnd)
					return mode;
			}
			return NOCHANGE;
		}
	}

	public SSP enableSsp;
	public PowerSaveMode powerMode;
	protected BluetoothPreference.AuthMode authMode;

	/**
	 * Constructor. <br>
	 * Initializing variables.
	 */
	public BluetoothPreference() {
		this.enableSsp = SSP.NOCHANGE;
		this.powerMode = PowerSaveMode.NOCHANGE;
		this.authMode = AuthMode.AUTH_NO_ENC_NO;
	}
}
