/*
 * Runs a first-use tour that spotlights recorder controls with TapTargetView. showUserHelper
 * spotlights the first view. Tapping that target makes the given layout visible and starts a
 * sequence over six more views in a fixed order. When the sequence finishes, the layout is
 * animated away and left GONE. The caller must pass at least seven views in the expected order.
 * The Activity given to the constructor is used for every string, every color and as the host of
 * each overlay.
 */
package sydevia.irecorder.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

import sydevia.irecorder.R;

public class AppUserHelper {
    /**
     * Kept for the helper's whole life and used as the host of both the single spotlight and the
     * sequence.
     */
    private Activity activity=null;
    /**
     * Used only once the sequence finishes, to animate the layout out.
     */
    LayoutVisible layoutVisible=new LayoutVisible();

    public AppUserHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * views[0] is the opening target and views[1] to views[6] are the sequence targets. With fewer
     * than seven entries an ArrayIndexOutOfBoundsException is thrown: for views[0] at once, for
     * the others only after the first tap.
     */
    public void showUserHelper(Typeface typeface, ConstraintLayout layout, View...views) {
         // The first target is not cancelable, so tapping outside it does nothing and the user
         // must tap the target itself to go on. Its radius of 70 is larger than the 30 used for
         // every later target.
         TapTargetView.showFor(activity,
                 TapTarget.forView(views[0], activity.getResources().getString(R.string.start_title), activity.getResources().getString(R.string.start_subtitle))
                         .cancelable(false)
                         .tintTarget(false)
                         .transparentTarget(true)
                         .targetRadius(70)
                         .outerCircleColorInt(activity.getResources().getColor(R.color.help_bg))
                         .outerCircleAlpha(0.96f)
                         .targetCircleColor(R.color.whit)
                         .titleTextSize(25)
                         .titleTextColor(R.color.whit)
                         .descriptionTextSize(20)
                         .descriptionTextColor(R.color.with)
                         .textColor(R.color.with)
                         .textTypeface(typeface),
                 new TapTargetView.Listener(){
                     // The whole rest of the tour starts from this callback, so the sequence only
                     // runs if the opening target is tapped.
                     @Override
                     public void onTargetClick(TapTargetView view) {
                         // The listener's default handling dismisses the opening spotlight, so it
                         // is gone before the sequence is drawn.
                         super.onTargetClick(view);

                         // The layout stays visible for the whole sequence and is hidden again
                         // only in onSequenceFinish.
                         layout.setVisibility(View.VISIBLE);
                         // Shows views[1] through views[6] one after another, in the order listed.
                         // Each has its own title and subtitle string, the same styling, and
                         // cancelable(false), so the user advances by tapping each target.
                         new TapTargetSequence(activity)
                                 .targets(TapTarget.forView(views[1], activity.getString(R.string.capture_title), activity.getString(R.string.capture_subtitle))
                                                 .outerCircleColorInt(activity.getResources().getColor(R.color.help_bg))
                                                 .cancelable(false)
                                                 .transparentTarget(true)
                                                 .targetRadius(30)
                                                 .outerCircleAlpha(0.96f)
                                                 .targetCircleColor(R.color.whit)
                                                 .titleTextSize(25)
                                                 .titleTextColor(R.color.whit)
                                                 .descriptionTextSize(20)
                                                 .descriptionTextColor(R.color.with)
                                                 .textColor(R.color.with)
                                                 .textTypeface(typeface)
                                         ,
                                         TapTarget.forView(views[2], activity.getString(R.string.tag_title), activity.getString(R.string.tag_subtitle))
                                                 .cancelable(false)
                                                 .transparentTarget(true)
                                                 .targetRadius(30)
                                                 .outerCircleColorInt(activity.getResources().getColor(R.color.help_bg))
                                                 .outerCircleAlpha(0.96f)
                                                 .targetCircleColor(R.color.whit)
                                                 .titleTextSize(25)
                                                 .titleTextColor(R.color.whit)
                                                 .descriptionTextSize(20)
                                                 .descriptionTextColor(R.color.with)
                                                 .textColor(R.color.with)
                                                 .textTypeface(typeface),
                                         TapTarget.forView(views[3], activity.getString(R.string.cat_title), activity.getString(R.string.cat_subtitle))
                                                 .cancelable(false)
                                                 .transparentTarget(true)
                                                 .targetRadius(30)
                                                 .outerCircleColorInt(activity.getResources().getColor(R.color.help_bg))
                                                 .outerCircleAlpha(0.96f)
                                                 .targetCircleColor(R.color.whit)
                                                 .titleTextSize(25)
                                                 .titleTextColor(R.color.whit)
                                                 .descriptionTextSize(20)
                                                 .descriptionTextColor(R.color.with)
                                                 .textColor(R.color.with)
                                                 .textTypeface(typeface),
                                         TapTarget.forView(views[4], activity.getString(R.string.stop_cancel_title), activity.getString(R.string.stop_cancel_subtitle))
                                                 .cancelable(false)
                                                 .transparentTarget(true)
                                                 .targetRadius(30)
                                                 .outerCircleColorInt(activity.getResources().getColor(R.color.help_bg))
                                                 .outerCircleAlpha(0.96f)
                                                 .targetCircleColor(R.color.whit)
                                                 .titleTextSize(25)
                                                 .titleTextColor(R.color.whit)
                                                 .descriptionTextSize(20)
                                                 .descriptionTextColor(R.color.with)
                                                 .textColor(R.color.with)
                                                 .textTypeface(typeface),
                                         TapTarget.forView(views[5], activity.getString(R.string.cancel_title), activity.getString(R.string.cancel_subtitle))
                                                 .cancelable(false)
                                                 .transparentTarget(true)
                                                 .targetRadius(30)
                                                 .outerCircleColorInt(activity.getResources().getColor(R.color.help_bg))
                                                 .outerCircleAlpha(0.96f)
                                                 .targetCircleColor(R.color.whit)
                                                 .titleTextSize(25)
                                                 .titleTextColor(R.color.whit)
                                                 .descriptionTextSize(20)
                                                 .descriptionTextColor(R.color.with)
                                                 .textColor(R.color.with)
                                                 .textTypeface(typeface),
                                         TapTarget.forView(views[6], activity.getString(R.string.pause_title), activity.getString(R.string.pause_subtitle))
                                                 .cancelable(false)
                                                 .transparentTarget(true)
                                                 .targetRadius(30)
                                                 .outerCircleColorInt(activity.getResources().getColor(R.color.help_bg))
                                                 .outerCircleAlpha(0.96f)
                                                 .targetCircleColor(R.color.whit)
                                                 .titleTextSize(25)
                                                 .titleTextColor(R.color.whit)
                                                 .descriptionTextSize(20)
                                                 .descriptionTextColor(R.color.with)
                                                 .textColor(R.color.with)
                                                 .textTypeface(typeface)
                                 )
                                 .listener(new TapTargetSequence.Listener() {
                                     // Runs after the last of the six sequence targets has been
                                     // handled.
                                     @Override
                                     public void onSequenceFinish() {
                                         // Reverses the VISIBLE state set when the first target
                                         // was tapped, ending with the layout GONE.
                                         layoutVisible.animateViewFromBottomToTop(layout,View.GONE);
                                     }

                                     // No work per step; the sequence moves on to the next target
                                     // by itself.
                                     @Override
                                     public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                                     }

                                     // Does nothing here, so the layout would stay visible after a
                                     // cancel; only onSequenceFinish hides it.
                                     @Override
                                     public void onSequenceCanceled(TapTarget lastTarget) {

                                     }
                                 })
                                 .start();
                     }
                 }
                 );
    }
}
