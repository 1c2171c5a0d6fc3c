/*
 * Holds the settings as plain fields with getters only. Booleans use is-getters, and every other
 * getter returns the stored value unchanged. The field types are mixed: some switches are
 * booleans, some ints and some Strings. Each caller must therefore test a flag by its own type,
 * for example comparing canJoinClass as a number but canBindAccount as text.
 */
package cn.com.belterix.clover.entity;

/**
 * School and account settings that come with the login reply (and after joining a school).
 */
public class Configs {

    private boolean createClass;
    private boolean createForum;
    private boolean publishEssay;
    private boolean newStructCourse;
    private boolean schoolNotice;
    private String fleafVersion;
    private String inviteCode;
    private String noticeSmsUser;
    private int essayDefaultPerm;
    private int authStatus;
    private boolean openReg;
    private String canBindAccount;
    private String isParentViewParent;
    private int canJoinClass;
    private int canModifyPwd;
    private boolean cloudSchool;
    /**
     * The underscore in the name is kept on both the field and its getter, getPlatform_token.
     */
    private String platform_token;
    /**
     * noticeContentCounter and noticeTitleCounter are ints, so they are 0 until set.
     */
    private int noticeContentCounter;
    private int noticeTitleCounter;

    public boolean isCreateClass() {
        return createClass;
    }

    public boolean isCreateForum() {
        return createForum;
    }

    public boolean isPublishEssay() {
        return publishEssay;
    }

    public boolean isNewStructCourse() {
        return newStructCourse;
    }

    public boolean isSchoolNotice() {
        return schoolNotice;
    }

    public String getFleafVersion() {
        return fleafVersion;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getNoticeSmsUser() {
        return noticeSmsUser;
    }

    public int getEssayDefaultPerm() {
        return essayDefaultPerm;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public boolean isOpenReg() {
        return openReg;
    }

    public String getCanBindAccount() {
        return canBindAccount;
    }

    public String getIsParentViewParent() {
        return isParentViewParent;
    }

    public int getCanJoinClass() {
        return canJoinClass;
    }

    public int getCanModifyPwd() {
        return canModifyPwd;
    }

    public boolean isCloudSchool() {
        return cloudSchool;
    }

    public String getPlatform_token() {
        return platform_token;
    }

    public int getNoticeContentCounter() {
        return noticeContentCounter;
    }

    public int getNoticeTitleCounter() {
        return noticeTitleCounter;
    }
}
