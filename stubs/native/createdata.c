/*
 * Stand-in for the library's native print core, libcreatedata.so, which JNIWrapper loads with
 * System.loadLibrary("createdata"). The real core is a binary that cannot be had. This one has
 * only the natives that the built Java code calls, with the signatures JNIWrapper declares, and
 * does the work plainly:
 *  - keeps the raster parameters initJNI hands it;
 *  - writeByteInFile appends the RGB strips of a bitmap to a file, printBitmapJNI reads them back,
 *    scales the image to the paper, turns it into 1-bit raster lines by the halftone, threshold
 *    and orientation in the parameters and frames them with the printer's initialise, raster-mode,
 *    print-information and print commands;
 *  - talks to the printer only through the ConnectionObserver it is handed; on Wi-Fi (port NET)
 *    the replies come through the MIB reads the Wi-Fi connection offers (status, template list),
 *    on the other ports through the byte receive;
 *  - builds every JNIStatus from the 32 status bytes the printer sent back, every paper and spec
 *    from the model and media tables below and the parameters, every template list from the headers
 *    the printer reports.
 * Command bytes follow the project's own files (Command, PrinterQL, PrinterPT, Template,
 * Bluetooth_21, the *Status parsers). The template-print, template-remove and printer-setting
 * commands are not in those files; the ones used here are documented where they are built, and
 * the printer stand-in (stubs/java/standin) answers the same bytes.
 * It builds with gcc against the JDK's JNI headers and has no architecture-specific code.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "createdata.h"

/* PrinterInfo.ErrorCode ids */
enum {
    E_NONE = 1, E_NOT_SAME_MODEL = 2, E_NOT_FOUND = 3, E_PAPER_EMPTY = 4, E_BATTERY_EMPTY = 5,
    E_COMM = 6, E_OVERHEAT = 7, E_JAM = 8, E_HIGH_VOLTAGE = 9, E_CHANGE_CASSETTE = 10,
    E_FEED_OR_CASSETTE_EMPTY = 11, E_SYSTEM = 12, E_NO_CASSETTE = 13,
    E_FILE_NOT_SUPPORTED = 23, E_FILE_NOT_FOUND = 28, E_COVER_OPEN = 31, E_WRONG_LABEL = 32,
    E_WRONG_TEMPLATE_KEY = 34, E_BUSY = 35, E_CANCEL = 37, E_SETTING_NOT_SUPPORTED = 38,
    E_INVALID_PARAMETER = 39, E_TEMPLATE_NOT_EXIST = 42
};
/* RemoveTemplate.ErrorCode ids */
enum { R_NO_ERROR = 21100, R_KEY_NOT_FOUND = 21102, R_CONNECTION_FAILED = 21103 };
/* PrinterInfo.Port, Orientation, PrintMode, Halftone, Align ids */
enum { PORT_NET = 4, LANDSCAPE = 2, FIT_TO_PAGE = 2, SCALE = 3, THRESHOLD = 1, PATTERN = 2,
       CENTER = 2, RIGHT = 3, CUSTOM_PAPER = 254 };

/* MIB objects the Wi-Fi connection reads (MyOID) */
#define OID_STATUS "1.3.6.1.4.1.2435.3.3.9.1.6.1.0"
#define OID_TEMPLATE_NUM "1.3.6.1.4.1.2435.3.3.9.1.6.4.0"
#define OID_TEMPLATE_HEADER "1.3.6.1.4.1.2435.3.3.9.1.6.5.0"

/* Every PrinterInfo.Model, one row each: id, product code in status bytes 3-4, family, USB
 * product id, head pins, resolution (dpi), and whether Printer names a LabelInfo label as the
 * paper (the older QL and PT models; the other QL and PT models print on the label loaded).
 * From the first commit's files: the product codes the *Status parsers check, the USB ids of
 * ComUsb, the head pins of LabelQL700 (720), LabelPT700 (128), PrinterRJ (832) and PrinterTD (448
 * for TD_2020/TD_2120N, else 672), and the PJ resolutions of Paper (200 dpi for PJ_562/PJ_662,
 * else 300) with its Letter widths as the PJ head, and its A7/A6 widths as the MW head. Values
 * marked "own" are the stand-ins' own, where those files give none (the printer stand-in's
 * PrintPort holds the same codes): codes are a series letter and a running character, USB ids
 * 0x2100 plus the model id, and the 36 mm PT models have a 256-pin head. The resolutions other
 * than those of PJ and TD are the stand-ins' own as well (QL 300, PT 180, RJ 203, MW 300 dpi). */
