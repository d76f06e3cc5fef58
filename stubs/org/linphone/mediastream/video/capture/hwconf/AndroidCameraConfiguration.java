// Stand-in for org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration of the
// vendor's mediastreamer2 Java library (with the platform's custom "exist" flag): the device's
// cameras, read from android.hardware.Camera.
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

public class AndroidCameraConfiguration {

    /** One camera; its index in the array is its id. */
    public static class AndroidCamera {
        public boolean exist = true;
    }

    /** The cameras, read from the device at every call. */
    public static AndroidCamera[] retrieveCameras(boolean refresh) {
        AndroidCamera[] cams = new AndroidCamera[Camera.getNumberOfCameras()];
        for (int i = 0; i < cams.length; i++) {
            cams[i] = new AndroidCamera();
        }
        return cams;
    }

    public static boolean hasSeveralCameras() {
        return retrieveCameras(true).length > 1;
    }
}
