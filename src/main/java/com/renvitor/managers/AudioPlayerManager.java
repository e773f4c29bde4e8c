package com.renvitor.managers;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one audio URL at a time (voice notes) with a single MediaPlayer.
 */
public class AudioPlayerManager {

    private static final String TAG = "AudioPlayerManager";

    private static AudioPlayerManager INSTANCE;

    private MediaPlayer mPlayer;
    private String mUrl;
    private boolean mPlaying;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public static synchronized AudioPlayerManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AudioPlayerManager();
        }
        return INSTANCE;
    }

    /**
     * Stops what plays, then prepares the URL in the background and starts it when ready. It
     * counts as playing from this call until stop or the end of the track.
     */
    public void play(String url, boolean looping) {
        stop();
        mUrl = url;
        mPlayer = new MediaPlayer();
        mPlaying = true;
        try {
            mPlayer.setDataSource(url);
            mPlayer.setLooping(looping);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp == mPlayer) {
                        mp.start();
                    }
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlaying = false;
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mp);
                    }
                }
            });
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + url, e);
            stop();
        }
    }

    /**
     * Stops and releases the player; the last URL is kept for getUrl.
     */
    public void stop() {
        mPlaying = false;
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // Not started yet
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * The URL last given to play, or null before the first one.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Called when the current track ends; replaces any earlier listener.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }
}
