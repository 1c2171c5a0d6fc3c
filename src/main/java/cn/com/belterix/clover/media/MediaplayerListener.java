/*
 * Callbacks fired as a clip prepares, starts, advances, pauses, stops with its source, or fails
 * while streaming.
 */
package cn.com.belterix.clover.media;

/**
 * Playback events of a FleafMediaPlayer; progress comes in whole seconds.
 */
public interface MediaplayerListener<T> {
    boolean onVoicePrepare();

    boolean onVoiceStart();

    void onVoiceChanged();

    void onVoiceProgress(int seconds);

    void onVoiceStop(T t);

    void onVoicePause();

    void onVoiceStreamError();
}
