package com.obvovan.ptouch.sdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import com.obvovan.ptouch.sdk.PrinterInfo.Model;

/**
 * Custom paper definition for label printers. Instances are built only by the static factories.
 * Values are checked and turned into printer commands by native code through the model's PTD file.
 */
public final class CustomPaperInfo {

    /**
     * Error parameter enums
     */
    public enum ErrorParameter{
        InternalError(-1),
        NoErrorParameters(0),
        TapeWidth       (1),
        TapeLength      (2),
        RightMargin     (3),
        LeftMargin      (4),
        TopMargin       (5),
        BottomMargin    (6),
        LabelPitch      (7),
        MarkPosition    (8),
        MarkHeight      (9),
        PrinterName     (40),
        /**
         * The ids are passed across the native boundary, so they must not be renumbered.
         */
        NotSupportPrinter(99); //loadPtdData returned null.

        public final int id;

        /**
         * initialize
         * @param id error parameter value
         */
        ErrorParameter(int id) {
            this.id = id;
        }

        /**
         * transfer error parameter value to ErrorParameter enum value
         * @param id   the raw error parameter value
         * @return  ErrorParameter The enum value ; InternalError when no value matches
         */
        static ErrorParameter valueOf(int id){
            // A linear scan over a small enum; ids that match nothing map to InternalError rather
            // than null.
            for (ErrorParameter errorParameter:ErrorParameter.values()) {
                 if ( errorParameter.id == id ){
                    return errorParameter;
                 }
            }
            return InternalError;
        }
    }

    /**
     * Error detail enums
     */
    public enum ErrorDetail {
        /**
         * Ids 4 to 6 and 8 to 10 are not defined; any of them maps to ExpectionError.
         */
        NoError                     (0),
        ExpectionError              (1),
        OverTheUpperLimit           (2),
        BelowTheLowerLimit          (3),
        FailToCreatePTDFile         (7),
        UnSuppoted                  (11);

        public final int id;
        /**
         * initialize error details
         * @param id error details value
         */
        ErrorDetail(int id) {
            this.id = id;
        }
        /**
         * transfer error details value to ErrorDetails enum value
         * @param id   the raw error details value
         * @return  ErrorDetails The enum value ; ExpectionError when no value matches
         */
        static ErrorDetail valueOf (int id){
            // An unknown id is reported as ExpectionError, so callers never get null.
            for (ErrorDetail errorDetail:ErrorDetail.values()) {
                 if(errorDetail.id == id){
                     return errorDetail;
                 }
            }
            return ExpectionError;
        }
    }
    /**
     * Paper kind enums; the ids are passed across the native boundary.
     */
    public enum PaperKind {
        ROLL(1),
        DIE_CUT(2),
        MARKED_ROLL(3);

        public final int id;

        PaperKind(int id) {
            this.id = id;
        }
    }

    /**
     * Unit of the dimensions; the ids are passed across the native boundary.
     */
    public enum Unit {
        INCH(0),
        MM(1);

        public final int id;

        Unit(int id) {
            this.id = id;
        }
    }
    /*-------------------------------------------------------------------------------------------------------------------- public method ---------------------------------------*/

    /**
     * private; instances come from the static factory methods
     * @param printerModel  printer model
     * @param paperKind paper kind
     * @param unit unit of the dimensions
     * @param tapeWidth paper width value
     * @param tapeLength paper length value
     * @param rightMargin right margin
     * @param leftMargin left margin
     * @param topMargin top margin
     * @param bottomMargin bottom margin
     * @param labelPitch paper label Pitch(Distance from label to label)
     * @param markPosition the paper mark position
     * @param markHeight the paper mark height
     * @param energyRank tape energy ranking, may be null
     */
    private CustomPaperInfo(Model printerModel, PaperKind paperKind, Unit unit, float tapeWidth, float tapeLength,
                            float rightMargin, float leftMargin, float topMargin, float bottomMargin, float labelPitch,
                            float markPosition, float markHeight, @Nullable Integer energyRank){
        this.printerModel = printerModel;
        this.paperKind  = paperKind;
        this.unit = unit;
        this.tapeWidth = tapeWidth;
        this.tapeLength = tapeLength;
        this.rightMargin = rightMargin;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.labelPitch = labelPitch;
        this.markPosition = markPosition;
        this.markHeight = markHeight;
        this.energyRank = energyRank;
    }

