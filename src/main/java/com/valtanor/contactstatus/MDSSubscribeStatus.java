/*
 * Keeps one process-wide client for the contact status subscription service: it starts and binds
 * the service, keeps the binder handed back on connection, and forwards add, cancel and cancel-all
 * requests to it. Calls made before onServiceConnected, or after unbind, find the binder null, so
 * add and cancel are only logged and dropped. Cancel-all still fires its completion message in
 * that case.
 */
package com.valtanor.contactstatus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.PubFunction;
import com.valtanor.system.MDSSystem;

public class MDSSubscribeStatus {
	private final static String TAG = "MDSSubscribeStatus";
	private MDSSubscribeStatusServer.SubscribeStatusBinder mSubscribeStatusBinder = null;
	
	static MDSSubscribeStatus s_Me = null; 
	
	MDSSubscribeStatus(){
	}

	public static MDSSubscribeStatus getInstance(){
		if(s_Me == null){
			s_Me = new MDSSubscribeStatus();
		}
		return s_Me;
	}
	
	public void initbindSubscribeStatusServce(){
		Log.d(TAG,"initbindSubscribeStatusServce");
		// The service is both started and bound, so it keeps running after the binding goes away
		// until the stopService call in unbind.
		Intent intent = new Intent(MDSSystem.getInstance().getContext(), MDSSubscribeStatusServer.class);
		MDSSystem.getInstance().getContext().startService(intent);
		MDSSystem.getInstance().getContext().bindService(intent, conn,
				Context.BIND_AUTO_CREATE);
	}
	
	public void unbindSubscribeStatusServce(){
		Log.d(TAG,"unbindSubscribeStatusServce");
		// Unbinding and stopping happen only once a binder has arrived; a bind still waiting for
		// onServiceConnected is left as it is.
		if(mSubscribeStatusBinder != null){
			MDSSystem.getInstance().getContext().unbindService(conn);
			MDSSystem.getInstance().getContext().stopService(new Intent(MDSSystem.getInstance().getContext(), MDSSubscribeStatusServer.class));
			mSubscribeStatusBinder = null;
		}
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG,"onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG,"onServiceConnected");
			// The direct cast works because the service hands back its own local
			// SubscribeStatusBinder from onBind, so this binder is usable only inside the same
			// process.
			mSubscribeStatusBinder = (MDSSubscribeStatusServer.SubscribeStatusBinder) service;
		}
	};
	
	public void addSubscribeContact(final String uid,final PubFunction.PeopleType type){
		if(mSubscribeStatusBinder != null){
			mSubscribeStatusBinder.addSubscribeContact(uid,type);
		}else{
			Log.d(TAG,"mSubscribeStatusBinder== null");
		}
	}
	
	public void cancelSubscribeContact(final String uid){
		if(mSubscribeStatusBinder != null){
			mSubscribeStatusBinder.cancelSubscribeContact(uid);
		}else{
			Log.d(TAG,"mSubscribeStatusBinder== null");
		}
	}
	
	public void cancelAllSubscribeContact(final Message completeMessage){
		if(mSubscribeStatusBinder != null){
			Log.d(TAG,"cancelAllSubscribeContact");
			mSubscribeStatusBinder.cancelAllSubscribeContact(completeMessage);
		}else{
			// no service bound: report completion right away
			if(completeMessage != null){
				completeMessage.sendToTarget();
			}
			Log.d(TAG,"mSubscribeStatusBinder== null");
		}
	}
}
