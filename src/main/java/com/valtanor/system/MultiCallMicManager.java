/*
 * Keeps a synchronized singleton list of active calls and switches internal microphones as calls
 * join and leave. When a second call of audio_type 0 is added, the first call's internal mic is
 * closed. When removal leaves one call whose audio_type is 1, its internal mic is reopened and the
 * system mute state is applied again.
 */
package com.valtanor.system;

import android.util.Log;

import com.valtanor.common.GotaCall;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于管理唯一的AEC状态 
 * 
 * 
 * */
public class MultiCallMicManager {

	private static MultiCallMicManager mInstance = null;
	
	private List<GotaCall> callList;
	
	private MultiCallMicManager(){
		callList = new ArrayList<GotaCall>();
	}
	
	public static synchronized MultiCallMicManager getInstance(){
		if( mInstance == null )
			mInstance = new MultiCallMicManager();
		return mInstance;
	}
	
	public synchronized void tryMicOperation(GotaCall call){
		// Duplicates are not checked, so adding the same call twice counts as two calls in the
		// size checks.
		callList.add(call);
		Log.d("wmb","--tryMicOperation--size:"+callList.size()+"--call.mediaType.audio_type:"+call.mediaType.audio_type);
		
		if( callList.size() == 1 ){
			//只有一路，不关麦
			
		}else if( callList.size() == 2 ){
			//新call放进来时
			if( call.mediaType.audio_type == 0 ){
				//外音将内音关闭
				GotaCall c = callList.get(0);
				c.linphonecall.closeInternalMic();
			}
		}else {
			//不处理
			
		}
		
	}
	
	public synchronized void tryRecoverMic(GotaCall call){
		// remove deletes only the first occurrence; an unknown call leaves the list unchanged.
		callList.remove(call);
		if( callList.size() == 1 ){
			//外音将内音打开
			GotaCall c = callList.get(0);
			if( c.mediaType.audio_type == 1 ){
				GotaCallManager.getInstance().openInternalMic(c.callid);
				int muteState = MDSSystem.getInstance().isMute()?1:0;
				if( muteState == 1 )
					GotaCallManager.getInstance().muteMic(true);
			}
			
		}
	}
	
	public synchronized void reopenMic(){
		
		GotaCall c = null;
		
		// Stops at the first call with audio_type 0; if there is none, c ends as the last call in
		// the list, and an empty list leaves it null so nothing is opened.
		for( GotaCall temp : callList ){
			c = temp;
			if( temp.mediaType.audio_type == 0 )
				break;
		}
		
		if( c != null )
			GotaCallManager.getInstance().openInternalMic(c.callid);
	}
}
