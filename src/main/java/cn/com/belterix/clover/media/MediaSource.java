/*
 * Exposes the one audio clip that an item carries for playback.
 */
package cn.com.belterix.clover.media;

import com.media.FoxAudio;

/**
 * Something that carries an audio clip a FleafMediaPlayer can play.
 */
public interface MediaSource {
    FoxAudio getAudioSource();
}
