/*
 * Builds gallery items from files on disk and merges in stored metadata. The public parse(File)
 * entry point accepts an image, a video, or a directory that becomes a set of child items. It
 * looks up the item's Realm record by file name for locks, tags, description and delete time. An
 * item whose delete time has passed has its record and file removed, and no entity is returned.
 * Identity, hashing and toString all rest on filePath.
 */
package com.ixretia.tagphoto.mvp.model.entity;

import android.text.TextUtils;

import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.view.main.component.QuickPhotoEntity;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.orhanobut.logger.Logger;
import com.cyletec.imageviewer.IPhotoEntity;
import com.xuqiqiang.scalebox.GalleryBoxAdapter;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.FileUtils;
import com.xuqiqiang.uikit.utils.MimeUtils;
import com.xuqiqiang.uikit.utils.ObjectUtils;

import io.realm.Realm;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoEntity implements Serializable, IPhotoEntity, GalleryBoxAdapter.IPhotoEntity {
    private static final long serialVersionUID = 1L;
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_SET = 2;

    private String filePath;
    private String displayFilePath;
    private String fileName;
    private boolean isLock;
    private long deleteTime;
    private int type;
    /**
     * Starts as an empty list so callers get a non-null list even when no Realm record sets tags.
     */
    private List<TagEntity> tags = new ArrayList<>();
    /**
     * Set only for TYPE_SET items and null otherwise.
     */
    private List<PhotoEntity> children;
    private String desc;
    private long createTime;
    private long lastModifyTime;
    private boolean isScreenshot;
    private int usedAmount;

    /**
     * Returns null for a missing file, a file that is neither image nor video, or an empty set.
     * When child is true, nested directories are also rejected, so sets are only one level deep.
     * Child items skip the Realm lookup, so only top-level items carry metadata or are purged.
     */
    private static PhotoEntity parse(File file, boolean child) {
        if (!file.exists())
            return null;
        int type;
        String filePath = file.getPath();
        String displayFilePath;
        List<PhotoEntity> children = null;
        if (file.isDirectory()) {
            if (child)
                return null;
            type = TYPE_SET;
            File[] files = file.listFiles();
            if (ArrayUtils.isEmpty(files)) {
                return null;
            }
            // Sorts oldest-modified first, so the set's cover (displayFilePath) is the oldest
            // usable child.
            Arrays.sort(files, (file1, file2) ->
                    Long.compare(file1.lastModified(), file2.lastModified()));
            children = new ArrayList<>();
            for (File childFile : files) {
                PhotoEntity entity = parse(childFile, true);
                if (entity != null)
                    children.add(entity);
            }
            if (ArrayUtils.isEmpty(children))
                return null;
            displayFilePath = children.get(0).getDisplayFilePath();
        } else {
            String mimeType = MimeUtils.getUrlMIMEType(filePath);

            // Classifies by substring of the MIME type guessed from the path. A type containing
            // neither "image" nor "video" yields null.
            if (mimeType.contains("image")) {
                type = TYPE_IMAGE;
                displayFilePath = filePath;
            } else if (mimeType.contains("video")) {
                type = TYPE_VIDEO;
                displayFilePath = filePath;
            } else {
                return null;
            }
        }

        PhotoEntity photoEntity = new PhotoEntity();
        photoEntity.setFilePath(filePath);
        photoEntity.setDisplayFilePath(displayFilePath);
        photoEntity.setType(type);
        photoEntity.setChildren(children);

        String fileName = file.getName();
        photoEntity.setFileName(fileName);
        if (!child) {
            Realm realm = RealmUtils.getInstance();
            if (realm != null) {
                RMAsset rmAsset = RealmUtils.getRMAsset(realm, fileName);
                if (rmAsset != null) {
                    Logger.d("rmAsset:" + rmAsset);
                    // A delete date of 0 means none is set. A positive date earlier than now means
                    // the item has expired.
                    if (rmAsset.getDelete_date() > 0 && rmAsset.getDelete_date() < System.currentTimeMillis()) {
                        // delete file
                        Logger.d("_delete_ file:" + file.getPath());
                        // Deletes the record directly when a transaction is already open, and
                        // otherwise lets RealmUtils.deleteRMAsset handle it.
                        if (realm.isInTransaction()) {
                            rmAsset.deleteFromRealm();
                        } else {
                            RealmUtils.deleteRMAsset(fileName, null);
                        }
                        FileUtils.delete(file);
                        return null;
                    }
                    photoEntity.setLock(rmAsset.isIs_private());
                    photoEntity.setDeleteTime(rmAsset.getDelete_date());
                    photoEntity.setDesc(rmAsset.getFile_desc());
                    photoEntity.setTags(TagEntity.convert(rmAsset.getTags()));
                    photoEntity.setScreenshot(rmAsset.isIs_screenshot());
                    photoEntity.setUsedAmount(rmAsset.getUsed_amount());
                }
            }
        }

        long lastModifyTime = file.lastModified();
        photoEntity.setLastModifyTime(lastModifyTime);

        long createTime = 0;
        try {
            // Takes the text between the second-last underscore and the last dot as a timestamp.
            // For "IMG_<8 digits>_<6 digits>.jpg" the last underscore is at 12, the one before it
            // at 3, and the dot at 19. That gives substring(4, 19), the 15-character "<8
            // digits>_<6 digits>" part, which matches "yyyyMMdd_HHmmss". With fewer than two
            // underscores, tPos ends at -1 and no parse is tried.
            int tPos = fileName.lastIndexOf("_");
            if (tPos >= 0) {
                tPos = fileName.lastIndexOf("_", tPos - 1);
            }
            if (tPos >= 0) {
                int tEnd = fileName.lastIndexOf(".");
                if (tEnd < 0) {
                    tEnd = fileName.length();
                }
                String time = fileName.substring(tPos + 1, tEnd);
                createTime = TimeUtils.parseTime(time, "yyyyMMdd_HHmmss");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A name without a usable timestamp, or a failed parse, falls back to the file's
        // last-modified time.
        if (createTime == 0)
            createTime = lastModifyTime;
        photoEntity.setCreateTime(createTime);
        return photoEntity;
    }

    public static PhotoEntity parse(File file) {
        return parse(file, false);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDisplayFilePath() {
        return displayFilePath;
    }

    public void setDisplayFilePath(String displayFilePath) {
        this.displayFilePath = displayFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    /**
     * Counts the whole days left until deleteTime, plus one. With 36 hours left, 1.5 truncates to
     * 1, giving 2. With exactly 24 hours left, the 100 ms offset gives 0.999…, so the result is 1
     * and not 2.
     */
    public int getDeleteDay() {
        return (int) ((deleteTime - System.currentTimeMillis() - 100) / (24 * 60 * 60 * 1000d)) + 1;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<PhotoEntity> getChildren() {
        return children;
    }

    public void setChildren(List<PhotoEntity> children) {
        this.children = children;
    }

    public List<TagEntity> getTags() {
        return tags;
    }

    public void setTags(List<TagEntity> tags) {
        this.tags = tags;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * Changes the file's timestamp on disk first. Both time fields are updated only if the file
     * exists and the change succeeded. Otherwise it returns false and leaves them unchanged.
     */
    public boolean setTime(long time) {
        File file = new File(filePath);
        if (file.exists() && file.setLastModified(time)) {
            createTime = time;
            lastModifyTime = time;
            return true;
        }
        return false;
    }

    public boolean isScreenshot() {
        return isScreenshot;
    }

    public void setScreenshot(boolean screenshot) {
        isScreenshot = screenshot;
    }

    public int getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(int usedAmount) {
        this.usedAmount = usedAmount;
    }

    /**
     * Copies every field. The tags and children lists are shared by reference, so later edits to
     * either list show in both entities.
     */
    public void cloneEntity(PhotoEntity photoEntity) {
        filePath = photoEntity.filePath;
        displayFilePath = photoEntity.displayFilePath;
        fileName = photoEntity.fileName;
        isLock = photoEntity.isLock;
        deleteTime = photoEntity.deleteTime;
        type = photoEntity.type;
        desc = photoEntity.desc;
        createTime = photoEntity.createTime;
        lastModifyTime = photoEntity.lastModifyTime;
        isScreenshot = photoEntity.isScreenshot;
        usedAmount = photoEntity.usedAmount;
        tags = photoEntity.tags;
        children = photoEntity.children;
    }

    @Override
    public boolean equals(Object o) {
        // A QuickPhotoEntity is compared through the PhotoEntity it wraps. Other PhotoEntity
        // objects match on filePath alone.
        if (o instanceof QuickPhotoEntity) {
            return ObjectUtils.equals(this, ((QuickPhotoEntity) o).getPhotoEntity());
        } else if (o instanceof PhotoEntity) {
            return TextUtils.equals(filePath, ((PhotoEntity) o).filePath);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return filePath != null ? filePath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return filePath;
    }

    @Override
    public String getDate(int type) {
        if (type == 2) {
            return TimeUtils.formatTime(createTime, "MM月dd日");
        } else if (type == 3) {
            return TimeUtils.formatTime(createTime, "yyyy年MM月");
        } else
            return null;
    }
}
