/*
 * Holds one chat message, either received over XMPP or queued to be sent, and is persisted through
 * xUtils annotations into table t_message while also travelling inside Intents as a Serializable.
 * Identity rests on uuid alone, because equals and hashCode ignore every other field. Attachment
 * and system details are exchanged with an XmppBean: getXmppBean packs this message's media fields
 * into a fresh bean, and setXmppBean copies a parsed bean back, keeping some existing values when
 * the bean's are empty. cloneNew makes a shallow copy of a subset of fields.
 */
package cn.com.belterix.clover.service.xmpp;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.entity.XmppBean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Constraint;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * 表示从xmpp获得的消息,或要发送给xmpp得消息
 */
@Constraint(columns = "userid,uuid", name = "userServerId")
@Table(name = "t_message")
public class XmppMsg implements Serializable {

    /**
     * Kept fixed so that an XmppMsg put into an Intent extra, as XmppService reads back under key
     * "m", still deserializes against this class after it is recompiled.
     */
    private static final long serialVersionUID = -5784925111274269631L;
    @Id
    private long id;
    /**
     * The only field equals and hashCode look at, and the value XmppService sends as the packet's
     * "id" property and passes to sendFail to mark this message failed.
     */
    @Column
    private String uuid;// 与消息绑定的 uuid 值
    @Column
    private String userid;// 交流双方账号中自已的账号(包含服务器名称)
    @Column
    private String groupId; // 是群聊时的群id
    private String groupName;
    @Column
    private String friendid; // 单聊或群聊时的好友id,多聊的fid通过群id取
    @Column
    private String message; // 消息
    @Column
    private Date transtime;
    @Column
    private int type; // 0..1..10: 消息，0:自已发送的；1:自已收到的
    @Column
    // 0，1：未读，已读; 但是界面没有该假设
            private int isread;
    /**
     * A message built with the no-arg constructor starts at -2; the full constructor always
     * overwrites it with the passed value, and XmppService.sendFail passes 1 to the database tool
     * after a failed send.
     */
    @Column
    private int sendStatus = -2; // 消息发送状态 0：发送成功 1：发送失败; -2
    private int sys = 0;// 消息类型 1,2,3:系统消息；0：普通消息
    private String sysType;// 系统消息子类型：同步等等
    @Expose()
    @SerializedName("mc")
    @Column
    private int messageType; // 消息的数据类型

    private String userName;// 群消息时的发言人用户名
    @Transient
    private int notread;
    @Transient
    private boolean isPlayAudio;
    private boolean isDirectory;// 是否为文件夹
    private long length;// 文件长度
    private String source;// 图片和文件url
    private String name;// 图片和文件名称
    private String localPath;
    private String extras;// 扩展字段 人群操作等有需要，现在群主发出"运行操作"、加群(踢人给改群人名操作)
    private String thumbPath;// 文件的本地缩略图
    // 文件或图片的缩略图
    private String thumb;
    @Column
    private String rid; // sdn 文件有
    private int w;// 宽
    private int h;// 高
    private boolean isTrans;
    private int r;// 是否回执
    private int shieldStatus; // 屏蔽状态

    @Transient
    private String fromUid;
    @Transient
    private int groupMemberCount;
    /**
     * Starts at -1; cloneNew does not copy it, so a clone also starts at -1.
     */
    private int progress = -1;
    /**
     * Not stored, compared or cloned; setContent and getContent hand over the same map object
     * rather than a copy.
     */
    @Transient
    private HashMap<String, Object> content;

    public XmppMsg() {
        super();
    }

