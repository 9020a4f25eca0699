/*
 * Pairs two int icon values with a crop mode typed as Object, so callers must cast it back
 * themselves; the nested CropMode holds an X:Y ratio as two ints, for example 16 and 9.
 */
package com.ixretia.tagphoto.mvp.view.photo.component;

public class CropRadio {
    private int icon;
    private int iconSelect;
    /**
     * Accepts any object, including null, and no cast or type check is done here.
     */
    private Object cropMode;

    public CropRadio(int icon, int iconSelect, Object cropMode) {
        this.icon = icon;
        this.iconSelect = iconSelect;
        this.cropMode = cropMode;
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

    public Object getCropMode() {
        return cropMode;
    }

    public void setCropMode(Object cropMode) {
        this.cropMode = cropMode;
    }

    /**
     * Static, so it can be built without a CropRadio, and nothing here ties its ratio to a given
     * radio's mode.
     */
    public static class CropMode {
        /**
         * No check is made for zero or negative values.
         */
        private int ratioX;
        private int ratioY;

        public CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }

        public int getRatioX() {
            return ratioX;
        }

        public void setRatioX(int ratioX) {
            this.ratioX = ratioX;
        }

        public int getRatioY() {
            return ratioY;
        }

        public void setRatioY(int ratioY) {
            this.ratioY = ratioY;
        }
    }
}
