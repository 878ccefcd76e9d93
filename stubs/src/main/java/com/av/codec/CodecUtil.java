/*
 * Replacement for the app's native audio codec (its library can't be had here): encodes 16-bit
 * little-endian PCM to G.711 A-law, one byte a sample.
 */
package com.av.codec;

public class CodecUtil {
	private static final int[] SEG_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

	/** A-law keeps no state between frames: nothing to set up. */
	public static void initCodec() {
	}

	public static void unInitCodec() {
	}

	/**
	 * @return the number of bytes written to out: one per 16-bit sample of the first len bytes
	 */
	public static int encode(byte[] pcm, int len, byte[] out) {
		int samples = len / 2;
		for (int i = 0; i < samples; i++) {
			short sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
			out[i] = linearToALaw(sample);
		}
		return samples;
	}

	static byte linearToALaw(short pcm) {
		int value = pcm >> 3;
		int mask;
		if (value >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			value = -value - 1;
		}
		int seg = 0;
		while (seg < SEG_END.length && value > SEG_END[seg]) {
			seg++;
		}
		if (seg >= SEG_END.length) {
			return (byte) (0x7F ^ mask);
		}
		int aval = seg << 4;
		aval |= seg < 2 ? (value >> 1) & 0x0F : (value >> seg) & 0x0F;
		return (byte) (aval ^ mask);
	}
}
