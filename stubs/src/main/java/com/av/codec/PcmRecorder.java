/*
 * Replacement for the app's native-backed recorder (its library can't be had here): while
 * recording, reads 8 kHz mono 16-bit audio from the microphone in 320-byte buffers and hands each
 * to the talk service with its loudness, 0 for silence down to -45 for full scale.
 */
package com.av.codec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixrimex.app.base.TalkService;

public class PcmRecorder implements Runnable {
	private static final int SAMPLE_RATE = 8000;
	private static final int FRAME_BYTES = 320;
	private final TalkService talkService;
	private volatile boolean isRecording;

	public PcmRecorder(TalkService talkService) {
		this.talkService = talkService;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	@Override
	public void run() {
		int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, FRAME_BYTES * 4));
		try {
			record.startRecording();
			byte[] buffer = new byte[FRAME_BYTES];
			while (isRecording) {
				int read = record.read(buffer, 0, FRAME_BYTES);
				if (read > 0 && isRecording) {
					talkService.sendRecordData(buffer, read, loudness(buffer, read));
				}
			}
			record.stop();
		} finally {
			record.release();
		}
	}

	/** -10 * log10 of the samples' root mean square, clamped to 0 .. -45. */
	static double loudness(byte[] pcm, int len) {
		int samples = len / 2;
		if (samples == 0) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i < samples; i++) {
			short sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
			sum += (double) sample * sample;
		}
		double rms = Math.sqrt(sum / samples);
		if (rms <= 1) {
			return 0;
		}
		return -Math.min(45, 10 * Math.log10(rms));
	}
}
