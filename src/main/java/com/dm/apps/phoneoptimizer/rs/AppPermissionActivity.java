/*
 * Shows the permission guide layout. Both its OK button and the back key leave through BackScreen,
 * which sets EUGeneralHelper.is_show_open_ad back to true and plays the exit transition.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class AppPermissionActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_permission);
        findViewById(R.id.na_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // BackScreen still runs after the default back handling, to set the open-ad flag and apply
        // the custom exit animation.
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        AppPermissionActivity.this.finish();
        AppConstants.overridePendingTransitionExit(AppPermissionActivity.this);
    }
}
