/*
 * Contract for a video timer driven by start, stop, pause, resume and refresh.
 */
package com.cyletec.camera2.widget;

public interface IVideoTimer {
    void refresh(boolean curFront);

    void start();

    void stop();

    void pause();

    void resume();
}
