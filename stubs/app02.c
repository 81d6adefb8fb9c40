/*
 * Stand-in for app02's native engine, which is not rebuilt here. It holds the JNI functions that
 * MainActivity and MainView declare: each call writes one line naming it and its arguments to
 * standard error and appends the same line to native.log in the files folder that nativeCreate
 * received. nativeResize returns true when the width or height differs from its previous call.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define BOOL(b) ((b) ? "true" : "false")

static char log_path[4096] = "";
static int last_width = -1;
static int last_height = -1;

static void log_call(const char *format, ...)
{
    char line[8192];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fprintf(stderr, "%s\n", line);
    FILE *file = log_path[0] ? fopen(log_path, "a") : NULL;
    if (file)
    {
        fprintf(file, "%s\n", line);
        fclose(file);
    }
}

/* Copies a Java string, or "null", into out. */
static void copy_string(JNIEnv *env, jstring string, char *out, size_t size)
{
    const char *chars = string ? (*env)->GetStringUTFChars(env, string, NULL) : NULL;
    snprintf(out, size, "%s", chars ? chars : "null");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, string, chars);
}

JNIEXPORT void JNICALL Java_com_telvono_app02_MainActivity_nativeCreate(JNIEnv *env, jobject self, jobject assetManager, jstring filesPath, jint sample_rate, jint frames_per_buffer, jstring proxy_host, jint proxy_port)
{
    char files[4000], host[1024];
    copy_string(env, filesPath, files, sizeof files);
    copy_string(env, proxy_host, host, sizeof host);
    snprintf(log_path, sizeof log_path, "%s/native.log", files);
    log_call("MainActivity.nativeCreate(%s, %s, %d, %d, %s, %d)", assetManager ? "assets" : "null", files, sample_rate, frames_per_buffer, host, proxy_port);
}

JNIEXPORT void JNICALL Java_com_telvono_app02_MainActivity_nativeDestroy(JNIEnv *env, jobject self)
{
    log_call("MainActivity.nativeDestroy()");
}

JNIEXPORT void JNICALL Java_com_telvono_app02_MainActivity_nativeResume(JNIEnv *env, jobject self)
{
    log_call("MainActivity.nativeResume()");
}

JNIEXPORT void JNICALL Java_com_telvono_app02_MainActivity_nativePause(JNIEnv *env, jobject self)
{
    log_call("MainActivity.nativePause()");
}

JNIEXPORT jboolean JNICALL Java_com_telvono_app02_MainView_nativeResize(JNIEnv *env, jobject self, jobject surface, jint width, jint height, jint scale, jboolean external, jboolean landscape)
{
    jboolean changed = (width != last_width) || (height != last_height);
    last_width = width;
    last_height = height;
    log_call("MainView.nativeResize(%s, %d, %d, %d, %s, %s)", surface ? "surface" : "null", width, height, scale, BOOL(external), BOOL(landscape));
    return changed;
}

JNIEXPORT void JNICALL Java_com_telvono_app02_MainView_nativeDestroy(JNIEnv *env, jobject self)
{
    log_call("MainView.nativeDestroy()");
}

JNIEXPORT void JNICALL Java_com_telvono_app02_MainView_nativeKeyDown(JNIEnv *env, jobject self, jint keyCode, jint keyChar)
{
    log_call("MainView.nativeKeyDown(%d, %d)", keyCode, keyChar);
}

JNIEXPORT void JNICALL Java_com_telvono_app02_MainView_nativeTouchDown(JNIEnv *env, jobject self, jint x, jint y, jlong t)
{
    log_call("MainView.nativeTouchDown(%d, %d, %lld)", x, y, (long long) t);
}

JNIEXPORT void JNICALL Java_com_telvono_app02_MainView_nativeTouchMove(JNIEnv *env, jobject self, jint x, jint y, jlong t)
{
    log_call("MainView.nativeTouchMove(%d, %d, %lld)", x, y, (long long) t);
}

JNIEXPORT void JNICALL Java_com_telvono_app02_MainView_nativeTouchUp(JNIEnv *env, jobject self, jint x, jint y, jlong t)
{
    log_call("MainView.nativeTouchUp(%d, %d, %lld)", x, y, (long long) t);
}