static const model_t MODELS[] = {
    {0, {'2', '3'}, MW, 0x2010, 816, 300, 0}, /* MW_140BT */
    {1, {'2', '5'}, MW, 0x203B, 816, 300, 0}, /* MW_145BT */
    {2, {'2', '4'}, MW, 0x2024, 1152, 300, 0}, /* MW_260 */
    {3, {'J', '0'}, PJ, 0x2032, 2464, 300, 0}, /* PJ_522 own: code */
    {4, {'J', '1'}, PJ, 0x2033, 2464, 300, 0}, /* PJ_523 own: code */
    {5, {'J', '2'}, PJ, 0x2034, 2464, 300, 0}, /* PJ_520 own: code */
    {6, {'J', '3'}, PJ, 0x2035, 2464, 300, 0}, /* PJ_560 own: code */
    {7, {'J', '4'}, PJ, 0x2036, 1632, 200, 0}, /* PJ_562 own: code */
    {8, {'J', '5'}, PJ, 0x2037, 2464, 300, 0}, /* PJ_563 own: code */
    {9, {'6', '1'}, PJ, 0x203D, 2464, 300, 0}, /* PJ_622 */
    {10, {'6', '2'}, PJ, 0x203E, 2464, 300, 0}, /* PJ_623 */
    {11, {'6', '3'}, PJ, 0x203F, 1632, 200, 0}, /* PJ_662 */
    {12, {'6', '4'}, PJ, 0x2040, 2464, 300, 0}, /* PJ_663 */
    {13, {'7', '1'}, RJ, 0x2045, 832, 203, 0}, /* RJ_4030 */
    {14, {'7', '2'}, RJ, 0x2046, 832, 203, 0}, /* RJ_4040 */
    {15, {'7', '4'}, RJ, 0x2069, 832, 203, 0}, /* RJ_3150 */
    {16, {'7', '3'}, RJ, 0x2068, 832, 203, 0}, /* RJ_3050 */
    {17, {'4', '3'}, QL, 0x2029, 720, 300, 1}, /* QL_580N */
    {18, {'4', '6'}, QL, 0x2043, 720, 300, 1}, /* QL_710W */
    {19, {'4', '7'}, QL, 0x2044, 720, 300, 1}, /* QL_720NW */
    {20, {'5', '3'}, RJ, 0x2055, 448, 203, 0}, /* TD_2020 */
    {21, {'5', '5'}, RJ, 0x2057, 448, 203, 0}, /* TD_2120N */
    {22, {'5', '6'}, RJ, 0x2058, 672, 300, 0}, /* TD_2130N */
    {23, {0x30, 0x66}, PT, 0x2060, 128, 180, 1}, /* PT_E550W */
    {24, {0x30, 0x68}, PT, 0x2062, 128, 180, 1}, /* PT_P750W */
    {25, {'T', '0'}, RJ, 0x203A, 672, 300, 0}, /* TD_4100N own: code */
    {26, {'T', '1'}, RJ, 0x2039, 672, 300, 0}, /* TD_4000 own: code */
    {27, {'J', '6'}, PJ, 0x211B, 2464, 300, 0}, /* PJ_762 own: code, usb */
    {28, {'J', '7'}, PJ, 0x211C, 2464, 300, 0}, /* PJ_763 own: code, usb */
    {29, {'J', '8'}, PJ, 0x211D, 2464, 300, 0}, /* PJ_773 own: code, usb */
    {30, {'J', '9'}, PJ, 0x211E, 2464, 300, 0}, /* PJ_722 own: code, usb */
    {31, {'J', 'A'}, PJ, 0x211F, 2464, 300, 0}, /* PJ_723 own: code, usb */
    {32, {'J', 'B'}, PJ, 0x2120, 2464, 300, 0}, /* PJ_763MFi own: code, usb */
    {34, {'M', '0'}, MW, 0x2122, 816, 300, 0}, /* MW_145MFi own: code, usb */
    {35, {'M', '1'}, MW, 0x2123, 1152, 300, 0}, /* MW_260MFi own: code, usb */
    {36, {'P', '0'}, PT, 0x2124, 128, 180, 0}, /* PT_P300BT own: code, usb */
    {37, {'P', '1'}, PT, 0x2125, 128, 180, 0}, /* PT_E850TKW own: code, usb */
    {38, {'P', '2'}, PT, 0x2126, 128, 180, 0}, /* PT_D800W own: code, usb */
    {39, {'P', '3'}, PT, 0x2127, 256, 180, 0}, /* PT_P900W own: code, usb, pins */
    {40, {'P', '4'}, PT, 0x2128, 256, 180, 0}, /* PT_P950NW own: code, usb, pins */
    {41, {'R', '0'}, RJ, 0x2129, 832, 203, 0}, /* RJ_4030Ai own: code, usb */
    {42, {'P', '5'}, PT, 0x212A, 128, 180, 0}, /* PT_E800W own: code, usb */
    {43, {'R', '1'}, RJ, 0x212B, 832, 203, 0}, /* RJ_2030 own: code, usb */
    {44, {'R', '2'}, RJ, 0x212C, 832, 203, 0}, /* RJ_2050 own: code, usb */
    {45, {'R', '3'}, RJ, 0x212D, 832, 203, 0}, /* RJ_2140 own: code, usb */
    {46, {'R', '4'}, RJ, 0x212E, 832, 203, 0}, /* RJ_2150 own: code, usb */
    {47, {'R', '5'}, RJ, 0x212F, 832, 203, 0}, /* RJ_3050Ai own: code, usb */
    {48, {'R', '6'}, RJ, 0x2130, 832, 203, 0}, /* RJ_3150Ai own: code, usb */
    {49, {'Q', '0'}, QL, 0x2131, 720, 300, 0}, /* QL_800 own: code, usb */
    {50, {'Q', '1'}, QL, 0x2132, 720, 300, 0}, /* QL_810W own: code, usb */
    {51, {'Q', '2'}, QL, 0x2133, 720, 300, 0}, /* QL_820NWB own: code, usb */
    {52, {'Q', '3'}, QL, 0x2134, 720, 300, 0}, /* QL_1100 own: code, usb */
    {53, {'Q', '4'}, QL, 0x2135, 720, 300, 0}, /* QL_1110NWB own: code, usb */
    {54, {'Q', '5'}, QL, 0x2136, 720, 300, 0}, /* QL_1115NWB own: code, usb */
    {55, {'P', '6'}, PT, 0x2137, 128, 180, 0}, /* PT_P710BT own: code, usb */
    {56, {'P', '7'}, PT, 0x2138, 128, 180, 0}, /* PT_E500 own: code, usb */
    {57, {'R', '7'}, RJ, 0x2139, 832, 203, 0}, /* RJ_4230B own: code, usb */
    {58, {'R', '8'}, RJ, 0x213A, 832, 203, 0}, /* RJ_4250WB own: code, usb */
    {59, {'T', '2'}, RJ, 0x213B, 672, 300, 0}, /* TD_4410D own: code, usb */
    {60, {'T', '3'}, RJ, 0x213C, 672, 300, 0}, /* TD_4420DN own: code, usb */
    {61, {'T', '4'}, RJ, 0x213D, 672, 300, 0}, /* TD_4510D own: code, usb */
    {62, {'T', '5'}, RJ, 0x213E, 672, 300, 0}, /* TD_4520DN own: code, usb */
    {63, {'T', '6'}, RJ, 0x213F, 672, 300, 0}, /* TD_4550DNWB own: code, usb */
    {64, {'M', '2'}, MW, 0x2140, 816, 300, 0}, /* MW_170 own: code, usb */
    {65, {'M', '3'}, MW, 0x2141, 1152, 300, 0}, /* MW_270 own: code, usb */
    {66, {'P', '8'}, PT, 0x2142, 128, 180, 0}, /* PT_P715eBT own: code, usb */
    {67, {'P', '9'}, PT, 0x2143, 256, 180, 0}, /* PT_P910BT own: code, usb, pins */
    {68, {'R', '9'}, RJ, 0x2144, 832, 203, 0}, /* RJ_3230B own: code, usb */
    {69, {'R', 'A'}, RJ, 0x2145, 832, 203, 0}, /* RJ_3250WB own: code, usb */
    {70, {'P', 'A'}, PT, 0x2146, 128, 180, 0}, /* PT_D410 own: code, usb */
    {71, {'P', 'B'}, PT, 0x2147, 128, 180, 0}, /* PT_D460BT own: code, usb */
    {72, {'P', 'C'}, PT, 0x2148, 128, 180, 0}, /* PT_D610BT own: code, usb */
    {73, {'J', 'C'}, PJ, 0x2149, 2464, 300, 0}, /* PJ_822 own: code, usb */
    {74, {'J', 'D'}, PJ, 0x214A, 2464, 300, 0}, /* PJ_823 own: code, usb */
    {75, {'J', 'E'}, PJ, 0x214B, 2464, 300, 0}, /* PJ_862 own: code, usb */
    {76, {'J', 'F'}, PJ, 0x214C, 2464, 300, 0}, /* PJ_863 own: code, usb */
    {77, {'J', 'G'}, PJ, 0x214D, 2464, 300, 0}, /* PJ_883 own: code, usb */
    {78, {'T', '7'}, RJ, 0x214E, 672, 300, 0}, /* TD_2030A own: code, usb */
    {79, {'T', '8'}, RJ, 0x214F, 672, 300, 0}, /* TD_2125N own: code, usb */
    {80, {'T', '9'}, RJ, 0x2150, 672, 300, 0}, /* TD_2125NWB own: code, usb */
    {81, {'T', 'A'}, RJ, 0x2151, 672, 300, 0}, /* TD_2135N own: code, usb */
    {82, {'T', 'B'}, RJ, 0x2152, 672, 300, 0}, /* TD_2135NWB own: code, usb */
    {83, {'P', 'D'}, PT, 0x2153, 128, 180, 0}, /* PT_E310BT own: code, usb */
    {84, {'P', 'E'}, PT, 0x2154, 128, 180, 0}, /* PT_E510 own: code, usb */
    {85, {'P', 'F'}, PT, 0x2155, 128, 180, 0}, /* PT_E560BT own: code, usb */
    {86, {'T', 'C'}, RJ, 0x2156, 448, 203, 0}, /* TD_2310D_203 own: code, usb */
    {87, {'T', 'D'}, RJ, 0x2157, 672, 300, 0}, /* TD_2310D_300 own: code, usb */
    {88, {'T', 'E'}, RJ, 0x2158, 448, 203, 0}, /* TD_2320D_203 own: code, usb */
    {89, {'T', 'F'}, RJ, 0x2159, 672, 300, 0}, /* TD_2320D_300 own: code, usb */
    {90, {'T', 'G'}, RJ, 0x215A, 448, 203, 0}, /* TD_2320DF_203 own: code, usb */
    {91, {'T', 'H'}, RJ, 0x215B, 672, 300, 0}, /* TD_2320DF_300 own: code, usb */
    {92, {'T', 'I'}, RJ, 0x215C, 448, 203, 0}, /* TD_2320DSA_203 own: code, usb */
    {93, {'T', 'J'}, RJ, 0x215D, 672, 300, 0}, /* TD_2320DSA_300 own: code, usb */
    {94, {'T', 'K'}, RJ, 0x215E, 448, 203, 0}, /* TD_2350D_203 own: code, usb */
    {95, {'T', 'L'}, RJ, 0x215F, 672, 300, 0}, /* TD_2350D_300 own: code, usb */
    {96, {'T', 'M'}, RJ, 0x2160, 448, 203, 0}, /* TD_2350DF_203 own: code, usb */
    {97, {'T', 'N'}, RJ, 0x2161, 672, 300, 0}, /* TD_2350DF_300 own: code, usb */
    {98, {'T', 'O'}, RJ, 0x2162, 448, 203, 0}, /* TD_2350DSA_203 own: code, usb */
    {99, {'T', 'P'}, RJ, 0x2163, 672, 300, 0}, /* TD_2350DSA_300 own: code, usb */
    {100, {'T', 'Q'}, RJ, 0x2164, 448, 203, 0}, /* TD_2350DFSA_203 own: code, usb */
    {101, {'T', 'R'}, RJ, 0x2165, 672, 300, 0}, /* TD_2350DFSA_300 own: code, usb */
    {102, {'P', 'G'}, PT, 0x2166, 128, 180, 0}, /* PT_N25BT own: code, usb */
    {103, {'P', 'H'}, PT, 0x2167, 128, 180, 0}, /* PT_P300BTz own: code, usb */
};

