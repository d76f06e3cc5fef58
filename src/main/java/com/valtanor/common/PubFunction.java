/*
 * Static helpers shared across the app: they translate integer user-type and user-status codes to
 * and from enums, check port and IP strings, read traffic counters from the process's net/dev
 * file, pick storage directories and media paths, highlight search hits, show toasts, probe and
 * wait for cameras, and apply a bundled font to view trees. Most methods are stateless and
 * independent. The shared state is the interface-to-ip map behind getNetInterfaceByIp, the public
 * sToast field used by both showToast overloads, and the static fields of the ZxtsViewHelper
 * singleton. Many helpers take their Context from MDSApplication rather than from a parameter.
 */
package com.valtanor.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valtanor.R;
import com.valtanor.ui.MDSApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.linphone.LinphoneManager;

import zime.ui.ToastUtil;

/**
 * Holds only static members and nested types, so callers use it without creating an instance.
 */
public class PubFunction {

    /**
     * Ordinals follow declaration order: UNDEFINE 0, DISPATCHER 1, GROUP 2, PERSONAL 3, CAMERA 4,
     * ADDPEOPLE 5, DELETEPEOPLE 6, DM 7. These are not the user-type codes that
     * UserType2PeopleType reads, so reordering the constants changes what fromInt returns for
     * stored ordinals.
     */
    public enum PeopleType {
        UNDEFINE, DISPATCHER, GROUP, PERSONAL, CAMERA, ADDPEOPLE, DELETEPEOPLE, DM;

        /**
         * Maps an ordinal back to its constant by comparing it with each constant in turn; any
         * value outside 0..7 throws IllegalArgumentException instead of falling back to UNDEFINE.
         */
        public static PeopleType fromInt(int value) {
            if (UNDEFINE.ordinal() == value) {
                return UNDEFINE;
            } else if (GROUP.ordinal() == value) {
                return GROUP;
            } else if (PERSONAL.ordinal() == value) {
                return PERSONAL;
            } else if (DISPATCHER.ordinal() == value) {
                return DISPATCHER;
            } else if (CAMERA.ordinal() == value) {
                return CAMERA;
            } else if (ADDPEOPLE.ordinal() == value) {
                return ADDPEOPLE;
            } else if (DELETEPEOPLE.ordinal() == value) {
                return DELETEPEOPLE;
            } else if (DM.ordinal() == value) {
                return DM;
            } else {
                throw new IllegalArgumentException("Invalid value: " + value);
            }
        }
    }

    /**
     * Ordinals are UNDEFINE 0, DISPATCHER 1, GROUP 2, PERSONAL 3, CAMERA 4, DM 5; fromInt depends
     * on this order.
     */
    public enum ContactType {
        UNDEFINE, DISPATCHER, GROUP, PERSONAL, CAMERA, DM;

        /**
         * Reverses ordinal(); values outside 0..5 throw IllegalArgumentException.
         */
        public static ContactType fromInt(int value) {
            if (UNDEFINE.ordinal() == value) {
                return UNDEFINE;
            } else if (GROUP.ordinal() == value) {
                return GROUP;
            } else if (PERSONAL.ordinal() == value) {
                return PERSONAL;
            } else if (DISPATCHER.ordinal() == value) {
                return DISPATCHER;
            } else if (CAMERA.ordinal() == value) {
                return CAMERA;
            } else if (DM.ordinal() == value) {
                return DM;
            } else {
                throw new IllegalArgumentException("Invalid value: " + value);
            }
        }
    }

    /**
     * Ordinals run from UNDEFINE 0 to USER_TRAFFIC_PTTCALL 5; they are not the raw status codes
     * that UeStatus2ContactStatus accepts.
     */
    public enum ContactStatus {
        UNDEFINE, USER_OFFLINE, USER_ONLINE, USER_TRAFFIC, USER_PTTCALL, USER_TRAFFIC_PTTCALL;

        /**
         * Converts an ordinal back to a constant and throws IllegalArgumentException for anything
         * outside 0..5.
         */
        public static PubFunction.ContactStatus fromInt(int value) {
            if (UNDEFINE.ordinal() == value) {
                return UNDEFINE;
            } else if (USER_OFFLINE.ordinal() == value) {
                return USER_OFFLINE;
            } else if (USER_ONLINE.ordinal() == value) {
                return USER_ONLINE;
            } else if (USER_TRAFFIC.ordinal() == value) {
                return USER_TRAFFIC;
            } else if (USER_PTTCALL.ordinal() == value) {
                return USER_PTTCALL;
            } else if (USER_TRAFFIC_PTTCALL.ordinal() == value) {
                return USER_TRAFFIC_PTTCALL;
            } else {
                throw new IllegalArgumentException("Invalid value: " + value);
            }
        }
    }

