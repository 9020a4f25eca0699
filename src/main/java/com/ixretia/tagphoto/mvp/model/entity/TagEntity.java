/*
 * Represents a tag by name, with its creation time and a photo count. convert copies stored RMTag
 * records into entities. Equality works against both TagEntity and RMTag through the name.
 */
package com.ixretia.tagphoto.mvp.model.entity;

import android.text.TextUtils;

import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.xuqiqiang.uikit.utils.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private long createTime;
    private int photoCount;

    public TagEntity(String name) {
        this.name = name;
    }

    /**
     * Returns a new, modifiable, empty list instead of null when the input is empty. Only name and
     * creation time are copied, so photoCount stays 0 until a caller sets it.
     */
    public static List<TagEntity> convert(List<RMTag> rmTags) {
        if (ArrayUtils.isEmpty(rmTags))
            return new ArrayList<>();
        List<TagEntity> tagEntities = new ArrayList<>();
        for (RMTag rmTag : rmTags) {
            TagEntity tagEntity = new TagEntity(rmTag.getName());
            tagEntity.setCreateTime(rmTag.getCreate_date());
            tagEntities.add(tagEntity);
        }
        return tagEntities;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches an RMTag by name so tag lists can be checked against stored records. Note that
        // RMTag's own equals is not affected by this.
        if (obj instanceof RMTag) {
            return TextUtils.equals(name, ((RMTag) obj).getName());
        } else if (obj instanceof TagEntity) {
            return TextUtils.equals(name, ((TagEntity) obj).name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the name, matching equals, so tags with the same name collide as expected in sets
        // and maps.
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "TagEntity{" +
                "name='" + name + '\'' +
                '}';
    }
}
