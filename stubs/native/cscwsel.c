/*
 * Stand-in for the vendor's CSCWSEL library (the Windows driver library of the SEL v5 boards): a
 * plain simulation for Linux with only the functions JDD calls. Each call takes the CSCDHLPARA
 * block; the library keeps the state that its calls set and reports it back: switched outputs and
 * service power (an active-low line, read with CscSelGetDigiIoStatus; the fans under the name
 * "FAN"), audio settings, head lock, system status (a reboot with off time -1 shuts down) and the
 * modes of its multi-lights. A wave file plays when it can be opened.
 * Its inputs (the names in inputNames) are sensors, so their levels come from outside the library:
 * the environment variable CSCWSEL_INPUTS, e.g. "DOOR_SAFE=1,HEADUNLOCK_REQ_LB=1,HEADLOCK_RESP1=3000";
 * an input it doesn't name reads 0. From CscSelOpen on, a watcher compares it every 50 ms and, on a
 * change, signals the named event event.device.sel.JDD_Info (a POSIX named semaphore, which the
 * EventObject stand-in waits on), as it does when the system status changes.
 */
#include <fcntl.h>
#include <pthread.h>
#include <semaphore.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define CSC_ERROR 0x8000u
#define STCLASS_ERROR_SEL 0x000Au
#define STCODE_INVALID_PORT 0x2803006eu
#define NAME_LEN 40
#define MAX_PORTS 64
#define SEL_EVENT "/event.device.sel.JDD_Info"
#define INPUTS_LEN 1024

typedef struct {
	uint32_t hCsc, spec, inLen;
	void *pInData;
	uint32_t outLen;
	void *pOutData;
	uint32_t stClass, stCode, stWarn, stAction;
} CSCDHLPARA;

typedef struct { uint32_t portStatus, frequency; char name[NAME_LEN]; } SEV5PARA;
typedef struct { uint32_t onTime, offTime, repetition; char name[NAME_LEN]; } SEV5PARAEX;

static struct { char name[NAME_LEN]; uint32_t on; } ports[MAX_PORTS];
static int portCount;
static uint32_t handle, audioMode, audioEnabled = 1, speakerEnabled = 1, volumeSpeaker = 50, volumeHeadphone = 50;
static uint32_t systemStatus;
static char headLock = 'O';
/* the lights of the stand-in's MLC32: BOOK, CDM, BOOK_LABEL, CDM_LABEL, with their modes */
static uint8_t lightIds[] = { 0x01, 0x02, 0x15, 0x16 };
static uint8_t lightModes[] = { 0x32, 0x32, 0x32, 0x32 };

static const char *releases[] = { "CSCWSEL stand-in 1.0", "SEL_PS firmware 1050" };

/* the board's inputs: doors, user-switch LEDs, head-unlock requests, external, front and head door, LCD light, head-lock responses (mV) */
static const char *inputNames[] = { "DOOR_SAFE", "DOOR_SAFE_BOLTWORK", "DOOR_FRONTTOP", "DOOR_FRONTDOWN", "DOOR_REARTOP",
	"DOOR_REARDOWN", "ON_LED_STATUS", "SPEAKER_LED_STATUS", "SOP_LED_STATUS", "HEADUNLOCK_REQ_LB", "HEADUNLOCK_REQ_SW",
	"EXT_DOOR", "FRONT_DOOR", "HEAD_DOOR", "LCD_LIGHT", "HEADLOCK_RESP1", "HEADLOCK_RESP2" };

static int isInput(const char *name) {
	for (size_t i = 0; i < sizeof(inputNames) / sizeof(inputNames[0]); i++) {
		if (strncmp(inputNames[i], name, NAME_LEN) == 0) {
			return 1;
		}
	}
	return 0;
}

/* the level of an input, as CSCWSEL_INPUTS gives it */
static long input(const char *name) {
	size_t n = strlen(name);
	for (const char *p = getenv("CSCWSEL_INPUTS"); p != NULL && *p != 0; p = strchr(p, ',') ? strchr(p, ',') + 1 : "") {
		if (strncmp(p, name, n) == 0 && p[n] == '=') {
			return strtol(p + n + 1, NULL, 0);
		}
	}
	return 0;
}

