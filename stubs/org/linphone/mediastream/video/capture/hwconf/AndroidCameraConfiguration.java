// Stand-in for org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration of the
// vendor's mediastreamer2 Java library (with the platform's custom "exist" flag): the device's
// cameras, read from android.hardware.Camera.
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

public class AndroidCameraConfiguration {

    /** One camera; its index in the array is its id. */
    public static class AndroidCamera {
        public final int id;
        public final boolean frontFacing;
        public final int orientation;
        public boolean exist;

        AndroidCamera(int id, boolean frontFacing, int orientation, boolean exist) {
            this.id = id;
            this.frontFacing = frontFacing;
            this.orientation = orientation;
            this.exist = exist;
        }
    }

    private static AndroidCamera[] sCameras;

    /** The cameras; refresh reads the device again instead of the list read before. */
    public static synchronized AndroidCamera[] retrieveCameras(boolean refresh) {
        if (sCameras == null || refresh) {
            int n = Camera.getNumberOfCameras();
            AndroidCamera[] cams = new AndroidCamera[n];
            for (int i = 0; i < n; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                cams[i] = new AndroidCamera(i, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT,
                        info.orientation, true);
            }
            sCameras = cams;
        }
        return sCameras;
    }

    public static boolean hasSeveralCameras() {
        return retrieveCameras(true).length > 1;
    }
}