/* Media: family, id (LabelInfo.QL700 / LabelInfo.PT / PrinterInfo.PaperSize), size in mm (for PT
 * the width byte the status reports), printable area and left/right pin offsets in dots, media
 * type byte; length 0 is continuous media. QL rows are LabelQL700's, PT rows LabelPT700's, PJ rows
 * Paper's sizes at 300 dpi (the sheets of MW models too: PrinterMPrint takes them from Paper). Rows
 * marked "own" have sizes of the stand-ins' own, from the name where those files give none. */
static const paper_t PAPERS[] = {
    {QL, 0x01, 17, 54, 165, 566, 555, 0, 0x0B},   {QL, 0x02, 17, 87, 165, 956, 555, 0, 0x0B},
    {QL, 0x03, 23, 23, 236, 202, 442, 42, 0x0B},  {QL, 0x04, 29, 42, 306, 425, 408, 6, 0x0B},
    {QL, 0x05, 29, 90, 306, 991, 408, 6, 0x0B},   {QL, 0x06, 38, 90, 413, 991, 295, 12, 0x0B},
    {QL, 0x07, 39, 48, 425, 495, 289, 6, 0x0B},   {QL, 0x08, 52, 29, 578, 271, 142, 0, 0x0B},
    {QL, 0x09, 62, 29, 696, 271, 12, 12, 0x0B},   {QL, 0x0A, 62, 100, 696, 1109, 12, 12, 0x0B},
    {QL, 0x0B, 12, 0, 106, 0, 585, 29, 0x0A},     {QL, 0x0C, 29, 0, 306, 0, 408, 6, 0x0A},
    {QL, 0x0D, 38, 0, 413, 0, 295, 12, 0x0A},     {QL, 0x0E, 50, 0, 554, 0, 154, 12, 0x0A},
    {QL, 0x0F, 54, 0, 590, 0, 130, 0, 0x0A},      {QL, 0x10, 62, 0, 696, 0, 12, 12, 0x0A},
    {QL, 0x11, 60, 86, 672, 945, 24, 24, 0x0B} /* own */, {QL, 0x12, 54, 29, 590, 271, 130, 0, 0x0B} /* own */,
    {QL, 0x13, 62, 60, 696, 638, 12, 12, 0x0B} /* own */, {QL, 0x14, 62, 75, 696, 815, 12, 12, 0x0B} /* own */,
    {QL, 0x15, 62, 0, 696, 0, 12, 12, 0x0A} /* own */,
    {PT, 18, 4, 0, 24, 0, 52, 52, 0x01},  {PT, 19, 6, 0, 32, 0, 48, 48, 0x01},
    {PT, 20, 9, 0, 50, 0, 39, 39, 0x01},  {PT, 11, 12, 0, 70, 0, 29, 29, 0x01},
    {PT, 21, 18, 0, 112, 0, 8, 8, 0x01},  {PT, 22, 24, 0, 128, 0, 0, 0, 0x01},
    {PT, 23, 6, 0, 28, 0, 50, 50, 0x11},  {PT, 24, 9, 0, 48, 0, 40, 40, 0x11},
    {PT, 25, 12, 0, 66, 0, 31, 31, 0x11}, {PT, 26, 18, 0, 106, 0, 11, 11, 0x11},
    {PT, 27, 24, 0, 128, 0, 0, 0, 0x11},
    {PT, 28, 36, 0, 254, 0, 1, 1, 0x01} /* own */,     {PT, 29, 21, 45, 128, 319, 0, 0, 0x01} /* own */,
    {PT, 30, 5, 0, 24, 0, 52, 52, 0x17} /* own */,     {PT, 31, 9, 0, 48, 0, 40, 40, 0x17} /* own */,
    {PT, 32, 11, 0, 62, 0, 33, 33, 0x17} /* own */,    {PT, 33, 21, 0, 128, 0, 0, 0, 0x17} /* own */,
    {PT, 34, 31, 0, 200, 0, 28, 28, 0x17} /* own */,
    {PJ, 1, 210, 297, 2400, 3300, 0, 0, 0x0B},  {PJ, 4, 216, 279, 2464, 3200, 0, 0, 0x0B},
    {PJ, 5, 216, 356, 2464, 4100, 0, 0, 0x0B},  {PJ, 7, 105, 148, 1152, 1660, 0, 0, 0x0B},
    {PJ, 6, 74, 105, 816, 1180, 0, 0, 0x0B},
    {PJ, 2, 148, 210, 1664, 2268, 0, 0, 0x0B} /* own */, {PJ, 3, 210, 148, 2400, 1536, 0, 0, 0x0B} /* own */,
};

/* The raster parameters of the last initJNI. */
static struct {
    int port, model, paper, copies, align, orientation, print_mode, halftone, threshold;
    int margin_left, custom_w, custom_l;
    double scale;
    int auto_cut, cut_at_end, half_cut, special_tape, mirror, rotate180, skip_status;
    char custom_path[1024];
} P;

unsigned char last_status[32];
int last_error = E_NONE;
volatile int cancelled;

void put(buf_t *b, const void *d, size_t n) {
    if (b->n + n > b->cap) {
        b->cap = (b->n + n) * 2 + 256;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, d, n);
    b->n += n;
}

static void put_le16(buf_t *b, int v) {
    unsigned char d[2] = {v & 0xFF, (v >> 8) & 0xFF};
    put(b, d, 2);
}

static buf_t ptt; /* template-print commands gathered between initPTTCommandJNI and printPTTCommandJNI */
static int ptt_key;

const model_t *model_of(int id) {
    for (size_t i = 0; i < sizeof MODELS / sizeof *MODELS; i++)
        if (MODELS[i].id == id) return &MODELS[i];
    return NULL;
}

static int family(void) {
    const model_t *m = model_of(P.model);
    return m ? m->family : -1;
}

/* ---- JNI helpers ---- */

static int get_int(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static int get_bool(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetBooleanField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Z"));
}

static void get_str(JNIEnv *env, jobject o, const char *name, char *out, size_t max) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Ljava/lang/String;");
    jstring s = (*env)->GetObjectField(env, o, f);
    out[0] = 0;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, max, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static jboolean call_bool(JNIEnv *env, jobject obs, const char *name, const char *sig, ...) {
    va_list ap;
    va_start(ap, sig);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obs), name, sig);
    jboolean r = (*env)->CallBooleanMethodV(env, obs, m, ap);
    va_end(ap);
    return r;
}

/* Copies the observer's last received bytes. */
static int received(JNIEnv *env, jobject obs, unsigned char *out, int n) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obs), "receive_data", "[B");
    jbyteArray a = (*env)->GetObjectField(env, obs, f);
    if (!a || (*env)->GetArrayLength(env, a) < n) return 0;
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) out);
    return 1;
}

int send_bytes(JNIEnv *env, jobject obs, const void *d, size_t n) {
    jbyteArray a = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, a, 0, (jsize) n, d);
    jboolean ok = call_bool(env, obs, "sendDataToPrinter", "(I[B)Z", (jint) n, a);
    (*env)->DeleteLocalRef(env, a);
    return ok;
}

/* Sends a command and reads n reply bytes through the observer's byte receive. */
int exchange(JNIEnv *env, jobject obs, const void *cmd, int len, unsigned char *reply, int n) {
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, cmd);
    jboolean ok = call_bool(env, obs, "sendDataReceiveDataToPrinter", "(I[BI)Z", len, a, n);
    (*env)->DeleteLocalRef(env, a);
    return ok && received(env, obs, reply, n);
}

