/*
 * Stand-in for the barcode engine's native library jsdtbarcode-arm, which can't be had.
 * It does the real work by handing on to Debian's libdmtx (Data Matrix), zbar (1D codes and
 * QR) and libqrencode (QR generation), only for the types asked and inside the active
 * rectangle. Its licence check always refuses: no key passes it.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <dmtx.h>
#include <zbar.h>
#include <qrencode.h>

#define MAX_RESULTS 16

/* The SDK's type and direction flags (BarcodeReader's constants). */
#define T_CODABAR 0x1L
#define T_CODE128 0x2L
#define T_CODE39 0x8L
#define T_CODE93 0x10L
#define T_EAN13 0x40L
#define T_EAN8 0x80L
#define T_I2OF5 0x200L
#define T_UPCA 0x4000L
#define T_DATAMATRIX 0x20000L
#define T_QRCODE 0x80000L
#define T_UPCE 0x200000L
#define DIR_ALL 0xFL

typedef struct {
    char *value;
    const char *typeName;
    long type, direction, left, top, right, bottom;
} Result;

typedef struct {
    long types, directions;
    int expected, left, top, right, bottom, count;
    Result results[MAX_RESULTS];
} Reader;

static const struct { zbar_symbol_type_t zbar; long type; const char *name; } kinds[] = {
    { ZBAR_CODABAR, T_CODABAR, "CODABAR" }, { ZBAR_CODE128, T_CODE128, "CODE128" },
    { ZBAR_CODE39, T_CODE39, "CODE39" }, { ZBAR_CODE93, T_CODE93, "CODE93" },
    { ZBAR_EAN13, T_EAN13, "EAN13" }, { ZBAR_EAN8, T_EAN8, "EAN8" },
    { ZBAR_I25, T_I2OF5, "I2OF5" }, { ZBAR_UPCA, T_UPCA, "UPCA" },
    { ZBAR_UPCE, T_UPCE, "UPCE" }, { ZBAR_QRCODE, T_QRCODE, "QRCODE" },
};
#define KIND_COUNT (sizeof(kinds) / sizeof(kinds[0]))

static jfieldID handleField(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "m_nRF", "J");
}

static Reader *readerOf(JNIEnv *env, jobject self) {
    return (Reader *) (intptr_t) (*env)->GetLongField(env, self, handleField(env, self));
}

static void clearResults(Reader *r) {
    for (int i = 0; i < r->count; i++) free(r->results[i].value);
    r->count = 0;
}

static int full(Reader *r) {
    return r->count >= MAX_RESULTS || (r->expected > 0 && r->count >= r->expected);
}

static void addResult(Reader *r, const char *value, size_t length, const char *name, long type,
                      long direction, long left, long top, long right, long bottom) {
    Result *res = &r->results[r->count++];
    res->value = malloc(length + 1);
    memcpy(res->value, value, length);
    res->value[length] = 0;
    res->typeName = name;
    res->type = type;
    res->direction = direction;
    res->left = left; res->top = top; res->right = right; res->bottom = bottom;
}

static void readDataMatrix(Reader *r, unsigned char *gray, int w, int h, int x0, int y0) {
    DmtxImage *img = dmtxImageCreate(gray, w, h, DmtxPack8bppK);
    DmtxDecode *dec = dmtxDecodeCreate(img, 1);
    DmtxTime timeout = dmtxTimeAdd(dmtxTimeNow(), 1500);
    DmtxRegion *reg;
    while (!full(r) && (reg = dmtxRegionFindNext(dec, &timeout)) != NULL) {
        DmtxMessage *msg = dmtxDecodeMatrixRegion(dec, reg, DmtxUndefined);
        if (msg != NULL) {
            double minX = w, minY = h, maxX = 0, maxY = 0;
            for (int c = 0; c < 4; c++) {
                DmtxVector2 p = { c == 1 || c == 2, c >= 2 };
                dmtxMatrix3VMultiplyBy(&p, reg->fit2raw);
                if (p.X < minX) minX = p.X;
                if (p.X > maxX) maxX = p.X;
                p.Y = h - 1 - p.Y; /* libdmtx counts rows from the bottom */
                if (p.Y < minY) minY = p.Y;
                if (p.Y > maxY) maxY = p.Y;
            }
            addResult(r, (const char *) msg->output, msg->outputIdx, "DATAMATRIX", T_DATAMATRIX, 1,
                      x0 + (long) minX, y0 + (long) minY, x0 + (long) maxX, y0 + (long) maxY);
            dmtxMessageDestroy(&msg);
        }
        dmtxRegionDestroy(&reg);
    }
    dmtxDecodeDestroy(&dec);
    dmtxImageDestroy(&img);
}

