/*
 * Stand-in for the USBIO driver's Java library (UsbIoJavaNative, over the Windows USBIO kernel
 * driver): a plain simulation for Linux with only the native methods of com.alvozo.usbio. It
 * stands for one USB device with two interfaces, each enumerated under a path of its own as the
 * driver does (one driver instance per interface), with a configuration descriptor that holds that
 * interface: a vendor-specific interface 0 with a bulk OUT pipe 0x02 whose data comes back on the
 * bulk IN pipe 0x81, and an audio-control interface 1 with a feature unit. Class and vendor
 * requests store their data by type, recipient, request, value and index, and GET requests return
 * it (so a volume set reads back). Cycling the port removes the device and brings it back: each
 * started plug-and-play notification reports the removal and the arrival of both paths.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <time.h>

#define INTERFACES 2
#define MAX_NOTIFICATORS 8
#define MAX_EVENTS 64
#define DEVICE_ADDED 1
#define DEVICE_REMOVED 2
#define NO_MORE_BUFFERS (-536865536)
#define DEVICE_NOT_FOUND (-536866560)
#define INVALID_PARAMETER (-536870144)
#define INTERFACE_NOT_FOUND (-536866794)
#define PIPE_NOT_FOUND (-536866797)
#define READ_COMPLETE 1
#define WRITE_QUEUE_EMPTY 16
#define TIMEOUT_EVENT 8
#define MAX_PIPES 16
#define MAX_CONTROLS 64
#define LOOPBACK_SIZE 65536

static const jbyte deviceDescriptor[] = {
	18, 1, 0x00, 0x02, 0, 0, 0, 64, (jbyte) 0xA7, 0x0A, (jbyte) 0x99, 0x49, 0x00, 0x01, 1, 2, 3, 1 };

static const char *paths[INTERFACES] = {
	"\\\\?\\usb#vid_0aa7&pid_4999&mi_00#USBIO0001#stand-in",
	"\\\\?\\usb#vid_0aa7&pid_4999&mi_01#USBIO0001#stand-in" };

/* the configuration descriptor's header (total length set per path, one interface) */
static const jbyte configurationHeader[] = { 9, 2, 0, 0, 1, 1, 0, (jbyte) 0x80, 50 };
/* vendor interface 0 with two bulk pipes */
static const jbyte vendorInterface[] = {
	9, 4, 0, 0, 2, (jbyte) 0xFF, 0, 0, 0,
	7, 5, (jbyte) 0x81, 2, 64, 0, 0,
	7, 5, 0x02, 2, 64, 0, 0 };
/* audio control interface 1 with a feature unit */
static const jbyte audioInterface[] = {
	9, 4, 1, 0, 0, 1, 1, 0, 0,
	9, 0x24, 1, 0x00, 0x01, 40, 0, 1, 2,
	12, 0x24, 2, 1, 0x01, 0x01, 0, 2, 3, 0, 0, 0,
	10, 0x24, 6, 2, 1, 1, 0x03, 0x02, 0x02, 0,
	9, 0x24, 3, 3, 0x01, 0x03, 0, 2, 0 };

static const char *strings[] = { NULL, "Example Devices", "USBIO Loopback", "USBIO0001" };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;

static int configuration = 1;
static int alternateSetting[INTERFACES];
static int frameNumber;

static struct { int requestType, recipient, request, value, index, length; jbyte data[8]; } controls[MAX_CONTROLS];
static int controlCount;

static jbyte loopback[LOOPBACK_SIZE];
static int loopbackLength;

static struct { int used, endpoint, started, readEvents, writeEvents; } pipes[MAX_PIPES];

/* the plug-and-play events so far; each notificator reads them from where it started */
static struct { int type, path; } events[MAX_EVENTS];
static int eventCount;
static struct { int used, started, next, lastPath; } notificators[MAX_NOTIFICATORS];

/* ------------------------------------------------------------------ helpers */

static void throwUsb(JNIEnv *env, int code, const char *text) {
	jclass type = (*env)->FindClass(env, "com/alvozo/usbio/UsbException");
	jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(ILjava/lang/String;)V");
	jobject e = (*env)->NewObject(env, type, init, code, (*env)->NewStringUTF(env, text));
	(*env)->Throw(env, (jthrowable) e);
}

static jobject version(JNIEnv *env) {
	jclass type = (*env)->FindClass(env, "com/alvozo/usbio/Version");
	jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(IIIZ)V");
	return (*env)->NewObject(env, type, init, 1, 3, 0, JNI_FALSE);
}

