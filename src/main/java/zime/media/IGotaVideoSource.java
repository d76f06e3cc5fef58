package zime.media;

/**
 * A camera abstraction whose handle, callbacks and surfaces are passed as Object, so callers must
 * supply the type the implementation expects.
 */
public interface IGotaVideoSource {
    /**
     * Opens the connection to the camera.
     * <p>
     * The client must call this method before all the methods when closed.
     */
    void open(Object camera);

    /**
     * Closes the connection to the camera.
     */
    void close();

    /**
     * release some cache that will not be used any longer.
     */
    void release();

    void setPreviewFrameFormat(int pixel_format);

    /**
     * Returns the byte size needed for one preview frame of the given size, for use with
     * addCallbackBuffer.
     */
    int getPreviewBufferSize(int width, int height);

    void setPreviewCallbackWithBuffer(Object callback);

    void setPreviewFps(int min, int max, int format);

    void setRequestedFps(int value);

    void setPreviewCallback(Object callback);

    /**
     * Each buffer should be at least getPreviewBufferSize bytes.
     */
    void addCallbackBuffer(byte[] callbackBuffer);

    void setPreviewFpsRange(int min, int max);

    /**
     * Specifies the surface where preview images are displayed.
     */
    void setPreviewDisplay(Object surfaceHolder);

    /**
     * @param picWidth
     * @param picHeight
     */
    void setPreviewSize(int picWidth, int picHeight);

    /**
     * Starts the image preview.
     */
    void startPreview();

    /**
     * Stops the image preview.
     */
    void stopPreview();

    /**
     * 设置对焦模式
     */
    void setFocusMode(String value);

    String getFocusMode();

    void captureStill(String path);

    /**
     * Sets the rotation angle of the preview image.
     */
    void setCameraDisplayOrientation(int cameraId, int mDisplayOrientation);

    boolean isOpened();

    void autoFocus(Object callback);
}