	// A list of the PTD file required for each printer.
	private final static HashMap<Model, String> ptdMap = new HashMap<Model, String>() {{
        put(Model.RJ_4030, "ptd/bsr403ad.txt");
		put(Model.RJ_4030Ai,   "ptd/bsr403aiad.txt");
		put(Model.RJ_4040, "ptd/bsr404ad.txt");
		put(Model.RJ_4230B, "ptd/bsr423ad.txt");
		put(Model.RJ_4250WB, "ptd/bsr425ad.txt");
        put(Model.RJ_3230B, "ptd/bsr323ad.txt");
		put(Model.RJ_3250WB, "ptd/bsr325ad.txt");
		put(Model.TD_4000, "ptd/bst40ad.txt");
		put(Model.TD_4100N, "ptd/bst41nad.txt");
		put(Model.TD_4410D, "ptd/bst441ad.txt");
		put(Model.TD_4420DN, "ptd/bst442ad.txt");
		put(Model.TD_4510D, "ptd/bst451ad.txt");
		put(Model.TD_4520DN, "ptd/bst452ad.txt");
		put(Model.TD_4550DNWB, "ptd/bst455ad.txt");
		// For the TD-23xx models the _203 and _300 suffixes select different files, so each
		// resolution needs its own entry.
		put(Model.TD_2310D_203, "ptd/bst2312ad.txt");
		put(Model.TD_2310D_300, "ptd/bst2313ad.txt");
		put(Model.TD_2320D_203, "ptd/bst2322ad.txt");
		put(Model.TD_2320D_300, "ptd/bst2323ad.txt");
		put(Model.TD_2320DF_203, "ptd/bst232f2ad.txt");
		put(Model.TD_2320DF_300, "ptd/bst232f3ad.txt");
		put(Model.TD_2320DSA_203, "ptd/bst232s2ad.txt");
		put(Model.TD_2320DSA_300, "ptd/bst232s3ad.txt");
		put(Model.TD_2350D_203, "ptd/bst2352ad.txt");
		put(Model.TD_2350D_300, "ptd/bst2353ad.txt");
		put(Model.TD_2350DF_203, "ptd/bst235f2ad.txt");
		put(Model.TD_2350DF_300, "ptd/bst235f3ad.txt");
		put(Model.TD_2350DSA_203, "ptd/bst235s2ad.txt");
		put(Model.TD_2350DSA_300, "ptd/bst235s3ad.txt");
		put(Model.TD_2350DFSA_203, "ptd/bst235fs2ad.txt");
		put(Model.TD_2350DFSA_300, "ptd/bst235fs3ad.txt");
    }};

    public static Set<Model> getSupportedModels() {
        // This returns the live key set of the shared static map, not a copy, so callers must not
        // change it.
        return ptdMap.keySet();
    }

    /** power ranking
     * @param model        printer model
     * @param unit         paper unit
     * @param tapeWidth    paper width value
     * @param rightMargin  right margin
     * @param leftMargin   left margin
     * @param topMargin    top margin
     * @param energyRank   Start power ranking
     * @return CustomPaperInfo
     */
    public static CustomPaperInfo newCustomRollPaper(Model model, Unit unit, float tapeWidth,
                                                     float rightMargin, float leftMargin, float topMargin,
                                                     int energyRank){
        // For roll paper the length, bottom margin, pitch and mark fields have no meaning and are
        // sent as 0.
        return new  CustomPaperInfo(model, PaperKind.ROLL, unit, tapeWidth, 0, rightMargin,
                leftMargin, topMargin, 0, 0,
                0, 0, energyRank);
    }

