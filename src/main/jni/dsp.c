/*
 * dsp.c  The voice effects behind VoiceChangerActivity's native methods.
 *
 * Every effect reads a WAV file as RecordingThread writes it (44-byte header, 16-bit little-endian
 * mono PCM at 44100 Hz, data byte count at offset 40) and writes its result in the same format.
 * A file that cannot be read or written ends the effect without output.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HEADER_SIZE 44
#define DEFAULT_BLOCK 4096
/* Time stretching: frame length, synthesis hop and search range of WSOLA, in samples. */
#define FRAME 1024
#define HOP (FRAME / 2)
#define TOLERANCE 256
/* Robotization: FFT frame and the hop that sets the buzz (44100 / 256 = 172 Hz). */
#define ROBOT_FRAME 1024
#define ROBOT_HOP 256

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

static void put32(unsigned char *p, uint32_t v)
{
	p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; p[2] = (v >> 16) & 0xff; p[3] = (v >> 24) & 0xff;
}

static void put16(unsigned char *p, uint16_t v)
{
	p[0] = v & 0xff; p[1] = (v >> 8) & 0xff;
}

/* Writes the 44-byte header of a mono 16-bit 44100 Hz file holding sampleCount samples. */
static int write_header(FILE *f, long sampleCount)
{
	unsigned char h[HEADER_SIZE];
	uint32_t dataBytes = (uint32_t)(sampleCount * 2);
	memcpy(h, "RIFF", 4);
	put32(h + 4, 36 + dataBytes);
	memcpy(h + 8, "WAVEfmt ", 8);
	put32(h + 16, 16);
	put16(h + 20, 1);
	put16(h + 22, 1);
	put32(h + 24, 44100);
	put32(h + 28, 88200);
	put16(h + 32, 2);
	put16(h + 34, 16);
	memcpy(h + 36, "data", 4);
	put32(h + 40, dataBytes);
	return fwrite(h, 1, HEADER_SIZE, f) == HEADER_SIZE ? 0 : -1;
}

/* Opens a WAV file at its first sample and gives its sample count, bounded by the file's size. */
static FILE *open_wav(const char *path, long *sampleCount)
{
	unsigned char h[HEADER_SIZE];
	long fileSize;
	uint32_t dataBytes;
	FILE *f = fopen(path, "rb");
	if (f == NULL) {
		return NULL;
	}
	fseek(f, 0, SEEK_END);
	fileSize = ftell(f);
	fseek(f, 0, SEEK_SET);
	if (fileSize < HEADER_SIZE || fread(h, 1, HEADER_SIZE, f) != HEADER_SIZE) {
		fclose(f);
		return NULL;
	}
	dataBytes = h[40] | (h[41] << 8) | ((uint32_t)h[42] << 16) | ((uint32_t)h[43] << 24);
	if (dataBytes > (uint32_t)(fileSize - HEADER_SIZE)) {
		dataBytes = (uint32_t)(fileSize - HEADER_SIZE);
	}
	*sampleCount = dataBytes / 2;
	return f;
}

/* Reads all samples of a WAV file; NULL when it cannot be read. */
static int16_t *read_wav(const char *path, long *sampleCount)
{
	long i;
	unsigned char *raw;
	int16_t *samples;
	FILE *f = open_wav(path, sampleCount);
	if (f == NULL) {
		return NULL;
	}
	raw = malloc(*sampleCount * 2 + 1);
	samples = malloc(*sampleCount * sizeof(int16_t) + 1);
	if (raw == NULL || samples == NULL || fread(raw, 2, *sampleCount, f) != (size_t)*sampleCount) {
		free(raw);
		free(samples);
		fclose(f);
		return NULL;
	}
	for (i = 0; i < *sampleCount; i++) {
		samples[i] = (int16_t)(raw[2 * i] | (raw[2 * i + 1] << 8));
	}
	free(raw);
	fclose(f);
	return samples;
}

