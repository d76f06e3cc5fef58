/*
 * Checks the static helpers the video call code relies on. It covers how contact and people types
 * become the server's numeric user types and back, and how screen call attributes map to core call
 * attributes. It also covers how the dialled uid is read from a call intent, how the set-up
 * Message is built and refused while a call is on, and how NV21 and YV12 frames are reordered. One
 * test changes the shared call status singleton and restores it in a finally block.
 */
package com.valtanor.ui.traffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.valtanor.common.PubFunction.ContactType;
import com.valtanor.common.PubFunction.PeopleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the calls rest on: user-type codes, call attributes, call intents, set-up messages. */
@RunWith(RobolectricTestRunner.class)
public class MDSVideoCallUtilsTest {

	@Test
	public void contactAndPeopleTypesMapToTheServerUserTypes() {
		// Personal, group, dispatcher, camera and DM contacts get codes 1, 2, 4, 5 and 20, and
		// UNDEFINE gives 0.
		assertEquals(1, MDSVideoCallUtils.ContactType2UserType(ContactType.PERSONAL));
		assertEquals(2, MDSVideoCallUtils.ContactType2UserType(ContactType.GROUP));
		assertEquals(4, MDSVideoCallUtils.ContactType2UserType(ContactType.DISPATCHER));
		assertEquals(5, MDSVideoCallUtils.ContactType2UserType(ContactType.CAMERA));
		assertEquals(20, MDSVideoCallUtils.ContactType2UserType(ContactType.DM));
		assertEquals(0, MDSVideoCallUtils.ContactType2UserType(ContactType.UNDEFINE));

		assertEquals(20, MDSVideoCallUtils.PeopleType2UserType(PeopleType.DM));
		assertEquals(4, MDSVideoCallUtils.PeopleType2UserType(PeopleType.DISPATCHER));
		// ADDPEOPLE has no server code and gives 0, as UNDEFINE does above.
		assertEquals(0, MDSVideoCallUtils.PeopleType2UserType(PeopleType.ADDPEOPLE));

		// The reverse map is not one-to-one: both 3 and 4 come back as DISPATCHER, and an unknown
		// code such as 7 gives UNDEFINE rather than failing.
		assertEquals(PeopleType.DISPATCHER, MDSVideoCallUtils.UserType2PeopleType(3));
		assertEquals(PeopleType.DISPATCHER, MDSVideoCallUtils.UserType2PeopleType(4));
		assertEquals(PeopleType.CAMERA, MDSVideoCallUtils.UserType2PeopleType(5));
		assertEquals(PeopleType.DM, MDSVideoCallUtils.UserType2PeopleType(20));
		assertEquals(PeopleType.UNDEFINE, MDSVideoCallUtils.UserType2PeopleType(7));
	}

	@Test
	public void screenCallAttributesBecomeCoreCallAttributes() {
		// Screen attributes 1 to 4 become 201 to 204, and anything else, such as 103, gives 0.
		assertEquals(201, MDSVideoCallUtils.VideoCallAttr2GotaCallAttr(1));
		assertEquals(202, MDSVideoCallUtils.VideoCallAttr2GotaCallAttr(2));
		assertEquals(203, MDSVideoCallUtils.VideoCallAttr2GotaCallAttr(3));
		assertEquals(204, MDSVideoCallUtils.VideoCallAttr2GotaCallAttr(4));
		assertEquals(0, MDSVideoCallUtils.VideoCallAttr2GotaCallAttr(103));
	}

	@Test
	public void callIntentCarriesTheUidAfterTheLteScheme() {
		// Uri.fromParts builds lte:46000000042, and the helper returns the part after the scheme.
		Intent intent = new Intent("com.valtanor.ui.traffic.action.LTE_CALL_PRIVILEGED",
				Uri.fromParts("lte", "46000000042", null));
		assertEquals("46000000042", MDSVideoCallUtils.getNumberFromIntent(intent, RuntimeEnvironment.getApplication()));
		// An intent with no data URI yields null.
		assertNull(MDSVideoCallUtils.getNumberFromIntent(new Intent("x"), RuntimeEnvironment.getApplication()));
	}

	@Test
	public void setUpMessageCarriesTheCallAndIsRefusedDuringACall() {
		// The code 1007 goes in what, the uid in obj, the two ints in arg1 and arg2, and the name
		// under the bundle key contact.
		Message msg = MDSVideoCallUtils.prepareMsgForPushAndPull(1007, "46000000042", 1, "Ann", 5);
		assertEquals(1007, msg.what);
		assertEquals("46000000042", msg.obj);
		assertEquals(1, msg.arg1);
		assertEquals(5, msg.arg2);
		assertEquals("Ann", msg.getData().getString("contact"));

		MDSVideoCallStatusManager manager = MDSVideoCallStatusManager.getInstance();
		// Putting the shared status into its init state marks a call as already in progress, so
		// the builder returns null.
		manager.switchVideoCallStatusToInit();
		try {
			assertNull(MDSVideoCallUtils.prepareMsgForPushAndPull(1007, "46000000042", 1, "Ann", 5));
		} finally {
			// Ending the call in finally resets the singleton even when the assertion fails.
			// Idling the main looper then runs the work that ending posts, so nothing carries into
			// the next test.
			manager.endVideoCallandExit();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void pictureFramesSwapChromaOrder() {
		// 2x2 frame: 4 luma bytes, then one chroma pair (NV21: V,U)
		byte[] nv21 = { 1, 2, 3, 4, 'V', 'U' };
		// NV21 stores each chroma pair as V then U, and NV12 as U then V. Only the bytes after
		// width*height (here 2*2 = 4) are swapped pairwise.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 'U', 'V' }, MDSVideoCallUtils.NV21ToNV12(nv21, new byte[6], 2, 2));
		// 4x2 frame: 8 luma bytes, V plane (v0 v1), U plane (u0 u1) -> interleaved v0 u0 v1 u1
		byte[] yv12 = { 1, 2, 3, 4, 5, 6, 7, 8, 'v', 'w', 'u', 't' };
		// YV12 holds a whole V plane and then a whole U plane, each width*height/4 bytes (here 2).
		// NV21 interleaves them, so v,w then u,t become v,u,w,t. A null output buffer is accepted.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 'v', 'u', 'w', 't' },
				MDSVideoCallUtils.YV12toNV21(yv12, null, 4, 2));
		// A 2x2 frame needs 2*2*3/2 = 6 bytes, so a 5-byte input gives null.
		assertNull(MDSVideoCallUtils.NV21ToNV12(new byte[5], null, 2, 2));
	}
}
