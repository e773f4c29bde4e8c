package com.renvitor.sinch;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the ringing tone the caller hears while the call is progressing. The tone is generated,
 * so no sound file is needed.
 */
public class AudioPlayer {

    private ToneGenerator mProgressTone;

    public AudioPlayer(Context context) {
    }

    /**
     * Restarts the tone if it is already playing; it plays on the voice-call stream until stopped.
     */
    public void playProgressTone() {
        stopProgressTone();
        mProgressTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
        mProgressTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    /**
     * Stops and releases the tone; safe to call when nothing plays.
     */
    public void stopProgressTone() {
        if (mProgressTone != null) {
            mProgressTone.stopTone();
            mProgressTone.release();
            mProgressTone = null;
        }
    }
}
