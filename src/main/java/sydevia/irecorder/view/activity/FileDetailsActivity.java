/*
 * Shows the details of one stored voice recording in a title-less, full-screen window: its name,
 * size, duration, last-modified time and path. onCreate reads the record id from the launching
 * intent, then runs initViews before setTypeFace, setViewsListeners and setData, because those
 * three use the view fields that initViews fills. setData looks the record up through VoiceDA,
 * checks that the file exists, fills the value labels and measures the duration with a
 * MediaPlayer. onClick handles three controls: opening a content picker, closing the screen and
 * copying the shown path to the clipboard.
 */
package sydevia.irecorder.view.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import sydevia.irecorder.R;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.util.Util;

/**
 * This is <code>FileDetailsActivity</code> to show whole details of saved file.
 * 
 *
 */
public class FileDetailsActivity extends Activity implements View.OnClickListener
{

	/**
	 * Record id taken from the launching intent; setData treats any value of 0 or less as meaning
	 * there is no record.
	 */
	private long fileId;
	private TextView txtHeader;
	private TextView txtFileName1;
	private TextView txtFileName2;
	private TextView txtFileSize1;
	private TextView txtFileSize2;
	private TextView txtFileDuration1;
	private TextView txtFileDuration2;
	private TextView txtFileModifiedTime1;
	private TextView txtFileModifiedTime2;
	private TextView txtFilePath1;
	private TextView txtFilePath2;
	private Button btnFileExplorer;
	private Button btnOK;
	private Util util = null;
	
	private Typeface typeface = null;
	private RelativeLayout relativeRoot = null;
	private ImageView imgCopyClipboard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A missing "fileId" extra yields 0, which makes setData return before it touches any
		// label.
		fileId = getIntent().getLongExtra("fileId", 0);
		util = Util.getInstance(this);

		// Android requires window features to be requested before setContentView, so this order
		// must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A zero-alpha colour makes the window background fully transparent, so only the layout's
		// own drawing is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		setContentView(R.layout.file_details_dialog);
		initViews();
		setTypeFace();
		setViewsListeners();
		setData();
		util.getApplicationTheme();
	}// end of onCreate method

	private void initViews()
	{
		relativeRoot = (RelativeLayout) findViewById(R.id.relativeRoot);

		txtHeader = (TextView) findViewById(R.id.txtHeader);

		txtFileName1 = (TextView) findViewById(R.id.txtFileName1);
		txtFileName2 = (TextView) findViewById(R.id.txtFileName2);

		txtFileSize1 = (TextView) findViewById(R.id.txtFileSize1);
		txtFileSize2 = (TextView) findViewById(R.id.txtFileSize2);

		txtFileDuration1 = (TextView) findViewById(R.id.txtFileDuration1);
		txtFileDuration2 = (TextView) findViewById(R.id.txtFileDuration2);

		txtFileModifiedTime1 = (TextView) findViewById(R.id.txtFileModifiedTime1);
		txtFileModifiedTime2 = (TextView) findViewById(R.id.txtFileModifiedTime2);

		txtFilePath1 = (TextView) findViewById(R.id.txtFilePath1);
		txtFilePath2 = (TextView) findViewById(R.id.txtFilePath2);
		imgCopyClipboard = (ImageView) findViewById(R.id.imgCopyClipboard);
		

		btnFileExplorer = (Button) findViewById(R.id.btnFileExplorer);
		btnOK = (Button) findViewById(R.id.btnOK);
	}// end of initViews method

	private void setTypeFace()
	{
		typeface = Typeface.createFromAsset(getAssets(), getResources()
				.getString(R.string.appFontPath));
		
		txtHeader.setTypeface(typeface);

		txtFileName1.setTypeface(typeface);
		txtFileName2.setTypeface(typeface);

		txtFileSize1.setTypeface(typeface);
		txtFileSize2.setTypeface(typeface);

		txtFileDuration1.setTypeface(typeface);
		txtFileDuration2.setTypeface(typeface);

		txtFileModifiedTime1.setTypeface(typeface);
		txtFileModifiedTime2.setTypeface(typeface);

		txtFilePath1.setTypeface(typeface);
		txtFilePath2.setTypeface(typeface);

		btnFileExplorer.setTypeface(typeface);
		btnOK.setTypeface(typeface);
	}// end of setTypeFace method

	private void setViewsListeners()
	{
		imgCopyClipboard.setOnClickListener(this);
		btnFileExplorer.setOnClickListener(this);
		btnOK.setOnClickListener(this);
	}// end of setViewsListeners method

	private void setData()
	{
		// Each early return in this method leaves the value labels with whatever text the layout
		// gives them.
		if (fileId <= 0)
			return;

		VoiceTO voiceTO = null;
		VoiceDA voiceDA = VoiceDA.getInstance(this);
		voiceTO = voiceDA.select(fileId);

		if (voiceTO == null || voiceTO.getFilePath() == null)
			return;

		File file = new File(voiceTO.getFilePath());
		if (!file.exists())
			return;

		txtFileName2.setText(file.getName());
		txtFileSize2.setText(util.getCasualFileSize(file.getAbsolutePath(), 0));
		// With hh and aa the time is shown on a 12-hour clock in the device's time zone, so
		// 14:05:09 appears as 02:05:09 PM.
		txtFileModifiedTime2.setText(new SimpleDateFormat(
				"yyyy/MM/dd hh:mm:ss aa").format(new Date(file.lastModified())));
		txtFilePath2.setText(voiceTO.getFilePath());

		MediaPlayer mPlayer = null;
		try
		{
			// MediaPlayer.create returns null when the file cannot be opened, and the null call
			// that follows lands in the empty catch, so the duration label stays unset.
			mPlayer = MediaPlayer.create(this, Uri.fromFile(file));
			long durationMs = mPlayer.getDuration();

			// The duration in milliseconds is formatted as if it were a time of day in UTC, so
			// 3,725,000 ms gives 01:02:05; HH wraps at 24 hours, so this reads correctly only for
			// recordings shorter than a day.
			Date date = new Date(durationMs);
			DateFormat durationFormatter = new SimpleDateFormat("HH:mm:ss");
			durationFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			String duration = durationFormatter.format(date);

			txtFileDuration2.setText(duration);
			mPlayer.release();
		} catch (Exception e)
		{

		}

	}// end of setData method

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnFileExplorer:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("file/*");
				startActivity(intent);
				break;
			case R.id.btnOK:
				finish();
				break;
			case R.id.imgCopyClipboard:
				try
				{
					ClipboardManager clipboard = (ClipboardManager) FileDetailsActivity.this
							.getSystemService(Context.CLIPBOARD_SERVICE);

					// getSystemService can return null; in that case the user sees the failure
					// toast and break leaves the switch without copying anything.
					if (clipboard == null)
					{
						Toast.makeText(this, getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show();
						break;
					}//end if
					// The clip's label is the shown file name and its text is the shown path, both
					// read from the labels, so they match what setData displayed.
					clipboard.setPrimaryClip(ClipData.newPlainText(
							txtFileName2.getText().toString(),
							txtFilePath2.getText().toString()));

					Toast.makeText(
							this,
							getResources()
									.getString(
											R.string.voice_path_copied_to_clipboard),
							Toast.LENGTH_LONG).show();
				} catch (Exception e)
				{
					// Do Nothing.
				}//end try catch

		}//end switch
	}//end of onClick method

}//end of FileDetailsActivity
