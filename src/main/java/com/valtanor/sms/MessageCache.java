/*
 * Builds one in-memory message record from the current row of a database cursor, reading each
 * column by name in the constructor and, for body types 1 and 5, decoding a downscaled picture
 * right away. Callers then check the box state through isOutgoingMessage, isSending and
 * isFailedMessage, and may store a formatted rendering with setCachedFormattedMessage.
 * getCachedFormattedMessage drops that rendering whenever the sending state has changed since the
 * previous read, so a caller that gets null back must rebuild and store it again.
 */
package com.valtanor.sms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.valtanor.R;

/**
 * message cache
 **/
public class MessageCache extends BaseCache {
    public static final String TAG = "[MessageCache]";
    public int mStatus; // status filed in database
    /**
     * Stays -1 until the constructor reads the thread_id column.
     */
    public int mThreadId = -1;
    long mDate;
    //The message body type
    public int mBodyType;
    //The message type: inbox/outbox
    public final int mBoxId;
    /**
     * Filled only for body types 1 and 5; it stays null for other types, and also when
     * BitmapFactory cannot decode the file.
     */
    public Bitmap mBitmap = null;
    public String mPerson;
    public String mBody;
    public String mNumber;
    public String mTimestamp;
    //Recevied message coming: msg sevice and FileID
    public String mSerice;
    public String mFileId;
    public int mPercent = 0;
    /**
     * Sending state seen at the previous getCachedFormattedMessage call; it starts as false.
     */
    boolean mLastSendingState;
    CharSequence mCachedFormattedMessage;
    public String mChatType;
    final Context mContext;
    Cursor mCursor;
    Uri mMessageUri;

    /**
     * The cursor must already sit on a row, and the reference is kept in mCursor; every column
     * except the id is looked up by name through getColumnIndex.
     */
    public MessageCache(Context context, Cursor cursor) throws Exception {
        mContext = context;
        mCursor = cursor;
        mID = cursor.getInt(COLUMNS_ID);
        mPerson = cursor.getString(cursor.getColumnIndex("person"));
        // message box type (SEND,RECEIVE,DRAFT...)
        mBoxId = cursor.getInt(cursor.getColumnIndex("type"));
        mNumber = cursor.getString(cursor.getColumnIndex("number"));  // phone number
        mBodyType = cursor.getInt(cursor.getColumnIndex("body_type"));    // get message body type
        mBody = cursor.getString(cursor.getColumnIndex("body")); // message body
        mStatus = cursor.getInt(cursor.getColumnIndex("status")); // message sending or receive status: valid or invalid
        mSerice = cursor.getString(cursor.getColumnIndex("service"));
        mFileId = cursor.getString(cursor.getColumnIndex("fileid")); // filedID ,a message record
        mPercent = cursor.getInt(cursor.getColumnIndex("seen"));
        mThreadId = cursor.getInt(cursor.getColumnIndex("thread_id")); // talk session with some ID
        Log.d(TAG, TAG + "mSerice=" + mSerice);
        mDate = cursor.getLong(cursor.getColumnIndex("date"));
        // A zero date is replaced by the current time, so the timestamp string is never built from
        // epoch zero.
        if (0 == mDate) {
            mDate = System.currentTimeMillis();
        }
        mTimestamp = String.format("%s", SmsUtil.formatTimeStampString(context, mDate));
        // The picture is decoded synchronously here, on whichever thread constructs the cache.
        if (mBodyType == 1
                || mBodyType == 5) {
            createScaleBitmapFromPath();
        }
    }