/* Reads n more bytes through the observer's byte receive. */
int receive_more(JNIEnv *env, jobject obs, unsigned char *out, int n) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obs), "receiveDataToPrinter", "(IZ)I");
    return (*env)->CallIntMethod(env, obs, m, n, JNI_TRUE) >= n && received(env, obs, out, n);
}

/* Reads n bytes of a MIB object through the Wi-Fi connection's MIB read. */
static int mib_bytes(JNIEnv *env, jobject obs, const char *oid, unsigned char *out, int n) {
    jstring s = (*env)->NewStringUTF(env, oid);
    jboolean ok = call_bool(env, obs, "sendStringReceiveDataToPrinter", "(Ljava/lang/String;I)Z", s, n);
    return ok && received(env, obs, out, n);
}

/* Reads a MIB object as text. */
static int mib_text(JNIEnv *env, jobject obs, const char *oid, char *out, size_t max) {
    jstring s = (*env)->NewStringUTF(env, oid);
    if (!call_bool(env, obs, "sendStringReceiveStringToPrinter", "(Ljava/lang/String;)Z", s)) return 0;
    get_str(env, obs, "receive_string", out, max);
    return 1;
}

/* ---- status ---- */

/* Maps the error bytes 8-9 of a status to an ErrorCode id, by the rules of the model family's
 * status parser (QlStatus, PTStatus, RjStatus/TdStatus, MwStatus, PjStatus). */
int error_bits(int fam, const unsigned char *s) {
    unsigned char e1 = s[8], e2 = s[9];
    switch (fam) {
    case QL:
        if (e1 & 0x01 || e1 & 0x02) return E_PAPER_EMPTY;
        if (e1 & 0x04) return E_JAM;
        if (e2 & 0x10) return E_COVER_OPEN;
        if (e2 & 0x40) return E_PAPER_EMPTY;
        if (e2 & 0x80) return E_SYSTEM;
        break;
    case PT:
        if (e1 & 0x01) return E_PAPER_EMPTY;
        if (e1 & 0x04) return E_JAM;
        if (e1 & 0x08) return E_BATTERY_EMPTY;
        if (e1 & 0x10) return E_BUSY;
        if (e1 & 0x40) return E_HIGH_VOLTAGE;
        if (e2 & 0x01) return E_WRONG_LABEL;
        if (e2 & 0x10) return E_COVER_OPEN;
        if (e2 & 0x20) return E_OVERHEAT;
        break;
    case RJ:
        if (e1 & 0x02) return E_PAPER_EMPTY;
        if (e2 & 0x10) return E_COVER_OPEN;
        if (e2 & 0x40) return E_WRONG_LABEL;
        if (e2 & 0x80) return E_SYSTEM;
        break;
    case MW:
        if (e1 & 0x01) return E_NO_CASSETTE;
        if (e1 & 0x04) return E_JAM;
        if (e1 & 0x08) return E_BATTERY_EMPTY;
        if (e1 & 0x40) return E_HIGH_VOLTAGE;
        if (e2 & 0x01) return E_CHANGE_CASSETTE;
        if (e2 & 0x20) return E_OVERHEAT;
        if (e2 & 0x40) return E_FEED_OR_CASSETTE_EMPTY;
        if (e2 & 0x80) return E_SYSTEM;
        break;
    case PJ:
        if (e1 & 0x02) return E_PAPER_EMPTY;
        if (e1 & 0x08) return E_BATTERY_EMPTY;
        break;
    }
    return (e1 || e2) ? E_COMM : E_NONE;
}

/* The error a 32-byte status reports for the model in the parameters. */
static int status_error(const unsigned char *s) {
    const model_t *m = model_of(P.model);
    if (s[0] != 0x80 || s[1] != 0x20 || s[2] != 0x42) return E_NOT_FOUND;
    if (!m || s[3] != m->code[0] || s[4] != m->code[1]) return E_NOT_SAME_MODEL;
    return error_bits(m->family, s);
}

/* Sends the status request (ESC i S) and keeps the 32 bytes that come back; on Wi-Fi the status
 * comes from the printer's status MIB object. Returns the error the status reports. */
int read_status(JNIEnv *env, jobject obs) {
    static const unsigned char req[] = {0x1B, 0x69, 0x53};
    unsigned char s[32];
    int ok = P.port == PORT_NET ? mib_bytes(env, obs, OID_STATUS, s, 32) : exchange(env, obs, req, 3, s, 32);
    if (!ok) return last_error = E_COMM;
    memcpy(last_status, s, 32);
    return last_error = status_error(s);
}

/* The family whose rows hold a family's media: MW models take the PJ sheets. */
static int rows_of(int fam) {
    return fam == MW ? PJ : fam;
}

const paper_t *paper_of(int fam, int id) {
    for (size_t i = 0; i < sizeof PAPERS / sizeof *PAPERS; i++)
        if (PAPERS[i].family == rows_of(fam) && PAPERS[i].id == id) return &PAPERS[i];
    return NULL;
}

/* The id of the label of the family loaded, found from the media width and length in the status,
 * and its type where labels of one size differ in type; -1 when none matches. */
int label_id(int fam, const unsigned char *s) {
    int found = -1;
    for (size_t i = 0; i < sizeof PAPERS / sizeof *PAPERS; i++) {
        const paper_t *p = &PAPERS[i];
        if (p->family != fam || p->width != s[10] || p->length != s[17]) continue;
        if (p->type == s[11]) return p->id;
        if (found < 0) found = p->id;
    }
    return found;
}

static jobject make_status(JNIEnv *env, int error) {
    jclass c = (*env)->FindClass(env, "com/obvovan/ptouch/sdk/JNIStatus");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    jbyteArray bytes = (*env)->NewByteArray(env, 32);
    const unsigned char *s = last_status;
    int battery = (s[0] && family() != QL) ? (signed char) s[6] : -1;
    (*env)->SetByteArrayRegion(env, bytes, 0, 32, (const jbyte *) s);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, "mStatusBytes", "[B"), bytes);
#define SET(name, v) (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v)
    SET("mErrorCode", error);
    SET("mBatteryLevel", battery);
    SET("mLegacyBatteryLevel", battery);
    SET("mBatteryResidualQuantityLevel", -1);
    SET("mMaxOfBatteryResidualQuantityLevel", -1);
    SET("mIsACConnected", -1);
    SET("mIsBatteryMounted", -1);
    SET("mLabelColor", s[0] ? s[24] : 0xFF);
    SET("mLabelFontColor", s[0] ? s[25] : 0xFF);
    SET("mLabelId", s[0] ? label_id(family(), s) : -1);
    SET("mLabelType", s[0] ? s[11] : -1);
#undef SET
    return o;
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getStatusJNI(JNIEnv *env, jclass c, jobject obs) {
    return make_status(env, read_status(env, obs));
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getLabelInfoJNI(JNIEnv *env, jclass c, jobject obs) {
    return make_status(env, read_status(env, obs));
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getLastStatusJNI(JNIEnv *env, jclass c) {
    return make_status(env, last_error);
}

JNIEXPORT void JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_cancelJNI(JNIEnv *env, jclass c) {
    cancelled = 1;
}

/* ---- parameters, paper and spec ---- */

JNIEXPORT void JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_initJNI(JNIEnv *env, jclass c, jobject r) {
    P.port = get_int(env, r, "portId");
    P.model = get_int(env, r, "modelId");
    P.paper = get_int(env, r, "paperId");
    P.copies = get_int(env, r, "numberOfCopies");
    P.align = get_int(env, r, "align");
    P.orientation = get_int(env, r, "orientation");
    P.print_mode = get_int(env, r, "printMode");
    P.halftone = get_int(env, r, "halftone");
    P.threshold = get_int(env, r, "halfThresold");
    P.margin_left = get_int(env, r, "marginLeft");
    P.custom_w = get_int(env, r, "customPaperWidth");
    P.custom_l = get_int(env, r, "customPaperLength");
    P.scale = (*env)->GetDoubleField(env, r, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, r), "scale", "D"));
    P.auto_cut = get_bool(env, r, "isAutoCut");
    P.cut_at_end = get_bool(env, r, "isCutAtEnd");
    P.half_cut = get_bool(env, r, "isHalfCut");
    P.special_tape = get_bool(env, r, "isSpecialTape");
    P.mirror = get_bool(env, r, "mirrorPrint");
    P.rotate180 = get_bool(env, r, "rotate180");
    P.skip_status = get_bool(env, r, "skipStatusCheck");
    get_str(env, r, "customPaperPath", P.custom_path, sizeof P.custom_path);
}

