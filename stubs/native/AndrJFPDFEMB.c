/*
 * Stand-in for the third-party PDF engine, libAndrJFPDFEMB.so, which AndrJFPDFEMB loads with
 * System.loadLibrary("AndrJFPDFEMB"). The real engine is a renderer these machines lack. This one
 * has only the natives that the built Java code calls (through AndrJFPDFEMB's CanPrint,
 * GetPageCount(String), makeImage and PdfPrint's page-size read), with the signatures
 * AndrJFPDFEMB declares, and does the work plainly:
 *  - loading a document reads the PDF file itself: the "%PDF-" header, the objects ("N G obj"),
 *    the catalog named by the last /Root, and the page tree under its /Pages, walked in order
 *    through /Kids, each page's /MediaBox and /Rotate inherited from its parents as PDF allows;
 *    objects packed in compressed object streams are not read (such a file fails to load);
 *  - a page's size is its MediaBox in points, sides swapped for a quarter-turn /Rotate; loading a
 *    page sets the render area to the whole page;
 *  - the DIB starts white and rendering draws the page's render area as a plain white page (no
 *    page content is drawn); GetPixelColorInt reads the DIB as ARGB.
 * Results use AndrJFPDFEMB's AndJFPDFEMB_RESULT_* values. It builds with gcc against the JDK's
 * JNI headers and has no architecture-specific code.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { R_SUCCESS = 0, R_MEMORY = 1, R_FORMAT = 4, R_FILE = 5, R_PARAM = 6, R_STATUS = 7 };

static int inited;
/* The open document: its pages' sizes in points, in page order. */
static struct { int open, count; int *w, *h; } doc;
static int page = -1;
static int render_x, render_y, render_w, render_h, render_rotate, render_flags;
static struct { int w, h; unsigned int *px; } dib;

/* ---- a small PDF reader ---- */

typedef struct { const char *b; size_t n; size_t *obj; int nobj; } pdf_t;

static int is_ws(char c) { return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0; }
static int is_delim(char c) { return strchr("()<>[]{}/%", c) != NULL; }
static int is_digit(char c) { return c >= '0' && c <= '9'; }

/* Skips white space and comments. */
static size_t ws(const pdf_t *p, size_t i) {
    while (i < p->n) {
        if (p->b[i] == '%') while (i < p->n && p->b[i] != '\n' && p->b[i] != '\r') i++;
        else if (is_ws(p->b[i])) i++;
        else break;
    }
    return i;
}

/* Reads an unsigned integer at i; returns the index after it, or i when there is none. */
static size_t uint_at(const pdf_t *p, size_t i, long *v) {
    *v = 0;
    while (i < p->n && is_digit(p->b[i])) *v = *v * 10 + (p->b[i++] - '0');
    return i;
}

/* An indirect reference "N G R" at i: its object number and the index after it, else 0. */
static size_t ref_at(const pdf_t *p, size_t i, long *num) {
    long gen;
    size_t j = uint_at(p, i, num), k;
    if (j == i || j >= p->n || !is_ws(p->b[j])) return 0;
    k = ws(p, j);
    j = uint_at(p, k, &gen);
    if (j == k) return 0;
    j = ws(p, j);
    if (j < p->n && p->b[j] == 'R' && (j + 1 >= p->n || is_ws(p->b[j + 1]) || is_delim(p->b[j + 1]))) return j + 1;
    return 0;
}

/* Skips one object (number, reference, name, string, array, dictionary, keyword) at i. */
static size_t skip(const pdf_t *p, size_t i, int depth) {
    long num;
    size_t j;
    i = ws(p, i);
    if (i >= p->n || depth > 64) return p->n;
    char c = p->b[i];
    if (c == '<' && i + 1 < p->n && p->b[i + 1] == '<') {
        for (i = ws(p, i + 2); i < p->n && p->b[i] != '>'; i = ws(p, i)) i = skip(p, i, depth + 1);
        return i + 2;
    }
    if (c == '[') {
        for (i = ws(p, i + 1); i < p->n && p->b[i] != ']'; i = ws(p, i)) i = skip(p, i, depth + 1);
        return i + 1;
    }
    if (c == '<') {
        while (i < p->n && p->b[i] != '>') i++;
        return i + 1;
    }
    if (c == '(') {
        int open = 0;
        for (; i < p->n; i++) {
            if (p->b[i] == '\\') i++;
            else if (p->b[i] == '(') open++;
            else if (p->b[i] == ')' && --open == 0) return i + 1;
        }
        return p->n;
    }
    if (is_digit(c) && (j = ref_at(p, i, &num)) != 0) return j;
    i++; /* a name's slash, a number's sign or first digit, a keyword's first letter */
    while (i < p->n && !is_ws(p->b[i]) && !is_delim(p->b[i])) i++;
    return i;
}

/* Follows a reference at i to the object's value; any other value is returned as is. */
static size_t deref(const pdf_t *p, size_t i) {
    long num;
    i = ws(p, i);
    if (i < p->n && is_digit(p->b[i]) && ref_at(p, i, &num)) return num < p->nobj && p->obj[num] ? p->obj[num] : p->n;
    return i;
}

