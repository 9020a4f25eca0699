package com.ixretia.tagphoto.mvp.model.entity;

import java.io.Serializable;

/**
 * Message posted by the VIP web page: type "navigate" opens page, anything else asks to pay price.
 */
public class PayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String page;
    private String price;

    public String getType() {
        return type;
    }

    public String getPage() {
        return page;
    }

    public String getPrice() {
        return price;
    }
}
