package com.ixretia.tagphoto.mvp.model.entity;

import java.io.Serializable;

/**
 * A published share link and the text offered for copying or sharing it.
 */
public class ShareUrl implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String shareText;

    public String getUrl() {
        return url;
    }

    public String getShareText() {
        return shareText;
    }
}