static void write_wav(const char *path, const int16_t *samples, long sampleCount)
{
	long i;
	unsigned char *raw = malloc(sampleCount * 2 + 1);
	FILE *f = fopen(path, "wb");
	if (raw != NULL && f != NULL && write_header(f, sampleCount) == 0) {
		for (i = 0; i < sampleCount; i++) {
			put16(raw + 2 * i, (uint16_t)samples[i]);
		}
		fwrite(raw, 2, sampleCount, f);
	}
	if (f != NULL) {
		fclose(f);
	}
	free(raw);
}

static int16_t clamp16(double v)
{
	v = floor(v + 0.5);
	return (int16_t)(v > 32767 ? 32767 : v < -32768 ? -32768 : v);
}

/* ---- Reversing ---- */

static void reversing(const char *inputPath, const char *outputPath, const char *tempPath, int blockSize)
{
	long sampleCount, end, start, count, i;
	unsigned char *block, t0, t1;
	FILE *in, *temp, *out;
	size_t got;

	if (blockSize < 1) {
		blockSize = DEFAULT_BLOCK;
	}
	in = open_wav(inputPath, &sampleCount);
	if (in == NULL) {
		return;
	}
	temp = fopen(tempPath, "wb");
	block = malloc((size_t)blockSize * 2);
	if (temp == NULL || block == NULL) {
		goto done;
	}
	/* Blocks from the end of the input, each reversed sample by sample into the temp file. */
	for (end = sampleCount; end > 0; end = start) {
		start = end > blockSize ? end - blockSize : 0;
		count = end - start;
		fseek(in, HEADER_SIZE + 2 * start, SEEK_SET);
		if (fread(block, 2, count, in) != (size_t)count) {
			goto done;
		}
		for (i = 0; i < count / 2; i++) {
			t0 = block[2 * i];
			t1 = block[2 * i + 1];
			block[2 * i] = block[2 * (count - 1 - i)];
			block[2 * i + 1] = block[2 * (count - 1 - i) + 1];
			block[2 * (count - 1 - i)] = t0;
			block[2 * (count - 1 - i) + 1] = t1;
		}
		fwrite(block, 2, count, temp);
	}
	fclose(temp);
	temp = fopen(tempPath, "rb");
	out = fopen(outputPath, "wb");
	if (temp != NULL && out != NULL && write_header(out, sampleCount) == 0) {
		while ((got = fread(block, 1, (size_t)blockSize * 2, temp)) > 0) {
			fwrite(block, 1, got, out);
		}
	}
	if (out != NULL) {
		fclose(out);
	}
done:
	if (temp != NULL) {
		fclose(temp);
	}
	free(block);
	fclose(in);
}

/* ---- Floating point: linear resampling and WSOLA time stretching ---- */

/* y gets m samples spread over all n samples of x, linearly interpolated. */
static void resample(const float *x, long n, float *y, long m)
{
	long i, k;
	double pos, frac, step = (double)n / m;
	for (i = 0; i < m; i++) {
		pos = i * step;
		k = (long)pos;
		frac = pos - k;
		y[i] = (float)(k + 1 < n ? x[k] + (x[k + 1] - x[k]) * frac : x[n - 1]);
	}
}

static void hann(double *w, int length)
{
	int i;
	for (i = 0; i < length; i++) {
		w[i] = 0.5 - 0.5 * cos(2 * M_PI * i / length);
	}
}

/* The sample at i, or silence outside the signal. */
#define AT(x, n, i) ((i) >= 0 && (i) < (n) ? (x)[i] : 0)

/*
 * WSOLA: windowed frames taken from x at the pace n / outLength are overlap-added at HOP; each
 * frame starts within TOLERANCE of its nominal place, where it is most like the natural
 * continuation of the last frame, so waveforms join in phase and the pitch stays. Both wsola and
 * wsola_fp find that start here, in integer arithmetic.
 */
static long best_start(const int16_t *x, long n, long previous, long nominal)
{
	int64_t corr, best = INT64_MIN;
	long i, d, start = 0;
	for (d = nominal - TOLERANCE < 0 ? 0 : nominal - TOLERANCE; d <= nominal + TOLERANCE; d++) {
		corr = 0;
		for (i = 0; i < HOP; i++) {
			corr += (int64_t)AT(x, n, previous + HOP + i) * AT(x, n, d + i);
		}
		if (corr > best) {
			best = corr;
			start = d;
		}
	}
	return start;
}

