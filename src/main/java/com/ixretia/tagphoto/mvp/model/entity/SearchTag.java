package com.ixretia.tagphoto.mvp.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A tag found by a search, with the file names of the photos that carry it.
 */
public class SearchTag implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private List<String> photos = new ArrayList<>();

    public SearchTag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public int getPhotoCount() {
        return photos == null ? 0 : photos.size();
    }
}
