/*
 * libutil: the native side of cn.brivovia.gamemanager.biz.util.NativeUtil.
 * fileExists and lastAccessTime read the file's status with stat(2).
 */
#include <jni.h>
#include <sys/stat.h>

static int stat_path(JNIEnv *env, jstring path, struct stat *st) {
    if (path == NULL) {
        return -1;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) {
        return -1;
    }
    int rc = stat(p, st);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return rc;
}

JNIEXPORT jboolean JNICALL
Java_cn_brivovia_gamemanager_biz_util_NativeUtil_fileExists(JNIEnv *env, jclass cls, jstring path) {
    struct stat st;
    return stat_path(env, path, &st) == 0 ? JNI_TRUE : JNI_FALSE;
}

/* Last access time in seconds since the epoch, or 0 when the file can't be read. */
JNIEXPORT jlong JNICALL
Java_cn_brivovia_gamemanager_biz_util_NativeUtil_lastAccessTime(JNIEnv *env, jclass cls, jstring path) {
    struct stat st;
    if (stat_path(env, path, &st) != 0) {
        return 0;
    }
    return (jlong) st.st_atime;
}
