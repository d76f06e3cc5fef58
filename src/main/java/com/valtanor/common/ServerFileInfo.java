package com.valtanor.common;

/**
 * One file record of the server's uploaded-file list (ServerFilesParser). The file is fetched from
 * the file server by its stored name (fsfilename), and the download reports name the file by its
 * id.
 */
public class ServerFileInfo {
    /**
     * ServerFilesParser fills these one by one through the setters; only the name, the id, the url
     * and the mark are read back.
     */
    private String senderUid;
    private int senderUtype;
    private String senderName;
    private String receiverUid;
    private int receiverUtype;
    private String receiverName;
    private String startTime;
    private String endTime;
    private String uploadTime;
    private String fileName;
    private String fsFileName;
    private String fileId;
    private String fileType;

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public void setSenderUtype(int senderUtype) {
        this.senderUtype = senderUtype;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setReceiverUid(String receiverUid) {
        this.receiverUid = receiverUid;
    }

    public void setReceiverUtype(int receiverUtype) {
        this.receiverUtype = receiverUtype;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFsFileName(String fsFileName) {
        this.fsFileName = fsFileName;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileId() {
        return fileId;
    }

    /** Path of the file on the file server ("/" + its stored name), appended to its http address. */
    public String getUrl() {
        // A null name stays null, and a name that already starts with "/" does not get a second
        // one. For example, "a.mp4" gives "/a.mp4" and "/a.mp4" stays as it is.
        if (fsFileName == null || fsFileName.startsWith("/")) {
            return fsFileName;
        }
        return "/" + fsFileName;
    }

    /** What the download's progress and result messages carry to tell which file they are about. */
    public String getMark() {
        // Same value as getFileId(); the progress and result messages are matched against it.
        return fileId;
    }
}
