package at.sfk.android.pocket.planets.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.notification.Notification;

/**
 * Utility class for display dialogs
 */
public class DialogUtility {
    /*
     * ==================================================================================================================
     * Public Static Methods
     * ==================================================================================================================
     */

    /**
     * If an application update occurs, the user sees a short overview of improvements made in the new version. This method should be called when
     * the user launch the app.
     * 
     * <p>
     * The method first gets the current application version code from the package manager. After that, the stored setting versionCode is compared
     * with the application version code. If it is lower than the application version code, the dialog will be shown and the version code saved to
     * preferences.
     * </p>
     * 
     * @param activity
     * @return true if the dialog is showing, otherwise false
     */
    public static boolean showWhatsNewIfApplicable(Activity activity) {
        int appVersion = getApplicationVersionCode(activity);

        boolean applicable = Settings.versionCode < appVersion;
        if (applicable) {
            showWhatsNew(activity);
            Settings.versionCode = appVersion;
            PreferencesDialog.saveSettingsToSystem(activity);
        }

        return applicable;
    }

    /**
     * If true then shown a help to show the user that there are some functions he may not know. If the help was shown, save this state to system
     * preferences
     * 
     * @param activity
     * @return true if the dialog is showing, otherwise false
     */
    public static boolean showInitialHelpIfApplicable(Activity activity) {
        boolean applicable = Settings.splash.help;
        if (applicable) {
            showInitialHelp(activity);
            Settings.splash.help = false;
            PreferencesDialog.saveSettingsToSystem(activity);
        }

        return applicable;
    }

    /**
     * This method counts the starts up to 5, shows a dialog to request a user rating once the count reaches 5 and saves the count to system
     * preferences
     * 
     * @param activity
     * @return true if the start count was still below 5, otherwise false
     */
    public static boolean showRatingRequestIfApplicable(Activity activity) {
        boolean applicable = Settings.rating.count < Settings.rating.maxCount;
        if (applicable) {
            Settings.rating.count += 1;
            if (Settings.rating.count == Settings.rating.maxCount) {
                showRatingRequest(activity);
            }
            PreferencesDialog.saveSettingsToSystem(activity);
        }

        return applicable;
    }

    public static void showNotification(final Activity activity, final Notification notification) {
        Runnable delayed = new Runnable() {
            @Override
            public void run() {
                NotificationDialog.prepareNotification(notification);
                activity.showDialog(R.id.dlg_notification);
            }
        };
        activity.runOnUiThread(delayed);
    }

    /*
     * ==================================================================================================================
     * Private Static Methods
     * ==================================================================================================================
     */

    private static void showWhatsNew(Activity activity) {
        Runnable delayed = new Runnable() {
            @Override
            public void run() {
                activity.showDialog(R.id.dlg_whats_new);
            }
        };
        activity.runOnUiThread(delayed);
    }

    private static void showInitialHelp(Activity activity) {
        Runnable delayed = new Runnable() {
            @Override
            public void run() {
                activity.showDialog(R.id.dlg_help);
            }
        };
        activity.runOnUiThread(delayed);
    }

    /**
     * This methods displays a dialog to request a user rating
     * 
     * @param activity
     */
    private static void showRatingRequest(Activity activity) {
        Runnable delayed = new Runnable() {
            @Override
            public void run() {
                activity.showDialog(R.id.dlg_rating_request);
            }
        };
        activity.runOnUiThread(delayed);
    }

    private static int getApplicationVersionCode(Activity activity) {
        int result = 0;

        try {
            result = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

}
