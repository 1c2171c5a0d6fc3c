/*
 * Holds a user reply and converts it two ways. toAccount() copies the login fields into an
 * Account, and toContact() copies the same user into a ContactItem with a FoxBitmap avatar. Both
 * take the numeric role from getType(), so the two always agree on it. Fields neither converter
 * copies, such as credits, mobile and email, are read through their getters.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;

import com.media.FoxBitmap;
import com.tools.HttpUtils;

/**
 * A user as the server sends it: the login and register reply (with the account's settings) and
 * the entries of the receiver lists. No userId means the login was refused.
 */
public class ContactDTO {

    private boolean success;
    private String message;
    private String userId;
    private String username;
    private String name;
    /** teacher, parent, student, admin, system or district */
    private String role;
    private boolean director;
    private String schoolId;
    private String schoolName;
    private String status;
    private boolean ecampus;
    private String classId;
    private String apps;
    private String relation;
    private String vfsUrl;
    private String creditGet;
    private String creditLast;
    private String creditLevel;
    private String mobile;
    private String email;
    private String needConfirmEmail;
    private String currDate;
    private long loadingLatestTime;
    private Configs configs;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getApps() {
        return apps;
    }

    public String getRelation() {
        return relation;
    }

    public String getVfsUrl() {
        return vfsUrl;
    }

    public String getCreditGet() {
        return creditGet;
    }

    public String getCreditLast() {
        return creditLast;
    }

    public String getCreditLevel() {
        return creditLevel;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNeedConfirmEmail() {
        return needConfirmEmail;
    }

    public String getCurrDate() {
        return currDate;
    }

    public Configs getConfigs() {
        return configs;
    }

    /** The role as the app's contact type: 4 teacher, 5 parent, 6 student, 7 admin. */
    private int getType() {
        // Constant-first equals keeps a null role from throwing. "teacher", a null role and any
        // unlisted string all fall through to 4.
        if ("student".equals(role)) {
            return 6;
        } else if ("parent".equals(role)) {
            return 5;
        } else if ("admin".equals(role) || "system".equals(role) || "district".equals(role)) {
            return 7;
        }
        return 4;
    }

    public Account toAccount() {
        Account account = new Account();
        account.setUserId(userId);
        account.setOwenerId(userId);
        account.setName(name);
        account.setRole(getType());
        // Account stores both flags as ints, with true as 1 and false as 0; toContact keeps them
        // as booleans.
        account.setDirector(director ? 1 : 0);
        account.setSchoolId(schoolId);
        account.setStatus(status);
        account.setEcampus(ecampus ? 1 : 0);
        account.setClassId(classId);
        account.setApps(apps);
        account.setServerUsername(username);
        account.setCurrDate(currDate);
        account.setLoadingLatestTime(loadingLatestTime);
        // The role is stored only as its number. relation, vfsUrl, the credits, mobile, email and
        // configs are not copied into the Account.
        return account;
    }

    public ContactItem toContact() {
        ContactItem contact = new ContactItem();
        contact.setId(userId);
        contact.setName(name);
        contact.setUserName(username);
        // Unlike the Account, the contact keeps both the role text and its number.
        contact.setRole(role);
        contact.setType(getType());
        contact.setDirector(director);
        contact.setSchoolId(schoolId);
        contact.setStatus(status);
        contact.setEcampus(ecampus);
        contact.setClassId(classId);
        contact.setApps(apps);
        FoxBitmap photo = new FoxBitmap();
        photo.setId(userId);
        // The client is looked up by the bean name "httpUtils". When none is registered, the photo
        // keeps only its id and gets no URL.
        HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        if (httpUtils != null) {
            // Built from the client's current host and the user id, with the same
            // Constants.buildAvatarUrl that GroupItemViewHolder calls with
            // SettingManager.getBaseUrl().
            photo.setUrl(Constants.buildAvatarUrl(httpUtils.getHost(), userId));
        }
        contact.setPhoto(photo);
        return contact;
    }
}