/* The value of key (with its slash) in the dictionary at i, references followed; p->n if absent. */
static size_t get(const pdf_t *p, size_t i, const char *key) {
    size_t k = strlen(key);
    i = deref(p, i);
    if (i + 1 >= p->n || p->b[i] != '<' || p->b[i + 1] != '<') return p->n;
    for (i = ws(p, i + 2); i < p->n && p->b[i] == '/'; ) {
        size_t end = skip(p, i, 0);
        if (end - i == k && memcmp(p->b + i, key, k) == 0) return deref(p, end);
        i = ws(p, skip(p, end, 0));
    }
    return p->n;
}

static int is_name(const pdf_t *p, size_t i, const char *name) {
    size_t k = strlen(name);
    return i + k <= p->n && memcmp(p->b + i, name, k) == 0 && (i + k == p->n || is_ws(p->b[i + k]) || is_delim(p->b[i + k]));
}

/* Records where each object's value starts; a later definition of a number replaces an earlier. */
static int index_objects(pdf_t *p) {
    for (size_t i = 1; i + 3 <= p->n; i++) {
        if (memcmp(p->b + i, "obj", 3) != 0 || !is_ws(p->b[i - 1]) || (i + 3 < p->n && !is_ws(p->b[i + 3]) && !is_delim(p->b[i + 3])))
            continue;
        size_t j = i - 1;
        while (j > 0 && is_ws(p->b[j])) j--;
        while (j > 0 && is_digit(p->b[j])) j--; /* generation */
        if (!is_ws(p->b[j])) continue;
        while (j > 0 && is_ws(p->b[j])) j--;
        if (!is_digit(p->b[j])) continue;
        while (j > 0 && is_digit(p->b[j - 1])) j--; /* object number */
        if (j > 0 && !is_ws(p->b[j - 1]) && !is_delim(p->b[j - 1])) continue;
        long num;
        uint_at(p, j, &num);
        if (num > 8000000) continue;
        if (num >= p->nobj) {
            int n = (int) num * 2 + 16;
            size_t *o = realloc(p->obj, sizeof *o * n);
            if (!o) return 0;
            memset(o + p->nobj, 0, sizeof *o * (n - p->nobj));
            p->obj = o;
            p->nobj = n;
        }
        p->obj[num] = ws(p, i + 3);
    }
    return 1;
}

static double number(const pdf_t *p, size_t i) {
    i = deref(p, i);
    return i < p->n ? strtod(p->b + i, NULL) : 0;
}

/* Adds the pages under the node at i, in order, with the MediaBox and Rotate they inherit. */
static int walk(const pdf_t *p, size_t node, const double *box, int rotate, int depth) {
    double own[4];
    size_t v = get(p, node, "/MediaBox"), t = get(p, node, "/Type"), kids = get(p, node, "/Kids");
    if (depth > 64) return 0;
    if (v < p->n && p->b[v] == '[') {
        v = ws(p, v + 1);
        for (int k = 0; k < 4; k++, v = ws(p, skip(p, v, 0))) own[k] = number(p, v);
        box = own;
    }
    if ((v = get(p, node, "/Rotate")) < p->n) rotate = (int) number(p, v);
    if (t < p->n && is_name(p, t, "/Pages") && kids < p->n && p->b[kids] == '[') {
        for (size_t k = ws(p, kids + 1); k < p->n && p->b[k] != ']'; k = ws(p, skip(p, k, 0)))
            if (!walk(p, deref(p, k), box, rotate, depth + 1)) return 0;
        return 1;
    }
    if (t >= p->n || !is_name(p, t, "/Page") || !box) return 0;
    int *w = realloc(doc.w, sizeof(int) * (doc.count + 1)), *h = realloc(doc.h, sizeof(int) * (doc.count + 1));
    if (w) doc.w = w;
    if (h) doc.h = h;
    if (!w || !h) return 0;
    double bw = box[2] - box[0], bh = box[3] - box[1];
    int quarter = ((rotate % 360 + 360) % 360) % 180 == 90;
    doc.w[doc.count] = (int) (quarter ? (bh < 0 ? -bh : bh) : (bw < 0 ? -bw : bw));
    doc.h[doc.count] = (int) (quarter ? (bw < 0 ? -bw : bw) : (bh < 0 ? -bh : bh));
    doc.count++;
    return 1;
}

static void close_doc(void) {
    free(doc.w);
    free(doc.h);
    memset(&doc, 0, sizeof doc);
    page = -1;
}

