package com.obvovan.ptouch.sdk;

/**
 * The class of Printer settings.
 *
 */
public class PrinterInfo {

	/**
	 * Enumerated Constants of Model Name.
	 *
	 */
	public enum Model{
		/**Model:MW-140BT*/
		MW_140BT,

		/**Model:MW-145BT*/
		MW_145BT,

		/**Model:MW-260*/
		MW_260,

		/**Model:PJ-522*/
		PJ_522,

		/**Model:PJ-523*/
		PJ_523,

		/**Model:PJ-520*/
		PJ_520,

		/**Model:PJ-560*/
		PJ_560,

		/**Model:PJ-562*/
		PJ_562,

		/**Model:PJ-563*/
		PJ_563,

		/**Model:PJ-622*/
		PJ_622,

		/**Model:PJ-623*/
		PJ_623,

		/**Model:PJ-662*/
		PJ_662,

		/**Model:PJ-663*/
		PJ_663,

		/**Model:RJ-4030*/
		RJ_4030,

		/**Model:RJ-4040*/
		RJ_4040,

		/**Model:RJ-3150*/
		RJ_3150,

		/**Model:RJ-3050*/
		RJ_3050,

        /**Model:QL-580N*/
        QL_580N,

        /**Model:QL-710W*/
        QL_710W,

        /**Model:QL-720NW*/
        QL_720NW,

		/**Model:TD-2020*/
		TD_2020,

		/**Model:TD-2120N*/
		TD_2120N,

		/**Model:TD-2130N*/
		TD_2130N,

		/**Model:PT-E550W*/
		PT_E550W,

		/**Model:PT-P750W*/
		PT_P750W,

		/**Model:TD-4100N*/
		TD_4100N,

		/**Model:TD-4000*/
		TD_4000,

	};

	/**
	 * Enumerated Constants of Port.
	 *
	 */
	public enum Port{
		/**Serial*/
		SERIAL,

		/**IrDA*/
		IRDA,

		/**USB*/
		USB,

		/**Bluetooth*/
		BLUETOOTH,

		/**Net*/
		NET,

		/**File*/
		FILE
	};

	/**
	 * Enumerated Constants of PaperSize
	 *
	 */
	public enum PaperSize{
		/**Custom*/
		CUSTOM,

		/**A7(Portrait)*/
		A7,

		/**A6(Portrait)*/
		A6,

		/**A4(Portrait)*/
		A4,

		/**A5(Portrait)*/
		A5,

		/**Letter(Portrait)*/
		LETTER,

		/**Legal(Portrait)*/
		LEGAL
	};

	/**
	 * Enumerated Constants of Orientation
	 *
	 */
	public enum Orientation{
		/**Portrait(Vertical)*/
		PORTRAIT,

		/**Landscape(Horizontal)*/
		LANDSCAPE
	};

	/**
	 * Enumerated Constants of PrintMode
	 *
	 */
	public enum PrintMode{
		/**Original*/
		ORIGINAL,

		/**Fit to page*/
		FIT_TO_PAGE
	};

	/**
	 * Enumerated Constants of Halftone
	 *
	 */
	public enum Halftone{
		/**ThresHold*/
		THRESHOLD,

		/**Pattern Dither*/
		PATTERNDITHER,

		/**Error Diffusion*/
		ERRORDIFFUSION
	};

	/**
	 * Enumerated Constants of Align
	 *
	 */
	public enum Align{
		/**Align at Left*/
		LEFT,

		/**Align at Center*/
		CENTER,

		/**Align at Right*/
		RIGHT
	};

	/**
	 * Enumerated Constants of Vertical Align
	 *
	 */
	public enum VAlign{
		/**Align at Top*/
		TOP,

		/**Align at Middle*/
		MIDDLE,

		/**Align at Bottom*/
		BOTTOM,

	};

	/**
	 * Enumerated Constants of PjFeedMode
	 *
	 */
	public enum PjFeedMode{

		/**Free Feed Mode*/
		PJ_FEED_MODE_FREE,

		/**Fixed Page Feed Mode*/
		PJ_FEED_MODE_FIXEDPAGE,

		/**End of Page feed Mode*/
		PJ_FEED_MODE_ENDOFPAGE,

		/**End of page Retract Feed Mode*/
		PJ_FEED_MODE_ENDOFPAGERETRACT
	};

	/**
	 * Enumerated Constants of the status list.
	 *
	 */
	public enum ErrorCode{
		/**Done without error*/
		ERROR_NONE,

		/**Invalid Model*/
		ERROR_NOT_SAME_MODEL,

		/**Can't found Brother Printer*/
		ERROR_BROTHER_PRINTER_NOT_FOUND,

		/**Printer Paper is not set*/
		ERROR_PAPER_EMPTY,

