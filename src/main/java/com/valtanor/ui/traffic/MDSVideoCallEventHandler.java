/*
 * Routes events from the call engine to per-event handlers, and keeps subscriber lists for the
 * results the app cares about. getInstance creates one shared instance on demand. init must run
 * once to fill the table that maps each engine event code to its handler, before any message is
 * dispatched. handleMessage looks up msg.what in that table and calls the matching handler on this
 * thread. Each register/unregister pair adds a Handler to, or removes it from, one RegistrantList
 * with a fixed what code from the 2001 to 2016 range, and the matching getter hands out that list.
 */
package com.valtanor.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtanor.common.GotaCall;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.RegistrantList;

import java.util.ArrayList;

public class MDSVideoCallEventHandler extends Handler {

	/**
	 * These are the what codes given to subscribers' Handlers when they register below. They lie
	 * apart from the engine event codes (100 to 408) mapped in init, so the two ranges cannot
	 * collide.
	 */
	public final static int INCOMING_CALL = 2004;
	public final static int REGISTER_OK = 2002;
	public final static int REGISTER_FAILED = 2003;
	public final static int FILE_MESSAGE_ARRIVED = 2007;
	public final static int FILE_MESSAGE_COMPLETED = 2008;
	public final static int VERSION_MESSAGE_ARRIVED = 2009;
	public final static int VERSION_FILE_MESSAGE_COMPLETED = 2010;
	public final static int FILE_MESSAGE_PROGRESS = 2011;
	public final static int VERSION_FILE_MESSAGE_PROGRESS = 2015;
	public final static int EVENT_UPDATE_AREARESOURCE_COMPLETE = 2012;
	public final static int EVENT_UPDATE_SERVERFILE_COMPLETE=2013;
	public final  static int EVENT_UPLOAD_FILE_COMPLETE=2014;
	

	public final static int EVENT_UPDATE_CONTACT_COMPLETE = 2001;
	public final static int CONTACT_STATUS_CHANGE = 2005;
	public static final int EVENT_UPDATE_DETAIL_COMPLETE = 2016;
	
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static MDSVideoCallEventHandler s_Me = null;
	/**
	 * Pairs of engine event code and handler, filled by init and searched in order by
	 * getTheEventHandler.
	 */
	private ArrayList<MDSEventHandlerMap> mEventHandlerMaps = new ArrayList<MDSEventHandlerMap>();
	
	/**
	 * One subscriber list per result kind; its register method fills it with the what code that
	 * subscribers will see.
	 */
	private RegistrantList mUpdataCompleted = new RegistrantList();
	private RegistrantList mUpdateDetailCompleted = new RegistrantList();
	private RegistrantList mRegisterResultOK = new RegistrantList();
	private RegistrantList mRegisterResultFailed = new RegistrantList();
	private RegistrantList mRegisterIncomingCall = new RegistrantList();
	private RegistrantList mRegisterContactStatusChange = new RegistrantList();
	private RegistrantList mRegisterTextMessage = new RegistrantList();
	private RegistrantList mRegisterFileMessage = new RegistrantList();
	private RegistrantList mRegisterFileCompleteMessage = new RegistrantList();
	private RegistrantList mRegisterUploadFileCompleteMessage = new RegistrantList();
	

	
	private RegistrantList mRegisterGetVersionMessge = new RegistrantList(); 
	private RegistrantList mRegisterVersionFileComplete = new RegistrantList(); 
	private RegistrantList mRegisterFileProgressMessage = new RegistrantList(); 
	private RegistrantList mRegisterVersionFileProgressMessage = new RegistrantList(); 
	
	private RegistrantList mRegisterAreaResourceCompleted = new RegistrantList();
	private RegistrantList mRegisterServerFileCompleted =  new RegistrantList();

	// Prevent create this object
	protected MDSVideoCallEventHandler() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards. Handler's
	 * no-argument constructor binds to the Looper of the calling thread, so the first caller's
	 * thread must have a Looper, and handleMessage runs on that thread.
	 */
	public static MDSVideoCallEventHandler getInstance() {
		if (s_Me == null)
			s_Me = new MDSVideoCallEventHandler();

		return s_Me;
	}

