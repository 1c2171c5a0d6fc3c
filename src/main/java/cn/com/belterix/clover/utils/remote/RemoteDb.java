package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;

import java.util.ArrayList;

/**
 * Stored transfer jobs, so that finished ones are listed again after a restart.
 */
public interface RemoteDb {

    /** The stored state of a job, kept as the DTO's notityStatus (1 done, 0 not done). */
    enum State {
        FINISHED(1), ERRO(0);

        final int code;

        State(int code) {
            this.code = code;
        }
    }

    /** One job per stored DTO; a finished one has progress 100. */
    ArrayList<RemoteJob> getAllRemoteJobs();

    void setStatus(ClassFileDTO dto, State state);

    boolean addToLibrary(ClassFileDTO dto);

    void remove(RemoteJob remoteJob);
}
