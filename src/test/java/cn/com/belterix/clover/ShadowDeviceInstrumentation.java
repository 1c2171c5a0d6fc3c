/*
 * Replaces Robolectric's activity start so that an explicit intent naming another package fails
 * unless the package manager knows that package. In that case it throws ActivityNotFoundException,
 * as a device would.
 */
package cn.com.belterix.clover;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Robolectric's Instrumentation, except that an activity of another app that the device does not
 * have fails to start, as on a device (the apps tab's companion apps are not installed).
 * Registered for every run in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class ShadowDeviceInstrumentation extends ShadowInstrumentation {

    @Override
    @Implementation
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        ComponentName component = intent.getComponent();
        // Intents without a component, and those aimed at this app's own package, go straight
        // through to Robolectric's handling.
        if (component != null && !component.getPackageName().equals(who.getPackageName())) {
            try {
                // The lookup throws NameNotFoundException for a package that is not installed.
                // Turning it into ActivityNotFoundException lets code that catches that exception
                // react as on a device.
                who.getPackageManager().getPackageInfo(component.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new ActivityNotFoundException("No activity " + component.flattenToShortString());
            }
        }
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }
}
