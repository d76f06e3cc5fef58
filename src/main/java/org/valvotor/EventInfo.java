/*
 * Carries one native event, its message fields and file details, from postEventFromNative to the
 * handler.
 */
package org.valvotor;

public class EventInfo {
	public int errCode;
	public String fromJid;
	public String fromUType;
	public String text;
	public String uerJid;
	public String msgType;
	public String chatType;
	public String msgId;
	
	public BackFileInfo fileInfo = new BackFileInfo();
	
	EventInfo(){
		
	}
}
