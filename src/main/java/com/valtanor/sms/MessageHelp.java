/*
 * Static entry points that write SMS records through SmsProviderHelp, playing a notification sound
 * on the ring stream whenever a message with box type 1 is inserted. Where no Context is passed
 * in, the insert and status-update calls take it from the MDSSystem singleton. The download update
 * builds status, body and body_type in a single ContentValues and then makes one updateMessage
 * call.
 */
package com.valtanor.sms;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.valtanor.common.PubFunction;
import com.valtanor.system.MDSSystem;

import java.util.HashMap;

public class MessageHelp {

    /**
     * The source handed to MediaPlayer for every sound played here.
     */
    private static Uri notifySoundUri = Uri.parse("content://settings/system/notification_sound");
    private static SmsProviderHelp mProviderHelp = SmsProviderHelp.getInstance();


    /**
     * The sound starts before the insert is made, and the returned map is whatever
     * SmsProviderHelp.insertMessage gives back.
     */
    public static HashMap<Integer, Integer> insertMessage(String userId, String body, int type, int box_type,
                                                          String hdTag, String session, int msgStatus) {
        // 新消息到来时播放提示音
        if (box_type == 1) {
            getAudioModeThenPlay();
        }
        return SmsProviderHelp.insertMessage(null, userId, body, type, box_type, hdTag, session, msgStatus);
    }


    /**
     * Same as the overload above, but it also stores the service and file id.
     */
    public static HashMap<Integer, Integer> insertMessage(String jid, String body, String service, String fileId, int type, int box_type,
                                                          String hdTag, String session, int msgStatus) {
        if (box_type == 1) {
            getAudioModeThenPlay();
        }
        return SmsProviderHelp.insertMessage(null, jid, body, service, fileId, type, box_type, hdTag, session, msgStatus);
    }

    /**
     * Reads the current ringer mode and passes it, with the manager, to playNotifySound.
     */
    private static void getAudioModeThenPlay(){
        AudioManager manager = (AudioManager) MDSSystem.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        int mode = manager.getRingerMode();
        playNotifySound(mode,manager);
    }

    /**
     * Sets status 20 on the message, then clears values after the update.
     */
    public static void updateFileMessageDownloaded(int msgId){
        Context context = MDSSystem.getInstance().getContext();
        ContentValues values = new ContentValues();
        values.put("status", 20);
        mProviderHelp.updateMessage(null, context, msgId, values, 0);
        values.clear();
    }

    /**
     * Later puts overwrite earlier ones. A .jpg request answered by a.mp4 ends as body_type 5 with
     * status 6, and an .mp4 request answered by an .mp4 path ends as body_type 5 with status 22.
     * Any other media path keeps body_type 1 and status 22.
     */
    public static void updateFileMessageDownloaded(String p, String requestPath, int messageId) {
        Log.d("MessageHelp", "real path "+p + " send mds "+requestPath);
        String tempPath = p.toLowerCase();
        Context context = MDSSystem.getInstance().getContext();
        ContentValues values = new ContentValues();
        values.put("status", 22);
        values.put("body",p);
        if(PubFunction.isMediaType(tempPath)){
            values.put("body_type", 1);
        }

        // This test uses p exactly as given, while the next test uses the lower-cased tempPath.
        if(requestPath.endsWith(".jpg") && p.endsWith(".mp4")){
            values.put("body_type", 5);
            values.put("status", 6);
        }

        if (tempPath.endsWith(".mp4") && requestPath.endsWith(".mp4")) {
            values.put("body_type", 5);
            values.put("status", 22);
        }

        mProviderHelp.updateMessage(null, context, messageId, values, 0);
    }

    public static void e350VibrateForEndCall() {
        getAudioModeThenPlay();
    }

    // 播放声音
    private static void playNotifySound(int mode,AudioManager manager){
        // Each call creates its own MediaPlayer, which the completion listener releases once
        // playback ends.
        final MediaPlayer mp = new MediaPlayer();
        mp.reset();
                int maxVolume = manager.getStreamVolume(AudioManager.STREAM_RING);
                mp.setAudioStreamType(AudioManager.STREAM_RING);
                //the Uri of notification sound getted from android manager
                try {
                    mp.setDataSource(MDSSystem.getInstance().getContext(), notifySoundUri);//default
                    mp.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
    }



    public static void updateRecentMessage(int type, String state){
        int messageType = 0;
        // Only type 0 is passed on as 0; any other value is sent as -1.
        if(type == 0)
            messageType = 0;
        else
            messageType = -1;
        SmsProviderHelp.updateRecentMessage(messageType,MDSSystem.getInstance().getContext(), state);
    }

    public static void updateSendFailedMessage(Context context, int msgId){
        SmsProviderHelp.updateSendFailedMessage(context,msgId);
    }

    public static void updateVideoCallMessage(boolean isSender, long duration, int msgId){
        SmsProviderHelp.updateVideoCallMessage(MDSSystem.getInstance().getContext(), isSender, duration, msgId);
    }

}
