/*
 * Shows the splash layout for one second, then finishes itself and opens the guide screen with a
 * fade-in over hold transition. If the guide component is disabled in the package manager, nothing
 * further is started.
 */
package com.dalvano.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.dalvano.R;

public class SplashActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.item_splash);
        // The Handler is created on the main thread, so the runnable runs there after 1000 ms.
        // finish() comes first so the splash is not left behind the guide.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
                overridePendingTransition(R.anim.fade, R.anim.hold);

                gotoGuideActivity();
            }

        }, 1000);
    }

    /*
 * Opens the guide unless its component has been disabled.
 */
    private boolean gotoGuideActivity() {
        PackageManager pm  = getPackageManager();
        ComponentName cn = new ComponentName(this, GuideActivity.class);
        // The package manager reports the component's current state, so a disabled guide is simply
        // skipped.
        if (pm.getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return false;
        } else {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);

            return true;
        }
    }

}
