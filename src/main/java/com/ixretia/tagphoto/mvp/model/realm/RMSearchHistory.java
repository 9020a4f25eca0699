package com.ixretia.tagphoto.mvp.model.realm;

import io.realm.RealmObject;

/**
 * One search text of SearchActivity, found by name; use_date is when it was last searched.
 */
public class RMSearchHistory extends RealmObject {
    private String name;
    private long use_date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUse_date(long use_date) {
        this.use_date = use_date;
    }
}
