/*
 * Plain holder for an update's progress percent, version string and url.
 */
package com.valtanor.system;

public class ApkUpdateInfo {
	public int percent;
	public String version;
	public String url;
}
