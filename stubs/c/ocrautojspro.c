/*
 * Stand-in for the OCR native library behind OCRPredictorNative (Paddle Lite's OCR, not on this
 * host): it loads, gives a handle, and recognises nothing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

JNIEXPORT jlong JNICALL Java_org_lormerex_autojspro_ocr_v2_OCRPredictorNative_init(
        JNIEnv *env, jobject self, jstring det, jstring rec, jstring cls, jint use_opencl, jint threads, jstring power) {
    return (jlong) (intptr_t) malloc(1);
}

JNIEXPORT void JNICALL Java_org_lormerex_autojspro_ocr_v2_OCRPredictorNative_release(JNIEnv *env, jobject self, jlong handle) {
    free((void *) (intptr_t) handle);
}

JNIEXPORT jfloatArray JNICALL Java_org_lormerex_autojspro_ocr_v2_OCRPredictorNative_forwardWithMat(
        JNIEnv *env, jobject self, jlong handle, jlong mat, jint boxes, jint stride, jint text, jint blank) {
    return (*env)->NewFloatArray(env, 0);
}
