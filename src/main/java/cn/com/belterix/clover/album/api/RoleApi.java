/*
 * Declares calls for role binding and parent–child linking. The first three take a Context; the
 * last three do not, and RoleApiImpl supplies the application context for them. Results are
 * response strings, and failures are HttpException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.exception.HttpException;

public interface RoleApi {
	
	//获取角色绑定信息接口 
	public String userBindList(Context context)throws HttpException;
	//终端用户绑定角色接口
    public String userBindRole(Context context,String role, long schoolId,String code, int relation)throws HttpException;
    //终端用户修改关系
    public String boundRelation(Context context,int relation)throws HttpException;
	//家长绑定孩子发短信接口 
	public String bindParentSendPhoneCaptcha(int relation,String mobile)throws HttpException;
	//家长绑定孩子接口 
	public String childBindParent(int relation,String mobile,
			String captcha,String childName)throws HttpException;
	//获取宝贝的家长信息接口 
	public String loadParentInfos()throws HttpException;
}
