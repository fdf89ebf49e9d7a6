package sydevia.irecorder.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Shows or hides a view with a vertical slide. The visibility is set at once; the slide only
 * plays when the visibility actually changes.
 */
public class LayoutVisible {

    public void animateViewFromBottomToTop(View view, int visibility) {
        if (view.getVisibility() == visibility)
            return;
        view.setVisibility(visibility);
        // Showing slides up from one own height below; hiding slides back down.
        float fromY = visibility == View.VISIBLE ? 1f : 0f;
        float toY = visibility == View.VISIBLE ? 0f : 1f;
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        view.startAnimation(animation);
    }
}