static int sheets(int fam) {
    return fam == PJ || fam == MW;
}

/* Narrows the paper's printable width to the model's head and centres it there. */
static paper_t *fit(const model_t *m, paper_t *p) {
    if (p->area_w > m->pins) p->area_w = m->pins;
    p->pin_l = p->pin_r = (m->pins - p->area_w) / 2;
    return p;
}

/* The custom paper of an RJ/TD model, from the custom width and length (mm) in the parameters;
 * the custom paper file must exist. A PJ custom sheet takes the width and length in dots. */
static int custom_paper(paper_t *p) {
    const model_t *m = model_of(P.model);
    if (m && m->family == PJ && P.custom_w > 0) {
        *p = (paper_t) {PJ, CUSTOM_PAPER, P.custom_w * 254 / (m->dpi * 10), P.custom_l * 254 / (m->dpi * 10),
                        P.custom_w, P.custom_l, 0, 0, 0x0B};
        fit(m, p);
        return 1;
    }
    FILE *f = P.custom_path[0] ? fopen(P.custom_path, "rb") : NULL;
    if (!m || m->family != RJ || !f || P.custom_w <= 0) {
        if (f) fclose(f);
        return 0;
    }
    fclose(f);
    p->family = RJ;
    p->id = CUSTOM_PAPER;
    p->width = P.custom_w;
    p->length = P.custom_l;
    p->area_w = P.custom_w * m->dpi * 10 / 254;
    p->area_h = P.custom_l * m->dpi * 10 / 254;
    fit(m, p);
    p->type = P.custom_l ? 0x0B : 0x0A;
    return 1;
}

/* A sheet row (300 dpi dots) for the model's resolution, centred on its head. */
static const paper_t *sheet(const model_t *m, const paper_t *p, paper_t *own) {
    *own = *p;
    own->area_w = p->area_w * m->dpi / 300;
    own->area_h = p->area_h * m->dpi / 300;
    return fit(m, own);
}

/* The job's paper: the custom paper of an RJ/TD model (or of a PJ model given CUSTOM), the label
 * loaded (by the status last read) for a QL/PT model that Printer names no label for, else the
 * paper whose id the parameters hold; NULL when there is none. */
static const paper_t *paper(paper_t *own) {
    const model_t *m = model_of(P.model);
    if (!m) return NULL;
    if (m->family == RJ || (m->family == PJ && P.paper == CUSTOM_PAPER)) return custom_paper(own) ? own : NULL;
    const paper_t *p = paper_of(m->family, m->labels || sheets(m->family) ? P.paper : label_id(m->family, last_status));
    return p && sheets(m->family) ? sheet(m, p, own) : p;
}

static jobject make_paper(JNIEnv *env, const paper_t *p) {
    jclass c = (*env)->FindClass(env, "com/obvovan/ptouch/sdk/Paper");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(IFFIIIIIIIIB)V");
    return (*env)->NewObject(env, c, init, p->id, (jfloat) p->width, (jfloat) p->length, p->pin_l, p->pin_r,
                             p->area_w, p->area_h, p->width, p->length, p->pin_l, p->pin_r, (jbyte) p->type);
}

JNIEXPORT jobjectArray JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getPaperList(JNIEnv *env, jclass c) {
    paper_t list[sizeof PAPERS / sizeof *PAPERS + 1];
    const model_t *m = model_of(P.model);
    int n = 0;
    for (size_t i = 0; i < sizeof PAPERS / sizeof *PAPERS; i++)
        if (PAPERS[i].family == rows_of(family())) {
            list[n] = PAPERS[i];
            if (sheets(family())) sheet(m, &PAPERS[i], &list[n]);
            n++;
        }
    if (custom_paper(&list[n])) n++;
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "com/obvovan/ptouch/sdk/Paper"), NULL);
    for (int i = 0; i < n; i++) (*env)->SetObjectArrayElement(env, a, i, make_paper(env, &list[i]));
    return a;
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getLabelParamJNI(JNIEnv *env, jclass c) {
    paper_t own;
    const paper_t *p = paper(&own);
    return p ? make_paper(env, p) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getPrinterSpec(JNIEnv *env, jclass c) {
    static const model_t none;
    const model_t *m = model_of(P.model) ? model_of(P.model) : &none;
    jclass sc = (*env)->FindClass(env, "com/obvovan/ptouch/sdk/PrinterSpec");
    return (*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "(IIIIIZ)V"),
                             P.model, m->usb, m->pins, m->dpi, m->dpi, JNI_FALSE);
}

/* ---- image printing ---- */

/* Appends the strip's pixels to the file as R, G, B bytes, transparent parts over white. */
JNIEXPORT jboolean JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_writeByteInFile(JNIEnv *env, jclass c, jintArray pix, jint len, jstring name, jboolean append) {
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *f = fopen(path, append ? "ab" : "wb");
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (!f) return JNI_FALSE;
    jint *px = (*env)->GetIntArrayElements(env, pix, NULL);
    unsigned char *rgb = malloc((size_t) len * 3);
    for (jint i = 0; i < len; i++) {
        unsigned int p = (unsigned int) px[i], a = p >> 24;
        for (int k = 0; k < 3; k++) {
            unsigned int v = (p >> (16 - 8 * k)) & 0xFF;
            rgb[i * 3 + k] = (unsigned char) ((v * a + 255 * (255 - a)) / 255);
        }
    }
    size_t w = fwrite(rgb, 3, (size_t) len, f);
    free(rgb);
    (*env)->ReleaseIntArrayElements(env, pix, px, JNI_ABORT);
    return fclose(f) == 0 && w == (size_t) len;
}

/* 4x4 ordered-dither thresholds for the pattern halftone. */
static const unsigned char BAYER[4][4] = {{8, 136, 40, 168}, {200, 72, 232, 104}, {56, 184, 24, 152}, {248, 120, 216, 88}};

/* Turns the gray image (w x h) into a bitmap of dots, 1 = black, by the halftone in the parameters. */
static void halftone(int *gray, int w, int h, unsigned char *dots) {
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int g = gray[y * w + x], black;
            if (P.halftone == THRESHOLD) black = g < P.threshold;
            else if (P.halftone == PATTERN) black = g < BAYER[y & 3][x & 3];
            else { /* error diffusion (Floyd-Steinberg) */
                black = g < 128;
                int e = g - (black ? 0 : 255);
                if (x + 1 < w) gray[y * w + x + 1] += e * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0) gray[(y + 1) * w + x - 1] += e * 3 / 16;
                    gray[(y + 1) * w + x] += e * 5 / 16;
                    if (x + 1 < w) gray[(y + 1) * w + x + 1] += e / 16;
                }
            }
            dots[y * w + x] = (unsigned char) black;
        }
}

/* The print-information command (ESC i z) for one page of `lines` raster lines. */
static void print_info(buf_t *b, const paper_t *p, int lines, int page) {
    unsigned char cmd[13] = {0x1B, 0x69, 0x7A, family() == QL ? 0xCE : (p->type == 0x11 ? 0x86 : 0x84),
                             (unsigned char) p->type, (unsigned char) p->width, (unsigned char) p->length,
                             lines & 0xFF, (lines >> 8) & 0xFF, (lines >> 16) & 0xFF, (lines >> 24) & 0xFF,
                             (unsigned char) (page > 0), 0};
    put(b, cmd, sizeof cmd);
}

/* Builds the whole job: invalidate, initialise (ESC @), raster mode (ESC i a 01), then per page
 * and copy the print information, mode (ESC i M), cut (ESC i A), extended mode (ESC i K), one
 * raster line (g 0x00 n data, or G n1 n2 data past 255 bytes) per row and a print command: FF
 * between pages, ^Z (0x1A) at the end. */