    public enum MDSStatus {
        ONLINE, OFFLINE
    }

    /**
     * Translates an integer user-type code: 1 gives PERSONAL, 2 GROUP, 3 or 4 DISPATCHER, 5
     * CAMERA, 0x14 (20) DM, and every other value, 0 included, gives UNDEFINE.
     */
    public static PubFunction.ContactType UserType2ContactType(int ut) {
        ContactType ct = ContactType.UNDEFINE;
        if (ut == 2) { // group
            ct = ContactType.GROUP;
        } else if (ut == 1) { // person call
            ct = ContactType.PERSONAL;
        }
        // This check is separate from the if/else above, but because 3 and 4 match none of the
        // earlier tests it never overrides them.
        if (ut == 3 || ut == 4) {
            ct = ContactType.DISPATCHER; // dispatchuser
        }

        if (ut == 5) {
            ct = ContactType.CAMERA; // camera
        } else if (ut == 0x14) {
            ct = ContactType.DM; // direct Mode
        }
        return ct;
    }

    /**
     * Maps raw status codes onto ContactStatus: 0 offline, 1 online, 3 or 5 traffic, 9 PTT call,
     * 11 or 13 traffic plus PTT call. Any other code, for example 7, stays UNDEFINE.
     */
    public static PubFunction.ContactStatus UeStatus2ContactStatus(int ustatus) {
        ContactStatus retStatus = ContactStatus.UNDEFINE;
        if (ustatus == 0) {
            retStatus = ContactStatus.USER_OFFLINE;
        } else if ((ustatus == 5) || (ustatus == 3)) {
            retStatus = ContactStatus.USER_TRAFFIC;
        } else if (ustatus == 1) {
            retStatus = ContactStatus.USER_ONLINE;
        } else if (ustatus == 9) {
            retStatus = ContactStatus.USER_PTTCALL;
        } else if ((ustatus == 13) || (ustatus == 11)) {
            retStatus = ContactStatus.USER_TRAFFIC_PTTCALL;
        }

        return retStatus;
    }

    /**
     * Uses the same code table as UserType2ContactType, so both 3 and 4 become DISPATCHER and 20
     * becomes DM; unknown codes give UNDEFINE.
     */
    public static PubFunction.PeopleType UserType2PeopleType(int ut) {
        PeopleType peopletype = PeopleType.UNDEFINE;
        if (ut == 2) { // group
            peopletype = PeopleType.GROUP;
        } else if (ut == 1) { // person call
            peopletype = PeopleType.PERSONAL;
        }
        if (ut == 3 || ut == 4) {
            peopletype = PeopleType.DISPATCHER;
        }
        if (ut == 5) {
            peopletype = PeopleType.CAMERA; // camera
        } else if (ut == 0x14) {
            peopletype = PeopleType.DM; // direct Mode
        }
        return peopletype;
    }

    /**
     * Reverses UserType2PeopleType. DISPATCHER always yields 4, so a code of 3 comes back as 4
     * after a round trip. UNDEFINE, ADDPEOPLE and DELETEPEOPLE all yield 0.
     */
    public static int PeopleType2UserType(PeopleType pt) {
        int ut = 0;
        if (pt == PeopleType.GROUP) {
            ut = 2;
        } else if (pt == PeopleType.PERSONAL) {
            ut = 1;
        }
        if (pt == PeopleType.DISPATCHER) {
            ut = 4;
        }
        if (pt == PeopleType.CAMERA) {
            ut = 5;
        } else if (pt == PeopleType.DM) {
            ut = 0x14; // direct Mode
        }

        return ut;
    }

    /**
     * Same reverse table as PeopleType2UserType: GROUP 2, PERSONAL 1, DISPATCHER 4, CAMERA 5, DM
     * 20, UNDEFINE 0.
     */
    public static int ContactType2UserType(ContactType pt) {
        int ut = 0;
        if (pt == ContactType.GROUP) {
            ut = 2;
        } else if (pt == ContactType.PERSONAL) {
            ut = 1;
        }
        if (pt == ContactType.DISPATCHER) {
            ut = 4;
        }
        if (pt == ContactType.CAMERA) {
            ut = 5; // camera
        } else if (pt == ContactType.DM) {
            ut = 0x14; // direct Mode
        }

        return ut;
    }

