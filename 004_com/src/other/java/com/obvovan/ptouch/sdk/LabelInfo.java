package com.obvovan.ptouch.sdk;

/**
 * 
 * Class to store label information.
 *
 */
public class LabelInfo {
	
	/**
	 * label color enum
	 */
	public enum LabelColor{
		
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
		UNSUPPORT,
	}
	
	/**
	 *label size enum  
	 */
	public enum QL700{
		W17H54,
		W17H87,
		W23H23,
		W29H42,
		W29H90,
		W38H90,
		W39H48,
		W52H29,
		W62H29,
		W62H100,
		W12,
		W29,
		W38,
		W50,
		W54,
		W62
	}
	
	/**
	 *	label size enum  
	 */
	public enum PT{
		W3_5,
		W6,
		W9,
		W12,
		W18,
		W24,
		HS_W6,
		HS_W9,
		HS_W12,
		HS_W18,
		HS_W24
	}
	
	/**
	 * LabelColor object data
	 */
	public LabelColor labelColor;
	
	/**
	 * LabelColor object data
	 */
	public LabelColor labelFontColor;
	
	/**
	 *  Index of the label name.
	 */
	public int labelNameIndex = 0;
	
	/**
	 * Whether or not to execute the auto cut.
	 */
	public boolean isAutoCut = true;
	
	/**
	 * Whether or not to execute the end cut.
	 */
	public boolean isEndCut = true;
	
	/**
	 * Whether or not to execute the half cut.
	 */
	public boolean isHalfCut = false;
	
	/**
	 * Whether or not to use the special tape.
	 */
	public boolean isSpecialTape = false;
	
}
