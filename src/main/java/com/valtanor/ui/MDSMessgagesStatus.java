/*
 * Static screen-state flags that decide whether a message from a number should raise a
 * notification.
 */
package com.valtanor.ui;

public class MDSMessgagesStatus {

    private static boolean isChatActive = false;
    private static boolean isShareInfoActive = false;
    private static String sChatNumber = "";

    public static void setChatActive(boolean isActives){
        isChatActive = isActives;
    }
    
    public static void setChatNumber(String number){
        sChatNumber = number;
    }
    
    public static void setShareInfoActive(boolean isActive){
        isShareInfoActive = isActive;
    }
    
    /**
     * Returns false while share info is active or while chat is open for that same number. With
     * chat open on "100", a message from "100" is hidden and one from "200" is shown.
     */
    public static boolean showNotification(String number){
        if(!isShareInfoActive){
            if(!isChatActive || !sChatNumber.equals(number)){
                return true;
            }
        }
        return false;
    }
}
