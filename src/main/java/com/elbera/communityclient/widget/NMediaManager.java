package com.elbera.communityclient.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放网络上的语音 (维修订单详情): the player loads the address in the background and starts when
 * it is ready; completion and errors go to the caller's listeners.
 */
public class NMediaManager {

    private static MediaPlayer sPlayer;

    public static void playSound(String url, MediaPlayer.OnCompletionListener onCompletionListener,
                                 MediaPlayer.OnErrorListener onErrorListener) {
        if (sPlayer == null) {
            sPlayer = new MediaPlayer();
        } else {
            // Reset drops the previous stream and its state, so a new data source can be set.
            sPlayer.reset();
        }
        try {
            sPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            sPlayer.setOnCompletionListener(onCompletionListener);
            // The caller's error listener decides what a failed load does. If it returns false,
            // MediaPlayer runs the completion listener as well.
            sPlayer.setOnErrorListener(onErrorListener);
            sPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            sPlayer.setDataSource(url);
            // prepareAsync returns at once, and onPrepared starts playback when the stream is
            // ready, so the caller's thread never waits on the network.
            sPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
