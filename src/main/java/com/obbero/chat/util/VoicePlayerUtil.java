/*
 * Plays audio from a path or URL through one MediaPlayer held in a static field, so every instance
 * drives the same player. A working order is: construct, set listeners, call setUrl to reset, load
 * and prepare, then call play or pause. stop releases the player and clears the field, after which
 * isMediaPlayDestory reports true until a constructor makes a new one.
 */
package com.obbero.chat.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.SeekBar;

import java.io.IOException;

/**
 *
 * 功能描述：音频播放类
 */
public class VoicePlayerUtil {
    private static MediaPlayer mediaPlayer;   // 媒体播放器对象

    /**
     * Always replaces the shared player, releasing the previous one; the seekbar argument is not
     * used.
     */
    public VoicePlayerUtil(SeekBar seekbar) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // 设置播放音频流类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Reuses an existing shared player, keeping its listeners and loaded source; it only creates
     * one when none exists, such as after stop.
     */
    public VoicePlayerUtil() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    // 加入音频缓存监听器
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        // These setters and play/pause do nothing if stop() has run and no new instance was made.
        if (mediaPlayer != null) mediaPlayer.setOnBufferingUpdateListener(listener);
    }

    // 加入播放完成监听器
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer != null) mediaPlayer.setOnCompletionListener(listener);
    }

    // 加入播放准备事件监听器
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if (mediaPlayer != null) mediaPlayer.setOnPreparedListener(listener);
    }

    // 播放
    public void play() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    // 加载音频url，准备播放
    public void setUrl(String contentUrl) throws IllegalArgumentException, SecurityException, IllegalStateException,
            IOException {
        if (mediaPlayer != null) {
            // reset returns the player to idle so setDataSource is allowed even while a clip is
            // loaded or playing; prepare blocks until the source is ready and throws IOException
            // if it cannot be read.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(contentUrl);
            mediaPlayer.prepare();
        }
    }

    // 暂停播放
    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    //停止播放
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Clearing the field after release keeps later calls from touching a released player
            // and lets the no-argument constructor create a fresh one.
            mediaPlayer = null;
        }
    }

    public boolean isMediaPlayDestory() {
        return mediaPlayer == null;
    }
}
