/*
 * Stand-in for the native library "sound" behind game.script.helper.utils.VoiceUtils, an audio
 * engine and device that can't be had here. It checks the file and the mode and reports, on
 * stderr, what it would play; it plays nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <sys/stat.h>

JNIEXPORT void JNICALL Java_game_script_helper_utils_VoiceUtils_fix(JNIEnv *env, jclass cls, jstring srcPath, jint mode)
{
    if (srcPath == NULL) {
        fprintf(stderr, "sound: no file given\n");
        return;
    }
    const char *path = (*env)->GetStringUTFChars(env, srcPath, NULL);
    struct stat st;
    if (stat(path, &st) != 0 || !S_ISREG(st.st_mode)) {
        fprintf(stderr, "sound: file not found: %s\n", path);
    } else if (mode < 0 || mode > 5) {
        fprintf(stderr, "sound: unknown mode %d for %s\n", (int) mode, path);
    } else {
        fprintf(stderr, "sound: would play %s in mode %d\n", path, (int) mode);
    }
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, srcPath, path);
}
