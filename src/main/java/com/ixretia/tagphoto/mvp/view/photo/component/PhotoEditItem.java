package com.ixretia.tagphoto.mvp.view.photo.component;

/**
 * One entry of an option bar: an icon (0 for a text-only entry) and a text (null for an icon-only
 * entry). on marks the entry as chosen, disabled makes it unclickable and vip marks a VIP feature.
 */
public class PhotoEditItem {
    private int icon;
    private String text;
    private boolean on;
    private boolean disabled;
    private boolean vip;

    public PhotoEditItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public PhotoEditItem(String text) {
        this(0, text);
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
