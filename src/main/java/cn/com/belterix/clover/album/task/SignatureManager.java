/*
 * An eagerly created single instance that passes each refreshed SignatureModel to the observers of
 * MsgObservable through freshSignature.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.album.model.SignatureModel;
import cn.com.belterix.clover.common.MsgObservable;

/**
 * 刷新签名，目前只是刷新自己的登录账号的签名
 *
 */
@Deprecated
public class SignatureManager extends MsgObservable{

	private static SignatureManager instance = new SignatureManager();
	
	public static SignatureManager getInstance(){
		return instance;
	}
	
	private SignatureManager(){};
	
	public void freshSignature(SignatureModel model){
		setChanged();
		notifyObservers(model);
	}
}
