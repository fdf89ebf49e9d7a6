/*
 * Lets the user take a still photo with the device camera and hand it to MainActivity. The
 * SurfaceView's holder callback drives the camera. surfaceCreated opens the back or front camera
 * chosen by the switch icon's tag, sizes and starts the preview, and reveals the capture, switch
 * and zoom controls, while surfaceDestroyed releases the camera. Taking a picture hides the
 * preview, stores the JPEG in the static bytes field and shows a downsampled bitmap. Cancel
 * discards the picture and restarts the preview, while accept first asks MainActivity to add the
 * picture and then performs the same reset. Camera permission is checked when the surface is
 * created and requested through EasyPermissions when it is missing.
 */
package sydevia.irecorder.view.fragments;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import sydevia.irecorder.BroadcastService;
import sydevia.irecorder.MainActivity;
import sydevia.irecorder.R;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;

public class RecorderCaptureImageFragment extends Fragment implements SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks, Camera.PictureCallback, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Upper bound for preview width and height. onCreateView overwrites both with the screen width
     * in pixels, and being static the value is shared by all instances.
     */
    public static int LARGEST_WIDTH = 200;
    public static int LARGEST_HEIGHT = 200;
    /**
     * JPEG data of the last picture taken. It is public and static so it can be read outside this
     * instance, and it is set back to null by cancel, which also runs after accept.
     */
    public static byte[] bytes = null;
    private Util util = null;
    private Camera camera = null;
    private SurfaceHolder surfaceHolder = null;
    private SurfaceView surfaceView = null;
    private ImageView imgDisplayPreview = null;
    private ImageView imgCancel = null;
    private ImageView imgCaptureImage = null;
    private ImageView imgAccept = null;
    /**
     * Downsampled copy of bytes shown in the preview image; releaseImageViewBitmap recycles it.
     */
    private Bitmap bitmap = null;
    private ThemeManager.Theme theme = null;
    private View rootView = null;
    private LinearLayout linearActions = null;
    private ImageView imgChangeCameraType = null;
    private SeekBar seekBarCameraZoom = null;
    /**
     * Request code sent with the camera permission request.
     */
    private static final int RC_CAMERA_PERM = 122;
    private SurfaceHolder public_holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The portrait lock matches the fixed portrait rotation applied to preview and picture.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both bounds take the width, so a screen 1080 pixels wide limits preview sizes to 1080 by
        // 1080.
        LARGEST_WIDTH = LARGEST_HEIGHT = getResources().getDisplayMetrics().widthPixels;
        util = Util.getInstance(getActivity());
        theme = util.getApplicationTheme();
        rootView = inflater.inflate(R.layout.recorder_capture_image_fragment, container, false);
        initViews();
        setViewsListeners();
        // All controls start hidden and disabled; surfaceCreated reveals capture, switch and zoom
        // only once a camera is open.
        imgCancel.setEnabled(false);
        imgCaptureImage.setEnabled(false);
        imgAccept.setEnabled(false);
        imgCancel.setVisibility(View.INVISIBLE);
        imgCaptureImage.setVisibility(View.INVISIBLE);
        imgAccept.setVisibility(View.INVISIBLE);
        imgChangeCameraType.setVisibility(View.GONE);
        seekBarCameraZoom.setVisibility(View.GONE);
        seekBarCameraZoom.setOnSeekBarChangeListener(this);
        initSurfaceHolder();
        imgChangeCameraType.setColorFilter(theme.textColor2);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whenever this fragment resumes while MainActivity.start is false, the pager is moved to
        // page 1.
        if (!MainActivity.start) {
            if (getActivity() != null) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).viewPagerMain.setCurrentItem(1);
                }
            }
        }
    }

    /**
     * Init views
     */
    private void initViews() {
        linearActions = rootView.findViewById(R.id.linearActions);
        imgChangeCameraType = rootView.findViewById(R.id.imgChangeCameraType);
        seekBarCameraZoom = rootView.findViewById(R.id.seekBarCameraZoom);
        surfaceView = rootView.findViewById(R.id.surfaceView);
        imgDisplayPreview = rootView.findViewById(R.id.imgDisplayPreview);
        imgCancel = rootView.findViewById(R.id.imgCancel);
        imgCaptureImage = rootView.findViewById(R.id.imgCaptureImage);
        imgAccept = rootView.findViewById(R.id.imgAccept);
    }

    /**
     * Set views listeners
     */
    private void setViewsListeners() {
        imgChangeCameraType.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        imgCaptureImage.setOnClickListener(this);
        imgAccept.setOnClickListener(this);
    }

    /**
     * Setup SurfaceHolder
     */
    private void initSurfaceHolder() {
        // Drops any earlier callback registration before attaching to the current holder, so a
        // later surfaceCreated reaches this fragment again.
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        rootView.invalidate();
    }

    @Override
    public void onClick(View view) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            // Inside MainActivity every button is ignored unless a recording exists, either
            // current or paused; the user is shown a message and sent to page 1.
            if (BroadcastService.voiceTO == null && BroadcastService.pauseRecordedVoicesList.size() == 0) {
                util.showSnackBar(getContext(), rootView, getResources().getString(R.string.youNeedStartRecording), Snackbar.LENGTH_LONG);
                ((MainActivity) getActivity()).viewPagerMain.setCurrentItem(1);
                return;
            }
        }
        switch (view.getId()) {
            case R.id.imgChangeCameraType:
                if (camera == null) {
                    return;
                }
                // The tag holds 0 for the back camera and 1 for the front one. Parsing its string
                // form accepts both a string tag and the Integer set here, but the tag must be set
                // before any click.
                if (Integer.parseInt(imgChangeCameraType.getTag().toString()) == 0) {
                    imgChangeCameraType.setTag(1);
                    imgChangeCameraType.setImageResource(R.drawable.ic_camera);
                } else {
                    imgChangeCameraType.setTag(0);
                    imgChangeCameraType.setImageResource(R.drawable.ic_selfie_camera);
                }
                imgChangeCameraType.invalidate();
                // Resets the zoom; because the old camera is still open at this point, the seek
                // bar listener applies zoom 0 to it.
                seekBarCameraZoom.setProgress(0);
                surfaceView.setVisibility(View.GONE);
                surfaceView.setVisibility(View.VISIBLE);
                releaseImageViewBitmap();
                // Restarts the preview on the open camera, or, if the surface callback has already
                // released it, re-registers the holder so the next surfaceCreated opens the camera
                // the tag selects.
                startCamera();
                break;
            case R.id.imgCaptureImage:
                if (camera != null) {
                    // The button stays off until the picture is accepted or cancelled, as the
                    // camera takes one picture at a time.
                    imgCaptureImage.setEnabled(false);
                    // Only the JPEG callback is given, so onPictureTaken receives the compressed
                    // picture and the earlier capture stages report nothing.
                    camera.takePicture(null, null, null, this);
                }
                break;
            case R.id.imgCancel:
                // Clearing the shared bytes means accept does nothing until a new picture is
                // taken.
                bytes = null;
                releaseImageViewBitmap();
                imgDisplayPreview.setVisibility(View.GONE);
                surfaceView.setVisibility(View.VISIBLE);
                imgChangeCameraType.setVisibility(View.VISIBLE);
                seekBarCameraZoom.setVisibility(View.VISIBLE);
                imgCancel.setEnabled(false);
                imgCaptureImage.setEnabled(true);
                imgAccept.setEnabled(false);
                imgCancel.setVisibility(View.INVISIBLE);
                imgCaptureImage.setVisibility(View.VISIBLE);
                imgAccept.setVisibility(View.INVISIBLE);
                // Taking a picture stops the camera preview, so it must be started again here to
                // return to the live view.
                startCamera();
                break;
            case R.id.imgAccept:
                if (bytes != null && bytes.length > 0) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).viewPagerMain.setCurrentItem(1);
                        ((MainActivity) getActivity()).addVoicePicture();
                    }
                }
                // Order matters here. This cancel click clears bytes, so MainActivity is called
                // first while the picture is still held, and then the screen returns to the live
                // preview.
                imgCancel.performClick();
                break;
        }
    }

    @AfterPermissionGranted(RC_CAMERA_PERM)
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without camera permission no camera is opened and the controls stay hidden while the
        // request is shown.
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.CAMERA)) {

            // The same tag decides which camera opens: 0 opens the back camera and any other value
            // opens the front one.
            if (Integer.parseInt(imgChangeCameraType.getTag().toString()) == 0) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } else {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                camera.release();
            }
            Camera.Parameters parameters = camera.getParameters();

            // Rotation is fixed for portrait: setDisplayOrientation turns the preview, and
            // setRotation turns the saved JPEG, 90° for the back camera and 270° for the front one.
            parameters.set("orientation", "portrait");
            camera.setDisplayOrientation(90);
            parameters.setRotation(Integer.parseInt(imgChangeCameraType.getTag().toString()) == 0 ? 90 : 270);


            // Starts at zero so that if no listed size fits within the bounds, the preview size
            // keeps the camera's default.
            int maxHeight = 0;
            int maxWidth = 0;
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // With a single listed size there is nothing to choose, and the default size is kept.
            if (supportedPreviewSizes.size() > 1) {
                for (Camera.Size previewSize : supportedPreviewSizes) {
                    // A size replaces the current pick only if both sides are larger and both fit
                    // the bounds, so the result depends on list order. With bounds of 1080 and
                    // sizes 640x480, 1280x720 and 960x720, the pick becomes 640x480, skips
                    // 1280x720 as too wide, and then becomes 960x720.
                    if (previewSize.width > maxWidth && previewSize.width <= LARGEST_WIDTH && previewSize.height > maxHeight && previewSize.height <= LARGEST_HEIGHT) {
                        maxWidth = previewSize.width;
                        maxHeight = previewSize.height;
                    }
                }

                if (maxHeight != 0 && maxWidth != 0) {
                    parameters.setPreviewSize(maxWidth, maxHeight);
                    // The surface is sized to the chosen preview turned upright, kept above the
                    // action bar and centered.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxHeight, maxWidth);
                    params.addRule(RelativeLayout.ABOVE, R.id.linearActions);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    surfaceView.setLayoutParams(params);
                }
            }
            // The chosen size and rotation take effect only with this call, which must come before
            // the preview starts.
            camera.setParameters(parameters);
            camera.startPreview();
            imgCaptureImage.setEnabled(true);
            imgCancel.setVisibility(View.INVISIBLE);
            imgCaptureImage.setVisibility(View.VISIBLE);
            imgAccept.setVisibility(View.INVISIBLE);
            // The seek bar range matches the camera's zoom steps, so its progress maps directly to
            // a zoom index from 0 to getMaxZoom.
            seekBarCameraZoom.setMax(camera.getParameters().getMaxZoom());
            imgChangeCameraType.setVisibility(View.VISIBLE);
            seekBarCameraZoom.setVisibility(View.VISIBLE);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), RC_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Nulling the field tells startCamera and the zoom listener that no camera is open.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


    @Override
    public void onPictureTaken(byte[] b, final Camera camera) {
        // The raw JPEG is kept at full size; only the displayed bitmap is scaled down.
        bytes = b;
        surfaceView.setVisibility(View.GONE);
        imgChangeCameraType.setVisibility(View.GONE);
        seekBarCameraZoom.setVisibility(View.GONE);
        imgDisplayPreview.setVisibility(View.VISIBLE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // BitmapFactory rounds a sample size down to a power of two, so 5 acts as 4, and a
        // 4000x3000 picture decodes to 1000x750.
        options.inSampleSize = 5;
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        imgDisplayPreview.setImageBitmap(bitmap);
        imgDisplayPreview.invalidate();
        // From here only cancel and accept are usable; capture stays disabled until cancel resets
        // the screen.
        imgCancel.setEnabled(true);
        imgCaptureImage.setEnabled(false);
        imgAccept.setEnabled(true);
        imgCancel.setVisibility(View.VISIBLE);
        imgCaptureImage.setVisibility(View.INVISIBLE);
        imgAccept.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions and passes the hosting activity as the receiver
        // of its callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, getActivity());
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Run when user scroll seekbar
     */
    private void changeCameraZoom(int i) {
        // Callers must make sure camera is non-null first; onProgressChanged checks this before
        // calling here.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(i);
        camera.setParameters(parameters);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // With no open camera, the zoom and switch controls are hidden instead of the zoom being
        // changed.
        if (camera == null) {
            imgChangeCameraType.setVisibility(View.GONE);
            seekBarCameraZoom.setVisibility(View.GONE);
            return;
        }
        changeCameraZoom(i);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void releaseImageViewBitmap() {
        // Detaches the bitmap from the view before recycling it, so the view never draws a
        // recycled bitmap.
        imgDisplayPreview.setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void startCamera() {
        try {
            // A null camera means surfaceDestroyed has released it; re-registering the holder lets
            // the next surfaceCreated open a camera again.
            if (camera == null) {
                initSurfaceHolder();
            } else {
                camera.startPreview();
            }
        } catch (Exception ex) {
            // Failures are only printed, and the screen keeps its current state.
            ex.printStackTrace();
        }
    }

}
