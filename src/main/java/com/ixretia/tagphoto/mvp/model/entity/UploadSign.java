package com.ixretia.tagphoto.mvp.model.entity;

import java.io.Serializable;

/**
 * Signed permission for one form upload: the form goes to host, the file is stored under the key
 * dir and is then found at host + "/" + dir.
 */
public class UploadSign implements Serializable {
    private static final long serialVersionUID = 1L;

    private String accessId;
    private String policy;
    private String signature;
    private String dir;
    private String host;

    public String getAccessId() {
        return accessId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getDir() {
        return dir;
    }

    public String getHost() {
        return host;
    }
}
