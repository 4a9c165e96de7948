/*
 * Plays PCM audio through an Android AudioTrack and runs l.b() on a background looper thread.
 * initTrack builds the track and a looper thread but does not start the thread; startPlayback
 * starts it, and the thread's first task is one l.b() call. Each writeSamples call made while not
 * paused posts one more such task to that thread's Handler. pause and resume only gate
 * writeSamples; they never stop the track.
 */
package com.elnezo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.cocos2dx.lib.l;

public final class AudioPlayer {
	private AudioTrack track;
	private volatile Handler handler;
	private Thread playThread;
	private boolean paused = false;

	/**
	 * Returns 1 on success. Returns 0 when bitsPerSample is not 8 or 16, when channelCount is not
	 * 1 or 2, or when the new track fails to initialize. Any earlier initialized track is stopped
	 * and released first.
	 */
	public final int initTrack(int sampleRate, int channelCount, int bitsPerSample, int bufferSize) {

		if (this.track != null && this.track.getState() == AudioTrack.STATE_INITIALIZED) {
			this.track.stop();
			this.track.release();
		}

		int outputFormat;

		if (bitsPerSample == 16) {
			outputFormat = AudioFormat.ENCODING_PCM_16BIT;

		} else {
			if (bitsPerSample != 8) {
				return 0;
			}

			outputFormat = AudioFormat.ENCODING_PCM_8BIT;
		}

		int outputChannels;

		if (channelCount == 2) {
			outputChannels = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

		} else {
			if (channelCount != 1) {
				return 0;
			}

			outputChannels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		}

		// A requested size below the platform minimum for this format is raised to it; for
		// example, 1024 with a minimum of 4096 gives 4096.
		bufferSize = Math.max(bufferSize,
				AudioTrack.getMinBufferSize(sampleRate, outputChannels, outputFormat));

		this.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, outputChannels,
				outputFormat, bufferSize, AudioTrack.MODE_STREAM);

		// A new streaming track must be initialized and still stopped, otherwise it is released
		// and 0 is returned.
		if (this.track.getState() != AudioTrack.STATE_INITIALIZED || this.track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			this.track.release();
			return 0;

		} else {
			this.track.play();
			// Ends the looper of the previous play thread before a new thread is built.
			if (this.handler != null)
				this.handler.getLooper().quit();
			// Created here but started by startPlayback. Once running, it stores its Handler in
			// the volatile field, which writeSamples and startPlayback read from other threads.
			this.playThread = new Thread() {
				@Override
				public final void run() {
					Looper.prepare();
					handler = new Handler();
					handler.post(new FlushTask());
					Looper.loop();
				}
			};

			return 1;
		}
	}

	/**
	 * Returns the bytes written, or 0 when paused or not playing. A negative value is an
	 * AudioTrack.write error code.
	 */
	public final int writeSamples(int bufferSize, byte[] buffer) {
		int bytesWritten = 0;
		if(!this.paused) {
			if (this.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				bytesWritten = this.track.write(buffer, 0x0, bufferSize);
			}
			if (this.handler != null)
				this.handler.post(new FlushTask());
		}

		return bytesWritten;
	}

	private final class FlushTask implements Runnable {
		@Override
		public final void run() {
			l.b();
		}
	}

	public final void startPlayback() {
		this.paused = false;
		// The first call starts the thread; while the thread is alive, later calls post one task
		// instead.
		if (!this.playThread.isAlive()) {
			this.playThread.start();
		} else if (this.handler != null) {
			this.handler.post(new FlushTask());
		}
	}

	public final void stopAndRelease() {
		if (this.track != null && this.track.getState() == AudioTrack.STATE_INITIALIZED) {
			this.track.stop();
			this.track.release();
		}
		this.track = null;
	}
	
	public final void pause() {
		this.paused = true;
	}
	
	public final void resume() {
		this.paused = false;
	}
}
