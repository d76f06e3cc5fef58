/*
 * Turns a GpsInfo into an XML report string, using the platform pull serializer writing into a
 * StringWriter. The output is one REPORT element with a VER attribute. It holds an LTRR element
 * carrying the request id, result and status, plus a POSINFO block of position fields that is
 * written only when mLocationResultOK is true. Any serializer failure propagates as the declared
 * Exception, and then no string is returned.
 */
package com.valtanor.common;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GpsXmlOpt {
	/**
	 * Each startTag must be closed by its endTag in reverse order; the braces only show depth.
	 * speed and bearing are cast to int, which drops the fraction toward zero, so 12.9 is written
	 * as 12 and -3.7 as -3.
	 */
	public static String serialize(GpsInfo gi) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		serializer.setOutput(writer);
		// Standalone true writes an XML declaration naming UTF-8; the StringWriter holds
		// characters, so that declaration is the only place the encoding appears.
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "REPORT");
		serializer.attribute("", "VER", "0.01");
		
		  serializer.startTag("", "LTRR");
		  {
			  serializer.startTag("", "REQ_ID");
			  serializer.text(gi.req_id);
			  serializer.endTag("", "REQ_ID"); 
			  
			  serializer.startTag("", "RESULT");
			  serializer.text(Integer.toString(gi.result));
			  serializer.endTag("", "RESULT");  
			  
			  serializer.startTag("", "MSSTATUS");
			  serializer.text(Integer.toString(gi.mstatus));
			  serializer.endTag("", "MSSTATUS");
			  
			  // With the flag false, the report still carries REQ_ID, RESULT and MSSTATUS, but no
			  // position data.
			  if (gi.mLocationResultOK == true) {
				  serializer.startTag("", "POSINFO");
				  {
					  serializer.startTag("", "POSITIONRESULT");
					  serializer.text(Integer.toString(gi.positionresult));
					  serializer.endTag("", "POSITIONRESULT");
					  
					  serializer.startTag("", "LOCALTIME");
					  serializer.text(gi.localtime);
					  serializer.endTag("", "LOCALTIME");
					  
					  serializer.startTag("", "LATTITUDETYPE");
					  serializer.text(Integer.toString(gi.titudetype));
					  serializer.endTag("", "LATTITUDETYPE");
					  
					  serializer.startTag("", "LATTITUDE");
					  serializer.text(gi.titude);
					  serializer.endTag("", "LATTITUDE");
					  
					  serializer.startTag("", "LONGITUDETYPE");
					  serializer.text(Integer.toString(gi.longitudetype));
					  serializer.endTag("", "LONGITUDETYPE");
					  
					  serializer.startTag("", "LONGITUDE");
					  serializer.text(gi.longitude);
					  serializer.endTag("", "LONGITUDE");
					  
					  serializer.startTag("", "VELOCITY ");
					  serializer.text(Integer.toString((int)gi.speed));
					  serializer.endTag("", "VELOCITY ");
					  
					  serializer.startTag("", "DIRECTION ");
					  serializer.text(Integer.toString((int)gi.bearing));
					  serializer.endTag("", "DIRECTION ");
					  
					  serializer.startTag("", "RADIUS ");
					  serializer.text(Integer.toString(gi.radius));
					  serializer.endTag("", "RADIUS ");
					  
					  // AREACODE is always empty and STATUS always 0, whatever the GpsInfo holds.
					  serializer.startTag("", "AREACODE ");
					  serializer.text("");
					  serializer.endTag("", "AREACODE ");
					  
					  serializer.startTag("", "STATUS ");
					  serializer.text("0");
					  serializer.endTag("", "STATUS ");
				  }
				  serializer.endTag("", "POSINFO");
			  }
		   }
		 serializer.endTag("", "LTRR");
		 serializer.endTag("", "REPORT");
		
		// endDocument closes any open tags and flushes output, so the writer must be read only
		// after this call.
		serializer.endDocument();
		
		return writer.toString();
	}
}
