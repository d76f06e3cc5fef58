package com.valtanor.ui.traffic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valtanor.R;
import com.valtanor.common.DeviceInfo;
import com.valtanor.common.GotaCall;
import com.valtanor.common.GotaStatus;
import com.valtanor.common.PubFunction;
import com.valtanor.common.UserInfo;
import com.valtanor.common.ZXTSCallParam;
import com.valtanor.dataprovider.FavoritePeople;
import com.valtanor.httpclient.util.Callbacks;
import com.valtanor.httpclient.util.HttpClientUtil;
import com.valtanor.httpclient.util.RequestParam;
import com.valtanor.system.AsyncResult;
import com.valtanor.system.GotaCallManager;
import com.valtanor.system.GotaCallService;
import com.valtanor.system.MDSCallTracker;
import com.valtanor.system.MDSSystem;
import com.valtanor.ui.ContactHelper;
import com.valtanor.ui.MDSApplication;
import com.valtanor.ui.MDSContactInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.linphone.LinphoneManager;

import zime.media.VideoMediacodecDecCallBack;
import zime.media.VideoMediacodecEncCallBack;

/**
 * Static helpers that the screens, the trackers and the call service use to place, answer and end
 * video calls, route the call audio, take pictures and recordings, look up contacts and tell the
 * user what happened.
 * <p>
 * Most members hand on to MDSSystem, GotaCallManager, MDSVideoCallStatusManager, PubFunction and
 * ContactHelper. The core drops its own echo of a call answered or ended here (GotaCallManager
 * ignores Connected for a call it accepted and CallEnd for a call it already removed), so the
 * accept and end paths move the call screen's state themselves.
 */
public class MDSVideoCallUtils {
	private static final String TAG = "MDSVideoCallUtils";

	/**
	 * Messages of the GotaCallService work handler (and of the screens that ask for a contact's
	 * capability): 1005 capability timeout, 1006 no capability, 1007 start call, 1011 start push,
	 * 1012 start pull, 1013 capability request failed.
	 */
	private static final int EVENT_QUERY_CAPABILITY_TIME_OUT = 1005;
	private static final int EVENT_NO_CAPABILITY = 1006;
	private static final int EVENT_START_CALL = 1007;
	private static final int EVENT_START_PUSH_CALL = 1011;
	private static final int EVENT_START_PULL_CALL = 1012;
	private static final int EVENT_CAPABILITY_REQUEST_FAILED = 1013;

	/** Event of MDSVideoCallEventHandler that plays the shutter and publishes a saved picture. */
	private static final int EVENT_TAKE_PICTURE_COMPLETE = 302;

	private static final String URL_QUERY_CAPABILITY = "/mdcs/queryAddrBookController/queryCapability";

	/**
	 * One low-importance channel serves every notification here; it is created on first use from
	 * API 26.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "mds_status";
	/**
	 * Fixed ids, so a new register or in-call notification replaces the one already shown instead
	 * of stacking.
	 */
	private static final int REGISTER_NOTIFICATION_ID = 1;
	private static final int INCALL_NOTIFICATION_ID = 2;
	private static final int LOW_MEMORY_NOTIFICATION_ID = 3;
	/** New-message notifications are posted with tag "message" + (threadId + 110). */
	private static final String NEW_MESSAGE_NOTIFICATION_TAG = "message";

	/** Number of the dispatcher entry that the favourites list always shows on its own. */
	private static final String DISPATCHER_NUMBER = "000";

	/** Font file of the watermark filter, under /data/data/com.valtanor/files/. */
	public static final String FontFileShortName = "ztegota.ttf";

	/**
	 * Set when the wired headset was pulled out during a call: the next switch to the speaker
	 * mutes the call output, so the call does not go on aloud in the room.
	 */
	public static boolean mIsOutputMuteFlag = false;

	/**
	 * Changed only by the methods here, so a mute set anywhere else is not reflected.
	 */
	private static boolean sInputMuted = false;
	private static boolean sOutputMuted = false;

	/**
	 * Raised when a call set-up is abandoned: a capability reply for the work handler that was
	 * asked before then no longer starts a call.
	 */
	private static int sCallSetupSerial = 0;

	/**
	 * Main-looper handler, so toasts can be requested from any thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Touched only on the main thread, through sMainHandler.
	 */
	private static Toast sToast = null;

	/**
	 * Static helpers only; no instances.
	 */
	private MDSVideoCallUtils() {
	}

	/* ------------------------------------------------------------------ messages */

