/*
 * Reports device identity in two ways. The model checks test Build.MODEL against fixed prefixes.
 * getUniqueID builds a string from build-property lengths and adapter addresses, hashes it with
 * MD5 and returns the digest as uppercase hex. The public fields carry the uid, network type and
 * signal strength that DeviceXmlOpt.serialize writes into the uid, netinfo/type and netinfo/signal
 * elements.
 */
package com.valtanor.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {

    /**
     * Filled by callers and read by DeviceXmlOpt.serialize, which writes mSignal as decimal text.
     */
    public String mUid;
    public String mType;
    public int mSignal;
    
    /**
     * Builds "35" plus one digit for each of 13 Build strings, the digit being that string's
     * length mod 10, for 15 characters in all. A BRAND of length 6 adds 6 and a HOST of length 12
     * adds 2.
     */
    private static String getPesudoUniqueID() {
        String m_szDevIDShort = "35" + 
        Build.BOARD.length()%10 + Build.BRAND.length()%10 + 
        Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
        Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
        Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
        Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
        Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
        Build.USER.length()%10;
         Log.d("DeviceInfo","m_szDevIDShort = " + m_szDevIDShort);
         return m_szDevIDShort;
    }
    
    private static  String getBTMACAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Gives an empty string when the device has no default Bluetooth adapter, so it adds
        // nothing to the hashed input.
        String m_szBTMAC = adapter != null ? adapter.getAddress() : "";
        Log.d("DeviceInfo","m_szBTMAC = " + m_szBTMAC);
        return m_szBTMAC;
    }
    
    public static boolean isE700Devices() {
        String buildModel = Build.MODEL;        
        if (buildModel != null && buildModel.startsWith("e700")) {
            return true;
        }
        return false;
    }

    public static boolean isGH65XDevices() {
        String buildModel = Build.MODEL;        
        // BNAT63 models also count as GH65X here, so for them both this and isBNAT63XDevices
        // return true.
        if (buildModel != null && (buildModel.startsWith("BNAT63") || buildModel.startsWith("GH65"))) {
            return true;
        }
        return false;
    }
    
    public static boolean isBNAT63XDevices() {
        String buildModel = Build.MODEL;   
        Log.d("DeviceInfo", "--buildModel:" +buildModel);
        if (buildModel != null && buildModel.startsWith("BNAT63")) {
            return true;
        }
        return false;
    }
    
    public static boolean isBNAT68XDevices() {
        String buildModel = Build.MODEL;   
        Log.d("DeviceInfo", "--buildModel:" +buildModel);
        if (buildModel != null && buildModel.startsWith("BNAT68")) {
            return true;
        }
        return false;
    }
    
    public static boolean isGH700CDevices() {
        String buildModel = Build.MODEL;   
        if (buildModel != null && buildModel.startsWith("GH700C")) {
            return true;
        }
        return false;
    }
    
	public static boolean isGH820Devices() {
        String buildModel = Build.MODEL;   
        if (buildModel != null && buildModel.startsWith("GH820")) {
            return true;
        }
        return false;
    }
	
	public static boolean isGH880Devices() {
        String buildModel = Build.MODEL;   
        if (buildModel != null && buildModel.startsWith("GH880")) {
            return true;
        }
        return false;
    }
    
    public static boolean isGH900Devices() {
        String buildModel = Build.MODEL;   
        // BNAT68 models also pass here as well as in isBNAT68XDevices.
        if (buildModel != null && (buildModel.startsWith("GH900")||buildModel.startsWith("BNAT68"))) {
            return true;
        }
        return false;
    }
        
    /**
     * Reads and logs the connection's MAC address but returns a fixed string, so the unique ID
     * does not vary with the WLAN address.
     */
    private static String getWLANMACAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService("wifi");
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
        Log.d("DeviceInfo","m_szWLANMAC = " + m_szWLANMAC);
        return "00:00:00:00:00:00";
    }

    public static String getUniqueID(Context context) {
        String m_szUniqueID;
        MessageDigest m = null;
        // The pieces are joined in a fixed order, and any change to that order or to a piece
        // changes the resulting hash.
        String m_szLongID = getPesudoUniqueID() + getWLANMACAddress(context) + 
                                getBTMACAddress();
        try {
            m  = MessageDigest.getInstance("MD5");    
        } catch (NoSuchAlgorithmException e) {        
            e.printStackTrace();    
        }    
        m.update(m_szLongID.getBytes(),0,m_szLongID.length());    
        // The MD5 digest is 16 bytes, so the hex string below is always 32 characters.
        byte[] p_md5Data = m.digest();
        m_szUniqueID = new String(); 
        for (int i=0;i<p_md5Data.length;i++) {
        	// Masking turns the signed byte into 0..255. Byte -1 becomes 255 and gives "ff", and
        	// byte 10 is at most 0xF, so it gets a leading "0" and gives "0a". The result is
        	// uppercased at the end.
        	int b = (0xFF & p_md5Data[i]);
        	// if it is a single digit, make sure it has 0 in front
        	if (b <= 0xF)
        		m_szUniqueID += "0";
        	// add number to string    
        	m_szUniqueID += Integer.toHexString(b);   
        }
        return m_szUniqueID.toUpperCase();     
    }
    public static boolean isGH650Device(){
    	
    	// Matches only the GH65 prefix, unlike isGH65XDevices, which also accepts BNAT63.
    	return Build.MODEL.startsWith("GH65");
    }

	public static boolean isNubiaNX612J(){
    	return Build.MODEL.startsWith("NX612J");
	}
	
	public static boolean isT100Device() {
		String buildModel = Build.MODEL;   
        if (buildModel != null && buildModel.startsWith("DSJ-T1")) {
            return true;
        }
        return false;
	}
}