    /** power ranking
     * @param model             printer model
     * @param unit              paper unit
     * @param tapeWidth         paper width value
     * @param tapeLength        paper length value
     * @param rightMargin       right margin
     * @param leftMargin        left margin
     * @param topMargin         top margin
     * @param bottomMargin      bottom margin
     * @param labelPitch        paper label Pitch(Distance from label to label)
     * @param energyRank        Start power ranking
     * @return CustomPaperInfo
     */
    public static CustomPaperInfo newCustomDieCutPaper(Model model, Unit unit, float tapeWidth, float tapeLength,
                                                       float rightMargin, float leftMargin, float topMargin,
                                                       float bottomMargin, float labelPitch,
                                                       int energyRank){
        // For die-cut labels the mark fields are sent as 0; the label pitch gives the spacing
        // between labels.
        return new  CustomPaperInfo(model, PaperKind.DIE_CUT, unit, tapeWidth, tapeLength, rightMargin,
                leftMargin, topMargin, bottomMargin, labelPitch,
                0, 0,  energyRank);
    }

    /** power ranking
     * @param model             printer model
     * @param unit              paper unit
     * @param tapeWidth         paper width value
     * @param tapeLength        paper length value
     * @param rightMargin       right margin
     * @param leftMargin        left margin
     * @param topMargin         top margin
     * @param bottomMargin      bottom margin
     * @param markPosition      paper mark Position
     * @param markHeight        paper mark height
     * @param energyRank        Start power ranking
     * @return CustomPaperInfo
     */
    public static CustomPaperInfo newCustomMarkRollPaper(Model model, Unit unit, float tapeWidth, float tapeLength,
                                                         float rightMargin, float leftMargin, float topMargin,
                                                         float bottomMargin, float markPosition, float markHeight,
                                                         int energyRank){
        // For marked roll paper the label pitch is sent as 0; the mark position and height locate
        // the mark instead.
        return new  CustomPaperInfo(model, PaperKind.MARKED_ROLL, unit, tapeWidth, tapeLength, rightMargin,
                leftMargin, topMargin, bottomMargin, 0,
                markPosition, markHeight, energyRank);
    }

    /**
     * @param model        printer model
     * @param unit         paper unit
     * @param tapeWidth    paper width value
     * @param rightMargin  right margin
     * @param leftMargin   left margin
     * @param topMargin    top margin
     * @return CustomPaperInfo
     */
    public static CustomPaperInfo newCustomRollPaper(Model model, Unit unit, float tapeWidth,
                                                     float rightMargin, float leftMargin, float topMargin){
        // A null energy rank is sent as -1; see energyRankGetRawValue.
        return new  CustomPaperInfo(model, PaperKind.ROLL, unit, tapeWidth, 0, rightMargin,
                leftMargin, topMargin, 0, 0,
                0, 0, null);
    }
	
    /**
     * @param model             printer model
     * @param unit              paper unit
     * @param tapeWidth         paper width value
     * @param tapeLength        paper length value
     * @param rightMargin       right margin
     * @param leftMargin        left margin
     * @param topMargin         top margin
     * @param bottomMargin      bottom margin
     * @param labelPitch        paper label Pitch(Distance from label to label)
     * @return CustomPaperInfo
     */
    public static CustomPaperInfo newCustomDieCutPaper(Model model, Unit unit, float tapeWidth, float tapeLength,
                                                       float rightMargin, float leftMargin, float topMargin,
                                                       float bottomMargin, float labelPitch){
        return new  CustomPaperInfo(model, PaperKind.DIE_CUT, unit, tapeWidth, tapeLength, rightMargin,
                leftMargin, topMargin, bottomMargin, labelPitch,
                0, 0,  null);
    }

