/*
 * Reads an XML listing of area resources from a stream and fills the given list. It streams events
 * with an Android pull parser. A START_TAG either opens a new record or copies an element's text
 * into the open record, and the matching END_TAG for the record appends that record to the list.
 * The parser also checks the paging metadata. It keeps a per-instance table of page indexes
 * already seen, so repeated calls with the same list can detect a page that arrives twice.
 */
package com.valtanor.common;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class AreaResourcesParser {
	private final static String TAG = "AreaResourcesParser";
	private final static String sptxpusharearesource = "ptxpusharearesource";
	private final static String sshortnum = "shortnum";
	private final static String ssubtype = "subtype";
	private final static String snumber = "number";
	private final static String sutype = "utype";
	private final static String suid = "uid";
	private final static String positioninfo = "positioninfo";
	private final static String userinfo = "userinfo";
	private final static String record = "record";
	private final static String status = "status";
	private final static String totalcount = "totalcount";
	private final static String name = "name";
	private final static String totalpage = "totalpage";
	private final static String spageindex = "pageindex";
	private final static String spositionresult = "positionresult";
	private final static String slocaltime = "localtime";
	private final static String slatitude = "latitude";
	private final static String slatitudetype = "latitudetype";
	private final static String slongitude = "longitude";
	private final static String slongitudetype = "longitudetype";

	/**
	 * One flag per page index, allocated when the list's total page count is first set. It lives
	 * on the instance rather than the call, so indexes seen by earlier parse calls still count as
	 * duplicates.
	 */
	private byte[] page = null;

	/**
	 * Returns false as soon as the page metadata is invalid, inconsistent or repeated, and true
	 * once the document end is reached. Malformed numbers throw out of the method.
	 */
	public boolean parse(InputStream source, AreaResourcesList arlist)
			throws Exception {
		Log.d(TAG, "AreaResourcesParser.parse");
		AreaResourceInfo arinfo = null;
		int event_type = 0;
		XmlPullParser parser;
		parser = Xml.newPullParser();
		parser.setInput(source, "UTF-8");
		event_type = parser.getEventType();
		while (event_type != XmlPullParser.END_DOCUMENT) {
			switch (event_type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals(sptxpusharearesource)) {
					// <ptxpusharearesource version="1.0" totalcount=
					// "1" totalpage="1" pageindex="1">
					String ret = parser
							.getAttributeValue(null, totalcount);
					// The total record count may arrive as this attribute or as a totalcount
					// element. Whichever is read last wins.
					if (ret != null) {
						arlist.setTotalrecord(Integer.parseInt(ret));
					}
				} else if (parser.getName().equals(record)) {
					// <record>
					arinfo = new AreaResourceInfo();
				} else if (parser.getName().equals(userinfo)) {

				} else if (parser.getName().equals(suid)) {
					// <uid>xxxx</uid>
					parser.next();
					// The unnumbered parser.next() has moved onto the element's text. Leaf
					// elements seen while no record is open find arinfo null and are skipped.
					if (arinfo != null) {
						arinfo.setUid(parser.getText());
					}
				} else if (parser.getName().equals(name)) {
					// <name>xxxx</name>
					parser.next();
					if (arinfo != null) {
						arinfo.setName(parser.getText());
					}
				} else if (parser.getName().equals(sutype)) {
					// <utype>xxxx</utype>
					parser.next();
					if (arinfo != null) {
						// An empty element yields no text event, so getText gives null here and
						// parseInt throws.
						arinfo.setUtype(Integer.parseInt(parser.getText()));
					}
				} else if (parser.getName().equals(snumber)) {
					// <number>xxxx</number>
					parser.next();
					if (arinfo != null) {
						arinfo.setNumber(parser.getText());
					}
				}else if (parser.getName().equals(ssubtype)) {
				    // <subtype>xxxx</subtype>
				    parser.next();
				    if (arinfo != null) {
	                    arinfo.setSubtype(Integer.parseInt(parser.getText()));
				    }
	            } else if (parser.getName().equals(sshortnum)) {
					// <shortnum>xxxx</shortnum>
					parser.next();
					if (arinfo != null) {
						arinfo.setShortnum(parser.getText());
					}
				} else if (parser.getName().equals(status)) {
					parser.next();
					String str_Status = parser.getText();
					int iStatus;
					if (arinfo != null) {
						// Only status tolerates an empty element, because it checks for null text
						// before parsing.
						if (str_Status != null) {
							iStatus = Integer.parseInt(str_Status);
							arinfo.setStatus(iStatus);
						}
					}
				} else if (parser.getName().equals(totalcount)) {
					parser.next();
					arlist.setTotalrecord(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals(totalpage)) {
					parser.next();
					int total_page = Integer.parseInt(parser.getText());
					// Integer.MAX_VALUE is rejected because total_page + 1 would overflow to a
					// negative array size below.
					if (total_page < 0 || total_page == Integer.MAX_VALUE) {
						Log.d(TAG, "--dxp-- get error totalpage! " + total_page);
						return false;
					}
					// The first totalpage seen for a list sets the count. Every later one, in this
					// document or a later call, must match it exactly.
					if (arlist.getTotalPage() == 0) {
						arlist.setTotalPage(total_page);
						// The table is one longer than the count, so indexes 0 through total_page
						// are all accepted. For example, totalpage 3 gives length 4 and accepts
						// indexes 0 to 3.
						page = new byte[total_page + 1];
						for (int i = 0; i < total_page; i++) {
							page[i] = 0;
						}
					} else {
						if (arlist.getTotalPage() != total_page) {
							Log.d(TAG, "--dxp-- get not same totalpage! ");
							return false;
						}
					}
				} else if (parser.getName().equals(spageindex)) {
					parser.next();
					int page_index = Integer.parseInt(parser.getText());
					Log.d(TAG, "get pageindex:" + page_index);
					// A null table means no totalpage has been read by this instance yet. So
					// totalpage must come before pageindex.
					if (page == null || page_index < 0
							|| page_index >= page.length) {
						Log.d(TAG, "--dxp-- get error pageindex!");
						return false;
					}
					// If the same index is seen twice, the second time returns false. With
					// totalpage 3, two pages both marked index 2 stop the second parse here.
					if (page[page_index] == 1) {
						Log.d(TAG,
								"--dxp-- get a same pageindex or error pageindex!");
						return false;
					}
					page[page_index] = 1;
				} else if (parser.getName().equals(positioninfo)) {

				} else if (parser.getName().equals(spositionresult)) {
					parser.next();
					if (arinfo != null) {
						arinfo.setPositionresult(Integer.parseInt(parser
								.getText()));
					}
				} else if (parser.getName().equals(slocaltime)) {
					parser.next();
					if (arinfo != null) {
						arinfo.setLocaltime(parser.getText());
					}
				} else if (parser.getName().equals(slatitude)) {
					parser.next();
					if (arinfo != null) {
						arinfo.setLatitude(Long.parseLong(parser.getText()));
					}
				} else if (parser.getName().equals(slatitudetype)) {
					parser.next();
					arinfo.setLatitudetype(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals(slongitude)) {
					parser.next();
					if (arinfo != null) {
						arinfo.setLongitude(Long.parseLong(parser.getText()));
					}
				} else if (parser.getName().equals(slongitudetype)) {
					parser.next();
					if (arinfo != null) {
						arinfo.setLongitudetype(Integer.parseInt(parser
								.getText()));
					}
				}
				break;
			case XmlPullParser.END_TAG:
				Log.d(TAG, "parser.getName():" + parser.getName()
						+ "srecord:" + record);
				// Closing a record hands the finished object to the list. Clearing arinfo makes
				// later stray fields be ignored until the next record opens.
				if (parser.getName().equals(record)) {
					arlist.addAreaResource(arinfo);
					arinfo = null;
					Log.d(TAG, "end a record," + "Count:"
							+ arlist.getCount() + " " + "Totalrecord:"
							+ arlist.getTotalrecord());
				}
				break;
			}
			// After a leaf branch has consumed the text event, this call moves on to that
			// element's END_TAG.
			event_type = parser.next();
		}
		// True only means every page check passed. It does not mean all totalpage pages have
		// arrived.
		return true;
	}
}
