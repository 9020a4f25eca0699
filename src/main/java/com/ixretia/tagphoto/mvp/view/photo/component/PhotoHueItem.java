/*
 * Plain mutable holder of two int icon values and a text label, with a getter and setter for each
 * and no validation, so a null text is stored and returned as given.
 */
package com.ixretia.tagphoto.mvp.view.photo.component;

public class PhotoHueItem {
    private int icon;
    private int iconSelect;
    private String text;

    public PhotoHueItem(int icon, int iconSelect, String text) {
        this.icon = icon;
        this.iconSelect = iconSelect;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIconSelect() {
        return iconSelect;
    }

    public void setIconSelect(int iconSelect) {
        this.iconSelect = iconSelect;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
