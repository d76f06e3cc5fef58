/*
 * Declares how a camera preview view supplies its SurfaceTexture and Surface, and tells a callback
 * when that Surface is created or destroyed.
 */
package org.elnovan.widget;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public interface CameraViewInterface {
    public interface Callback {
        public void onSurfaceCreated(CameraViewInterface view, Surface surface);
        public void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }
    public void setCallback(Callback callback);
    public SurfaceTexture getSurfaceTexture();
    public Surface getSurface();
    public boolean hasSurface();
}
