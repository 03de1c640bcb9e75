/*
 * Stand-in for the vendor's wndscon library (the connector to the WnDeviceServices device service):
 * a plain simulation for Linux with only the functions JDD calls. The JNI side of
 * com.alvozo.jdd.wndscon.cscw.WnDsCon registers one listener; every record sent, with the C API
 * WnDsNewData (as WnDsConChannel calls it through JNIWrapper) or with WnDsCon.sendNewData, reaches
 * that listener as newMessage(0, dataId, bytes). WnDsIsActive reports 1 while a listener is
 * registered.
 */
#include <jni.h>
#include <stdint.h>
#include <pthread.h>

static JavaVM *vm;
static jobject listener;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void deliver(JNIEnv *env, int dataId, const void *data, int length) {
	pthread_mutex_lock(&lock);
	jobject target = listener == NULL ? NULL : (*env)->NewLocalRef(env, listener);
	pthread_mutex_unlock(&lock);
	if (target == NULL) {
		return;
	}
	jbyteArray bytes = (*env)->NewByteArray(env, length);
	(*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) data);
	jclass type = (*env)->GetObjectClass(env, target);
	jmethodID newMessage = (*env)->GetMethodID(env, type, "newMessage", "(II[B)V");
	(*env)->CallVoidMethod(env, target, newMessage, 0, dataId, bytes);
	(*env)->DeleteLocalRef(env, bytes);
	(*env)->DeleteLocalRef(env, target);
}

JNIEXPORT void JNICALL Java_com_alvozo_jdd_wndscon_cscw_WnDsCon_registerListener(JNIEnv *env, jobject self,
		jstring clientName, jobject msgListener) {
	(void) self;
	(void) clientName;
	(*env)->GetJavaVM(env, &vm);
	pthread_mutex_lock(&lock);
	if (listener != NULL) {
		(*env)->DeleteGlobalRef(env, listener);
	}
	listener = (*env)->NewGlobalRef(env, msgListener);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_alvozo_jdd_wndscon_cscw_WnDsCon_deregisterListener(JNIEnv *env, jobject self) {
	(void) self;
	pthread_mutex_lock(&lock);
	if (listener != NULL) {
		(*env)->DeleteGlobalRef(env, listener);
		listener = NULL;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_alvozo_jdd_wndscon_cscw_WnDsCon_sendNewData(JNIEnv *env, jobject self, jint dataId,
		jbyteArray message) {
	(void) self;
	jsize length = (*env)->GetArrayLength(env, message);
	jbyte *data = (*env)->GetByteArrayElements(env, message, NULL);
	deliver(env, dataId, data, length);
	(*env)->ReleaseByteArrayElements(env, message, data, JNI_ABORT);
}

JNIEXPORT jstring JNICALL Java_com_alvozo_jdd_wndscon_cscw_WnDsCon_getRelease(JNIEnv *env, jobject self) {
	(void) self;
	return (*env)->NewStringUTF(env, "wndscon stand-in 1.0");
}

void WnDsNewData(uint32_t dataId, uint32_t length, const void *data) {
	JNIEnv *env;
	if (vm == NULL || (*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) {
		return;
	}
	deliver(env, (int) dataId, data, (int) length);
}

int WnDsIsActive(void) {
	return listener != NULL;
}