static float *wsola(const int16_t *x, long n, long outLength)
{
	double w[FRAME];
	long k, i, pos = 0;
	float *y = calloc(outLength + FRAME, sizeof(float));
	double *norm = calloc(outLength + FRAME, sizeof(double));
	if (y == NULL || norm == NULL) {
		free(norm);
		free(y);
		return NULL;
	}
	hann(w, FRAME);
	for (k = 0; k * HOP < outLength; k++) {
		if (k > 0) {
			pos = best_start(x, n, pos, (long)((double)k * HOP * n / outLength));
		}
		for (i = 0; i < FRAME; i++) {
			y[k * HOP + i] += (float)(w[i] * AT(x, n, pos + i));
			norm[k * HOP + i] += w[i];
		}
	}
	for (i = 0; i < outLength; i++) {
		if (norm[i] > 1e-6) {
			y[i] = (float)(y[i] / norm[i]);
		}
	}
	free(norm);
	return y;
}

static float *to_float(const int16_t *samples, long n)
{
	long i;
	float *x = malloc(n * sizeof(float) + 1);
	for (i = 0; x != NULL && i < n; i++) {
		x[i] = samples[i];
	}
	return x;
}

static void write_float_wav(const char *path, const float *y, long n)
{
	long i;
	int16_t *samples = malloc(n * sizeof(int16_t) + 1);
	if (samples != NULL) {
		for (i = 0; i < n; i++) {
			samples[i] = clamp16(y[i]);
		}
		write_wav(path, samples, n);
		free(samples);
	}
}

/* effect 2: resampling (0), 3: time stretching (1), 4: pitch shifting (2) */
static void float_effect(const char *inputPath, const char *outputPath, int kind, long parameter)
{
	long n, stretched;
	float *x = NULL, *y = NULL, *z = NULL;
	int16_t *samples = read_wav(inputPath, &n);
	if (samples == NULL) {
		return;
	}
	if (kind == 0 && parameter >= 0 && n > 0) {
		x = to_float(samples, n);
		y = malloc(parameter * sizeof(float) + 1);
		if (x != NULL && y != NULL) {
			resample(x, n, y, parameter);
			write_float_wav(outputPath, y, parameter);
		}
	} else if (kind == 1 && parameter > -100) {
		stretched = n * 100 / (100 + parameter);
		if ((y = wsola(samples, n, stretched)) != NULL) {
			write_float_wav(outputPath, y, stretched);
		}
	} else if (kind == 2 && n > 0) {
		/* Stretched to ratio times the length, then squeezed back: the pitch moves by the ratio. */
		stretched = lround(n * pow(2.0, parameter / 12.0));
		y = wsola(samples, n, stretched);
		z = malloc(n * sizeof(float));
		if (y != NULL && z != NULL && stretched > 0) {
			resample(y, stretched, z, n);
			write_float_wav(outputPath, z, n);
		}
	}
	free(z);
	free(y);
	free(x);
	free(samples);
}

/* ---- Fixed point: the same pitch shifting in integer arithmetic ---- */

/* 2^(k/12) for k = 0..11 in Q30. */
static const int64_t SEMITONE_Q30[12] = {
	1073741824, 1137589835, 1205234447, 1276901417, 1352829926, 1433273380,
	1518500250, 1608794974, 1704458901, 1805811301, 1913190429, 2026954652
};

static void resample_fp(const int32_t *x, long n, int32_t *y, long m)
{
	long i, k;
	/* Positions in Q32. */
	int64_t pos, frac, step = ((int64_t)n << 32) / m;
	for (i = 0; i < m; i++) {
		pos = i * step;
		k = (long)(pos >> 32);
		frac = pos & 0xffffffff;
		y[i] = k + 1 < n ? x[k] + (int32_t)(((x[k + 1] - x[k]) * frac) >> 32) : x[n - 1];
	}
}

