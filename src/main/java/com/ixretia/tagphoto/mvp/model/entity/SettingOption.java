/*
 * Builds settings menu rows from parallel resource arrays: a required string array of names, plus
 * optional icon, selected-icon and info arrays. A resource id of 0 skips that array. Each name,
 * icon and info entry is joined by its array index. Equality and hashing use the name only.
 */
package com.ixretia.tagphoto.mvp.model.entity;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.xuqiqiang.uikit.utils.ArrayUtils;

import java.io.Serializable;

public class SettingOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String info;
    private int icon;
    private int iconSelect;
    /**
     * Rows show an arrow unless a caller turns it off.
     */
    private boolean showArrow = true;
    private boolean hasMessage;

    /**
     * The shorter overloads pass 0 for the arrays they leave out, which makes the full version
     * skip them.
     */
    public static SettingOption[] getList(Resources r, int nameResId) {
        return getList(r, nameResId, 0, 0, 0);
    }

    public static SettingOption[] getList(Resources r, int nameResId, int iconResId) {
        return getList(r, nameResId, iconResId, 0, 0);
    }

    public static SettingOption[] getList(Resources r, int nameResId, int iconResId,
                                          int iconSelResId) {
        return getList(r, nameResId, iconResId, iconSelResId, 0);
    }

    /**
     * The name array sets the row count. An info array, if given, is read at every name index and
     * must be at least as long as the names. A missing icon entry becomes resource id 0 through
     * getResourceId's default. Both TypedArrays are recycled after the loop, so they are not used
     * after this method returns.
     */
    public static SettingOption[] getList(Resources r, int nameResId, int iconResId,
                                          int iconSelResId, int infoResId) {
        String[] nameArray = r.getStringArray(nameResId);
        TypedArray iconTypedArray = null;
        TypedArray iconSelTypedArray = null;
        String[] infoArray = null;
        if (iconResId != 0) {
            iconTypedArray = r.obtainTypedArray(iconResId);
        }
        if (iconSelResId != 0) {
            iconSelTypedArray = r.obtainTypedArray(iconSelResId);
        }
        if (infoResId != 0) {
            infoArray = r.getStringArray(infoResId);
        }
        SettingOption[] list = new SettingOption[nameArray.length];
        for (int i = 0; i < nameArray.length; i++) {
            SettingOption option = new SettingOption();
            option.setName(nameArray[i]);
            if (iconTypedArray != null)
                option.setIcon(iconTypedArray.getResourceId(i, 0));
            if (iconSelTypedArray != null)
                option.setIconSelect(iconSelTypedArray.getResourceId(i, 0));
            // An empty info array is skipped entirely, so no row gets info.
            if (!ArrayUtils.isEmpty(infoArray))
                option.setInfo(infoArray[i]);
            list[i] = option;
        }
        if (iconTypedArray != null)
            iconTypedArray.recycle();
        if (iconSelTypedArray != null)
            iconSelTypedArray.recycle();
        return list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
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

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    @Override
    public boolean equals(Object o) {
        // Two options match when their names are equal, including both null, whatever their icons
        // or info. hashCode uses the same name, so options stay consistent in hash-based
        // collections.
        if (o instanceof SettingOption) {
            return TextUtils.equals(name, ((SettingOption) o).name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
