package com.valtanor.httpclient.database;

/**
 * One row of the DOWNLOAD table: the state of a download, kept so that it can be resumed.
 * downloadId is the server's file id; downloadStatus holds a DownloadStatus value.
 */
public class DownloadDBEntity {

	private String downloadId;
	/**
	 * Boxed types, so a row can hold null in any of these columns.
	 */
	private Long toolSize;
	private Long completedSize;
	private String url;
	private String saveDirPath;
	private String fileName;
	private String senderId;
	private Integer downloadStatus;

	public DownloadDBEntity(String downloadId, Long toolSize, Long completedSize, String url, String saveDirPath,
			String fileName, String senderId, Integer downloadStatus) {
		this.downloadId = downloadId;
		this.toolSize = toolSize;
		this.completedSize = completedSize;
		this.url = url;
		this.saveDirPath = saveDirPath;
		this.fileName = fileName;
		this.senderId = senderId;
		this.downloadStatus = downloadStatus;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public Long getToolSize() {
		return toolSize;
	}

	public void setToolSize(Long toolSize) {
		this.toolSize = toolSize;
	}

	public Long getCompletedSize() {
		return completedSize;
	}

	public void setCompletedSize(Long completedSize) {
		this.completedSize = completedSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSaveDirPath() {
		return saveDirPath;
	}

	public void setSaveDirPath(String saveDirPath) {
		this.saveDirPath = saveDirPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public Integer getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(Integer downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	@Override
	public String toString() {
		// Lists every field, for logging.
		return "DownloadDBEntity{downloadId=" + downloadId + ", toolSize=" + toolSize + ", completedSize="
				+ completedSize + ", url=" + url + ", saveDirPath=" + saveDirPath + ", fileName=" + fileName
				+ ", senderId=" + senderId + ", downloadStatus=" + downloadStatus + "}";
	}
}
