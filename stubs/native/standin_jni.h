/*
 * Part of the native library stand-ins (AmplifiRemoteNdk.c, SlidersLogicLib.c): the forwarding of
 * a native method to the static method of the same name in the Java stand-in class STANDIN_CLASS,
 * which the including file defines first.
 */
#include <jni.h>

/* The stand-in's static method, or NULL with a Java exception pending. */
static jclass standin(JNIEnv *env, const char *name, const char *sig, jmethodID *method) {
    jclass cls = (*env)->FindClass(env, STANDIN_CLASS);
    *method = cls ? (*env)->GetStaticMethodID(env, cls, name, sig) : NULL;
    return *method ? cls : NULL;
}

#define CALL(type, fail, name, sig, ...) \
    jmethodID method; \
    jclass cls = standin(env, name, sig, &method); \
    return cls ? (*env)->CallStatic##type##Method(env, cls, method, ##__VA_ARGS__) : fail

#define CALL_VOID(name, sig, ...) \
    jmethodID method; \
    jclass cls = standin(env, name, sig, &method); \
    if (cls) (*env)->CallStaticVoidMethod(env, cls, method, ##__VA_ARGS__)

#define S "Ljava/lang/String;"
