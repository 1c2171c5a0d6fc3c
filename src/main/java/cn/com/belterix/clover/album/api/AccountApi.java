package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.PasscodeRetrieve;

/**
 * 
 * @description 账号相关Api
 */
public interface AccountApi {

	/**
	 * 通过旧密码更改密码
	 * @param oldPsw
	 * @param newPsw
	 * @return 请求结果
	 * @throws AlbumConnectException
	 */
	Result updatePassword(String oldPsw, String newPsw)
			throws AlbumConnectException;

	/**
	 * 请求验证码
	 * @param viewFlag
	 * @param userId
	 * @param mobile
	 * @return 请求结果
	 * @throws AlbumConnectException
	 */
	Result requestCaptcha(String viewFlag, String userId, String mobile)
			throws AlbumConnectException;

	/**
	 * 通过验证码更改手机
	 * @param mobile
	 * @param captcha
	 * @param shielding
	 * @return 请求结果
	 * @throws AlbumConnectException
	 */
	Result updateMobile(String mobile, String captcha, String shielding)
			throws AlbumConnectException;

	/**
	 * 通过短信验证码重置密码
	 * @param userId
	 * @param mobile
	 * @param captcha
	 * @return 请求结果
	 * @throws AlbumConnectException
	 */
	Result retrievePasswordBySms(String userId, String mobile, String captcha)
			throws AlbumConnectException;

	/**
	 * 通过邮箱重置密码
	 * @param userId
	 * @param email
	 * @return 请求结果
	 * @throws AlbumConnectException
	 */
	Result retrievePasswordByMail(String userId, String email)
			throws AlbumConnectException;

	/**更改邮箱
	 * @param email
	 * @return 请求结果
	 * @throws AlbumConnectException
	 */
	Result updateEmail(String email) throws AlbumConnectException;

	/**
	 * 获取密码找回信息
	 * @param account
	 * @param role
	 * @return 请求结果
	 * @throws AlbumConnectException
	 */
	PasscodeRetrieve getRetrieveInfo(String account, String role)
			throws AlbumConnectException;

}
