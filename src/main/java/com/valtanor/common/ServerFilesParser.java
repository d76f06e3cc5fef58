/*
 * Reads an XML record list from a stream with a pull parser and fills a ServerFilesList. Summary
 * tags (pageindex, total, recordsperpage) go straight into the list's setters. A record start tag
 * creates a fresh ServerFileInfo, each known child tag copies its text into it, and the record end
 * tag hands it to addServerFile and drops the reference. The caller must call start() on the list
 * first, or addServerFile rejects every record; summary numbers pass through Integer.parseInt, so
 * non-numeric text throws out of parse.
 */
package com.valtanor.common;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ServerFilesParser {
	private static final String TAG = "ServerFilesParser";
    /**
     * Tag names compared with parser.getName(); the root and summaryinfo tags are matched but need
     * no action.
     */
    private final String sptxpushrecordlist = "ptxpushrecordlist";
    private final String ssummaryinfo = "summaryinfo";
    private final String spageindex = "pageindex";
    private final String stotalrecord = "total";
    private final String srecordsperpage = "recordsperpage";
    private final String srecords = "records";
    private final String srecord = "record";
    private final String ssenderuid = "senderuid";
    private final String ssenderutype = "senderutype";
    private final String ssendername = "sendername";
    private final String sreceiveruid = "receiveruid";
    private final String sreceiverutype = "receiverutype";
    private final String sreceivername = "receivername";
    private final String sstarttime = "starttime";
    private final String sendtime = "endtime";
    private final String suploadtime = "uploadtime";
    private final String sfilename = "filename";
    private final String sfsfilename = "fsfilename";
    private final String sfileid = "fileid";
    private final String sfiletype = "filetype";
    
    private byte[] page = null;
    
    /**
     * Returns true whenever the document is read to its end; malformed XML or a bad number
     * surfaces as an exception instead of false.
     */
    public boolean parse(InputStream is, ServerFilesList sflist)throws Exception{
    	Log.d(TAG, "AreaResourcesParser.parse");
        ServerFileInfo sfInfo = null;

        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8");             //设置输入流 并指明编码方式
        // Literal text the server may put in place of a number, checked before parseInt in both
        // utype branches.
        String nullStr = "null";

        int eventType = parser.getEventType();
        
        // Each pass handles the current event and then advances; branches that call next()
        // themselves have already moved onto the text event, so the closing next() steps past it
        // to the element's end tag.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if(parser.getName().equals(sptxpushrecordlist)){
                    }else if(parser.getName().equals(ssummaryinfo)){
                    }else if(parser.getName().equals(spageindex)){
                        // Moves to the text inside the element; for an empty element the next
                        // event is the end tag, getText() gives null and the value is skipped.
                        // Example: pageindex text 2 sets page index 2.
                        parser.next();
                        String pageIndex = parser.getText();
                        if(null !=  pageIndex){
                            sflist.setPageIndex(Integer.parseInt(pageIndex));
                        }
                    }else if(parser.getName().equals(stotalrecord)){
                        parser.next();
                        String stotal = parser.getText();
                        if(null != stotal){
                            sflist.setTotalrecord(Integer.parseInt(stotal));
                        }
                    }else if(parser.getName().equals(srecordsperpage)){
                        parser.next();
                        String recordsPerPage = parser.getText();
                        if(null != recordsPerPage){
                            sflist.setRecordsPerpage(Integer.parseInt(recordsPerPage));
                        }
                    }else if(parser.getName().equals(srecords)){
                        // Leaves only the switch; the loop still advances to the first record.
                        break;
                    }else if(parser.getName().equals(srecord)){
                        // Fields outside a record are ignored because sfInfo is null then; a new
                        // record tag discards any unfinished one.
                        sfInfo = new ServerFileInfo();
                    }else if(parser.getName().equals(ssenderuid)){
                        parser.next();
                        // The null check drops child tags that appear before any record or after
                        // one has closed.
                        if(null != sfInfo)
                            sfInfo.setSenderUid(parser.getText());
                    }else if(parser.getName().equals(ssenderutype)){
                        parser.next();
                        // Like receiverutype, an empty or "null" value is skipped.
                        if(null != sfInfo && null != parser.getText() && !parser.getText().equals(nullStr))
                            sfInfo.setSenderUtype(Integer.parseInt(parser.getText()));
                    }else if(parser.getName().equals(ssendername)){
                        parser.next();
                        if(null != sfInfo)
                            sfInfo.setSenderName(parser.getText());
                    }else if(parser.getName().equals(sreceiveruid)){
                        parser.next();
                        if(null != sfInfo)
                            sfInfo.setReceiverUid(parser.getText());
                    }else if(parser.getName().equals(sreceiverutype)){
                    	parser.next();
                    	// The server may send the literal text "null"; it is skipped so parseInt
                    	// does not throw. An empty element gives null text and is skipped too.
                    	if(null != sfInfo && null != parser.getText() && !parser.getText().equals(nullStr))
                    		sfInfo.setReceiverUtype(Integer.parseInt(parser.getText()));
                    }else if(parser.getName().equals(sreceivername)){
                        parser.next();
                        if(null != sfInfo)
                            sfInfo.setReceiverName(parser.getText());
                    }else if(parser.getName().equals(sstarttime)){
                        parser.next();
                        if(null != sfInfo)
                            sfInfo.setStartTime(parser.getText());
                    }else if(parser.getName().equals(sendtime)){
                        parser.next();
                        if(null != sfInfo)
                            sfInfo.setEndTime(parser.getText());
                    }else if(parser.getName().equals(suploadtime)){
                        parser.next();
                        if(null != sfInfo)
                            sfInfo.setUploadTime(parser.getText());
                    }else if(parser.getName().equals(sfilename)){
                        parser.next();
                        if(null != sfInfo)
                            sfInfo.setFileName(parser.getText());
                    }else if(parser.getName().equals(sfsfilename)){
                        parser.next();
                        if(null != sfInfo)
                            sfInfo.setFsFileName(parser.getText());
                    }else if(parser.getName().equals(sfileid)){
                        parser.next();
                        if(null != sfInfo)
                            sfInfo.setFileId(parser.getText());
                    }else if(parser.getName().equals(sfiletype)){
                        parser.next();
                        if(null != sfInfo)
                            sfInfo.setFileType(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    Log.d(TAG, "parser.getName(): " + parser.getName() + " srecord: "+srecord);
                    // Resetting sfInfo after handing it over keeps a later stray child tag from
                    // altering the record already added.
                    if(parser.getName().equals(srecord)){
                        sflist.addServerFile(sfInfo);
                        sfInfo = null;
                        Log.d("AreaResourcesParser", "end a record,Count:"+sflist.getCount()+" Totalrecord:"+sflist.getTotalrecord());
                    }
                // END_TAG falls through into default, which only breaks, so no other end tag is
                // acted on.
                default:
                    break;
            } 
            eventType = parser.next();
        }
        return true;
    }
    
}
