/*
 * Stand-in for com.blankj:utilcode's Utils (its served version needs androidx, whose resources
 * clash with the support library). It keeps the Application and the activities that are alive.
 */
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class Utils {

    private static Application sApp;
    static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static void init(Application app) {
        sApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ACTIVITIES.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Application getApp() {
        // Before init this gives null, unlike the utilcode Utils, which never returns null: it
        // looks the application up itself or throws.
        return sApp;
    }
}
