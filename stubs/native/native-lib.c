/*
 * Stand-in for the JNI library "native-lib", written for this project from its caller
 * (zalvebex.instastory.storysaver.activity.Welcome). The real library hides the app's
 * configuration and an official-app check; none of its strings are reproduced here.
 * Every getStringN returns "", getArray1 an empty String[], getArray2 six empty strings,
 * and the check (getBool1) always answers false.
 */
#include <jni.h>

#define EMPTY_STRING(name) \
    JNIEXPORT jstring JNICALL Java_zalvebex_instastory_storysaver_activity_Welcome_##name( \
            JNIEnv *env, jobject self) { \
        return (*env)->NewStringUTF(env, ""); \
    }

EMPTY_STRING(getString1)
EMPTY_STRING(getString2)
EMPTY_STRING(getString3)
EMPTY_STRING(getString4)
EMPTY_STRING(getString5)
EMPTY_STRING(getString6)
EMPTY_STRING(getString7)
EMPTY_STRING(getString8)

static jobjectArray empty_strings(JNIEnv *env, jsize count) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    return (*env)->NewObjectArray(env, count, string_class, (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jobjectArray JNICALL Java_zalvebex_instastory_storysaver_activity_Welcome_getArray1(
        JNIEnv *env, jobject self) {
    return empty_strings(env, 0);
}

JNIEXPORT jobjectArray JNICALL Java_zalvebex_instastory_storysaver_activity_Welcome_getArray2(
        JNIEnv *env, jobject self) {
    return empty_strings(env, 6);
}

JNIEXPORT jboolean JNICALL Java_zalvebex_instastory_storysaver_activity_Welcome_getBool1(
        JNIEnv *env, jobject self) {
    return JNI_FALSE;
}
