package com.lib.art.gen.main;

import android.app.Application;

import billing.BillingManager;
import foreground.ForegroundMonitor;

/** The app's start: the foreground monitor the dashboard registers with, and the store connection. */
public class ArtApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ForegroundMonitor.instance = new ForegroundMonitor();
        registerActivityLifecycleCallbacks(ForegroundMonitor.instance);
        BillingManager.getInstance().startConnection(this);
    }
}