    /**
     * Decodes the file twice: the first pass reads only the bounds into opt, and the second pass
     * decodes the pixels using the sample size worked out from those bounds.
     */
    private void createScaleBitmapFromPath() {
        //mBody is the picture path
        String tempbody = mBody;
        if (mBodyType == 5) {
            // For body type 5 the body's extension is swapped for .jpg, so a/b.mp4 becomes
            // a/b.jpg; this needs at least one dot in the body.
            tempbody = mBody.substring(0, mBody.lastIndexOf(".")) + ".jpg";
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(tempbody, opt);
        float imgWidth = opt.outWidth;
        float imgHeight = opt.outHeight;
        long scaleFactor = 1;
        // Landscape images are measured against the width and height dimensions as given, while
        // portrait and square ones are measured against them swapped, so the box turns to match
        // the image.
        if (imgWidth > imgHeight) {
            long factorW = 1;
            long factorH = 1;
            float realWidth = mContext.getResources().getDimension(R.dimen.message_item_picture_width);
            float realHeight = mContext.getResources().getDimension(R.dimen.message_item_picture_height);
            factorW = Math.round(imgWidth / realWidth);//图片实际宽度除以显示宽度
            factorH = Math.round(imgHeight / realHeight);//图片实际高度除以显示高度
            // Taking the larger ratio keeps the decoded image inside the box: a 1200x800 image
            // against a 200x100 box gives factorW 6 and factorH 8, so inSampleSize is 8.
            scaleFactor = factorW > factorH ? factorW : factorH;
        } else {
            long factorW = 1;
            long factorH = 1;

            float realWidth = mContext.getResources().getDimension(R.dimen.message_item_picture_height);
            float realHeight = mContext.getResources().getDimension(R.dimen.message_item_picture_width);
            factorW = Math.round(imgWidth / realWidth);
            factorH = Math.round(imgHeight / realHeight);
            scaleFactor = factorW > factorH ? factorW : factorH;
        }
        // Math.round gives 0 for an image under half the box size, and BitmapFactory treats a
        // sample size of 0 like 1.
        opt.inSampleSize = (int) scaleFactor;
        opt.inJustDecodeBounds = false;
        mBitmap = BitmapFactory.decodeFile(tempbody, opt);
    }

    /**
     * Box types 2, 3 and 5 count as outgoing, and 5 alone also counts as failed, so isSending is
     * true only for 2 and 3.
     */
    public boolean isOutgoingMessage() {
        return (mBoxId == 5
                || mBoxId == 2 || mBoxId == 3);
    }

    public boolean isSending() {
        return !isFailedMessage() && isOutgoingMessage();
    }

    public boolean isFailedMessage() {
        return mBoxId == 5;
    }

    public void setCachedFormattedMessage(
            CharSequence formattedMessage) {
        mCachedFormattedMessage = formattedMessage;
    }

    /**
     * When the sending state flips, for example box 2 becoming 5, this returns null once and
     * forgets the stored text.
     */
    public CharSequence getCachedFormattedMessage() {
        boolean isSending = isSending();
        if (isSending != mLastSendingState) {
            mLastSendingState = isSending;
            mCachedFormattedMessage = null;
        }
        return mCachedFormattedMessage;
    }

    public String toString() {
        return "mNumber" + mNumber + "mBodyType" + mBodyType + "body text" + mBody + "mBoxId:" + mBoxId;
    }

    /**
     * Background form of the same sampling; doInBackground's bitmap reaches onPostExecute, which
     * does nothing beyond the base call.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String path;

        @Override
        protected Bitmap doInBackground(String... params) {
            path = params[0];
            Bitmap bitmap = createBitmapFromFile(path);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
        }

        /**
         * Decodes mBody rather than the path argument, and stores the bitmap in mBitmap as well as
         * returning it.
         */
        private Bitmap createBitmapFromFile(String path) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mBody, opt);
            float imgWidth = opt.outWidth;
            float imgHeight = opt.outHeight;
            long scaleFactor = 1;
            if (imgWidth > imgHeight) {
                long factorW = 1;
                long factorH = 1;
                float realWidth = mContext.getResources().getDimension(R.dimen.message_item_picture_width);
                float realHeight = mContext.getResources().getDimension(R.dimen.message_item_picture_height);
                factorW = Math.round(imgWidth / realWidth);
                factorH = Math.round(imgHeight / realHeight);
                scaleFactor = factorW > factorH ? factorW : factorH;
            } else {
                long factorW = 1;
                long factorH = 1;
                float realWidth = mContext.getResources().getDimension(R.dimen.message_item_picture_height);
                float realHeight = mContext.getResources().getDimension(R.dimen.message_item_picture_width);
                factorW = Math.round(imgWidth / realWidth);
                factorH = Math.round(imgHeight / realHeight);
                scaleFactor = factorW > factorH ? factorW : factorH;
            }
            opt.inSampleSize = (int) scaleFactor;
            opt.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeFile(mBody, opt);
            return mBitmap;
        }
    }
}