		/**Low Battery*/
		ERROR_BATTERY_EMPTY,

		/**Error occurred during communication*/
		ERROR_COMMUNICATION_ERROR,

		/**Printer Heatsink is overheated*/
		ERROR_OVERHEAT,

		/**Printer Jammed*/
		ERROR_PAPER_JAM,

		/**AC Adapter problem*/
		ERROR_HIGH_VOLTAGE_ADAPTER,

		/**Cassette Mismatch*/
		ERROR_CHANGE_CASSETTE,

		/**Cassette is empty*/
		ERROR_FEED_OR_CASSETTE_EMPTY,

		/**System Error*/
		ERROR_SYSTEM_ERROR,

		/**Printer Cassette is not connected*/
		ERROR_NO_CASSETTE,

		/**Incorrect Cassette for the Printer*/
		ERROR_WRONG_CASSETTE_DIRECT,

		/**Failed creating socket*/
		ERROR_CREATE_SOCKET_FAILED,

		/**Failed Socket Connection*/
		ERROR_CONNECT_SOCKET_FAILED,

		/**Failed getting output stream*/
		ERROR_GET_OUTPUT_STREAM_FAILED,

		/**Failed getting input stream*/
		ERROR_GET_INPUT_STREAM_FAILED,

		/**Failed closing socket.*/
		ERROR_CLOSE_SOCKET_FAILED,

		/**Out of memory*/
		ERROR_OUT_OF_MEMORY,

		/**Setting margins beyond the boundaries of the paper*/
		ERROR_SET_OVER_MARGIN,

		/**SD Card not mounted*/
		ERROR_NO_SD_CARD,

		/**Invalid file format which not supported.*/
		ERROR_FILE_NOT_SUPPORTED,

		/**Trial period expired.*/
		ERROR_EVALUATION_TIMEUP,

		/**Incorrect custom information set in PrinterInfo*/
		ERROR_WRONG_CUSTOM_INFO,

		/**Printer Address not set*/
		ERROR_NO_ADDRESS,

		/**Mismatched Address*/
		ERROR_NOT_MATCH_ADDRESS,

		/**File not found*/
		ERROR_FILE_NOT_FOUND,

		/**Invalid model of template*/
		ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL,

		/**Transferred Template files does not match the expected format*/
		ERROR_TEMPLATE_NOT_TRANS_MODEL,

		/**Printer Cover Open*/
		ERROR_COVER_OPEN,

		/**Printer Label Misaligned*/
		ERROR_WRONG_LABEL,

		/**Printing using the specified port is not allowed*/
		ERROR_PORT_NOT_SUPPORTED,

		/**Template Key is incorrect*/
		ERROR_WRONG_TEMPLATE_KEY,

		/**Printer Busy*/
		ERROR_BUSY,

		/**Printing cannot support the template file using the current printer model*/
		ERROR_TEMPLATE_NOT_PRINT_MODEL,

		/**Operation canceled*/
		ERROR_CANCEL,

		/**Unsupported function by printer is set*/
		ERROR_PRINTER_SETTING_NOT_SUPPORTED,

		/**Illegal parameter*/
		ERROR_INVALID_PARAMETER,

		/**Internal error*/
		ERROR_INTERNAL_ERROR,

		/**Not allowed to transmit a template to the current printer model*/
		ERROR_TEMPLATE_NOT_CONTROL_MODEL,

		/**Template is not exist*/
		ERROR_TEMPLATE_NOT_EXIST
	};

    /**
     * Margins in the same units as the paper and bitmap sizes; left is used for LEFT alignment and
     * top for TOP alignment.
     */
    public static class Margin{

    	public Margin(){
    		left = 0;
    		top = 0;
    	}
    	public Margin(int l, int t){
    		left = l;
    		top = t;
    	}
        public int left;
        public int top;
    };

    public enum Msg{

    	/** Start communication. */
    	MESSAGE_START_COMMUNICATION,

    	/** Start connect. */
    	MESSAGE_START_CONNECT,

    	/** Connected. */
    	MESSAGE_END_CONNECTED,

    	/** Start to get output stream. */
    	MESSAGE_START_GET_OUTPUT_STREAM,

    	/** Obtained output stream. */
    	MESSAGE_END_GET_OUTPUT_STREAM,

    	/** Start to get input stream. */
    	MESSAGE_START_GET_INPUT_STREAM,

    	/** Obtained input stream. */
    	MESSAGE_END_GET_INPUT_STREAM,

    	/** Start to Send status request to printer. */
    	MESSAGE_START_SEND_STATUS_REQUEST,

    	/** Finished Send status request to printer. */
    	MESSAGE_END_SEND_STATUS_REQUEST,

    	/** Start to read the printer status. */
    	MESSAGE_START_READ_PRINTER_STATUS,

