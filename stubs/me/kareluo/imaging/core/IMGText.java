// Stand-in for the me.kareluo.imaging image editor (not served by any registry): the content of a text sticker.
package me.kareluo.imaging.core;

public class IMGText {
    private final String mText;
    private final int mColor;

    public IMGText(String text, int color) {
        mText = text;
        mColor = color;
    }

    public String getText() {
        return mText;
    }

    public int getColor() {
        return mColor;
    }
}
