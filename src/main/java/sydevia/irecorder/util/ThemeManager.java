package sydevia.irecorder.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import sydevia.irecorder.R;

/**
 * Keeps the chosen theme's name in the app's preferences. Only the default theme exists; its
 * values come from the app's resources.
 */
public class ThemeManager {
    public static final String DEFAULT_THEME = "default";
    private static final String THEME_NAME_KEY = "theme_name";
    private Context context = null;

    public ThemeManager(Context context) {
        this.context = context;
    }

    private SharedPreferences getThemeSharedPreferences() {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored theme, or the default theme when no known name is stored.
     */
    public Theme getCurrentTheme() {
        Theme theme = getTheme(getThemeSharedPreferences().getString(THEME_NAME_KEY, DEFAULT_THEME));
        return theme != null ? theme : getTheme(DEFAULT_THEME);
    }

    /**
     * Stores a known theme name and returns true. An unknown name changes nothing and returns false.
     */
    public boolean setThemeName(String themeName) {
        if (getTheme(themeName) == null)
            return false;
        getThemeSharedPreferences().edit().putString(THEME_NAME_KEY, themeName).apply();
        return true;
    }

    private Theme getTheme(String themeName) {
        if (!DEFAULT_THEME.equals(themeName))
            return null;
        Theme theme = new Theme();
        theme.applicationTheme = R.style.AppTheme;
        theme.colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        theme.colorPrimaryDark = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        theme.colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
        theme.textColor1 = ContextCompat.getColor(context, R.color.textColor1);
        theme.textColor2 = ContextCompat.getColor(context, R.color.textColor2);
        theme.textColor3 = ContextCompat.getColor(context, R.color.textColor3);
        theme.imgRecordIcon = R.drawable.ic_recorder;
        return theme;
    }

    /**
     * applicationTheme is a style id for setTheme, imgRecordIcon a drawable id, the rest colour ints.
     */
    public static class Theme {
        public int applicationTheme;
        public int colorPrimary;
        public int colorPrimaryDark;
        public int colorAccent;
        public int textColor1;
        public int textColor2;
        public int textColor3;
        public int imgRecordIcon;
    }
}
