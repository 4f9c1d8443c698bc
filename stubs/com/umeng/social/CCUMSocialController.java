// Stand-in for the Umeng social SDK's cocos2d-x bridge (a sign-in/share service), which can't be had here:
// it keeps what it is given.
package com.umeng.social;

import android.app.Activity;
import android.content.Intent;

public class CCUMSocialController {
    public static Activity activity;
    public static String descriptor;
    public static int requestCode, resultCode;
    public static Intent data;

    public static void initSocialSDK(Activity act, String descriptor) {
        activity = act;
        CCUMSocialController.descriptor = descriptor;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        CCUMSocialController.requestCode = requestCode;
        CCUMSocialController.resultCode = resultCode;
        CCUMSocialController.data = data;
    }
}