    	/** Obtained the printer status. */
    	MESSAGE_END_READ_PRINTER_STATUS,

    	/** Start to create print data. */
    	MESSAGE_START_CREATE_DATA,

    	/** Finished creating print data. */
    	MESSAGE_END_CREATE_DATA,

    	/** Start to send print data. */
    	MESSAGE_START_SEND_DATA,

    	/** Finished sending the print data. */
    	MESSAGE_END_SEND_DATA,

    	/** Start to send template. */
    	MESSAGE_START_SEND_TEMPLATE,

    	/** Finished sending template. */
    	MESSAGE_END_SEND_TEMPLATE,

    	/** Start to close socket. */
    	MESSAGE_START_SOCKET_CLOSE,

    	/** Socket has closed. */
    	MESSAGE_END_SOCKET_CLOSE,

    	/** Finished to communication. */
    	MESSAGE_END_COMMUNICATION,

    	/** Printing is complete. */
    	MESSAGE_PRINT_COMPLETE,

    	/** A printing error has occurred. */
    	MESSAGE_PRINT_ERROR,

    	/** The paper of printer are empty. */
    	MESSAGE_PAPER_EMPTY,

    	/** Printer is cooling. */
    	MESSAGE_START_COOLING,

    	/** Printer has finished cooling. */
    	MESSAGE_END_COOLING,

    	/** Printer can continue printing after the printer peeled the label. */
    	MESSAGE_PREPARATION,

    	/** Waiting for the printer peeled the label. */
    	MESSAGE_WAIT_PEEL,

		/** Start updating Bluetooth setting. */
		MESSAGE_START_UPDATE_BLUETOOTH_SETTING,

		/** Finished updating Bluetooth setting. */
		MESSAGE_END_UPDATE_BLUETOOTH_SETTING,

		/** Starts to get Bluetooth setting. */
		MESSAGE_START_GET_BLUETOOTH_SETTING,

		/** Finished getting Bluetooth setting. */
		MESSAGE_END_GET_BLUETOOTH_SETTING,

		/** Start getting template list. */
		MESSAGE_START_GET_TEMPLATE_LIST,

		/** Finished getting template list. */
		MESSAGE_END_GET_TEMPLATE_LIST,

		/** Start the deletion of the template list. */
		MESSAGE_START_REMOVE_TEMPLATE_LIST,

		/** Finished deleting template list. */
		MESSAGE_END_REMOVE_TEMPLATE_LIST
    };

	/**Printer model*/
	public Model printerModel = Model.PJ_663;

	/**Printer port*/
	public Port port = Port.BLUETOOTH;

	/**Printer address*/
	public java.lang.String ipAddress = "";

	/**MAC address*/
	public java.lang.String macAddress = "";

	/**Paper size*/
	public PaperSize paperSize = PaperSize.A4;

	/**Orientation*/
	public Orientation orientation = Orientation.PORTRAIT;

	/**Number of copies*/
	public int numberOfCopies = 1;

	/** Halftone */
	public Halftone halftone = Halftone.PATTERNDITHER;

	/** Print mode */
	public PrintMode printMode = PrintMode.FIT_TO_PAGE;

	/** Horizontal direction alignment */
	public Align align = Align.LEFT;

	/** Vertical direction alignment */
	public VAlign valign = VAlign.TOP;

	/** Paper position */
	public Align paperPosition = Align.CENTER;

	/** Margin */
	public Margin margin = new Margin(0,0);

	/**
	 * Option read by PJ models only, as the pj prefix shows.
	 */
	public boolean pjCarbon = false;

	/**
	 * Density level for PJ models; defaults to 5.
	 */
	public int pjDensity = 5;

	/**
	 * Feed mode for PJ models; by default each page is fed to a fixed length.
	 */
	public PjFeedMode  pjFeedMode = PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;

	/**
	 * Used only when paperSize is CUSTOM; 0 means not set.
	 */
	public int customPaperWidth  = 0;
	public int customPaperLength = 0;
	/**
	 * Extra feed length for custom paper; 0 adds no feed.
	 */
	public int customFeed = 0;

	/**
	 * Density for RJ models; 0 is the default level.
	 */
	public int rjDensity = 0;
	/**
	 * Turns the printed image upside down when true.
	 */
	public boolean rotate180 = false;

	/**
	 * When true, the printer waits for each label to be peeled off before printing the next.
	 */
	public boolean peelMode = false;
	/**
	 * Prints a mirror image of the page when true.
	 */
	public boolean mirrorPrint = false;

	/**
	 * Cuts after each label when true.
	 */
	public boolean isAutoCut = true;
	/**
	 * Makes a final cut after the last page when true.
	 */
	public boolean isCutAtEnd = true;
}
