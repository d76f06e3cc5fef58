/*
 * Decides whether a new Location fix should replace the current one, through a chain of checks in
 * isBetterLocation. The checks are: GPS marked good, a few fixes dropped at start, non-zero
 * coordinates, a newer fix time, accuracy not much worse, the same provider, no jump while
 * standing still, and a plausible speed. The state is static and shared by all callers: the flag
 * set by setGpsGood, a start-up drop counter that resetLocationCount overwrites, and midLocation.
 * midLocation is a fix rejected for speed that later fixes are compared with, and setMidLocation
 * clears it.
 */
package com.valtanor.gps;

import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

public class MDSGPSLocationUtils {

	  private static final String TAG = "MDSGPSLocationUtils";
	  
	  private static final double POSITION_Speed_MAX = 50; // m/s: 50m/s = 180km/h
	  private static final double EPSINON = 0.000001;
	  private static final double CHANGE_REPORT_INTERVAL_SPEED_LIMIT  = 2.78;
	  private static final int CHANGE_REPORT_INTERVAL_BEARING_LIMIT  = 60;
	  
	  private static boolean isGpsGood = false;
	  
	  /**
	   * DateFormat.format reads the long as milliseconds since the epoch, despite the parameter
	   * name.
	   */
	  static CharSequence formatedTime(long sec) {
	    return DateFormat.format("[yyyy-MM-dd HH:mm:ss]", sec);
	  }

	  private static     int    discardLocationWhenStartLocationCount = 0;
	  private static     int    DISCARD_AT_LEAST  = 2; // number of fixes dropped right after start
	  
