/*
 * Stand-in for the amp maker's native editor/librarian library libAmplifiRemoteNdk, which cannot be
 * had. A thin JNI binding: each native method of com.branera.amplifi.device.AmplifiDeviceManager
 * that the app reaches is handed to the static method of the same name in the Java stand-in
 * standin.edlib.EditLibrary (stubs/java), which does the work. The class is looked up in every
 * call, so it resolves through the class loader of AmplifiDeviceManager (no jclass is cached
 * across class loaders). Natives that no code reaches have no symbol.
 */
#define STANDIN_CLASS "standin/edlib/EditLibrary"
#define NATIVE(name) JNICALL Java_com_branera_amplifi_device_AmplifiDeviceManager_##name

/* AmplifiDeviceManager.L6_ERROR_JNI_VM_ERROR */
#define L6_ERROR_JNI_VM_ERROR (-1003)

#include "standin_jni.h"

#define O "Ljava/lang/Object;"

JNIEXPORT jint NATIVE(nativeInitialize)(JNIEnv *env, jobject thiz, jstring dataPath) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeInitialize", "(" S ")I", dataPath);
}

JNIEXPORT void NATIVE(nativeSetNotificationDelegate)(JNIEnv *env, jobject thiz, jobject delegate) {
    CALL_VOID("nativeSetNotificationDelegate", "(" O ")V", delegate);
}

JNIEXPORT void NATIVE(nativeSetSppDelegate)(JNIEnv *env, jobject thiz, jobject delegate) {
    CALL_VOID("nativeSetSppDelegate", "(" O ")V", delegate);
}

JNIEXPORT void NATIVE(nativeSetTunerDelegate)(JNIEnv *env, jobject thiz, jobject delegate) {
    CALL_VOID("nativeSetTunerDelegate", "(" O ")V", delegate);
}

JNIEXPORT jint NATIVE(nativeSppInStreamData)(JNIEnv *env, jobject thiz, jint count, jbyteArray data) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeSppInStreamData", "(I[B)I", count, data);
}

JNIEXPORT jint NATIVE(nativeEngageTuner)(JNIEnv *env, jobject thiz, jboolean engage) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeEngageTuner", "(Z)I", engage);
}

JNIEXPORT jint NATIVE(nativeOpen)(JNIEnv *env, jobject thiz, jint mode, jint productId, jint firmwareVersion,
        jint editorFlags, jint librarianFlags) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeOpen", "(IIIII)I", mode, productId, firmwareVersion,
            editorFlags, librarianFlags);
}

JNIEXPORT jint NATIVE(nativeClose)(JNIEnv *env, jobject thiz) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeClose", "()I");
}

JNIEXPORT jint NATIVE(nativeGetProductId)(JNIEnv *env, jobject thiz) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeGetProductId", "()I");
}

JNIEXPORT jint NATIVE(nativeGetFirmwareVersion)(JNIEnv *env, jobject thiz) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeGetFirmwareVersion", "()I");
}

JNIEXPORT jstring NATIVE(nativeGetFirmwareVersionAsString)(JNIEnv *env, jobject thiz) {
    CALL(Object, NULL, "nativeGetFirmwareVersionAsString", "()" S);
}

JNIEXPORT jstring NATIVE(nativeGetModelName)(JNIEnv *env, jobject thiz) {
    CALL(Object, NULL, "nativeGetModelName", "()" S);
}

JNIEXPORT jstring NATIVE(nativeGetOfficialModelName)(JNIEnv *env, jobject thiz) {
    CALL(Object, NULL, "nativeGetOfficialModelName", "()" S);
}

JNIEXPORT jint NATIVE(nativeStartFirmwareUpdate)(JNIEnv *env, jobject thiz, jbyteArray image) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeStartFirmwareUpdate", "([B)I", image);
}

JNIEXPORT jint NATIVE(nativeGetResourceCount)(JNIEnv *env, jobject thiz, jstring uri) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeGetResourceCount", "(" S ")I", uri);
}

