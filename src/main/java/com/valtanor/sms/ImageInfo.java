package com.valtanor.sms;

import java.io.Serializable;

/**
 * One picture found by the image pickers: its display name, file path and size in bytes. Lists of
 * them travel in Bundles and Intents, hence Serializable.
 */
public class ImageInfo implements Serializable {
	/**
	 * A fixed id keeps serialized instances in Bundles readable when the class changes.
	 */
	private static final long serialVersionUID = 1L;

	private final String mName;
	private final String mPath;
	private final int mSize;

	public ImageInfo(String name, String path, int size) {
		mName = name;
		mPath = path;
		mSize = size;
	}

	public String getPath() {
		return mPath;
	}
}
