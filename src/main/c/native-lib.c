/*
 * native-lib: EatMemoryActivity.eatMemory() fills memory in blocks, touching every page so the
 * system has to trim other apps' caches, up to a bounded total, then frees it all.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define BLOCK_SIZE (32 * 1024 * 1024)
#define MAX_BLOCKS 32

JNIEXPORT void JNICALL
Java_com_telvevo_app_activities_EatMemoryActivity_eatMemory(JNIEnv *env, jobject thiz) {
    void *blocks[MAX_BLOCKS];
    int count = 0;
    while (count < MAX_BLOCKS) {
        void *block = malloc(BLOCK_SIZE);
        if (block == NULL) {
            break;
        }
        memset(block, 1, BLOCK_SIZE);
        blocks[count++] = block;
    }
    while (count > 0) {
        free(blocks[--count]);
    }
}