	/**
	 * Shows the string as a short toast; callable from any thread. A new message replaces the one
	 * still shown.
	 */
	public static void showMessage(final int resId) {
		// Posted because a Toast needs a looper thread. The single handler keeps show and cancel
		// calls in order.
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The old toast is cancelled first, so quick messages do not queue up behind each
				// other.
				if (sToast != null) {
					sToast.cancel();
				}
				sToast = Toast.makeText(MDSApplication.getContext(), resId, Toast.LENGTH_SHORT);
				sToast.show();
			}
		});
	}

	public static void cancelToast() {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sToast != null) {
					sToast.cancel();
					sToast = null;
				}
			}
		});
	}

	/* ------------------------------------------------------------------ placing calls */

	/**
	 * Queues a push call for the GotaCallService work thread (message 1011), which waits for the
	 * camera and then asks for the peer's capability or starts the call. False when the call
	 * service is not running.
	 */
	public static boolean requestVideoPushProcess(String uid, int callAttr, String name, int userType) {
		return requestCallProcess(EVENT_START_PUSH_CALL, uid, callAttr, name, userType);
	}

	/**
	 * Queues a pull (late join) for the GotaCallService work thread (message 1012).
	 */
	public static boolean requestVideoPullProcess(String uid, int callAttr, String name, int userType) {
		return requestCallProcess(EVENT_START_PULL_CALL, uid, callAttr, name, userType);
	}

	private static boolean requestCallProcess(int what, String uid, int callAttr, String name, int userType) {
		Log.d(TAG, "requestCallProcess what=" + what + " uid=" + uid + " callAttr=" + callAttr
				+ " userType=" + userType);
		// Null before GotaCallService runs; the user is told and nothing is queued.
		Handler workHandler = getWorkHandler();
		if (workHandler == null) {
			showMessage(R.string.service_not_start);
			return false;
		}
		// Unlike prepareMsgForPushAndPull, this does not check for an active call screen.
		workHandler.sendMessage(buildCallMessage(what, uid, callAttr, name, userType));
		return true;
	}

	/**
	 * Message for the call set-up steps: obj the number, arg1 the call attribute, arg2 the user
	 * type and data "contact" the name. Null while a call screen is active, so no second call
	 * starts.
	 */
	public static Message prepareMsgForPushAndPull(int what, String number, int callAttr, String name,
			int userType) {
		if (MDSVideoCallStatusManager.getInstance().getActiveStatus() != null) {
			Log.d(TAG, "prepareMsgForPushAndPull: already in a call");
			return null;
		}
		return buildCallMessage(what, number, callAttr, name, userType);
	}

	private static Message buildCallMessage(int what, String number, int callAttr, String name, int userType) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = number;
		msg.arg1 = callAttr;
		msg.arg2 = userType;
		Bundle data = new Bundle();
		// The name goes into the bundle because obj already holds the number and arg1 and arg2 are
		// ints.
		data.putString("contact", name);
		msg.setData(data);
		return msg;
	}

	/**
	 * Asks the server whether the contact can take calls and messages (POST
	 * /mdcs/queryAddrBookController/queryCapability with fromUid, toUid and type) and answers on
	 * the handler: 1007 (obj number, arg1 callType, arg2 the user type, data "contact" name) when
	 * it can call in and out, 1006 when it cannot, 1013 when the request fails. Each answer first
	 * removes the caller's pending 1005 timeout.
	 */
	public static void requestContactCapabilityWithHttp(final String number, final String utype,
			final Handler handler, final int callType, final String name) {
		Log.d(TAG, "requestContactCapabilityWithHttp number=" + number + " utype=" + utype
				+ " callType=" + callType);
		// utype must be a decimal number. Anything else throws NumberFormatException before any
		// request or answer.
		final int userType = Integer.parseInt(utype);
		// Taken before the request. A cancelUncompleteProcess during the request raises
		// sCallSetupSerial, so the work handler then drops this reply.
		final int serial = sCallSetupSerial;
		// Without the call service the caller gets 1013 at once and no request is made.
		if (!GotaCallService.isReady()) {
			answerCapability(handler, EVENT_CAPABILITY_REQUEST_FAILED, serial, number, callType, name, userType);
			return;
		}
		UserInfo userinfo = GotaCallManager.getInstance().GetUserInfo();
		int port = LinphoneManager.getInstance().getHttpPort();
		String url = "http://" + userinfo.getIp() + ":" + port + URL_QUERY_CAPABILITY;
		RequestParam params = new RequestParam();
		params.put("fromUid", userinfo.getId());
		params.put("toUid", number);
		// type is sent as the text passed in, not as the parsed int.
		params.put("type", utype);
		HttpClientUtil.getInstance().asyncHttpPost(url, params, new Callbacks() {
			@Override
			public void onResponse(Object response) {
				int what;
				try {
					// A null response becomes "null", which parses to JSON null. getAsJsonObject
					// then throws IllegalStateException, and the answer is 1013.
					what = isCapable(String.valueOf(response)) ? EVENT_START_CALL : EVENT_NO_CAPABILITY;
				} catch (JsonParseException | IllegalStateException e) {
					// Malformed JSON or a reply that is not an object counts as a failed request
					// (1013), not as "no capability".
					Log.e(TAG, "capability reply not understood: " + response);
					what = EVENT_CAPABILITY_REQUEST_FAILED;
				}
				answerCapability(handler, what, serial, number, callType, name, userType);
			}

			@Override
			public void onFailure(int statusCode) {
				Log.e(TAG, "capability request failed [" + statusCode + "]");
				answerCapability(handler, EVENT_CAPABILITY_REQUEST_FAILED, serial, number, callType, name,
						userType);
			}

			@Override
			public void onError(IOException e) {
				Log.e(TAG, "capability request error " + e);
				answerCapability(handler, EVENT_CAPABILITY_REQUEST_FAILED, serial, number, callType, name,
						userType);
			}
		});
	}

	/**
	 * Reply {"obj":{"data":{"callIn":true,"callOut":true}}}: capable only when both are true; a
	 * reply without obj or data means not capable.
	 */
	private static boolean isCapable(String reply) {
		JsonObject root = JsonParser.parseString(reply).getAsJsonObject();
		JsonElement obj = root.get("obj");
		// A missing or non-object obj means not capable (1006), which differs from an unparsable
		// reply (1013).
		if (obj == null || !obj.isJsonObject()) {
			return false;
		}
		JsonElement data = obj.getAsJsonObject().get("data");
		if (data == null || !data.isJsonObject()) {
			return false;
		}
		JsonObject capability = data.getAsJsonObject();
		JsonElement callIn = capability.get("callIn");
		JsonElement callOut = capability.get("callOut");
		// A missing flag counts as false. Gson reads a string flag with Boolean.parseBoolean, so
		// "true" as text also counts.
		return callIn != null && callOut != null && callIn.getAsBoolean() && callOut.getAsBoolean();
	}

	private static void answerCapability(Handler handler, int what, int serial, String number, int callType,
			String name, int userType) {
		// With no handler the answer is dropped, and no pending 1005 is removed either.
		if (handler == null) {
			return;
		}
		// The timeout is removed even for a reply that is then dropped, so an abandoned set-up
		// does not also time out later.
		handler.removeMessages(EVENT_QUERY_CAPABILITY_TIME_OUT);
		// After a cancel only the work handler's replies are dropped; a screen's own handler still
		// receives them.
		if (serial != sCallSetupSerial && handler == getWorkHandler()) {
			Log.d(TAG, "capability reply " + what + " for an abandoned call set-up, dropped");
			return;
		}
		Message msg;
		if (what == EVENT_START_CALL) {
			// Only 1007 carries the call details; 1006 and 1013 are sent bare.
			msg = buildCallMessage(EVENT_START_CALL, number, callType, name, userType);
		} else {
			msg = Message.obtain();
			msg.what = what;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Abandons a call set-up whose capability answer did not come in time: queued start messages
	 * are dropped, a late answer no longer starts the call, and (closeScreen) a call screen left
	 * without a call is closed.
	 */
	public static void cancelUncompleteProcess(boolean closeScreen) {
		Log.d(TAG, "cancelUncompleteProcess closeScreen=" + closeScreen);
		// Makes every capability request still in flight stale for the work handler. It is only
		// compared for equality, so wrapping past Integer.MAX_VALUE does no harm.
		sCallSetupSerial++;
		Handler workHandler = getWorkHandler();
		if (workHandler != null) {
			// Only queued messages go. A set-up step already running on the work thread is not
			// stopped.
			workHandler.removeMessages(EVENT_START_CALL);
			workHandler.removeMessages(EVENT_START_PUSH_CALL);
			workHandler.removeMessages(EVENT_START_PULL_CALL);
		}
		if (closeScreen) {
			MDSVideoCallStatusManager manager = MDSVideoCallStatusManager.getInstance();
			// An active status with no current call is a screen still waiting for set-up. A screen
			// with a call is left alone.
			if (manager.getActiveStatus() != null && manager.GetCurrentMDSVideoCall() == null) {
				manager.endVideoCallandExit();
			}
		}
	}

	private static Handler getWorkHandler() {
		GotaCallService service = GotaCallService.getInstance();
		// Null while the service is not running.
		return service == null ? null : service.getWorkHandler();
	}

	/**
	 * ZXTSCallParam.VideoCallAttr (1 push, 2 pull, 3 pull-up, 4 audio) to GotaCall.GotaCallAttr
	 * (201..204); anything else gives 0.
	 */
	public static int VideoCallAttr2GotaCallAttr(int videoCallAttr) {
		switch (videoCallAttr) {
		case ZXTSCallParam.VideoCallAttr.VIDEO_CALL_ATTR_PUSH:
			return GotaCall.GotaCallAttr.CALL_ATTR_VIDEOPUSH;
		case ZXTSCallParam.VideoCallAttr.VIDEO_CALL_ATTR_PULL:
			return GotaCall.GotaCallAttr.CALL_ATTR_VIDEOPULL;
		case ZXTSCallParam.VideoCallAttr.VIDEO_CALL_ATTR_PULLUP:
			return GotaCall.GotaCallAttr.CALL_ATTR_VIDEOPULLUP;
		case ZXTSCallParam.VideoCallAttr.VIDEO_CALL_ATTR_AUDIO:
			return GotaCall.GotaCallAttr.CALL_ATTR_AUDIOCALL;
		default:
			// An unknown attribute goes on as 0 rather than being rejected.
			return 0;
		}
	}

	/**
	 * Asks the server to let this terminal join the contact's video (late join); the server's
	 * answer arrives as event 308.
	 */
	public static boolean sendLateJoinMessage(String uid, int callType, String name, int userType) {
		MDSSystem system = MDSSystem.getInstance();
		// Before MDSSystem exists nothing is sent and the answer is false.
		if (system == null) {
			return false;
		}
		ZXTSCallParam param = new ZXTSCallParam();
		param.uid = uid;
		param.utype = userType;
		param.userName = name;
		param.callAttr = VideoCallAttr2GotaCallAttr(callType);
		system.sendLateJoinMessage(param);
		return true;
	}

	/* ------------------------------------------------------------------ answering and ending */

	/**
	 * Answers the incoming call. The core drops Connected for a call answered here, so on success
	 * the call is listed and the call screen moves to connecting at once. False when the call can
	 * no longer be answered.
	 */
	public static boolean AcceptVideoCall(MDSVideoCall call) {
		if (call == null) {
			return false;
		}
		GotaCall gcall = call.mGotaCall;
		int ret = MDSSystem.getInstance().acceptVideoCall(gcall);
		Log.d(TAG, "AcceptVideoCall callid=" + gcall.callid + " ret=" + ret);
		// Non-zero means the core refused. The call is not listed and the screen keeps its state.
		if (ret != 0) {
			return false;
		}
		MDSVideoCallStatusManager manager = MDSVideoCallStatusManager.getInstance();
		manager.addCall(gcall);
		manager.switchVideoCallStatusToConnecting();
		return true;
	}

	/**
	 * Refuses the waiting call. The core drops CallEnd for a call ended here, so the call screen
	 * moves to disconnect here.
	 */
	public static void rejectVideoCall(MDSVideoCall call) {
		Log.d(TAG, "rejectVideoCall " + (call == null ? null : call.getNumber()));
		MDSSystem system = MDSSystem.getInstance();
		// Without MDSSystem nothing reaches the core, but the screen still moves to disconnect.
		if (system != null) {
			// The call argument is only logged; the core is told to refuse without it.
			system.rejectVideoCall();
		}
		switchCallScreenToDisConnect();
	}

	/**
	 * Hangs up every call of this terminal and moves the call screen to disconnect (the core drops
	 * CallEnd for calls ended here).
	 */
	public static void endVideoCall(MDSVideoCall call) {
		// The call is only logged; it does not choose which call ends.
		Log.d(TAG, "endVideoCall " + (call == null ? null : call.getNumber()));
		MDSSystem system = MDSSystem.getInstance();
		if (system != null) {
			system.endVideoCall();
		}
		switchCallScreenToDisConnect();
	}

	/**
	 * After the core reported a call error, or an end the screen cannot match: the call slots the
	 * error left in MDSCallTracker are cleared and the call screen moves to disconnect.
	 */
	public static void endVideoCallForCallError(MDSVideoCall call) {
		Log.d(TAG, "endVideoCallForCallError");
		endVideoCall(call);
	}

	/**
	 * Ends a call that has just come in and never reached a call screen (video traffic is off).
	 */
	public static void endVideoCallForNotStart(long callid) {
		// Looked up by id, so an id no longer in the list does nothing.
		GotaCall gcall = GotaCallManager.getInstance().callListGetByCallid(callid);
		if (gcall == null) {
			Log.d(TAG, "endVideoCallForNotStart: no call " + callid);
			return;
		}
		MDSCallTracker tracker = MDSCallTracker.getInstance();
		// Without a tracker the manager ends the call directly.
		if (tracker != null) {
			tracker.endCall(gcall);
		} else {
			GotaCallManager.getInstance().TerminateCall(callid);
		}
	}

	private static void switchCallScreenToDisConnect() {
		MDSVideoCallStatusManager manager = MDSVideoCallStatusManager.getInstance();
		// With no call screen there is nothing to move, for example for a call refused before any
		// screen came up.
		if (manager.getActiveStatus() != null) {
			manager.switchVideoCallStatusToDisConnect();
		}
	}

	/**
	 * Puts the peer of an ended call at the top of the favourites (the dispatcher entry "000" is
	 * always shown there on its own).
	 */
	public static void saveFavoritePeople(MDSVideoCall call) {
		MDSSystem system = MDSSystem.getInstance();
		if (call == null || system == null) {
			return;
		}
		String uid = call.getNumber();
		// Calls without a UID, and the dispatcher entry, are not added.
		if (TextUtils.isEmpty(uid) || DISPATCHER_NUMBER.equals(uid)) {
			return;
		}
		MDSContactInfo info = system.queryNumberByUID(uid);
		String name = call.getName();
		if (TextUtils.isEmpty(name)) {
			// Name order: the call's own, then the contact's, then the UID itself.
			name = (info != null && !TextUtils.isEmpty(info.getName())) ? info.getName() : uid;
		}
		FavoritePeople people = new FavoritePeople(PubFunction.UserType2PeopleType(call.getRemoteutype()));
		people.setUID(uid);
		// Falls back to the UID when there is no contact or the contact has no number.
		people.setPhoneNumber(info != null && info.getNumber() != null ? info.getNumber() : uid);
		people.setName(name);
		// The time of saving, not the time the call started.
		people.setLastTime(System.currentTimeMillis());
		system.addOneFavoritePeople(people);
	}

	/* ------------------------------------------------------------------ video, camera */

	/** Hands the call's surfaces to the core; (null, null) releases them. */
	public static void viewVideo(SurfaceView localVideo, SurfaceView remoteVideo) {
		MDSSystem.getInstance().setSurfaceView(localVideo, remoteVideo);
	}

	public static void SwitchCamera(long callId) {
		GotaCallManager.getInstance().SwitchCamera(callId);
	}

	/* ------------------------------------------------------------------ audio */

	/** Opens or closes the call's own microphone. */
	public static void turnOnAndOffMic(MDSVideoCall call, boolean open) {
		if (call == null) {
			return;
		}
		if (open) {
			GotaCallManager.getInstance().openInternalMic(call.getCallID());
		} else {
			GotaCallManager.getInstance().closeInternalMic(call.getCallID());
		}
		// Kept in step, so turnOnAndOffVoice(call) toggles from the current state.
		sInputMuted = !open;
	}

	/** Microphone of the call on (true) or off. */
	public static void turnOnAndOffVoice(boolean on) {
		if (on) {
			turnOnInputVoice();
		} else {
			turnOffInputVoice();
		}
	}

	/**
	 * Toggles the call's voice: the microphone for a call that sends voice, else the output.
	 */
	public static void turnOnAndOffVoice(MDSVideoCall call) {
		if (call == null || call.isVoiceInputType()) {
			// Passing sInputMuted toggles: a muted microphone (true) is turned on and an open one
			// is turned off.
			turnOnAndOffVoice(sInputMuted);
		} else if (sOutputMuted) {
			turnOnOutputVoice();
		} else {
			turnOffOutputVoice();
		}
	}

	public static void turnOnInputVoice() {
		setMute(false);
	}

	public static void turnOffInputVoice() {
		setMute(true);
	}

	/** Mutes (true) or unmutes the microphone in the core. */
	public static void setMute(boolean mute) {
		// Recorded even when MDSSystem is missing, so this state can then differ from the core's.
		sInputMuted = mute;
		MDSSystem system = MDSSystem.getInstance();
		if (system != null) {
			system.mute(mute);
		}
	}

	public static void turnOnOutputVoice() {
		sOutputMuted = false;
		// Flags 0 means no volume panel and no sound.
		getAudioManager().adjustStreamVolume(getVoiceStream(), AudioManager.ADJUST_UNMUTE, 0);
	}

	public static void turnOffOutputVoice() {
		sOutputMuted = true;
		getAudioManager().adjustStreamVolume(getVoiceStream(), AudioManager.ADJUST_MUTE, 0);
	}

	/**
	 * Call audio to the loudspeaker; after the headset was pulled out (mIsOutputMuteFlag) the
	 * output is muted as well.
	 */
	public static void turnOnSpeaker() {
		getAudioManager().setSpeakerphoneOn(true);
		// One-shot: the flag is cleared, so only the first switch after the headset was pulled out
		// mutes.
		if (mIsOutputMuteFlag) {
			mIsOutputMuteFlag = false;
			turnOffOutputVoice();
		}
	}

	/** Call audio to the wired headset, or the earpiece without one. */
	public static void turnOnHeadset() {
		// This only leaves the speaker. The system picks the wired headset or the earpiece.
		getAudioManager().setSpeakerphoneOn(false);
	}

	/**
	 * Audio set-up for a call that starts with an open microphone: the system microphone is
	 * unmuted and a mute left over from a headset pulled out earlier is dropped.
	 */
	public static void resetAudioParam() {
		// This is the system-wide microphone mute, apart from the core's mute in setMute;
		// sInputMuted is not changed.
		getAudioManager().setMicrophoneMute(false);
		mIsOutputMuteFlag = false;
	}

	public static boolean isInputMuted() {
		return sInputMuted;
	}

	public static boolean isOutputMuted() {
		return sOutputMuted;
	}

	public static boolean isWiredHeadsetOn() {
		return getAudioManager().isWiredHeadsetOn();
	}

	public static boolean isBluetoothAudioConnected() {
		return BluetoothHelper.getInstance().isAudioConnected();
	}

	/**
	 * Tells the peer that this terminal's microphone is open or closed.
	 */
	public static void sendMicOpenMessage(String uid, int callAttr, String name, int userType, boolean open) {
		ZXTSCallParam param = new ZXTSCallParam();
		param.uid = uid;
		param.callAttr = callAttr;
		param.userName = name;
		param.utype = userType;
		if (open) {
			GotaCallManager.getInstance().sendMicOpenMessage(param);
		} else {
			GotaCallManager.getInstance().sendMicCloseMessage(param);
		}
	}

	/**
	 * eChat's push-to-talk audio stops (true) or starts (false): the call's own voice resumes or
	 * pauses, and a connected call tells its peer.
	 */
	public static void SwitchAudioForGota(boolean canVoiceTraffic) {
		MDSVideoCallStatus status = MDSVideoCallStatusManager.getInstance().getActiveStatus();
		MDSVideoCall call = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
		// Without a connecting screen and a call, only the shared flag is recorded and no audio is
		// switched.
		if (!(status instanceof MDSVideoCallStatusConnecting) || call == null) {
			MDSVideoCallStatusConnecting.isGotaAudioRunning = !canVoiceTraffic;
			return;
		}
		((MDSVideoCallStatusConnecting) status).setGotaAudioRunning(!canVoiceTraffic);
		// true resumes the call's own voice and false pauses it, on the microphone or on the
		// output depending on the call.
		if (call.isVoiceInputType()) {
			turnOnAndOffVoice(canVoiceTraffic);
		} else if (canVoiceTraffic) {
			turnOnOutputVoice();
		} else {
			turnOffOutputVoice();
		}
	}

	private static AudioManager getAudioManager() {
		return (AudioManager) MDSApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
	}

	/** The stream the call screen's volume keys adjust. */
	private static int getVoiceStream() {
		// The music stream on GH65X devices and the voice-call stream elsewhere. Mute and unmute
		// act on this same stream.
		return DeviceInfo.isGH65XDevices() ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
	}

	/* ------------------------------------------------------------------ own traffic state */

	public static void UpdateGota4GIdleStatus() {
		notifyGotaStatus(GotaStatus.GOTA_STATUS_IDLE);
	}

	public static void UpdateGota4GAudioStatus() {
		notifyGotaStatus(GotaStatus.GOTA_STATUS_AUDIOCALL);
	}

	public static void UpdateGota4GVideoStatus() {
		notifyGotaStatus(GotaStatus.GOTA_STATUS_VIDEOCALL);
	}

	/** Tells the server this terminal's traffic state, once the call stack runs. */
	private static void notifyGotaStatus(int status) {
		MDSSystem system = MDSSystem.getInstance();
		// Before the call service is ready the state is dropped, not queued.
		if (system == null || !GotaCallService.isReady()) {
			Log.d(TAG, "notifyGotaStatus " + status + ": call service not running");
			return;
		}
		system.NotifyGotaStatus(new GotaStatus(status));
	}

	/* ------------------------------------------------------------------ pictures, recordings */

	/**
	 * Path in the folder PubFunction keeps for the type: name + "_" + yyyyMMdd_HHmmss + ext; null
	 * when there is no such folder.
	 */
	public static String getSaveFilePath(String name, String ext, PubFunction.MDSFileType type) {
		String dir = PubFunction.getSavedDir(type);
		if (TextUtils.isEmpty(dir)) {
			return null;
		}
		// The returned path is absolute, and the folder is not created here.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return new File(dir, name + "_" + time + ext).getAbsolutePath();
	}

	/** Picture of the current call (camera key). */
	public static void screenShot() {
		MDSVideoCall call = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
		if (call == null) {
			return;
		}
		String name = call.getName() != null ? call.getName() : call.getNumber();
		int videoCallType = call.getVideoCallType();
		// For pulled video and incoming pushes the peer's picture is shown, so the decoded frame
		// is saved; otherwise the own camera's encoded frame is saved.
		boolean isRemote = videoCallType == MDSVideoCall.VideoCallType.OUT_GOING_PULL
				|| videoCallType == MDSVideoCall.VideoCallType.INCOMING_PUSH;
		String path = getSaveFilePath(name, ".jpg", PubFunction.MDSFileType.JPEG);
		if (path == null) {
			showMessage(R.string.video_camera_fail);
		} else if (Build.VERSION.SDK_INT < 21) {
			// Below API 21 the core takes the picture; from API 21 the MediaCodec callbacks grab a
			// frame.
			screenShot(path);
		} else {
			screenShotForHardCode(path, isRemote);
		}
	}

	/** The core saves the call's picture to the path. */
	public static void screenShot(String path) {
		MDSSystem.getInstance().takePicture(path);
	}

	/**
	 * The next remote (decoded) or local (encoded) frame is saved to the path.
	 */
	public static void screenShotForHardCode(String path, boolean isRemote) {
		if (isRemote) {
			VideoMediacodecDecCallBack.BeScreenShot(path);
		} else {
			VideoMediacodecEncCallBack.ToScreenShot(path);
		}
	}

	/**
	 * Writes the frame as JPEG and publishes it (shutter, media store, notification).
	 */
	public static void savepicture(String path, Bitmap bitmap) {
		if (path == null || bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 100, the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			// On failure nothing is published.
			Log.e(TAG, "savepicture " + path + " failed: " + e);
			showMessage(R.string.screenshot_failed_text);
			return;
		} finally {
			// Closed on every path, including the early return.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "savepicture close " + e);
				}
			}
		}
		publishPicture(path);
	}

	/** Publishes the picture the core saved to the path. */
	public static void saveScreenshot(String path) {
		if (path != null) {
			publishPicture(path);
		}
	}

	private static void publishPicture(String path) {
		Handler eventHandler = MDSVideoCallEventHandler.getInstance();
		// Handed to the event handler, so the shutter and the notification run on its thread, not
		// the caller's.
		eventHandler.sendMessage(eventHandler.obtainMessage(EVENT_TAKE_PICTURE_COMPLETE,
				new AsyncResult(null, path, null)));
	}

	/** Has the media scanner pick up the finished recording. */
	public static void saveRecording(String path) {
		if (path != null) {
			PubFunction.sanFile(MDSApplication.getContext(), path);
		}
	}

	public static void startRecordVideo(String path) {
		MDSSystem.getInstance().startRecordVideo(path);
	}

	public static void stopRecordVideo() {
		MDSSystem.getInstance().stopRecordVideo();
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// Any multiple of 360, negative ones such as -720 included, returns the same bitmap,
		// unrotated and not recycled.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may return the source itself. It is recycled only when a new bitmap came
		// back, and then the caller's original must not be used again.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Swaps the two chroma bytes of each pair of a semi-planar frame (NV21 to NV12, or back) into
	 * dst, which is replaced when too small. Null when src holds less than a frame.
	 */
	public static byte[] NV21ToNV12(byte[] src, byte[] dst, int width, int height) {
		// width*height luma bytes, then half as many chroma bytes: 640x480 gives 307200 + 153600 =
		// 460800.
		int frameSize = width * height;
		int total = frameSize * 3 / 2;
		if (src == null || src.length < total) {
			return null;
		}
		// A dst that is large enough is filled and returned; otherwise callers must use the
		// returned array.
		if (dst == null || dst.length < total) {
			dst = new byte[total];
		}
		System.arraycopy(src, 0, dst, 0, frameSize);
		// i + 1 < total keeps the swap in range when the chroma area has an odd size.
		for (int i = frameSize; i + 1 < total; i += 2) {
			dst[i] = src[i + 1];
			dst[i + 1] = src[i];
		}
		return dst;
	}

	/**
	 * Planar YV12 (Y, then V, then U) to semi-planar NV21 (Y, then V/U pairs) into dst, which is
	 * replaced when too small. Null when src holds less than a frame.
	 */
	public static byte[] YV12toNV21(byte[] src, byte[] dst, int width, int height) {
		int frameSize = width * height;
		// Each chroma plane is a quarter of the luma: at 640x480 that is 76800 bytes each, and
		// 460800 in all.
		int quarter = frameSize / 4;
		int total = frameSize + 2 * quarter;
		if (src == null || src.length < total) {
			return null;
		}
		if (dst == null || dst.length < total) {
			dst = new byte[total];
		}
		System.arraycopy(src, 0, dst, 0, frameSize);
		for (int i = 0; i < quarter; i++) {
			// The V plane comes first in YV12 and first in each NV21 pair; U follows from the
			// second plane.
			dst[frameSize + 2 * i] = src[frameSize + i];
			dst[frameSize + 2 * i + 1] = src[frameSize + quarter + i];
		}
		return dst;
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// An existing bitmap is returned as is, not copied, so recycling it affects the drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a size, such as colours, report -1. At least 1x1 is used so
		// createBitmap accepts the size.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/* ------------------------------------------------------------------ contacts */

	public static MDSContactInfo queryNameBynumber(String number) {
		return MDSSystem.getInstance().queryNameBynumber(number);
	}

	public static MDSContactInfo queryNameBynumber(String number, PubFunction.ContactType type) {
		return new ContactHelper(MDSApplication.getContext()).queryContactByNumber(number, type);
	}

	public static MDSContactInfo queryNameByShortNumber(String number) {
		return MDSSystem.getInstance().queryNameByShortNumber(number);
	}

	public static MDSContactInfo queryNameByShortNumber(String number, PubFunction.ContactType type) {
		return new ContactHelper(MDSApplication.getContext()).queryContactByShortNumber(number, type);
	}

	/** Contact with this UID, only when it is of the type. */
	public static MDSContactInfo queryNameByUID(String uid, PubFunction.ContactType type) {
		MDSContactInfo info = new ContactHelper(MDSApplication.getContext()).queryContactByUID(uid);
		return (info != null && info.getType() == type) ? info : null;
	}

	public static MDSContactInfo queryNumberByUID(String uid) {
		return MDSSystem.getInstance().queryNumberByUID(uid);
	}

	public static int ContactType2UserType(PubFunction.ContactType type) {
		return PubFunction.ContactType2UserType(type);
	}

	public static int PeopleType2UserType(PubFunction.PeopleType type) {
		return PubFunction.PeopleType2UserType(type);
	}

	public static PubFunction.PeopleType UserType2PeopleType(int userType) {
		return PubFunction.UserType2PeopleType(userType);
	}

	/** Fetches the contact lists from the server again. */
	public static void GetContactsList() {
		MDSSystem.getInstance().updateContacts();
	}

	/**
	 * The number of a call intent: the part after the scheme ("lte:<uid>"); null without data.
	 */
	public static String getNumberFromIntent(Intent intent, Context context) {
		Uri uri = intent == null ? null : intent.getData();
		if (uri == null) {
			return null;
		}
		// For "lte:1001" this gives "1001". The scheme itself is not checked.
		return uri.getSchemeSpecificPart();
	}

	/* ------------------------------------------------------------------ notifications */

	/** Status-bar note that the terminal is registered with the dispatch server. */
	public static void notifyRegisterOK() {
		showRegisterNotification(R.drawable.status_register_ok, R.string.register_ok);
	}

	public static void showFinalRegisterFailed() {
		showRegisterNotification(R.drawable.status_register_failed, R.string.register_failed);
	}

	public static void showRegisterImsiConflict() {
		showRegisterNotification(R.drawable.status_register_failed_imsi, R.string.imsi_conflict);
	}

	public static void showRegisterImsiKickoff() {
		showRegisterNotification(R.drawable.status_register_failed_imsi, R.string.imsi_kickoff);
	}

	public static void cancelRegisterNotification() {
		Context context = MDSApplication.getContext();
		getNotificationManager(context).cancel(REGISTER_NOTIFICATION_ID);
	}

	private static void showRegisterNotification(int iconResId, int textResId) {
		Context context = MDSApplication.getContext();
		// Ongoing, so the user cannot swipe it away; cancelRegisterNotification removes it.
		Notification.Builder builder = newNotificationBuilder(context)
				.setSmallIcon(iconResId)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(textResId))
				.setWhen(System.currentTimeMillis())
				.setOngoing(true);
		// Null when the package has no launcher activity; the notification then opens nothing.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			// The request code is the notification id, so this PendingIntent stays apart from the
			// in-call one.
			builder.setContentIntent(PendingIntent.getActivity(context, REGISTER_NOTIFICATION_ID, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		getNotificationManager(context).notify(REGISTER_NOTIFICATION_ID, builder.build());
	}

	/**
	 * While the call screen is in the background: a note that leads back to it.
	 */
	public static void showIncallNotification() {
		Context context = MDSApplication.getContext();
		MDSVideoCall call = MDSVideoCallStatusManager.getInstance().GetCurrentMDSVideoCall();
		int textResId = R.string.status_call_video_doing;
		String peer = null;
		if (call != null) {
			peer = call.getName() != null ? call.getName() : call.getNumber();
			switch (call.getVideoCallType()) {
			case MDSVideoCall.VideoCallType.OUT_GOING_PUSH:
				textResId = R.string.outgoing_videopush_doing;
				break;
			case MDSVideoCall.VideoCallType.OUT_GOING_PULL:
				textResId = R.string.outgoing_videopull_doing;
				break;
			case MDSVideoCall.VideoCallType.INCOMING_PUSH:
				textResId = R.string.incomming_videopush_doing;
				break;
			case MDSVideoCall.VideoCallType.INCOMING_PULL:
				textResId = R.string.incomming_videopull_doing;
				break;
			default:
				break;
			}
		}
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		// Started from the application context, which needs NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setClassName(context, MDSVideoTrafficActivity.class.getName());
		Notification.Builder builder = newNotificationBuilder(context)
				.setSmallIcon(R.drawable.mds_traffic_flag)
				.setContentTitle(peer != null ? peer : context.getString(R.string.app_name))
				.setContentText(context.getString(textResId))
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(context, INCALL_NOTIFICATION_ID, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		getNotificationManager(context).notify(INCALL_NOTIFICATION_ID, builder.build());
	}

	public static void cancelIncallNotification() {
		Context context = MDSApplication.getContext();
		getNotificationManager(context).cancel(INCALL_NOTIFICATION_ID);
	}

	/** The recording stopped because the storage is nearly full. */
	public static void showLowMemoryNotification() {
		Context context = MDSApplication.getContext();
		Notification.Builder builder = newNotificationBuilder(context)
				.setSmallIcon(R.drawable.stat_sys_recording)
				.setContentTitle(context.getString(R.string.storage_is_full))
				.setContentText(context.getString(R.string.insufficient_space))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		getNotificationManager(context).notify(LOW_MEMORY_NOTIFICATION_ID, builder.build());
	}

	/** Clears every new-message notification (tag "message" + id). */
	public static void cancelNewMessageNotification() {
		Context context = MDSApplication.getContext();
		NotificationManager nm = getNotificationManager(context);
		// getActiveNotifications exists only from API 23; before that nothing is cleared.
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		for (StatusBarNotification sbn : nm.getActiveNotifications()) {
			String tag = sbn.getTag();
			// Prefix match, so every tag starting with "message" is cleared, whatever the id.
			if (tag != null && tag.startsWith(NEW_MESSAGE_NOTIFICATION_TAG)) {
				nm.cancel(tag, sbn.getId());
			}
		}
	}

	private static NotificationManager getNotificationManager(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Created once; later calls find the channel and skip this.
		if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
			// Low importance, so these notifications appear without sound.
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		return nm;
	}

	@SuppressWarnings("deprecation")
	private static Notification.Builder newNotificationBuilder(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			// From API 26 on, notifications need a channel.
			return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
		}
		return new Notification.Builder(context);
	}

	/* ------------------------------------------------------------------ settings */

	/**
	 * Watermark filter used until the settings have written one: the same chain commitFilterDesc
	 * builds from the default settings (brown, size 40, blank user text, date, time and weekday).
	 */
	public static String getDefaultWatermarkDesc() {
		String drawtext = "drawtext=fontfile=/data/data/com.valtanor/files/" + FontFileShortName
				+ ":fontcolor=Brown:fontsize=40";
		// Two drawtext filters joined by a comma: a blank text, then the local date, time and
		// weekday. The colon inside localtime is escaped so the filter does not split there.
		return drawtext + ":text=' '," + drawtext + ":text='%{localtime\\:%Y-%m-%d %X %a}'";
	}

	/** Debug switch of the test broadcasts com.valtanor.testflag / testflagclose. */
	public static void setTestFlag(int flag) {
		// Only logs the value; nothing else changes.
		Log.d(TAG, "setTestFlag " + flag);
	}
}
