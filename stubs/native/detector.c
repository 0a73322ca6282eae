/*
 * Stand-in for libdetector-lib, the native detector behind com.valdelix.macrochip.sdk.JNIManage
 * (hand gestures, target tracking, vision obstacle). Plain: its answers are settings, system
 * properties read through JNI:
 *   detector.hand      "no hand" (default) | "record" | "photo" | "up" | "down" | "left" | "right"
 *   detector.obstacle  "clear" (default) | "obstacle"
 *   detector.track     "follow" (default) | "lost": the tracked target is lost on the next frame
 * The tracker reports on each frame the box last selected, unchanged. People search and image
 * stitching find nothing.
 */
#include <jni.h>
#include <string.h>

#define FN(name) JNICALL Java_com_valdelix_macrochip_sdk_JNIManage_##name

static int handReady, obstacleReady;
static int box[4], hasBox, selectedHeight;

/* System.getProperty(key, def) compared with word */
static int setting_is(JNIEnv *env, const char *key, const char *def, const char *word) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
            (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, def));
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    int same = strcmp(s, word) == 0;
    (*env)->ReleaseStringUTFChars(env, value, s);
    return same;
}

/* -1 no hand, 0 record, 1 photo, 2 up, 3 down, 4 left, 5 right, -3 a word not in this list */
static jint hand(JNIEnv *env) {
    static const char *words[] = {"no hand", "record", "photo", "up", "down", "left", "right"};
    if (!handReady) return -1;
    for (int i = 0; i < 7; i++)
        if (setting_is(env, "detector.hand", "no hand", words[i])) return i - 1;
    return -3;
}

/* 1 obstacle, 0 clear, -1 no decision (not initialised or another word) */
static jint obstacle(JNIEnv *env) {
    if (!obstacleReady) return -1;
    if (setting_is(env, "detector.obstacle", "clear", "obstacle")) return 1;
    return setting_is(env, "detector.obstacle", "clear", "clear") ? 0 : -1;
}

static void zero(JNIEnv *env, jintArray a) {
    if (a == NULL) return;
    jsize n = (*env)->GetArrayLength(env, a);
    jint z[n > 0 ? n : 1];
    memset(z, 0, sizeof z);
    (*env)->SetIntArrayRegion(env, a, 0, n, z);
}

/* selection {left, top, right, bottom} -> result {x, y, width, height}; true when the target is lost */
static jboolean track(JNIEnv *env, jintArray rect, jboolean isRestart, jintArray selection) {
    if (isRestart && selection != NULL) {
        jint s[4];
        (*env)->GetIntArrayRegion(env, selection, 0, 4, s);
        box[0] = s[0]; box[1] = s[1]; box[2] = s[2] - s[0]; box[3] = s[3] - s[1];
        selectedHeight = box[3];
        hasBox = 1;
    }
    if (hasBox && setting_is(env, "detector.track", "follow", "lost")) {
        hasBox = 0;
        zero(env, rect);
        return JNI_TRUE;
    }
    if (hasBox) (*env)->SetIntArrayRegion(env, rect, 0, 4, box);
    else zero(env, rect);
    return JNI_FALSE;
}

JNIEXPORT jint FN(NCHandDetector)(JNIEnv *env, jclass c, jint w, jint h, jbyteArray data) { return hand(env); }

JNIEXPORT jint FN(NCHandDetectorByJpeg)(JNIEnv *env, jclass c, jbyteArray data) { return hand(env); }

