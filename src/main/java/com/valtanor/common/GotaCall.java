/*
 * Holds the state of one call: its peer, direction, attribute, user types and per-stream media
 * directions, plus file paths gathered during the call. The call attribute and the media type can
 * be derived from each other. parseMediaTypeByCallAttr sets audio and video directions from
 * callAttr and callDir, and parseCallAttrByMediaType picks callAttr from the video direction,
 * callDir and remoteutype. Both read callDir, so it must be set before either runs. Nested classes
 * hold the numeric codes for stream direction, call direction, call attribute, user type and
 * address type.
 */
package com.valtanor.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneCall;

public class GotaCall {
    static final String LOG_TAG = "GotaCall";
    public String callName;
    public String uid;
    public LinphoneCall linphonecall;
    /**
     * callAttr holds a GotaCallAttr code and callDir a GotaCallDir code. remoteutype decides
     * between pull and pullup when an incoming send-only video is mapped back to an attribute.
     */
    public int mStatus;				//call status
    public int callDir;             //call direction
    public int callAttr;            //refer to GotaCallAttr
    public  int localutype  = UserType.USERTYPE_UE;
    public  int remoteutype;
    public GotaMediaType mediaType = new GotaMediaType();
    public long callid;		
    public int callError = 0;
    public boolean isautoreceive = false;
    
    /**
     * Paths are appended in order, and the getters return only the most recent entry, or null
     * while the list is empty.
     */
    private List<String> recordPath = new ArrayList<String>();
    private List<String> picturePath = new ArrayList<String>();
    
    /**
     * Stream directions used for both the audio_type and video_type fields of GotaMediaType.
     */
    public interface MediaTypeDefine {
    	public static final int StreamSendRecv = 0;
    	public static final int StreamSendOnly = 1;
    	public static final int StreamRecvOnly = 2;
    	public static final int StreamInactive = 3;
    }
    
    /**
     * A non-static inner class, so it needs an enclosing GotaCall; the mediaType field initializer
     * supplies one.
     */
    public class GotaMediaType{
    	public int audio_type = MediaTypeDefine.StreamSendRecv;
    	public int video_type = MediaTypeDefine.StreamSendRecv;
    };
    
    public class GotaCallDir {
        public static final int CALL_DIR_INCOMING = 301;
        public static final int CALL_DIR_GOING = 302;
    };
    
    public static class GotaCallAttr {
        // 多媒体对讲属性
        public static final int CALL_ATTR_VIDEOPUSH = 201;
        public static final int CALL_ATTR_VIDEOPULL = 202;
        public static final int CALL_ATTR_VIDEOPULLUP = 203;
        public static final int CALL_ATTR_AUDIOCALL = 204;
        public static final int CALL_ATTR_NO_VIDEO = 205;
        public static final int CALL_ATTR_NO_AUDIO = 206;
        
        public static final String CALL_ATTR_VIDEOPUSH_STRING = "ptxpush";
        public final static String CALL_ATTR_VIDEOPULL_STRING  =   "ptxpull"; 
        public final static String CALL_ATTR_VIDEOPULLUP_STRING =   "ptxpullup";
        public final static String CALL_ATTR_AUDIOCALL_STRING =   "ptxfdxaudio";        
    
        /**
         * Maps the four attributes that have wire strings; NO_VIDEO, NO_AUDIO and any other code
         * give null. Unlike getInt, it needs a GotaCallAttr instance to call.
         */
        public String getString(int gotaCallAttr)
        {
            String ret = null;
            switch(gotaCallAttr)
            {
            case CALL_ATTR_VIDEOPUSH:
                ret = CALL_ATTR_VIDEOPUSH_STRING;
                break;
            case CALL_ATTR_VIDEOPULL:
                ret = CALL_ATTR_VIDEOPULL_STRING;
                break;
            case CALL_ATTR_VIDEOPULLUP:
                ret = CALL_ATTR_VIDEOPULLUP_STRING;
                break;
            case CALL_ATTR_AUDIOCALL:
                ret = CALL_ATTR_AUDIOCALL_STRING;
                break;
            default:
                break;        
            }
            return ret;
        };
        
        /**
         * Matching is exact and case-sensitive, and an unmatched string gives 0, which is not one
         * of the attribute codes.
         */
        public static int getInt(String gotaCallAttr)
        {
            int ret = 0;
            if(gotaCallAttr.equals(CALL_ATTR_VIDEOPUSH_STRING))
                ret = CALL_ATTR_VIDEOPUSH;
            else if(gotaCallAttr.equals(CALL_ATTR_VIDEOPULL_STRING))
                ret = CALL_ATTR_VIDEOPULL;
            else if(gotaCallAttr.equals(CALL_ATTR_VIDEOPULLUP_STRING))
                ret = CALL_ATTR_VIDEOPULLUP;
            else if(gotaCallAttr.equals(CALL_ATTR_AUDIOCALL_STRING))
                ret = CALL_ATTR_AUDIOCALL;
            
            return ret;
        };
    };
    
    
    // 用户类型
    public static class UserType {
        public static final int USERTYPE_UE = 1;
        public static final int USERTYPE_GROUP = 2;
        public static final int USERTYPE_PDS = 3;
        public static final int USERTYPE_PDS_OP = 4;
        public static final int USERTYPE_CAMERA = 5;
        public static final int USERTYPE_OTHER = 6;
        public static final int USERTYPE_DM = 20;// dispatch manage
    };    
    