static jfieldID handleField(JNIEnv *env, jobject self) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mHandle", "I");
}

/* the pipe slot of a UsbPipe, or -1 */
static int pipeOf(JNIEnv *env, jobject self) {
	int handle = (*env)->GetIntField(env, self, handleField(env, self));
	return (handle > 0 && handle <= MAX_PIPES && pipes[handle - 1].used) ? handle - 1 : -1;
}

/* the interface whose path is given, or -1 */
static int pathIndex(JNIEnv *env, jstring path) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int found = -1;
	for (int i = 0; i < INTERFACES; i++) {
		if (strcmp(p, paths[i]) == 0) {
			found = i;
		}
	}
	(*env)->ReleaseStringUTFChars(env, path, p);
	return found;
}

/* the slot of an object's handle (1-based in mHandle), or -1 */
static int slotOf(JNIEnv *env, jobject self, int slots) {
	int handle = (*env)->GetIntField(env, self, handleField(env, self));
	return (handle > 0 && handle <= slots) ? handle - 1 : -1;
}

static int copyOut(JNIEnv *env, jbyteArray target, const jbyte *source, int length) {
	int n = (*env)->GetArrayLength(env, target);
	if (n > length) {
		n = length;
	}
	(*env)->SetByteArrayRegion(env, target, 0, n, source);
	return n;
}

/* ------------------------------------------------------------------ UsbDeviceEnumerator */

JNIEXPORT jobjectArray JNICALL Java_com_alvozo_usbio_UsbDeviceEnumerator_jniGetDevicePathArray(JNIEnv *env, jobject self) {
	(void) self;
	jobjectArray array = (*env)->NewObjectArray(env, INTERFACES, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < INTERFACES; i++) {
		(*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, paths[i]));
	}
	return array;
}

JNIEXPORT jobject JNICALL Java_com_alvozo_usbio_UsbDeviceEnumerator_jniGetLibraryVersion(JNIEnv *env, jobject self) {
	(void) self;
	return version(env);
}

