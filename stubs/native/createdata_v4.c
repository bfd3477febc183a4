/*
 * Stand-in for the natives of the library's native print core (libcreatedata.so) that the newer
 * API (com.obvovan.sdk.lmprinter) reaches through JNIWrapper: the global logging, the printer
 * status as JSON, the printer information requests, reading and updating the printer config, the
 * config value factories, the PD3 file analyzer and the firmware, template, database and binary
 * transfers. It is built into the same library as createdata.c and uses its helpers
 * (createdata.h). Like that file it talks to the printer only through the ConnectionObserver it
 * is handed and builds every answer from what the printer sends back and from its input; its
 * answers are the JSON texts that the Java callers parse (JNIUtil, Logging, PrinterStatus).
 *
 * The printer information items other than the firmware version are read with a command that the
 * project's files do not name, which the printer stand-in answers from its state:
 *   ESC i I item   answered by a 2-byte little-endian length and the item's text, empty when the
 *                  printer does not have it; items: 1 serial number, 2 Bluetooth firmware version,
 *                  3 media version, 4 system report, 5 internal model flag, 6 boot mode, 7 battery
 *                  as "charge/max".
 * The firmware version is read as Bluetooth_21 reads it (ESC i X S 1 01 00, a 32-byte reply) and
 * the printer config with the printer-setting commands of createdata.c (ESC i U r / w).
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "createdata.h"

/* PrinterInfo.ErrorCode ids */
enum {
    E_NONE = 1, E_NOT_SAME_MODEL = 2, E_NOT_FOUND = 3, E_COMM = 6, E_FILE_NOT_SUPPORTED = 23,
    E_FILE_NOT_FOUND = 28, E_NOT_MATCH_MODEL = 29, E_CANCEL = 37, E_SETTING_NOT_SUPPORTED = 38,
    E_INVALID_PARAMETER = 39
};
/* Transfer.ErrorCode ids */
enum {
    T_NO_ERROR = 10100, T_FILE_NOT_FOUND = 10103, T_UNSUPPORTED_FILE = 10104, T_NOT_FOR_PRINTER = 10105,
    T_STATUS_ERROR = 10106, T_CONNECTION_FAILED = 10107, T_ABORTED = 10108, T_UNKNOWN = 10109
};
/* PrinterConfigRequestResult.Code and PrinterConfigUpdateResult.Code ids */
enum { RQ_SUCCESS = 20400, RQ_UNSUPPORTED = 20401, RQ_COMM = 20404, RQ_NOT_GET = 20498 };
enum { UP_SUCCESS = 20500, UP_INVALID = 20501, UP_UNSUPPORTED = 20502, UP_COMM = 20505, UP_NOT_SET = 20598 };
/* AutoPowerOffTime.CreateResult and PrintSpeed.CreateResult error code ids */
enum { AP_SUCCESS = 20600, AP_UNSUPPORTED, AP_USE_MINUTES, AP_USE_LEGACY, AP_INVALID };
enum { PS_SUCCESS = 20700, PS_UNSUPPORTED, PS_INVALID };
/* FileAnalyzer.Error.Code ids */
enum { FA_NO_ERROR = 40000, FA_FILE_NOT_FOUND = 40001, FA_FORMAT = 40002 };
/* PrinterInfo.Model.UNSUPPORT, Log.Level.Error */
enum { MODEL_UNSUPPORT = 255, LOG_ERROR = 3 };
/* Printer information items (ESC i I item) */
enum { INFO_SERIAL = 1, INFO_BT_FIRM, INFO_MEDIA, INFO_REPORT, INFO_MODEL_FLAG, INFO_BOOT_MODE, INFO_BATTERY };

/* ---- JSON ---- */

static void jprintf(buf_t *b, const char *fmt, ...) {
    char s[256];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(s, sizeof s, fmt, ap);
    va_end(ap);
    put(b, s, n < (int) sizeof s ? (size_t) n : sizeof s - 1);
}

/* Appends s as a JSON string; with latin1, bytes above 0x7F (printer data) stand for themselves. */
static void jstr(buf_t *b, const char *s, int latin1) {
    put(b, "\"", 1);
    for (const unsigned char *c = (const unsigned char *) s; *c; c++) {
        if (*c == '"' || *c == '\\') jprintf(b, "\\%c", *c);
        else if (*c < 0x20 || (latin1 && *c > 0x7F)) jprintf(b, "\\u%04x", *c);
        else put(b, c, 1);
    }
    put(b, "\"", 1);
}

static jstring json_text(JNIEnv *env, buf_t *b) {
    put(b, "", 1);
    jstring s = (*env)->NewStringUTF(env, (const char *) b->p);
    free(b->p);
    return s;
}

/* The input JSON objects are read with org.json; NULL when the text is not one. */
static jobject json_object(JNIEnv *env, jstring text) {
    jclass c = (*env)->FindClass(env, "org/json/JSONObject");
    jobject o = text ? (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V"), text) : NULL;
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return o;
}

static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *sig) {
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
}

