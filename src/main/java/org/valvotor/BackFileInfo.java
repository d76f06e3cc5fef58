package org.valvotor;

/**
 * File part of an event from the native layer (EventInfo.fileInfo): the peer or server the file
 * goes to, the name it was sent under, the name it is saved under (for http files the download
 * url), the file id, and the total and transferred sizes in bytes.
 */
public class BackFileInfo {
	public String desJid;
	public String saveFileName;
	public String sendFileName;
	public String fileId;
	public long fileSize;
	public long progressSize;
}
