/*
 * Holds the parameters of a file send over HTTP: the fields of SendFileInfo plus a file id, a URL
 * and a reserved field, each with a plain getter and setter. An instance is passed whole to
 * ValvotorWrapper.httpSendFile, which hands it to native code.
 */
package org.valvotor;

/*http发送文件对象*/
public class HttpSendFileInfo extends SendFileInfo{
	String strFileId;
	
	String strUrl;
	
	/*Reserved field for http*/
	String strReserved;
	
	public HttpSendFileInfo(String toJid, String desJid, String fileName, String fromName,
			String strDesUType, String msgid, String strFileId, String strUrl, String strReserved) {
		super(toJid, desJid, fileName, fromName, strDesUType, msgid);
		this.strFileId = strFileId;
		this.strUrl = strUrl;
		this.strReserved = strReserved;
	}
	
	public String getStrFileId() {
		return strFileId;
	}

	public void setStrFileId(String strFileId) {
		this.strFileId = strFileId;
	}
	
	public String getStrUrl() {
		return strUrl;
	}

	public void setStrUrl(String strUrl) {
		this.strUrl = strUrl;
	}
	
	public String getStrReserved() {
		return strReserved;
	}

	public void setStrReserved(String strReserved) {
		this.strReserved = strReserved;
	}
}
