package com.ixretia.tagphoto.mvp.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * What the app keeps about one file of /camera, found by its file name (RealmUtils.getRMAsset):
 * its tags in the order they were attached, lock, memo, screenshot origin, auto-delete time (0 for
 * none) and how often it was viewed. used_amount came with schema version 2.
 */
public class RMAsset extends RealmObject {
    private String file_name;
    private RealmList<RMTag> tags = new RealmList<>();
    private boolean is_private;
    private long delete_date;
    private String file_desc;
    private boolean is_screenshot;
    private int used_amount;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public RealmList<RMTag> getTags() {
        return tags;
    }

    public boolean isIs_private() {
        return is_private;
    }

    public void setIs_private(boolean is_private) {
        this.is_private = is_private;
    }

    public long getDelete_date() {
        return delete_date;
    }

    public void setDelete_date(long delete_date) {
        this.delete_date = delete_date;
    }

    public String getFile_desc() {
        return file_desc;
    }

    public void setFile_desc(String file_desc) {
        this.file_desc = file_desc;
    }

    public boolean isIs_screenshot() {
        return is_screenshot;
    }

    public void setIs_screenshot(boolean is_screenshot) {
        this.is_screenshot = is_screenshot;
    }

    public int getUsed_amount() {
        return used_amount;
    }

    public void setUsed_amount(int used_amount) {
        this.used_amount = used_amount;
    }
}