static void readWithZbar(Reader *r, unsigned char *gray, int w, int h, int x0, int y0) {
    zbar_image_scanner_t *scanner = zbar_image_scanner_create();
    zbar_image_scanner_set_config(scanner, 0, ZBAR_CFG_ENABLE, 0);
    for (size_t k = 0; k < KIND_COUNT; k++)
        if (r->types & kinds[k].type) zbar_image_scanner_set_config(scanner, kinds[k].zbar, ZBAR_CFG_ENABLE, 1);
    zbar_image_scanner_set_config(scanner, ZBAR_QRCODE, ZBAR_CFG_BINARY, 1); /* QR bytes as they are: UTF-8 */
    zbar_image_t *img = zbar_image_create();
    zbar_image_set_format(img, zbar_fourcc('Y', '8', '0', '0'));
    zbar_image_set_size(img, w, h);
    zbar_image_set_data(img, gray, (unsigned long) w * h, NULL);
    if (zbar_scan_image(scanner, img) > 0) {
        static const long directions[] = { 1, 4, 2, 8 }; /* up, right, down, left */
        for (const zbar_symbol_t *s = zbar_image_first_symbol(img); s != NULL && !full(r); s = zbar_symbol_next(s)) {
            size_t k = 0;
            while (k < KIND_COUNT && kinds[k].zbar != zbar_symbol_get_type(s)) k++;
            int orientation = zbar_symbol_get_orientation(s);
            long direction = orientation >= 0 ? directions[orientation] : 1;
            if (k == KIND_COUNT || (kinds[k].type != T_QRCODE && !(r->directions & direction))) continue;
            long minX = w, minY = h, maxX = 0, maxY = 0;
            for (unsigned i = 0; i < zbar_symbol_get_loc_size(s); i++) {
                long x = zbar_symbol_get_loc_x(s, i), y = zbar_symbol_get_loc_y(s, i);
                if (x < minX) minX = x;
                if (x > maxX) maxX = x;
                if (y < minY) minY = y;
                if (y > maxY) maxY = y;
            }
            addResult(r, zbar_symbol_get_data(s), zbar_symbol_get_data_length(s), kinds[k].name,
                      kinds[k].type, direction, x0 + minX, y0 + minY, x0 + maxX, y0 + maxY);
        }
    }
    zbar_image_destroy(img);
    zbar_image_scanner_destroy(scanner);
}

/* Reads the frame, given as 8-bit luminance, inside the active rectangle. */
static int readGray(Reader *r, unsigned char *gray, int width, int height) {
    clearResults(r);
    int x0 = r->left > 0 ? r->left : 0, y0 = r->top > 0 ? r->top : 0;
    int x1 = r->right > 0 && r->right < width ? r->right : width;
    int y1 = r->bottom > 0 && r->bottom < height ? r->bottom : height;
    if (x1 <= x0 || y1 <= y0 || !(r->types & (T_DATAMATRIX | T_QRCODE | T_CODABAR | T_CODE128 | T_CODE39
            | T_CODE93 | T_EAN13 | T_EAN8 | T_I2OF5 | T_UPCA | T_UPCE)))
        return 0;
    int w = x1 - x0, h = y1 - y0;
    unsigned char *area = malloc((size_t) w * h);
    for (int y = 0; y < h; y++) memcpy(area + (size_t) y * w, gray + (size_t) (y0 + y) * width + x0, w);
    if (r->types & T_DATAMATRIX) readDataMatrix(r, area, w, h, x0, y0);
    if (!full(r) && (r->types & ~T_DATAMATRIX)) readWithZbar(r, area, w, h, x0, y0);
    free(area);
    return r->count;
}

