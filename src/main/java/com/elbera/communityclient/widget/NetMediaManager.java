package com.elbera.communityclient.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放网络上的语音 (跑腿订单详情): the player loads the address in the background and starts when
 * it is ready; when it ends the caller's completion listener runs. A failed load also ends the
 * clip, so the caller's view comes back.
 */
public class NetMediaManager {

    private static MediaPlayer sPlayer;

    public static void playSound(String url, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (sPlayer == null) {
            sPlayer = new MediaPlayer();
        } else {
            // Reset drops the previous stream, so a new data source can be set.
            sPlayer.reset();
        }
        try {
            sPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // With no OnErrorListener set, MediaPlayer reports a failed load by calling this
            // completion listener.
            sPlayer.setOnCompletionListener(onCompletionListener);
            sPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            sPlayer.setDataSource(url);
            // Returns at once; playback starts in onPrepared once the stream is ready.
            sPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
