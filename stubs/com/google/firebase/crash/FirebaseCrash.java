// Stand-in for the crash reporter: it sends nothing and hands on to android.util.Log
// (the crash reporter is not rebuilt here; see README).
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
