/*
 * Declares contact and friend operations for a given account. They cover logging in to an Account,
 * searching users, sending, listing and deciding friend applications, removing friends, fetching
 * new friends, deciding group applications and loading a user's contacts. Each group of calls
 * declares its own checked exception, so callers handle them per method: album-side calls declare
 * AlbumConnectException, group and contact loading declare HttpException, and login declares
 * ContactLoginException.
 */
package cn.com.belterix.lechat.core.service;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.clover.model.Addfriend;
import cn.com.belterix.clover.model.ApplyListResult;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.NewFriend;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Receivers;
import cn.com.belterix.lechat.core.exception.ContactLoginException;

import java.util.List;

public interface ContactService {
    Account login(String adapter,String account,Context context)throws ContactLoginException;
    List<Addfriend> searchUsers(String userName)throws AlbumConnectException;
    String dealFriendApply(String applyId,boolean isPass)throws AlbumConnectException;
    ApplyListResult getApplyList(String friendId)throws AlbumConnectException;
    Result removeFriend(String frinedId)throws AlbumConnectException;
    List<NewFriend> getNewFriends(boolean pull,String checkTime)throws AlbumConnectException;
    /**
     * Unlike dealFriendApply, this takes a numeric group id alongside the apply id and declares
     * HttpException instead of AlbumConnectException.
     */
    String handleGroupApply(long groupId,String applyId,boolean isPass)throws HttpException;
    Result postFriendApply(String userId,String message)throws  AlbumConnectException;
    void initJXTData(String userId, String userName, Context context,ContactDTO contactDTO)throws HttpException;
    Receivers loadContacts(String userId,Context context)throws HttpException;
    List<ContactItem> loadRelativeContacts(String userId,Context context) throws HttpException;
}
