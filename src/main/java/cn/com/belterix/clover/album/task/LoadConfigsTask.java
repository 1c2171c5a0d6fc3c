/*
 * Loads the startup configuration in one request and spreads it over app state. Notice settings go
 * to the local database and NativeUtils, and the forum list replaces GroupInfoModel's groups. The
 * notice-center block sets the token and the host fields read by H5AppsFragment and stores a
 * message. The advertisement list is returned. A failed or missing response returns null, and any
 * exception is wrapped in AlbumConnectException and published.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.entity.Advertisement;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.view.fragment.H5AppsFragment;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 加载配置信息(启动界面因素等)
 */
public class LoadConfigsTask extends BaseTask<Void, List<Advertisement>>{

	@Override
	protected List<Advertisement> doInBackground(Void... params) {
		SettingApiImpl impl = new SettingApiImpl();
		try{
			// Asks for four sections in one comma-separated string, which PreloadBean then carries
			// as separate getters.
			String res = impl.preLoadConfig("ad,forum,notice_config,notice_center");
			//配置消息通知本地通知信息...
			PreloadBean config = new Gson().fromJson(res, PreloadBean.class);
			LogUtils.d("init");
			if(config != null){
				if(config.isSuccess()){
					initSettings(config.getNoticeConfig());
					if(config.getForumList() != null){
						//讨论组信息
						List<ForumDTO> fList = GroupInfoModel.sInstance.get().getGroupInfos();
						// Clearing and refilling keeps the same list instance that GroupInfoModel
						// hands out, so holders of that list see the new groups before
						// saveGroupInfos persists them.
						fList.clear();
						fList.addAll(config.getForumList());
						AppContext.getInstance().getSettingManager().saveGroupInfos();
					}
				}else{
					return null;
				}
			}
			// Reached when Gson produced no object, for example from an empty response body.
			if(config == null){
				return null;
			}
			//乐学服务器储存信息
			PreloadBean.NoticeCenterBean bean = config.getNoticeCenterMap();
			if(bean != null){
				// The server token is kept with a "Bearer " prefix so it can be sent as is; the
				// two host fields are built from the returned host names with fixed paths.
				Constants.leXueToken = "Bearer " + bean.getToken();
                H5AppsFragment.schoolhost =  "http://"+bean.getSchoolhost()+"/lexueserver";
                H5AppsFragment.districthost = "http://"+bean.getDistricthost()+"/cloudlexueserver";
            	try{
            		XmppDbTool tool = XmppDbTool.getInstance(mContext);
            		boolean f = tool.updateXmppMsg(bean.getMessage().convert());
            		if(f){
            			// The shared message counter goes up only when updateXmppMsg reports that
            			// it stored something.
            			XmppMsgController.appMsgCounter.incrementAndGet();
            		}
            	}catch(Exception e){
            		//统计消息入库
            	}
			}
			return config.getAdsList();
		}catch(Exception e){
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return null;
	}

	/**
	 * 本地账号通知设置
	 * @param config
	 */
	private void initSettings(NativeSetting config){
		AppContext app = AppContext.getInstance();
		// A fresh NativeSetting is filled for the host's user id from the server flags and written
		// with saveOrUpdate.
		NativeSetting native_ = new NativeSetting();
		native_.setUserId(app.getHost().getId());
		native_.setIsSoundRemind(config.isSoundRemind());
		native_.setIsVibrationRemind(config.isVibrationRemind());
		// The server's isTweenNotice value feeds the tweet flag.
		native_.setIsTweet(config.isTweenNotice());
		native_.setInfoNotice(config.isInfoNotice());
		native_.setGroupNotice(config.isGroupNotice());
		native_.setWeiKeNotice(config.isWeiKeNotice());
		native_.setHomeWorkNotice(config.isHomeWorkNotice());
		native_.setExamNotice(config.isExamNotice());
		native_.setAtMeNotice(config.isAtMeNotice());
		try {
			DbManager.getCloverDbUtils(mContext).saveOrUpdate(native_);
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
		// The setting is applied to NativeUtils even when the database write failed, because that
		// failure is only logged.
		NativeUtils.getInstance(app).setNativeSetting(native_);
	}

}
