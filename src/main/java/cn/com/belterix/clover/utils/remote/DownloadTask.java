/*
 * Downloads one file described by a RemoteJob's ClassFileDTO on an AsyncTask background thread and
 * reports each outcome back to that job. The constructor copies the mode, URL and save location
 * from the DTO. onPreExecute signals the start, then doInBackground runs downloadFile.
 * downloadFile requests the URL, settles the expected size, streams the body into a temporary file
 * while updating the job's loaded size, and renames the file once the stream ends without
 * cancellation. Failures at each stage go to notifyErro.
 */
package cn.com.belterix.clover.utils.remote;

import android.os.AsyncTask;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;

import com.utils.StringUtils;

import http.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public class DownloadTask extends AsyncTask<Object, Object, Void> {

    private RemoteJob mJob;
    private String url;
    private String savePath;
    private String saveName;
    private String suffix;
    private int model;

    public DownloadTask(RemoteJob job) {
        mJob = job;
        ClassFileDTO entry = mJob.getClassFile();
        model = entry.getModelId();
        url = entry.getUrl();
        savePath = entry.getSavePath();
        saveName = entry.getSaveName();
        suffix = entry.getSuffix();
    }

    public void downloadFile() {
        Response response;
        try {
            // These four modes ask for an uncompressed body, strip any Authorization header and
            // send a different browser-style User-Agent from every other mode.
            if (model ==  RemoteJob.ENGLISH_FILE || model == RemoteJob.IFLYTEK_ONLINE_DISK_MODE
                    || model == RemoteJob.CLOUD_WEIKE_MODE|| model == RemoteJob.CLOUD_BEIKE_MODE) {
                response = OkHttpUtils.get()
                        .url(url)
                        .addHeader("Accept-Encoding", "identity")
                        .addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)")
                        .removeHeader("Authorization")
                        .build()
                        .synExecute();
            }else {
                response = OkHttpUtils.get()
                        .url(url)
                        .addHeader("User-Agent", "Mozilla/5.0 (compatible; MSIE 7.0; Windows NT 5.1)")
                        .build()
                        .synExecute();
            }
            // Any status other than 200, including other 2xx codes, counts as failure and nothing
            // is written to disk.
            if (response.code() != 200) {
                mJob.notifyErro();
                return;
            }

        } catch (IOException e) {
            mJob.notifyErro();
            return;
        }
        mJob.setTotalSize(response.body().contentLength());
        // contentLength is -1 when the server sends no length. Such a response is accepted only
        // when it carries a non-empty File-Mark header, and the size then comes from the DTO so
        // progress can still be computed.
        if (mJob.getTotalSize() <= 0) {
            String fileMark = response.header("File-Mark");
            if (StringUtils.isEmpty(fileMark)) {
                mJob.notifyErro();
                return;
            }
            mJob.setTotalSize(mJob.getClassFile().getSize());
        }

        OutputStream os = null;

        try {
            InputStream in = response.body().byteStream();
            if (in == null) {
                mJob.notifyErro();
                return;
            }

            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            // download into a .tmp file, renamed to the real name once complete
            String tempName = saveName;
            // For saveName report.pdf and suffix pdf this yields report, so bytes go to
            // report.tmp. RemoteManagerImpl rebuilds the same name to delete leftovers.
            tempName = tempName.replace("." + suffix, "");
            File saveFile = new File(saveDir, tempName + ".tmp");

            try {
                os = new FileOutputStream(saveFile);
                byte[] buffer = new byte[1024 * 4];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // A cancel flag set from another thread stops the loop between chunks. The
                    // partial .tmp file is left in place, and the rename and end notification are
                    // skipped.
                    if (mJob.isCancel())
                        break;
                    os.write(buffer, 0, len);
                    // Each chunk raises the job's loaded size, which recomputes the percentage and
                    // may notify observers.
                    mJob.setLoadedSize(mJob.getLoadedSize() + len);
                }
                os.flush();
                if (!mJob.isCancel()) {
                    File realSaveFile = new File(saveDir, saveName);
                    saveFile.renameTo(realSaveFile);
                    mJob.notifyLoadEnded();
                }
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        } catch (Exception e) {
            mJob.notifyErro();
        }
    }

    @Override
    protected void onPreExecute() {
        mJob.notifyLoadStarted();
    }

    @Override
    protected Void doInBackground(Object... params) {
        downloadFile();
        return null;
    }

}
