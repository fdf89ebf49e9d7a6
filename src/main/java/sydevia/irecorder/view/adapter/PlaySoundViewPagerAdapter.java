/*
 * Gives a two-page ViewPager the fragments built by the caller: the sound list first and the image
 * gallery second. The adapter creates no fragments itself and returns the same two instances on
 * every getItem call.
 */
package sydevia.irecorder.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import sydevia.irecorder.view.fragments.ImageGalleyFragment;
import sydevia.irecorder.view.fragments.PlaySoundListViewFragment;

public class PlaySoundViewPagerAdapter extends FragmentPagerAdapter {
    private PlaySoundListViewFragment playSoundListViewFragment;
    private ImageGalleyFragment imageGalleyFragment;


    public PlaySoundViewPagerAdapter(FragmentManager fm, PlaySoundListViewFragment playSoundListViewFragment, ImageGalleyFragment imageGalleyFragment) {
        super(fm);
        this.playSoundListViewFragment = playSoundListViewFragment;
        this.imageGalleyFragment = imageGalleyFragment;
    }


    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 maps to the gallery, and getCount limits the pager to
        // positions 0 and 1.
        if (position == 0) {
            return this.playSoundListViewFragment;
        } else {
            return this.imageGalleyFragment;
        }
    }


    @Override
    public int getCount() {
        return 2;
    }
}
