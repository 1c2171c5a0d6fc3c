/*
 * Read-only token fields and the children's entries. There are no setters, so values come from
 * code that writes the fields directly. The serialVersionUID fixed at 1 keeps a cached file
 * readable while the fields change compatibly.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The third-party (JXT) platform token of the logged-in user; cached as a file, hence Serializable.
 */
public class AuthTokenBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String access_Token;
    private String rest_Token;
    private String openId;
    private String appkey;
    /** seconds */
    private int expires_in;
    /**
     * Every ChildThirdBean must stay Serializable, or caching this object fails.
     */
    private List<ChildThirdBean> childOpenInfo;

    public String getAccess_Token() {
        return access_Token;
    }

    public String getRest_Token() {
        return rest_Token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAppkey() {
        return appkey;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public List<ChildThirdBean> getChildOpenInfo() {
        return childOpenInfo;
    }
}