/* Reads the file's page tree into doc. */
static int load(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return R_FILE;
    pdf_t p = {0};
    long size = fseek(f, 0, SEEK_END) == 0 ? ftell(f) : -1;
    char *b = size < 0 ? NULL : malloc((size_t) size + 1);
    int read = b && fseek(f, 0, SEEK_SET) == 0 && fread(b, 1, (size_t) size, f) == (size_t) size;
    fclose(f);
    if (!read) {
        free(b);
        return size < 0 || b ? R_FILE : R_MEMORY;
    }
    b[size] = 0; /* ends the last number for strtod */
    p.n = (size_t) size;
    p.b = b;
    int err = R_FORMAT;
    if (p.n > 5 && memcmp(b, "%PDF-", 5) == 0 && index_objects(&p)) {
        size_t root = p.n;
        for (size_t i = p.n - 4; i-- > 5; )
            if (memcmp(b + i, "/Root", 5) == 0) { root = deref(&p, i + 5); break; }
        size_t pages = root < p.n ? get(&p, root, "/Pages") : p.n;
        close_doc();
        if (pages < p.n && walk(&p, pages, NULL, 0, 0)) {
            doc.open = 1;
            err = R_SUCCESS;
        } else close_doc();
    }
    free(p.obj);
    free(b);
    return err;
}

/* ---- the natives ---- */

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_Zaltero_AndJFPDFEMB_AndrJFPDFEMB_##name

NATIVE(jint, InitNativeLib)(JNIEnv *env, jclass c, jint size) {
    inited = 1;
    return R_SUCCESS;
}

NATIVE(void, DestoryNativeLib)(JNIEnv *env, jclass c) {
    close_doc();
    free(dib.px);
    memset(&dib, 0, sizeof dib);
    inited = 0;
}

NATIVE(jint, nativeLoadDocument)(JNIEnv *env, jclass c, jstring name, jstring password) {
    if (!inited || !name) return inited ? R_PARAM : R_STATUS;
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    int err = load(path);
    (*env)->ReleaseStringUTFChars(env, name, path);
    return err;
}

NATIVE(jint, nativeCloseDocument)(JNIEnv *env, jclass c) {
    if (!doc.open) return R_STATUS;
    close_doc();
    return R_SUCCESS;
}

NATIVE(jint, GetPageCount)(JNIEnv *env, jclass c) {
    return doc.open ? doc.count : 0;
}

NATIVE(jint, LoadPage)(JNIEnv *env, jclass c, jint index) {
    if (!doc.open) return R_STATUS;
    if (index < 0 || index >= doc.count) return R_PARAM;
    page = index;
    render_x = render_y = render_rotate = 0;
    render_w = doc.w[page];
    render_h = doc.h[page];
    return R_SUCCESS;
}

NATIVE(jint, ClosePage)(JNIEnv *env, jclass c) {
    if (page < 0) return R_STATUS;
    page = -1;
    return R_SUCCESS;
}

NATIVE(jint, GetPageSizeW)(JNIEnv *env, jclass c) { return page < 0 ? 0 : doc.w[page]; }
NATIVE(jint, GetPageSizeH)(JNIEnv *env, jclass c) { return page < 0 ? 0 : doc.h[page]; }

NATIVE(void, SetRenderStartX)(JNIEnv *env, jclass c, jint v) { render_x = v; }
NATIVE(void, SetRenderStartY)(JNIEnv *env, jclass c, jint v) { render_y = v; }
NATIVE(void, SetRenderSizeX)(JNIEnv *env, jclass c, jint v) { render_w = v; }
NATIVE(void, SetRenderSizeY)(JNIEnv *env, jclass c, jint v) { render_h = v; }
NATIVE(void, SetRenderRotate)(JNIEnv *env, jclass c, jint v) { render_rotate = v; }
NATIVE(jint, GetRenderSizeX)(JNIEnv *env, jclass c) { return render_w; }
NATIVE(jint, GetRenderSizeY)(JNIEnv *env, jclass c) { return render_h; }

NATIVE(jint, SetRenderFlags)(JNIEnv *env, jclass c, jint flags) {
    render_flags = flags;
    return R_SUCCESS;
}

NATIVE(jint, CreatDIB)(JNIEnv *env, jclass c, jint w, jint h) {
    if (!inited) return R_STATUS;
    if (w <= 0 || h <= 0) return R_PARAM;
    unsigned int *px = malloc(sizeof *px * (size_t) w * (size_t) h);
    if (!px) return R_MEMORY;
    for (size_t i = 0; i < (size_t) w * (size_t) h; i++) px[i] = 0xFFFFFFFFu;
    free(dib.px);
    dib.w = w;
    dib.h = h;
    dib.px = px;
    return R_SUCCESS;
}

/* Draws the page as a plain white page into its render area of the DIB. */
NATIVE(jint, StartRenderPage)(JNIEnv *env, jclass c) {
    if (page < 0 || !dib.px) return R_STATUS;
    for (int y = render_y < 0 ? 0 : render_y; y < render_y + render_h && y < dib.h; y++)
        for (int x = render_x < 0 ? 0 : render_x; x < render_x + render_w && x < dib.w; x++)
            dib.px[(size_t) y * dib.w + x] = 0xFFFFFFFFu;
    return R_SUCCESS;
}

NATIVE(jint, GetPixelColorInt)(JNIEnv *env, jclass c, jint x, jint y) {
    if (!dib.px || x < 0 || y < 0 || x >= dib.w || y >= dib.h) return 0;
    return (jint) dib.px[(size_t) y * dib.w + x];
}
