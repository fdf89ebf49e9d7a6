/*
 * Turns speech into text through the platform SpeechRecognizer, with this object acting as its own
 * listener. The constructor configures the recognition intent and picks a time-stamped temp file
 * path. startSpeechRecognizer and stopSpeechRecognizer begin and end a session, and onResults
 * writes the best match into that file, whose path getVoiceTempFilePath returns.
 */
package sydevia.irecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import sydevia.irecorder.util.Util;

public class VoiceToTextConverter implements RecognitionListener {

	private Context context 	= null;
	private Util util			= null;
	private SpeechRecognizer speech = null;
	private Intent recognizerIntent = null;
	private File tempFile		= null;
	public VoiceToTextConverter(Context context) {
		this.context = context;
        speech = SpeechRecognizer.createSpeechRecognizer(context);
        speech.setRecognitionListener(this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Asks for English, web-search style recognition with up to three candidates; onResults
        // keeps only the first candidate.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,"en");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        recognizerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		util = Util.getInstance(context);
		// Any file already at this path is deleted first, so the file holds only text recognised
		// by this instance.
		String fileName = util.getVoiceTextFilePath("temp",new Date().getTime());
		util.deleteFile(fileName);
		tempFile = new File(fileName);
	}

	public void startSpeechRecognizer()
	{
		speech.startListening(recognizerIntent);
	}

	public void stopSpeechRecognizer()
	{
		speech.stopListening();
	}

	public String getVoiceTempFilePath()
	{
		return tempFile.getAbsolutePath();
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onError(int errorCode) {
		// Errors are only printed; no result is written and the recognition is not retried.
		System.out.println("------------Error:"+errorCode);
	}

	@Override
	public void onEvent(int arg0, Bundle arg1) {

	}

	@Override
	public void onPartialResults(Bundle arg0) {

	}

	@Override
	public void onReadyForSpeech(Bundle arg0) {

	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> matches = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// A null or empty match list writes nothing; encoding or write failures are printed and
		// swallowed.
		if(matches!=null && matches.size()>0)
		{
                try {
                    System.out.println("------->Text:" + matches.get(0));
                    util.writeFile(tempFile.getAbsolutePath(), matches.get(0).getBytes("UTF-8"), true);
                }
                catch (Exception ex)
                {
                    System.out.println("------------ex:"+ex);
                }

		}

	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

}
