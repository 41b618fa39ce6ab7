/*
 * The colour search of ColorMapping and CvExt. A colour matches a pixel when each of its red,
 * green and blue differs from the pixel's by at most the threshold. Multi-colour points are packed
 * as (dx, dy, colour) triples relative to a pixel of the first colour. A region is [l, r) x [t, b),
 * clipped to the image.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int width;
    int height;
    unsigned char *rgb; /* width * height * 3 */
} Mapping;

static int matches(const unsigned char *p, int color, int threshold) {
    int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
    return abs(p[0] - r) <= threshold && abs(p[1] - g) <= threshold && abs(p[2] - b) <= threshold;
}

static void clip(const Mapping *m, int *l, int *r, int *t, int *b) {
    if (*l < 0) *l = 0;
    if (*t < 0) *t = 0;
    if (*r > m->width) *r = m->width;
    if (*b > m->height) *b = m->height;
}

static int multi_matches(const Mapping *m, int x, int y, const jint *points, int count, int threshold, int same) {
    for (int i = 0; i + 2 < count; i += 3) {
        int px = x + points[i], py = y + points[i + 1];
        if (px < 0 || py < 0 || px >= m->width || py >= m->height) return 0;
        int match = matches(m->rgb + ((size_t) py * m->width + px) * 3, points[i + 2], threshold);
        if (match != (same != 0)) return 0;
    }
    return 1;
}

static jobject new_point(JNIEnv *env, int x, int y) {
    jclass cls = (*env)->FindClass(env, "org/opencv/core/Point");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(DD)V");
    return (*env)->NewObject(env, cls, init, (jdouble) x, (jdouble) y);
}

/* Scans [l, r) x [t, b) in the given direction: bit 0 from the right, bit 1 from the bottom. */
static int find(const Mapping *m, int color, int threshold, const jint *points, int count, int same,
                int l, int r, int t, int b, int direction, int *fx, int *fy) {
    clip(m, &l, &r, &t, &b);
    for (int j = 0; j < b - t; j++) {
        int y = (direction & 2) ? b - 1 - j : t + j;
        for (int i = 0; i < r - l; i++) {
            int x = (direction & 1) ? r - 1 - i : l + i;
            if (matches(m->rgb + ((size_t) y * m->width + x) * 3, color, threshold)
                && (points == NULL || multi_matches(m, x, y, points, count, threshold, same))) {
                *fx = x;
                *fy = y;
                return 1;
            }
        }
    }
    return 0;
}

static Mapping *from_pixels(const unsigned char *data, int width, int height, int row_stride, int pix_stride) {
    Mapping *m = malloc(sizeof(Mapping));
    m->width = width;
    m->height = height;
    m->rgb = malloc((size_t) width * height * 3);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            memcpy(m->rgb + ((size_t) y * width + x) * 3, data + (size_t) y * row_stride + (size_t) x * pix_stride, 3);
        }
    }
    return m;
}

static void delete_mapping(Mapping *m) {
    free(m->rgb);
    free(m);
}

JNIEXPORT jlong JNICALL Java_com_pridavo_lormerex_core_image_ColorMapping_nativeBuildColorMapping(
        JNIEnv *env, jclass cls, jobject buffer, jint width, jint height, jint row_stride, jint pix_stride) {
    const unsigned char *data = (*env)->GetDirectBufferAddress(env, buffer);
    jbyteArray array = NULL;
    if (data == NULL) {
        jclass buffer_class = (*env)->GetObjectClass(env, buffer);
        jmethodID get_array = (*env)->GetMethodID(env, buffer_class, "array", "()[B");
        array = (*env)->CallObjectMethod(env, buffer, get_array);
        data = (const unsigned char *) (*env)->GetByteArrayElements(env, array, NULL);
    }
    Mapping *m = from_pixels(data, width, height, row_stride, pix_stride);
    if (array != NULL) (*env)->ReleaseByteArrayElements(env, array, (jbyte *) data, JNI_ABORT);
    return (jlong) (intptr_t) m;
}

JNIEXPORT void JNICALL Java_com_pridavo_lormerex_core_image_ColorMapping_nativeDeleteColorMapping(
        JNIEnv *env, jclass cls, jlong ptr) {
    delete_mapping((Mapping *) (intptr_t) ptr);
}

JNIEXPORT jobject JNICALL Java_com_pridavo_lormerex_core_image_ColorMapping_nativeFindColor(
        JNIEnv *env, jclass cls, jlong ptr, jint color, jbyte threshold, jint l, jint r, jint t, jint b) {
    int x, y;
    if (!find((Mapping *) (intptr_t) ptr, color, (unsigned char) threshold, NULL, 0, 1, l, r, t, b, 0, &x, &y)) return NULL;
    return new_point(env, x, y);
}

