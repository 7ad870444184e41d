/*
 * Builds the home toolbar, wires each tile to a screen with some tiles gated behind usage access,
 * and starts the battery foreground service on every creation. When access is missing, the tile's
 * request code carries the chosen screen through the settings round trip. onActivityResult then
 * maps that code back to the same screen once access is present.
 */
package com.dm.apps.phoneoptimizer.rs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dm.apps.phoneoptimizer.rs.services.MyBatteryService;

/**
 * The launcher: one entry for each feature screen. The screens that need usage access send the
 * user to the system usage-access settings first, with the guide on top, and open once access is
 * granted.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
        // The reminders, the charge history and the kill-apps switch run from the app's start.
        ContextCompat.startForegroundService(this, new Intent(HomeActivity.this, MyBatteryService.class));
    }

    private void SetView() {
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        ((TextView) findViewById(R.id.toolbar_title_1)).setText(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        // The toolbar shows the app name in its own TextView, so the action bar's built-in title
        // is turned off to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        SetEntry(R.id.home_phone_boost, PhoneBoosterAnalysisActivity.class, AppConstants.REQUEST_PERMISSION_USAGE_PHONE_BOOSTER);
        SetEntry(R.id.home_battery_saver, BatterySaverActivity.class, AppConstants.REQUEST_PERMISSION_BATTERY_ANALYSIS);
        SetEntry(R.id.home_cpu_cooler, CPUAnalysisActivity.class, AppConstants.REQUEST_PERMISSION_USAGE_CPU_COOLER);
        SetEntry(R.id.home_junk_cleaner, JunkAnalysisActivity.class, AppConstants.REQUEST_PERMISSION_USAGE_JUNK_CLEANER);
        SetEntry(R.id.home_phone_cooler, PhoneCoolerActivity.class, AppConstants.REQUEST_PERMISSION_USAGE_PHONE_COOLER);
        // App manager and settings pass 0, so they open without any usage-access check.
        SetEntry(R.id.home_app_manager, AppManagerActivity.class, 0);
        SetEntry(R.id.home_settings, AppSettingsActivity.class, 0);
    }

    /**
     * A request code of 0 opens the screen at once; any other asks for usage access first.
     */
    private void SetEntry(int view_id, final Class<?> screen, final int request_code) {
        findViewById(view_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Access is checked on each tap, not once, so a user who grants it later goes
                // straight through on the next tap.
                if (request_code == 0 || AppConstants.isUsageAccessGranted(HomeActivity.this)) {
                    OpenScreen(screen);
                } else {
                    // The guide is started second so it lands above the settings screen. Leaving
                    // the guide returns the user to settings, and leaving settings delivers
                    // request_code to onActivityResult.
                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), request_code);
                    startActivity(new Intent(HomeActivity.this, AppPermissionActivity.class));
                }
            }
        });
    }

    private void OpenScreen(Class<?> screen) {
        Intent intent = new Intent(HomeActivity.this, screen);
        intent.putExtra("From Notification", "No");
        startActivity(intent);
        AppConstants.overridePendingTransitionEnter(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings without granting access opens nothing; the user stays here and
        // can tap the tile again.
        if (!AppConstants.isUsageAccessGranted(this)) {
            return;
        }
        // Codes must match those given to SetEntry; any other code, including one from an
        // unrelated request, falls through silently.
        switch (requestCode) {
            case AppConstants.REQUEST_PERMISSION_USAGE_PHONE_BOOSTER:
                OpenScreen(PhoneBoosterAnalysisActivity.class);
                break;
            case AppConstants.REQUEST_PERMISSION_BATTERY_ANALYSIS:
                OpenScreen(BatterySaverActivity.class);
                break;
            case AppConstants.REQUEST_PERMISSION_USAGE_CPU_COOLER:
                OpenScreen(CPUAnalysisActivity.class);
                break;
            case AppConstants.REQUEST_PERMISSION_USAGE_JUNK_CLEANER:
                OpenScreen(JunkAnalysisActivity.class);
                break;
            case AppConstants.REQUEST_PERMISSION_USAGE_PHONE_COOLER:
                OpenScreen(PhoneCoolerActivity.class);
                break;
        }
    }
}