    // 地址号码类型
    public static class AddrType {
        public static final int ADDRTYPE_UE = 1;
        public static final int ADDRTYPE_GROUP = 2;
        public static final int ADDRTYPE_GROUP_MEMBER = 3;
        public static final int ADDRTYPE_PDS_OP = 4;
        public static final int ADDRTYPE_CAMERA = 5;
        public static final int ADDRTYPE_OTHER = 6;
    };
    
    
    /**
     * Both streams start inactive, and each case then switches on only the streams that attribute
     * uses. Attributes outside the four cases, such as NO_VIDEO, leave both inactive. Always
     * returns true.
     */
    public boolean parseMediaTypeByCallAttr(){
    	this.mediaType.audio_type = MediaTypeDefine.StreamInactive;
    	this.mediaType.video_type = MediaTypeDefine.StreamInactive;
    	
    	switch(callAttr){
    	case GotaCallAttr.CALL_ATTR_AUDIOCALL:
    		// An audio call keeps video inactive, which is what sends parseCallAttrByMediaType
    		// back to CALL_ATTR_AUDIOCALL.
    		this.mediaType.audio_type = MediaTypeDefine.StreamSendRecv;
    		break;
    	case GotaCallAttr.CALL_ATTR_VIDEOPUSH:
			// The caller of a push sends, and the callee receives.
			if (callDir == GotaCallDir.CALL_DIR_GOING) {
				this.mediaType.video_type = MediaTypeDefine.StreamSendOnly;
				this.mediaType.audio_type = MediaTypeDefine.StreamSendOnly;
			} else {
				this.mediaType.video_type = MediaTypeDefine.StreamRecvOnly;
				this.mediaType.audio_type = MediaTypeDefine.StreamRecvOnly;
			}
			break;				
    	case GotaCallAttr.CALL_ATTR_VIDEOPULL:
			if (callDir == GotaCallDir.CALL_DIR_INCOMING) {
				this.mediaType.audio_type = MediaTypeDefine.StreamSendOnly;
				this.mediaType.video_type = MediaTypeDefine.StreamSendOnly;
			} else {
				this.mediaType.audio_type = MediaTypeDefine.StreamRecvOnly;
				this.mediaType.video_type = MediaTypeDefine.StreamRecvOnly;
			}
			break;
    	case GotaCallAttr.CALL_ATTR_VIDEOPULLUP:
    		if (callDir == GotaCallDir.CALL_DIR_INCOMING) {
                this.mediaType.audio_type = MediaTypeDefine.StreamSendOnly;
                this.mediaType.video_type = MediaTypeDefine.StreamSendOnly;
            } else {
                // An outgoing pullup is left with both streams inactive after the log.
                Log.d(LOG_TAG, "something err!! videopullup don't need receive!");
            }
            break;        
		default:
			break;
    	}		

        return true;
    };
    
    /**
     * Decides only from video_type. When video is SendRecv, or callDir is neither known direction,
     * callAttr is left unchanged. Always returns true.
     */
    public boolean parseCallAttrByMediaType(){
    	// Inactive video means an audio call regardless of direction.
    	if (mediaType.video_type == MediaTypeDefine.StreamInactive) {			
			callAttr = GotaCallAttr.CALL_ATTR_AUDIOCALL;
		}		
    	else if (callDir == GotaCallDir.CALL_DIR_GOING) {
            if (mediaType.video_type == MediaTypeDefine.StreamSendOnly){
            	callAttr = GotaCallAttr.CALL_ATTR_VIDEOPUSH;
            } else if (mediaType.video_type == MediaTypeDefine.StreamRecvOnly){
            	callAttr = GotaCallAttr.CALL_ATTR_VIDEOPULL;
            }
        } else if (callDir == GotaCallDir.CALL_DIR_INCOMING) {
            if (mediaType.video_type == MediaTypeDefine.StreamRecvOnly){
				callAttr = GotaCallAttr.CALL_ATTR_VIDEOPUSH;
			} else if (mediaType.video_type == MediaTypeDefine.StreamSendOnly) {
				// Round trip example: an incoming VIDEOPULLUP sets video to SendOnly, and mapping
				// back gives VIDEOPULLUP only when the remote user type is PDS (3) or PDS_OP (4);
				// any other type gives VIDEOPULL.
				if (remoteutype == GotaCall.UserType.USERTYPE_PDS
						|| remoteutype == GotaCall.UserType.USERTYPE_PDS_OP) {
					callAttr = GotaCallAttr.CALL_ATTR_VIDEOPULLUP;
				} else {
					callAttr = GotaCallAttr.CALL_ATTR_VIDEOPULL;
				}
			}
        }
        return true;
    };
    
	public void addPicturePath(String path) {
		picturePath.add(path);
	}
	
	public String getPicturePath() {
		// Returns the latest path added, or null when none has been added.
		int last = picturePath.size() - 1;
		if (last >= 0) {
			return picturePath.get(last);
		} else {
			return null;
		}
	}
	
	public void addRecordPath(String path) {
		recordPath.add(path);
	}
	
	public String getRecordPath() {
		int last = recordPath.size() - 1;
		if (last >= 0) {
			return recordPath.get(last);
		} else {
			return null;
		}
	}
}
