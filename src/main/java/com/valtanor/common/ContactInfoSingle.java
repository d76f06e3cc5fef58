package com.valtanor.common;

/**
 * One entry of the server's single-contact answer (Gson bean). ptz is "1" for a camera that can
 * be steered.
 */
public class ContactInfoSingle {
    /**
     * Kept as text, so a steerable camera is recognised by equality with "1".
     */
    private String ptz;

    public String getPtz() {
        return ptz;
    }
}