static void signalEvent(void) {
	sem_t *event = sem_open(SEL_EVENT, O_CREAT, 0600, 0);
	if (event != SEM_FAILED) {
		sem_post(event);
		sem_close(event);
	}
}

/* signals the event whenever the inputs change */
static void *watchInputs(void *unused) {
	static char seen[INPUTS_LEN];
	(void) unused;
	for (;;) {
		const char *now = getenv("CSCWSEL_INPUTS");
		if (strncmp(seen, now == NULL ? "" : now, INPUTS_LEN - 1) != 0) {
			strncpy(seen, now == NULL ? "" : now, INPUTS_LEN - 1);
			signalEvent();
		}
		usleep(50000);
	}
	return NULL;
}

static void startWatcher(void) {
	pthread_t watcher;
	if (pthread_create(&watcher, NULL, watchInputs, NULL) == 0) {
		pthread_detach(watcher);
	}
}

static uint32_t fail(CSCDHLPARA *p, uint32_t code) {
	p->stClass = STCLASS_ERROR_SEL;
	p->stCode = code;
	return CSC_ERROR;
}

static void out32(CSCDHLPARA *p, uint32_t value) {
	if (p->pOutData != NULL && p->outLen >= 4) {
		memcpy(p->pOutData, &value, 4);
	}
}

static uint32_t in32(CSCDHLPARA *p) {
	uint32_t value = 0;
	if (p->pInData != NULL && p->inLen >= 4) {
		memcpy(&value, p->pInData, 4);
	}
	return value;
}

/* the port of that name; created when create is set */
static int port(const char *name, int create) {
	for (int i = 0; i < portCount; i++) {
		if (strncmp(ports[i].name, name, NAME_LEN) == 0) {
			return i;
		}
	}
	if (!create || portCount == MAX_PORTS) {
		return -1;
	}
	strncpy(ports[portCount].name, name, NAME_LEN - 1);
	ports[portCount].on = 0;
	return portCount++;
}

uint32_t CscSelOpen(CSCDHLPARA *p) {
	static pthread_once_t watching = PTHREAD_ONCE_INIT;
	pthread_once(&watching, startWatcher);
	handle = 1;
	p->hCsc = handle;
	return 0;
}
uint32_t CscSelClose(CSCDHLPARA *p) { (void) p; handle = 0; return 0; }
uint32_t CscSelInit(CSCDHLPARA *p) { return p->hCsc == handle ? 0 : fail(p, 1); }

uint32_t CscSelGetRelease(CSCDHLPARA *p) {
	uint32_t count = sizeof(releases) / sizeof(releases[0]);
	if (p->spec == 0xFFFFFFFFu) {
		out32(p, count);
		return 0;
	}
	if (p->spec >= count || p->pOutData == NULL) {
		return fail(p, 2);
	}
	strncpy((char *) p->pOutData, releases[p->spec], p->outLen);
	return 0;
}

/* 100 status characters; position 19 tells the LCD light, 'D' for on, 'O' for off */
uint32_t CscSelReadStatus(CSCDHLPARA *p) {
	if (p->pOutData != NULL && p->outLen > 20) {
		memset(p->pOutData, '-', 20);
		((char *) p->pOutData)[19] = input("LCD_LIGHT") ? 'D' : 'O';
		((char *) p->pOutData)[20] = 0;
	}
	return 0;
}

uint32_t CscSelGetDigiIoStatus(CSCDHLPARA *p) {
	const char *name = (const char *) p->pInData;
	int i = port(name, 0);
	out32(p, isInput(name) ? input(name) != 0 : i < 0 ? 0 : ports[i].on);
	return 0;
}

uint32_t CscSelGetAnalogInValue(CSCDHLPARA *p) { out32(p, (uint32_t) input((const char *) p->pInData)); return 0; }

uint32_t CscSeV5IsIOPortAvailable(CSCDHLPARA *p) {
	const char *name = (const char *) p->pInData;
	out32(p, isInput(name) || port(name, 0) >= 0 || strncmp(name, "MEI", 3) == 0);
	return 0;
}

