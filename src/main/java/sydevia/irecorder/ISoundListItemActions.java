/*
 * Callbacks for clicks on a sound list item, identified by position, by voice object, or by
 * position plus record id.
 */
package sydevia.irecorder;

import android.view.View;

import sydevia.irecorder.model.to.VoiceTO;

public interface ISoundListItemActions {

	void onSoundItemClick(int position);

	void onSoundTools1Click(int position,int viewId,View vwiew);

	void onSoundItemClick(VoiceTO voiceTO);
	
	void onSoundItemClick(int postion, long recordId);
}
