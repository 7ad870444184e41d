/*
 * Builds a PackageInfo with a matching ApplicationInfo and, if named, ServiceInfo entries, then
 * registers it with Robolectric's shadow package manager so the code under test sees the app as
 * installed.
 */
package com.dm.apps.phoneoptimizer.rs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

/**
 * Installs an app on the tests' package manager: its label, ApplicationInfo flags and the
 * services it declares.
 */
final class InstalledApps {

    private InstalledApps() {
    }

    static PackageInfo Install(Context context, String packageName, String label, int flags, String... services) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // With no service names, services is left null rather than set to an empty array.
        if (services.length > 0) {
            info.services = new ServiceInfo[services.length];
            for (int i = 0; i < services.length; i++) {
                info.services[i] = new ServiceInfo();
                info.services[i].name = services[i];
                info.services[i].packageName = packageName;
                // Each service points at the app's own ApplicationInfo object, so it shares the
                // app's flags and label.
                info.services[i].applicationInfo = info.applicationInfo;
            }
        }
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }
}
