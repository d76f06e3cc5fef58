// Stand-in for zime.media.ZMCEVideoGLRender, the vendor's GL renderer of decoded ZIME frames
// (part of the native video engine's Java side). Without the engine there is no GL view to draw
// into, so the frames handed to it are dropped.
package zime.media;

public class ZMCEVideoGLRender {

    /** Geometry of the frames that follow. */
    public void setBuffer(int width, int height, int strideY, int strideUV) {
    }

    public void SetRotateDegree(int degree) {
    }

    /** Takes the first len bytes of data as the frame to draw. */
    public void CopyTheRenderData(byte[] data, int len) {
    }

    /** Asks for the frame to be drawn. */
    public void requestRender() {
    }
}
