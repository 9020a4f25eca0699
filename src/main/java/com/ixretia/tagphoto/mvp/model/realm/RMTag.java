package com.ixretia.tagphoto.mvp.model.realm;

import com.ixretia.tagphoto.mvp.model.entity.TagEntity;

import io.realm.RealmObject;

import java.util.Objects;

/**
 * A tag, found by its name. The use counters and last-use times (milliseconds) came with schema
 * version 1 and feed RecommendUtils; the recommend factor is only that pass's score and is not
 * stored.
 */
public class RMTag extends RealmObject {
    private String name;
    private long create_date;
    private int filter_use_count;
    private int marking_use_count;
    private long last_filter_use_date;
    private long last_marking_use_date;
    private transient double recommendFactor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreate_date() {
        return create_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }

    public int getFilter_use_count() {
        return filter_use_count;
    }

    public void setFilter_use_count(int filter_use_count) {
        this.filter_use_count = filter_use_count;
    }

    public int getMarking_use_count() {
        return marking_use_count;
    }

    public void setMarking_use_count(int marking_use_count) {
        this.marking_use_count = marking_use_count;
    }

    public long getLast_filter_use_date() {
        return last_filter_use_date;
    }

    public void setLast_filter_use_date(long last_filter_use_date) {
        this.last_filter_use_date = last_filter_use_date;
    }

    public long getLast_marking_use_date() {
        return last_marking_use_date;
    }

    public void setLast_marking_use_date(long last_marking_use_date) {
        this.last_marking_use_date = last_marking_use_date;
    }

    public double getRecommendFactor() {
        return recommendFactor;
    }

    public void setRecommendFactor(double recommendFactor) {
        this.recommendFactor = recommendFactor;
    }

    /**
     * Tags are told apart by name, also against a TagEntity (the mirror of TagEntity.equals), so
     * that RecommendUtils' checkedTags.contains(rmTag) finds the tags already checked.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RMTag) {
            return Objects.equals(name, ((RMTag) obj).name);
        } else if (obj instanceof TagEntity) {
            return Objects.equals(name, ((TagEntity) obj).getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