JNIEXPORT void JNICALL Java_sdt_barcode_android_BarcodeReader_initInstance(JNIEnv *env, jobject self, jstring license) {
    Reader *r = calloc(1, sizeof(Reader));
    r->types = 0xFFFFFFFFL;
    r->directions = DIR_ALL;
    (*env)->SetLongField(env, self, handleField(env, self), (jlong) (intptr_t) r);
}

JNIEXPORT void JNICALL Java_sdt_barcode_android_BarcodeReader_destroyInstance(JNIEnv *env, jobject self) {
    Reader *r = readerOf(env, self);
    if (r == NULL) return;
    clearResults(r);
    free(r);
    (*env)->SetLongField(env, self, handleField(env, self), 0);
}

/* nStride is bits per pixel: 8 is luminance (an NV21 frame's first width*height bytes); more
 * gives the gray of the first three bytes of each pixel. */
JNIEXPORT jint JNICALL Java_sdt_barcode_android_BarcodeReader_readRGBImageBuffer(JNIEnv *env, jobject self,
        jbyteArray image, jint width, jint height, jint stride) {
    int bytesPerPixel = stride > 8 ? stride / 8 : 1;
    if ((*env)->GetArrayLength(env, image) < (jsize) width * height * bytesPerPixel) return 0;
    jbyte *pixels = (*env)->GetByteArrayElements(env, image, NULL);
    unsigned char *src = (unsigned char *) pixels, *gray = malloc((size_t) width * height);
    for (long i = 0; i < (long) width * height; i++) {
        unsigned char *p = src + i * bytesPerPixel;
        gray[i] = bytesPerPixel < 3 ? p[0] : (unsigned char) ((p[0] + p[1] + p[2]) / 3);
    }
    (*env)->ReleaseByteArrayElements(env, image, pixels, JNI_ABORT);
    int count = readGray(readerOf(env, self), gray, width, height);
    free(gray);
    return count;
}

/* ARGB ints, one a pixel. */
JNIEXPORT jint JNICALL Java_sdt_barcode_android_BarcodeReader_readRGBImageBufferInt(JNIEnv *env, jobject self,
        jintArray image, jint width, jint height, jint stride) {
    if ((*env)->GetArrayLength(env, image) < (jsize) width * height) return 0;
    jint *pixels = (*env)->GetIntArrayElements(env, image, NULL);
    unsigned char *gray = malloc((size_t) width * height);
    for (long i = 0; i < (long) width * height; i++)
        gray[i] = (unsigned char) ((((pixels[i] >> 16) & 255) + ((pixels[i] >> 8) & 255) + (pixels[i] & 255)) / 3);
    (*env)->ReleaseIntArrayElements(env, image, pixels, JNI_ABORT);
    int count = readGray(readerOf(env, self), gray, width, height);
    free(gray);
    return count;
}

JNIEXPORT void JNICALL Java_sdt_barcode_android_BarcodeReader_setExpectedBarcodesCount(JNIEnv *env, jobject self, jint count) {
    readerOf(env, self)->expected = count;
}

JNIEXPORT void JNICALL Java_sdt_barcode_android_BarcodeReader_setReadInputTypes(JNIEnv *env, jobject self, jlong types) {
    readerOf(env, self)->types = (long) types;
}

JNIEXPORT void JNICALL Java_sdt_barcode_android_BarcodeReader_setReadInputDirections(JNIEnv *env, jobject self, jlong directions) {
    readerOf(env, self)->directions = (long) directions;
}