static int json_null(JNIEnv *env, jobject o, const char *key) {
    return !o || (*env)->CallBooleanMethod(env, o, method(env, o, "isNull", "(Ljava/lang/String;)Z"), (*env)->NewStringUTF(env, key));
}

static int json_true(JNIEnv *env, jobject o, const char *key) {
    return o && (*env)->CallBooleanMethod(env, o, method(env, o, "optBoolean", "(Ljava/lang/String;)Z"), (*env)->NewStringUTF(env, key));
}

/* The number under key, or def when it is missing or null. */
static int json_int(JNIEnv *env, jobject o, const char *key, int def) {
    if (json_null(env, o, key)) return def;
    return (*env)->CallIntMethod(env, o, method(env, o, "optInt", "(Ljava/lang/String;I)I"), (*env)->NewStringUTF(env, key), def);
}

static jobject json_child(JNIEnv *env, jobject o, const char *key) {
    if (!o) return NULL;
    return (*env)->CallObjectMethod(env, o, method(env, o, "optJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;"), (*env)->NewStringUTF(env, key));
}

/* ---- global logging ----
 * setNewGlobalLogging starts a new log: the place it names (whereCause), the function that maps
 * the older driver's error codes (PrinterInfo.ErrorCode ids) to the caller's codes, and no
 * callbacks yet. Every record reaches each callback as the JSON object Logging.addCallback reads;
 * V3 records carry the code as the function maps it, V4 records the code as given. */

static jobject log_map;
static jobject *log_callbacks;
static int log_ncallbacks;
static char log_where[256];

static void timestamp(char *out, size_t max) {
    struct timespec ts;
    struct tm tm;
    clock_gettime(CLOCK_REALTIME, &ts);
    gmtime_r(&ts.tv_sec, &tm);
    size_t n = strftime(out, max, "%Y-%m-%dT%H:%M:%S", &tm);
    snprintf(out + n, max - n, ".%03ldZ", ts.tv_nsec / 1000000);
}

/* Names the place a record comes from: the file's name and the line. */
static void identification(char *out, size_t max, const char *file, int line) {
    const char *name = strrchr(file, '/');
    snprintf(out, max, "%s:%d", name ? name + 1 : file, line);
}

static void log_record(JNIEnv *env, int level, const char *text, int code, int mapped, const char *file, int line) {
    jclass w = (*env)->FindClass(env, "com/obvovan/ptouch/sdk/JNIWrapper");
    char where[256], stamp[64], ident[256];
    (*env)->MonitorEnter(env, w);
    int n = log_ncallbacks;
    jobject map = log_map ? (*env)->NewLocalRef(env, log_map) : NULL;
    jobject *callbacks = malloc(sizeof(jobject) * (size_t) (n + 1));
    for (int i = 0; i < n; i++) callbacks[i] = (*env)->NewLocalRef(env, log_callbacks[i]);
    snprintf(where, sizeof where, "%s", log_where);
    (*env)->MonitorExit(env, w);
    if (mapped && map) {
        jclass ic = (*env)->FindClass(env, "java/lang/Integer");
        jobject boxed = (*env)->CallStaticObjectMethod(env, ic, (*env)->GetStaticMethodID(env, ic, "valueOf", "(I)Ljava/lang/Integer;"), code);
        jobject r = (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, map), "apply", "(Ljava/lang/Object;)Ljava/lang/Object;"), boxed);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        else if (r) code = (*env)->CallIntMethod(env, r, (*env)->GetMethodID(env, ic, "intValue", "()I"));
    }
    timestamp(stamp, sizeof stamp);
    identification(ident, sizeof ident, file, line);
    buf_t b = {0};
    jprintf(&b, "{\"timeStamp\":\"%s\",\"level\":%d,\"errorDescription\":", stamp, level);
    jstr(&b, text, 0);
    jprintf(&b, ",\"errorCode\":%d,\"whereCause\":", code);
    jstr(&b, where, 0);
    put(&b, ",\"identificationCode\":", 22);
    jstr(&b, ident, 0);
    put(&b, "}", 1);
    jstring json = json_text(env, &b);
    for (int i = 0; i < n; i++) {
        jmethodID accept = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callbacks[i]), "accept", "(Ljava/lang/Object;)V");
        (*env)->CallVoidMethod(env, callbacks[i], accept, json);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    free(callbacks);
}

/* An error of this file's natives, as an older driver's error code. */
#define LOG_V3(env, text, code) log_record(env, LOG_ERROR, text, code, 1, __FILE__, __LINE__)
/* An error whose code is the caller's own (factories, analyzer). */
#define LOG_V4(env, text, code) log_record(env, LOG_ERROR, text, code, 0, __FILE__, __LINE__)

static void log_from_java(JNIEnv *env, jint level, jstring text, jint code, int mapped, jstring file, jint line) {
    const char *t = (*env)->GetStringUTFChars(env, text, NULL), *f = (*env)->GetStringUTFChars(env, file, NULL);
    log_record(env, level, t, code, mapped, f, line);
    (*env)->ReleaseStringUTFChars(env, text, t);
    (*env)->ReleaseStringUTFChars(env, file, f);
}

