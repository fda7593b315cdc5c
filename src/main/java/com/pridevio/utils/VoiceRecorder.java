/*
 * Records a voice note (AMR) into a folder, for the topic screens' hold-to-record buttons.
 */
package com.pridevio.utils;

import android.media.MediaRecorder;

import com.pridevio.log.Logger;

import java.io.File;

/**
 * One recording at a time: setOutputDir, then start(fileName) … stop(). getAmplitude gives the
 * loudness since the last call on a 0–12 scale (the volume icons of the recording popup).
 */
public class VoiceRecorder {

	/** getMaxAmplitude's range (0–32767) divided into 12 steps. */
	private static final double AMPLITUDE_STEP = 32767 / 12.0;

	private String outputDir = "";
	private MediaRecorder recorder;

	public VoiceRecorder() {
	}

	/** The folder the recordings are written to (made if missing). */
	public void setOutputDir(String dir) {
		outputDir = dir == null ? "" : dir;
		if (outputDir.length() > 0 && !outputDir.endsWith(File.separator)) {
			outputDir = outputDir + File.separator;
		}
		File folder = new File(outputDir);
		if (outputDir.length() > 0 && !folder.isDirectory() && !folder.mkdirs()) {
			Logger.debug("VoiceRecorder: cannot make " + outputDir);
		}
	}

	/** Starts recording into outputDir + fileName; a recording still running is stopped first. */
	public void start(String fileName) {
		stop();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(outputDir + fileName);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Logger.debug("VoiceRecorder: cannot record " + outputDir + fileName + ": " + e);
			recorder.release();
			recorder = null;
		}
	}

	/** Loudness since the last call, 0 (silence or not recording) to 12. */
	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		try {
			return recorder.getMaxAmplitude() / AMPLITUDE_STEP;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Ends the recording and frees the microphone. Returns whether a recording was written: false
	 * when none is running (also when start failed) or when stopping it fails.
	 */
	public boolean stop() {
		if (recorder == null) {
			return false;
		}
		boolean written = true;
		try {
			recorder.stop();
		} catch (Exception e) {
			Logger.debug("VoiceRecorder: stop failed: " + e);
			written = false;
		}
		recorder.release();
		recorder = null;
		return written;
	}
}