static int32_t *wsola_fp(const int16_t *x, long n, long outLength)
{
	double window[FRAME];
	int32_t w[FRAME];
	long k, i, pos = 0;
	int64_t *acc = calloc(outLength + FRAME, sizeof(int64_t));
	int64_t *norm = calloc(outLength + FRAME, sizeof(int64_t));
	int32_t *y = calloc(outLength + FRAME, sizeof(int32_t));
	if (acc == NULL || norm == NULL || y == NULL) {
		free(y);
		y = NULL;
		goto done;
	}
	/* The window as a Q30 table, fine enough for the smallest weights at the frame's edges. */
	hann(window, FRAME);
	for (i = 0; i < FRAME; i++) {
		w[i] = (int32_t)(window[i] * (1 << 30) + 0.5);
	}
	for (k = 0; k * HOP < outLength; k++) {
		if (k > 0) {
			pos = best_start(x, n, pos, (long)((int64_t)k * HOP * n / outLength));
		}
		for (i = 0; i < FRAME; i++) {
			acc[k * HOP + i] += (int64_t)w[i] * AT(x, n, pos + i);
			norm[k * HOP + i] += w[i];
		}
	}
	for (i = 0; i < outLength; i++) {
		if (norm[i] > 0) {
			y[i] = (int32_t)(acc[i] >= 0 ? (acc[i] + norm[i] / 2) / norm[i] : -((-acc[i] + norm[i] / 2) / norm[i]));
		}
	}
done:
	free(norm);
	free(acc);
	return y;
}

static void pitch_shifting_fp(const char *inputPath, const char *outputPath, int halfTone)
{
	long n, i, stretched;
	int octave = halfTone >= 0 ? halfTone / 12 : -((11 - halfTone) / 12);
	int64_t ratio = SEMITONE_Q30[halfTone - 12 * octave];
	int32_t *y = NULL, *z = NULL;
	int16_t *samples = read_wav(inputPath, &n);
	if (samples == NULL || n == 0 || (z = malloc(n * sizeof(int32_t))) == NULL) {
		goto done;
	}
	ratio = octave >= 0 ? ratio << octave : ratio >> -octave;
	stretched = (long)((n * ratio + (1 << 29)) >> 30);
	if (stretched > 0 && (y = wsola_fp(samples, n, stretched)) != NULL) {
		resample_fp(y, stretched, z, n);
		for (i = 0; i < n; i++) {
			samples[i] = (int16_t)(z[i] > 32767 ? 32767 : z[i] < -32768 ? -32768 : z[i]);
		}
		write_wav(outputPath, samples, n);
	}
done:
	free(z);
	free(y);
	free(samples);
}

/* ---- Robotization ---- */

/* In-place radix-2 FFT of length (a power of two); sign -1 forward, +1 inverse (unscaled). */
static void fft(double *re, double *im, int length, int sign)
{
	int i, j, k, half;
	double t, angle, wr, wi, ur, ui, xr, xi;
	for (i = 1, j = 0; i < length; i++) {
		for (k = length >> 1; j & k; k >>= 1) {
			j ^= k;
		}
		j |= k;
		if (i < j) {
			t = re[i]; re[i] = re[j]; re[j] = t;
			t = im[i]; im[i] = im[j]; im[j] = t;
		}
	}
	for (half = 1; half < length; half <<= 1) {
		angle = sign * M_PI / half;
		wr = cos(angle);
		wi = sin(angle);
		for (i = 0; i < length; i += 2 * half) {
			ur = 1;
			ui = 0;
			for (j = 0; j < half; j++) {
				xr = re[i + j + half] * ur - im[i + j + half] * ui;
				xi = re[i + j + half] * ui + im[i + j + half] * ur;
				re[i + j + half] = re[i + j] - xr;
				im[i + j + half] = im[i + j] - xi;
				re[i + j] += xr;
				im[i + j] += xi;
				t = ur * wr - ui * wi;
				ui = ur * wi + ui * wr;
				ur = t;
			}
		}
	}
}

/*
 * Each Hann-windowed frame keeps its magnitudes with every phase set to zero, which turns it into
 * one pulse, centred in the frame; the pulses overlap-added every ROBOT_HOP samples buzz at
 * 44100 / ROBOT_HOP Hz with the voice's spectral envelope.
 */