JNIEXPORT void JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_setNewGlobalLoggingJNI(JNIEnv *env, jclass c, jstring where, jobject map) {
    const char *s = (*env)->GetStringUTFChars(env, where, NULL);
    (*env)->MonitorEnter(env, c);
    if (log_map) (*env)->DeleteGlobalRef(env, log_map);
    log_map = map ? (*env)->NewGlobalRef(env, map) : NULL;
    for (int i = 0; i < log_ncallbacks; i++) (*env)->DeleteGlobalRef(env, log_callbacks[i]);
    log_ncallbacks = 0;
    snprintf(log_where, sizeof log_where, "%s", s);
    (*env)->MonitorExit(env, c);
    (*env)->ReleaseStringUTFChars(env, where, s);
}

JNIEXPORT void JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_addCallbackGlobalLoggingJNI(JNIEnv *env, jclass c, jobject callback) {
    (*env)->MonitorEnter(env, c);
    log_callbacks = realloc(log_callbacks, sizeof(jobject) * (size_t) (log_ncallbacks + 1));
    log_callbacks[log_ncallbacks++] = (*env)->NewGlobalRef(env, callback);
    (*env)->MonitorExit(env, c);
}

JNIEXPORT void JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_sendLogToGlobalLoggingV3JNI(JNIEnv *env, jclass c, jint level, jstring text, jint code, jstring file, jint line) {
    log_from_java(env, level, text, code, 1, file, line);
}

