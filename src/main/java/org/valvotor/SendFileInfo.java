/*
 * Plain data holder for one file send request. valvotorManager.sendFile builds it, and its worker
 * thread passes it to ValvotorWrapper.sendFile. The constructor's parameter names don't match the
 * fields they fill.
 */
package org.valvotor;

public class SendFileInfo {
	String strFromName;
	String strToJID;
	String strDesJID;
	String strFileName;
	String strDesUType;
	String strMsgid;
	
	public SendFileInfo(String toJID, String fromJid, String filename, String name, String destype, 
			String msgid)
	{
		// valvotorManager.sendFile passes its fileServer name here, so strToJID is the server,
		// not the end user.
		strToJID = toJID;
		// Despite the parameter name, this receives the destination user from
		// valvotorManager.sendFile.
		strDesJID = fromJid;
		strFileName = filename;
		// valvotorManager.sendFile passes its fromJid argument in this position, so strFromName
		// holds that jid value rather than a display name.
		strFromName = name;
		strDesUType = destype;
		strMsgid = msgid;
	}
	/**
	 * The accessors do no checks: null or empty values are stored and returned as given.
	 */
	public String getStrFromName() {
		return strFromName;
	}
	public void setStrFromName(String strFromName) {
		this.strFromName = strFromName;
	}
	public String getStrToJID() {
		return strToJID;
	}
	public void setStrToJID(String strToJID) {
		this.strToJID = strToJID;
	}
	public String getStrDesJID() {
		return strDesJID;
	}
	public void setStrDesJID(String strDesJID) {
		this.strDesJID = strDesJID;
	}
	public String getStrFileName() {
		return strFileName;
	}
	public void setStrFileName(String strFileName) {
		this.strFileName = strFileName;
	}
	public String getStrDesUType() {
		return strDesUType;
	}
	public void setStrDesUType(String strDesUType) {
		this.strDesUType = strDesUType;
	}
	public String getStrMsgid() {
		return strMsgid;
	}
	public void setStrMsgid(String strMsgid) {
		this.strMsgid = strMsgid;
	}	
	
	
}