    /**
     * Null or empty input returns false before parsing.
     */
    public static boolean isPortNumber(String port) {
        if (port == null || port.isEmpty()) {
            return false;
        }
        // A non-numeric string, or one beyond int range, makes parseInt throw
        // NumberFormatException; the method does not catch it.
        int p = Integer.parseInt(port);
        // Both bounds are exclusive, so only 1025..65534 pass: "1024" and "65535" return false,
        // "8080" returns true.
        if (p < 65535 && p > 1024) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMatchIP(String ip) {
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        // A null ip throws NullPointerException here.
        return ip.matches(regex);
    }

    /**
     * Cache from interface name to the ip text it carries. While it holds any entries,
     * getNetInterfaceByIp searches only this map and skips the netcfg lookup.
     */
    private static final Map<String, String> mNetInterfaceIp = new HashMap<String, String>();

    /**
     * Reads the rx or tx byte count of the interface that carries the given ip,
     * taken from the first matching line of net/dev.
     */
    public static long getDataFlowByIp(Context context, String ip, boolean isRx) {
        // The interface is resolved first. If it resolves to null, no line matches, the counters
        // stay "0" and the method returns 0.
        String netInterface = getNetInterfaceByIp(ip);
        String DEV_FILE = "/proc/net/dev";
        String[] dataFlow = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                "0", "0", "0", "0", "0", "0"};
        long mDataBytes = 0;
        String line;
        FileReader fstream;
        try {
            // Replaces the default path with the per-process copy, so the FileNotFoundException
            // message and toast name /proc/<pid>/net/dev.
            DEV_FILE = "/proc" + File.separator + android.os.Process.myPid()
                    + File.separator + "net/dev";
            fstream = new FileReader(DEV_FILE);
        } catch (FileNotFoundException e) {
            Log.d("PubFunction.getDataFlow", "Could not read " + DEV_FILE);
            Toast.makeText(context, "Could not read " + DEV_FILE,
                    Toast.LENGTH_SHORT).show();
            return mDataBytes;
        }
        BufferedReader in = new BufferedReader(fstream, 500);
        try {
            while ((line = in.readLine()) != null) {
                Log.d("PubFunction", "ipline" + line);
                // Each data line has the form "iface: rx_bytes rx_packets ... tx_bytes ...", so
                // segs[1] holds the 16 counters after the colon.
                String[] segs = line.trim().split(":");
                if ((netInterface != null) && line.contains(netInterface)) {
                    // The counters are split on runs of whitespace. The empty-token check below
                    // then only drops a leading empty token, and the non-empty tokens are packed
                    // into dataFlow in order.
                    String[] netdata = segs[1].trim().split("\\s+");
                    // Only the first line containing the interface name is used. Because contains
                    // is a substring test, an interface name that is a prefix of another can match
                    // the other line if that line comes first.
                    for (int i = 0, j = 0; i < netdata.length; i++) {
                        if (netdata[i].length() > 0) {
                            dataFlow[j] = netdata[i];
                            j++;
                        }
                    }
                    break;
                }
            }
            fstream.close();
        } catch (IOException e) {
            Log.d("PubFunction", e.toString());
        }
        try {
            // In the standard net/dev layout, field 0 is received bytes and field 8 is transmitted
            // bytes (eight receive fields come before the transmit group).
            if (isRx) {
                mDataBytes = Long.parseLong(dataFlow[0]);
            } else {
                // A parse failure is logged and the method returns 0 instead of throwing.
                mDataBytes = Long.parseLong(dataFlow[8]);
            }
        } catch (Exception e) {
            Log.d("PubFunction", e.toString());
        }
        return mDataBytes;
    }

