/*
 * Stand-in for the vendor's OS_QUERY library (the optical security guard of the shutter): a plain
 * simulation for Linux with only the functions JDD calls. The guard is a sensor, so its state comes
 * from outside the library: os_query_getGuardState reports the value that the environment variable
 * OS_QUERY_GUARD_STATE was last set to (0 when unset). It needs an attach first.
 */
#include <stdlib.h>

static int attached;

int os_query_attach(int timeoutInMillis) {
	(void) timeoutInMillis;
	attached = 1;
	return 0;
}

int os_query_detach(void) {
	attached = 0;
	return 0;
}

int os_query_getGuardState(int *state) {
	if (!attached) {
		return -1;
	}
	const char *value = getenv("OS_QUERY_GUARD_STATE");
	*state = value == NULL ? 0 : (int) strtol(value, NULL, 0);
	return 0;
}
