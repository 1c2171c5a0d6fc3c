/*
 * Keeps the in-memory list of group forums in one shared instance, filled lazily from the settings
 * cache and replaced by refreshes from the server. getGroupInfos loads the saved copy once, on the
 * first call that finds the list empty. refresh either runs the fetch on the caller's thread or
 * hands it to the app executor. Each successful fetch replaces the list, rebuilds contact search
 * items and saves the list back to settings.
 */
package cn.com.belterix.clover.common;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.utils.Singleton;

import com.google.gson.Gson;
import com.utils.CollectionUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GroupInfoModel implements Runnable {
	
    public static final Singleton<GroupInfoModel> sInstance = new Singleton<GroupInfoModel>() {
        @Override
        protected GroupInfoModel create() {
            return new GroupInfoModel();
        }
    };
    
    /**
     * Cleared after the first cache load attempt, so an empty cache is not read again.
     */
    private boolean needLoadCache = true;
    private final CopyOnWriteArrayList<ForumDTO> groupInfos = new CopyOnWriteArrayList<ForumDTO>();
    
    private GroupInfoModel() {
        // do nothing
    }
    
    public List<ForumDTO> getGroupInfos() {
        if(groupInfos.size() == 0 && needLoadCache) {
            List<ForumDTO> groupInfos = AppContext.getInstance().getSettingManager().getGroupInfos();
            if (!CollectionUtils.isEmpty(groupInfos)) {
            	this.groupInfos.clear();
            	this.groupInfos.addAll(groupInfos);
            }
            needLoadCache = false;
        }
        return groupInfos;
    }
    
    public void refresh(boolean sync) {
        if(sync) {
            run();
        } else {
            AppContext.getInstance().getExecutor().execute(this);
        }
    }

    @Override
    public void run() {
        // Concurrent refreshes run one at a time; readers skip the lock and iterate a snapshot of
        // the copy-on-write list.
        synchronized (groupInfos) {
            SettingApiImpl api = new SettingApiImpl();
            try {
                // Any exception from fetching or parsing is swallowed, leaving the current list
                // unchanged.
                String jsonResult = api.preLoadConfig("forum");
                PreloadBean config = new Gson().fromJson(
                        jsonResult, PreloadBean.class);
                if(config != null && config.getForumList() != null) {
                    groupInfos.clear();
                    groupInfos.addAll(config.getForumList());
                    AppContext.getInstance().initContactSearchItems(false);
                    AppContext.getInstance().getSettingManager()
                            .saveGroupInfos();
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

}