	/**
	 * Scans the table in order and returns the handler of the first entry whose code equals event.
	 * It returns null when nothing matches, which is every event before init has run. For example,
	 * event 303 yields the MDSEventHandlerUpdateContactComplete added in init.
	 */
	public Handler getTheEventHandler(int event) {
		Handler retHandler = null;

		for (MDSEventHandlerMap map : mEventHandlerMaps) {
			if (map.getEvent() == event) {
				retHandler = map.getHandler();
				break;
			}
		}

		return retHandler;
	}

	/**
	 * Queues the incoming call as engine event 200, so it reaches the handler that init maps to
	 * 200, which gets the AsyncResult as msg.obj. The 20 ms delay opens a window: if a second call
	 * arrives within it, removeMessages drops the first, still-pending message and only the newer
	 * call is handled.
	 */
	public void sendIncomingCall(GotaCall gcall) {
		log("sendIncomingCall");
		
		removeMessages(200); // make sure just have one message in the queue
		
		Message msg = obtainMessage(200);
		AsyncResult ar = new AsyncResult(null, gcall, null);
		msg.obj = ar;
		getInstance().sendMessageDelayed(msg, 20);
	}

	// handleMessage();直接使用已有的handler
	public void handleMessage(Message msg) {
		int event = msg.what;
		log("received MESSAGE.what=" + event);

		// The handler is called directly, not sent a message, so it runs synchronously on this
		// thread with the same Message object. Events with no table entry are only logged.
		Handler handler = getTheEventHandler(event);
		if (handler != null) {
			handler.handleMessage(msg);
		} else
			log("ERROR:Unsupport Event! the event will be lost");

	}

