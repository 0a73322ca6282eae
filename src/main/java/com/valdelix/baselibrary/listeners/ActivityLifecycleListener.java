/*
 * Counts started activities, and once the count drops back to zero it logs that the app went to
 * the background, releases RCLogUtils and posts a delayed EXIT_APP message on the given handler.
 * Starting any activity again removes that pending message, so returning within the delay cancels
 * the exit. Separately it keeps a list of activities that were created and not yet destroyed,
 * returned by getActivities. Whatever handles EXIT_APP on that handler decides what the exit does.
 */
package com.valdelix.baselibrary.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.RCLogUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Incremented on every start and decremented on every stop, so it holds the number of started
     * but not yet stopped activities.
     */
    private int activityCount = 0;
    private Handler handler;

    private List<Activity> activities;

    public ActivityLifecycleListener(Handler handler) {
        this.handler = handler;
        this.activities = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogRecordUtils.addLog("activityStarted:" + activity.getClass().getName());
        activityCount++;

        if (handler != null) {
            // A null handler skips both the cancel here and the post in onActivityStopped.
            handler.removeMessages(EXIT_APP);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

        LogRecordUtils.addLog("activityStopped:" + activity.getClass().getName());
        activityCount--;
        if (activityCount == 0) {
            LogRecordUtils.addLog("----Backstage----");
            RCLogUtils.release();
            if (handler != null) {
                // The delay is passed in milliseconds; when exitAppDelayed was never set it is 0
                // and the message is due at once.
                handler.sendEmptyMessageDelayed(EXIT_APP, ConfigureInfo.exitAppDelayed);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The same what code is used for the delayed post and for the cancel, so they must stay equal.
     */
    public static final int EXIT_APP = 1700001;

    public List<Activity> getActivities() {
        // Returns the live list itself, so changes made by a caller affect the tracking here.
        return activities;
    }
}