	  /**
	   * With no current fix, the first DISCARD_AT_LEAST calls after a counter reset are rejected
	   * and the next is accepted: counter 0 and 1 reject, counter 2 accepts. The zero-coordinate
	   * check runs only when a current fix exists.
	   */
	  static boolean isBetterLocation(Location location, Location currentLocation) {
	    boolean isBetter = false;
	    if (!isGpsGood) {
	    	Log.d (TAG, "Bad gps.");
	    } else if (currentLocation == null && !discardLocationWhenStartLocation(location)) {
	        Log.d (TAG, "discard some positions at the beginning when start location");
	    } else if (currentLocation == null) {
	      // A new location is definitely better than no location
	    	Log.d (TAG, "current == null");
	      isBetter = true;
	    }
	    else {
	    	// Rejects fixes whose longitude or latitude is zero or almost zero.
	    	if (Math.abs(location.getLongitude()) < EPSINON || Math.abs(location.getLatitude()) < EPSINON){
	    		Log.d(TAG, "invalid data"); 
	    		return false;
	    	}
	    	// Check whether the new location fix is newer or older
	    	long timeDelta = location.getTime() - currentLocation.getTime();
	    	Log.d(TAG, "location.getTime()==" + location.getTime());
	    	Log.d(TAG, "current.getTime()==" + currentLocation.getTime());
	    	Log.d(TAG, "timeDelta==" + timeDelta);
	    	
	    	boolean isNewer = timeDelta > 0;
	    	if (!isNewer) {
		        Log.d (TAG, "Not newer location.");
	    	} else {
		        // Check whether the new location fix is more or less accurate
		        int     accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
		        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		    	
		        // Check if the old and new location are from the same provider
		        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentLocation.getProvider());
		    	
		      	  	if (isSignificantlyLessAccurate) {
				        Log.d(TAG, "Significantly less accurate.");
		      	  	} else if (!isFromSameProvider) {
				        Log.d(TAG, "Not same provider.");
		      	  	} else if (wrongDistanceWhenLowSpeedInShortTime(location, currentLocation)) {
				        Log.d(TAG, "Distance wrong distance when speed is too low.");
		      	  	} else if (!checkLocationBySpeedBetweenPositions(location, currentLocation)) {
				        Log.d(TAG, "The current postion speed too Faster than the last position");
		      	  	} else {
				        Log.d(TAG, "Better.");
		      	  		isBetter = true;
		      	  	}
	    	}
	    }
	    return isBetter;
	  }

	  private static boolean discardLocationWhenStartLocation(Location location) {
	      Log.d(TAG, "discardLocationWhenStartLocationCount=" + discardLocationWhenStartLocationCount);
	      // Each call below the limit counts up and rejects, so after the limit is reached every
	      // later call accepts until the counter is reset.
	      if (discardLocationWhenStartLocationCount < DISCARD_AT_LEAST) {
	        discardLocationWhenStartLocationCount++;
	        return false;
	      }

	    return true;
	  }

	// A jump of more than 30m within a minute while both fixes report almost no speed is treated as wrong
	private static boolean wrongDistanceWhenLowSpeedInShortTime(Location location, Location currentLocation) {
		
	       double distance=location.distanceTo(currentLocation);
	       long timeDelta = location.getTime() - currentLocation.getTime();
	       // Both speeds 0, 40 m apart and 20 s between fix times counts as wrong; the same jump
	       // 90 s apart does not.
	       return (currentLocation.getSpeed()<0.1f && location.getSpeed() < 0.1f)&&distance>30&&Math.abs(timeDelta)<60000;
	    
	}

	  /** Checks whether two providers are the same */
	  private static boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return TextUtils.equals(provider1, provider2);
	  }
     
	  private static Location midLocation = null;
	  
	  /**
	   * A speed under POSITION_Speed_MAX passes. A faster fix still passes if its speed relative
	   * to midLocation is lower than relative to the current fix; otherwise it is rejected and
	   * becomes the new midLocation. The passed Location object itself is stored and its time set
	   * to now, so the caller's object changes too.
	   */
	  private static boolean checkLocationBySpeedBetweenPositions(Location location, Location currentLocation) {
	    boolean isBetter = true;

	    double speed = getSpeedBetweenPositions(location, currentLocation);
	    Log.d(TAG, "speed = " + speed);
	    if (speed < POSITION_Speed_MAX) {
	      isBetter = true;
	    } else {
	      // try to filter right position out and try in less time.
	      if (midLocation != null) {
	        double speed2 = getSpeedBetweenPositions(location, midLocation);
	        if (speed2 < speed) {
	          return true;
	        }
	      }
	      isBetter = false;

	      midLocation = location;
	      midLocation.setTime(System.currentTimeMillis());
	    }

	    return isBetter;
	  }

	  private static double getSpeedBetweenPositions(Location currentlocation, Location lastLocation) {
	    double  distance = currentlocation.distanceTo(lastLocation);
	    // Elapsed time runs from the last fix's time to the wall clock, not to the new fix's time.
	    long    time = System.currentTimeMillis() - lastLocation.getTime();
		    
	    // Metres per millisecond times 1000 gives m/s: 600 m over 10000 ms is 60 m/s, above the 50
	    // m/s limit. Zero elapsed time returns 0, which always passes.
	    return (time==0)?0:distance/time*1000;
	  }
	  
	  protected String printStatus(int aStatus) {
	    String result = "";
	    switch (aStatus) {
	    case 0: result = "OUT_OF_SERVICE"; break;
	    case 1: result = "TEMPORARILY_UNAVAILABLE"; break;
	    case 2: result = "AVAILABLE"; break;
	    default: result = "UNKNOWN";
	    }
	    return result;
	  }

	static void setGpsGood(boolean GoodOrBad) {
	    isGpsGood = GoodOrBad;
	}

	static void setMidLocation() {
		midLocation = null;
	}

	  /**
	   * Passing 0 restarts the start-up drop of DISCARD_AT_LEAST fixes; a value of
	   * DISCARD_AT_LEAST or more turns it off until the next reset.
	   */
	  public static void resetLocationCount(int LocationWhenStartLocationCount) {
		  discardLocationWhenStartLocationCount = LocationWhenStartLocationCount;
	  }
}
