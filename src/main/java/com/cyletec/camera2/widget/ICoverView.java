/*
 * Contract for a cover view that is shown and hidden against a CameraModule.
 */
package com.cyletec.camera2.widget;

import com.cyletec.camera2.module.CameraModule;

public interface ICoverView {
    void show(CameraModule cameraModule);

    void hide(final CameraModule cameraModule);
}
