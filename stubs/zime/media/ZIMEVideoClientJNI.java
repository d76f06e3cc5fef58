// Stand-in for zime.media.ZIMEVideoClientJNI, the Java face of the vendor's native ZIME video
// engine (a JNI library no registry serves), with its QoS statistics types. There is no engine
// behind it: no decoded frames, statistics only as the caller fills them.
package zime.media;

public class ZIMEVideoClientJNI {

    /** Copies the engine's next decoded frame into buf and its geometry into cfg; 0 = no frame. */
    public static int GetVideoData(int engineId, DemoRenderTask.ZIMEYUVRenderData cfg, byte[] buf) {
        return 0;
    }

    /** Sending-side statistics of a video call (15 values in the engine's order; the first ones are named). */
    public static class T_ZIMEVideoUplinkStat {
        public int iRealCapFrameRate;
        public int iWidth;
        public int iResSwitchTrigger;
        public int iCurBitrate;
        public int iExpectedESBitRate;
        public int iRealESBitRate_Cur;
        public int iRedundantBitRate_Cur;

        public T_ZIMEVideoUplinkStat(int realCapFrameRate, int width, int resSwitchTrigger, int curBitrate,
                int expectedESBitRate, int realESBitRateCur, int redundantBitRateCur, int o7, int o8, int o9,
                int o10, int o11, int o12, int o13, int o14) {
            iRealCapFrameRate = realCapFrameRate;
            iWidth = width;
            iResSwitchTrigger = resSwitchTrigger;
            iCurBitrate = curBitrate;
            iExpectedESBitRate = expectedESBitRate;
            iRealESBitRate_Cur = realESBitRateCur;
            iRedundantBitRate_Cur = redundantBitRateCur;
        }
    }

    /** Receiving-side statistics of a video call (15 values in the engine's order; the first ones are named). */
    public static class T_ZIMEVideoDownlinkStat {
        public int iRecvFrameRate;
        public int iDisplayFrameRate;
        public int iWidth;
        public int iResSwitchTrigger;
        public int iCurBitrate;
        public int iESBitRate_Cur;
        public int iRedundantBitRate_Cur;
        public int iCurFractionLost;
        public int iRealPktLostRate;

        public T_ZIMEVideoDownlinkStat(int recvFrameRate, int displayFrameRate, int width, int resSwitchTrigger,
                int curBitrate, int esBitRateCur, int redundantBitRateCur, int curFractionLost,
                int realPktLostRate, int o9, int o10, int o11, int o12, int o13, int o14) {
            iRecvFrameRate = recvFrameRate;
            iDisplayFrameRate = displayFrameRate;
            iWidth = width;
            iResSwitchTrigger = resSwitchTrigger;
            iCurBitrate = curBitrate;
            iESBitRate_Cur = esBitRateCur;
            iRedundantBitRate_Cur = redundantBitRateCur;
            iCurFractionLost = curFractionLost;
            iRealPktLostRate = realPktLostRate;
        }
    }
}
