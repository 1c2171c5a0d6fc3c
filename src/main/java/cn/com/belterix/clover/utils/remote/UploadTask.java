/*
 * Posts the file at a DTO's path together with the DTO's parameters on an AsyncTask background
 * thread. Progress reports are copied into the RemoteJob, and the upload ends with notifyLoadEnded
 * or notifyErro.
 */
package cn.com.belterix.clover.utils.remote;

import android.os.AsyncTask;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;
import com.utils.StringUtils;

import http.WebCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadTask extends AsyncTask<Object, Object, Void> {
	private HttpUtils httpUtils;
    private RemoteJob mJob;
    private String url;
    String serverResponse;
    private String filePath;
    private Map<String, Object> params;

    public UploadTask(RemoteJob job) {
        mJob = job;
        ClassFileDTO entry = mJob.getClassFile();
        url = entry.getUrl();
        filePath = entry.getFilePath();
        params = entry.getParamas();
        // WEIKE_ID uploads get a fresh uuid parameter each time a task is built, written into the
        // map obtained from the DTO.
        if (RemoteJob.WEIKE_ID == entry.getModelId()) {
            params.put("uuid", StringUtils.getUUID());
        }
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    public void uploadFile() {
    	Map<String,File> files = new HashMap<>();
    	files.put(filePath, new File(filePath));
        try {
            serverResponse = httpUtils.postWithProgress(url, params, files, new WebCallback.SimpleCallback<Object>() {
					@Override
					public boolean onProgress(long total, long current) {
						mJob.setTotalSize(total);
						mJob.setLoadedSize(current);
						if(mJob.isCancel())
							return false;
						return true;
					}
    			}, mJob);
            mJob.notifyLoadEnded();
        } catch (HttpException e) {
            // An HttpException whose message is exactly stop produces no error notification, while
            // any other message reports an error.
            if (!"stop".equals(e.getMessage())) {
                mJob.notifyErro();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        mJob.notifyLoadStarted();
    }

    @Override
    protected Void doInBackground(Object... args) {
        uploadFile();
        return null;
    }
}
