/*
 * Parses a paged contacts reply from an XML stream into a ContactsList, one ContactInfo per record
 * element. One pull loop walks the events. A START_TAG either opens a new contact, reads the
 * element's text into a field of the open contact, or updates list-level totals and page
 * bookkeeping. A closing record tag hands the contact to the list. The page array lives on the
 * instance, so successive calls that feed pages of one reply into the same list share it and can
 * catch a repeated or impossible page index.
 */
package com.valtanor.common;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ContactsParser {
	
	/**
	 * Tag names matched against each START_TAG: record opens and closes one contact, totalrecord,
	 * totalpage and pageindex describe the whole reply, and the rest fill contact fields.
	 */
	private String srecord = "record";
	private String stotalrecord = "totalrecord";
	private String sutype = "utype";
	private String suid = "uid";
	private String snumber = "number";
	private String sshortnum = "shortnum";
	private String sname = "name";
	private String sstatus = "status";
	private String spageindex = "pageindex";
	private String stotalpage = "totalpage";
	private String sipaddr = "ipaddr";
	private String slatitudetype = "latitudetype";
	private String slatitude = "latitude";
	private String slongitudetype = "longitudetype";
	private String slongitude = "longitude";
	private String ssubtype = "subtype";
	private String sinterval = "interval";
	private String sisopen = "isopen";
	/**
	 * One flag per page slot, set to 1 once that page index has been seen. It is allocated only
	 * while the list's total page count is still 0, so it is reused by later calls for the same
	 * list.
	 */
	private byte[] page = null;
	/**
	 * Returns true on reaching END_DOCUMENT. Returns false on a bad or changed total page count,
	 * or on a repeated or out-of-range page index. Contacts added before a false return stay in
	 * the list, and number format or parser errors propagate as exceptions.
	 */
	public boolean parse(InputStream is, ContactsList contactlist) throws Exception {
		ContactInfo contactinfo = null;
		int pageindex = 0;
		// Holds this document's totalpage value and stays 0 until that tag is read, so a pageindex
		// met earlier is tested against 0.
		int totalpage = 0;
		int i;
		int status;
		int isopen;
		int interval;
		
		Log.d("ContactsParser"," reveived the message to parse!");
		XmlPullParser parser = Xml.newPullParser();  //由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(is, "UTF-8");               //设置输入流 并指明编码方式
		
		int eventType = parser.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals(srecord)) {
					contactinfo = new ContactInfo();
				}
				else if (parser.getName().equals(suid)) {
					// Each field branch steps onto the element's text event before reading; for an
					// empty element that event is the END_TAG and getText gives null. The loop's
					// trailing next() then moves past the text, so the field's END_TAG is passed
					// over harmlessly.
					eventType = parser.next();
					// Field tags that appear outside a record element have no open contact and are
					// dropped.
					if(contactinfo != null) {
						contactinfo.setUid(parser.getText());
					}
				}
				else if (parser.getName().equals(sname)) {
					eventType = parser.next();
					if(contactinfo != null) {
						contactinfo.setName(parser.getText());
					}
				}
				else if (parser.getName().equals(sutype)) {
					eventType = parser.next();
					if(contactinfo != null) {
						contactinfo.setUtype(Integer.parseInt(parser.getText()));
					}
				}
				else if (parser.getName().equals(snumber)) {
					eventType = parser.next();
					if(contactinfo != null) {
						contactinfo.setNumber(parser.getText());
					}
				}
				else if (parser.getName().equals(sshortnum)) {
					eventType = parser.next();
					if(contactinfo != null) {
						contactinfo.setShortNum(parser.getText());
					}
				}
				else if (parser.getName().equals(sstatus)) {
					eventType = parser.next();
					String mstatus = parser.getText();
					// Both checks keep an empty status element from reaching Integer.parseInt and
					// a stray one from touching a missing contact.
					if(contactinfo != null && mstatus != null) {
						status = Integer.parseInt(mstatus);
						contactinfo.setStatus(status);
					}
				}
				else if (parser.getName().equals(sinterval)) {
					eventType = parser.next();
					if(parser.getText() != null) {
						interval = Integer.parseInt(parser.getText());
						if(contactinfo != null) {
							contactinfo.setInterval(interval);
						}
					}
				}
				else if (parser.getName().equals(sisopen)) {
					eventType = parser.next();
					if(parser.getText() != null) {
						isopen = Integer.parseInt(parser.getText());
						if(contactinfo != null) {
							contactinfo.setIsopen(isopen);
						}
					}
				}
				else if (parser.getName().equals(sipaddr)) {
					eventType = parser.next();
					String ipaddr = parser.getText();
					if(contactinfo != null && ipaddr != null) {
						contactinfo.setIpaddr(ipaddr);
					}
				}
				else if (parser.getName().equals(slatitudetype)) {
					eventType = parser.next();
					String latitudetype = parser.getText();
					if(contactinfo != null && latitudetype != null) {
						contactinfo.setLatitudeType(Integer.parseInt(latitudetype));
					}
				}
				else if (parser.getName().equals(slatitude)) {
					eventType = parser.next();
					String latitude = parser.getText();
					if(contactinfo != null && latitude != null) {
						contactinfo.setLatitude(Double.parseDouble(latitude));
					}
				}
				else if (parser.getName().equals(slongitudetype)) {
					eventType = parser.next();
					String longitudetype = parser.getText();
					if(contactinfo != null && longitudetype != null) {
						contactinfo.setLongitudeType(Integer.parseInt(longitudetype));
					}
				}
				else if (parser.getName().equals(slongitude)) {
					eventType = parser.next();
					String longitude = parser.getText();
					if(contactinfo != null && longitude != null) {
						contactinfo.setLongitude(Double.parseDouble(longitude));
					}
				}
				else if (parser.getName().equals(ssubtype)) {
					eventType = parser.next();
					String subtype = parser.getText();
					if(contactinfo != null && subtype != null) {
						contactinfo.setSubType(Integer.parseInt(subtype));
					}
				}
				else if (parser.getName().equals(stotalrecord)) {
					eventType = parser.next();
					// Written straight to the list, whether or not a record is open.
					contactlist.setTotalrecord(Integer.parseInt(parser.getText()));
				}
				else if (parser.getName().equals(stotalpage)) {
					eventType = parser.next();
					totalpage = Integer.parseInt(parser.getText());
					// MAX_VALUE is turned away because totalpage + 1 sizes the array and would
					// overflow to a negative length.
					if(totalpage < 0 || totalpage == Integer.MAX_VALUE) {
						Log.d("ContactsParser","--dxp-- get invalid totalpage:" + totalpage);
						return false;
					}
					// The first page seen sets the list's total and allocates the flags; every
					// later page must report the same total or the reply is rejected.
					if(contactlist.getTotalPage() == 0) {
						contactlist.setTotalPage(totalpage);
						// Length totalpage + 1 leaves room for indexes 0 through totalpage. A new
						// Java array is already zero-filled, so the loop only restates that.
						page = new byte[totalpage + 1];
						for(i = 0; i < totalpage;i++) {
							page[i] = 0;
						}
					}
					else if(contactlist.getTotalPage() != totalpage) {
						Log.d("ContactsParser","--dxp-- get not same totalpage! ");						
						return false;
					}
				}
				else if (parser.getName().equals(spageindex)) {
					eventType = parser.next();
					pageindex = Integer.parseInt(parser.getText());
					Log.d("ContactsParser","get pageindex:" + pageindex);
					// Indexes below totalpage, or below 1, use their own slot, and others use
					// pageindex - 1. With totalpage 3 the array has 4 slots: pageindex 3 maps to
					// slot 2, pageindex 5 to slot 4, and -1 to slot -1; the last two fail the
					// bounds test below.
					int slot = (pageindex < totalpage || pageindex < 1) ? pageindex : pageindex - 1;
					// Runs before any array access, so a missing array or an out-of-range slot
					// ends the parse with false instead of an exception.
					if(page == null || slot < 0 || slot >= page.length) {
						Log.d("ContactsParser","--dxp-- get a same pageindex or error pageindex!");
						return false;
					}
					if(pageindex < totalpage || pageindex < 1) {
						// A slot already at 1 means this page arrived before, so the whole reply
						// is rejected.
						if(page[pageindex] == 1) {
							Log.d("ContactsParser","--dxp-- get a same pageindex or error pageindex!");						
							return false;
						}
						else {
							page[pageindex] = 1;
						}
					}
					else {
						Log.d("ContactsParser","There is something wrong with server, how can this happen" + ",pageindex "+pageindex+", totalpage"+totalpage);
						if(page[pageindex-1] == 1) {
							Log.d("ContactsParser","--dxp-- get a same pageindex or error pageindex!");						
							return false;
						}
						else {
							page[pageindex - 1] = 1;
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Only a closing record moves the built contact into the list. Clearing it
				// afterwards means fields after the record are ignored until the next record
				// opens.
				if (parser.getName().equals(srecord)) {
					contactlist.addContact(contactinfo);
					contactinfo = null;
					Log.d("ContactsParser","end a record,Count:"+contactlist.getCount() +" Totalrecord:"+contactlist.getTotalrecord());
				}
				break;
			}
			 eventType = parser.next();
		}
		return true;
	}


}
