// Stand-in for org.linphone.mediastream.video.capture.AndroidVideoApi9JniWrapper of the vendor's
// mediastreamer2 Java library: the camera the media engine has open (0 rear, 1 front, 2 UVC).
package org.linphone.mediastream.video.capture;

public class AndroidVideoApi9JniWrapper {
    /** Id of the camera the engine captures from, -1 when none is open. */
    public static volatile int sCameraIdOpened = -1;

    private static final int UVC_CAMERA_ID = 2;

    /** True while a call captures from the USB (UVC) camera. */
    public static boolean inUvcCall() {
        return sCameraIdOpened == UVC_CAMERA_ID;
    }
}
