/* Stand-in for the anti-cheat native library "ngsm" (libngsm.so) behind com.callalin.ngsm.Ngsm.
 * init keeps the handler and answers onInitComplete; run answers onRunComplete; pause and resume are
 * kept (a report found while paused waits for resume). Secure data: each value is kept masked with a
 * per-slot key beside a check word; the handle is the slot's address, so a memory editor that changes
 * the masked word makes the check fail, and the access answers false or 0 and reports onAbuseDetect.
 * Callbacks run on the calling thread. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <string.h>
#include <time.h>

#define SLOTS 1024
#define ABUSE_CODE 1
#define ABUSE_MSG "Secure data was modified in memory."

typedef struct {
    uint64_t masked; /* first: the word a memory editor sees */
    uint64_t key;
    uint64_t check;
    jint group;
    jint used;
} Slot;

static Slot slots[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject handler;
static int inited, paused, pending;
static uint64_t seed;

static uint64_t mix(uint64_t v, uint64_t key)
{
    v ^= key >> 7;
    v *= 0x9E3779B97F4A7C15ULL;
    return v ^ (v >> 29) ^ key;
}

static uint64_t next_key(void)
{
    if (!seed)
        seed = (uint64_t)time(NULL) ^ (uint64_t)(uintptr_t)slots ^ 0x5DEECE66DULL;
    seed ^= seed << 13;
    seed ^= seed >> 7;
    seed ^= seed << 17;
    return seed;
}

static void callback(JNIEnv *env, jobject target, const char *name, jint code)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), name, "(I)V");
    if (m)
        (*env)->CallVoidMethod(env, target, m, code);
}

static void report(JNIEnv *env)
{
    if (!handler || paused) {
        pending = 1;
        return;
    }
    pending = 0;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, handler), "onAbuseDetect",
                                      "(ILjava/lang/String;Z)V");
    if (m)
        (*env)->CallVoidMethod(env, handler, m, ABUSE_CODE, (*env)->NewStringUTF(env, ABUSE_MSG), JNI_TRUE);
}

/* The live slot at this handle, or NULL for an unknown or released one. Called with the lock held. */
static Slot *find(jlong uid)
{
    uintptr_t p = (uintptr_t)uid, base = (uintptr_t)slots;
    if (p < base || p >= base + sizeof slots || (p - base) % sizeof(Slot))
        return NULL;
    Slot *s = (Slot *)p;
    return s->used ? s : NULL;
}

static void store(Slot *s, uint64_t bits)
{
    s->key = next_key();
    s->masked = bits ^ s->key;
    s->check = mix(bits, s->key);
}

/* Reads the slot's value into *bits: 1 when it is there and intact, 0 when unknown, -1 when tampered. */
static int load(jlong uid, uint64_t *bits)
{
    Slot *s = find(uid);
    if (!s)
        return 0;
    *bits = s->masked ^ s->key;
    return mix(*bits, s->key) == s->check ? 1 : -1;
}

/* Reads a value under the lock; a tampered one is reported after the lock is let go. */
static int get_bits(JNIEnv *env, jlong uid, uint64_t *bits)
{
    pthread_mutex_lock(&lock);
    int r = load(uid, bits);
    pthread_mutex_unlock(&lock);
    if (r < 0)
        report(env);
    return r > 0;
}

static jboolean set_bits(jlong uid, uint64_t bits)
{
    pthread_mutex_lock(&lock);
    Slot *s = find(uid);
    if (s)
        store(s, bits);
    pthread_mutex_unlock(&lock);
    return s ? JNI_TRUE : JNI_FALSE;
}

static uint64_t from_double(double d) { uint64_t b; memcpy(&b, &d, sizeof b); return b; }
static double to_double(uint64_t b) { double d; memcpy(&d, &b, sizeof d); return d; }
static uint64_t from_float(float f) { uint32_t b; memcpy(&b, &f, sizeof b); return b; }
static float to_float(uint64_t b) { uint32_t w = (uint32_t)b; float f; memcpy(&f, &w, sizeof f); return f; }

/* Adds delta (in the value's own type) under one lock, so no other add comes between read and write. */
static jboolean add_bits(JNIEnv *env, jlong uid, int type, uint64_t l, double d)
{
    uint64_t b;
    pthread_mutex_lock(&lock);
    int r = load(uid, &b);
    if (r > 0)
        store(find(uid), type == 0 ? b + l
                         : type == 1 ? from_float(to_float(b) + (float)d) : from_double(to_double(b) + d));
    pthread_mutex_unlock(&lock);
    if (r < 0)
        report(env);
    return r > 0 ? JNI_TRUE : JNI_FALSE;
}

