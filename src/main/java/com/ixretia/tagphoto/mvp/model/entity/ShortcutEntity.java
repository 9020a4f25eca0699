/*
 * Holds one shortcut's settings as a plain mutable bean with a getter and setter for each field;
 * nothing checks the values, so any int for type or deleteDay is kept as given. Only equals and
 * hashCode have logic, and both read only id.
 */
package com.ixretia.tagphoto.mvp.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera shortcut: name, scene type, tags given to its photos, auto-delete days (0 = off) and
 * lock. Cached as JSON under "shortcut_<id>"; equality goes by id alone.
 */
public class ShortcutEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private int type;
    private int deleteDay;
    private boolean lock;
    private List<TagEntity> tags = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeleteDay() {
        return deleteDay;
    }

    public void setDeleteDay(int deleteDay) {
        this.deleteDay = deleteDay;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public List<TagEntity> getTags() {
        return tags;
    }

    public void setTags(List<TagEntity> tags) {
        this.tags = tags;
    }

    @Override
    public boolean equals(Object o) {
        // Shortcuts with the same id are equal even when name, type, lock or tags differ, so
        // contains or remove on a list finds an edited copy of a stored shortcut.
        return o instanceof ShortcutEntity && id == ((ShortcutEntity) o).id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which matches equals: for example, any shortcut with id 7 hashes
        // to 7.
        return id;
    }
}
