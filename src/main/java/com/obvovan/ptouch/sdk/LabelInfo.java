package com.obvovan.ptouch.sdk;

import android.util.Log;

public class LabelInfo {
	/**
	 * Tape widths for PT models, keyed by numeric ID; W12 uses 11, which falls outside the 18 to
	 * 27 run of the other widths.
	 */
	public enum PT {
		W3_5(17 + 1), W6(17 + 2), W9(17 + 3), W12(10 + 1), W18(17 + 4), W24(17 + 5), HS_W6(17 + 6), HS_W9(17 + 7), HS_W12(17 + 8), HS_W18(17 + 9), HS_W24(17 + 10),
		W36(17 + 11), FLE_W21H45(17 + 12), HS3_W5(17 + 13), HS3_W9(17 + 14), HS3_W11(17 + 15), HS3_W21(17 + 16), HS3_W31(17 + 17), UNSUPPORT(0xFF);

		int mId;

		PT(int id) {
			mId = id;
		}

		int getId() {
			return mId;
		}

		/**
		 * Get PT label enum object from the ID
		 *
		 * @param id ID of enum object to retrieve
		 * @return PT label enum object
		 */
		static public PT valueFromID(int id) {
			for (PT label : PT.values()) {
				if (label.getId() == id) {
					return label;
				}
			}

			Log.d(Printer.TAG, "no such PT object for the id: " + id);

			return UNSUPPORT;
		}
	}

	/**
	 * Label sizes for QL models, keyed by IDs 0x01 to 0x11; 0xFF is the fallback.
	 */
	public enum QL700 {
		W17H54(0x01),
		W17H87(0x02),
		W23H23(0x03),
		W29H42(0x04),
		W29H90(0x05),
		W38H90(0x06),
		W39H48(0x07),
		W52H29(0x08),
		W62H29(0x09),
		W62H100(0x0A),
		W12(0x0B),
		W29(0x0C),
		W38(0x0D),
		W50(0x0E),
		W54(0x0F),
		W62(0x10),
		W60H86(0x11),
		W54H29(0x12),
		W62H60(0x13),
		W62H75(0x14),
		W62RB(0x15),
		UNSUPPORT(0xFF);

		int mId;

		QL700(int id) {
			mId = id;
		}

		int getId() {
			return mId;
		}

		/**
		 * Get QL labelId enum object from the ID
		 *
		 * @param id ID of enum object to retrieve
		 * @return QL labelId enum object
		 */
		static public QL700 valueFromID(int id) {
			for (QL700 label : QL700.values()) {
				if (label.getId() == id) {
					return label;
				}
			}

			Log.d(Printer.TAG, "no such enum object for the id: " + id);

			return UNSUPPORT;
		}
	}

	/**
	 * Labels of the QL-1100 series; sizes that the QL700 table also holds keep its ids.
	 */
	public enum QL1115 {
		W17H54(0x01),
		W17H87(0x02),
		W23H23(0x03),
		W29H42(0x04),
		W29H90(0x05),
		W38H90(0x06),
		W39H48(0x07),
		W52H29(0x08),
		W62H29(0x09),
		W62H100(0x0A),
		W12(0x0B),
		W29(0x0C),
		W38(0x0D),
		W50(0x0E),
		W54(0x0F),
		W62(0x10),
		W60H86(0x11),
		W102H51(0x16),
		W102H152(0x17),
		W103H164(0x18),
		W102(0x19),
		W103(0x1A),
		DT_W90(0x1B),
		DT_W102(0x1C),
		DT_W102H51(0x1D),
		DT_W102H152(0x1E),
		W12DIA(0x1F),
		W24DIA(0x20),
		W58DIA(0x21),
		UNSUPPORT(0xFF);

		int mId;

		QL1115(int id) {
			mId = id;
		}

		int getId() {
			return mId;
		}

		static public QL1115 valueFromID(int id) {
			for (QL1115 label : QL1115.values()) {
				if (label.getId() == id) {
					return label;
				}
			}

			Log.d(Printer.TAG, "no such enum object for the id: " + id);

			return UNSUPPORT;
		}
	}

	/**
	 * Colour IDs as the native status reports them; setStatus maps both the label colour and the
	 * font colour through this table.
	 */
	public enum LabelColor {
		WHITE(1),
		OTHERS(2),
		CLEAR(3),
		RED(4),
		BLUE(5),
		YELLOW(6),
		GREEN(7),
		BLACK(8),
		CLEAR_WHITE(9),
		GOLD(10),
		MATTE_WHITE(0x20),
		MATTE_CLEAR(0x21),
		MATTE_SILVER(0x22),
		SATIN_GOLD(0x23),
		SATIN_SILVER(0x24),
		BLUE_WHITE(0x30),
		RED_WHITE(0x31),
		FLOURESCENT_ORANGE(0x40),
		FLOURESCENT_YELLOW(0x41),
		BERRY_PINK(0x50),
		LIGHT_GLAY(0x51),
		LIME_GREEN(0x52),
		FABRIC_YELLOW(0x60),
		FABRIC_PINK(0x61),
		FABRIC_BLUE(0x62),
		TUBE_WHITE(0x70),
		SELF_WHITE(0x80),
		FLEXIBLE_WHITE(0x90),
		FLEXIBLE_YELLOW(0x91),
		CLEANING(0xF0),
		STENCIL(0xF1),
		UNSUPPORT(0xFF);

		int mId;

		LabelColor(int id) {
			mId = id;
		}

		int getId() {
			return mId;
		}

		/**
		 * Get label color enum object from the ID
		 *
		 * @param id ID of enum object to retrieve
		 * @return LabelColor enum object
		 */
		static public LabelColor valueFromID(int id) {
			for (LabelColor label : LabelColor.values()) {
				if (label.getId() == id) {
					return label;
				}
			}

			Log.d(Printer.TAG, "no such enum object for the id: " + id);

			return UNSUPPORT;
		}
	}

	public boolean isAutoCut;
	public boolean isEndCut;
	public boolean isHalfCut;

	/**
	 * -1 means no label name has been chosen.
	 */
	public int labelNameIndex = -1;
	public boolean isSpecialTape;

	public LabelColor labelColor = LabelColor.UNSUPPORT;
	public LabelColor labelFontColor = LabelColor.UNSUPPORT;

	/**
	 * By default labels are cut automatically and at the end, but not half cut.
	 */
	public LabelInfo() {
		// defaults
		isAutoCut = true;
		isEndCut = true;
		isHalfCut = false;

		isSpecialTape = false;
	}
}