    /**
     * dataFlowType->0:eth NIC,1:mobile NIC,2:wlan NIC
     */
    public static long getDataFlow(Context context, int dataFlowType,
            boolean isRx) {
        // Unlike getDataFlowByIp, the interface is chosen from a fixed name for each type, and
        // matching uses the untrimmed line so that leading padding is part of the match.
        String DEV_FILE = "/proc/net/dev";
        String ETHLINE = "  eth0";
        // For type 0, the model string selects the line prefix. Model "GH800" keeps the padded "
        // eth0", and any other non-null model switches to "rmnet_data0".
        String model = Build.MODEL;
        if (model != null) {
            if (model.equals("GH800")) {
                ETHLINE = "  eth0";
            } else {
                ETHLINE = "rmnet_data0";
            }
        }
        String NetStr;
        // Type 1 uses "rmnet0"; type 2 and every other value use " wlan0". The leading spaces must
        // match the padding the file puts before each interface name.
        switch (dataFlowType) {
            case 0: {
                NetStr = ETHLINE;
                break;
            }
            case 1: {
                NetStr = "rmnet0";
                break;
            }
            case 2: {
                NetStr = " wlan0";
                break;
            }
            default: {
                NetStr = " wlan0";
            }
        }
        String[] dataFlow = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                "0", "0", "0", "0", "0", "0"};
        String line;
        long mDataBytes = 0;
        FileReader fstream;
        try {
            DEV_FILE = "/proc" + File.separator + android.os.Process.myPid()
                    + File.separator + "net/dev";
            fstream = new FileReader(DEV_FILE);
        } catch (FileNotFoundException e) {
            Log.d("PubFunction.getDataFlow", "Could not read " + DEV_FILE);
            Toast.makeText(context, "Could not read " + DEV_FILE,
                    Toast.LENGTH_SHORT).show();
            return mDataBytes;
        }
        BufferedReader in = new BufferedReader(fstream, 500);
        try {
            while ((line = in.readLine()) != null) {
                // Splitting on ":" and taking segs[1] assumes that a line which starts with NetStr
                // contains a colon.
                String[] segs = line.trim().split(":");
                // There is no break, so if several lines start with NetStr, the last one
                // overwrites dataFlow and wins.
                if ((NetStr != null) && line.startsWith(NetStr)) {
                    // Splits on single spaces, so the padding between columns produces many empty
                    // tokens; the length check below skips them so that index 0 is still rx bytes.
                    String[] netdata = segs[1].trim().split(" ");
                    for (int i = 0, j = 0; i < netdata.length; i++) {
                        if (netdata[i].length() > 0) {
                            dataFlow[j] = netdata[i];
                            j++;
                        }
                    }
                }
            }
            fstream.close();
        } catch (IOException e) {
            Log.d("PubFunction", e.toString());
        }
        try {
            if (isRx) {
                mDataBytes = Long.parseLong(dataFlow[0]);
            } else {
                mDataBytes = Long.parseLong(dataFlow[8]);
            }
        } catch (Exception e) {
            Log.d("PubFunction", e.toString());
        }

