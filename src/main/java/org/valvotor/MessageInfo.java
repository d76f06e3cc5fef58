/*
 * Plain data holder for a chat message that valvotorManager queues to its worker thread, which
 * hands it to ValvotorWrapper.sendText.
 */
package org.valvotor;

public class MessageInfo {
	String  strFromName;
	String  strToJid;
	String  strUType;
	String 	strText;
	String  strMsgId;
	FileMsgInfo fileMsg;

	public MessageInfo(String name, String toJID, String utype, String text, String path, String id)
	{
		strFromName = name;
		strToJid = toJID;
		strUType = utype;
		strText = text;
		strMsgId = id;
		// The path argument becomes the file record's name, and a fileMsg object exists even when
		// path is null.
		fileMsg = new FileMsgInfo(null, path, null);
	}
	
	public class FileMsgInfo
	{
		 String  strType;
		 String  strName;
		 String  strSession;
		 
		 public FileMsgInfo(String type, String name, String session)
		 {
			 strType = type;
			 strName = name;
			 strSession = session;
		 }
	}
}
