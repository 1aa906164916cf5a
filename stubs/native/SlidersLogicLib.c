/*
 * Stand-in for the amp maker's native slider layout library libSlidersLogicLib, which cannot be
 * had. A thin JNI binding: each native method of com.branera.amplifi.line6logic.SlidersLogicLibJNI
 * that the app reaches is handed to the static method of the same name in the Java stand-in
 * standin.sliders.SlidersLogic (stubs/java), which does the work; the Java wrapper objects passed
 * next to a handle are dropped. The class is looked up in every call, so it resolves through the
 * class loader of SlidersLogicLibJNI (no jclass is cached across class loaders). Natives that no
 * code reaches have no symbol.
 */
#define STANDIN_CLASS "standin/sliders/SlidersLogic"
#define NATIVE(name) JNICALL Java_com_branera_amplifi_line6logic_SlidersLogicLibJNI_##name

#include "standin_jni.h"

/* A ParamLayoutDefs field getter: (handle) -> value */
#define LAYOUT_GET(type, jtype, sig, field) \
    JNIEXPORT jtype NATIVE(ParamLayoutDefs_1##field##_1get)(JNIEnv *env, jclass clazz, jlong layout, jobject wrapper) { \
        CALL(type, 0, "ParamLayoutDefs_" #field "_get", "(J)" sig, layout); \
    }

JNIEXPORT jlong NATIVE(toL6VersionInt)(JNIEnv *env, jclass clazz, jstring version) {
    CALL(Long, 0, "toL6VersionInt", "(" S ")J", version);
}

JNIEXPORT jlong NATIVE(GetModelPanelViewDefForModelID)(JNIEnv *env, jclass clazz, jlong modelID) {
    CALL(Long, 0, "GetModelPanelViewDefForModelID", "(J)J", modelID);
}

JNIEXPORT jlong NATIVE(ModelPanelViewDef_1getParamView)(JNIEnv *env, jclass clazz, jlong panel, jobject wrapper,
        jlong pos) {
    CALL(Long, 0, "ModelPanelViewDef_getParamView", "(JJ)J", panel, pos);
}

JNIEXPORT jlong NATIVE(new_1ParamViewDef)(JNIEnv *env, jclass clazz) {
    CALL(Long, 0, "new_ParamViewDef", "()J");
}

JNIEXPORT void NATIVE(delete_1ParamViewDef)(JNIEnv *env, jclass clazz, jlong view) {
    CALL_VOID("delete_ParamViewDef", "(J)V", view);
}

JNIEXPORT jstring NATIVE(ParamViewDef_1symbolicID_1get)(JNIEnv *env, jclass clazz, jlong view, jobject wrapper) {
    CALL(Object, NULL, "ParamViewDef_symbolicID_get", "(J)" S, view);
}

JNIEXPORT void NATIVE(ParamViewDef_1symbolicID_1set)(JNIEnv *env, jclass clazz, jlong view, jobject wrapper,
        jstring symbolicID) {
    CALL_VOID("ParamViewDef_symbolicID_set", "(J" S ")V", view, symbolicID);
}

JNIEXPORT jint NATIVE(ParamViewDef_1layoutID_1get)(JNIEnv *env, jclass clazz, jlong view, jobject wrapper) {
    CALL(Int, 0, "ParamViewDef_layoutID_get", "(J)I", view);
}

JNIEXPORT void NATIVE(ParamViewDef_1layoutID_1set)(JNIEnv *env, jclass clazz, jlong view, jobject wrapper,
        jint layoutID) {
    CALL_VOID("ParamViewDef_layoutID_set", "(JI)V", view, layoutID);
}

JNIEXPORT void NATIVE(ParamViewDef_1imageType_1set)(JNIEnv *env, jclass clazz, jlong view, jobject wrapper,
        jint imageType) {
    CALL_VOID("ParamViewDef_imageType_set", "(JI)V", view, imageType);
}

JNIEXPORT jlong NATIVE(GetParamIDLayoutDefFromParamLayoutType)(JNIEnv *env, jclass clazz, jint layoutID) {
    CALL(Long, 0, "GetParamIDLayoutDefFromParamLayoutType", "(I)J", layoutID);
}

LAYOUT_GET(Int, jint, "I", paramUIControlType)
LAYOUT_GET(Float, jfloat, "F", paramUIControlValueMin)
LAYOUT_GET(Float, jfloat, "F", paramUIControlValueMax)
LAYOUT_GET(Float, jfloat, "F", paramUIParamValueMin)
LAYOUT_GET(Float, jfloat, "F", paramUIParamValueMax)
LAYOUT_GET(Float, jfloat, "F", paramUIDisplayValueMin)
LAYOUT_GET(Float, jfloat, "F", paramUIDisplayValueMax)
LAYOUT_GET(Int, jint, "I", paramUIDisplayValueFormatType)
LAYOUT_GET(Int, jint, "I", paramCurveFunction)
LAYOUT_GET(Int, jint, "I", displayCurveFunction)
LAYOUT_GET(Int, jint, "I", paramUISecImageListType)
LAYOUT_GET(Long, jlong, "J", paramUINumDetents)
