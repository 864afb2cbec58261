/*
 * Stand-in for libEsense, the maker's native sleep algorithm behind
 * com.cynerel.escore.services.AlgInterface (not available here).
 *
 * The signal it reads: signed 8-bit samples at 50 Hz. Live (the last argument of
 * processSensorSignalJni is 0) they come in the sensor's frames, as SensorDataWriter reads them:
 * header bytes ending in 0xAA, a size byte of 100, a body of 97 bytes (the packet counter at its
 * 4th byte, then the 90 samples), two checksum bytes and 0xCC. In demo mode (1) they come plain,
 * as recordings keep them. Over the last 30 s (at least 10 s) it computes
 *   - in bed: the mean absolute sample is at least 4;
 *   - breathing rate: rising crossings of the 1 s moving average, per minute of in-bed signal
 *     (the seconds whose mean absolute sample is at least 4);
 *   - heart rate: rising crossings of the sample less that average, per minute of in-bed signal;
 *   - movement density: the share (%) of samples of magnitude 100 or more.
 * While the sleeper moves (a density of MOVING or more) the swings hide the beats and breaths:
 * both rates are then 0, not measured.
 * processSensorSignalJni fills the record table with (key, value) pairs of HubAlertType ids
 * (1 HR, 2 RR, 3 moved, 4 in bed, 17 seconds of in-bed signal since init, 20 movement) and
 * returns 40 bytes: status 0, the time of the signal's end (int32 Unix seconds: the time of init
 * plus the seconds of signal since), HR, RR, in bed and movement as int32 at bytes 8, 12, 16 and
 * 20, and the iteration count (double) at 32.
 * Before 10 s of signal the status is 1 (not enough data).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define RATE 50
#define WINDOW (30 * RATE)
#define MIN_SAMPLES (10 * RATE)
#define MOVING 1
#define FRAME 102

static signed char samples[WINDOW];
static int count;      /* samples held, up to WINDOW */
static int next;       /* where the next sample goes */
static long total;     /* samples seen since init */
static long judged;    /* of them, samples judged in or out of bed */
static long in_bed_total; /* and judged in bed */
static unsigned char frame[FRAME]; /* the live frame being received */
static int framed;     /* its bytes received */
static time_t started; /* when init ran */
static double iterations;
static int configured;

static void put_int(jbyte *out, int offset, int value) {
    for (int i = 0; i < 4; i++) out[offset + i] = (jbyte) ((value >> (8 * i)) & 0xff);
}

static void put_sample(signed char s) {
    samples[next] = s;
    next = (next + 1) % WINDOW;
    if (count < WINDOW) count++;
    total++;
}

/* Takes the samples out of the sensor's frames; a frame may span calls. */
static void take_frames(const jbyte *in, int n) {
    for (int i = 0; i < n; i++) {
        unsigned char b = (unsigned char) in[i];
        if (framed == 0 && b != 0xAA) continue;
        if (framed == 1 && b != 100) {
            framed = b == 0xAA;
            continue;
        }
        frame[framed++] = b;
        if (framed == FRAME) {
            int sum = 0;
            for (int j = 2; j < 2 + 97; j++) sum += frame[j];
            if (frame[FRAME - 1] == 0xCC && frame[FRAME - 2] == ((sum - 86 + 100) & 0xff)) {
                for (int j = 6; j < 6 + 90; j++) put_sample((signed char) frame[j]);
            }
            framed = 0;
        }
    }
}

static int sample(int i) { /* i-th oldest sample held */
    return samples[(next - count + i + WINDOW) % WINDOW];
}

/* rising crossings of zero with a dead band, so noise does not count */
static int crossings(const double *x, int n, double band) {
    int n_cross = 0, low = 0;
    for (int i = 0; i < n; i++) {
        if (x[i] < -band) low = 1;
        else if (x[i] > band && low) { n_cross++; low = 0; }
    }
    return n_cross;
}

