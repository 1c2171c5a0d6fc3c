/*
 * One object serves two uses. The resource fields are read from server lists, and the xUtils db
 * annotations let the same object be stored in t_class_file as a transfer job. id is the primary
 * key, so the table holds one job per file id. paramas is @Transient and is not stored, so a job
 * reloaded from the table has no upload form fields until setParamas is called again.
 */
package cn.com.belterix.clover.manager.dto;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Map;

/**
 * A class file or course resource (Gson), and the entry of one download or upload job, stored so
 * that unfinished jobs can be reloaded.
 */
@Table(name = "t_class_file")
public class ClassFileDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	private String name;
	private String resName;
	private String suffix;
	private long size;
	/** seconds */
	private String dateline;
	private boolean online;
	private int isVip;
	private int fileType;
	private String uid;

	/** the module the job belongs to, see RemoteJob */
	private int modelId;
	private String url;
	/** "download" or "upload" */
	private String action;
	private String savePath;
	private String saveName;
	private String filePath;
	/** 0 not downloaded, 1 downloaded, 2 downloading */
	private int notityStatus;
	/** form fields sent with an upload */
	@Transient
	private Map<String, Object> paramas;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Seconds as text: parse it to a long and multiply by 1000 for a millisecond time.
	 */
	public String getDateline() {
		return dateline;
	}

	public boolean isOnline() {
		return online;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getNotityStatus() {
		return notityStatus;
	}

	public void setNotityStatus(int notityStatus) {
		this.notityStatus = notityStatus;
	}

	public Map<String, Object> getParamas() {
		return paramas;
	}

	public void setParamas(Map<String, Object> paramas) {
		this.paramas = paramas;
	}
}
