/*
 * Keeps the app's live activities in a static stack, so any code can look up the top one or finish
 * activities one at a time, by exact class, all at once, or all except LoginActivity instances.
 * App's lifecycle callbacks push each activity when it is created and call finishActivity when it
 * is destroyed, which keeps the stack in step with the system. The stack is shared static state
 * with no locking of its own.
 */
package com.solvifen.aflycn.global;

import android.app.Activity;

import com.solvifen.aflycn.business.login.LoginActivity;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityStack {

    /**
     * The newest activity is on top. Entries stay referenced until they are removed here, normally
     * from App's onActivityDestroyed hook.
     */
    private static Stack<Activity> activityStack = new Stack<>();

    private ActivityStack() {
    }


    public static void push(Activity activity) {
        // A null activity is ignored.
        if (activity != null) {
            //避免重复push
            if (!activityStack.contains(activity)) {
                activityStack.push(activity);
            }
        }
    }

    /**
     * Returns the most recently pushed activity without removing it, or null when nothing is
     * tracked.
     */
    public static Activity peek() {
        if (!activityStack.empty()) {
            return activityStack.peek();
        }
        return null;
    }

    public static void finishActivity(Activity activity) {
        if (!activityStack.empty() && activity != null) {
            // The entry is removed before finish(). When onActivityDestroyed later calls this
            // again for the same activity, the remove finds nothing.
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public static void finishActivitiesOf(Class<?> cls) {
        if (!activityStack.empty()) {
            // iterate over a copy, finishActivity removes from the stack
            for (Activity activity : new ArrayList<>(activityStack)) {
                // The class must match exactly, so subclasses of cls are left open.
                if (activity.getClass().equals(cls)) {
                    finishActivity(activity);
                }
            }
        }
    }

    public static void finishAll() {
        if (!activityStack.empty()) {
            // finish() only requests destruction, so it does not change the stack during this
            // loop. clear() then drops every entry at once.
            for (Activity activity : activityStack) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            activityStack.clear();
        }
    }

    public static void finishAllExceptLogin() {
        if (!activityStack.empty()) {
            // iterate over a copy; LoginActivity instances stay open and in the stack
            for (Activity activity : new ArrayList<>(activityStack)) {
                // instanceof also keeps subclasses of LoginActivity open.
                if (!(activity instanceof LoginActivity)) {
                    activityStack.remove(activity);
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
    }

    public static void finishTop() {
        if (!activityStack.isEmpty()) {
            // pop removes the top entry before that activity is finished.
            activityStack.pop().finish();
        }
    }
}