    /**
     * Sets only the persisted core fields; media, system and transient fields keep their defaults
     * (sys 0, progress -1), and sendStatus takes the passed value instead of -2.
     */
    public XmppMsg(String uuid,String userid,String groupId,String groupName,String friendid,String message,
            Date transtime,int type,int isread,int sendStatus,int messageType) {
        this.uuid = uuid;
        this.userid = userid;
        this.groupId = groupId;
        this.groupName=groupName;
        this.friendid = friendid;
        this.message = message;
        this.transtime = transtime;
        this.type = type;
        this.isread = isread;
        this.sendStatus = sendStatus;
        this.messageType = messageType;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public HashMap<String, Object> getContent() {
        return content;
    }

    public void setContent(HashMap<String, Object> content) {
        this.content = content;
    }

    public int getGroupMemberCount() {
        return groupMemberCount;
    }

    public void setGroupMemberCount(int groupMemberCount) {
        this.groupMemberCount = groupMemberCount;
    }

    public void setTrans(boolean isTrans) {
        this.isTrans = isTrans;
    }

    public boolean isTrans() {
        return isTrans;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getSysType() {
        return sysType;
    }

    public void setSysType(String sysType) {
        this.sysType = sysType;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getNotread() {
        return notread;
    }

    public void setNotread(int notread) {
        this.notread = notread;
    }

    public boolean isPlayAudio() {
        return isPlayAudio;
    }

    public void setPlayAudio(boolean isPlayAudio) {
        this.isPlayAudio = isPlayAudio;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getShieldStatus() {
        return shieldStatus;
    }

    public void setShieldStatus(int shieldStatus) {
        this.shieldStatus = shieldStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Returns the part of friendid before the first "@", e.g. "u1@srv" gives "u1" and "u1@srv@x"
     * also gives "u1". An id for which StringUtils.isEmpty holds is returned unchanged, and one
     * that starts with "@" is returned whole because indexOf must be above 0.
     */
    public String getfriendIdWithServerName() {
        String result = friendid;

        if (!StringUtils.isEmpty(friendid)
                && friendid.indexOf("@") > 0) {
            result = friendid.split("@")[0];
        }
        return result;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getTranstime() {
        return transtime;
    }

    public void setTranstime(Date transtime) {
        this.transtime = transtime;
    }

    /**
     * Builds a new bean from this message's media and system fields plus the host name read from
     * AppContext, so it throws a NullPointerException if getHost() returns null. The length value
     * fills two constructor arguments, and w, h and isTrans are set after construction;
     * isDirectory, userName and extras are not carried over.
     */
    public XmppBean getXmppBean() {
        XmppBean xb = new XmppBean(getMessageType(), getR(), getMessage(),
                getSource(), getName(), getThumb(), AppContext.getInstance()
                .getHost().getName(), getLength(), getLength(),
                getSys(), getSysType());
        xb.setW(w);
        xb.setH(h);
        xb.setTrans(isTrans);
        return xb;
    }

    /**
     * source, name, thumb, sys, isDirectory, w, h, isTrans and r are always overwritten, even with
     * null or 0. sysType, userName and extras change only when the bean's value is non-empty, and
     * length only when it is above 0, so a bean with length 0 leaves an earlier length of 2048 in
     * place. message and messageType are left untouched.
     */
    public void setXmppBean(XmppBean xb) {
        source = xb.getSource();
        name = xb.getName();
        thumb = xb.getThumb();
        sys = xb.getSys();
        isDirectory = xb.isDirectory();
        w = xb.getW();
        h = xb.getH();
        if (!StringUtils.isEmpty(xb.getSysType())) {
            sysType = xb.getSysType();
        }
        if (xb.getLength() > 0) {
            length = xb.getLength();
        }
        if (!StringUtils.isEmpty(xb.getUserName())) {
            userName = xb.getUserName();
        }
        if (!StringUtils.isEmpty(xb.getExtrasStr())) {
            extras = xb.getExtrasStr();
        }

        isTrans = xb.isTrans();
        r = xb.getR();
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Depends only on uuid to stay consistent with equals: 31 * 1 + uuid.hashCode(), or 31 when
     * uuid is null.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }

    /**
     * Two messages are equal when they have exactly the same class and matching uuids, with two
     * null uuids counting as a match; content, status and times are not compared, so a HashSet
     * keeps one message per uuid.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        XmppMsg other = (XmppMsg) obj;
        if (uuid == null) {
            if (other.uuid != null) {
                return false;
            }
        } else if (!uuid.equals(other.uuid)) {
            return false;
        }
        return true;
    }

    /**
     * groupName, source, thumb, thumbPath, localPath, length, w, h, rid, isDirectory, isTrans, r,
     * content and progress stay at their defaults in the clone. transtime is the same Date
     * instance, so changing that Date through one object shows in the other.
     */
    public XmppMsg cloneNew() {
        XmppMsg xMsg = new XmppMsg();

        xMsg.extras = extras;
        xMsg.friendid = friendid;
        xMsg.groupId = groupId;
        xMsg.id = id;
        xMsg.isread = isread;
        xMsg.message = message;
        xMsg.messageType = messageType;
        xMsg.name = name;
        xMsg.notread = notread;
        xMsg.sendStatus = sendStatus;
        xMsg.sys = sys;
        xMsg.sysType = sysType;
        xMsg.type = type;
        xMsg.transtime = transtime;
        xMsg.uuid = uuid;
        xMsg.userid = userid;
        xMsg.userName = userName;
        return xMsg;
    }

    /**
     * Prints only a few identifying fields; null values appear as "null".
     */
    @Override
    public String toString() {
        return "[groupName:"+groupName+";groupId:"+groupId+";name:"+name+";msg:"+message+";sysType:"+sysType+";sys:"+sys+";userid:"+userid+";messageType:"+messageType+"]";
    }
}
