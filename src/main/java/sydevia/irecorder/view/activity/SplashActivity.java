/*
 * Shows a full-screen splash, then opens MainActivity and closes itself. The switch is driven by a
 * delayed handler message. It is sent 2000 ms after onCreate, removed in onStop and sent again in
 * onRestart. The delay is skipped when BroadcastService reports a recording in progress.
 */
package sydevia.irecorder.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import sydevia.irecorder.BroadcastService;
import sydevia.irecorder.MainActivity;
import sydevia.irecorder.R;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;

public class SplashActivity extends AppCompatActivity {
    private ThemeManager.Theme theme = null;

    /**
     * Any message posted to this handler leads to nextStep. Returning false lets the Handler's own
     * handleMessage run as well, and that does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            nextStep();
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        theme = Util.getInstance(this).getApplicationTheme();
        setTheme(theme.applicationTheme);
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity);

        // While a recording is running, meaning started and not yet stopped, the delay is skipped
        // and MainActivity opens at once.
        if (BroadcastService.isRecorderStarted && !BroadcastService.isRecorderStopped) {
            nextStep();
        } else {
            handler.sendEmptyMessageDelayed(0, 2000);
        }

    }

    @Override
    protected void onStop() {
        // A pending launch is dropped if the splash is left early, so MainActivity does not open
        // later. It is sent again when the user comes back.
        handler.removeMessages(0);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    private void nextStep() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
        // This is called right after finish so the fade applies to this screen change.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
}