/* spec 0: switch with SEV5PARA, spec 1: timed switch with SEV5PARAEX (left on) */
uint32_t CscSelSwDigiOut(CSCDHLPARA *p) {
	if (p->spec == 1) {
		SEV5PARAEX *ex = (SEV5PARAEX *) p->pInData;
		ports[port(ex->name, 1)].on = 1;
	} else {
		SEV5PARA *para = (SEV5PARA *) p->pInData;
		ports[port(para->name, 1)].on = para->portStatus;
	}
	return 0;
}

uint32_t CscSelSwitchFan(CSCDHLPARA *p) {
	ports[port("FAN", 1)].on = p->spec;
	return 0;
}

/* spec 10 reboot (delay 99999 s cancels, off time -1 shuts down), 11 service power (active low), 17 system status */
uint32_t CscSeV5System(CSCDHLPARA *p) {
	if (p->spec == 10) {
		SEV5PARAEX *ex = (SEV5PARAEX *) p->pInData;
		uint32_t before = systemStatus;
		systemStatus = ex->onTime == 99999 ? 0 : ex->offTime == 0xFFFFFFFFu ? 2 : 1;
		if (systemStatus != before) {
			signalEvent();
		}
	} else if (p->spec == 11) {
		SEV5PARA *para = (SEV5PARA *) p->pInData;
		int i = port(para->name, 1);
		ports[i].on = !para->portStatus;
		out32(p, ports[i].on);
		return 0;
	}
	out32(p, systemStatus);
	return 0;
}

uint32_t CscSeV5IsExtDoorOpen(CSCDHLPARA *p) { out32(p, input("EXT_DOOR") != 0); return 0; }

uint32_t CscSelEnhancedAudio(CSCDHLPARA *p) {
	switch (p->spec) {
	case 0: case 1: case 2: audioMode = p->spec; break;
	case 5: out32(p, audioMode); break;
	case 6: out32(p, audioEnabled); break;
	case 7: out32(p, speakerEnabled); break;
	case 10: volumeSpeaker = in32(p); break;
	case 11: volumeHeadphone = in32(p); break;
	case 20: audioEnabled = in32(p); break;
	case 21: speakerEnabled = in32(p); break;
	case 22: out32(p, volumeSpeaker); break;
	case 23: out32(p, volumeHeadphone); break;
	case 24: break; /* tones */
	case 25: case 26: {
		FILE *wave = fopen((const char *) p->pInData, "rb");
		if (wave == NULL) {
			return fail(p, 3);
		}
		fclose(wave);
		break;
	}
	default: return fail(p, STCODE_INVALID_PORT);
	}
	return 0;
}

/* out: front door, head lock, head closed; spec 1 and 11 lock, 2 and 3 unlock */
uint32_t CscSelHeadLock(CSCDHLPARA *p) {
	if (p->spec == 1 || p->spec == 11) {
		headLock = 'C';
	} else if (p->spec == 2 || p->spec == 3) {
		headLock = 'O';
	}
	if (p->pOutData != NULL && p->outLen >= 3) {
		char *status = (char *) p->pOutData;
		status[0] = input("FRONT_DOOR") ? 'O' : 'C';
		status[1] = headLock;
		status[2] = input("HEAD_DOOR") ? 'O' : 'C';
	}
	return 0;
}

/* spec 1 switch (id, mode), 2 list of light ids, 3 available, 4 mode of a light */
uint32_t CscSelMultiLight(CSCDHLPARA *p) {
	uint8_t *in = (uint8_t *) p->pInData;
	int n = sizeof(lightIds);
	switch (p->spec) {
	case 1: case 4:
		for (int i = 0; i < n; i++) {
			if (lightIds[i] == in[0]) {
				if (p->spec == 1) {
					lightModes[i] = in[1];
				} else if (p->pOutData != NULL) {
					((uint8_t *) p->pOutData)[0] = lightModes[i];
				}
				return 0;
			}
		}
		return fail(p, STCODE_INVALID_PORT);
	case 2:
		if (p->pOutData != NULL) {
			memset(p->pOutData, 0, p->outLen);
			memcpy(p->pOutData, lightIds, (uint32_t) n < p->outLen ? (uint32_t) n : p->outLen);
		}
		return 0;
	case 3:
		out32(p, 1);
		return 0;
	default:
		return fail(p, STCODE_INVALID_PORT);
	}
}
