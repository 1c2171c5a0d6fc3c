/*
 * Maps one stored account to a row of tb_account for the xUtils database layer. id is the @Id key
 * and every other field is an @Column, read and written through plain getters and setters. Values
 * are kept exactly as set; no accessor converts or checks them.
 */
package cn.com.belterix.clover.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A local account saved on this device (table tb_account); role: 4 teacher, 5 parent,
 * 6 student, 7 admin.
 */
@Table(name = "tb_account")
public class Account {

    @Id
    private int id;
    @Column
    private String userId;
    @Column
    private String username;
    @Column
    private String name;
    /**
     * Stored in the column as whatever string the setter received.
     */
    @Column
    private String password;
    /**
     * Any int is accepted; nothing here limits it to the listed role codes.
     */
    @Column
    private int role;
    /**
     * director and ecampus are ints, so they are 0 on a new Account until set.
     */
    @Column
    private int director;
    @Column
    private String schoolId;
    /**
     * Kept as text, unlike the numeric role.
     */
    @Column
    private String status;
    @Column
    private int ecampus;
    @Column
    private String classId;
    @Column
    private String apps;
    @Column
    private String serverUsername;
    @Column
    private String currDate;
    @Column
    private String owenerId;
    /**
     * A long column that stays 0 until set.
     */
    @Column
    private long loadingLatestTime;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getDirector() {
        return director;
    }

    public void setDirector(int director) {
        this.director = director;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getEcampus() {
        return ecampus;
    }

    public void setEcampus(int ecampus) {
        this.ecampus = ecampus;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getApps() {
        return apps;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public String getServerUsername() {
        return serverUsername;
    }

    public void setServerUsername(String serverUsername) {
        this.serverUsername = serverUsername;
    }

    public String getCurrDate() {
        return currDate;
    }

    public void setCurrDate(String currDate) {
        this.currDate = currDate;
    }

    public void setOwenerId(String owenerId) {
        this.owenerId = owenerId;
    }

    public long getLoadingLatestTime() {
        return loadingLatestTime;
    }

    public void setLoadingLatestTime(long loadingLatestTime) {
        this.loadingLatestTime = loadingLatestTime;
    }
}
