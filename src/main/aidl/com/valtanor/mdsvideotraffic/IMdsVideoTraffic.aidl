// Video call control that the eChat host app binds to (MdsVideoTrafficService).
package com.valtanor.mdsvideotraffic;

interface IMdsVideoTraffic {
    boolean placeVideopush(String number);
    boolean placeVideopull(String number);
    boolean endCurrentVideo();
    void TurnOnVideoTraffic(boolean flag);
    String getCurrentVideoTrafficNumber();
    boolean isInVideoTraffic();
    boolean TurnOnVoiceTraffic(boolean flag);
    boolean isVideoTrafficInTopShow();
}
