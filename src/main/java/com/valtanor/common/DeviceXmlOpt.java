package com.valtanor.common;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DeviceXmlOpt {
      
    /**
     * Writes a devicestatus document with uid first, then netinfo holding type and signal. Element
     * names and order are the whole format, so any reader keyed on them must change with them.
     * Signal is written in decimal, so -70 becomes "-70". Passing true to startDocument adds
     * standalone to the declaration.
     */
    public static String serialize(DeviceInfo di) throws Exception { 
        // create XmlSerializer   
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();        
        // set output to string writer
        serializer.setOutput(writer);
        // <?xml version="1.0" encoding="utf-8"?>
        // set UTF-8, as default is utf-8, can set other.
        serializer.startDocument("UTF-8", true);
        //    <?xml version="1.0" ?>
        //    <devicestatus>
        //        <uid>注册号码</uid>
        //        <netinfo>
        //            <type>
        //                网络类型
        //            </type>
        //            <signal>
        //                信号值
        //            </signal>
        //        </netinfo>
        //    </devicestatus>
     
        serializer.startTag("", "devicestatus");
             serializer.startTag("", "uid");
             serializer.text(di.mUid );
             serializer.endTag("", "uid");
             serializer.startTag("", "netinfo");
             	  serializer.startTag("", "type");
             	  serializer.text(di.mType);
             	  serializer.endTag("", "type");
             	  serializer.startTag("", "signal");
             	  serializer.text(Integer.toString(di.mSignal));
             	  serializer.endTag("", "signal");
             serializer.endTag("", "netinfo");
        serializer.endTag("", "devicestatus");
        serializer.endDocument();

        return writer.toString();
    }
}
