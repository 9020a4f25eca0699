/*
 * Contract for a focus indicator: starting, success, error, hiding, and positioning within an area
 * sized by initFocusArea.
 */
package com.cyletec.camera2.widget;

public interface IFocusView {
    void focusSuccess();
    void focusError();
    void startFocus();
    void hide();
    void moveToPosition(float x, float y);
    void resetToDefaultPosition();
    void initFocusArea(int width, int height);
}
