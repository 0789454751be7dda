/*
 * Holds one lazily created instance with plain getters and setters. Every field is null until some
 * screen sets it, and nothing here keeps the values beyond the process.
 */
package com.app.Myglobal;

import java.util.List;

/**
 * Values shared by the screens of one app process: the signed-in user on the phone, the TV's id
 * and power state on the TV.
 */
public class myGlobalVariables {

    private static myGlobalVariables instance;

    private String userId;
    private String email;
    private String name;
    private String avatar;
    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getGroupNames.
     */
    private List<String> groupNames;
    private String nbMessagesNonLus;
    private String tvId;
    private String power;

    private myGlobalVariables() {
    }

    /**
     * Synchronized so that two threads asking first still get the same instance; reads and writes
     * of the fields themselves are not synchronized.
     */
    public static synchronized myGlobalVariables getInstance() {
        if (instance == null) {
            instance = new myGlobalVariables();
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<String> getGroupNames() {
        return groupNames;
    }

    public void setGroupNames(List<String> groupNames) {
        this.groupNames = groupNames;
    }

    public void setnbMessagesNonLus(String nbMessagesNonLus) {
        this.nbMessagesNonLus = nbMessagesNonLus;
    }

    public String getTvId() {
        return tvId;
    }

    public void setTvId(String tvId) {
        this.tvId = tvId;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }
}
