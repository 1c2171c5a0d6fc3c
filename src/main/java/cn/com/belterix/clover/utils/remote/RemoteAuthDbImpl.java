package cn.com.belterix.clover.utils.remote;

import android.content.Context;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the jobs' DTOs in the Clover database (table t_class_file). The state is the DTO's
 * notityStatus: 2 while the job runs, then 1 when it finished or 0 when it failed.
 */
public class RemoteAuthDbImpl implements RemoteDb {

    private DbUtils mDb;

    public RemoteAuthDbImpl(Context context) {
        mDb = DbManager.getCloverDbUtils(context);
    }

    @Override
    public ArrayList<RemoteJob> getAllRemoteJobs() {
        ArrayList<RemoteJob> jobs = new ArrayList<RemoteJob>();
        try {
            List<ClassFileDTO> list = mDb.findAll(ClassFileDTO.class);
            for (ClassFileDTO dto : list) {
                RemoteJob job = new RemoteJob(0, dto);
                if (dto.getNotityStatus() == State.FINISHED.code) {
                    job.setProgress(100);
                }
                jobs.add(job);
            }
        } catch (DbException e) {
            LogUtils.e("load remote jobs: " + e.getMessage());
        }
        return jobs;
    }

    @Override
    public void setStatus(ClassFileDTO dto, State state) {
        dto.setNotityStatus(state.code);
        try {
            mDb.update(dto, "notityStatus");
        } catch (DbException e) {
            LogUtils.e("remote job status: " + e.getMessage());
        }
    }

    @Override
    public boolean addToLibrary(ClassFileDTO dto) {
        dto.setNotityStatus(2);
        try {
            mDb.saveOrUpdate(dto);
            return true;
        } catch (DbException e) {
            LogUtils.e("save remote job: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void remove(RemoteJob remoteJob) {
        try {
            mDb.delete(remoteJob.getClassFile());
        } catch (DbException e) {
            LogUtils.e("remove remote job: " + e.getMessage());
        }
    }
}