JNIEXPORT jobjectArray JNICALL Java_com_pridavo_lormerex_core_image_ColorMapping_nativeFindAllPointsForColor(
        JNIEnv *env, jclass cls, jlong ptr, jint color, jbyte threshold, jint l, jint r, jint t, jint b) {
    Mapping *m = (Mapping *) (intptr_t) ptr;
    clip(m, &l, &r, &t, &b);
    int count = 0, capacity = 16;
    int *found = malloc(sizeof(int) * 2 * capacity);
    for (int y = t; y < b; y++) {
        for (int x = l; x < r; x++) {
            if (matches(m->rgb + ((size_t) y * m->width + x) * 3, color, (unsigned char) threshold)) {
                if (count == capacity) found = realloc(found, sizeof(int) * 2 * (capacity *= 2));
                found[2 * count] = x;
                found[2 * count + 1] = y;
                count++;
            }
        }
    }
    jclass point_class = (*env)->FindClass(env, "org/opencv/core/Point");
    jobjectArray result = (*env)->NewObjectArray(env, count, point_class, NULL);
    for (int i = 0; i < count; i++) {
        jobject point = new_point(env, found[2 * i], found[2 * i + 1]);
        (*env)->SetObjectArrayElement(env, result, i, point);
        (*env)->DeleteLocalRef(env, point);
    }
    free(found);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_pridavo_lormerex_core_image_ColorMapping_nativeFindMultiColors(
        JNIEnv *env, jclass cls, jlong ptr, jint color, jbyte threshold, jintArray points_pack,
        jint l, jint r, jint t, jint b) {
    jsize count = (*env)->GetArrayLength(env, points_pack);
    jint *points = (*env)->GetIntArrayElements(env, points_pack, NULL);
    int x, y;
    int found = find((Mapping *) (intptr_t) ptr, color, (unsigned char) threshold, points, count, 1, l, r, t, b, 0, &x, &y);
    (*env)->ReleaseIntArrayElements(env, points_pack, points, JNI_ABORT);
    return found ? new_point(env, x, y) : NULL;
}

/*
 * A Mat's pixels (RGB(A), 8 bits a channel) through the natives of OpenCV's Java Mat, called with the
 * address as they are: a Java Mat made around it would delete it when collected.
 */
static Mapping *from_mat(JNIEnv *env, jlong mat_addr) {
    jclass mat_class = (*env)->FindClass(env, "org/opencv/core/Mat");
    int rows = (*env)->CallStaticIntMethod(env, mat_class, (*env)->GetStaticMethodID(env, mat_class, "n_rows", "(J)I"), mat_addr);
    int cols = (*env)->CallStaticIntMethod(env, mat_class, (*env)->GetStaticMethodID(env, mat_class, "n_cols", "(J)I"), mat_addr);
    int channels = (*env)->CallStaticIntMethod(env, mat_class, (*env)->GetStaticMethodID(env, mat_class, "n_channels", "(J)I"), mat_addr);
    jbyteArray array = (*env)->NewByteArray(env, rows * cols * channels);
    (*env)->CallStaticIntMethod(env, mat_class, (*env)->GetStaticMethodID(env, mat_class, "nGetB", "(JIII[B)I"),
                                mat_addr, 0, 0, rows * cols * channels, array);
    jbyte *data = (*env)->GetByteArrayElements(env, array, NULL);
    Mapping *m = from_pixels((const unsigned char *) data, cols, rows, cols * channels, channels);
    (*env)->ReleaseByteArrayElements(env, array, data, JNI_ABORT);
    return m;
}

JNIEXPORT jobject JNICALL Java_com_pridavo_lormerex_core_image_CvExt_nativeFindColorOfMat(
        JNIEnv *env, jclass cls, jlong mat, jint color, jint threshold,
        jint left, jint top, jint right, jint bottom) {
    Mapping *m = from_mat(env, mat);
    int x, y;
    int found = find(m, color, threshold, NULL, 0, 1, left, right, top, bottom, 0, &x, &y);
    delete_mapping(m);
    return found ? new_point(env, x, y) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_pridavo_lormerex_core_image_CvExt_nativeFindMultiColorsOfMat(
        JNIEnv *env, jclass cls, jlong mat, jint color, jintArray points_pack,
        jint left, jint top, jint right, jint bottom, jint direction, jint same, jint threshold) {
    Mapping *m = from_mat(env, mat);
    jsize count = (*env)->GetArrayLength(env, points_pack);
    jint *points = (*env)->GetIntArrayElements(env, points_pack, NULL);
    int x, y;
    int found = find(m, color, threshold, points, count, same, left, right, top, bottom, direction, &x, &y);
    (*env)->ReleaseIntArrayElements(env, points_pack, points, JNI_ABORT);
    delete_mapping(m);
    return found ? new_point(env, x, y) : NULL;
}
