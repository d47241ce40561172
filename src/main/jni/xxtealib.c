/*
 * xxtealib: the native side of com.lanbelia.xxtea.BririVioXXTEA.
 * getEncode: XXTEA (corrected block TEA) over the UTF-8 bytes, the byte length kept in the last
 * word, then Base64. getDecode reverses it and returns NULL for input that does not decode.
 * This is the protocol encoding of the _secdata field; the stand-in server decodes it with the
 * same key.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define DELTA 0x9e3779b9
#define MX (((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[(p & 3) ^ e] ^ z))

static const uint32_t key[4] = { 0x69726962, 0x6f697672, 0x766f6d69, 0x21216569 };
static const char b64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static void btea(uint32_t *v, int n) {
	uint32_t y, z, sum;
	unsigned p, rounds, e;
	if (n > 1) {
		rounds = 6 + 52 / n;
		sum = 0;
		z = v[n - 1];
		do {
			sum += DELTA;
			e = (sum >> 2) & 3;
			for (p = 0; p < (unsigned) n - 1; p++) {
				y = v[p + 1];
				z = v[p] += MX;
			}
			y = v[0];
			z = v[n - 1] += MX;
		} while (--rounds);
	} else if (n < -1) {
		n = -n;
		rounds = 6 + 52 / n;
		sum = rounds * DELTA;
		y = v[0];
		do {
			e = (sum >> 2) & 3;
			for (p = n - 1; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= MX;
			}
			z = v[n - 1];
			y = v[0] -= MX;
			sum -= DELTA;
		} while (--rounds);
	}
}

static char *base64_encode(const unsigned char *in, size_t len) {
	char *out = malloc((len + 2) / 3 * 4 + 1), *o = out;
	size_t i;
	for (i = 0; i + 2 < len; i += 3) {
		*o++ = b64[in[i] >> 2];
		*o++ = b64[((in[i] & 3) << 4) | (in[i + 1] >> 4)];
		*o++ = b64[((in[i + 1] & 15) << 2) | (in[i + 2] >> 6)];
		*o++ = b64[in[i + 2] & 63];
	}
	if (i < len) {
		*o++ = b64[in[i] >> 2];
		if (i + 1 < len) {
			*o++ = b64[((in[i] & 3) << 4) | (in[i + 1] >> 4)];
			*o++ = b64[(in[i + 1] & 15) << 2];
		} else {
			*o++ = b64[(in[i] & 3) << 4];
			*o++ = '=';
		}
		*o++ = '=';
	}
	*o = 0;
	return out;
}

static unsigned char *base64_decode(const char *in, size_t *len) {
	size_t n = strlen(in), i;
	unsigned char *out = malloc(n / 4 * 3 + 3);
	uint32_t acc = 0;
	int bits = 0;
	*len = 0;
	for (i = 0; i < n; i++) {
		const char *c = in[i] == ' ' ? strchr(b64, '+') : strchr(b64, in[i]);
		if (in[i] == '=') break;
		if (!c || !in[i]) { free(out); return NULL; }
		acc = (acc << 6) | (uint32_t) (c - b64);
		bits += 6;
		if (bits >= 8) {
			bits -= 8;
			out[(*len)++] = (unsigned char) (acc >> bits);
		}
	}
	return out;
}

JNIEXPORT jstring JNICALL Java_com_lanbelia_xxtea_BririVioXXTEA_getEncode(JNIEnv *env, jobject self, jstring text) {
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	size_t len = strlen(s), words = (len + 3) / 4 + 1, i;
	uint32_t *v = calloc(words < 2 ? 2 : words, 4);
	unsigned char *bytes = malloc(words * 4);
	char *out;
	jstring result;
	for (i = 0; i < len; i++) v[i / 4] |= (uint32_t) (unsigned char) s[i] << ((i % 4) * 8);
	v[words - 1] = (uint32_t) len;
	(*env)->ReleaseStringUTFChars(env, text, s);
	btea(v, (int) words);
	for (i = 0; i < words * 4; i++) bytes[i] = (unsigned char) (v[i / 4] >> ((i % 4) * 8));
	out = base64_encode(bytes, words * 4);
	result = (*env)->NewStringUTF(env, out);
	free(v);
	free(bytes);
	free(out);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_lanbelia_xxtea_BririVioXXTEA_getDecode(JNIEnv *env, jobject self, jstring text) {
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	size_t n, i, words, len;
	unsigned char *bytes = base64_decode(s, &n);
	uint32_t *v;
	char *plain;
	jstring result = NULL;
	(*env)->ReleaseStringUTFChars(env, text, s);
	if (!bytes || n < 8 || n % 4) { free(bytes); return NULL; }
	words = n / 4;
	v = calloc(words, 4);
	for (i = 0; i < n; i++) v[i / 4] |= (uint32_t) bytes[i] << ((i % 4) * 8);
	btea(v, -(int) words);
	len = v[words - 1];
	if (len <= (words - 1) * 4) {
		plain = malloc(len + 1);
		for (i = 0; i < len; i++) plain[i] = (char) (v[i / 4] >> ((i % 4) * 8));
		plain[len] = 0;
		result = (*env)->NewStringUTF(env, plain);
		free(plain);
	}
	free(v);
	free(bytes);
	return result;
}
