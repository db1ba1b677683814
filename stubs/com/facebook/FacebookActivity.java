/*
 * Stand-in for Facebook's SDK (com.facebook.FacebookActivity), not project code: the SDK's sign-in
 * screen, which the sign-in (LoginManager) brings over the app. The local sign-in asks nothing, so
 * the screen closes at once: the app pauses and resumes, as it does on a device.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
