/*
 * Builds XML from a MyLocationInfo, using the platform pull serializer writing into a
 * StringWriter. The root element carries a correlationid attribute. Inside it, referenceuserinfo
 * wraps userinfo (utype, uid) and positioninfo (latitude and longitude, each with its type), and
 * is followed by requirementinfo with the radius. Serializer failures propagate as the declared
 * Exception.
 */
package com.valtanor.common;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class MyLocationXmlOpt {
	public static String serialize(MyLocationInfo mi) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		
		serializer.startTag("", "ptxgetarearesource");
		// The id is the current clock time in milliseconds, so two calls within the same
		// millisecond get the same value.
		serializer.attribute("", "correlationid", Long.toString(System.currentTimeMillis()));
		{
			serializer.startTag("", "referenceuserinfo");
			// valid is always the literal true, here and on userinfo and positioninfo.
			serializer.attribute("", "valid", "true");
			{
				serializer.startTag("", "userinfo");
				serializer.attribute("", "valid", "true");
				{
					serializer.startTag("", "utype");
					serializer.text(Integer.toString(mi.getUtype()));
					serializer.endTag("", "utype"); 
					
					serializer.startTag("", "uid");
					serializer.text(mi.getUid());
					serializer.endTag("", "uid"); 
					
				}
				serializer.endTag("", "userinfo");
				
				serializer.startTag("", "positioninfo");
				serializer.attribute("", "valid", "true");
				{
					serializer.startTag("", "latitudetype");
					serializer.text(Integer.toString(mi.getLatitudeType()));
					serializer.endTag("", "latitudetype"); 
					
					serializer.startTag("", "latitude");
					// The long is narrowed to int before printing, and values outside int range
					// wrap: 3000000000 prints as -1294967296; longitude is treated the same way.
					serializer.text(Integer.toString((int)mi.getLatitude()));
					serializer.endTag("", "latitude"); 
					
					serializer.startTag("", "longitudetype");
					serializer.text(Integer.toString(mi.getLongitudeType()));
					serializer.endTag("", "longitudetype"); 
					
					serializer.startTag("", "longitude");
					serializer.text(Integer.toString((int)mi.getLongitude()));
					serializer.endTag("", "longitude"); 
					
				}
				serializer.endTag("", "positioninfo");
				
			}
			serializer.endTag("", "referenceuserinfo");
			
			serializer.startTag("", "requirementinfo");
			{
				serializer.startTag("", "radius");
				serializer.text(Integer.toString(mi.getRadius()));
				serializer.endTag("", "radius"); 
			}
			serializer.endTag("", "requirementinfo");
			
		}
		serializer.endTag("", "ptxgetarearesource");
		
		serializer.endDocument();
		return writer.toString();

	}
}
