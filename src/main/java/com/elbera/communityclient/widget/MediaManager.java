/*
 * Keeps one shared MediaPlayer for local audio files. playSound creates it on first use, or resets
 * it to stop the clip in progress, then prepares synchronously and starts. pause and release act
 * on that same player, and after release the next playSound builds a fresh one.
 */
package com.elbera.communityclient.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放本地录音 (RecordButton 录下的文件) 的共用播放器. The screens pause it in onPause and
 * release it in onDestroy.
 */
public class MediaManager {

    private static MediaPlayer sPlayer;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (sPlayer == null) {
            sPlayer = new MediaPlayer();
            sPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Resetting returns the player to idle so the next playSound can set a new
                    // source; returning false makes MediaPlayer also call the completion listener.
                    mp.reset();
                    return false;
                }
            });
        } else {
            sPlayer.reset();
        }
        try {
            sPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            sPlayer.setOnCompletionListener(onCompletionListener);
            sPlayer.setDataSource(filePath);
            sPlayer.prepare();
            sPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        if (sPlayer != null && sPlayer.isPlaying()) {
            sPlayer.pause();
        }
    }

    public static void release() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
    }
}
