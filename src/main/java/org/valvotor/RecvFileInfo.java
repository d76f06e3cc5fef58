package org.valvotor;

/**
 * A request to fetch a file from the file server, handed to the native layer, which reads the
 * str* fields. strFileName is the name the server knows the file by; the native layer echoes it
 * back as sendFileName, and ValvotorWrapper keys its pending downloads on it. strSaveFilePath is
 * the local name the file is saved under.
 */
public class RecvFileInfo {
	String strToJID;
	String strDesJID;
	String strFileName;
	String strSaveFilePath;
	String strFromName;
	String strDesUType;
	String strMsgid;
	String strFileId;

	public RecvFileInfo(String toJid, String desJid, String fileName, String saveFilePath,
			String fromName, String chatType, String msgId, String fileId) {
		strToJID = toJid;
		strDesJID = desJid;
		strFileName = fileName;
		strSaveFilePath = saveFilePath;
		strFromName = fromName;
		strDesUType = chatType;
		strMsgid = msgId;
		strFileId = fileId;
	}
}
