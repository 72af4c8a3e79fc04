/*
 * Stand-in for the game's native engine, libPopupPairsFree, which is not in this source.
 * It holds one JNI function for each native method that the Java side calls; each reports
 * its call and arguments as one line through CSBaseActivity.LogInfo. The sound call fills
 * the stream buffer with a plain square wave.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof(line), format, args);
	va_end(args);

	jclass activity = (*env)->FindClass(env, "com/cs/CSBaseActivity");
	jmethodID logInfo = (*env)->GetStaticMethodID(env, activity, "LogInfo", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, activity, logInfo, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_cs_CSBaseActivity_NativeInit(JNIEnv *env, jobject self, jstring obbFileName,
	jstring filesDir, jint screenWidth, jint screenHeight, jfloat screenXDPI, jfloat screenYDPI)
{
	const char *obb = (*env)->GetStringUTFChars(env, obbFileName, NULL);
	const char *files = (*env)->GetStringUTFChars(env, filesDir, NULL);
	report(env, "native: init %s %s %dx%d %.1f %.1f", obb, files, screenWidth, screenHeight, screenXDPI, screenYDPI);
	(*env)->ReleaseStringUTFChars(env, filesDir, files);
	(*env)->ReleaseStringUTFChars(env, obbFileName, obb);
}

JNIEXPORT void JNICALL Java_com_cs_CSBaseActivity_NativeResume(JNIEnv *env, jclass cls)
{
	report(env, "native: resume");
}

JNIEXPORT void JNICALL Java_com_cs_CSBaseActivity_NativePause(JNIEnv *env, jclass cls)
{
	report(env, "native: pause");
}

JNIEXPORT void JNICALL Java_com_cs_CSBaseActivity_NativeSetSurface(JNIEnv *env, jclass cls, jobject surface,
	jint width, jint height)
{
	report(env, "native: surface %dx%d", width, height);
}

JNIEXPORT void JNICALL Java_com_cs_CSBaseActivity_nativeTouchDown(JNIEnv *env, jclass cls, jint touchId, jfloat x, jfloat y)
{
	report(env, "native: touch down %d %.1f %.1f", touchId, x, y);
}

JNIEXPORT void JNICALL Java_com_cs_CSBaseActivity_nativeTouchUp(JNIEnv *env, jclass cls, jint touchId, jfloat x, jfloat y)
{
	report(env, "native: touch up %d %.1f %.1f", touchId, x, y);
}

JNIEXPORT void JNICALL Java_com_cs_CSBaseActivity_nativeTouchMove(JNIEnv *env, jclass cls, jint touchId, jfloat x, jfloat y)
{
	report(env, "native: touch move %d %.1f %.1f", touchId, x, y);
}

JNIEXPORT void JNICALL Java_com_cs_CSBaseActivity_nativeTouchCancelAll(JNIEnv *env, jclass cls)
{
	report(env, "native: touch cancel all");
}

/* Nothing to go back to here, so Android's own handling runs. */
JNIEXPORT jboolean JNICALL Java_com_cs_CSBaseActivity_nativeBackPressed(JNIEnv *env, jclass cls)
{
	report(env, "native: back");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_cs_CSBaseActivity_nativeKeyDown(JNIEnv *env, jclass cls, jint keyCode)
{
	report(env, "native: key %d", keyCode);
}

/* A 441 Hz square wave at 22050 samples a second: 25 samples high, 25 low. */
JNIEXPORT void JNICALL Java_com_cs_CSSound_JNIAudioFillStreamBuffer(JNIEnv *env, jclass cls, jshortArray buffer, jint len)
{
	static int phase = 0;
	jshort *samples = (*env)->GetShortArrayElements(env, buffer, NULL);
	for (jint i = 0; i < len; i++)
	{
		samples[i] = phase < 25 ? 4000 : -4000;
		phase = (phase + 1) % 50;
	}
	(*env)->ReleaseShortArrayElements(env, buffer, samples, 0);
}
