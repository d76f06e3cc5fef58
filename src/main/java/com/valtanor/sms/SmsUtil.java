/*
 * Holds the constants shared by the message and thread code: column names, type codes for messages
 * and bodies, server status codes, length limits and read flags. It also has one helper that turns
 * a millisecond timestamp into display text. formatTimeStampString picks formatting flags by
 * comparing the timestamp with the current local time and lets DateUtils build the string.
 */
package com.valtanor.sms;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

public class SmsUtil {
    public static final String TAG = "GotaSms";
    public static final boolean DEBUG = false;


    /**
     * The same ordering that SmsProvider.query applies to the message table when the caller passes
     * no sort.
     */
    public static final String DEFAULT_SORT_ORDER = "date DESC";

    public static final String SORT_BY_ID_DESC = "_id DESC";

    //服务器返回的状态码
    static class Status {
        public static final int SEMAN_INCORRECT = 95;// 电文语义不正确
        public static final int INVALID_MANDAINFO = 96;// 错误的电文包体
        public static final int INVALID_TYPE = 97;// 不支持服务的信息类型
        public static final int INVALID_SMS = 98;// 非法短信
        public static final int INVALID_INFO = 99; // Invalid dst info
        public static final int INVALID_FLAG = 81;

        public static final int SUCCESS = 1;
        public static final int DELAY = 0; //重发或者延时发送
        public static final int PROTOCOL_ERROR = 111;

        public static final int NET_FAILED = 17; //网络异常
        public static final int CONGESTION = 22; // 网络拥塞
    }

    /**
     * In conversation rows, THREAD_ID names the _id column, not thread_id.
     */
    public static class Conversations {

        public static final String THREAD_ID = "_id";

        public static final String MESSAGE_COUNT = "count";
        public static final String SNIPPET = "snippet";

    }


    /**
     * Column names that ThreadCache reads from a thread row. BODY_TYPE here names the column type,
     * whereas Sms.BODY_TYPE names body_type.
     */
    public static class Threads {

        public static final String ID = "_id";

        public static final String DATE = "date";
        public static final String BODY_TYPE = "type";
        public static final String READ = "read";
        public static final String PERSON = "person";
        public static final String SNIPPET = "snippet";
        public static final String SNIPPET_CHARSET = "snippet_charset";
        public static final String NUMBER = "number";
        public static final String COUNT = "count";
        public static final String ERROR = "error";//记录重发失败次数
        public static final String UTYPE = "u_type";//记录投放的状态

    }

    /**
     * Column names of the message table. SmsProvider.insert reads NUMBER and THREAD_ID, fills DATE
     * when it is missing, and may set THREAD_ID.
     */
    public static class Sms {
        public static final String ID = "_id";

        public static final String THREAD_ID = "thread_id";

        public static final String READ = "read";

        public static final String PERSON = "person";

        public static final String NUMBER = "number";


        public static final String SERVICE = "service";

        public static final String BODY = "body";

        public static final String DATE = "date";

        public static final String TYPE = "type";

        public static final String BODY_TYPE = "body_type";

        public static final String FILEID = "fileid";

        public static final String STATUS = "status";

        public static final String ERROR_CODE = "error_code";

        public static final String SEEN = "seen";

        public static final String LOCKED = "locked";
    }


    /**
     * body type
     */
    public static final int BODY_TYPE_TEXT = 0;
    /**
     * No body type takes the value 3, so the codes cannot be used as a contiguous index.
     */
    public static final int BODY_TYPE_MEDIA = 1;
    public static final int BODY_TYPE_AUDIO = 2;
    public static final int BODY_TYPE_FILE = 4;
    public static final int BODY_TYPE_VIDEO = 5;
    public static final int BODY_TYPE_VIDEO_CALL_PULL = 6;
    public static final int BODY_TYPE_VIDEO_CALL_PUSH = 7;
    public static final int BODY_TYPE_LOCATION_REPORT = 8;
    public static final int BODY_TYPE_AUDIO_CALL = 9;

    /**
     * ALL is 0 and the concrete message types run from 1 through 7.
     */
    public static final int SMS_TYPE_ALL = 0;
    public static final int SMS_TYPE_INBOX = 1;
    public static final int SMS_TYPE_OUTBOX = 2;
    public static final int SMS_TYPE_QUEUE = 3;
    public static final int SMS_TYPE_SENT = 4;
    public static final int SMS_TYPE_FAILED = 5;
    public static final int SMS_TYPE_DRAFT = 6;
    public static final int SMS_TYPE_DELAY = 7;

    public static final int EN_ENCODE_MAX_LENGTH = 1024;
    public static final int CH_ENCODE_MAX_LENGTH = 512;

    public static final int STATUS_PREVIEW = 6;
    public static final int STATUS_CANCEL = 7;
    public static final int STATUS_CONNECT = 8;

    /**
     * The zero value that ThreadCache uses both as the placeholder thread id and as the mark of an
     * unset date.
     */
    public static final int BASE = 0;

    public static final int UNREAD = 1;
    public static final int ISREAD = 0;


    /**
     * Shorthand for the three-argument form with fullFormat set to false.
     */
    public static String formatTimeStampString(Context context, long when) {
        return formatTimeStampString(context, when, false);
    }

    /**
     * Time objects use the local time zone, so "same day" means the same local calendar day. The
     * base flags 527104 get 20 ORed in when the year differs, otherwise 16 when the day of the
     * year differs, otherwise 1 for the same day. fullFormat then ORs 17 on top.
     */
    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        int format_flags = 527104;
        // The year test comes first, so a timestamp on the same day of the year but in another
        // year still takes the 20 branch.
        if (then.year != now.year) {
            format_flags |= 20;
        } else if (then.yearDay != now.yearDay) {
            format_flags |= 16;
        } else {
            format_flags |= 1;
        }

        if (fullFormat) {
            format_flags |= 17;
        }
        return DateUtils.formatDateTime(context, when, format_flags);
    }


}
