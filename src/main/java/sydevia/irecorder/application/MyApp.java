/*
 * Seeds the default tag set once per install when the app process starts, using a boolean flag in
 * the default shared preferences as the guard. It also offers a helper that publishes a launcher
 * shortcut opening the upgrade URL.
 */
package sydevia.irecorder.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Arrays;

import sydevia.irecorder.R;
import sydevia.irecorder.util.Util;

public class MyApp extends Application {

    /**
     * Set by MainActivity when it is created; BroadcastService shows its progress dialog in it.
     */
    public static Context CurrentContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // A missing key and a stored false both lead into the seeding branch. Once it has run, the
        // flag reads true, so later launches skip resetDefaultAppTags.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.contains("isDefaultTagRegistered") || !prefs.getBoolean("isDefaultTagRegistered", false)) {
            Util.getInstance(this).resetDefaultAppTags();
            // The flag is written only after resetDefaultAppTags returns, so if seeding throws,
            // the next launch tries again.
            prefs.edit().putBoolean("isDefaultTagRegistered", true).apply();
        }
    }

    public void upgradeApplicationShortCut(Context context) {
        // Skipped for any package whose name contains "purchase", and below API 25, where
        // ShortcutManager does not exist.
        if (!context.getPackageName().contains("purchase")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                // setDynamicShortcuts replaces every dynamic shortcut the app had with this single
                // one. The URL is read from this Application's resources, not from the passed
                // context.
                shortcutManager.setDynamicShortcuts(Arrays.asList(
                        new ShortcutInfo.Builder(context, "proMemoRecorder")
                                .setShortLabel("Upgrade Memo")
                                .setLongLabel("Upgrade Memo Recorder")
                                .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
                                .setIntent(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(getResources().getString(R.string.upgradeAppUrl))))
                                .build()
                ));
            }
        }
    }
}
