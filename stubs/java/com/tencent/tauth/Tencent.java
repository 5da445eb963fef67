/*
 * Stand-in for the Tencent QQ open SDK (com.tencent.tauth), which no registry here serves. The app only
 * creates the instance; QQ is never installed here, so the stand-in offers no sign-in or share.
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
