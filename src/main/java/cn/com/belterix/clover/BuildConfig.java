package cn.com.belterix.clover;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.belterix.clover.bjzxx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bjzxx";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "3.7.0";
  public static final String DEFAULT_XMPP_HOST = "im.host.example";
  public static final String DEFAULT_XMPP_SERVERNAME = "im.host.example";
  public static final String FLEAF_BASE_URL = "http://i.host.example:10030/";
  public static final int DEFAULT_XMPP_PORT = 5222;
  public static final String JXT_CTB_SHARE_URL = "null";
  public static final String JXT_KTSL_SHARE_URL = "null";
  public static final String JXT_APP_BASE_URL = "null";
  public static final String M_CUSTOM_VERSON = "bjzxx";
  public static final String JXT_CENTER_BASE_URL = "null";
  public static final String XMPP_RESOURCE = "iphone-feedback";
}
