package stub.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in server of the app's backend: the `_secdata` protocol encoding, the same as
 * src/main/jni/xxtealib.c. UTF-8 bytes packed little-endian into words, one more word with the byte
 * length, XXTEA (btea) with the app's key, unpacked little-endian, standard Base64.
 */
public final class XXTEA {

	private static final int DELTA = 0x9e3779b9;
	private static final int[] KEY = { 0x69726962, 0x6f697672, 0x766f6d69, 0x21216569 };

	private XXTEA() {
	}

	public static String encode(String text) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		int n = (b.length + 3) / 4 + 1;
		int[] v = new int[n];
		for (int i = 0; i < b.length; i++) {
			v[i >>> 2] |= (b[i] & 0xff) << ((i & 3) << 3);
		}
		v[n - 1] = b.length;
		if (n > 1) {
			encrypt(v);
		}
		return Base64.getEncoder().encodeToString(toBytes(v));
	}

	/** The plain text, or null when the input does not decode. A space stands for '+'. */
	public static String decode(String text) {
		byte[] b;
		try {
			b = Base64.getDecoder().decode(text.replace(' ', '+').replace("\r", "").replace("\n", ""));
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (b.length < 8 || b.length % 4 != 0) {
			return null;
		}
		int n = b.length / 4;
		int[] v = new int[n];
		for (int i = 0; i < b.length; i++) {
			v[i >>> 2] |= (b[i] & 0xff) << ((i & 3) << 3);
		}
		decrypt(v);
		int len = v[n - 1];
		if (len < 0 || len > (n - 1) * 4) {
			return null;
		}
		byte[] plain = new byte[len];
		System.arraycopy(toBytes(v), 0, plain, 0, len);
		return new String(plain, StandardCharsets.UTF_8);
	}

	/** Decodes and splits "k=v&k=v" (values raw, as the app appends them); empty when undecodable. */
	public static Map<String, String> decodeParams(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String plain = text == null ? null : decode(text);
		if (plain != null) {
			for (String pair : plain.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(pair.substring(0, i), pair.substring(i + 1));
				}
			}
		}
		return map;
	}

	private static byte[] toBytes(int[] v) {
		byte[] out = new byte[v.length * 4];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
		}
		return out;
	}

	private static int mx(int sum, int y, int z, int p, int e) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (KEY[(p & 3) ^ e] ^ z));
	}

	private static void encrypt(int[] v) {
		int n = v.length;
		int rounds = 6 + 52 / n;
		int sum = 0;
		int z = v[n - 1];
		int y;
		do {
			sum += DELTA;
			int e = (sum >>> 2) & 3;
			int p;
			for (p = 0; p < n - 1; p++) {
				y = v[p + 1];
				z = v[p] += mx(sum, y, z, p, e);
			}
			y = v[0];
			z = v[n - 1] += mx(sum, y, z, p, e);
		} while (--rounds > 0);
	}

	private static void decrypt(int[] v) {
		int n = v.length;
		int rounds = 6 + 52 / n;
		int sum = rounds * DELTA;
		int y = v[0];
		int z;
		do {
			int e = (sum >>> 2) & 3;
			int p;
			for (p = n - 1; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mx(sum, y, z, p, e);
			}
			z = v[n - 1];
			y = v[0] -= mx(sum, y, z, p, e);
			sum -= DELTA;
		} while (--rounds > 0);
	}
}
