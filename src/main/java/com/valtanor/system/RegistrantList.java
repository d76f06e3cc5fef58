package com.valtanor.system;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Handlers that joined to hear about one event. Each joins with the what its handler expects and
 * an object of its own; notifyRegistrants sends every one of them a Message with that what and an
 * AsyncResult (its own object, the event's result and exception) in obj.
 */
public class RegistrantList {

	/** One handler that joined the list, with the what and the object it joined with. */
	private static class Registrant {
		final Handler handler;
		final int what;
		final Object userObj;

		Registrant(Handler handler, int what, Object userObj) {
			this.handler = handler;
			this.what = what;
			this.userObj = userObj;
		}

		void send(AsyncResult ar) {
			// obtain() takes a message from the system pool rather than allocating one each time.
			Message msg = Message.obtain();
			msg.what = what;
			// Each registrant gets its own AsyncResult, so one registrant's userObj never reaches
			// another handler.
			msg.obj = new AsyncResult(userObj, ar.result, ar.exception);
			handler.sendMessage(msg);
		}
	}

	private final ArrayList<Registrant> mRegistrants = new ArrayList<Registrant>();

	/** Joins h to the list; an earlier entry of the same handler is replaced, so h hears each event once. */
	public synchronized void addUnique(Handler h, int what, Object obj) {
		remove(h);
		mRegistrants.add(new Registrant(h, what, obj));
	}

	/** Takes every entry of handler h off the list. */
	public synchronized void remove(Handler h) {
		// Walks backwards so that removing an entry does not skip the entry after it.
		for (int i = mRegistrants.size() - 1; i >= 0; i--) {
			// Handlers are matched by identity, not by equals.
			if (mRegistrants.get(i).handler == h) {
				mRegistrants.remove(i);
			}
		}
	}

	public synchronized int size() {
		return mRegistrants.size();
	}

	/** Tells every registrant about an event that carries no result. */
	public void notifyRegistrants() {
		notifyRegistrants(new AsyncResult(null, null, null));
	}

	/** Sends each registrant its what, with ar's result and exception and its own object. */
	public void notifyRegistrants(AsyncResult ar) {
		Registrant[] registrants;
		synchronized (this) {
			// The list is copied under the lock and sent outside it, so another thread's add or
			// remove during sending cannot disturb the loop.
			registrants = mRegistrants.toArray(new Registrant[0]);
		}
		for (Registrant r : registrants) {
			r.send(ar);
		}
	}
}
