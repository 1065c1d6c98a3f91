/*
 * Stand-in for the game's native engine library (libgame.so), which is not part of this project.
 * Each native method that the Java side calls prints one line, its name and its arguments, on
 * System.out (flushed), and does nothing more.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, line));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "flush", "()V"));
}

/* Prints name and the string argument (or "null"). */
static void sayString(JNIEnv *env, const char *name, jstring s) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    say(env, "%s %s", name, c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define ENGINE(name) JNIEXPORT void JNICALL Java_com_engine_EngineActive_##name

ENGINE(nativeEnvJ2C)(JNIEnv *env, jobject self, jstring path) { sayString(env, "nativeEnvJ2C", path); }
ENGINE(nativeSetPaths)(JNIEnv *env, jobject self, jstring apk) { sayString(env, "nativeSetPaths", apk); }
ENGINE(nativeOnCreate)(JNIEnv *env, jobject self) { say(env, "nativeOnCreate"); }
ENGINE(nativeOnDestroy)(JNIEnv *env, jobject self) { say(env, "nativeOnDestroy"); }
ENGINE(nativeOnPause)(JNIEnv *env, jobject self) { say(env, "nativeOnPause"); }
ENGINE(nativeOnResume)(JNIEnv *env, jobject self) { say(env, "nativeOnResume"); }
ENGINE(nativeInitGL)(JNIEnv *env, jobject self, jint w, jint h) { say(env, "nativeInitGL %d %d", w, h); }
ENGINE(nativeResize)(JNIEnv *env, jobject self, jint w, jint h) { say(env, "nativeResize %d %d", w, h); }
ENGINE(nativeDrawIteration)(JNIEnv *env, jobject self) { say(env, "nativeDrawIteration"); }
ENGINE(nativeGetStatus)(JNIEnv *env, jobject self, jobject status) { say(env, "nativeGetStatus"); }

ENGINE(nativeSendEvent)(JNIEnv *env, jobject self, jobject event) {
    jclass c = (*env)->GetObjectClass(env, event);
    say(env, "nativeSendEvent type=%d id=%d x=%g y=%g z=%g time=%lld",
            (*env)->GetIntField(env, event, (*env)->GetFieldID(env, c, "type", "I")),
            (*env)->GetIntField(env, event, (*env)->GetFieldID(env, c, "id", "I")),
            (*env)->GetFloatField(env, event, (*env)->GetFieldID(env, c, "x", "F")),
            (*env)->GetFloatField(env, event, (*env)->GetFieldID(env, c, "y", "F")),
            (*env)->GetFloatField(env, event, (*env)->GetFieldID(env, c, "z", "F")),
            (long long) (*env)->GetLongField(env, event, (*env)->GetFieldID(env, c, "time", "J")));
}

JNIEXPORT void JNICALL Java_com_engine_GooglePayActive_nativeBuyItem(JNIEnv *env, jobject self, jstring sku) {
    sayString(env, "nativeBuyItem", sku);
}

JNIEXPORT void JNICALL Java_com_engine_MMPaidListener_nativeOnMMStore(JNIEnv *env, jclass cls,
        jstring paycode, jboolean result, jstring msg) {
    const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    const char *p = paycode ? (*env)->GetStringUTFChars(env, paycode, NULL) : NULL;
    say(env, "nativeOnMMStore %s %s %s", p ? p : "null", result ? "true" : "false", m ? m : "null");
    if (p) (*env)->ReleaseStringUTFChars(env, paycode, p);
    if (m) (*env)->ReleaseStringUTFChars(env, msg, m);
}

JNIEXPORT void JNICALL Java_com_engine_FacebookActivity_nativeFBShareSuccess(JNIEnv *env, jobject self) {
    say(env, "nativeFBShareSuccess");
}

JNIEXPORT void JNICALL Java_com_engine_FacebookActivity_nativeFBInviteSuccess(JNIEnv *env, jobject self, jint amount) {
    say(env, "nativeFBInviteSuccess %d", amount);
}

JNIEXPORT void JNICALL Java_com_engine_FacebookActivity_nativeFBFetchSuccess(JNIEnv *env, jobject self) {
    say(env, "nativeFBFetchSuccess");
}
