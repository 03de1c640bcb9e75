/*
 * Stand-in for the vendor's wndscon library (the connector to the WnDeviceServices device service):
 * a plain simulation for Linux with only the functions JDD calls. The JNI side of
 * com.alvozo.jdd.wndscon.cscw.WnDsCon registers a listener per WnDsCon object, kept until that
 * object deregisters; every record sent, with the C API WnDsNewData (as WnDsConChannel calls it
 * through JNIWrapper) or with WnDsCon.sendNewData, reaches each listener as newMessage(0, dataId,
 * bytes). WnDsIsActive reports 1 while a listener is registered.
 */
#include <jni.h>
#include <stdint.h>
#include <pthread.h>

#define MAX_CLIENTS 8

static JavaVM *vm;
/* per client: the WnDsCon object that registered and its listener (global references) */
static jobject owners[MAX_CLIENTS], listeners[MAX_CLIENTS];
static int clientCount;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void deliver(JNIEnv *env, int dataId, const void *data, int length) {
	jobject targets[MAX_CLIENTS];
	pthread_mutex_lock(&lock);
	int n = clientCount;
	for (int i = 0; i < n; i++) {
		targets[i] = (*env)->NewLocalRef(env, listeners[i]);
	}
	pthread_mutex_unlock(&lock);
	for (int i = 0; i < n; i++) {
		jbyteArray bytes = (*env)->NewByteArray(env, length);
		(*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) data);
		jclass type = (*env)->GetObjectClass(env, targets[i]);
		jmethodID newMessage = (*env)->GetMethodID(env, type, "newMessage", "(II[B)V");
		(*env)->CallVoidMethod(env, targets[i], newMessage, 0, dataId, bytes);
		(*env)->DeleteLocalRef(env, bytes);
		(*env)->DeleteLocalRef(env, type);
		(*env)->DeleteLocalRef(env, targets[i]);
	}
}

/* drops the client registered by that object, if any; called with the lock held */
static void drop(JNIEnv *env, jobject self) {
	for (int i = 0; i < clientCount; i++) {
		if ((*env)->IsSameObject(env, owners[i], self)) {
			(*env)->DeleteGlobalRef(env, owners[i]);
			(*env)->DeleteGlobalRef(env, listeners[i]);
			clientCount--;
			owners[i] = owners[clientCount];
			listeners[i] = listeners[clientCount];
			return;
		}
	}
}

JNIEXPORT void JNICALL Java_com_alvozo_jdd_wndscon_cscw_WnDsCon_registerListener(JNIEnv *env, jobject self,
		jstring clientName, jobject msgListener) {
	(void) clientName;
	(*env)->GetJavaVM(env, &vm);
	pthread_mutex_lock(&lock);
	drop(env, self); /* an object that registers again replaces its listener */
	if (clientCount < MAX_CLIENTS) {
		owners[clientCount] = (*env)->NewGlobalRef(env, self);
		listeners[clientCount++] = (*env)->NewGlobalRef(env, msgListener);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_alvozo_jdd_wndscon_cscw_WnDsCon_deregisterListener(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	drop(env, self);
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
	return clientCount > 0;
}