JNIEXPORT void JNICALL Java_com_cynerel_escore_services_AlgInterface_init(JNIEnv *env, jobject self) {
    count = next = framed = 0;
    total = judged = in_bed_total = 0;
    started = time(NULL);
    iterations = 0;
}

JNIEXPORT jdouble JNICALL Java_com_cynerel_escore_services_AlgInterface_configure(JNIEnv *env, jobject self, jintArray params, jint size) {
    configured = size / 2;
    return configured;
}

JNIEXPORT jstring JNICALL Java_com_cynerel_escore_services_AlgInterface_getVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "1.0.0-standin");
}

JNIEXPORT jbyteArray JNICALL Java_com_cynerel_escore_services_AlgInterface_processSensorSignalJni(
        JNIEnv *env, jobject self, jbyteArray signal, jint length, jbyteArray table, jint demo) {
    jsize n = (*env)->GetArrayLength(env, signal);
    jbyte *in = (*env)->GetByteArrayElements(env, signal, NULL);
    if (demo) {
        for (int i = 0; i < n; i++) put_sample(in[i]);
    } else {
        take_frames(in, n);
    }
    (*env)->ReleaseByteArrayElements(env, signal, in, JNI_ABORT);
    iterations++;

    jbyte reply[40];
    memset(reply, 0, sizeof reply);
    if (count < MIN_SAMPLES) {
        reply[0] = 1;
        jbyteArray result = (*env)->NewByteArray(env, 1);
        (*env)->SetByteArrayRegion(env, result, 0, 1, reply);
        return result;
    }

    static double slow[WINDOW], fast[WINDOW];
    double sum = 0, magnitude = 0;
    int moving = 0;
    for (int i = 0; i < count; i++) {
        int s = sample(i);
        sum += s;
        magnitude += s < 0 ? -s : s;
        if (s >= 100 || s <= -100) moving++;
    }
    double mean = sum / count;
    for (int i = 0; i < count; i++) {
        double average = 0;
        int from = i - RATE / 2 < 0 ? 0 : i - RATE / 2, to = i + RATE / 2 > count ? count : i + RATE / 2;
        for (int j = from; j < to; j++) average += sample(j);
        average /= (to - from);
        slow[i] = average - mean;
        fast[i] = sample(i) - average;
    }
    int occupied = 0; /* samples in seconds of in-bed signal */
    for (int from = 0; from + RATE <= count; from += RATE) {
        double second = 0;
        for (int i = from; i < from + RATE; i++) second += abs(sample(i));
        if (second / RATE >= 4) occupied += RATE;
    }
    double minutes = occupied / (double) RATE / 60.0;
    int in_bed = magnitude / count >= 4;
    int movement = moving * 100 / count;
    int moved = movement >= MOVING;
    int rr = in_bed && !moved && occupied ? (int) (crossings(slow, count, 2) / minutes + 0.5) : 0;
    int hr = in_bed && !moved && occupied ? (int) (crossings(fast, count, 2) / minutes + 0.5) : 0;
    if (in_bed) in_bed_total += total - judged;
    judged = total;

    int keys[] = {1, 2, 4, 20, 17, 3}, values[] = {hr, rr, in_bed, movement, (int) (in_bed_total / RATE), moved};
    jbyte out[128];
    memset(out, 0, sizeof out);
    put_int(out, 0, 8 + 8 * 6);
    for (int i = 0; i < 6; i++) {
        put_int(out, 8 + 8 * i, keys[i]);
        put_int(out, 12 + 8 * i, values[i]);
        if (i < 4) put_int(reply, 8 + 4 * i, values[i]);
    }
    (*env)->SetByteArrayRegion(env, table, 0, 128, out);

    put_int(reply, 1, (int) (started + total / RATE));
    memcpy(reply + 32, &iterations, 8); /* little-endian machines: Arm and x86 */
    jbyteArray result = (*env)->NewByteArray(env, sizeof reply);
    (*env)->SetByteArrayRegion(env, result, 0, sizeof reply, reply);
    return result;
}
