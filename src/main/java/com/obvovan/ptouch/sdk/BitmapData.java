package com.obvovan.ptouch.sdk;

public class BitmapData {

	/**
	 * File path.
	 */
	public String bitmapFile;

	/**
	 * Width [px] of printing image..
	 */
	public int bitmapWidth;

	/**
	 * Height [px] of printing image..
	 */
	public int bitmapHeight;

	/**
	 * ARGB pixels of the whole image, when it is kept in memory instead of a file.
	 */
	public int[] pixels;

	/**
	 * Color flag <br>
	 * false : Monochrome <br>
	 * true : Color
	 */
	public boolean is_color_;

	/**
	 * Printer's printable area width check flag. <br>
	 * true : check <br>
	 * false : no check
	 */
	public boolean need_resize_;

	/**
	 * Adjustment of the whole image has been completed. <br>
	 * true : It has been completed the whole image adjustment.<br>
	 * false : Not implemented regional adjustment.
	 */
	public boolean need_orientation_;

	/**
	 * Constructor. <br>
	 * Initializing variables.
	 */
	public BitmapData() {
		is_color_ = true;
		need_resize_ = true;
		need_orientation_ = true;
	}
}
