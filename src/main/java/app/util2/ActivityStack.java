package app.util2;

import android.app.Activity;

import java.util.Stack;

/**
 * Tracks activities in push order. The stack is static, so every instance shares it.
 */
public class ActivityStack  {

    public static ActivityStack instance;
    public static Stack<Activity> activities = new Stack<>();

    public static ActivityStack getInstance() {

        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }

        return instance;
    }

    public Activity getTopActivity() {
        // The top is the most recently pushed activity; null when the stack is empty.
        return !activities.empty() ? activities.lastElement() : null;
    }

    public void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.add(activity);
    }

    /**
     * Removes and finishes in one step; null is ignored.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes activities from the top down until one whose class is exactly targetActivityClass.
     * Subclasses do not match, and with no match every tracked activity is finished and the process exits.
     */
    public void finishActivitiesUntil(Class<?> targetActivityClass) {

        Activity currentActivity;
        while ((currentActivity = getTopActivity()) != null) {
            if (currentActivity.getClass().equals(targetActivityClass)) {
                break;
            } else {
                removeActivity(currentActivity);
            }
        }

        // The kept activity stays; with none kept the app is left, as exitApp leaves it.
        if (getTopActivity() == null) {
            System.gc();
            System.exit(0);
        }
    }

    public void exitApp() {
        if (activities != null && activities.size() > 0) {
            // Collected, then removed after the loop, because removing from activities while
            // iterating it would throw ConcurrentModificationException.
            Stack<Activity> activitiesTemp = new Stack<Activity>();
            for (Activity activity : activities) {
                if (activity != null) {
                    activitiesTemp.add(activity);
                    activity.finish();
                }
            }
            activities.removeAll(activitiesTemp);
        }
        System.gc();
        System.exit(0);
    }

    public String getTopActivityName() {
        return !activities.empty() ? activities.lastElement().getClass().getSimpleName() : "";
    }
}