static void build_job(buf_t *b, const paper_t *p, const unsigned char *dots, int w, int h, int pages) {
    const model_t *m = model_of(P.model);
    int bytes = m->pins / 8, fam = m->family, rows = h / pages;
    static const unsigned char init[] = {0x1B, 0x40, 0x1B, 0x69, 0x61, 0x01};
    unsigned char zero[200] = {0};
    int x0 = p->area_w - w;
    x0 = P.align == CENTER ? x0 / 2 : P.align == RIGHT ? x0 : 0;
    x0 += P.margin_left + p->pin_l;
    if (m->pins > p->pin_l + p->area_w + p->pin_r) x0 += (m->pins - p->pin_l - p->area_w - p->pin_r) / 2;
    put(b, zero, fam == QL ? 200 : fam == PT ? 100 : 0);
    put(b, init, sizeof init);
    unsigned char *line = malloc(3 + (size_t) bytes);
    for (int copy = 0, page = 0; copy < (P.copies > 0 ? P.copies : 1); copy++)
        for (int pg = 0; pg < pages; pg++, page++) {
            unsigned char mode[] = {0x1B, 0x69, 0x4D, (P.auto_cut && !P.special_tape ? 0x40 : 0) | (fam == PT && P.mirror ? 0x80 : 0)};
            unsigned char cut[] = {0x1B, 0x69, 0x41, 0x01};
            unsigned char ext[] = {0x1B, 0x69, 0x4B, P.special_tape ? (fam == PT ? 0x10 : 0)
                                   : (P.cut_at_end ? 0x08 : 0) | (fam == PT && P.half_cut ? 0x04 : 0)};
            print_info(b, p, rows, page);
            put(b, mode, sizeof mode);
            if (mode[3] & 0x40) put(b, cut, sizeof cut);
            put(b, ext, sizeof ext);
            for (int y = pg * rows; y < (pg + 1) * rows; y++) {
                memset(line, 0, 3 + (size_t) bytes);
                line[0] = bytes > 255 ? 'G' : 'g';
                line[1] = (unsigned char) (bytes > 255 ? bytes & 0xFF : 0);
                line[2] = (unsigned char) (bytes > 255 ? bytes >> 8 : bytes);
                for (int x = 0; x < w; x++) {
                    int pin = x0 + x;
                    if (dots[y * w + x] && pin >= 0 && pin < bytes * 8) line[3 + pin / 8] |= 0x80 >> (pin % 8);
                }
                put(b, line, 3 + (size_t) bytes);
            }
            unsigned char end = (copy + 1 == (P.copies > 0 ? P.copies : 1) && pg + 1 == pages) ? 0x1A : 0x0C;
            put(b, &end, 1);
        }
    free(line);
}

/* Sends the job in parts, stopping when cancelled. */
int send_job(JNIEnv *env, jobject obs, const buf_t *b) {
    for (size_t off = 0; off < b->n; off += 65536) {
        if (cancelled) return E_CANCEL;
        size_t n = b->n - off < 65536 ? b->n - off : 65536;
        if (!send_bytes(env, obs, b->p + off, n)) return E_COMM;
    }
    return E_NONE;
}

/* Status check before a job: the printer's error, or, for a job with a paper (pp), no paper or the
 * wrong label for it; the paper is looked up once the status is read, into *pp (own holds it). */
static int check_printer(JNIEnv *env, jobject obs, const paper_t **pp, paper_t *own) {
    int err = read_status(env, obs);
    const paper_t *p = pp ? (*pp = paper(own)) : NULL;
    if (P.skip_status) return pp && !p ? E_WRONG_LABEL : E_NONE;
    if (err != E_NONE || !pp) return err;
    if (!p) return E_WRONG_LABEL;
    if (last_status[10] == 0 && last_status[17] == 0) return E_NO_CASSETTE;
    if (!sheets(family()) && (last_status[10] != p->width || last_status[17] != p->length)) return E_WRONG_LABEL;
    return E_NONE;
}

static int print_file(JNIEnv *env, jobject obs, jobject data, int pages) {
    char path[1024];
    int w = get_int(env, data, "bitmapWidth"), h = get_int(env, data, "bitmapHeight");
    paper_t own;
    const paper_t *p;
    cancelled = 0;
    get_str(env, data, "bitmapFile", path, sizeof path);
    int err = check_printer(env, obs, &p, &own);
    if (err != E_NONE) return err;
    FILE *f = fopen(path, "rb");
    if (!f) return E_FILE_NOT_FOUND;
    unsigned char *rgb = malloc((size_t) w * h * 3 + 1);
    size_t got = fread(rgb, 3, (size_t) w * h, f);
    fclose(f);
    if (w <= 0 || h <= 0 || got != (size_t) w * h) {
        free(rgb);
        return E_FILE_NOT_SUPPORTED;
    }
    /* orientation: landscape turns the image a quarter clockwise */
    int land = P.orientation == LANDSCAPE, iw = land ? h : w, ih = land ? w : h;
    double s = P.print_mode == SCALE ? P.scale : 1.0;
    if (P.print_mode == FIT_TO_PAGE) {
        s = (double) p->area_w / iw;
        if (p->area_h > 0 && (double) p->area_h / ih < s) s = (double) p->area_h / ih;
    }
    int ow = (int) (iw * s + 0.5), oh = (int) (ih * s + 0.5);
    if (ow > p->area_w) ow = p->area_w;
    if (p->area_h > 0 && oh > p->area_h) oh = p->area_h;
    if (ow <= 0 || oh <= 0 || oh < pages) {
        free(rgb);
        return E_INVALID_PARAMETER;
    }
    int *gray = malloc(sizeof(int) * (size_t) ow * oh);
    unsigned char *dots = malloc((size_t) ow * oh);
    for (int y = 0; y < oh; y++)
        for (int x = 0; x < ow; x++) {
            int sx = (int) (x / s), sy = (int) (y / s), px, py;
            if (sx >= iw) sx = iw - 1;
            if (sy >= ih) sy = ih - 1;
            if (P.mirror && family() != PT) sx = iw - 1 - sx;
            if (P.rotate180) { sx = iw - 1 - sx; sy = ih - 1 - sy; }
            px = land ? sy : sx;
            py = land ? h - 1 - sx : sy;
            const unsigned char *c = rgb + ((size_t) py * w + px) * 3;
            gray[y * ow + x] = (c[0] * 299 + c[1] * 587 + c[2] * 114) / 1000;
        }
    free(rgb);
    halftone(gray, ow, oh, dots);
    free(gray);
    buf_t job = {0};
    build_job(&job, p, dots, ow, oh, pages);
    free(dots);
    err = send_job(env, obs, &job);
    free(job.p);
    return err;
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_printBitmapJNI(JNIEnv *env, jclass c, jobject data, jobject obs) {
    return make_status(env, last_error = print_file(env, obs, data, 1));
}

/* The bitmap is one page, page startPage (from 0) of a job of endPage pages: the one caller,
 * Printer.printImage, passes the page's index and the job's page count. */
JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_printBitmapsJNI(JNIEnv *env, jclass c, jobject data, jobject obs, jint start, jint end) {
    return make_status(env, last_error = start < 0 || end <= start ? E_INVALID_PARAMETER : print_file(env, obs, data, 1));
}

/* Reads a whole file; NULL when it cannot be opened. */
unsigned char *read_file(const char *path, size_t *n) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    buf_t b = {0};
    unsigned char chunk[65536];
    size_t k;
    while ((k = fread(chunk, 1, sizeof chunk, f)) > 0) put(&b, chunk, k);
    fclose(f);
    *n = b.n;
    return b.p ? b.p : calloc(1, 1);
}

/* Sends the print file's bytes unchanged. */
JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_sendPrnJNI(JNIEnv *env, jclass c, jstring file, jobject obs) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    size_t n = 0;
    unsigned char *d = read_file(path, &n);
    (*env)->ReleaseStringUTFChars(env, file, path);
    cancelled = 0;
    int err = d ? check_printer(env, obs, NULL, NULL) : E_FILE_NOT_FOUND;
    if (err == E_NONE) {
        buf_t b = {d, n, n};
        err = send_job(env, obs, &b);
    }
    free(d);
    return make_status(env, last_error = err);
}

/* ---- templates ---- */

/* Status check before a transfer or settings job: only a printer that does not answer or is not
 * the set model stops it; media errors do not. */
