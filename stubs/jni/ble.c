/*
 * Stand-in for the native library "ble" that com.bluetooth.ble.jni.BleSDK loads: Init makes the
 * stand-in manager (com.bluetooth.blueble.MyBleManager), the others go to the BleDevice.
 * Built by tools/prepare.sh with gcc into target/jni/libble.so.
 */
#include <jni.h>

static void call(JNIEnv *env, jobject device, const char *name, const char *sig, jbyteArray data) {
    if (device == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, device);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    if (m == NULL) return;
    if (data == NULL) (*env)->CallVoidMethod(env, device, m);
    else (*env)->CallVoidMethod(env, device, m, data);
}

JNIEXPORT jobject JNICALL Java_com_bluetooth_ble_jni_BleSDK_Init(JNIEnv *env, jclass sdk, jobject context) {
    jclass cls = (*env)->FindClass(env, "com/bluetooth/blueble/MyBleManager");
    if (cls == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Landroid/content/Context;)V");
    if (init == NULL) return NULL;
    return (*env)->NewObject(env, cls, init, context);
}

JNIEXPORT void JNICALL Java_com_bluetooth_ble_jni_BleSDK_ConnectBLE(JNIEnv *env, jclass sdk, jobject device) {
    call(env, device, "connect", "()V", NULL);
}

JNIEXPORT void JNICALL Java_com_bluetooth_ble_jni_BleSDK_DisConnectBLE(JNIEnv *env, jclass sdk, jobject device) {
    call(env, device, "disconnect", "()V", NULL);
}

JNIEXPORT void JNICALL Java_com_bluetooth_ble_jni_BleSDK_writeData(JNIEnv *env, jclass sdk, jobject device, jbyteArray cmd) {
    call(env, device, "write", "([B)V", cmd);
}
