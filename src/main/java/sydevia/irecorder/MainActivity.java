/*
 * Hosts a three-page pager (tags, recorder, image capture) with a navigation drawer and toolbar,
 * and passes broadcast actions on to the recorder page. onCreate applies the stored theme, wires
 * up the views and checks runtime permissions. The pager adapter is attached only once camera,
 * storage and audio permissions are all held, either at once or later from
 * onRequestPermissionsResult. onResume reapplies theme colours and registers the broadcast
 * receiver that onDestroy unregisters. Back presses step through the pages first, then either send
 * the app to the background during a recording or show an exit dialog.
 */
package sydevia.irecorder;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import sydevia.irecorder.application.MyApp;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.activity.AboutUsActivity;
import sydevia.irecorder.view.activity.SettingActivity;
import sydevia.irecorder.view.fragments.RecorderCaptureImageFragment;
import sydevia.irecorder.view.fragments.RecorderFragment;
import sydevia.irecorder.view.fragments.RecorderTagFragment;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,NavigationView.OnNavigationItemSelectedListener{

	private Toolbar toolbar					= null;
	public ViewPager viewPagerMain			= null;
	private TextView text_toolbar			= null;
	private DrawerLayout drawerLayout		= null;
	private NavigationView navigationView	= null;
	private RelativeLayout relativeDrawerHeader = null;
	private ImageView imgDrawerLogo			= null;
	private Util util						= null;
	private ThemeManager.Theme theme			= null;
	private Typeface typeFace				= null;
	public static boolean start;
	/**
	 * Created up front so the receiver, drawer and key handlers can reach them before the pager is
	 * attached; instantiateItem may replace them with instances the system restored.
	 */
	private RecorderTagFragment recorderTagFragment= new RecorderTagFragment();
	private RecorderFragment recorderFragment      = new RecorderFragment();
	private RecorderCaptureImageFragment recorderCaptureImageFragment;
	private ActionBarDrawerToggle toggle=null;
	private FirebaseAnalytics mFirebaseAnalytics;
	AlertDialog alertDialog;
	/**
	 * Maps each custom action either to a recorder-page UI update or to bringing this activity
	 * forward; it hears broadcasts only while registered, from onResume until onDestroy.
	 */
	private BroadcastReceiver memoRecorderReceiverUI = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// A broadcast with no action would make the equals calls below throw, so it is dropped
			// here.
			if (action == null)
				return;

			if (action.equals("i.recorder.activity.launcher")) {

				// Copies the launching intent and adds FLAG_ACTIVITY_REORDER_TO_FRONT, so the
				// running instance is brought forward instead of a new one being stacked.
				Intent intentNew = new Intent(getIntent());
				intentNew.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentNew);
			}
			if (action.equals("i.recorder.save.recording.ui")) {
				// Save and cancel both call stopRecordingUI with null and false; only the third
				// argument differs, true here and false for cancel.
				recorderFragment.stopRecordingUI(null,false,true);

			}
			if (action.equals("i.recorder.resume.recording.ui")) {
				recorderFragment.resumeRecordingUI();

			}
			if (action.equals("i.recorder.pause.recording.ui")) {
				recorderFragment.pauseRecordingUI();

			}
			if (action.equals("i.recorder.cancel.recording.ui")) {
				recorderFragment.stopRecordingUI(null,false,false);

			}
			// Handled the same way as the launcher action: the existing activity is reordered to
			// the front.
			if (action.equals("i.recorder.save.recording.notif")) {

				Intent intentNew = new Intent(getIntent());
				intentNew.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentNew);
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that inflated views
		// pick up its attributes.
		util				= Util.getInstance(this);
		theme				= util.getApplicationTheme();
		setTheme(theme.applicationTheme);
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		typeFace				= Typeface.createFromAsset(getAssets(),getResources().getString(R.string.appFontPath));
		recorderCaptureImageFragment = new RecorderCaptureImageFragment();
		toolbar					= (Toolbar)findViewById(R.id.toolbar);
		viewPagerMain			= (ViewPager) findViewById(R.id.viewPagerMain);
		text_toolbar			= (TextView)findViewById(R.id.text_toolbar);
		// Called only after viewPagerMain has been found, because it may attach the adapter
		// straight away.
		checkCameraRunTimePermission();

		drawerLayout			= (DrawerLayout)findViewById(R.id.drawerlayout);
		navigationView			= (NavigationView)findViewById(R.id.navigationview);
		relativeDrawerHeader	= (RelativeLayout)navigationView.getHeaderView(0);
		// The drawer logo is taken as the first child of the drawer header layout.
		imgDrawerLogo			= (ImageView)((RelativeLayout)navigationView.getHeaderView(0)).getChildAt(0);
		// The completion callback is empty, so nothing in this class waits for ad initialisation
		// to finish.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		setSupportActionBar(toolbar);
		// The built-in title is blanked so that only the custom text_toolbar view shows the app
		// name, in the app font.
		getSupportActionBar().setTitle("");
		text_toolbar.setText(getResources().getString(R.string.app_name));
		text_toolbar.setTypeface(typeFace);
		navigationView.setNavigationItemSelectedListener(this);
		// The toggle links the drawer to the toolbar's home button; syncState sets the icon to
		// match the drawer's current open or closed state.
		toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();


		// Stored as a static reference so code outside this class can reach the current activity
		// context.
		MyApp.CurrentContext = this;
	}

	@Override
	public void onResume() {
		super.onResume();
		manageActivityTheme(); // retrieve activity theme and apply it
		// Registered as not exported, so apps outside this one cannot deliver these actions;
		// registration happens on every resume but is undone only in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("i.recorder.activity.launcher");
		intentFilter.addAction("i.recorder.save.recording.ui");
		intentFilter.addAction("i.recorder.resume.recording.ui");
		intentFilter.addAction("i.recorder.pause.recording.ui");
		intentFilter.addAction("i.recorder.cancel.recording.ui");
		intentFilter.addAction("i.recorder.save.recording.notif");
		ContextCompat.registerReceiver(this, memoRecorderReceiverUI, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Refresh the recorder tag section after the default tags were reset
		if(SettingActivity.isDefaultTagReset)
		{
			// The static flag is cleared before the refresh, so one reset in settings causes
			// exactly one refresh here.
			SettingActivity.isDefaultTagReset = false;
			recorderTagFragment.updateCategoryRecycle();
		}


	}
	@Override
	protected void onDestroy() {
		// The recording service is stopped whenever this activity is destroyed, before the
		// receiver is removed.
		stopService(new Intent(this,BroadcastService.class));
		unregisterReceiver(memoRecorderReceiverUI);
		super.onDestroy();
	}
	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {

	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	private void manageActivityTheme()
	{
		// Read again on every resume, so a theme changed in SettingActivity shows as soon as the
		// user returns here.
		theme							= util.getApplicationTheme();
		text_toolbar.setTextColor(theme.textColor2);
		// MULTIPLY mode tints the drawer arrow with the theme's secondary text colour.
		toggle.getDrawerArrowDrawable().setColorFilter(theme.textColor2, PorterDuff.Mode.MULTIPLY);
		drawerLayout.setBackgroundColor(theme.colorPrimaryDark);
		navigationView.setBackgroundColor(theme.textColor1);
		relativeDrawerHeader.setBackgroundColor(theme.colorPrimary);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Lets the drawer toggle consume home-button taps, which opens or closes the drawer.
		if (toggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		switch (item.getItemId())
		{
			case R.id.nav_app_setting:
				Intent intentNew=new Intent(MainActivity.this,SettingActivity.class);
				startActivity(intentNew);
				break;

			case R.id.nav_help:
				// Help first moves to the recorder page (index 1), and that page's fragment then
				// shows the help.
				if(viewPagerMain.getCurrentItem()!=1) {
					viewPagerMain.setCurrentItem(1);
				}
				recorderFragment.showAppUserHelp();
				break;

			case R.id.nav_about:
				Intent intentAbout=new Intent(MainActivity.this,AboutUsActivity.class);
				startActivity(intentAbout);
				break;

			case R.id.nav_share_app:
				Intent shareAppIntent = new Intent();
				shareAppIntent.setAction(Intent.ACTION_SEND);
				shareAppIntent.setType("text/plain");
				// Shares a plain-text store link built from this app's package name.
				shareAppIntent.putExtra(Intent.EXTRA_TEXT, "http://cafebazaar.ir/app/?id="+getPackageName());
				startActivity(shareAppIntent);
				break;

			case R.id.nav_insert:
				// The market scheme needs an installed store app; if none can handle it,
				// startActivity throws ActivityNotFoundException and a snackbar reports it
				// instead.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent myGoogleAppIntent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myGoogleAppIntent);
				}catch(ActivityNotFoundException e) {
					util.showSnackBar(MainActivity.this,  findViewById(R.id.drawerlayout), getResources().getString(R.string.unableToFindMarketApp),Snackbar.LENGTH_LONG);
				}
				break;


		}

		// Every selection closes the drawer if it is open; returning false means the drawer does
		// not show the tapped item as selected.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawerlayout);
		if(drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts, so holding the key down does not repeat these steps.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Back unwinds one level at a time. On the tags page inside a tag subsection, it
			// returns to the category list. From the tag category list or from the image page (2),
			// it moves to the recorder page (1). For example, on page 2 one back shows page 1, and
			// the next back reaches the checks below.
			if(viewPagerMain.getCurrentItem()==0 && !recorderTagFragment.isOnCategorySection()){
				recorderTagFragment.backToCategorySection();
				return true;
			}
			else {
				if(viewPagerMain.getCurrentItem()!=1){
					viewPagerMain.setCurrentItem(1);
					return true;
				}
			}
			// While a recording is running (started and not stopped), the task is only moved to
			// the background; finishing instead would run onDestroy, which stops BroadcastService.
			if(BroadcastService.isRecorderStarted && !BroadcastService.isRecorderStopped)
				moveTaskToBack(true);
			else
			{
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.exit_dialog);
				// A transparent window background removes the default dialog frame behind the
				// exit_dialog layout.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setCancelable(true);

				Util util					= Util.getInstance(this);
				final ThemeManager.Theme theme			= util.getApplicationTheme();
				Typeface typeFace			= Typeface.createFromAsset(this.getAssets(),this.getResources().getString(R.string.appFontPath));

				TextView txtHeader				= (TextView)dialog.findViewById(R.id.txtHeader);
				Button btnCancel				= (Button)dialog.findViewById(R.id.btnCancel);
				Button btnOk				= (Button)dialog.findViewById(R.id.btnOk);


				txtHeader.setTypeface(typeFace,Typeface.BOLD);
				btnCancel.setTypeface(typeFace);
				btnOk.setTypeface(typeFace);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				// Cancel only closes the dialog, while OK also finishes the activity, which leads
				// to onDestroy stopping the service.
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();
				// Applied after show() so the dialog spans the full screen width, with its height
				// fitted to its content.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialog.getWindow().setAttributes(lp);


			}
			// The first back press is always consumed here, so the default back handling never
			// runs for it.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * These forwarders act on whichever recorder fragment instance the adapter last bound, so
	 * other pages can change the current recording.
	 */
	public void addVoicePicture(){
		if(recorderFragment!=null)
			recorderFragment.addVoicePicture();
	}

	public void addVoiceTag(String tag){
		if(recorderFragment!=null)
			recorderFragment.addVoiceTag(tag);
	}

	public void removeVoiceTag(String tag){
		if(recorderFragment!=null)
			recorderFragment.removeTagVoice(tag);
	}



	/**
	 * Serves the three fragments by position; any position other than 0 to 2 falls back to the
	 * recorder fragment, though getCount limits positions to 0 to 2.
	 */
	private class ViewPagerMainAdapter extends FragmentPagerAdapter {
		public ViewPagerMainAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			switch (arg0) {
				case 0:
					return recorderTagFragment;
				case 1:
					return recorderFragment;
				case 2:
					return recorderCaptureImageFragment;
			}
			return recorderFragment;
		}
		/**
		 * After a restore the pager reuses the fragments the system kept, so the fields are pointed
		 * at them.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (fragment instanceof RecorderTagFragment)
				recorderTagFragment = (RecorderTagFragment) fragment;
			else if (fragment instanceof RecorderFragment)
				recorderFragment = (RecorderFragment) fragment;
			else if (fragment instanceof RecorderCaptureImageFragment)
				recorderCaptureImageFragment = (RecorderCaptureImageFragment) fragment;
			return fragment;
		}
		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * On API 23 and above, gathers each of the four required permissions that is not yet granted
	 * and requests them together with code 0. The pager is attached here only if none is missing;
	 * otherwise onRequestPermissionsResult attaches it. For example, with camera granted and audio
	 * denied, only RECORD_AUDIO is requested and the pager stays empty until the result arrives.
	 */
	private void checkCameraRunTimePermission() {
		if(Build.VERSION.SDK_INT >= 23)
		{
			int[] accessPermission 	= new int[6];
			int accessCode 		= 0;
			List permissionList 	= new ArrayList();
			accessPermission[accessCode++]  = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			accessPermission[accessCode++]  = ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			accessPermission[accessCode++]  = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
			accessPermission[accessCode++]  = ActivityCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO);
			// Each index i matches the slot filled above, in order: 0 camera, 1 write storage, 2
			// read storage, 3 record audio.
			for(int i=0;i<6;i++)
			{
				if(i==0 && accessPermission[i]!= PackageManager.PERMISSION_GRANTED)
					permissionList.add(Manifest.permission.CAMERA);
				if(i==1 && accessPermission[i]!= PackageManager.PERMISSION_GRANTED)
					permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if(i==2 && accessPermission[i]!= PackageManager.PERMISSION_GRANTED)
					permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				if(i==3 && accessPermission[i]!= PackageManager.PERMISSION_GRANTED)
					permissionList.add(Manifest.permission.RECORD_AUDIO);
			}
			if(permissionList.size()>0)
				ActivityCompat.requestPermissions(MainActivity.this, (String[])permissionList.toArray(new String[permissionList.size()]), 0);
			else
			{
				ViewPagerMainAdapter viewPagerMainAdapter = new ViewPagerMainAdapter(getSupportFragmentManager());
				viewPagerMain.setAdapter(viewPagerMainAdapter);
				// Opens on the recorder page, the middle of the three pages.
				viewPagerMain.setCurrentItem(1);
			}
		}
		else
		{
			// Permissions are granted at install time below API 23
			ViewPagerMainAdapter viewPagerMainAdapter = new ViewPagerMainAdapter(getSupportFragmentManager());
			viewPagerMain.setAdapter(viewPagerMainAdapter);
			viewPagerMain.setCurrentItem(1);
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only request code 0, from checkCameraRunTimePermission, is handled; the code 1 request
		// made by isPermissionGranted falls through the switch and does nothing here.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0: {
				// Close the activity if a required permission was denied
				for (int i = 0; i < permissions.length; i++) {
					// Denials of GET_ACCOUNTS and READ_CONTACTS are tolerated. If the request was
					// interrupted, both arrays are empty and the loop does not run.
					if (!permissions[i].equals("android.permission.GET_ACCOUNTS") && !permissions[i].equals("android.permission.READ_CONTACTS") &&  grantResults[i] != PackageManager.PERMISSION_GRANTED ) {
						finish();
						return;
					}
				}
				// Rechecks all four permissions before attaching the pager; if any is still
				// missing, isPermissionGranted asks for camera again with code 1 and the pager
				// stays unattached.
				if(isPermissionGranted())
				{
					ViewPagerMainAdapter viewPagerMainAdapter = new ViewPagerMainAdapter(getSupportFragmentManager());
					viewPagerMain.setAdapter(viewPagerMainAdapter);
					viewPagerMain.setCurrentItem(1);
				}
			}
		}
	}

	/**
	 * Returns true only when camera, both storage permissions and record audio are all granted,
	 * and always returns true below API 23; when one is missing, it first requests camera alone
	 * with code 1 and then returns false.
	 */
	public boolean isPermissionGranted() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(android.Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.RECORD_AUDIO)
					== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
				return false;
			}
		}
		else { //permission is automatically granted on sdk<23 upon installation
			return true;
		}
	}

}
