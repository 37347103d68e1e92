/*
 * Stand-in for the native engine, libbigeLib, which is not rebuilt here: each native method of
 * com.bz.bige.bigeJNI prints one line with its name and arguments on the JVM's System.err, and
 * does nothing else. The same library stands in for the GL driver that bzTexture calls under
 * Robolectric: texture and framebuffer names come from a counter, the bound framebuffer is kept
 * for glGetIntegerv, there is never an error, every framebuffer is complete, and each call prints.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, sys,
			(*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println",
			"(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* A string argument as its value, in quotes. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) {
		snprintf(buf, size, "null");
	} else {
		const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "\"%s\"", chars);
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return buf;
}

/* An object argument by its class name. */
static const char *cls(JNIEnv *env, jobject o, char *buf, size_t size)
{
	if (o == NULL) {
		snprintf(buf, size, "null");
		return buf;
	}
	jobject c = (*env)->GetObjectClass(env, o);
	jmethodID getName = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, c), "getName",
			"()Ljava/lang/String;");
	jstring name = (*env)->CallObjectMethod(env, c, getName);
	const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, name, chars);
	return buf;
}

#define JNI(name) JNIEXPORT void JNICALL Java_com_bz_bige_bigeJNI_##name
#define NO_ARGS(name) JNI(name)(JNIEnv *env, jclass c) { say(env, #name "()"); }
#define OBJECT_ARG(name) JNI(name)(JNIEnv *env, jclass c, jobject o) \
	{ char a[256]; say(env, #name "(%s)", cls(env, o, a, sizeof a)); }
#define STRING_ARG(name) JNI(name)(JNIEnv *env, jclass c, jstring s) \
	{ char a[1024]; say(env, #name "(%s)", str(env, s, a, sizeof a)); }

NO_ARGS(nativeOnSurfaceCreated)
NO_ARGS(navtiveOnCreate)
NO_ARGS(nativeOnPause)
NO_ARGS(nativeOnResume)
NO_ARGS(nativeInit)
NO_ARGS(nativeOnCallRing)
NO_ARGS(nativeOnCallIdle)
OBJECT_ARG(nativeSetOesRoot)
OBJECT_ARG(nativeSetAndroidFile)
OBJECT_ARG(nativeSetSoundManager)
OBJECT_ARG(nativeSetTexture)
OBJECT_ARG(nativeSetStoreKitManager)
OBJECT_ARG(nativeSetAnalytics)
STRING_ARG(nativeSetVersionString)
STRING_ARG(nativeSetVersion)
STRING_ARG(nativeSetArchiveDir)
STRING_ARG(nativeSoundPlayEnded)

JNI(nativeOnTouch)(JNIEnv *env, jclass c, jint action, jint index, jint count, jfloat x, jfloat y)
{
	say(env, "nativeOnTouch(%d, %d, %d, %g, %g)", action, index, count, x, y);
}

JNI(nativeAccelerometer)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jlong timestamp)
{
	say(env, "nativeAccelerometer(%g, %g, %g, %lld)", x, y, z, (long long) timestamp);
}

JNI(nativeResize)(JNIEnv *env, jclass c, jint width, jint height)
{
	say(env, "nativeResize(%d, %d)", width, height);
}

JNI(nativeRender)(JNIEnv *env, jclass c, jfloat delta)
{
	say(env, "nativeRender(%f)", delta);
}

JNI(nativeUpdate)(JNIEnv *env, jclass c, jfloat delta)
{
	say(env, "nativeUpdate(%f)", delta);
}

JNI(nativeCPIGift)(JNIEnv *env, jclass c, jint id, jstring url, jstring package)
{
	char a[1024], b[256];
	say(env, "nativeCPIGift(%d, %s, %s)", id, str(env, url, a, sizeof a), str(env, package, b, sizeof b));
}

JNI(nativeSetInitedStoreKit)(JNIEnv *env, jclass c, jboolean inited)
{
	say(env, "nativeSetInitedStoreKit(%s)", inited ? "true" : "false");
}

JNI(nativeOnPurchaseStateChange)(JNIEnv *env, jclass c, jint status, jstring productId, jint point)
{
	char a[256];
	say(env, "nativeOnPurchaseStateChange(%d, %s, %d)", status, str(env, productId, a, sizeof a), point);
}

JNI(nativeOnClickDialogBox)(JNIEnv *env, jclass c, jint funcId, jint buttonIdx)
{
	say(env, "nativeOnClickDialogBox(%d, %d)", funcId, buttonIdx);
}

JNI(nativeOnPurchaseError)(JNIEnv *env, jclass c, jstring productId, jint code, jstring message,
		jstring returnCode, jint status, jint gift)
{
	char a[256], b[512], d[256];
	say(env, "nativeOnPurchaseError(%s, %d, %s, %s, %d, %d)", str(env, productId, a, sizeof a), code,
			str(env, message, b, sizeof b), str(env, returnCode, d, sizeof d), status, gift);
}

JNI(processGameCenterAuth)(JNIEnv *env, jclass c, jint status)
{
	say(env, "processGameCenterAuth(%d)", status);
}

/* The GL driver stand-in, bound to EGLImpl's and GLImpl's natives in JNI_OnLoad. */

#define GL_FRAMEBUFFER_BINDING_OES 0x8CA6
#define GL_FRAMEBUFFER_COMPLETE_OES 0x8CD5

static jint lastName = 0;
static jint boundFramebuffer = 0;

static void classInit(JNIEnv *env, jclass c) {}

static jlong eglGetCurrentContext(JNIEnv *env, jobject egl)
{
	return 1;
}

static jint glGetError(JNIEnv *env, jobject gl)
{
	return 0;
}

static void genNames(JNIEnv *env, const char *call, jint n, jintArray names, jint offset)
{
	for (jint i = 0; i < n; i++) {
		jint name = ++lastName;
		(*env)->SetIntArrayRegion(env, names, offset + i, 1, &name);
	}
	say(env, "%s(%d) -> %d", call, n, lastName);
}

static void glGenTextures(JNIEnv *env, jobject gl, jint n, jintArray names, jint offset)
{
	genNames(env, "glGenTextures", n, names, offset);
}

static void glGenFramebuffersOES(JNIEnv *env, jobject gl, jint n, jintArray names, jint offset)
{
	genNames(env, "glGenFramebuffersOES", n, names, offset);
}

static void glBindTexture(JNIEnv *env, jobject gl, jint target, jint texture)
{
	say(env, "glBindTexture(0x%x, %d)", target, texture);
}

static void glTexParameterf(JNIEnv *env, jobject gl, jint target, jint pname, jfloat param)
{
	say(env, "glTexParameterf(0x%x, 0x%x, %g)", target, pname, param);
}

static void glGetIntegerv(JNIEnv *env, jobject gl, jint pname, jintArray params, jint offset)
{
	jint value = pname == GL_FRAMEBUFFER_BINDING_OES ? boundFramebuffer : 0;
	(*env)->SetIntArrayRegion(env, params, offset, 1, &value);
	say(env, "glGetIntegerv(0x%x) -> %d", pname, value);
}

static void glBindFramebufferOES(JNIEnv *env, jobject gl, jint target, jint framebuffer)
{
	boundFramebuffer = framebuffer;
	say(env, "glBindFramebufferOES(0x%x, %d)", target, framebuffer);
}

static void glFramebufferTexture2DOES(JNIEnv *env, jobject gl, jint target, jint attachment,
		jint textarget, jint texture, jint level)
{
	say(env, "glFramebufferTexture2DOES(0x%x, 0x%x, 0x%x, %d, %d)", target, attachment, textarget,
			texture, level);
}

static jint glCheckFramebufferStatusOES(JNIEnv *env, jobject gl, jint target)
{
	say(env, "glCheckFramebufferStatusOES(0x%x) -> 0x%x", target, GL_FRAMEBUFFER_COMPLETE_OES);
	return GL_FRAMEBUFFER_COMPLETE_OES;
}

static const JNINativeMethod eglMethods[] = {
	{"_nativeClassInit", "()V", (void *) classInit},
	{"_eglGetCurrentContext", "()J", (void *) eglGetCurrentContext},
};

static const JNINativeMethod glMethods[] = {
	{"_nativeClassInit", "()V", (void *) classInit},
	{"glGetError", "()I", (void *) glGetError},
	{"glGenTextures", "(I[II)V", (void *) glGenTextures},
	{"glBindTexture", "(II)V", (void *) glBindTexture},
	{"glTexParameterf", "(IIF)V", (void *) glTexParameterf},
	{"glGetIntegerv", "(I[II)V", (void *) glGetIntegerv},
	{"glGenFramebuffersOES", "(I[II)V", (void *) glGenFramebuffersOES},
	{"glBindFramebufferOES", "(II)V", (void *) glBindFramebufferOES},
	{"glFramebufferTexture2DOES", "(IIIII)V", (void *) glFramebufferTexture2DOES},
	{"glCheckFramebufferStatusOES", "(I)I", (void *) glCheckFramebufferStatusOES},
};

/* The GL classes live outside Robolectric's sandbox, where FindClass does not reach them. */
static void bind(JNIEnv *env, const char *name, const JNINativeMethod *methods, jint count)
{
	jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
	jobject loader = (*env)->CallStaticObjectMethod(env, loaderClass,
			(*env)->GetStaticMethodID(env, loaderClass, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
	jclass c = (*env)->CallObjectMethod(env, loader,
			(*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
			(*env)->NewStringUTF(env, name));
	if (c == NULL || (*env)->RegisterNatives(env, c, methods, count) != 0) {
		(*env)->ExceptionClear(env);
		fprintf(stderr, "bigeLib: GL stand-in not bound to %s\n", name);
	}
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	(*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
	bind(env, "com.google.android.gles_jni.EGLImpl", eglMethods, 2);
	bind(env, "com.google.android.gles_jni.GLImpl", glMethods, 10);
	return JNI_VERSION_1_6;
}
