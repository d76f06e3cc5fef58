package com.valtanor.httpclient.database;

/**
 * One row of the UPLOAD table: the state of a chunked upload, kept so that it can be resumed.
 * uploadId is the server's file id, chunks the number of 1 MiB chunks of the file, chunk the next
 * (1-based) chunk to send, url the server ("http://ip", no port), fileName the full local path,
 * uploadStatus an UploadStatus value.
 */
public class UploadDBEntity {

	private String uploadId;
	/**
	 * The number of 1 MiB chunks, e.g. a 2.5 MiB file has 3.
	 */
	private Integer chunks;
	/**
	 * The next chunk to send, from 1 to chunks.
	 */
	private Integer chunk;
	private String url;
	private String fileName;
	private String senderId;
	/**
	 * Only uploads name a receiver.
	 */
	private String receiverId;
	private Integer uploadStatus;

	/**
	 * Parameters come in UPLOAD column order, which is how UploadDao.readEntity passes them.
	 * Swapping two of the same type would compile and silently mix up the columns.
	 */
	public UploadDBEntity(String uploadId, Integer chunks, Integer chunk, String url, String fileName,
			String senderId, String receiverId, Integer uploadStatus) {
		this.uploadId = uploadId;
		this.chunks = chunks;
		this.chunk = chunk;
		this.url = url;
		this.fileName = fileName;
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.uploadStatus = uploadStatus;
	}

	public String getUploadId() {
		return uploadId;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public Integer getChunks() {
		return chunks;
	}

	public void setChunks(Integer chunks) {
		this.chunks = chunks;
	}

	public Integer getChunk() {
		return chunk;
	}

	public void setChunk(Integer chunk) {
		this.chunk = chunk;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public Integer getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(Integer uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
}