static void robotization(const char *inputPath, const char *outputPath)
{
	double w[ROBOT_FRAME], re[ROBOT_FRAME], im[ROBOT_FRAME], *y = NULL;
	/* Hann analysis and synthesis windows at a quarter-frame hop add up to 1.5. */
	const double gain = 1.0 / (1.5 * ROBOT_FRAME);
	long n, t, i, at;
	int16_t *samples = read_wav(inputPath, &n);
	if (samples == NULL || (y = calloc(n + 1, sizeof(double))) == NULL) {
		goto done;
	}
	hann(w, ROBOT_FRAME);
	for (t = ROBOT_HOP - ROBOT_FRAME; t < n; t += ROBOT_HOP) {
		for (i = 0; i < ROBOT_FRAME; i++) {
			re[i] = w[i] * AT(samples, n, t + i);
			im[i] = 0;
		}
		fft(re, im, ROBOT_FRAME, -1);
		for (i = 0; i < ROBOT_FRAME; i++) {
			re[i] = sqrt(re[i] * re[i] + im[i] * im[i]);
			im[i] = 0;
		}
		fft(re, im, ROBOT_FRAME, 1);
		for (i = 0; i < ROBOT_FRAME; i++) {
			at = t + i;
			if (at >= 0 && at < n) {
				/* The half-frame rotation moves the pulse from the frame's edge to its centre. */
				y[at] += w[i] * re[(i + ROBOT_FRAME / 2) % ROBOT_FRAME] * gain;
			}
		}
	}
	for (i = 0; i < n; i++) {
		samples[i] = clamp16(y[i]);
	}
	write_wav(outputPath, samples, n);
done:
	free(y);
	free(samples);
}

/* ---- JNI bindings of VoiceChangerActivity's static native methods ---- */

#define JNI_NAME(name) Java_com_pridero_android_voicechanger_VoiceChangerActivity_##name

JNIEXPORT void JNICALL JNI_NAME(Reversing)(JNIEnv *env, jclass cls, jstring input, jstring output,
		jstring temp, jint blockSize)
{
	const char *in = (*env)->GetStringUTFChars(env, input, NULL);
	const char *out = (*env)->GetStringUTFChars(env, output, NULL);
	const char *tmp = (*env)->GetStringUTFChars(env, temp, NULL);
	reversing(in, out, tmp, blockSize);
	(*env)->ReleaseStringUTFChars(env, temp, tmp);
	(*env)->ReleaseStringUTFChars(env, output, out);
	(*env)->ReleaseStringUTFChars(env, input, in);
}

static void call(JNIEnv *env, jstring input, jstring output, int effect, int parameter)
{
	const char *in = (*env)->GetStringUTFChars(env, input, NULL);
	const char *out = (*env)->GetStringUTFChars(env, output, NULL);
	if (effect < 3) {
		float_effect(in, out, effect, parameter);
	} else if (effect == 3) {
		pitch_shifting_fp(in, out, parameter);
	} else {
		robotization(in, out);
	}
	(*env)->ReleaseStringUTFChars(env, output, out);
	(*env)->ReleaseStringUTFChars(env, input, in);
}

JNIEXPORT void JNICALL JNI_NAME(Resampling)(JNIEnv *env, jclass cls, jstring input, jstring output,
		jint outSampleCount)
{
	call(env, input, output, 0, outSampleCount);
}

JNIEXPORT void JNICALL JNI_NAME(TimeStretching)(JNIEnv *env, jclass cls, jstring input, jstring output,
		jint stretchPercent)
{
	call(env, input, output, 1, stretchPercent);
}

JNIEXPORT void JNICALL JNI_NAME(PitchShifting)(JNIEnv *env, jclass cls, jstring input, jstring output,
		jint halfTone)
{
	call(env, input, output, 2, halfTone);
}

JNIEXPORT void JNICALL JNI_NAME(PitchShiftingFP)(JNIEnv *env, jclass cls, jstring input, jstring output,
		jint halfTone)
{
	call(env, input, output, 3, halfTone);
}

JNIEXPORT void JNICALL JNI_NAME(Robotization)(JNIEnv *env, jclass cls, jstring input, jstring output)
{
	call(env, input, output, 4, 0);
}