    /**
     * @param model             printer model
     * @param unit              paper unit
     * @param tapeWidth         paper width value
     * @param tapeLength        paper length value
     * @param rightMargin       right margin
     * @param leftMargin        left margin
     * @param topMargin         top margin
     * @param bottomMargin      bottom margin
     * @param markPosition      paper mark Position
     * @param markHeight        paper mark height
     * @return CustomPaperInfo
     */
    public static CustomPaperInfo newCustomMarkRollPaper(Model model, Unit unit, float tapeWidth, float tapeLength,
                                                         float rightMargin, float leftMargin, float topMargin,
                                                         float bottomMargin, float markPosition, float markHeight){
            return new  CustomPaperInfo(model, PaperKind.MARKED_ROLL, unit, tapeWidth, tapeLength, rightMargin,
                    leftMargin, topMargin, bottomMargin, 0,
                    markPosition, markHeight,  null);
        }

    /**
     * Verify parameter values
     * @return List<Map<ErrorParameter, ErrorDetail>> The error description
     */
    public List<Map<ErrorParameter, ErrorDetail>> validate() {
        // Checking builds the full command data; only its error list is returned.
        CustomPaperInfoCommandData commandData = createCommandData();
        return commandData.errorInfo;
    }
    /*-------------------------------------------------------------------------------------------------------------------- private method ----------------------------------------*/

    /**
     * Build the command data from the printer's PTD file and the paper values.
     * Reports NotSupportPrinter when no PTD file is available for the model.
     */
    CustomPaperInfoCommandData createCommandData(){
        String ptdData = loadPtdData(printerModel);
        // A missing PTD file is reported as an error entry in the result instead of an exception.
        if (ptdData == null) {
            return new CustomPaperInfoCommandData(ErrorParameter.NotSupportPrinter, ErrorDetail.FailToCreatePTDFile);
        }
        // All sizes are passed in the chosen unit, and range checks against the PTD limits happen
        // in native code.
        return JNIWrapper.createCustomPaperInfoCommand(printerModel.getId(),
                                                       ptdData,
                                                       paperKind.id,
                                                       unit.id,
                                                       tapeWidth,
                                                       tapeLength,
                                                       rightMargin,
                                                       leftMargin,
                                                       topMargin,
                                                       bottomMargin,
                                                       labelPitch,
                                                       markPosition,
                                                       markHeight,
                                                       energyRankGetRawValue(energyRank));
    }

    /**
     * get the energyRank raw value
     *
     * @return -1 when null, 0 for negative values, otherwise the value
     */
    private int energyRankGetRawValue(@Nullable Integer energyRank){
        // Mapping: null gives -1, -3 gives 0, and 4 stays 4. A negative value is clamped to 0, so
        // only null produces -1.
        if (energyRank == null) {
            return -1;
        }
        if (energyRank < 0) {
            return 0;
        }
        return energyRank;
    };

    /**
     * Load the PTD file text for the model.
     * @return the file text, or null when the model is unsupported or the file can't be read
     */
    private String loadPtdData(Model printerModel) {
        ResourceLoader loader =  new ResourceLoader(); 

        String resourceName = null;
        String result = null;
        
        try {
            // A model with no PTD entry gives null, and so does a failed read; callers can't tell
            // the two apart.
            resourceName = ptdMap.get(printerModel);
            if (resourceName == null)  {
                return null;
            }

            result = loader.loadResourceAsString(resourceName) ;
        } catch (IOException e) {
            return null;
        }
        return result;
    }


    /*-------------------------------------------------------------------------------------------------------------------- variable ---------------------------------------------*/
    public final  Model          printerModel;        //!< target printer model
    public final  PaperKind      paperKind;           //!< paper type
    public final  Unit           unit;                //!< unit of the dimensions
    public final  float          tapeWidth;           //!< paper Width
    public final  float          tapeLength;          //!< paper Length
    public final  float          rightMargin;         //!< right margins
    public final  float          leftMargin;          //!< left margins
    public final  float          topMargin;           //!< top margins
    public final  float          bottomMargin;        //!< bottom margins
    public final  float          labelPitch;          //!< paper label pitch
    public final  float          markPosition;        //!< the paper mark Position
    public final  float          markHeight;          //!< the paper mark height
    /**
     * Null when built by a factory without energyRank.
     */
    public final  @Nullable Integer energyRank;         //!< tape energy rank.
                                                        //!< type Integer because can be null
}