	/**
	 * Must be called before engine events arrive, or every event is dropped. Calling it again
	 * appends a second set of entries, but lookups stop at the first match, so the older handlers
	 * stay in use. Each code appears once, so the order of the adds does not change which handler
	 * is chosen.
	 */
	public void init() {
		log("init MyMDSCallEventHandler !!!");

		

		mEventHandlerMaps.add(new MDSEventHandlerMap(100,   new MDSEventHandlerRegisterOk(           )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(101,   new MDSEventHandlerRegisterFailed(       )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(200,   new MDSEventHandlerInComing(             )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(201,   new MDSEventHandlerCallRinging(          )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(202,   new MDSEventHandlerCallAccept(           )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(203,   new MDSEventHandlerUpdated(              )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(204,   new MDSEventHandlerCallEnd(              )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(205,   new MDSEventHandlerCallError(            )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(300,   new MDSEventHandlerCoreReady(            )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(301,   new MDSEventHandlerCoreOff(              )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(302,   new MDSEventHandlerTakePicturesComplete( )));
		mEventHandlerMaps.add(new MDSEventHandlerMap(303,   new MDSEventHandlerUpdateContactComplete()));
		mEventHandlerMaps.add(new MDSEventHandlerMap(311,   new MDSEventHandlerUpdateDetailComplete()));
		mEventHandlerMaps.add(new MDSEventHandlerMap(304,   new MDSEventHandlerCoreFatal()           ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(305,   new MDSEventHandlerGlobalError()         ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(306,   new MDSEventHandlerContactStatusChange()  ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(307,   new MDSEventHandlerRequestGPSInfo()       ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(400,   new MDSEventHandlerTextReceived()         ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(401,   new MDSEventHandlerFileReceived()         ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(402,   new MDSEventHandlerFileReceiveCompleted() ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(405,   new MDSEventHandlerGetVersion()           ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(404,   new MDSEventHandlerVersionFileComplete()  ));	
		mEventHandlerMaps.add(new MDSEventHandlerMap(406,   new MDSEventHandlerFileDownloadProgress() ));	
		mEventHandlerMaps.add(new MDSEventHandlerMap(308,   new MDSEventHandlerLateJoin()             ));	
		mEventHandlerMaps.add(new MDSEventHandlerMap(309,   new MDSEventHandlerUpdateAreaResourcesComplete()  ));	
		mEventHandlerMaps.add(new MDSEventHandlerMap(310,   new MDSEventHandlerUpdateServerFileComplete()  ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(407,   new MDSEventHandlerUploadFileComplete()   ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(408,   new MDSEventHandlerVersionDownloadProgress()   ));
		mEventHandlerMaps.add(new MDSEventHandlerMap(403,   new MDSEventHandlerXmppLogin()            ));
	}
	
	/**
	 * Returns the list field itself rather than a copy, so a caller can notify or change its
	 * registrants directly. Every get...List method below does the same for its own list.
	 */
	public RegistrantList getUpdatedContactCompleteRegistrantList()
	{
		return this.mUpdataCompleted;
		
	}
	/**
	 * Handlers registered here receive EVENT_UPDATE_CONTACT_COMPLETE (2001) as their what code.
	 */
	public void registerUpdatedContactComplete(Handler h)
	{
		mUpdataCompleted.addUnique(h,EVENT_UPDATE_CONTACT_COMPLETE,null);
	}
	
	public void unregisterUpdatedContactComplete(Handler h)
	{
		mUpdataCompleted.remove(h);
	}
	
	public RegistrantList getUpdatedDetailCplRegistrantList()
	{
		return this.mUpdateDetailCompleted;
		
	}
	/**
	 * Subscribers see EVENT_UPDATE_DETAIL_COMPLETE (2016), which is mapped from engine event 311
	 * in init only through its handler.
	 */
	public void registerUpdatedDetailComplete(Handler h)
	{
		mUpdateDetailCompleted.addUnique(h,EVENT_UPDATE_DETAIL_COMPLETE,null);
	}
	
	public void unregisterUpdatedDetailComplete(Handler h)
	{
		mUpdateDetailCompleted.remove(h);
	}
	
	public RegistrantList getRegisterRusultOKRegistrantList()
	{
		return this.mRegisterResultOK;
	}
	
	public void registerRegisterRusultOK(Handler h)
	{
		mRegisterResultOK.addUnique(h, REGISTER_OK, null);
	}
	
	public void unregisterRegisterRusultOK(Handler h)
	{
		mRegisterResultOK.remove(h);
	}
	
	public void registerRegisterRusultFailed(Handler h)
	{
		mRegisterResultFailed.addUnique(h, REGISTER_FAILED, null);
	}
	
	public void unregisterRegisterRusultFailed(Handler h)
	{
		mRegisterResultFailed.remove(h);
	}
	
	public RegistrantList getRegisterRusultFailedRegistrantList()
	{
		return this.mRegisterResultFailed;
	}

	
	public void registerContactStatusChange(Handler h)
	{
		mRegisterContactStatusChange.addUnique(h, CONTACT_STATUS_CHANGE, null);
	}
	
	public void unregisterContactStatusChange(Handler h)
	{
		mRegisterContactStatusChange.remove(h);
	}
	
	public RegistrantList getRegisterContactStatusChangeList()
	{
		return this.mRegisterContactStatusChange;
	}
	
	
	/**
	 * Uses the literal 2006, which has no named constant. The file and version methods below use
	 * the literals 2007, 2008, 2011, 2009 and 2010, equal to FILE_MESSAGE_ARRIVED,
	 * FILE_MESSAGE_COMPLETED, FILE_MESSAGE_PROGRESS, VERSION_MESSAGE_ARRIVED and
	 * VERSION_FILE_MESSAGE_COMPLETED.
	 */
	public void registerTextMessageArrived(Handler h)
	{
		mRegisterTextMessage.addUnique(h, 2006, null);
	}
	
	public void unregisterTextMessageArrived(Handler h)
	{
		mRegisterTextMessage.remove(h);
	}
	
	public RegistrantList getRegisterTextMessageArrivedList()
	{
		return this.mRegisterTextMessage;
	}
	
	public void registerFileMessageArrived(Handler h)
	{
		mRegisterFileMessage.addUnique(h, 2007, null);
	}
	
	public void unregisterFileMessageArrived(Handler h)
	{
		mRegisterFileMessage.remove(h);
	}
	
	public RegistrantList getRegisterFileMessageArrivedList()
	{
		return this.mRegisterFileMessage;
	}
	
	// get messagecompleted
	public void registerFileMessageCompleted(Handler h)
	{
		mRegisterFileCompleteMessage.addUnique(h, 2008, null);
	}
	
	public void unregisterFileMessageCompleted(Handler h)
	{
		mRegisterFileCompleteMessage.remove(h);
	}
	
	public RegistrantList getRegisterFileMessageCompletedList()
	{
		return this.mRegisterFileCompleteMessage;
	}
	
	//FILE_MESSAGE_PROGRESS
	public void registerFileProgressMessage(Handler h)
	{
		mRegisterFileProgressMessage.addUnique(h, 2011, null);
	}
	
	public void unregisterFileProgressMessage(Handler h)
	{
		mRegisterFileProgressMessage.remove(h);
	}
	
	public RegistrantList getRegisterFileProgressList()
	{
		return this.mRegisterFileProgressMessage;
	}
	
	
	// GetVersion
	public void registerGetVersionMessage(Handler h)
	{
		mRegisterGetVersionMessge.addUnique(h, 2009, null);
	}
	
	public void unregisterGetVersionMessage(Handler h)
	{
		mRegisterGetVersionMessge.remove(h);
	}
	
	public RegistrantList getRegisterGetVersionMessageList()
	{
		return this.mRegisterGetVersionMessge;
	}
	
	// ver completed
	public void registerVersionFileCompleteMessage(Handler h)
	{
		mRegisterVersionFileComplete.addUnique(h, 2010, null);
	}
	
	/**
	 * Removes from the same list that registerVersionFileCompleteMessage fills.
	 */
	public void unregisterVersionFileMessage(Handler h)
	{
		mRegisterVersionFileComplete.remove(h);
	}
	
	public RegistrantList getRegisterVersionFileMessageList()
	{
		return this.mRegisterVersionFileComplete;
	}
	
	// areaResource completed
	public void registerARCompleteMessage(Handler h)
	{
		mRegisterAreaResourceCompleted .addUnique(h, EVENT_UPDATE_AREARESOURCE_COMPLETE , null);
	}
	
	public void unregisterARCompleteMessage(Handler h)
	{
		mRegisterAreaResourceCompleted.remove(h);
	}
	
	public RegistrantList getRegisterARMessageList()
	{
		return this.mRegisterAreaResourceCompleted;
	}
	
	// ServerFile Completed;
	public void registerSFCompleteMessage(Handler h)
	{
		mRegisterServerFileCompleted.addUnique(h,EVENT_UPDATE_SERVERFILE_COMPLETE,null);
	}
	
	
	public void unregisterSFCompleteMessage(Handler h)
	{
		mRegisterServerFileCompleted.remove(h);
	}
	
	public RegistrantList getRegisterSFMessage()
	{
		return this.mRegisterServerFileCompleted;
	}
	
	//=============  UploadFile completed.
	
	public void registerUploadFileCompleteMessage(Handler h)
	{
		mRegisterUploadFileCompleteMessage.addUnique(h, EVENT_UPLOAD_FILE_COMPLETE, null);
	}

	public void unregisterUploadFileCompleteMessage(Handler h) 
	{
		mRegisterUploadFileCompleteMessage.remove(h);
	}
	
	public RegistrantList getRegisterUploadFileMessage() {
		return mRegisterUploadFileCompleteMessage;
	}

	//VersionDownloadFileProgress
	public void registerVersionFileProgressMessage(Handler h)
	{
		// Progress of the version download uses 2015, while ordinary file progress above uses
		// 2011.
		mRegisterVersionFileProgressMessage.addUnique(h, VERSION_FILE_MESSAGE_PROGRESS, null);
	}
	
	public void unregisterVersionFileProgressMessage(Handler h) 
	{
		mRegisterVersionFileProgressMessage.remove(h);
	}
	
	public RegistrantList getRegisterVersionFileProgressMsg() {
		return mRegisterVersionFileProgressMessage;
	}
	
	/**
	 * Tags each entry with the runtime class name, so a subclass logs under its own name.
	 */
	protected void log(String logString)
	{
		Log.d(this.getClass().getName(), logString);
	}

	

}