JNIEXPORT jint NATIVE(nativeMoveResource)(JNIEnv *env, jobject thiz, jstring srcUri, jint destIndex) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeMoveResource", "(" S "I)I", srcUri, destIndex);
}

JNIEXPORT jstring NATIVE(nativeGetResourceName)(JNIEnv *env, jobject thiz, jstring uri) {
    CALL(Object, NULL, "nativeGetResourceName", "(" S ")" S, uri);
}

JNIEXPORT jbyteArray NATIVE(nativeSetPresetBufferMetaData)(JNIEnv *env, jobject thiz, jbyteArray data,
        jstring tag, jobject value) {
    CALL(Object, NULL, "nativeSetPresetBufferMetaData", "([B" S O ")[B", data, tag, value);
}

JNIEXPORT jboolean NATIVE(nativeIsEditBufferModified)(JNIEnv *env, jobject thiz) {
    CALL(Boolean, JNI_FALSE, "nativeIsEditBufferModified", "()Z");
}

JNIEXPORT jint NATIVE(nativeSetEditBufferModified)(JNIEnv *env, jobject thiz, jboolean modified) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeSetEditBufferModified", "(Z)I", modified);
}

JNIEXPORT jint NATIVE(nativeSetEditBufferParam)(JNIEnv *env, jobject thiz, jstring groupId, jstring paramId,
        jobject value) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeSetEditBufferParam", "(" S S O ")I", groupId, paramId, value);
}

JNIEXPORT jobject NATIVE(nativeGetEditBufferParam)(JNIEnv *env, jobject thiz, jstring groupId, jstring paramId) {
    CALL(Object, NULL, "nativeGetEditBufferParam", "(" S S ")" O, groupId, paramId);
}

JNIEXPORT jint NATIVE(nativeMoveEditBufferItem)(JNIEnv *env, jobject thiz, jstring src, jstring dest) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeMoveEditBufferItem", "(" S S ")I", src, dest);
}

JNIEXPORT jbyteArray NATIVE(nativeSaveEditBufferToDataBuffer)(JNIEnv *env, jobject thiz) {
    CALL(Object, NULL, "nativeSaveEditBufferToDataBuffer", "()[B");
}

JNIEXPORT jint NATIVE(nativeLoadEditBufferFromDataBuffer)(JNIEnv *env, jobject thiz, jbyteArray data) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeLoadEditBufferFromDataBuffer", "([B)I", data);
}

JNIEXPORT jint NATIVE(nativeSetEditBufferMetaTag)(JNIEnv *env, jobject thiz, jstring tag, jobject value) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeSetEditBufferMetaTag", "(" S O ")I", tag, value);
}

JNIEXPORT jobject NATIVE(nativeGetEditBufferMetaTag)(JNIEnv *env, jobject thiz, jstring tag) {
    CALL(Object, NULL, "nativeGetEditBufferMetaTag", "(" S ")" O, tag);
}

JNIEXPORT jint NATIVE(nativeSaveEditBufferTo)(JNIEnv *env, jobject thiz, jstring uri) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeSaveEditBufferTo", "(" S ")I", uri);
}

JNIEXPORT jint NATIVE(nativeLoadEditBufferFrom)(JNIEnv *env, jobject thiz, jstring uri) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeLoadEditBufferFrom", "(" S ")I", uri);
}

JNIEXPORT jobjectArray NATIVE(nativeGetEditBufferParamGroups)(JNIEnv *env, jobject thiz) {
    CALL(Object, NULL, "nativeGetEditBufferParamGroups", "()[" S);
}

JNIEXPORT jobject NATIVE(nativeGetDeviceSetting)(JNIEnv *env, jobject thiz, jstring settingId) {
    CALL(Object, NULL, "nativeGetDeviceSetting", "(" S ")" O, settingId);
}

JNIEXPORT jint NATIVE(nativeSetDeviceSetting)(JNIEnv *env, jobject thiz, jstring settingId, jobject value) {
    CALL(Int, L6_ERROR_JNI_VM_ERROR, "nativeSetDeviceSetting", "(" S O ")I", settingId, value);
}