#define NGSM(ret, name) JNIEXPORT ret JNICALL Java_com_callalin_ngsm_Ngsm_ngsmNative##name

NGSM(void, Init)(JNIEnv *env, jobject self, jobject activity, jobject context, jobject jniHandler, jint handle)
{
    if (handler)
        (*env)->DeleteGlobalRef(env, handler);
    handler = (*env)->NewGlobalRef(env, jniHandler);
    inited = 1;
    callback(env, handler, "onInitComplete", 0);
}

NGSM(void, Run)(JNIEnv *env, jobject self, jstring productId, jstring pidChecksum)
{
    callback(env, inited ? handler : self, "onRunComplete", inited ? 0 : 2);
}

NGSM(jstring, Version)(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "2.1.0");
}

NGSM(void, Pause)(JNIEnv *env, jobject self)
{
    paused = 1;
}

NGSM(void, Resume)(JNIEnv *env, jobject self)
{
    paused = 0;
    if (pending)
        report(env);
}

NGSM(jlong, CreateSecuData)(JNIEnv *env, jobject self, jint group)
{
    jlong uid = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < SLOTS && !uid; i++) {
        if (!slots[i].used) {
            slots[i].used = 1;
            slots[i].group = group;
            store(&slots[i], 0);
            uid = (jlong)(uintptr_t)&slots[i];
        }
    }
    pthread_mutex_unlock(&lock);
    return uid;
}

NGSM(void, ReleaseSecuData)(JNIEnv *env, jobject self, jlong uid)
{
    pthread_mutex_lock(&lock);
    Slot *s = find(uid);
    if (s)
        memset(s, 0, sizeof *s);
    pthread_mutex_unlock(&lock);
}

NGSM(void, ReleaseSecuDataAll)(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    memset(slots, 0, sizeof slots);
    pthread_mutex_unlock(&lock);
}

NGSM(jboolean, SetSecuData)(JNIEnv *env, jobject self, jlong uid, jlong data)
{
    return set_bits(uid, (uint64_t)data);
}

NGSM(jlong, GetSecuData)(JNIEnv *env, jobject self, jlong uid)
{
    uint64_t b;
    return get_bits(env, uid, &b) ? (jlong)b : 0;
}

NGSM(jboolean, SetSecuDataFloat)(JNIEnv *env, jobject self, jlong uid, jfloat data)
{
    return set_bits(uid, from_float(data));
}

NGSM(jfloat, GetSecuDataFloat)(JNIEnv *env, jobject self, jlong uid)
{
    uint64_t b;
    return get_bits(env, uid, &b) ? to_float(b) : 0;
}

NGSM(jboolean, SetSecuDataDouble)(JNIEnv *env, jobject self, jlong uid, jdouble data)
{
    return set_bits(uid, from_double(data));
}

NGSM(jdouble, GetSecuDataDouble)(JNIEnv *env, jobject self, jlong uid)
{
    uint64_t b;
    return get_bits(env, uid, &b) ? to_double(b) : 0;
}

NGSM(jboolean, AddSecuData)(JNIEnv *env, jobject self, jlong uid, jlong data)
{
    return add_bits(env, uid, 0, (uint64_t)data, 0);
}

NGSM(jboolean, SubSecuData)(JNIEnv *env, jobject self, jlong uid, jlong data)
{
    return add_bits(env, uid, 0, 0 - (uint64_t)data, 0);
}

NGSM(jboolean, AddSecuDataFloat)(JNIEnv *env, jobject self, jlong uid, jfloat data)
{
    return add_bits(env, uid, 1, 0, data);
}

NGSM(jboolean, SubSecuDataFloat)(JNIEnv *env, jobject self, jlong uid, jfloat data)
{
    return add_bits(env, uid, 1, 0, -data);
}

NGSM(jboolean, AddSecuDataDouble)(JNIEnv *env, jobject self, jlong uid, jdouble data)
{
    return add_bits(env, uid, 2, 0, data);
}

NGSM(jboolean, SubSecuDataDouble)(JNIEnv *env, jobject self, jlong uid, jdouble data)
{
    return add_bits(env, uid, 2, 0, -data);
}
