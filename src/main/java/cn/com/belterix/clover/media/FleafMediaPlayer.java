/*
 * Generic contract for a player over a source type T. The caller binds a source, then drives
 * playback with play, pause, stop, next, prev or millisecond seeks, and events go to the one
 * listener that was set.
 */
package cn.com.belterix.clover.media;

/**
 * Plays the audio of one bound source at a time and reports to one listener.
 */
public interface FleafMediaPlayer<T> {
    void bindAudioSource(T t);

    T getBindedAudioSource();

    void play();

    boolean isPlaying();

    void stop();

    void pause();

    void next();

    void prev();

    /** Jumps ahead by the given milliseconds. */
    void forward(int time);

    /** Jumps back by the given milliseconds. */
    void rewind(int time);

    void setListener(MediaplayerListener<T> listener);
}
