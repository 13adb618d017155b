/*
 * Stand-in for the native capture library behind com.bridalix.probe.util.NativeCollection (a
 * device driver that cannot be had here). It answers as a machine with one interface and no live
 * traffic: capture starts on that interface, and a frame request waits until capture stops and
 * then returns no frame. The Windows-only calls (message box, services, tray) answer false.
 * Real traffic reaches the program through its replay mode instead.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define DESCRIPTION "Stand-in interface (no live traffic)"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t stopped = PTHREAD_COND_INITIALIZER;
static int capturing = 0;
static int paused = 0;

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_bridalix_probe_util_NativeCollection_##name

static jint start(void) {
	pthread_mutex_lock(&lock);
	capturing = 1;
	pthread_mutex_unlock(&lock);
	return 1;
}

/* Indexes up to 1 name the one interface (0 and below: the default one). */
NATIVE(jint, StartDriver)(JNIEnv *env, jclass cls, jint card, jboolean loadPcap) {
	return card > 1 ? -1 : start();
}

NATIVE(jint, StartDriverByCardName)(JNIEnv *env, jclass cls, jstring name, jboolean loadPcap) {
	const char *text = (*env)->GetStringUTFChars(env, name, NULL);
	int known = text != NULL && strcmp(text, DESCRIPTION) == 0;
	if (text != NULL) (*env)->ReleaseStringUTFChars(env, name, text);
	return known ? start() : -1;
}

NATIVE(void, StopDriver)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	capturing = 0;
	pthread_cond_broadcast(&stopped);
	pthread_mutex_unlock(&lock);
}

NATIVE(void, FreeOnExit)(JNIEnv *env, jclass cls) {
}

NATIVE(void, SetPausedOn)(JNIEnv *env, jclass cls, jboolean mode) {
	paused = mode;
}

NATIVE(jboolean, IsPausedOn)(JNIEnv *env, jclass cls) {
	return paused ? JNI_TRUE : JNI_FALSE;
}

NATIVE(jboolean, IsPromiscuousSupported)(JNIEnv *env, jclass cls) {
	return JNI_TRUE;
}

/* No live traffic: waits while capturing, then returns an empty frame. */
NATIVE(jint, GetFrameFromDriver)(JNIEnv *env, jclass cls, jbyteArray buf, jint size) {
	pthread_mutex_lock(&lock);
	while (capturing) pthread_cond_wait(&stopped, &lock);
	pthread_mutex_unlock(&lock);
	return 0;
}

NATIVE(jint, GetCardNumber)(JNIEnv *env, jclass cls) {
	return 1;
}

NATIVE(jint, GetCardNumbers)(JNIEnv *env, jclass cls) {
	return 1;
}

NATIVE(jstring, GetCardDescription)(JNIEnv *env, jclass cls, jint index) {
	return index == 0 ? (*env)->NewStringUTF(env, DESCRIPTION) : NULL;
}

NATIVE(jboolean, messageBox)(JNIEnv *env, jclass cls, jstring message) { return JNI_FALSE; }
NATIVE(jboolean, isAdmin)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
NATIVE(jboolean, installSystray)(JNIEnv *env, jclass cls, jstring message, jstring path) { return JNI_FALSE; }
NATIVE(jboolean, removeSystray)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
NATIVE(jboolean, isServiceRunning)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
NATIVE(jboolean, isServiceInstalled)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
NATIVE(jboolean, deleteService)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
NATIVE(jboolean, stopService)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
NATIVE(jboolean, startService)(JNIEnv *env, jclass cls) { return JNI_FALSE; }

NATIVE(jlong, getCardStatus)(JNIEnv *env, jclass cls) {
	return 0;
}

NATIVE(jstring, getLocalHostAddress)(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "127.0.0.1");
}

NATIVE(jstring, getMacAddress)(JNIEnv *env, jclass cls, jint type) {
	return (*env)->NewStringUTF(env, "00:00:00:00:00:00");
}
