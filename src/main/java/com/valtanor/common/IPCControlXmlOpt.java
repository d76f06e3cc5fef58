/*
 * Builds an XML control command string from an IPCControlInfo, using the platform pull serializer
 * writing into a StringWriter. The root Control element carries DEVICEID and CONTROL_TYPE, then an
 * INFO element with eight groups in fixed order: TILT, PAN, ZOOM, FOCUS, IRIS, CRUISE, PRESET and
 * SCAN. Every field is written whatever control_type holds, and fields left empty give elements
 * with empty text.
 */
package com.valtanor.common;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class IPCControlXmlOpt {
	/**
	 * Reads the public fields directly, not through the getters, so renaming a field means
	 * changing it here too. Each startTag must be closed by its endTag in reverse order; the
	 * braces only show nesting and enforce nothing.
	 */
	public static String serialize(IPCControlInfo ci) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		serializer.setOutput(writer);
		// Writes an XML declaration naming UTF-8 with standalone set to true.
		serializer.startDocument("UTF-8", true);
		
		serializer.startTag("", "Control");
		
		serializer.startTag("", "DEVICEID");
		serializer.text(ci.deviceId);
		serializer.endTag("", "DEVICEID"); 
		
		serializer.startTag("", "CONTROL_TYPE");
		serializer.text(ci.control_type);
		serializer.endTag("", "CONTROL_TYPE"); 
		
		serializer.startTag("", "INFO");
		{
			// Tag names repeat across groups: SPEED appears in TILT, PAN, CRUISE and SCAN, DEGREE
			// in FOCUS and IRIS, and PTYPE in PAN and PRESET. A reader must therefore match them
			// by parent element, not by name alone.
			serializer.startTag("", "TILT"); 
			{
				serializer.startTag("", "TTYPE");
				serializer.text(ci.ttype) ;
				serializer.endTag("", "TTYPE"); 
				
				serializer.startTag("", "SPEED");
				serializer.text(ci.ttype_speed) ;
				serializer.endTag("", "SPEED"); 
				
			}
			serializer.endTag("", "TILT"); 
			
			serializer.startTag("", "PAN"); 
			{
				serializer.startTag("", "PTYPE");
				serializer.text(ci.ptype) ;
				serializer.endTag("", "PTYPE"); 
				
				serializer.startTag("", "SPEED");
				serializer.text(ci.ptype_speed) ;
				serializer.endTag("", "SPEED"); 
			}
			serializer.endTag("", "PAN"); 
			
			serializer.startTag("", "ZOOM"); 
			{
				serializer.startTag("", "ZTYPE");
				serializer.text(ci.ztype) ;
				serializer.endTag("", "ZTYPE"); 
				
				serializer.startTag("", "MULTIPLE");
				serializer.text(ci.multiple) ;
				serializer.endTag("", "MULTIPLE"); 
			}
			serializer.endTag("", "ZOOM"); 
			
			serializer.startTag("", "FOCUS"); 
			{
				serializer.startTag("", "FTYPE");
				serializer.text(ci.ftype) ;
				serializer.endTag("", "FTYPE"); 
				
				serializer.startTag("", "DEGREE");
				serializer.text(ci.ftype_degree) ;
				serializer.endTag("", "DEGREE"); 
			}
			serializer.endTag("", "FOCUS"); 
			
			serializer.startTag("", "IRIS"); 
			{
				// The iris field goes into ITYPE; IRIS is only the name of the parent element.
				serializer.startTag("", "ITYPE");
				serializer.text(ci.iris) ;
				serializer.endTag("", "ITYPE"); 
				
				serializer.startTag("", "DEGREE");
				serializer.text(ci.iris_degree) ;
				serializer.endTag("", "DEGREE"); 
			}
			serializer.endTag("", "IRIS"); 
			
			serializer.startTag("", "CRUISE"); 
			{
				serializer.startTag("", "CTYPE");
				serializer.text(ci.ctype) ;
				serializer.endTag("", "CTYPE"); 
				
				serializer.startTag("", "GROUPID");
				serializer.text(ci.groupid) ;
				serializer.endTag("", "GROUPID"); 
				
				serializer.startTag("", "CRUISEID");
				serializer.text(ci.cruiseid) ;
				serializer.endTag("", "CRUISEID"); 
				
				serializer.startTag("", "SPEED");
				serializer.text(ci.ctype_speed) ;
				serializer.endTag("", "SPEED"); 
				
				serializer.startTag("", "TIME");
				serializer.text(ci.time) ;
				serializer.endTag("", "TIME"); 
			}
			serializer.endTag("", "CRUISE"); 
			
			serializer.startTag("", "PRESET"); 
			{
				serializer.startTag("", "PTYPE");
				serializer.text(ci.preset_ptype) ;
				serializer.endTag("", "PTYPE"); 
				
				serializer.startTag("", "PRESETID");
				serializer.text(ci.presetid) ;
				serializer.endTag("", "PRESETID"); 
			}
			serializer.endTag("", "PRESET"); 
			
			serializer.startTag("", "SCAN"); 
			{
				serializer.startTag("", "STYPE");
				serializer.text(ci.stype) ;
				serializer.endTag("", "STYPE"); 
				
				serializer.startTag("", "SCANID");
				serializer.text(ci.scanid) ;
				serializer.endTag("", "SCANID"); 
				
				serializer.startTag("", "SPEED");
				serializer.text(ci.stype_speed) ;
				serializer.endTag("", "SPEED"); 
			}
			serializer.endTag("", "SCAN"); 
			
		}
		serializer.endTag("", "INFO"); 
		
		serializer.endTag("", "Control");
		
		// endDocument closes open tags and flushes output, so toString then returns the whole
		// document; a serializer exception propagates instead, and no string is returned.
		serializer.endDocument();
		return writer.toString();
	}
}
