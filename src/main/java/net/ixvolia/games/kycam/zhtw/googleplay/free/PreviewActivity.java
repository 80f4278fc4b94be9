/*
 * Camera preview screen that stacks the camera view (child 0) and a face overlay or static frame
 * image (child 1) in one FrameLayout. onCreate restores the saved frame id and passes it to
 * applyFrame. Frames 0 to 2 turn on face detection and run PreviewLoop on a background thread with
 * the frame bitmap as the overlay; any other id shows a half-transparent static frame image
 * instead. The ready flag gates the buttons: onResume sets it, and taking a picture, picking a
 * frame or opening the album clears it. The camera view, overlay and photo task are static so
 * other classes can reach them without an instance.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import app.camera.CameraPreview;
import app.camera.FaceOverlayView;
import app.camera.FrameStyle;
import app.camera.PhotoProcessTask;
import app.camera.PictureSaveCallback;
import app.camera.PreviewLoop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class PreviewActivity extends Activity
{
	private int cameraId;
	private String flashMode;

	//面判定用
	private static CameraPreview cameraPreview =null;
	private static FaceOverlayView overlayView = null;
	private Thread renderThread = null;
	/**
	 * Cleared together with interrupt() whenever the render thread is stopped; exposed through
	 * isRendering.
	 */
	private boolean rendering = false;

	private static PhotoProcessTask photoTask =null;
	private FrameLayout container;
	private ImageView previewImage;

	// フレーム用
	private int frameId;
	private int frameImageRes;
	private int frameBoxRes;
	private float zoom;
	private float offsetX;
	private float offsetY;

	private ProgressDialog progressDialog;

	/**
	 * True from onResume until an action that leaves or blocks the screen starts, which stops
	 * repeated taps.
	 */
	private boolean ready;

    public static int getCameraId(PreviewActivity activity) {
        return activity.cameraId;
    }

	public static CameraPreview getCameraPreview()
	{
		return cameraPreview;
	}

	public static int getFrameId(PreviewActivity activity)
	{
		return activity.frameId;
	}

	public static FaceOverlayView getOverlayView()
	{
		return overlayView;
	}

	public static int getFrameImageRes(PreviewActivity activity)
	{
		return activity.frameImageRes;
	}

	public static PhotoProcessTask getPhotoTask()
	{
		return photoTask;
	}

	public static int getFrameBoxRes(PreviewActivity activity)
	{
		return activity.frameBoxRes;
	}

	public static boolean isRendering(PreviewActivity activity)
	{
		return activity.rendering;
	}

	public static float getZoom(PreviewActivity activity)
	{
		return activity.zoom;
	}

	/**
	 * Returns 0 for any activity; offsetX is not used here.
	 */
	public static float getDefaultOffset(PreviewActivity activity)
	{
		return 0;
	}

	public static float getOffsetY(PreviewActivity activity)
	{
		return activity.offsetY;
	}

	public static void setPhotoTask(PhotoProcessTask photoTask) {
		PreviewActivity.photoTask = photoTask;
	}

	/**
	 * Compares by reference with the Camera.Parameters constants. This matches when flash holds
	 * those same constant objects, as onFlashButton assigns them; a string that matches none of
	 * them leaves the icon as it is.
	 */
	private void updateFlashIcon(String flash)
	{
		View flashButton = findViewById(R.id.FlashButton);
		if (flash == Camera.Parameters.FLASH_MODE_ON)
		{
			flashButton.setBackgroundResource(R.drawable.flash_on);
		} else if (flash == Camera.Parameters.FLASH_MODE_AUTO)
		{
			flashButton.setBackgroundResource(R.drawable.flash_auto);
		} else if (flash == Camera.Parameters.FLASH_MODE_OFF
				|| flash == null)
        {
            flashButton.setBackgroundResource(R.drawable.flash_off);
        }
    }

    //選択されたフレームを適用する
	private void applyFrame(int frameId)
	{
		setLoading(true);

		switch (frameId)
		{
            // Offsets are fractions of the frame size (0/480.0f is 0); frame 1 shifts vertically
            // by -0.8 and uses zoom 1.2.
            case 0:
            case 1:
            case 2:
                if (frameId == 0) {
                    offsetX = 0 / 480.0f;
                    offsetY = 0 / 480.0f;
                    zoom = 1.5f;
                    frameImageRes = R.drawable.oma480;
                    frameBoxRes = R.drawable.oma480_box;
                } else if (frameId == 1) {
                    offsetX = 0 / 480.0f;
                    offsetY = -0.8f;
                    zoom = 1.2f;
                    frameImageRes = R.drawable.popo480;
                    frameBoxRes = R.drawable.popo480_box;
                } else if (frameId == 2) {
                    //ゾンビ
                    offsetX = 0 / 480.0f;
                    offsetY = 0 / 480.0f;
                    zoom = 1.6f;
                    frameImageRes = R.drawable.zombie480;
                    frameBoxRes = R.drawable.zombie480_box;
                }
                cameraPreview.faceDetection = true;
                // Child 1 is swapped between the overlay and the static image; this needs the
                // container to already have a child at index 1, which onCreate adds.
                container.removeViewAt(1);
                container.addView(overlayView, 1);
                overlayView.ready = false;
                // A running loop is stopped first, so at most one render thread is left running
                // after a frame change.
                if (renderThread != null) {
                    rendering = false;
                    renderThread.interrupt();
                }
                if (!rendering) {
                    rendering = true;

                    overlayView.setOverlay(BitmapFactory.decodeResource(
                            getResources(), frameImageRes));

                    renderThread = new Thread(new PreviewLoop(this));
                    renderThread.start();
                }
                break;
            default:
                // Turns face detection off, clears the faces, stops the thread and puts the static
                // frame image in place of the overlay.
                cameraPreview.faceDetection = false;
                //画像描写スレッド終了
                if (renderThread != null) {
                    rendering = false;
                    overlayView.setFaces(null);
                    renderThread.interrupt();
                    renderThread = null;
                }
                container.removeViewAt(1);
                container.addView(previewImage, 1);
                break;
		}
		// frameId indexes FrameStyle.frames directly, so it must be inside that array. Alpha 127
		// of 255 draws the image at about half opacity.
		previewImage.setImageDrawable(getResources().getDrawable(FrameStyle.frames[frameId]));
		previewImage.setAlpha(127);

		setLoading(false);
	}

	private void setLoading(boolean loading)
	{
		if (loading)
		{
			progressDialog = ProgressDialog.show(this, "",
					"Loading. Please wait...", true);
		} else
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on each return to this screen, so the buttons work again after the frame picker or
		// the album.
		ready = true;
	}

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, as the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.preview);

		container = (FrameLayout) findViewById(R.id.layout_preview);

		cameraPreview = new CameraPreview(this);
		container.addView(cameraPreview, 0);
		overlayView = new FaceOverlayView(this);
		container.addView(overlayView, 1);

		previewImage = new ImageView(this);

		// Private preferences store the frame id, with 0 as the default.
		SharedPreferences settings = getSharedPreferences("FRAME_SETTING",Context.MODE_PRIVATE);
		frameId = settings.getInt("FRAME_ID", 0);
		applyFrame(frameId);

		// With fewer than two cameras the switch button is hidden.
		if (Camera.getNumberOfCameras() < 2)
		{
			View cameraSwitchButton = findViewById(R.id.CameraSwitchButton);
			cameraSwitchButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		setLoading(false);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		//画像描写スレッド終了
		if (renderThread != null) {
			rendering = false;
			renderThread.interrupt();
		}
	}

	public void onTakePictureButton(View view)
	{
		// SDカード空き容量判定　最小ファイルサイズ以下の場合処理を中断

		// readerble,writable?
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(this.getApplicationContext(), "No SD card exists", Toast.LENGTH_SHORT).show();
		}else{

		String dirPath = FrameStyle.getAppDirectory();
		File dirFile = new File(dirPath);

		if (!dirFile.exists())
		{
			dirFile.mkdir();
		}

		StatFs fs = new StatFs(dirPath);
		long blocksize = fs.getBlockSize();
		long availableblocks = fs.getAvailableBlocks();

		// 1024バイト = 1キロバイト
		long availablesize = blocksize * availableblocks / 1024;

		availablesize = availablesize / 1024; // Mバイトに単位変換

		// 空きが１MB未満ならカメラ起動に進まないエラー表示
		if (availablesize < 1)
		{
			Toast.makeText(this.getApplicationContext(), "SD card Full", Toast.LENGTH_SHORT).show();
		} else if (ready)
		{
			// ボタン多数被害を防ぐ
			ready = false;

			setLoading(true);
			try
			{
				// If takePicture throws, the dialog is dismissed and ready restored here;
				// otherwise both stay as they are for PictureSaveCallback.
				cameraPreview.camera.takePicture(null, null, new PictureSaveCallback(this));
			} catch (Exception e)
			{
				setLoading(false);

				// ボタン連打許可
				ready = true;
			}
		}
		}
	}

	public void onFrameSelectButton(View view)
	{
		if (ready)
		{
			ready = false;

			final Intent intent = new Intent();

			intent.setClass(this, FrameActivity.class);

			// Request code 2 is the one onActivityResult treats as a frame choice.
			startActivityForResult(intent, 2);
		}
	}

	public void onCameraSwitchButton(View view)
	{
		if (ready)
		{
			// 面認識をやめる
			if (renderThread != null)
			{
				overlayView.setFaces(null);
			}

			// Toggles between camera 0 and 1. selectCamera returns the id actually opened, and the
			// flash is reset to off. An exception is swallowed and leaves the toggled id in place.
			if (cameraId == 0)
			{
				cameraId = 1;
			} else
			{
				cameraId = 0;
			}
			try
			{
				cameraId = cameraPreview.selectCamera(cameraId);
				flashMode = cameraPreview.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				updateFlashIcon(flashMode);
			} catch (Exception e)
			{
			}
		}
	}

	public void onFlashButton(View view)
	{
		if (ready)
		{
			// Cycles off (or unset) to on, on to auto, and auto to off. The mode that setFlashMode
			// returns becomes flashMode.
			if (flashMode == Camera.Parameters.FLASH_MODE_OFF
					|| flashMode == null)
			{
				flashMode = Camera.Parameters.FLASH_MODE_ON;
			} else if (flashMode == Camera.Parameters.FLASH_MODE_ON)
			{
				flashMode = Camera.Parameters.FLASH_MODE_AUTO;
			} else if (flashMode == Camera.Parameters.FLASH_MODE_AUTO)
			{
				flashMode = Camera.Parameters.FLASH_MODE_OFF;
			}

			flashMode = cameraPreview.setFlashMode(flashMode);
			updateFlashIcon(flashMode);
		}
	}

	public void onAlbum(View view)
	{
		if (ready)
		{
			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			{
				Toast.makeText(this.getApplicationContext(), "No SD card exists", Toast.LENGTH_SHORT).show();
			}else{
				try{
					// A directory that cannot be listed makes listFiles return null, and the
					// resulting exception shows "SD card Error".
					File file =new File(FrameStyle.getAppDirectory());
						if(file.exists()){
							File [] files = file.listFiles();
							if(files.length > 0){
								// ボタン多数被害を防ぐ
								ready = false;
								Intent avIntent = new Intent(this, AlbumActivity.class);
								startActivity(avIntent);
							}else{
								Toast.makeText(this.getApplicationContext(), "No file exists", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(this.getApplicationContext(), "Please take pictures", Toast.LENGTH_SHORT).show();
						}
					}catch(Exception ex){
						Toast.makeText(this.getApplicationContext(), "SD card Error", Toast.LENGTH_SHORT).show();
					}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode)
		{
            // Resolves the returned content URI to a file path through the MediaStore DATA column
            // and opens the gallery with it as "filePath".
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri uri = intent.getData();

                    String[] columns = {MediaStore.Images.Media.DATA};
                    Cursor cursor = this.getContentResolver().query(uri, columns, null, null, null);

                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex(columns[0]));
                    cursor.close();

                    Intent galleryIntent = new Intent();
                    galleryIntent.setClass(this, GalleryActivity.class);
                    galleryIntent.putExtra("filePath", path);
                    this.startActivity(galleryIntent);
                }

                break;
            case 2:
                if (resultCode == RESULT_OK) {

                    // The new frame id is applied but not written back to the preferences here.
                    frameId = intent.getIntExtra("SELECT_FRAME_ID", 0);
                    applyFrame(frameId);
                }
                break;
		}
	}
}
