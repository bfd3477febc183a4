package com.obvovan.ptouch.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PrinterPT  extends PrinterModel {

	@Override
	protected byte [] createRasterData( byte [] oneBitBitmapData, int width, int height ) 
	{
		int printableWidth	= 0;
		int printableLength	= 0;
		int leftMargin		= 0;
		int topMargin		= 0;

		
		printableWidth	= Parameter.mImageAreaWidth;
		printableLength	= Parameter.mImageAreaLength;
	
		leftMargin		= mPrintData.getLeftMargin( printableWidth,  width ); 
		
		// length is 0, set the minimum length.
		if ( printableLength == 0 )
		{
			topMargin		= mPrintData.getTopMargin( height, height ); 
			printableLength	= height + topMargin;
		}
		else
		{
			topMargin		= mPrintData.getTopMargin( printableLength, height ); 
		}
		
		// margin Check
		if ( !mPrintData.marginCheck( width, height, leftMargin, topMargin, printableWidth, printableLength ) )
		{
			return null;
		}
		
		// Generates first page data
		byte [] initCommand = createInitCommand( ( height + topMargin ) );
		if ( initCommand == null )
		{
			return null;
		}

		// Generates second page and later page data
		byte [] nextPageCommand = createNextPageCommand( ( height + topMargin ) );
		if ( nextPageCommand == null )
		{
			return null;
		}

		leftMargin		= leftMargin + Parameter.mPinOffsetLeft;
		
		byte [] rasterData =
				oneBitBitmapToRaster(
								oneBitBitmapData, width, height, Parameter.mHeadPinNum,
								printableLength, topMargin, leftMargin,
								initCommand, initCommand.length, 0 );
		if ( rasterData == null )
		{
			return null;
		}

		// Generates first page and second page and later page data
		byte [] newData = makeCopyData( initCommand, rasterData, nextPageCommand );
		setWriteSize( newData.length );


		return newData;
	}


	//---------------------------------------------------------------------------//
	//Function name		:setAutocutFlag		Auto_cut flag setup
	//Processing outline:Auto_cut flag setup
	//Input				:None
	//Output			:None
	//Return value		:Auto_cut flag
	//---------------------------------------------------------------------------//
	private byte setAutocutFlag()
	{
		byte autocut;
		
		autocut = 0;						// Auto_cut flag clear

		if( Parameter.mIsSpecialTape )
		{
			return autocut;					// Autocut invalid for ribbon type
		}
		
		// Auto_cut flag check
		if( (Parameter.mIsAutoCut) )
		{								// Auto_cut valid
			autocut = 0x40;					// Auto_cut flag set	
		}
		return autocut;
	}

	//---------------------------------------------------------------------------//
	//Function name		:setMirrorPrintFlag	Mirror_Print flag setup
	//Processing outline:Mirror_Print flag setup
	//Input				:None
	//Output			:None
	//Return value		:Mirror_Print flag
	//---------------------------------------------------------------------------//
	private byte setMirrorPrintFlag()
	{
		byte mirror;
		
		mirror = 0;							// Mirror_Print flag clear

		if( Parameter.mMirrorPrint )							// Mirror_Print check
		{
			mirror = (byte)0x80;			// Mirror_Print flag set	
		}

		return mirror;
	}

	//---------------------------------------------------------------------------//
	//Function name		:setHalfcutFlag		Half_cut flag setup
	//Processing outline:Half_cut flag setup
	//Input				:None
	//Output			:None
	//Return value		:Half_cut flag
	//---------------------------------------------------------------------------//
	private byte setHalfcutFlag()
	{
		byte halfcut;
		
		halfcut = 0;						// Half_cut flag clear

		if( Parameter.mIsSpecialTape )
		{
			return halfcut;					// Half cut invalid for ribbon type
		}

		if( (Parameter.mPrinter == PrinterInfo.Model.PT_E550W) || (Parameter.mPrinter == PrinterInfo.Model.PT_P750W) )
		{
			if( Parameter.mIsHalfCut )
			{
				halfcut = (byte)0x04;		// Half-cut flag set
			}
		}
		
		return halfcut;
	}

	//---------------------------------------------------------------------------//
	//Function name		:setChaincutFlag	chain_cut flag setup
	//Processing outline:chain_cut flag setup
	//Input				:None
	//Output			:None
	//Return value		:chain_cut flag
	//---------------------------------------------------------------------------//
	private byte setChaincutFlag()
	{
		byte chaincut;
		
		chaincut = 0;						// chain_cut flag clear
		
		if( Parameter.mIsSpecialTape )
		{
			return chaincut;				// Chain_cut invalid for ribbon type
		}
		
		// chain_cut flag check
		if( (Parameter.mIsEndCut) )
		{								// chain_cut valid
			chaincut = 0x08;				// chain_cut flag set
		}

		return chaincut;
	}
	
	//---------------------------------------------------------------------------//
	//Function name		:setSpecialTapeFlag	Special tape flag setup
	//Processing outline:Special tape flag setup
	//Input				:None
	//Output			:None
	//Return value		:Special tape flag
	//---------------------------------------------------------------------------//
	private byte setSpecialTapeFlag()
	{
		byte specialTape;
		
		specialTape = 0;					// Special tape flag clear

		if(Parameter.mIsSpecialTape)		// Special tape setting check
		{
			specialTape = 0x10;				// It is special tape!
		}

		return specialTape;					// Special tape flag return
	}

	//---------------------------------------------------------------------------//
	//Function name		:createInitCommand				inizial commnd creating
	//Processing outline:inizial commnd creating
	//Input				:None
	//Output			:None
	//Return value		:inizial commnd
	//---------------------------------------------------------------------------//
	private Command createInitCommand()
	{
		Command initCmd = new Command();
		byte[] initData = new byte[]{
				0x1B, 0x40 };
		initCmd.setData( initData );
		return initCmd;
	}

	//---------------------------------------------------------------------------//
	//Function name		:createRasterCommand			Raster mode command creating
	//Processing outline:Raster mode command creating
	//Input				:None
	//Output			:None
	//Return value		:commnd
	//---------------------------------------------------------------------------//
	private Command createRasterCommand()
	{
		Command rasterCmd = new Command();
		byte[] initData = new byte[]{
			};
		rasterCmd.setData( initData );
		return rasterCmd;
	}

	//---------------------------------------------------------------------------//
	//Function name		:createPrintCommand				Print information command creating
	//Processing outline:Print information command creating
	//Input				:imageDataLength	raster data length
	//Output			:None
	//Return value		:commnd
	//---------------------------------------------------------------------------//
	private Command createPrintCommand( int imageDataLength )
	{
		// Label size setting
		byte width_tape = (byte)Parameter.mLabelWidth;
		byte height_tape = (byte)Parameter.mLabelLength;
		byte kind_tape = Parameter.mLabelType;

		byte valid_flag = (byte) 0x84;

		// Special tape processing
		if( kind_tape == (byte) 0x11 )
		{
			valid_flag = (byte) 0x86;		// Special tape setting(Active width, PI control, recover setting)
		}

		Command printInfo = new Command();
		byte[] initData = new byte[]{
				0x1B, 0x69, 0x7A,			// Command No.
				valid_flag,				// Valid width, PI control, recover setting
				kind_tape,				// Tape type
				width_tape,				// Tape width
				height_tape,			// Tape length
				(byte)(imageDataLength % 256),
				(byte)(imageDataLength / 256 % 256),
				(byte)(imageDataLength / (256 * 256) % 256),
				(byte)(imageDataLength / (256 * 256 * 256) % 256),
				0,
				0
		};
		printInfo.setData( initData );
		return printInfo;
	}

	//---------------------------------------------------------------------------//
	//Function name		:createNextPrintCommand			Two sheet printing information command creating
	//Processing outline:Two sheet printing information command creating
	//Input				:imageDataLength	raster data length
	//Output			:None
	//Return value		:commnd
	//---------------------------------------------------------------------------//
	private Command createNextPrintCommand( int  imageDataLength )
	{
		// Label size setting
		byte width_tape = (byte) Parameter.mLabelWidth;
		byte height_tape = (byte)Parameter.mLabelLength;
		byte kind_tape = Parameter.mLabelType;
		byte valid_flag = (byte) 0x84;
		
		// Special tape processing
		if( kind_tape == (byte)0x11 )
		{
			valid_flag = (byte) 0x86;		// Special tape setting(Active width, PI control, recover setting)
		}

		Command printInfo = new Command();
		byte[] initData = new byte[]{
				0x1B, 0x69, 0x7A,			// Command No.
				valid_flag,				// Valid width, PI control, recover setting
				kind_tape,				// Tape type
				width_tape,				// Tape width
				height_tape,			// Tape length
				(byte)(imageDataLength % 256),
				(byte)(imageDataLength / 256 % 256),
				(byte)(imageDataLength / (256 * 256) % 256),
				(byte)(imageDataLength / (256 * 256 * 256) % 256),
				0x01,					// recover setting
				0
		};
		printInfo.setData( initData );
		return printInfo;
	}

	//---------------------------------------------------------------------------//
	//Function name		:createVariousSettingCommand	Various mode setting command creating
	//Processing outline:Various mode setting command creating
	//Input				:None
	//Output			:None
	//Return value		:commnd
	//---------------------------------------------------------------------------//
	private Command createVariousSettingCommand()
	{
		byte varioueMode=0;
		varioueMode |= setAutocutFlag();
		varioueMode |= setMirrorPrintFlag();
		Command variousMode = new Command();
		byte[] initData = new byte[]{
				0x1B, 0x69, 0x4D, varioueMode
		};
		variousMode.setData( initData );
		return variousMode;
	}

	//---------------------------------------------------------------------------//
	//Function name		:createExtendCommand			Extended mode setting command creating
	//Processing outline:Extended mode setting command creating
	//Input				:None
	//Output			:None
	//Return value		:commnd
	//---------------------------------------------------------------------------//
	private Command createExtendCommand()
	{
		byte extendMode=0;
		extendMode |= setHalfcutFlag();
		extendMode |= setSpecialTapeFlag();
		extendMode |= setChaincutFlag();
		Command extendMode3 = new Command();
		byte[] initData = new byte[]{
				0x1B, 0x69, 0x4B, extendMode
		};
		extendMode3.setData( initData );
		return extendMode3;
	}

	//---------------------------------------------------------------------------//
	//Function name		:createNumberOfAutocutCommand	The number of auto cut setting command creating
	//Processing outline:The number of auto cut setting command creating
	//Input				:None
	//Output			:None
	//Return value		:commnd
	//---------------------------------------------------------------------------//
	private Command createNumberOfAutocutCommand()
	{
		Command numberOfAutocut = new Command();
		byte[] initData = new byte[]{
			};
		numberOfAutocut.setData( initData );
		return numberOfAutocut;
	}

	//---------------------------------------------------------------------------//
	//Function name		:createSpaceCommand				Margin size setting command creating
	//Processing outline:Margin size setting command creating
	//Input				:None
	//Output			:None
	//Return value		:commnd
	//---------------------------------------------------------------------------//
	private Command createSpaceCommand()
	{
		Command marginSize = new Command();
		byte[] initData = new byte[]{
			};
		marginSize.setData( initData );
		return marginSize;
	}

	//---------------------------------------------------------------------------//
	//Function name		:createTIFFCommand				TIFF mode setting command creating
	//Processing outline:TIFF mode setting command creating
	//Input				:None
	//Output			:None
	//Return value		:commnd
	//---------------------------------------------------------------------------//
	private Command createTIFFCommand()
	{
		Command tiffMode = new Command();
		byte[] initData = new byte[]{
			};
		tiffMode.setData( initData );
		return tiffMode;
	}
	
    byte[] createNextPageCommand ( int length ) {
		List<Command> printCommandList = new ArrayList<Command>();

		printCommandList.add( createRasterCommand() );
		printCommandList.add( createNextPrintCommand( length ) );
		printCommandList.add( createExtendCommand() );
		printCommandList.add( createVariousSettingCommand() );

		// Auto cut setting
		if (setAutocutFlag() != 0) {
			printCommandList.add(createNumberOfAutocutCommand());
		}
        printCommandList.add( createSpaceCommand() );
        
        // Tiff mode setting 
        printCommandList.add( createTIFFCommand() );

		// Combine
		int printLength = 0;
		for ( Command printCommand : printCommandList ) {
			printLength += printCommand.getDataLength();
		}
		byte[] prnData = new byte[ printLength ];

		int i = 0;
		for ( Command printCommand : printCommandList ) {
			i = printCommand.combine( prnData, i );
			if ( i==0 ) {
				return null;
			}
		}
		return prnData;
    }
    
    byte[] createInitCommand ( int length ) {
    	
    	// zero data setting
		byte[] zeroData = new byte[100];
		Arrays.fill(zeroData, (byte) 0x00);
		
		List<Command> printCommandList = new ArrayList<Command>();
		
		printCommandList.add( createInitCommand() );
		printCommandList.add( createRasterCommand() );	
		printCommandList.add( createPrintCommand( length ) );
		printCommandList.add( createExtendCommand() );
		printCommandList.add( createVariousSettingCommand() );
		// Auto cut setting
		if (setAutocutFlag() != 0) {
			printCommandList.add(createNumberOfAutocutCommand());
			}
        printCommandList.add( createSpaceCommand() );
        
        // Tiff mode setting 
        printCommandList.add( createTIFFCommand() );

		// Combine
    	int printLength = 0;
		for ( Command printCommand : printCommandList ) {
			printLength += printCommand.getDataLength();
		}
		byte[] prnData = new byte[ printLength + zeroData.length];
		System.arraycopy(zeroData, 0, prnData, 0, zeroData.length);
		int i = 0;
		i = zeroData.length;
		for ( Command printCommand : printCommandList ) {
			i = printCommand.combine( prnData, i );
			if ( i==0 ) {
				return null;
			}
		}
		return prnData;
    }

    @Override
    protected boolean setCustomPaperInfo() {
    	
		Paper customPaper = new Paper();
		customPaper.setWidth( Parameter.mImageAreaWidth );
		customPaper.setHeight( Parameter.mImageAreaLength );
    	
		return true;
    }
    
    @Override
    protected boolean isCustomModel() {
    	
    	if (Parameter.mPaperSize != PrinterInfo.PaperSize.CUSTOM) {
    		Parameter printerParam = new Parameter();
    		printerParam.setPaperSize(PrinterInfo.PaperSize.CUSTOM);
    	}
    	
		return true;
    } 
}
