/*
 * Callback that receives the tag value the user selects.
 */
package sydevia.irecorder;

public interface ITagListener {

	void setSelectedTag(String tagValue);
	
}
