package com.obvovan.ptouch.sdk;

/**
 * Label sizes, colors and cut options used by the label parameter classes
 * for generating b/w image and generating Bytecommand for printing
 * 
 *
 */
public class LabelInfo {
	
	 
	/**
	 * Size list for PT Printer
	 * 
	 */
	public enum PT {
		/** W:3.5mm */ W3_5,  
		/** W:6mm   */ W6,  
		/** W:9mm   */ W9, 
		/** W:12mm  */ W12, 
		/** W:18mm  */ W18, 
		/** W:24mm  */ W24,
		/** Thermal Shrink 6mm  */ HS_W6, 
		/** Thermal Shrink 9mm  */ HS_W9, 
		/** Thermal Shrink 12mm */ HS_W12, 
		/** Thermal Shrink 18mm */ HS_W18, 
		/** Thermal Shrink 24mm */ HS_W24
	};	

	/**
	 * Size list for QL700 Printer
	 *
	 */
	public enum QL700 {
		/** W:17mm H:54mm   */ W17H54,
		/** W:17mm H:87mm   */ W17H87,
		/** W:23mm H:23mm   */ W23H23,
		/** W:29mm H:42mm   */ W29H42,
		/** W:29mm H:90mm   */ W29H90,
		/** W:38mm H:90mm   */ W38H90,
		/** W:39mm H:48mm   */ W39H48,
		/** W:52mm H:29mm   */ W52H29,
		/** W:62mm H:29mm   */ W62H29,
		/** W:62mm H:100mm  */ W62H100,
		/** W:12mm H:automatic recognize  */ W12,
		/** W:29mm H:automatic recognize  */ W29,
		/** W:38mm H:automatic recognize  */ W38,
		/** W:50mm H:automatic recognize  */ W50,
		/** W:54mm H:automatic recognize  */ W54,
		/** W:62mm H:automatic recognize  */ W62,
		/** W:60mm H:86mm   */ W60H86
	};	

	/** Label colors */
	public enum LabelColor {
		/**
		 * Each color's ordinal follows this order; add new colors at the end so existing ordinals
		 * keep their meaning.
		 */
		WHITE,
		RED,
		BLUE,
		YELLOW,
		GREEN,
		BLACK,
		GOLD,
		CLEAR,
		CLEAR_WHITE,
		MATTE_WHITE,
		MATTE_CLEAR,
		MATTE_SILVER,
		SATIN_GOLD,
		SATIN_SILVER,
		BLUE_WHITE,
		RED_WHITE,
		FLOURESCENT_ORANGE,
		FLOURESCENT_YELLOW,
		BERRY_PINK,
		LIGHT_GLAY,
		LIME_GREEN,
		FABRIC_YELLOW,
		FABRIC_PINK,
		FABRIC_BLUE,
		TUBE_WHITE,
		SELF_WHITE,
		FLEXIBLE_WHITE,
		FLEXIBLE_YELLOW,
		STENCIL,
		CLEANING,
		OTHERS,
		UNSUPPORT
	};
	/**
	 * Ordinal into the size enum of the printer in use; the default 0 selects its first entry.
	 */
	public int labelNameIndex = 0 ;
	/**
	 * Defaults are auto cut and end cut on, half cut and special tape off.
	 */
	public boolean isAutoCut = true;
	public boolean isEndCut = true;
	public boolean isHalfCut = false;
	public boolean isSpecialTape = false;
	/**
	 * Both colors stay null until assigned.
	 */
	public LabelColor labelColor;
	public LabelColor labelFontColor;
}
