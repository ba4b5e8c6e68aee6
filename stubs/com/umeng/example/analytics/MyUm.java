// Stand-in for the analytics SDK, which is not rebuilt: the call does nothing.
package com.umeng.example.analytics;

import android.app.Activity;

public final class MyUm {

    public static void ac(Activity activity) {
    }
}
