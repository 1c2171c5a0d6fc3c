/*
 * Maps an integer action code to a newly constructed task object for the album tools. Callers pick
 * one of the ACTION_ constants and pass it with a Context to getTaskInstance, which returns a
 * fresh BaseTask on each call or null for an unknown code.
 */
package cn.com.belterix.clover.album.tools;

import android.content.Context;

import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.CheckAccountTask;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.album.task.FindUserListTask;
import cn.com.belterix.clover.album.task.FindUserLiveTask;
import cn.com.belterix.clover.album.task.HonourWallTask;
import cn.com.belterix.clover.album.task.LoadAdInfoTask;
import cn.com.belterix.clover.album.task.RefreshVoteTask;
import cn.com.belterix.clover.album.task.SearchSchoolTask;
import cn.com.belterix.clover.album.task.SelectCourseTask;
import cn.com.belterix.clover.album.task.UpdateSignTask;

public class TaskFactory {

    /**
     * Codes run from 0x0 to 0x0a but 0x02 is not assigned, so passing 2 falls to the default
     * branch and yields null.
     */
    public static final int ACTION_SELECT_COURSE = 0x0;
    public static final int ACTION_FIND_USER = 0x01;
    public static final int ACTION_FIND_USER_LIVE = 0x03;
    public static final int ACTION_FIND_FROFILE = 0x04;
    public static final int ACTION_FIND_HONOUR_WALL = 0x05;

    public static final int ACTION_UPDATE_SIGN = 0x06;
    public static final int ACTION_REFRESH_VOTE = 0x07;

    /**
     * The tasks for this code and ACTION_CHECK_ACCOUNT are built without the Context, so the cxt
     * argument is ignored for them.
     */
    public static final int ACTION_LOAD_AD = 0x08;
    public static final int ACTION_CHECK_ACCOUNT = 0x09;
    public static final int ACTION_SEARCH_SCHOOL = 0x0a;

    /**
     * 获取任务的实例
     */
    public static BaseTask<?, ?> getTaskInstance(Context cxt, int action) {
        // Stays null unless a case matches, so callers must null-check the result before using it.
        BaseTask<?, ?> task = null;
        // A new task is created on every call, so two calls with the same action never share
        // state. Example: getTaskInstance(cxt, 0x0a) builds a SearchSchoolTask, while
        // getTaskInstance(cxt, 0x0b) returns null.
        switch (action) {
            case ACTION_FIND_USER :
        	task = new FindUserListTask(cxt);
        	break;
            case ACTION_FIND_USER_LIVE :
        	task = new FindUserLiveTask(cxt);
        	break;
            case ACTION_FIND_FROFILE :
        	task = new FindProfileTask(cxt);
        	break;
            case ACTION_FIND_HONOUR_WALL :
        	task = new HonourWallTask(cxt);
        	break;
            case ACTION_SELECT_COURSE :
        	task = new SelectCourseTask(cxt);
        	break;
            case ACTION_UPDATE_SIGN :
        	task = new UpdateSignTask(cxt);
        	break;
            case ACTION_LOAD_AD :
        	task = new LoadAdInfoTask();
        	break;
            case ACTION_CHECK_ACCOUNT :
        	task = new CheckAccountTask();
        	break;
            case ACTION_SEARCH_SCHOOL :
        	task = new SearchSchoolTask(cxt);
        	break;
            case ACTION_REFRESH_VOTE :
        	task = new RefreshVoteTask(cxt);
        	break;
            default :
        	break;
        }
        return task;
    }

}
