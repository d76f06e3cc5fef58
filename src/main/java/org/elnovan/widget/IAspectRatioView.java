/*
 * Lets a view's aspect ratio be set as one ratio or as width and height.
 */
package org.elnovan.widget;

public interface IAspectRatioView {
    public void setAspectRatio(final double ratio);

    public void setAspectRatio(final int width, final int height);

    public double getAspectRatio();
}
