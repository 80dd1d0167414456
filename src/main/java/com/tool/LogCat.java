/*
 * Wraps android.util.Log so that one static switch can silence every level at once. The
 * one-argument methods log under a fixed tag, and the two-argument methods log under the caller's
 * tag. Each method writes a null message as the text "null".
 */
package com.tool;

import android.util.Log;

public class LogCat {
	
	private static final String TAG = "Ehooxi--";
	/**
	 * This flag is public and mutable, so any caller can turn logging off at run time; while it is
	 * false, every method here returns without logging.
	 */
	public static boolean isDebug = true;
	
	   /** 
     * cannot be instantiated 
     */ 
    private LogCat() { 
        throw new UnsupportedOperationException("cannot be instantiated"); 
    } 
	
    public static void logV(String msg) {
    	if (isDebug) {
    		Log.v(TAG, msg == null ? "null" : msg);
    	}
    }
    
    public static void logD(String msg) {
    	if (isDebug) {
    		Log.d(TAG, msg == null ? "null" : msg);
    	}
    }
    
    public static void logI(String msg) {
    	if (isDebug) {
    		Log.i(TAG, msg == null ? "null" : msg);
    	}
    }
    
    public static void logW(String msg) {
    	if (isDebug) {
    		Log.w(TAG, msg == null ? "null" : msg);
    	}
    }
    
    public static void logE(String msg) {
    	if (isDebug) {
    		Log.e(TAG, msg == null ? "null" : msg);
    	}
    }
    
    public static void logV(String tag,String msg) {
    	if (isDebug) {
    		Log.v(tag, msg == null ? "null" : msg);
    	}
    }
    
    public static void logD(String tag,String msg) {
    	if (isDebug) {
    		Log.d(tag, msg == null ? "null" : msg);
    	}
    }
    
    public static void logI(String tag,String msg) {
    	if (isDebug) {
    		Log.i(tag, msg == null ? "null" : msg);
    	}
    }
    
    public static void logW(String tag,String msg) {
    	if (isDebug) {
    		Log.w(tag, msg == null ? "null" : msg);
    	}
    }
    
    public static void logE(String tag,String msg) {
    	if (isDebug) {
    		Log.e(tag, msg == null ? "null" : msg);
    	}
    }

}
