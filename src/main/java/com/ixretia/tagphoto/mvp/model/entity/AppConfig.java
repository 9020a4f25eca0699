/*
 * Holds the remote app configuration: a forced-update flag, subscription prices for three periods,
 * and a set of modal descriptions. Callers pick a modal by passing one of the MODAL_* codes to
 * Modals.getBean.
 */
package com.ixretia.tagphoto.mvp.model.entity;

import java.io.Serializable;

public class AppConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int MODAL_SIMI = 0;
    public static final int MODAL_SHARE_TIME = 1;
    public static final int MODAL_TAG_LIMIT = 2;
    public static final int MODAL_LARGE_FILE = 3;
    public static final int MODAL_XINREN = 4;

    public boolean forceUpdate;
    public Prices prices;
    public Modals modals;

    public static class Prices {
        public float month;
        public float quarter;
        public float year;
    }

    public static class Modals {
        public ModalBean simi;
        public ModalBean shareTime;
        public ModalBean tagLimit;
        public ModalBean largeFile;
        public ModalBean xinren;

        /**
         * Maps a MODAL_* code to its field. Any code not matched falls through to xinren, so an
         * unknown value such as 7 returns the same bean as MODAL_XINREN.
         */
        public ModalBean getBean(int type) {
            if (type == MODAL_SIMI)
                return simi;
            else if (type == MODAL_SHARE_TIME)
                return shareTime;
            else if (type == MODAL_TAG_LIMIT)
                return tagLimit;
            else if (type == MODAL_LARGE_FILE)
                return largeFile;
            else
                return xinren;
        }
    }

    /**
     * Describes one modal: its update time, its url, its overall size, and two rectangles given as
     * x, y, width and height.
     */
    public static class ModalBean {
        public long updateTime;
        public String url;
        public Size size;
        public Rect navigateRect;
        public Rect exitRect;
    }

    public static class Size {
        public int width;
        public int height;
    }

    public static class Rect {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
