package com.valtanor.ui.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.valtanor.system.GotaCallService;
import com.valtanor.system.MDSCallTracker;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Calls answered or ended on this terminal: the core drops their Connected/CallEnd echo, so
 * MDSVideoCallUtils moves the call screen (accept -> connecting, end/reject -> closed, the core
 * call ended, the tracker slot cleared). The capability query answers its asker.
 * <p>
 * Needs the whole system: the manifest's application MDSApplication (process com.valtanor), the
 * GotaCallService and the four providers, the call strings, and a first MDSApplication in the
 * JVM (MDSApplication and GotaCallService initialise once per process). One test method walks
 * the whole path for that reason.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenStateTest {

	/** Idles the main looper until the condition holds (the core works on its own thread). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LinphoneCall ring(LinphoneCore lc, String uid) throws InterruptedException {
		LinphoneCallParams p = lc.createDefaultCallParameters();
		p.setMediaType(2, 2); // the peer pushes video and audio to us
		p.setUserType(1, 1);
		LinphoneCall call = lc.remoteIncomingCall(uid, "Ann", "800", p);
		final MDSVideoCallStatusManager screen = MDSVideoCallStatusManager.getInstance();
		await(() -> screen.isWaitingActiveStatus());
		return call;
	}

	@Test
	public void acceptedAndEndedCallsMoveTheCallScreen() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_ip", "127.0.0.1").putBoolean("key_auto_accept", false).commit();
		// the new-call message plays the notification sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("content://settings/system/notification_sound")), new ShadowMediaPlayer.MediaInfo(100, 0));
		Robolectric.buildService(GotaCallService.class).create();
		await(() -> MDSCallTracker.getInstance() != null);
		LinphoneCore lc = LinphoneManager.getLc();
		final MDSVideoCallStatusManager screen = MDSVideoCallStatusManager.getInstance();

		// answer: the screen connects although the core reports nothing
		final LinphoneCall call = ring(lc, "46000000042");
		assertTrue("waiting " + screen.getActiveStatus(), screen.isWaitingActiveStatus());
		MDSVideoCall vc = screen.GetCurrentMDSVideoCall();
		assertTrue(MDSVideoCallUtils.AcceptVideoCall(vc));
		await(() -> call.getState() == LinphoneCall.State.Connected && screen.isConnectingActiveStatus());
		assertTrue("connecting " + screen.getActiveStatus(), screen.isConnectingActiveStatus());
		assertFalse(MDSVideoCallUtils.AcceptVideoCall(vc)); // no longer ringing

		// hang up: the screen closes, the core call ends, the tracker forgets the call
		MDSVideoCallUtils.endVideoCall(screen.GetCurrentMDSVideoCall());
		await(() -> call.getState() == LinphoneCall.State.CallEnd && screen.getActiveStatus() == null);
		assertNull(screen.getActiveStatus());
		assertNull(screen.GetCurrentMDSVideoCall());
		assertEquals(LinphoneCall.State.CallEnd, call.getState());
		assertNull(MDSCallTracker.getInstance().getVideoCall());

		// refuse a ringing call the same way
		final LinphoneCall second = ring(lc, "46000000043");
		MDSVideoCallUtils.rejectVideoCall(screen.GetCurrentMDSVideoCall());
		await(() -> second.getState() == LinphoneCall.State.CallEnd && screen.getActiveStatus() == null);
		assertNull(screen.getActiveStatus());
		assertEquals(LinphoneCall.State.CallEnd, second.getState());
		assertNull(MDSCallTracker.getInstance().getVideoCall());

		// capability query: capable -> 1007 with the call, not capable -> 1006, failure -> 1013;
		// each answer removes the asker's 1005 timeout
		final String[] reply = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mdcs/queryAddrBookController/queryCapability", ex -> {
			byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(reply[0].isEmpty() ? 500 : 200, reply[0].isEmpty() ? -1 : body.length);
			if (body.length > 0) {
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
			ex.close();
		});
		server.start();
		lc.setHttpPort(server.getAddress().getPort());
		final List<String> got = new ArrayList<>();
		final Handler asker = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got.add(m.what + ":" + m.obj + ":" + m.arg1 + ":" + m.arg2 + ":"
						+ (m.peekData() == null ? null : m.getData().getString("contact")));
			}
		};
		try {
			String[] replies = { "{\"obj\":{\"data\":{\"callIn\":true,\"callOut\":true}}}",
					"{\"obj\":{\"data\":{\"callIn\":true,\"callOut\":false}}}", "{\"obj\":null}", "" };
			for (int i = 0; i < replies.length; i++) {
				reply[0] = replies[i];
				asker.sendEmptyMessageDelayed(1005, 60000);
				MDSVideoCallUtils.requestContactCapabilityWithHttp("46000000042", "1", asker, 2, "Ann");
				final int answers = i + 1;
				await(() -> got.size() == answers);
				assertFalse(asker.hasMessages(1005));
			}
		} finally {
			server.stop(0);
		}
		assertEquals("[1007:46000000042:2:1:Ann, 1006:null:0:0:null, 1006:null:0:0:null, 1013:null:0:0:null]",
				got.toString());
	}
}
