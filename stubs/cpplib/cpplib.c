/*
 * Stand-in for the app's native library "cpplib", built for this machine by the build. The real
 * library hides values; this one hides them too by returning none: empty strings, and false.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_cyrilio_unebpapers_MainActivity_getPacker(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_cyrilio_unebpapers_MainActivity_getPackerN(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_com_cyrilio_unebpapers_MainActivity_boolMethod(JNIEnv *env, jobject self, jint si) {
    return JNI_FALSE;
}