        return mDataBytes;
    }

    /**
     * Returns the interface name for an ip, or null. A non-empty cache is searched by substring
     * match on its values. Otherwise the first line of "netcfg" output that contains the ip is
     * split on whitespace and its first token is returned.
     */
    private static String getNetInterfaceByIp(String ip) {
        // When the cache has entries but none contains the ip, the method returns null without
        // running netcfg.
        if (!mNetInterfaceIp.isEmpty()) {
            Set<String> ks = mNetInterfaceIp.keySet();
            for (String key : ks) {
                if (mNetInterfaceIp.get(key).contains(ip)) {
                    return key;
                }
            }
        } else {
            BufferedReader br = null;
            String line;
            String[] segs;
            String interfaceName;
            // Runs the external netcfg command. If exec throws, br stays null and the method
            // returns null.
            String command = "netcfg";
            Process p;
            try {
                p = Runtime.getRuntime().exec(command);
                br = new BufferedReader(new InputStreamReader(
                        p.getInputStream()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (br != null) {
                try {
                    while ((line = br.readLine()) != null) {
                        Log.d("NetworkInfo", line);
                        if ((ip != null) && line.contains(ip)) {
                            segs = line.trim().split("\\s+");
                            interfaceName = segs[0];
                            return interfaceName;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Directory names relative to external storage root. getSavedDir maps JPEG to Image, MP4 to
     * Record, and anything else (PNG) to Video.
     */
    private static final String SCREENSHOTS_DIR_NAME = "MDS/Image";
    private static final String VIDEO_DIR_NAME = "MDS/Video";
    private static final String VIDEO_RECORD_NAME = "MDS/Record";
    /**
     * 1024 * 256 = 262,144 bytes (256 KiB) of free external storage is required before a directory
     * is returned.
     */
    private static final int SCREENSHOT_MIN_STORAGE = 1024 * 256;

    public enum MDSFileType {
        JPEG, PNG, MP4
    }

    /**
     * Returns the absolute directory for the file type, creating it if needed. It returns null and
     * shows a toast when external storage is not mounted or has less than 256 KiB free, and
     * returns null without a toast when mkdirs fails.
     */
    public static String getSavedDir(MDSFileType ftype) {
        String mDstDir = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            Toast
                    .makeText(
                            MDSApplication.getContext(),
                            MDSApplication
                                    .getContext()
                                    .getText(R.string.screenshot_sd_card_not_insert),
                            Toast.LENGTH_SHORT).show();
        } else if (getAvalibleSpace() < SCREENSHOT_MIN_STORAGE) {
            Toast
                    .makeText(MDSApplication.getContext(),
                            MDSApplication.getContext().getText(
                                    R.string.screenshot_sd_card_full),
                            Toast.LENGTH_SHORT).show();
        } else {
            mDstDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            // PNG falls into the else branch and gets the MDS/Video directory.
            if (MDSFileType.JPEG == ftype) {
                mDstDir = mDstDir + "/" + SCREENSHOTS_DIR_NAME;
            } else if (MDSFileType.MP4 == ftype) {
                mDstDir = mDstDir + "/" + VIDEO_RECORD_NAME;
            } else {
                mDstDir = mDstDir + "/" + VIDEO_DIR_NAME;
            }

            File dstDir = new File(mDstDir);
            // An existing directory is used as is. A mkdirs failure nulls the result so callers
            // never receive a path that does not exist.
            if (!dstDir.exists()) {
                if (!dstDir.mkdirs()) {
                    mDstDir = null;
                }
            }

            if (mDstDir != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Date date = new Date();
                String mFileName = dateFormat.format(date);
                new File(mDstDir, mFileName + ".jpg");
            }
        }
        return mDstDir;
    }

    /**
     * Returns the text after the last "/": "a/b/c.jpg" gives "c.jpg". A path with no slash comes
     * back whole because lastIndexOf gives -1 and the substring starts at 0, and a trailing slash
     * gives "". Null or empty input gives null.
     */
    public static String getFileName(String allPath) {
        if (!TextUtils.isEmpty(allPath)) {
            return allPath.substring(allPath.lastIndexOf("/") + 1);
        } else {
            return null;
        }
    }

    /**
     * Compares extensions case-insensitively, so "IMG.JPG" counts. Only the six listed image
     * suffixes are accepted, and null or empty gives false.
     */
    public static boolean isMediaType(String path) {
        if(TextUtils.isEmpty(path))
            return false;
        String tmp = path.toLowerCase();
        return tmp.endsWith(".jpg")
                || tmp.endsWith(".jpeg")
                || tmp.endsWith(".gif")
                || tmp.endsWith(".png")
                || tmp.endsWith(".bmp")
                || tmp.endsWith(".pic");
    }

    public static long getAvalibleSpace() {
        File mSDCard = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(mSDCard.getPath());
        // Each factor is widened to long before multiplying. 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, which would overflow an int (max 2,147,483,647).
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column, picking the video
     * or image projection from the MIME type. Returns null for a null or other MIME type, or a
     * null cursor.
     */
    public static String getAbsoluteMediaPath(Uri uri) {
        String filePath = null;
        ContentResolver cr = MDSApplication.getContext()
                .getContentResolver();

        String mimeType = cr.getType(uri);
        String[] proj;
        if (mimeType == null) {
            return filePath;
        } else if (mimeType.startsWith("video/")) {
            proj = new String[] {
                    MediaStore.Video.Media.DATA
            };
        } else if (mimeType.startsWith("image/")) {
            proj = new String[] {
                    MediaStore.Images.Media.DATA
            };
        } else {
            return filePath;
        }

        // The cursor is read from its first row and closed here; the caller receives only the
        // string.
        Cursor mediaCursor = cr.query(uri, proj, null, null, null);
        if (mediaCursor != null) {
            int column_index = mediaCursor
                    .getColumnIndexOrThrow(proj[0]);
            mediaCursor.moveToFirst();
            filePath = mediaCursor.getString(column_index);
            mediaCursor.close();
        }
        return filePath;
    }

    /**
     * matches() must cover the whole input, so this is true only for strings made entirely of
     * ASCII letters, the empty string included. Null throws NullPointerException.
     */
    public static boolean isString(String cha) {
        return cha.matches("^[a-zA-Z]*");
    }

    /**
     * Removes every character in the class, ASCII and full-width punctuation alike, then trims the
     * result.
     */
    private static String StripScript(String str) {

        String regEx = "[`~!@$%^&*()+=|{}':;',//[//].<>/?~！@￥%……&*（）——+|{}【】、；：”“’。，、？]";

        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        String ss = m.replaceAll("").trim();
        return ss;
    }

    /**
     * Returns c as a SpannableString with each match of search coloured red. Matching is
     * case-insensitive because both strings are lowercased. Spans are placed only when search is
     * ASCII letters only, so other searches return c unstyled.
     */
    public static SpannableString findHighLightStr(String c, String search) {
        SpannableString styledString;
        styledString = new SpannableString(c);

        if (search != null) {
            String searchText = search.toLowerCase();
            // Because isString has already passed, searchText contains only letters, and compiling
            // it as a regex matches it literally.
            if (isString(search)) {
                String text = c.toLowerCase();
                // Worked case: c "Alice", search "LI" gives pattern "li" on "alice", one match at
                // 1..3, and so one red span over "li" in the original text.
                Pattern p = Pattern.compile(StripScript(searchText));
                Matcher m = p.matcher(new SpannableString(text));
                int start, end;
                while (m.find()) {
                    start = m.start();
                    end = m.end();
                    // Offsets found in the lowercased copy are applied to the original string,
                    // which assumes lowercasing kept each character at the same index.
                    styledString.setSpan(new ForegroundColorSpan(Color.RED),
                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return styledString;
    }
    /**
     * Sets both focus flags together so touch and key focus stay consistent. Focus is requested
     * only when enabling; disabling does not move focus elsewhere.
     */
    public static void setEditTextEditable(EditText et,boolean canEdit) {
        if(et!=null) {
            et.setFocusable(canEdit);
            et.setFocusableInTouchMode(canEdit);
            if(canEdit) {
            	et.requestFocus();
            }
        }
    }

    /**
     * Returns this app's versionName, or "" when the package is not found. If versionName is null,
     * the StringBuilder appends "null".
     */
    public static String getVersionString(Context context) {
        PackageInfo pkgInfo = getPackageInfo(context, context.getPackageName());
        StringBuilder sb = new StringBuilder();
        if (pkgInfo != null) {
            sb.append(pkgInfo.versionName);
        }
        return sb.toString();
    }

    // /用这个包名来获取应用的版本信息
    public static PackageInfo getPackageInfo(Context context, String packName) {
        // Performs a linear scan of all installed packages and returns the first one with an exact
        // package-name match, or null.
        List<PackageInfo> allpkgs = context.getPackageManager()
                .getInstalledPackages(0);
        if (allpkgs != null) {
            for (PackageInfo info : allpkgs) {
                if (info.packageName.equals(packName)) {
                    return info;
                }
            }
        } else {
            Log.e("getPackageInfo", "allpkgs========null");
        }
        return null;
    }

    /**
     * Public and shared by both showToast overloads. Each overload clears it after show, so it is
     * non-null on entry only when set from outside these methods.
     */
    public static Toast sToast = null;


    /**
     * Normally builds and shows a new short toast each time. The setText branch runs only when
     * sToast was assigned elsewhere.
     */
    public static void showToast(Context c, int resource) {
        if (sToast == null) {
            sToast = Toast.makeText(c, resource, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(resource);
            sToast.setDuration(Toast.LENGTH_SHORT);
        }
        sToast.show();
        sToast = null;
    }

    /**
     * Same flow as the resource overload, but with literal text.
     */
    public static void showToast(Context c, String text) {
        if (sToast == null) {
            sToast = Toast.makeText(c, text, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(text);
            sToast.setDuration(Toast.LENGTH_SHORT);
        }
        sToast.show();
        sToast = null;
    }

    private static String TAG = "PubFunction";

    /**
     * Calls disablePowerKey(boolean) on PowerManager through reflection because the method is not
     * in the public SDK. If it is absent or the call fails, the exception is logged and ignored.
     */
    public static void disablePowerKey(PowerManager pm, boolean key) {
        try {
            Method method;
            Class<?> clz = (Class<?>) PowerManager.class;
            method = clz.getMethod("disablePowerKey", boolean.class);
            method.invoke(pm, key);
        } catch (Exception e) {
            Log.e(TAG, "--disablePowerKey has an exception");
            e.printStackTrace();
        }
    }

    /**
     * Reads the flag through reflection. If the method is absent or fails, the exception is logged
     * and false is returned.
     */
    public static boolean getDisPowerKey(PowerManager pm) {
        boolean retValue = false;
        try {
            Method getMethod;
            Class<?> clz = (Class<?>) PowerManager.class;
            getMethod = clz.getMethod("getDisPowerKey");
            retValue = (Boolean) getMethod.invoke(pm);
        } catch (Exception e) {
            Log.e(TAG, "--getDisPowerKey has an exception");
            e.printStackTrace();
        }

        return retValue;
    }


    // 过滤 sqlite 特殊符号
    public static String sqliteEscape(String KeyWord) {
        // Uses "/" as the escape character, so the LIKE clause must declare ESCAPE '/'. "/" is
        // doubled first so that slashes added by later steps are not doubled again: "a_b%" becomes
        // "a/_b/%". Null input throws.
        KeyWord = KeyWord.replace("/", "//");
        KeyWord = KeyWord.replace("[", "/[");
        KeyWord = KeyWord.replace("]", "/]");
        KeyWord = KeyWord.replace("%", "/%");
        KeyWord = KeyWord.replace("&", "/&");
        KeyWord = KeyWord.replace("_", "/_");
        KeyWord = KeyWord.replace("(", "/(");
        KeyWord = KeyWord.replace(")", "/)");
        return KeyWord;
    }
    /**
     * On API 21 and above, returns the flag cached on the application instance. Below that, it
     * opens camera 0 and releases it at once, so any open failure counts as unusable.
     */
    public static boolean isBackCameraCanUse() {
        if (Build.VERSION.SDK_INT >= 21) {
            return MDSApplication.getInstance().backCamCanUse;
        }
        boolean bRet = true;
        Camera mcamera = null;
        try {
            mcamera = Camera.open(0);
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }
        if (mcamera != null) {
            mcamera.release();
            mcamera = null;
        }
        return bRet;
    }

    /**
     * Same approach as isBackCameraCanUse, but probes camera id 1 or reads frontCamCanUse.
     */
    public static boolean isFrontCameraCanUse() {
        if (Build.VERSION.SDK_INT >= 21) {
            return MDSApplication.getInstance().frontCamCanUse;
        }
        boolean bRet = true;
        Camera mcamera = null;
        try {
            mcamera = Camera.open(1);
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }
        if (mcamera != null) {
            mcamera.release();
            mcamera = null;
        }
        return bRet;
    }
    /**
     * Both cameras must be usable. Because && short-circuits, the front camera is not probed when
     * the back one fails.
     */
    public static boolean isCameraCanUse() {
        boolean bRet = false;
        if (isBackCameraCanUse() && isFrontCameraCanUse()) {
            bRet = true;
        }
        return bRet;
    }
    /**
     * Together these limit waiting to 5 polls of 50 ms, about 250 ms, per waitCameraCanUse call.
     */
    public static final int TRY_CLOSE_CAMERA_COUNT = 5;
    public static final int TRY_CLOSE_CAMERA_SLEEP_TIME = 50;

    /**
     * Blocks the calling thread. It checks the camera Linphone currently uses (0 back, 1 front);
     * if that camera is busy, it broadcasts OPENING_CAMERA and polls until the camera frees up.
     * Returns false only when every poll fails; device ids other than 0 and 1 return true without
     * any check.
     */
    public static boolean waitCameraCanUse() {
        int i = 0;
        final boolean bRet = true;
        int videoDeviceId = LinphoneManager.getLc().getVideoDevice();
        Log.d(TAG, "[waitCameraCanUse]videoDeviceId = " + videoDeviceId);
        switch(videoDeviceId) {
            case 0:
                if (!isBackCameraCanUse()) {
                    MDSApplication.getContext().sendBroadcast(
                            new Intent("android.intent.action.OPENING_CAMERA"));
                    for (i = 0; i < TRY_CLOSE_CAMERA_COUNT; i++) {
                        try {
                            Log.d(TAG, "--REQUEST_VIDEO_PUSH-- camera busy:i= " + i
                                    + " TRY_CLOSE_CAMERA_SLEEP_TIME= "
                                    + TRY_CLOSE_CAMERA_SLEEP_TIME);
                            // An interrupted sleep skips that poll's check but still uses up one
                            // of the five attempts.
                            Thread.currentThread().sleep(TRY_CLOSE_CAMERA_SLEEP_TIME);
                            if (isBackCameraCanUse()) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // i reaches 5 only when the loop ran out without a break. When the camera was free
                // at once, i stays 0 and the method returns true.
                if (i >= TRY_CLOSE_CAMERA_COUNT) {
                    return !bRet;
                }
                break;
            case 1:
                if (!isFrontCameraCanUse()) {
                    MDSApplication.getContext().sendBroadcast(
                            new Intent("android.intent.action.OPENING_CAMERA"));
                    for (i = 0; i < TRY_CLOSE_CAMERA_COUNT; i++) {
                        try {
                            Log.d(TAG, "--REQUEST_VIDEO_PUSH-- camera busy:i= " + i
                                    + " TRY_CLOSE_CAMERA_SLEEP_TIME= "
                                    + TRY_CLOSE_CAMERA_SLEEP_TIME);
                            Thread.currentThread().sleep(TRY_CLOSE_CAMERA_SLEEP_TIME);
                            if (isFrontCameraCanUse()) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (i >= TRY_CLOSE_CAMERA_COUNT) {
                    return !bRet;
                }
                break;
        }
        return bRet;
    }

    /**
     * Shows a short toast with the camera-permission error string, using the application context.
     */
    public static void ToastCameraBusy() {
        Context mContext = MDSApplication.getContext();
        ToastUtil.showTextShort(mContext, mContext.getResources().getString(R.string.acll_error_camera_permission));
    }

    /**
     * Sends the same OPENING_CAMERA broadcast that waitCameraCanUse sends before it polls.
     */
    public static void CloseCamera() {
        MDSApplication.getContext().sendBroadcast(
                new Intent("android.intent.action.OPENING_CAMERA"));
    }
    /**
     * Parses the APK file at apkpath without installing it. Returns null when the archive cannot
     * be parsed.
     */
    public static String getVersionNameFromApk(Context context, String apkpath) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
        String tv_content = packageInfo != null ? packageInfo.versionName : null;
        return tv_content;
    }
    /**
     * Asks the media scanner to index the file so that it appears in media queries such as
     * getAbsoluteMediaPath.
     */
    public static void sanFile(Context context, String filePath) {
        Uri data = Uri.fromFile(new File(filePath));
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
    }

    /**
     * Lazily created singleton that holds one Typeface loaded from assets. The first context
     * passed to getInstance is the one used; later context arguments are ignored.
     */
    public static class ZxtsViewHelper {
        private static Typeface mFontFace = null;
        private static ZxtsViewHelper s_instance = null;
        private static Context mcontext = null;

        private ZxtsViewHelper(Context context) {
            mcontext = context;
            mFontFace = Typeface.createFromAsset(mcontext.getAssets(), "fonts/ztegota.ttf");
        }

        /**
         * No synchronization is used, so the one-instance guarantee holds only when calls come
         * from a single thread.
         */
        public static ZxtsViewHelper getInstance(Context context) {
            if (s_instance == null) {
                s_instance = new ZxtsViewHelper(context);
            }
            return s_instance;
        }

        /**
         * Collects every descendant depth-first in pre-order (each child, then its subtree). The
         * view passed in is not included.
         */
        private static List<View> getAllChildViews(View view) {
            List<View> allchildren = new ArrayList<View>();
            if (view instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) view;
                for (int i = 0; i < vp.getChildCount(); i++) {
                    View viewchild = vp.getChildAt(i);
                    allchildren.add(viewchild);
                    allchildren.addAll(getAllChildViews(viewchild));
                }
            }
            return allchildren;
        }

        /**
         * Applies the font to every descendant that is a TextView or subclass, such as Button or
         * EditText. rootView itself is left unchanged even when it is a TextView.
         */
        public void setTypeface(View rootView) {
            List<View> children = getAllChildViews(rootView);
            for (View child : children) {
                if (child instanceof TextView) {
                    TextView tv = (TextView) child;
                    tv.setTypeface(mFontFace);
                }
            }
        }
    }
}