JNIEXPORT void JNICALL Java_sdt_barcode_android_BarcodeReader_setActiveScanRectangle(JNIEnv *env, jobject self,
        jint left, jint top, jint right, jint bottom) {
    Reader *r = readerOf(env, self);
    r->left = left; r->top = top; r->right = right; r->bottom = bottom;
}

JNIEXPORT jint JNICALL Java_sdt_barcode_android_BarcodeReader_getResultsCount(JNIEnv *env, jobject self) {
    return readerOf(env, self)->count;
}

JNIEXPORT jobject JNICALL Java_sdt_barcode_android_BarcodeReader_getResultAt(JNIEnv *env, jobject self, jint index) {
    Reader *r = readerOf(env, self);
    if (index < 0 || index >= r->count) return NULL;
    Result *res = &r->results[index];
    jclass cls = (*env)->FindClass(env, "sdt/barcode/android/BarcodeReaderResult");
    jobject out = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, cls, "value", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, res->value));
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, cls, "typeName", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, res->typeName));
    const char *names[] = { "type", "direction", "left", "top", "right", "bottom" };
    long values[] = { res->type, res->direction, res->left, res->top, res->right, res->bottom };
    for (int i = 0; i < 6; i++)
        (*env)->SetLongField(env, out, (*env)->GetFieldID(env, cls, names[i], "J"), values[i]);
    return out;
}

/* The licence check: always refused. */
JNIEXPORT jint JNICALL Java_sdt_barcode_android_BarcodeReader_verifyLicensePassed(JNIEnv *env, jobject self) {
    return 1;
}

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

/* NV21 to ARGB. */
JNIEXPORT void JNICALL Java_sdt_barcode_android_BarcodeReaderUtil_decodeYUV(JNIEnv *env, jclass cls,
        jintArray out, jbyteArray yuv, jint width, jint height) {
    jint *argb = (*env)->GetIntArrayElements(env, out, NULL);
    unsigned char *nv21 = (unsigned char *) (*env)->GetByteArrayElements(env, yuv, NULL);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            int lum = nv21[y * width + x];
            unsigned char *vu = nv21 + width * height + (y / 2) * width + (x & ~1);
            int v = vu[0] - 128, u = vu[1] - 128;
            int red = clamp(lum + (int) (1.402 * v)), green = clamp(lum - (int) (0.344 * u + 0.714 * v));
            int blue = clamp(lum + (int) (1.772 * u));
            argb[y * width + x] = (jint) (0xFF000000u | (red << 16) | (green << 8) | blue);
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv, (jbyte *) nv21, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, out, argb, 0);
}

/* Fills matrix (one byte a module, maskPixel where it is dark), width and height; 0 on success. */
JNIEXPORT jint JNICALL Java_sdt_barcode_android_BarcodeGeneratorQR_generateFromString(JNIEnv *env, jobject self,
        jstring text, jint correctionLevel, jint maskPixel) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    QRecLevel level = correctionLevel < 0 ? QR_ECLEVEL_L : correctionLevel > 3 ? QR_ECLEVEL_H : (QRecLevel) correctionLevel;
    QRcode *code = QRcode_encodeString8bit(chars, 0, level);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    if (code == NULL) return -1;
    int size = code->width;
    jbyte *modules = malloc((size_t) size * size);
    for (int i = 0; i < size * size; i++) modules[i] = (code->data[i] & 1) ? (jbyte) maskPixel : 0;
    QRcode_free(code);
    jbyteArray matrix = (*env)->NewByteArray(env, size * size);
    (*env)->SetByteArrayRegion(env, matrix, 0, size * size, modules);
    free(modules);
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->SetObjectField(env, self, (*env)->GetFieldID(env, cls, "matrix", "[B"), matrix);
    (*env)->SetIntField(env, self, (*env)->GetFieldID(env, cls, "width", "I"), size);
    (*env)->SetIntField(env, self, (*env)->GetFieldID(env, cls, "height", "I"), size);
    return 0;
}
