package com.ixretia.tagphoto.mvp.model.entity;

import java.io.Serializable;

/**
 * The signed-in user as the backend sends it and as the app caches it under "userInfo". Logged in
 * means a non-empty token.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private String phone;
    private String nickname;
    private String avatar;
    private String token;
    private boolean isVip;
    private boolean isNew;
    private String endTime;

    public long getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * VIP end date as formatted text.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