JNIEXPORT void JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_sendLogToGlobalLoggingV4JNI(JNIEnv *env, jclass c, jint level, jstring text, jint code, jstring file, jint line) {
    log_from_java(env, level, text, code, 0, file, line);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_makeIdentificationCodeJNI(JNIEnv *env, jclass c, jstring file, jint line) {
    char ident[256];
    const char *f = (*env)->GetStringUTFChars(env, file, NULL);
    identification(ident, sizeof ident, f, line);
    (*env)->ReleaseStringUTFChars(env, file, f);
    return (*env)->NewStringUTF(env, ident);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getTimestampJNI(JNIEnv *env, jclass c) {
    char stamp[64];
    timestamp(stamp, sizeof stamp);
    return (*env)->NewStringUTF(env, stamp);
}

/* ---- the printer ---- */

/* The model whose product code status bytes 3-4 carry, or NULL. */
static const model_t *status_model(const unsigned char *s) {
    for (int id = 0; id < 256; id++) {
        const model_t *m = model_of(id);
        if (m && m->code[0] == s[3] && m->code[1] == s[4]) return m;
    }
    return NULL;
}

/* The printer's model, from a status read now; NULL when the printer does not answer. */
static const model_t *printer_model(JNIEnv *env, jobject obs, int *err) {
    *err = read_status(env, obs) == E_COMM ? E_COMM : E_NONE;
    if (*err != E_NONE) LOG_V3(env, "The printer does not answer.", E_COMM);
    return *err == E_NONE ? status_model(last_status) : NULL;
}

/* A printer information item's text (to be freed), or NULL when the printer cannot be reached or
 * does not have it. */
static char *info(JNIEnv *env, jobject obs, int item) {
    unsigned char cmd[] = {0x1B, 0x69, 'I', (unsigned char) item}, len[2];
    if (!exchange(env, obs, cmd, sizeof cmd, len, 2)) {
        LOG_V3(env, "The printer does not answer.", E_COMM);
        return NULL;
    }
    int n = le(len, 2);
    char *v = calloc((size_t) n + 1, 1);
    if (n > 0 && receive_more(env, obs, (unsigned char *) v, n)) return v;
    if (n > 0) LOG_V3(env, "The printer does not answer.", E_COMM);
    free(v);
    return NULL;
}

static jstring info_item(JNIEnv *env, jobject obs, int item) {
    char *v = info(env, obs, item);
    jstring s = v ? (*env)->NewStringUTF(env, v) : NULL;
    free(v);
    return s;
}

/* ---- status ---- */

static const char *const COLORS[] = {"Unknown", "White", "Others", "Clear", "Red", "Blue", "Yellow", "Green", "Black"};

/* BackgroundColor / InkColor name of a LabelInfo.LabelColor id (names Java does not have become
 * Unknown there). */
static const char *color(int id) {
    return id >= 1 && id <= 8 ? COLORS[id] : "Unknown";
}

static void media_info(buf_t *b, const model_t *m, const unsigned char *s) {
    int label = label_id(m->family, s);
    const char *type = m->family == PT ? (s[11] == 0x01 ? "PTLaminate" : "Unknown")
                       : s[11] == 0x0A ? "QLInfiniteLable" : s[11] == 0x0B ? "QLDieCutLable" : "Unknown";
    jprintf(b, "{\"mediaType\":\"%s\",\"backgroundColor\":\"%s\",\"inkColor\":\"%s\",\"width_mm\":%d,\"height_mm\":%d,",
            type, color(s[24]), color(s[25]), s[10], s[17]);
    jprintf(b, "\"isHeightInfinite\":%s,\"pPTLabelSize\":", s[17] ? "false" : "true");
    jprintf(b, m->family == PT && label >= 0 ? "%d" : "null", label);
    put(b, ",\"pQLLabelSize\":", 16);
    jprintf(b, m->family == QL && label >= 0 ? "%d" : "null", label);
    put(b, "}", 1);
}

/* The status as PrinterStatus reads it: the 32 bytes, the model their product code names, the
 * error their error bytes report for that model, and the loaded media of a QL or PT printer. */
JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getStatusV4JNI(JNIEnv *env, jclass c, jobject obs) {
    int err;
    const model_t *m = printer_model(env, obs, &err);
    const unsigned char *s = last_status;
    if (err != E_NONE) return NULL;
    err = s[0] != 0x80 || s[1] != 0x20 || s[2] != 0x42 ? E_NOT_FOUND : !m ? E_NOT_SAME_MODEL : error_bits(m->family, s);
    buf_t b = {0};
    put(&b, "{\"rawData\":[", 12);
    for (int i = 0; i < 32; i++) jprintf(&b, i ? ",%d" : "%d", s[i]);
    jprintf(&b, "],\"model\":%d,\"errorCode\":%d,\"pBatteryStatus\":null,\"pMediaInfo\":", m ? m->id : MODEL_UNSUPPORT, err);
    if (m && (m->family == QL || m->family == PT) && (s[10] || s[17])) media_info(&b, m, s);
    else put(&b, "null", 4);
    put(&b, "}", 1);
    return json_text(env, &b);
}

/* ---- printer information ---- */

/* The firmware version: ESC i X S 1 01 00, answered by the version text in 32 bytes. */
JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getMainFirmVerJNI(JNIEnv *env, jclass c, jobject obs) {
    static const unsigned char cmd[] = {0x1B, 0x69, 'X', 'S', '1', 0x01, 0x00};
    char v[33] = {0};
    if (exchange(env, obs, cmd, sizeof cmd, (unsigned char *) v, 32)) return (*env)->NewStringUTF(env, v);
    LOG_V3(env, "The printer does not answer.", E_COMM);
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_getBluetoothFirmVerJNI(JNIEnv *env, jclass c, jobject obs) {
    return info_item(env, obs, INFO_BT_FIRM);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_requestMediaVersionJNI(JNIEnv *env, jclass c, jobject obs) {
    return info_item(env, obs, INFO_MEDIA);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_requestSystemReportJNI(JNIEnv *env, jclass c, jobject obs) {
    return info_item(env, obs, INFO_REPORT);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_requestInternalModelFlagJNI(JNIEnv *env, jclass c, jobject obs) {
    return info_item(env, obs, INFO_MODEL_FLAG);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_requestIsBootModeJNI(JNIEnv *env, jclass c, jobject obs) {
    return info_item(env, obs, INFO_BOOT_MODE);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_requestSerialNumberJNI(JNIEnv *env, jclass c, jobject obs) {
    return info_item(env, obs, INFO_SERIAL);
}

/* BatteryInfo as JSON, from the printer's "charge/max". */
JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_requestBatteryInfoJNI(JNIEnv *env, jclass c, jobject obs) {
    char *v = info(env, obs, INFO_BATTERY), json[96];
    int charge, max, ok = v && sscanf(v, "%d/%d", &charge, &max) == 2;
    free(v);
    if (!ok) return NULL;
    snprintf(json, sizeof json, "{\"chargeLevel\":%d,\"maxChargeLevel\":%d}", charge, max);
    return (*env)->NewStringUTF(env, json);
}

/* ---- file headers ----
 * A PD3 header (and each header the printer reports): model code in bytes 2-3 (series, model),
 * data type in byte 7 (1 template), key in 12-13, checksum in 14-15, data size in 16-19, the date
 * in 20-27 as a FILETIME (100 ns steps since 1601, read as Printer.getDate reads it) and the name
 * in 32-47. */

static long long filetime(const unsigned char *h) {
    long long v = 0;
    for (int i = 20; i < 28; i++) v = (v << 8) | h[i];
    return v;
}

static long long epoch_ms(const unsigned char *h) {
    return (filetime(h) - 116444736000000000LL) / 10000;
}

static void header_json(buf_t *b, const unsigned char *h, const char *date_key) {
    char name[17] = {0};
    memcpy(name, h + 32, 16);
    jprintf(b, "{\"seriesCode\":%d,\"modelCode\":%d,\"templateKey\":%d,\"checkSum\":%d,\"dataSize\":%d,\"%s\":%lld,\"fileName\":",
            h[2], h[3], le(h + 12, 2), le(h + 14, 2), le(h + 16, 4), date_key, epoch_ms(h));
    jstr(b, name, 1);
    put(b, "}", 1);
}

/* The headers the printer holds as a JSON array, all of them or its templates only (as
 * PtouchTemplateInfo, whose size counts the header and the data); NULL when it does not answer. */
static jstring headers(JNIEnv *env, jobject obs, int templates) {
    int count;
    unsigned char *h = read_headers(env, obs, &count);
    if (last_error != E_NONE) {
        free(h);
        LOG_V3(env, "The printer does not answer.", E_COMM);
        return NULL;
    }
    buf_t b = {0};
    put(&b, "[", 1);
    for (int i = 0, n = 0; i < count; i++) {
        const unsigned char *t = h + i * 64;
        char name[17] = {0};
        if (templates && !is_template(t, -1)) continue;
        if (n++) put(&b, ",", 1);
        if (!templates) {
            header_json(&b, t, "modifiedDate");
            continue;
        }
        memcpy(name, t + 32, 16);
        jprintf(&b, "{\"templateKey\":%d,\"fileSize\":%d,\"checkSum\":%d,\"modifiedDate\":%lld,\"modifiedDateRaw\":%lld,\"fileName\":",
                le(t + 12, 2), (int) header_size(t) + le(t + 16, 4), le(t + 14, 2), epoch_ms(t), filetime(t));
        jstr(&b, name, 1);
        put(&b, "}", 1);
    }
    put(&b, "]", 1);
    free(h);
    return json_text(env, &b);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_requestPtouchDeviceDependedDataHeaderListJNI(JNIEnv *env, jclass c, jobject obs) {
    return headers(env, obs, 0);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_requestTemplateInfoListJNI(JNIEnv *env, jclass c, jobject obs) {
    return headers(env, obs, 1);
}

/* A PD3 file's header as FileAnalyzer.Result reads it. The file must be a .pd3 whose header's
 * data size is what follows the header. */
JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_FileAnalyzerAnalyzePD3JNI(JNIEnv *env, jclass c, jstring file) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    size_t n = 0;
    unsigned char *d = read_file(path, &n);
    int code = !d ? FA_FILE_NOT_FOUND
               : !ends_with(path, ".pd3") || n < 64 || n < header_size(d) || (size_t) le(d + 16, 4) != n - header_size(d) ? FA_FORMAT
               : FA_NO_ERROR;
    (*env)->ReleaseStringUTFChars(env, file, path);
    if (code == FA_FILE_NOT_FOUND) LOG_V4(env, "The file is not found.", code);
    if (code == FA_FORMAT) LOG_V4(env, "The file is not a PD3 file.", code);
    buf_t b = {0};
    put(&b, "{\"report\":", 10);
    if (code == FA_NO_ERROR) header_json(&b, d, "modifiedDateByEpochMill");
    else put(&b, "null", 4);
    jprintf(&b, ",\"error\":{\"code\":%d}}", code);
    free(d);
    return json_text(env, &b);
}

/* ---- printer config ----
 * The settings each model family has in this stand-in and the values they take: auto power-off
 * minutes (one value for both power sources, or one each: the legacy form), print density
 * (PrintDensity ids) and print speed (PrintSpeed.Rate ids, slowest first). They are the printer
 * settings (PrinterSettingItem ids) 35 and 36 (minutes on power and on battery), 39 and 40. */

enum { SINGLE = 1, LEGACY = 2 };
enum { S_POWER_OFF = 35, S_POWER_OFF_BATTERY = 36, S_DENSITY = 39, S_SPEED = 40 };
static const int MINUTES[] = {0, 10, 20, 30, 40, 50, 60};
typedef struct { int power_off, density, nrates, rates[4]; } config_t;
static const config_t CONFIG[] = {
    [QL] = {SINGLE, 1, 0, {0}}, [PT] = {LEGACY, 0, 0, {0}}, [RJ] = {LEGACY, 1, 4, {2, 3, 4, 5}},
    [MW] = {LEGACY, 0, 0, {0}}, [PJ] = {LEGACY, 1, 0, {0}},
};
/* The items of PrinterConfigRequestOrder / UpdateOrder and of their results, in their order. */
static const char *const ITEMS[] = {"autoPowerOffTime", "bluetoothDeviceName", "jpegPrintAutoScaling",
                                    "jpegPrintHalftoneStyle", "printDensity", "printSpeed", "printSpeedPJ"};
enum { I_POWER_OFF = 0, I_DENSITY = 4, I_SPEED = 5, N_ITEMS = 7 };

static const config_t *config_of(const model_t *m) {
    return m ? &CONFIG[m->family] : NULL;
}

static int has_item(const config_t *cfg, int item) {
    return cfg && (item == I_POWER_OFF ? cfg->power_off : item == I_DENSITY ? cfg->density : item == I_SPEED && cfg->nrates);
}

/* Minutes the model takes; -1 keeps the current value. */
static int minutes_ok(int v) {
    for (size_t i = 0; i < sizeof MINUTES / sizeof *MINUTES; i++)
        if (MINUTES[i] == v) return 1;
    return v == -1;
}

static int rate_ok(const config_t *cfg, int rate) {
    for (int i = 0; i < cfg->nrates; i++)
        if (cfg->rates[i] == rate) return 1;
    return 0;
}

/* Reads a setting's value with ESC i U r id, which the printer answers with 0, a 2-byte length and
 * the value. */
static int setting_read(JNIEnv *env, jobject obs, int id, int *value) {
    unsigned char cmd[] = {0x1B, 0x69, 'U', 'r', (unsigned char) id}, a[3];
    char v[64] = {0};
    int n = exchange(env, obs, cmd, sizeof cmd, a, 3) && a[0] == 0 ? le(a + 1, 2) : -1;
    if (n < 0 || n >= (int) sizeof v || (n > 0 && !receive_more(env, obs, (unsigned char *) v, n))) return 0;
    return sscanf(v, "%d", value) == 1;
}

/* Writes a setting with ESC i U w id n1 n2 value, which the printer answers with 0 when it takes it. */
static int setting_write(JNIEnv *env, jobject obs, int id, int value) {
    unsigned char cmd[24] = {0x1B, 0x69, 'U', 'w', (unsigned char) id}, a = 1;
    int n = snprintf((char *) cmd + 7, sizeof cmd - 7, "%d", value);
    cmd[5] = (unsigned char) n;
    return exchange(env, obs, cmd, n + 7, &a, 1) && a == 0;
}

static void log_item(JNIEnv *env, const char *what, const char *item, int code) {
    char text[128];
    snprintf(text, sizeof text, what, item);
    LOG_V3(env, text, code);
}

/* Reads the requested items (true in the order) as PrinterConfigRequestResult; an item the
 * printer's model does not have is Unsupported. */
JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_requestPrinterConfigJNI(JNIEnv *env, jclass c, jstring request, jobject obs) {
    jobject order = json_object(env, request);
    int err, power, battery, v;
    const model_t *m = printer_model(env, obs, &err);
    const config_t *cfg = config_of(m);
    buf_t b = {0};
    for (int i = 0; i < N_ITEMS; i++) {
        char value[96] = "null";
        int code = RQ_SUCCESS;
        if (!json_true(env, order, ITEMS[i])) code = RQ_NOT_GET;
        else if (err != E_NONE) code = RQ_COMM;
        else if (!has_item(cfg, i)) code = RQ_UNSUPPORTED;
        else if (i == I_POWER_OFF && setting_read(env, obs, S_POWER_OFF, &power) && setting_read(env, obs, S_POWER_OFF_BATTERY, &battery))
            snprintf(value, sizeof value, "{\"minutesOnPower\":%d,\"minutesOnBattery\":%d}", power, battery);
        else if (i == I_DENSITY && setting_read(env, obs, S_DENSITY, &v)) snprintf(value, sizeof value, "%d", v);
        else if (i == I_SPEED && setting_read(env, obs, S_SPEED, &v)) snprintf(value, sizeof value, "{\"rate\":%d,\"model\":%d}", v, m->id);
        else code = RQ_COMM;
        if (code == RQ_UNSUPPORTED) log_item(env, "The printer does not have %s.", ITEMS[i], E_SETTING_NOT_SUPPORTED);
        if (code == RQ_COMM && err == E_NONE) log_item(env, "Failed to read %s.", ITEMS[i], E_COMM);
        jprintf(&b, "%s\"%s\":{\"code\":%d,\"value\":%s}", i ? "," : "{", ITEMS[i], code, value);
    }
    put(&b, "}", 1);
    return json_text(env, &b);
}

/* Whether the order's value of the item is one the printer's model takes. */
static int value_ok(JNIEnv *env, const config_t *cfg, jobject order, int item) {
    jobject o = json_child(env, order, ITEMS[item]);
    if (item == I_POWER_OFF) return minutes_ok(json_int(env, o, "minutesOnPower", -99)) && minutes_ok(json_int(env, o, "minutesOnBattery", -99));
    if (item == I_DENSITY) return json_int(env, order, ITEMS[item], -1) >= 0 && json_int(env, order, ITEMS[item], -1) <= 10;
    return rate_ok(cfg, json_int(env, o, "rate", -1));
}

/* Writes the order's value of the item; minutes of -1 keep the current value. */
static int write_item(JNIEnv *env, jobject obs, jobject order, int item) {
    jobject o = json_child(env, order, ITEMS[item]);
    int power = json_int(env, o, "minutesOnPower", -1), battery = json_int(env, o, "minutesOnBattery", -1);
    if (item == I_POWER_OFF)
        return (power == -1 || setting_write(env, obs, S_POWER_OFF, power)) && (battery == -1 || setting_write(env, obs, S_POWER_OFF_BATTERY, battery));
    if (item == I_DENSITY) return setting_write(env, obs, S_DENSITY, json_int(env, order, ITEMS[item], -1));
    return setting_write(env, obs, S_SPEED, json_int(env, o, "rate", -1));
}

/* Writes the items the order sets, as PrinterConfigUpdateResult: an item the printer's model does
 * not have is Unsupported, a value it does not take InvalidValueToSet. */
JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_updatePrinterConfigJNI(JNIEnv *env, jclass c, jstring update, jobject obs) {
    jobject order = json_object(env, update);
    int err;
    const config_t *cfg = config_of(printer_model(env, obs, &err));
    buf_t b = {0};
    for (int i = 0; i < N_ITEMS; i++) {
        int code = UP_SUCCESS;
        if (json_null(env, order, ITEMS[i])) code = UP_NOT_SET;
        else if (err != E_NONE) code = UP_COMM;
        else if (!has_item(cfg, i)) code = UP_UNSUPPORTED;
        else if (!value_ok(env, cfg, order, i)) code = UP_INVALID;
        else if (!write_item(env, obs, order, i)) code = UP_COMM;
        if (code == UP_UNSUPPORTED) log_item(env, "The printer does not have %s.", ITEMS[i], E_SETTING_NOT_SUPPORTED);
        if (code == UP_INVALID) log_item(env, "The printer does not take this %s.", ITEMS[i], E_INVALID_PARAMETER);
        if (code == UP_COMM && err == E_NONE) log_item(env, "Failed to write %s.", ITEMS[i], E_COMM);
        jprintf(&b, "%s\"%s\":%d", i ? "," : "{", ITEMS[i], code);
    }
    put(&b, "}", 1);
    return json_text(env, &b);
}

/* AutoPowerOffTime.CreateResult for a model (PrinterInfo.Model id) and minutes in the form the
 * model takes: "minutes" for both power sources, or "minutesOnPower" and "minutesOnBattery". */
JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_createAutoPowerOffTimeJNI(JNIEnv *env, jclass c, jstring arg) {
    jobject o = json_object(env, arg);
    const config_t *cfg = config_of(model_of(json_int(env, o, "model", -1)));
    int single = !json_null(env, o, "minutes");
    int power = json_int(env, o, single ? "minutes" : "minutesOnPower", -99);
    int battery = single ? power : json_int(env, o, "minutesOnBattery", -99);
    int code = !cfg || !cfg->power_off ? AP_UNSUPPORTED
               : single && cfg->power_off == LEGACY ? AP_USE_LEGACY
               : !single && cfg->power_off == SINGLE ? AP_USE_MINUTES
               : !minutes_ok(power) || !minutes_ok(battery) ? AP_INVALID : AP_SUCCESS;
    char json[128];
    if (code != AP_SUCCESS) {
        LOG_V4(env, "The model does not take this auto power-off time.", code);
        snprintf(json, sizeof json, "{\"time\":null,\"errorCode\":%d}", code);
    } else {
        snprintf(json, sizeof json, "{\"time\":{\"minutesOnPower\":%d,\"minutesOnBattery\":%d},\"errorCode\":%d}", power, battery, code);
    }
    return (*env)->NewStringUTF(env, json);
}

/* PrintSpeed.CreateResult for a model and a rate, or a policy (0 fastest, 1 middle, 2 slowest)
 * that picks one of the model's rates. */
JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_createPrintSpeedJNI(JNIEnv *env, jclass c, jstring arg) {
    jobject o = json_object(env, arg);
    int model = json_int(env, o, "model", -1), policy = json_int(env, o, "policy", -1), rate = json_int(env, o, "rate", -1);
    const config_t *cfg = config_of(model_of(model));
    int code = PS_SUCCESS;
    if (!cfg || !cfg->nrates) code = PS_UNSUPPORTED;
    else if (rate < 0 && policy >= 0 && policy <= 2) rate = cfg->rates[policy == 0 ? cfg->nrates - 1 : policy == 1 ? (cfg->nrates - 1) / 2 : 0];
    else if (!rate_ok(cfg, rate)) code = PS_INVALID;
    char json[96];
    if (code != PS_SUCCESS) {
        LOG_V4(env, "The model does not take this print speed.", code);
        snprintf(json, sizeof json, "{\"speed\":null,\"errorCode\":%d}", code);
    } else {
        snprintf(json, sizeof json, "{\"speed\":{\"rate\":%d,\"model\":%d},\"errorCode\":%d}", rate, model, code);
    }
    return (*env)->NewStringUTF(env, json);
}

/* ---- transfers ----
 * Each item is sent after a status check of the printer: firmware and binary files and binary
 * data as they are, template and database files as createdata.c sends templates (a .blf as it
 * is, a .pd3 with the download command, after the start command). Each item's progress is a task
 * named after it (its path, or its index for binary data) whose total is the bytes sent for it;
 * the answer maps each item to its Transfer.ErrorCode id. A cancel stops the items not yet sent. */

enum { RAW, TEMPLATE };

static int transfer_code(int err) {
    switch (err) {
    case E_NONE: return T_NO_ERROR;
    case E_FILE_NOT_FOUND: return T_FILE_NOT_FOUND;
    case E_FILE_NOT_SUPPORTED: return T_UNSUPPORTED_FILE;
    case E_NOT_MATCH_MODEL: return T_NOT_FOR_PRINTER;
    case E_COMM: return T_CONNECTION_FAILED;
    case E_CANCEL: return T_ABORTED;
    case E_NOT_SAME_MODEL: case E_NOT_FOUND: return T_STATUS_ERROR;
    default: return T_UNKNOWN;
    }
}

/* Starts the item's progress: a new task of the observer, named after it, with the total. */
static void progress(JNIEnv *env, jobject obs, jstring name, size_t total) {
    jclass oc = (*env)->GetObjectClass(env, obs);
    jclass w = (*env)->FindClass(env, "com/obvovan/ptouch/sdk/JNIWrapper");
    (*env)->CallVoidMethod(env, obs, (*env)->GetMethodID(env, oc, "resetProgress", "(Ljava/lang/String;)V"), name);
    jint task = (*env)->CallIntMethod(env, obs, (*env)->GetMethodID(env, oc, "getProgressTaskID", "()I"));
    (*env)->CallStaticIntMethod(env, w, (*env)->GetStaticMethodID(env, w, "ProgressSetTotalJNI", "(II)I"), task, (jint) total);
}

static int send_raw(JNIEnv *env, jobject obs, jstring name, unsigned char *d, size_t n) {
    buf_t b = {d, n, n};
    progress(env, obs, name, n);
    return send_job(env, obs, &b);
}

/* Sends one file; a .pd3 goes with its download command and a 4-byte length before each part of
 * at most 200 bytes. */
static int send_file(JNIEnv *env, jobject obs, jstring name, const char *path, int kind) {
    size_t n = 0;
    unsigned char *d = read_file(path, &n);
    int err;
    if (!d) return E_FILE_NOT_FOUND;
    if (kind == RAW) {
        err = send_raw(env, obs, name, d, n);
    } else {
        size_t hs = n >= 64 ? header_size(d) : n;
        progress(env, obs, name, ends_with(path, ".pd3") && n >= hs ? 4 + n + 4 * ((n - hs + 199) / 200) : n);
        err = send_template(env, obs, path);
    }
    free(d);
    return err;
}

static void result(JNIEnv *env, buf_t *b, int i, const char *key, int err) {
    if (err != E_NONE) {
        char text[1200];
        snprintf(text, sizeof text, "Failed to transfer %s.", key);
        LOG_V3(env, text, err);
    }
    put(b, i ? "," : "{", 1);
    jstr(b, key, 0);
    jprintf(b, ":%d", transfer_code(err));
}

static jstring transfer_files(JNIEnv *env, jobject obs, jobjectArray files, int kind) {
    static const unsigned char start[] = {0x1B, 0x69, 'F', 'I'};
    cancelled = 0;
    int link = check_link(env, obs);
    if (link == E_NONE && kind == TEMPLATE && !send_bytes(env, obs, start, sizeof start)) link = E_COMM;
    buf_t b = {0};
    jsize n = (*env)->GetArrayLength(env, files);
    for (jsize i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, files, i);
        const char *path = (*env)->GetStringUTFChars(env, s, NULL);
        result(env, &b, i, path, link != E_NONE ? link : cancelled ? E_CANCEL : send_file(env, obs, s, path, kind));
        (*env)->ReleaseStringUTFChars(env, s, path);
    }
    put(&b, n ? "}" : "{}", n ? 1 : 2);
    return json_text(env, &b);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_transferFirmwareFilesJNI(JNIEnv *env, jclass c, jobjectArray files, jobject obs) {
    return transfer_files(env, obs, files, RAW);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_transferTemplateFilesJNI(JNIEnv *env, jclass c, jobjectArray files, jobject obs) {
    return transfer_files(env, obs, files, TEMPLATE);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_transferDatabaseFilesJNI(JNIEnv *env, jclass c, jobjectArray files, jobject obs) {
    return transfer_files(env, obs, files, TEMPLATE);
}

JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_transferBinaryFilesJNI(JNIEnv *env, jclass c, jobjectArray files, jobject obs) {
    return transfer_files(env, obs, files, RAW);
}

/* Sends each buffer's remaining bytes, leaving the buffers' positions as they are. */
JNIEXPORT jstring JNICALL Java_com_obvovan_ptouch_sdk_JNIWrapper_transferBinaryDataJNI(JNIEnv *env, jclass c, jobjectArray buffers, jobject obs) {
    jclass bc = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jmethodID dup = (*env)->GetMethodID(env, bc, "duplicate", "()Ljava/nio/ByteBuffer;");
    jmethodID remaining = (*env)->GetMethodID(env, bc, "remaining", "()I");
    jmethodID get = (*env)->GetMethodID(env, bc, "get", "([B)Ljava/nio/ByteBuffer;");
    cancelled = 0;
    int link = check_link(env, obs);
    buf_t b = {0};
    jsize n = (*env)->GetArrayLength(env, buffers);
    for (jsize i = 0; i < n; i++) {
        char key[16];
        int err = link != E_NONE ? link : cancelled ? E_CANCEL : E_NONE;
        snprintf(key, sizeof key, "%d", (int) i);
        if (err == E_NONE) {
            jobject buf = (*env)->CallObjectMethod(env, (*env)->GetObjectArrayElement(env, buffers, i), dup);
            jint len = (*env)->CallIntMethod(env, buf, remaining);
            jbyteArray a = (*env)->NewByteArray(env, len);
            (*env)->CallObjectMethod(env, buf, get, a);
            unsigned char *d = malloc((size_t) len + 1);
            (*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *) d);
            err = send_raw(env, obs, (*env)->NewStringUTF(env, key), d, (size_t) len);
            free(d);
        }
        result(env, &b, i, key, err);
    }
    put(&b, n ? "}" : "{}", n ? 1 : 2);
    return json_text(env, &b);
}
