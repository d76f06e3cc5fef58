package com.valtanor.ui.common;

public class AppConstants {
    public static class UserConstants {
        public static final String SP_USER = "sp_user";
    }

    public static class WatermarkConstants {
        public static final String SP_WATERMARK = "sp_watermark";

        public static final String KEY_DISPLAY_WEEK = "key_display_week";
        public static final String KEY_DISPLAY_TIME = "key_display_time";
        public static final String KEY_SHOW_DATE = "key_show_date";
        /**
         * Shared on/off values for the week, time and date display keys; 0 hides and 1 shows.
         */
        public static final int VALUE_DISPLAY_NO = 0;
        public static final int VALUE_DISPLAY_YES = 1;

        /**
         * Font color is held as a name string; each name pairs with the index constant below it,
         * and the two must stay in step.
         */
        public static final String KEY_FONT_COLOR = "key_font_color";
        public static final String VALUE_COLOR_RED = "red";
        public static final int VALUE_COLOR_RED_INDEX = 0;
        public static final String VALUE_COLOR_GREEN = "green";
        public static final int VALUE_COLOR_GREEN_INDEX = 1;
        public static final String VALUE_COLOR_BLUE = "blue";
        public static final int VALUE_COLOR_BLUE_INDEX = 2;
    }
    
    /**
     * Values 0 to 3 select which panel the map's bottom area shows.
     */
    public static class MapNearBottomConstants {
        public static final int LIST_SHOW = 0;
        
        public static final int NEAR = 1;
        
        public static final int UNMANNED_PLANE = 2;
        
        public static final int EMERGENCY_GROUP = 3;
    }
}