/* ------------------------------------------------------------------ UsbDevice */

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbDevice_jniOpen(JNIEnv *env, jobject self, jstring path) {
	int found = pathIndex(env, path);
	if (found < 0) {
		throwUsb(env, DEVICE_NOT_FOUND, "no such device");
		return;
	}
	(*env)->SetIntField(env, self, handleField(env, self), found + 1);
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbDevice_jniClose(JNIEnv *env, jobject self) {
	(*env)->SetIntField(env, self, handleField(env, self), 0);
}

/* a reset sets the interfaces back to their first setting and drops the data not yet read */
static void reset(void) {
	memset(alternateSetting, 0, sizeof(alternateSetting));
	loopbackLength = 0;
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbDevice_jniResetDevice(JNIEnv *env, jobject self) {
	(void) env; (void) self;
	pthread_mutex_lock(&lock);
	reset();
	pthread_mutex_unlock(&lock);
}

static void addEvent(int type, int path) {
	events[eventCount % MAX_EVENTS].type = type;
	events[eventCount % MAX_EVENTS].path = path;
	eventCount++;
}

/* the device leaves (both paths) and comes back reset */
JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbDevice_jniCyclePort(JNIEnv *env, jobject self) {
	(void) env; (void) self;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < INTERFACES; i++) {
		addEvent(DEVICE_REMOVED, i);
	}
	reset();
	for (int i = 0; i < INTERFACES; i++) {
		addEvent(DEVICE_ADDED, i);
	}
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
}

/* GET requests (bit 7 set) read what the matching SET request stored; MIN, MAX and RES have defaults */
JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbDevice_jniClassOrVendorRequest(JNIEnv *env, jobject self, jbyteArray data,
		jint flags, jint requestType, jint recipient, jint reservedBits, jint request, jint value, jint index) {
	(void) self; (void) reservedBits;
	int length = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
	if (length > 8) {
		length = 8;
	}
	int base = request & 0x7F;
	pthread_mutex_lock(&lock);
	int i = 0;
	while (i < controlCount && !(controls[i].requestType == requestType && controls[i].recipient == recipient
			&& controls[i].request == base && controls[i].value == value && controls[i].index == index)) {
		i++;
	}
	if (flags & 1) {
		jbyte answer[8] = { 0 };
		if (i < controlCount) {
			memcpy(answer, controls[i].data, 8);
		} else if (request == 0x82 || request == 0x83) {
			memset(answer, request == 0x82 ? 0 : 0xFF, 8);
			answer[length > 0 ? length - 1 : 0] = (jbyte) (request == 0x82 ? 0x80 : 0x7F);
		} else if (request == 0x84) {
			answer[0] = 1;
		}
		pthread_mutex_unlock(&lock);
		return copyOut(env, data, answer, length);
	}
	if (i == controlCount && controlCount < MAX_CONTROLS) {
		controlCount++;
	}
	if (i < MAX_CONTROLS) {
		controls[i].requestType = requestType;
		controls[i].recipient = recipient;
		controls[i].request = base;
		controls[i].value = value;
		controls[i].index = index;
		controls[i].length = length;
		memset(controls[i].data, 0, 8);
		if (length > 0) {
			(*env)->GetByteArrayRegion(env, data, 0, length, controls[i].data);
		}
	}
	pthread_mutex_unlock(&lock);
	return length;
}

JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbDevice_jniGetDescriptor(JNIEnv *env, jobject self, jbyteArray buffer,
		jint recipient, jint type, jint index, jint languageId) {
	(void) recipient; (void) languageId;
	if (type == 1 && index == 0) {
		return copyOut(env, buffer, deviceDescriptor, sizeof(deviceDescriptor));
	}
	int device = slotOf(env, self, INTERFACES);
	if (type == 2 && index == 0 && device >= 0) {
		const jbyte *part = device == 0 ? vendorInterface : audioInterface;
		int partLength = device == 0 ? (int) sizeof(vendorInterface) : (int) sizeof(audioInterface);
		jbyte configuration[sizeof(configurationHeader) + sizeof(audioInterface)];
		memcpy(configuration, configurationHeader, sizeof(configurationHeader));
		memcpy(configuration + sizeof(configurationHeader), part, partLength);
		configuration[2] = (jbyte) (sizeof(configurationHeader) + partLength);
		return copyOut(env, buffer, configuration, sizeof(configurationHeader) + partLength);
	}
	if (type == 3 && index == 0) {
		const jbyte languages[] = { 4, 3, 0x09, 0x04 };
		return copyOut(env, buffer, languages, sizeof(languages));
	}
	if (type == 3 && index > 0 && index < (jint) (sizeof(strings) / sizeof(strings[0]))) {
		jbyte text[2 + 2 * 64];
		int n = (int) strlen(strings[index]);
		text[0] = (jbyte) (2 + 2 * n);
		text[1] = 3;
		for (int i = 0; i < n; i++) {
			text[2 + 2 * i] = strings[index][i];
			text[3 + 2 * i] = 0;
		}
		return copyOut(env, buffer, text, 2 + 2 * n);
	}
	throwUsb(env, INVALID_PARAMETER, "no such descriptor");
	return 0;
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbDevice_jniSetConfiguration(JNIEnv *env, jobject self, jint value) {
	(void) env; (void) self;
	configuration = value;
}

JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbDevice_jniGetConfiguration(JNIEnv *env, jobject self) {
	(void) env; (void) self;
	return configuration;
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbDevice_jniSetInterface(JNIEnv *env, jobject self, jint interfaceNumber,
		jint setting) {
	if (interfaceNumber != slotOf(env, self, INTERFACES)) {
		throwUsb(env, INTERFACE_NOT_FOUND, "no such interface");
		return;
	}
	alternateSetting[interfaceNumber] = setting;
}

JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbDevice_jniGetInterface(JNIEnv *env, jobject self, jint interfaceNumber) {
	if (interfaceNumber != slotOf(env, self, INTERFACES)) {
		throwUsb(env, INTERFACE_NOT_FOUND, "no such interface");
		return 0;
	}
	return alternateSetting[interfaceNumber];
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbDevice_jniSetFeature(JNIEnv *env, jobject self, jint r, jint f, jint s) {
	(void) env; (void) self; (void) r; (void) f; (void) s;
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbDevice_jniClearFeature(JNIEnv *env, jobject self, jint r, jint f, jint s) {
	(void) env; (void) self; (void) r; (void) f; (void) s;
}

JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbDevice_jniGetCurrentFrameNumber(JNIEnv *env, jobject self) {
	(void) env; (void) self;
	return ++frameNumber;
}

JNIEXPORT jobject JNICALL Java_com_alvozo_usbio_UsbDevice_jniGetDriverVersion(JNIEnv *env, jobject self) {
	(void) self;
	return version(env);
}

JNIEXPORT jstring JNICALL Java_com_alvozo_usbio_UsbDevice_jniGetModString(JNIEnv *env, jclass type) {
	(void) type;
	return (*env)->NewStringUTF(env, "$MOD$ 121231 0130 UsbIoJavaNative.so stand-in");
}

/* ------------------------------------------------------------------ UsbPipe */

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPipe_jniOpen(JNIEnv *env, jobject self, jstring path, jint endpoint) {
	/* the pipes belong to the vendor interface */
	if (pathIndex(env, path) != 0 || ((endpoint & 0xFF) != 0x81 && (endpoint & 0xFF) != 0x02)) {
		throwUsb(env, PIPE_NOT_FOUND, "no such endpoint");
		return;
	}
	pthread_mutex_lock(&lock);
	int i = 0;
	while (i < MAX_PIPES && pipes[i].used) {
		i++;
	}
	if (i < MAX_PIPES) {
		memset(&pipes[i], 0, sizeof(pipes[i]));
		pipes[i].used = 1;
		pipes[i].endpoint = endpoint & 0xFF;
	}
	pthread_mutex_unlock(&lock);
	if (i == MAX_PIPES) {
		throwUsb(env, PIPE_NOT_FOUND, "too many pipes");
		return;
	}
	(*env)->SetIntField(env, self, handleField(env, self), i + 1);
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPipe_jniClose(JNIEnv *env, jobject self) {
	int p = pipeOf(env, self);
	pthread_mutex_lock(&lock);
	if (p >= 0) {
		pipes[p].used = 0;
	}
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
	(*env)->SetIntField(env, self, handleField(env, self), 0);
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPipe_jniResetPipe(JNIEnv *env, jobject self) { (void) env; (void) self; }

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPipe_jniAllocateBuffers(JNIEnv *env, jobject self, jint a, jint b, jint c) {
	(void) env; (void) self; (void) a; (void) b; (void) c;
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPipe_jniFreeBuffers(JNIEnv *env, jobject self) { (void) env; (void) self; }

static void setStarted(JNIEnv *env, jobject self, int started) {
	int p = pipeOf(env, self);
	pthread_mutex_lock(&lock);
	if (p >= 0) {
		pipes[p].started = started;
		if (started && pipes[p].endpoint == 0x81 && loopbackLength > 0) {
			pipes[p].readEvents++;
		}
	}
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPipe_jniStartTransfer(JNIEnv *env, jobject self, jint frame, jint flags) {
	(void) frame; (void) flags;
	setStarted(env, self, 1);
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPipe_jniStopTransfer(JNIEnv *env, jobject self, jint flags) {
	(void) flags;
	setStarted(env, self, 0);
}

/* the next event of the pipe; 0 once the transfer stopped, TIMEOUT when the time ran out */
JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbPipe_jniWaitForEvent(JNIEnv *env, jobject self, jint timeout) {
	int p = pipeOf(env, self);
	struct timespec until;
	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_sec += timeout / 1000;
	until.tv_nsec += (timeout % 1000) * 1000000L;
	if (until.tv_nsec >= 1000000000L) {
		until.tv_sec++;
		until.tv_nsec -= 1000000000L;
	}
	pthread_mutex_lock(&lock);
	int event = 0;
	while (p >= 0 && pipes[p].used && pipes[p].started) {
		if (pipes[p].readEvents > 0) {
			pipes[p].readEvents--;
			event = READ_COMPLETE;
			break;
		}
		if (pipes[p].writeEvents > 0) {
			pipes[p].writeEvents--;
			event = WRITE_QUEUE_EMPTY;
			break;
		}
		if (timeout < 0) {
			pthread_cond_wait(&changed, &lock);
		} else if (pthread_cond_timedwait(&changed, &lock, &until) != 0) {
			event = TIMEOUT_EVENT;
			break;
		}
	}
	pthread_mutex_unlock(&lock);
	return event;
}

JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbPipe_jniRead(JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length) {
	int p = pipeOf(env, self);
	if (p < 0 || pipes[p].endpoint != 0x81) {
		throwUsb(env, PIPE_NOT_FOUND, "not an IN pipe");
		return 0;
	}
	pthread_mutex_lock(&lock);
	int n = loopbackLength < length ? loopbackLength : length;
	if (n > 0) {
		(*env)->SetByteArrayRegion(env, data, offset, n, loopback);
		memmove(loopback, loopback + n, loopbackLength - n);
		loopbackLength -= n;
	}
	pthread_mutex_unlock(&lock);
	if (n == 0) {
		throwUsb(env, NO_MORE_BUFFERS, "no data");
	}
	return n;
}

/* data written to the OUT pipe comes back on the IN pipe */
JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbPipe_jniWrite(JNIEnv *env, jobject self, jbyteArray data, jint offset, jint length) {
	int p = pipeOf(env, self);
	if (p < 0 || pipes[p].endpoint != 0x02) {
		throwUsb(env, PIPE_NOT_FOUND, "not an OUT pipe");
		return 0;
	}
	pthread_mutex_lock(&lock);
	if (length > LOOPBACK_SIZE - loopbackLength) {
		length = LOOPBACK_SIZE - loopbackLength;
	}
	if (length > 0) {
		(*env)->GetByteArrayRegion(env, data, offset, length, loopback + loopbackLength);
		loopbackLength += length;
		for (int i = 0; i < MAX_PIPES; i++) {
			if (pipes[i].used && pipes[i].endpoint == 0x81) {
				pipes[i].readEvents++;
			}
		}
	}
	pipes[p].writeEvents++;
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
	return length;
}

JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbPipe_jniGetPendingBufferCount(JNIEnv *env, jobject self) {
	(void) env; (void) self;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbPipe_jniGetFirstError(JNIEnv *env, jobject self, jboolean reset) {
	(void) env; (void) self; (void) reset;
	return 0;
}

/* ------------------------------------------------------------------ UsbPnPNotificator */

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPnPNotificator_jniAlloc(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	int i = 0;
	while (i < MAX_NOTIFICATORS && notificators[i].used) {
		i++;
	}
	if (i < MAX_NOTIFICATORS) {
		memset(&notificators[i], 0, sizeof(notificators[i]));
		notificators[i].used = 1;
	}
	pthread_mutex_unlock(&lock);
	if (i == MAX_NOTIFICATORS) {
		throwUsb(env, NO_MORE_BUFFERS, "too many notificators");
		return;
	}
	(*env)->SetIntField(env, self, handleField(env, self), i + 1);
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPnPNotificator_jniDelete(JNIEnv *env, jobject self) {
	int n = slotOf(env, self, MAX_NOTIFICATORS);
	pthread_mutex_lock(&lock);
	if (n >= 0) {
		notificators[n].used = 0;
	}
	pthread_mutex_unlock(&lock);
	(*env)->SetIntField(env, self, handleField(env, self), 0);
}

/* reports what happens from now on: no arrival for a device that is already there */
JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPnPNotificator_jniStart(JNIEnv *env, jobject self) {
	int n = slotOf(env, self, MAX_NOTIFICATORS);
	pthread_mutex_lock(&lock);
	if (n >= 0) {
		notificators[n].started = 1;
		notificators[n].next = eventCount;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_alvozo_usbio_UsbPnPNotificator_jniStop(JNIEnv *env, jobject self) {
	int n = slotOf(env, self, MAX_NOTIFICATORS);
	pthread_mutex_lock(&lock);
	if (n >= 0) {
		notificators[n].started = 0;
	}
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
}

/* the next event (DEVICE_ADDED or DEVICE_REMOVED); CANCELED (0) when stopped */
JNIEXPORT jint JNICALL Java_com_alvozo_usbio_UsbPnPNotificator_jniWaitOnNotification(JNIEnv *env, jobject self, jint timeout) {
	(void) timeout;
	int n = slotOf(env, self, MAX_NOTIFICATORS);
	pthread_mutex_lock(&lock);
	int event = 0;
	while (n >= 0 && notificators[n].started) {
		if (notificators[n].next < eventCount) {
			int e = notificators[n].next++ % MAX_EVENTS;
			notificators[n].lastPath = events[e].path;
			event = events[e].type;
			break;
		}
		pthread_cond_wait(&changed, &lock);
	}
	pthread_mutex_unlock(&lock);
	return event;
}

JNIEXPORT jstring JNICALL Java_com_alvozo_usbio_UsbPnPNotificator_jniGetLastDevPath(JNIEnv *env, jobject self) {
	int n = slotOf(env, self, MAX_NOTIFICATORS);
	return (*env)->NewStringUTF(env, paths[n >= 0 ? notificators[n].lastPath : 0]);
}