JNIEXPORT jboolean FN(NCHandInit)(JNIEnv *env, jclass c, jobject mgr) {
    handReady = mgr != NULL;
    return handReady ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void FN(NCHandRelease)(JNIEnv *env, jclass c) { handReady = 0; }

/* PC test: no follow hint found, so no offset */
JNIEXPORT void FN(testImage)(JNIEnv *env, jclass c, jstring text, jint w, jint h, jintArray viewScaleSize,
        jboolean useFollowMessage, jintArray viewScaleOffset) { zero(env, viewScaleOffset); }

JNIEXPORT jint FN(detectorHandByPath)(JNIEnv *env, jclass c, jstring path) { return hand(env); }

/* no overlap found between the photos: nothing written */
JNIEXPORT jint FN(stitchImage)(JNIEnv *env, jclass c, jobjectArray paths, jstring output) { return -1; }

JNIEXPORT void FN(checkPeople)(JNIEnv *env, jclass c, jbyteArray yuv, jint w, jint h, jintArray viewScaleSize,
        jintArray rect) { zero(env, rect); }

/* tracked box height over the selected one */
JNIEXPORT jfloat FN(getCurrentScaleFactor)(JNIEnv *env, jclass c) {
    return hasBox && selectedHeight > 0 ? (jfloat) box[3] / selectedHeight : 1.0f;
}

/* I420 -> ARGB, BT.601 */
JNIEXPORT void FN(convertYuvToARGB)(JNIEnv *env, jclass c, jbyteArray yuv, jint w, jint h, jintArray argb) {
    jbyte *p = (*env)->GetByteArrayElements(env, yuv, NULL);
    jint *out = (*env)->GetIntArrayElements(env, argb, NULL);
    const unsigned char *Y = (const unsigned char *) p, *U = Y + w * h, *V = U + (w / 2) * (h / 2);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int l = Y[y * w + x] - 16, u = U[(y / 2) * (w / 2) + x / 2] - 128, v = V[(y / 2) * (w / 2) + x / 2] - 128;
            int r = (298 * l + 409 * v + 128) >> 8, g = (298 * l - 100 * u - 208 * v + 128) >> 8, b = (298 * l + 516 * u + 128) >> 8;
            r = r < 0 ? 0 : r > 255 ? 255 : r;
            g = g < 0 ? 0 : g > 255 ? 255 : g;
            b = b < 0 ? 0 : b > 255 ? 255 : b;
            out[y * w + x] = (jint) (0xff000000u | (unsigned) r << 16 | (unsigned) g << 8 | (unsigned) b);
        }
    }
    (*env)->ReleaseIntArrayElements(env, argb, out, 0);
    (*env)->ReleaseByteArrayElements(env, yuv, p, JNI_ABORT);
}

JNIEXPORT void FN(checkPeopleByImage)(JNIEnv *env, jclass c, jstring path, jintArray rect, jintArray viewScaleSize) {
    zero(env, rect);
}

JNIEXPORT void FN(cancelFollow)(JNIEnv *env, jclass c) { hasBox = 0; }

JNIEXPORT jboolean FN(setYUVData)(JNIEnv *env, jclass c, jbyteArray yuv, jint w, jint h, jintArray rect,
        jboolean isRestart, jintArray viewScaleSize) { return track(env, rect, isRestart, viewScaleSize); }

JNIEXPORT jboolean FN(setJpegData)(JNIEnv *env, jclass c, jbyteArray jpeg, jintArray rect, jboolean isRestart,
        jintArray viewScaleSize) { return track(env, rect, isRestart, viewScaleSize); }

/* 1 when no target is tracked */
JNIEXPORT jfloat FN(getLoseValue)(JNIEnv *env, jclass c) { return hasBox ? 0.0f : 1.0f; }

JNIEXPORT void FN(obstacleInit)(JNIEnv *env, jclass c, jint fps, jdouble threshold, jdouble backwardThreshold,
        jint forwardMax, jint backwardMax, jdouble cropRatio, jstring modelPath) { obstacleReady = 1; }

JNIEXPORT jint FN(obstacle)(JNIEnv *env, jclass c, jint w, jint h, jbyteArray data) { return obstacle(env); }

JNIEXPORT jint FN(obstacleByJpeg)(JNIEnv *env, jclass c, jbyteArray jpeg) { return obstacle(env); }

JNIEXPORT void FN(obstacleRelease)(JNIEnv *env, jclass c) { obstacleReady = 0; }

JNIEXPORT jstring FN(stringFromJNI)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "detector-lib stand-in"); }
