package sydevia.irecorder.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sydevia.irecorder.BuildConfig;
import sydevia.irecorder.R;
import sydevia.irecorder.util.Util;

/**
 * Shows the app's name and version. Opened from the drawer's About item.
 */
public class AboutUsActivity extends AppCompatActivity {
    private TextView txtVersion = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme is applied before super.onCreate, as in the other screens.
        setTheme(Util.getInstance(this).getApplicationTheme().applicationTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setText("Version " + BuildConfig.VERSION_NAME);
    }
}