int check_link(JNIEnv *env, jobject obs) {
    int err = read_status(env, obs);
    return err == E_COMM || err == E_NOT_FOUND || err == E_NOT_SAME_MODEL ? err : E_NONE;
}

int ends_with(const char *s, const char *ext) {
    size_t n = strlen(s), k = strlen(ext);
    if (n < k) return 0;
    for (size_t i = 0; i < k; i++)
        if ((s[n - k + i] | 0x20) != ext[i]) return 0;
    return 1;
}

/* A template file's header is 128 bytes for the model codes Template.getPd3Data names, else 64. */
size_t header_size(const unsigned char *d) {
    return (d[2] == '7' && (d[3] == '1' || d[3] == '2')) || (d[2] == '5' && (d[3] == '3' || d[3] == '5' || d[3] == '6'))
           || (d[2] == '4' && d[3] == '7') ? 128 : 64;
}

/* Sends one template file: a .blf as it is (it already holds the download commands), a .pd3 as
 * the download command (ESC i F D), its header and its data in parts of at most 200 bytes, each
 * after a 4-byte length. */
int send_template(JNIEnv *env, jobject obs, const char *path) {
    static const unsigned char download[] = {0x1B, 0x69, 'F', 'D'};
    size_t n = 0;
    unsigned char *d = read_file(path, &n);
    int err = E_NONE;
    if (!d) return E_FILE_NOT_FOUND;
    buf_t b = {0};
    if (ends_with(path, ".blf")) {
        put(&b, d, n);
    } else if (!ends_with(path, ".pd3") || n < 64 || n < header_size(d)) {
        err = E_FILE_NOT_SUPPORTED;
    } else if (d[2] != last_status[3] || d[3] != last_status[4]) {
        err = 29; /* ERROR_TEMPLATE_FILE_NOT_MATCH_MODEL */
    } else {
        size_t hs = header_size(d);
        put(&b, download, sizeof download);
        put(&b, d, hs);
        for (size_t off = hs; off < n; off += 200) {
            int k = n - off < 200 ? (int) (n - off) : 200;
            put_le16(&b, k);
            put_le16(&b, 0);
            put(&b, d + off, (size_t) k);
        }
    }
    if (err == E_NONE) err = send_job(env, obs, &b);
    free(b.p);
    free(d);
    return err;
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_transferTemplateJNI(JNIEnv *env, jclass c, jobjectArray files, jobject obs) {
    static const unsigned char start[] = {0x1B, 0x69, 'F', 'I'};
    cancelled = 0;
    int err = check_link(env, obs);
    if (err == E_NONE && !send_bytes(env, obs, start, sizeof start)) err = E_COMM;
    for (jsize i = 0; err == E_NONE && i < (*env)->GetArrayLength(env, files); i++) {
        jstring s = (*env)->GetObjectArrayElement(env, files, i);
        const char *path = (*env)->GetStringUTFChars(env, s, NULL);
        err = send_template(env, obs, path);
        (*env)->ReleaseStringUTFChars(env, s, path);
    }
    if (err == E_NONE) err = check_link(env, obs);
    return make_status(env, last_error = err);
}

/* Reads the 64-byte headers of the files the printer holds: the file list command (ESC i F L 0)
 * answers a 2-byte count and the headers; on Wi-Fi the count and the headers are MIB objects. */
unsigned char *read_headers(JNIEnv *env, jobject obs, int *count) {
    static const unsigned char list[] = {0x1B, 0x69, 'F', 'L', 0x00};
    unsigned char n[2];
    char text[32];
    int ok;
    if (P.port == PORT_NET) {
        ok = mib_text(env, obs, OID_TEMPLATE_NUM, text, sizeof text);
        *count = ok ? atoi(text) : 0;
    } else {
        ok = exchange(env, obs, list, sizeof list, n, 2);
        *count = ok ? n[0] : 0;
    }
    unsigned char *h = calloc((size_t) *count * 64 + 1, 1);
    if (ok && *count > 0)
        ok = P.port == PORT_NET ? mib_bytes(env, obs, OID_TEMPLATE_HEADER, h, *count * 64) : receive_more(env, obs, h, *count * 64);
    last_error = ok ? E_NONE : E_COMM;
    if (!ok) *count = 0;
    return h;
}

int le(const unsigned char *d, int k) {
    int v = 0;
    while (k-- > 0) v = (v << 8) | d[k];
    return v;
}

/* Whether a header is a template (data type byte 7 is 1) with the given key (bytes 12-13). */
int is_template(const unsigned char *h, int key) {
    return h[7] == 1 && (key < 0 || le(h + 12, 2) == key);
}

static int holds(const unsigned char *h, int count, int key) {
    for (int i = 0; i < count; i++)
        if (is_template(h + i * 64, key)) return 1;
    return 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getTemplateListJNI(JNIEnv *env, jclass c, jobject obs) {
    int count, n = 0;
    unsigned char *h = read_headers(env, obs, &count);
    jclass tc = (*env)->FindClass(env, "com/obvovan/ptouch/sdk/TemplateInfo");
    jmethodID init = (*env)->GetMethodID(env, tc, "<init>", "(III[BLjava/lang/String;)V");
    jobjectArray a = (*env)->NewObjectArray(env, count, tc, NULL);
    for (int i = 0; i < count; i++) {
        const unsigned char *t = h + i * 64;
        char name[17] = {0};
        if (!is_template(t, -1)) continue;
        memcpy(name, t + 32, 16);
        jbyteArray date = (*env)->NewByteArray(env, 8);
        (*env)->SetByteArrayRegion(env, date, 0, 8, (const jbyte *) t + 20);
        jobject info = (*env)->NewObject(env, tc, init, le(t + 12, 2), le(t + 16, 4), le(t + 14, 2), date,
                                         (*env)->NewStringUTF(env, name));
        (*env)->SetObjectArrayElement(env, a, n++, info);
    }
    free(h);
    return a;
}

/* Removes each template the printer holds with the erase command (ESC i F E, 2-byte key); the
 * answer maps each id to its RemoveTemplate.ErrorCode id. */
JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_removeTemplateJNI(JNIEnv *env, jclass c, jintArray ids, jobject obs) {
    int count, n = (*env)->GetArrayLength(env, ids);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    unsigned char *h = read_headers(env, obs, &count);
    int linked = last_error == E_NONE;
    buf_t json = {0};
    char item[48];
    put(&json, "{", 1);
    for (int i = 0; i < n; i++) {
        int result = R_CONNECTION_FAILED;
        if (linked && !holds(h, count, id[i])) result = R_KEY_NOT_FOUND;
        else if (linked) {
            unsigned char erase[] = {0x1B, 0x69, 'F', 'E', id[i] & 0xFF, (id[i] >> 8) & 0xFF};
            result = send_bytes(env, obs, erase, sizeof erase) ? R_NO_ERROR : R_CONNECTION_FAILED;
        }
        put(&json, item, (size_t) snprintf(item, sizeof item, "%s\"%d\":%d", i ? "," : "", (int) id[i], result));
    }
    put(&json, "}", 2);
    free(h);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    jstring s = (*env)->NewStringUTF(env, (const char *) json.p);
    free(json.p);
    return s;
}

/* ---- template print ----
 * Template mode (ESC i a 3), then ^II initialise, ^TS nnn select template, ^ON name NUL select an
 * object by name, ^OS nnn select an object by index, ^DI n1 n2 data insert text into the selected
 * (or next) object, ^FF print. */

static void ptt_put(const char *s) {
    put(&ptt, s, strlen(s));
}

static void ptt_text(JNIEnv *env, jbyteArray text) {
    jsize n = (*env)->GetArrayLength(env, text);
    jbyte *d = (*env)->GetByteArrayElements(env, text, NULL);
    ptt_put("^DI");
    put_le16(&ptt, n);
    put(&ptt, d, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, text, d, JNI_ABORT);
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_initPTTCommandJNI(JNIEnv *env, jclass c, jint key) {
    static const unsigned char mode[] = {0x1B, 0x69, 0x61, 0x03};
    char select[16];
    ptt.n = 0;
    ptt_key = key;
    if (key < 1 || key > 255) return make_status(env, E_WRONG_TEMPLATE_KEY);
    put(&ptt, mode, sizeof mode);
    snprintf(select, sizeof select, "^II^TS%03d", (int) key);
    ptt_put(select);
    return make_status(env, E_NONE);
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_replaceTextJNI(JNIEnv *env, jclass c, jbyteArray text) {
    ptt_text(env, text);
    return make_status(env, E_NONE);
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_replaceTextIndexJNI(JNIEnv *env, jclass c, jbyteArray text, jint index) {
    char select[16];
    snprintf(select, sizeof select, "^OS%03d", (int) index);
    ptt_put(select);
    ptt_text(env, text);
    return make_status(env, E_NONE);
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_replaceTextNameJNI(JNIEnv *env, jclass c, jbyteArray name, jbyteArray text) {
    jsize n = (*env)->GetArrayLength(env, name);
    jbyte *d = (*env)->GetByteArrayElements(env, name, NULL);
    ptt_put("^ON");
    put(&ptt, d, (size_t) n);
    put(&ptt, "", 1);
    (*env)->ReleaseByteArrayElements(env, name, d, JNI_ABORT);
    ptt_text(env, text);
    return make_status(env, E_NONE);
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_addToPTTCommandJNI(JNIEnv *env, jclass c, jbyteArray cmd) {
    jsize n = (*env)->GetArrayLength(env, cmd);
    jbyte *d = (*env)->GetByteArrayElements(env, cmd, NULL);
    put(&ptt, d, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, cmd, d, JNI_ABORT);
    return make_status(env, E_NONE);
}

/* Prints the gathered template commands when the printer holds the template. */
JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_printPTTCommandJNI(JNIEnv *env, jclass c, jobject obs) {
    int count, err;
    cancelled = 0;
    err = check_printer(env, obs, NULL, NULL);
    if (err != E_NONE) return make_status(env, last_error = err);
    unsigned char *h = read_headers(env, obs, &count);
    err = last_error != E_NONE ? last_error : holds(h, count, ptt_key) ? E_NONE : E_TEMPLATE_NOT_EXIST;
    free(h);
    if (err == E_NONE) {
        ptt_put("^FF");
        err = send_job(env, obs, &ptt);
    }
    return make_status(env, last_error = err);
}

/* ---- printer settings ----
 * Write: ESC i U w id n1 n2 value, answered by one byte (0 taken, 1 item not supported, 2 value
 * rejected). Read: ESC i U r id, answered by one byte as above, a 2-byte length and the value. */

static int setting_error(unsigned char answer) {
    return answer == 0 ? E_NONE : answer == 1 ? E_SETTING_NOT_SUPPORTED : E_INVALID_PARAMETER;
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_setPrinterSettingJNI(JNIEnv *env, jclass c, jintArray ids, jobjectArray values, jobject obs) {
    int err = check_link(env, obs);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    for (jsize i = 0; err == E_NONE && i < (*env)->GetArrayLength(env, ids); i++) {
        jstring s = (*env)->GetObjectArrayElement(env, values, i);
        const char *v = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
        unsigned char head[] = {0x1B, 0x69, 'U', 'w', (unsigned char) id[i]}, answer;
        buf_t cmd = {0};
        put(&cmd, head, sizeof head);
        put_le16(&cmd, (int) strlen(v));
        put(&cmd, v, strlen(v));
        err = exchange(env, obs, cmd.p, (int) cmd.n, &answer, 1) ? setting_error(answer) : E_COMM;
        free(cmd.p);
        if (s) (*env)->ReleaseStringUTFChars(env, s, v);
    }
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    return make_status(env, last_error = err);
}

JNIEXPORT jobject JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getPrinterSettingJNI(JNIEnv *env, jclass c, jintArray ids, jobjectArray values, jobject obs) {
    int err = check_link(env, obs);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    for (jsize i = 0; err == E_NONE && i < (*env)->GetArrayLength(env, ids); i++) {
        unsigned char cmd[] = {0x1B, 0x69, 'U', 'r', (unsigned char) id[i]}, answer[3] = {0};
        err = exchange(env, obs, cmd, sizeof cmd, answer, 3) ? setting_error(answer[0]) : E_COMM;
        int n = le(answer + 1, 2);
        char *v = calloc((size_t) n + 1, 1);
        if (err == E_NONE && n > 0 && !receive_more(env, obs, (unsigned char *) v, n)) err = E_COMM;
        if (err == E_NONE) (*env)->SetObjectArrayElement(env, values, i, (*env)->NewStringUTF(env, v));
        free(v);
    }
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    return make_status(env, last_error = err);
}

/* ---- progress tasks ----
 * Each ConnectionObserver registers a task; a task counts the units done against its total and
 * tells its callbacks the percentage. Results: 0 success, -1 task not found, -2 invalid argument. */

typedef struct { int used; char *name; long total, done; jobject *callbacks; int ncallbacks; } task_t;
static task_t *tasks;
static int ntasks;

static task_t *task(int id) {
    return id >= 1 && id <= ntasks && tasks[id - 1].used ? &tasks[id - 1] : NULL;
}

JNIEXPORT jint JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_ProgressRegisterTaskJNI(JNIEnv *env, jclass c, jstring key) {
    (*env)->MonitorEnter(env, c);
    int id = 1;
    while (id <= ntasks && tasks[id - 1].used) id++;
    if (id > ntasks) tasks = realloc(tasks, sizeof(task_t) * (size_t) (ntasks = id));
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    tasks[id - 1] = (task_t) {1, strdup(name), 0, 0, NULL, 0};
    (*env)->ReleaseStringUTFChars(env, key, name);
    (*env)->MonitorExit(env, c);
    return id;
}

JNIEXPORT jint JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_ProgressRemoveTaskJNI(JNIEnv *env, jclass c, jint id) {
    (*env)->MonitorEnter(env, c);
    task_t *t = task(id);
    if (t) {
        for (int i = 0; i < t->ncallbacks; i++) (*env)->DeleteGlobalRef(env, t->callbacks[i]);
        free(t->callbacks);
        free(t->name);
        t->used = 0;
    }
    (*env)->MonitorExit(env, c);
    return t ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_ProgressAddCallBackJNIPrivate(JNIEnv *env, jclass c, jint id, jobject callback) {
    (*env)->MonitorEnter(env, c);
    task_t *t = task(id);
    if (t && callback) {
        t->callbacks = realloc(t->callbacks, sizeof(jobject) * (size_t) (t->ncallbacks + 1));
        t->callbacks[t->ncallbacks++] = (*env)->NewGlobalRef(env, callback);
    }
    (*env)->MonitorExit(env, c);
    return !t ? -1 : callback ? 0 : -2;
}

JNIEXPORT jint JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_ProgressSetTotalJNI(JNIEnv *env, jclass c, jint id, jint total) {
    (*env)->MonitorEnter(env, c);
    task_t *t = task(id);
    if (t && total >= 0) t->total = total;
    (*env)->MonitorExit(env, c);
    return !t ? -1 : total >= 0 ? 0 : -2;
}

JNIEXPORT jint JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_ProgressGetTotalJNI(JNIEnv *env, jclass c, jint id) {
    (*env)->MonitorEnter(env, c);
    task_t *t = task(id);
    jint total = t ? (jint) t->total : -1;
    (*env)->MonitorExit(env, c);
    return total;
}

/* Adds the units done and tells each callback the task's name and percentage. */
JNIEXPORT jint JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_ProgressUpdateProgressJNI(JNIEnv *env, jclass c, jint id, jint increment) {
    (*env)->MonitorEnter(env, c);
    task_t *t = task(id);
    int n = 0, percent = 0;
    jobject callbacks[16];
    jstring name = NULL;
    if (t && increment >= 0) {
        t->done += increment;
        percent = t->total > 0 ? (int) (t->done * 100 / t->total) : 0;
        if (percent > 100) percent = 100;
        for (; n < t->ncallbacks && n < 16; n++) callbacks[n] = (*env)->NewLocalRef(env, t->callbacks[n]);
        name = (*env)->NewStringUTF(env, t->name);
    }
    (*env)->MonitorExit(env, c);
    for (int i = 0; i < n; i++) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callbacks[i]), "onProgress", "(Ljava/lang/String;I)V");
        (*env)->CallVoidMethod(env, callbacks[i], m, name, percent);
    }
    return !t ? -1 : increment >= 0 ? 0 : -2;
}
