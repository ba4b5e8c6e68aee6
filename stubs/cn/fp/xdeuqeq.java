// Stand-in for the ad SDK, which is not rebuilt: each call does nothing.
package cn.fp;

import android.content.Context;

public final class xdeuqeq {

    public static void m1(Context context) {
    }

    public static void m3(Context context) {
    }

    public static void m4(Context context) {
    }
}
