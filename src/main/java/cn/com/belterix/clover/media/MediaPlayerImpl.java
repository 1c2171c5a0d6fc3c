/*
 * Plays one bound audio item at a time through an Android MediaPlayer, downloading the item first
 * when no local file is found. play() checks for the file on disk. If it is missing,
 * prepareAndPlay hands the media to the download manager and records the requesting item in
 * downloadHistory. The download callbacks post messages to VoiceHandler, which calls play() again
 * on success or reports the failure. Once the file exists, build() creates and prepares an
 * InternalMediaPlayer tagged with its item. While playing, mUpdateTimeTask sends progress in whole
 * seconds to the listener.
 */
package cn.com.belterix.clover.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.utils.Constants;

import com.lidroid.xutils.util.LogUtils;
import com.media.FoxAudio;
import com.media.FoxMedia;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayerImpl<T extends MediaSource> implements FleafMediaPlayer<T> {

    /**
     * Message codes that VoiceHandler switches on; the download callbacks send them.
     */
    private static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS   = 0 ;
    private static final int VIEW_STATE_VOICE_DOWNLOAD_FAILED    = 1 ;

    private FoxAudio  audio ;
    /**
     * The currently bound source; audio holds its FoxAudio, or null when nothing is bound.
     */
    private T              item ;
    /**
     * Keyed by media id, this maps a pending download to the item that asked for it, so a failure
     * can be reported against that item; the entry is removed when the download succeeds or the
     * file already exists.
     */
    private Map<String, T> downloadHistory = new HashMap<String, T>();

    /**
     * The player that currently holds native resources, or null; cleanMedia releases it and clears
     * the field.
     */
    private MediaPlayerImpl<T>.InternalMediaPlayer mCurrentMediaPlayer ;
    private MediaplayerListener<T>                 mPlayerListener     ;

    private HttpUtils                   httpUtils ;
    /**
     * Carries both the download result messages and the progress runnable, so play() and the
     * listener callbacks run on the thread that built this object.
     */
    private VoiceHandler                mHandler  ;
    private MediaDownloadManager        manager   ;

    public MediaPlayerImpl(){
        manager = MediaDownloadManager.getInstance(AppContext.getInstance());
        // Clears the manager's file-download and file-save listeners; the media-download listener
        // is set on each prepareAndPlay call.
        manager.setOnFileDownloadListener(null).setOnFileSaveListener(null) ;
        mHandler = new VoiceHandler(this) ;
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    @Override
    public void bindAudioSource(T t) {
        // Binding neither stops nor rebuilds the current player; play() detects the change by
        // comparing the bound item with mCurrentMediaPlayer.item.
        this.item = t ;
        if (t!=null) {
            this.audio = t.getAudioSource();
        } else {
            this.audio = null ;
        }
    }

    @Override
    public T getBindedAudioSource() {
        return item ;
    }

    private void prepareAndPlay(){
        if(mPlayerListener!=null)mPlayerListener.onVoicePrepare();
        // When the audio has no URL, one is built from the HTTP host and the media through
        // Constants.buildAudioUrl.
        if(!TextUtils.isEmpty(audio.getUrl()))
            audio.setUrl(audio.getUrl());
        else {
            String realUrl = Constants.buildAudioUrl(httpUtils.getHost(), audio);
            audio.setUrl(realUrl);
        }
        manager.setOnMediaDownloadListener(new MediaDownloadManager.OnVoiceDownloadListener<FoxMedia>() {
            @Override
            public void onMediaDownloaded(FoxMedia media) {
                downloadHistory.remove(media.getId()) ;
                Message msg = new Message() ;
                msg.obj = media ;
                msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS ;
                // On success play() runs again; it plays whatever item is bound at that moment,
                // which may differ from the item that was downloaded.
                mHandler.sendMessage(msg);
            }

            @Override
            public void onMediaAlreadyExist(FoxMedia media) {
                downloadHistory.remove(media.getId()) ;
            }

            @Override
            public void onVoiceDownloadFailed(FoxMedia media) {
                // Nothing is reported unless the failed media id was recorded by a request.
                MediaSource source = downloadHistory.get(media.getId()) ;
                if(source!=null){
                    Message msg = new Message() ;
                    msg.obj = source ;
                    msg.what = VIEW_STATE_VOICE_DOWNLOAD_FAILED ;
                    mHandler.sendMessage(msg) ;
                }
            }
        }) ;
        manager.download(audio) ;
        // The bound item is stored under the audio's id, so the failure callback can pass that
        // item to notifyVoicePlayFailed.
        downloadHistory.put(audio.getId(), item) ;
    }

    @Override
    public void play(){
        if(audio==null){
            LogUtils.e("voice resources is null");
            return ;
        }

        // audioFileIsExit can also fill in the audio's file name and uri, and build() then reads
        // that uri.
        if(!audioFileIsExit(audio)) {
            prepareAndPlay() ;
            return ;
        }

        if(mCurrentMediaPlayer==null)
            mCurrentMediaPlayer = build(item) ;

        // The comparison is by reference. When the bound item changed, the old player is stopped
        // (the listener gets onVoiceStop for the old item) and a player is built for the new one.
        if(mCurrentMediaPlayer!=null&&item!=mCurrentMediaPlayer.item){
            cleanMedia(mCurrentMediaPlayer.item);
            mCurrentMediaPlayer = build(item);
        }

        // build returns null when the uri is empty or prepare fails, and then nothing starts.
        if(mCurrentMediaPlayer!=null){
            // The progress timer restarts and start() is called only when the player is not
            // already playing; onVoiceStart is sent in either case.
            if(!mCurrentMediaPlayer.isPlaying()) {
                mHandler.removeCallbacks(mUpdateTimeTask) ;
                mHandler.postDelayed(mUpdateTimeTask, 1000) ;
                mCurrentMediaPlayer.start();
            }
            if(mPlayerListener!=null)mPlayerListener.onVoiceStart();
        }
    }


    /**
     * Returns null when the item has no uri. When prepare() throws IOException, failure is
     * reported, the player is released and null is returned.
     */
    private MediaPlayerImpl<T>.InternalMediaPlayer build(T item){
        MediaPlayerImpl<T>.InternalMediaPlayer mediaPlayer = new InternalMediaPlayer();

        String path = item.getAudioSource().getUri() ;
        if(StringUtils.isEmpty(path)){
            if(mPlayerListener!=null)
                mPlayerListener.onVoiceStreamError();
            // stop() releases any current player for the bound item and cancels progress updates.
            stop();
            mediaPlayer = null ;
        }else{
            mediaPlayer.item = item ;
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion stop() releases this player and sends onVoiceStop for the
                    // bound item.
                    stop() ;
                }
            });
            try {
                mediaPlayer.setDataSource(item.getAudioSource().getUri());
                // prepare() blocks until the file is ready; only an IOException is caught below.
                // The duration in milliseconds is copied to the source only when it is positive.
                mediaPlayer.prepare();
                if(mediaPlayer.getDuration()>0){
                    item.getAudioSource().setDuration(mediaPlayer.getDuration());
                }
            } catch (IOException e) {
                notifyVoicePlayFailed(item) ;
                mediaPlayer.release();
                mediaPlayer = null ;
            }
        }

        return mediaPlayer ;
    }

    @Override
    public boolean isPlaying(){
        return mCurrentMediaPlayer==null?false : mCurrentMediaPlayer.isPlaying() ;
    }

    @Override
    public void stop() {
        // The listener is told about the bound item, not about the item the player was built for.
        cleanMedia(item);
        mHandler.removeCallbacks(mUpdateTimeTask) ;
    }

    @Override
    public void pause() {
        if(mCurrentMediaPlayer != null &&
                mCurrentMediaPlayer.isPlaying()){
            // The player is kept, so a later play() finds it not playing and resumes it with
            // start().
            mCurrentMediaPlayer.pause();
            if(mPlayerListener!=null)mPlayerListener.onVoicePause();
            mHandler.removeCallbacks(mUpdateTimeTask) ;
        }
    }

    @Override
    public void next() {        }

    @Override
    public void prev() {        }

    @Override
    public void forward(int time){
        if(mCurrentMediaPlayer!=null)
            mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition()+time);
    }

    @Override
    public void rewind(int time) {
        if(mCurrentMediaPlayer!=null)
            mCurrentMediaPlayer.seekTo(mCurrentMediaPlayer.getCurrentPosition()-time);
    }

    private void cleanMedia(T item){
        if(mCurrentMediaPlayer!=null){
            // stop() throws IllegalStateException in some player states; the exception is logged,
            // and the finally block still notifies the listener, releases the player and clears
            // the field.
            try {
                mCurrentMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtils.e(e.getMessage());
            } finally {
                if(mPlayerListener!=null)
                    mPlayerListener.onVoiceStop(item);
                mCurrentMediaPlayer.release();
                mCurrentMediaPlayer = null ;
            }
        }
    }

    private void notifyVoicePlayFailed(T item){
        if(mPlayerListener!=null) {
            mPlayerListener.onVoiceStop(item);
            mPlayerListener.onVoiceStreamError();
        }
    }

    /**
     * With a uri set, this checks that path. Otherwise the name is the file name or the id. A name
     * with exactly one dot gets its extension replaced by suffix, so "abc.amr" with suffix "mp3"
     * becomes "abc.mp3". Any other name gets suffix appended, so "a.b.c" becomes "a.b.c.mp3".
     */
    private boolean audioFileIsExit(FoxMedia foxMedia) {
        boolean exits = false ;
        if(!TextUtils.isEmpty(foxMedia.getUri())) {
            exits = FileUtils.isFileExist(foxMedia.getUri());
        }else {
            String currentFileSavePath = foxMedia.getFilePath();
            String currentFileSaveName = foxMedia.getFileName();
            if(StringUtils.isEmpty(currentFileSaveName))
                currentFileSaveName=foxMedia.getId();
            String[] strs = currentFileSaveName.split("[.]");
            if(strs!=null&&strs.length==2){
                if(foxMedia.suffix.startsWith("."))
                    currentFileSaveName = strs[0]+foxMedia.suffix;
                else
                    currentFileSaveName = strs[0]+ "."+ foxMedia.suffix;
            }else{
                if(foxMedia.suffix.startsWith("."))
                    currentFileSaveName += foxMedia.suffix;
                else
                    currentFileSaveName += "."+ foxMedia.suffix;
            }
            foxMedia.setFileName(currentFileSaveName);
            // The path and the name are joined with no separator, so the file path must end with
            // one.
            foxMedia.setUri(currentFileSavePath + foxMedia.getFileName());
            File file = new File(foxMedia.getUri());
            exits=file.exists();
        }
        return exits;
    }

    @Override
    public void setListener(MediaplayerListener<T> l) {
        mPlayerListener = l ;
    }

    /**
     * Runs on mHandler and reschedules itself every 100 ms while a listener is set. Position is
     * reported in integer seconds, so 2500 ms is sent as 2.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (mPlayerListener != null) {
                if (mCurrentMediaPlayer != null) {
                    mPlayerListener.onVoiceProgress(mCurrentMediaPlayer.getCurrentPosition() / 1000);
                }
                mHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * A MediaPlayer that remembers the item it was built for; play() uses this to detect a change
     * of item.
     */
    private class InternalMediaPlayer extends MediaPlayer{
        private T item ;
    }

    /**
     * Static and holding the player only weakly, so pending messages do not keep the player alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class VoiceHandler extends Handler {

        WeakReference<MediaPlayerImpl> mediaImplReference;

        public VoiceHandler(MediaPlayerImpl mediaImpl){
            mediaImplReference = new WeakReference<MediaPlayerImpl>(mediaImpl) ;
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayerImpl   mMediaPlay = mediaImplReference.get() ;
            if(mMediaPlay != null) {
                switch (msg.what) {
                    case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
                        if(mMediaPlay!=null){
                            mMediaPlay.play();
                        }
                        break;
                    case VIEW_STATE_VOICE_DOWNLOAD_FAILED:
                        if(msg.obj!=null&&mMediaPlay!=null) {
                            mMediaPlay.notifyVoicePlayFailed((MediaSource)msg.obj);
                        }
                        break;
                }
            }
        }
    }
}
