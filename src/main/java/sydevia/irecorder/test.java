/*
 * Shows the i_record_fragment layout as a standalone screen and starts the ripple animation on its
 * lin_start_record view as soon as the screen is created.
 */
package sydevia.irecorder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.skyfishjy.library.RippleBackground;

public class test extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_record_fragment);
        RippleBackground rippleBackground=(RippleBackground)findViewById(R.id.lin_start_record);
        rippleBackground.startRippleAnimation();
    }
}
