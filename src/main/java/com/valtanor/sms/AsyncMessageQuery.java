package com.valtanor.sms;

import android.content.AsyncQueryHandler;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valtanor.system.MDSSystem;

import java.lang.ref.WeakReference;

/**
 * A helper class to help make handling asynchronous Message queries easier.
 */
public class AsyncMessageQuery extends Handler {
    /**
     * Queries for this instance are posted here; it runs on the shared worker looper, so every
     * query starts off the caller's thread.
     */
    private Handler mWorkerThreadHandler;
    /** Private constants for message handler */
    private static final int ARG_QUERY_MESSAGE = 1;
    /**
     * Event codes travel in Message.arg1 and are copied to the reply, so both handlers switch on
     * the same values; msg.what stays free for the caller's token.
     */
    private static final int ARG_QUERY_THREAD = 2;
    private static final int ARG_QUERY_MESSAGE_COUNT = 3;
    private static final int ARG_QUERY_USERINFO = 4;

    /**
     * Carries the data of one query to the worker thread and its result
     * back to this handler.
     */
    protected static final class WorkerArgs {
        public Handler handler;
        public int id;
        public Object result;
        public String uid;
    }

    /**
     * The looper of the shared worker thread, created on first use.
     */
    private static Looper sLooper = null;
    /**
     * Held weakly so a pending query does not keep the system object alive; once it is collected,
     * the worker drops the query and no reply is sent.
     */
    final WeakReference<MDSSystem> mSystem;
    private EventCompleteListener mListener;

    /**
     * EventCompleteListener receives the results of the queries started
     * on this AsyncMessageQuery.
     */
    public interface EventCompleteListener {
        public void onQueryComplete(int token, Object res);
    }

    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // With the system gone, no reply is posted, so the listener never hears about this
            // token.
            MDSSystem system = mSystem.get();
            if (system == null) {
                return;
            }
            WorkerArgs args = (WorkerArgs) msg.obj;

            int token = msg.what;
            int event = msg.arg1;

            switch (event) {
                case ARG_QUERY_MESSAGE:
                    // Only the paged startQueryMessage attaches a Bundle; the plain overload
                    // leaves it unset.
                    Bundle data = msg.peekData();
                    if (null != data) {
                        // Missing keys read as 0, so a Bundle without "limit" or "offset" passes 0
                        // for them.
                        int limit = data.getInt("limit");
                        int offset = data.getInt("offset");
                        args.result = system.getMessagesByThreadID(args.id,
                                limit, offset);
                    } else {
                        args.result = system.getMessagesByThreadID(args.id);
                        Log.d(TAG, "ARG_QUERY_MESSAGE---null == data---");
                    }
                    break;

                case ARG_QUERY_THREAD:
                    args.result = system.getThreads();
                    break;

                case ARG_QUERY_MESSAGE_COUNT:
                    args.result = system.getMessagesCountByThreadID(args.id);
                    break;

                // An unknown event code matches no case, so a reply is still sent with a null
                // result.
                case ARG_QUERY_USERINFO:
                    args.result = system.queryNumberByUID(args.uid);
                    break;
            }
            // The query is complete, send a message back to the
            // handler that started the query.
            Message reply = args.handler.obtainMessage(token);
            reply.obj = args;
            reply.arg1 = msg.arg1;
            reply.sendToTarget();
        }
    }

    public static final String TAG = "AsyncMessageQuery";
    public static final boolean DEBUG = true;

    public AsyncMessageQuery(MDSSystem sm, EventCompleteListener listener) {
        mSystem = new WeakReference(sm);
        mListener = listener;
        // The lock is on AsyncQueryHandler.class, not on this class, so sLooper is created once
        // and only one worker thread is started for the whole process.
        synchronized (AsyncQueryHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncQueryWorker");
                thread.start();
                sLooper = thread.getLooper();
            }
        }
        // All instances share one worker thread, so their queries run one at a time in the order
        // they were posted.
        mWorkerThreadHandler = createHandler(sLooper);
    }

    /**
     * Create the handler to be used for this AsyncMessageQuery. These
     * are made protected to allow overriding.
     */
    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    public void startQueryMessage(int token, int id) {
        // token is put in Message object
        // get a message from the worker thread handler
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        // specify query message
        msg.arg1 = ARG_QUERY_MESSAGE;
        // args is the contained object
        WorkerArgs args = new WorkerArgs();
        // The reply is sent back to this handler, so results arrive on the looper this
        // AsyncMessageQuery was created on.
        args.handler = this;
        args.id = id;
        msg.obj = args;
        Log.d(TAG, "args--" + args.id);
        Log.d(TAG, "args--" + args.toString());
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * limit and offset go in the message Bundle because arg1 already holds the event code and arg2
     * is not used.
     */
    public void startQueryMessage(int token, int id, int limit, int offset) {
        // token is put in Message object
        // get a message from the worker thread handler
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        // specify query message
        msg.arg1 = ARG_QUERY_MESSAGE;
        Bundle data = new Bundle();
        data.putInt("limit", limit);
        data.putInt("offset", offset);
        msg.setData(data);

        // args is the contained object
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.id = id;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    public void startQueryMessageCount(int token, int id) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = ARG_QUERY_MESSAGE_COUNT;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.id = id;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    public void startQueryThread(int token) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = ARG_QUERY_THREAD;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    public void startQueryUserInfo(int token, String uid) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = ARG_QUERY_USERINFO;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.uid = uid;
        msg.obj = args;
        Log.d(TAG, "args.uid--" + args.uid);
        Log.d(TAG, "args--" + args.toString());
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Cancel the queries with this token that have not started yet.
     * 
     * @param token
     */
    public final void cancelOperation(int token) {
        // Remove all pending queries with this token.
        mWorkerThreadHandler.removeMessages(token);
    }

    /**
     * Handle the results of the Message query. This method forwards the
     * call to {@link EventCompleteListener#onQueryComplete(int, Object)}.
     */
    @Override
    public void handleMessage(Message msg) {
        // mListener is called without a null check, so a listener passed as null makes every
        // completed query throw here.
        WorkerArgs args = (WorkerArgs) msg.obj;
        if (DEBUG) {
            Log.d(TAG, "AsyncQueryHandler.handleMessage: msg.what=" + msg.what
                    + ", msg.arg1=" + msg.arg1 + ", args.result="
                    + args.result);
        }
        int token = msg.what;
        int event = msg.arg1;

        // Every known event is passed to the listener the same way; events that match no case are
        // dropped silently.
        switch (event) {
            case ARG_QUERY_MESSAGE:
                mListener.onQueryComplete(token, args.result);
                break;

            case ARG_QUERY_THREAD:
                mListener.onQueryComplete(token, args.result);
                break;

            case ARG_QUERY_MESSAGE_COUNT:
                mListener.onQueryComplete(token, args.result);
                break;

            case ARG_QUERY_USERINFO:
                mListener.onQueryComplete(token, args.result);
                break;
        }
    }
}
