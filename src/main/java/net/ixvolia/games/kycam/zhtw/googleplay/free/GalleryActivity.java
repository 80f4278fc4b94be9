/*
 * Shows the pictures in the app directory in a horizontal gallery with a position counter, and
 * lets the user delete, share or go to the album. onCreate gets its starting picture from the
 * intent in one of two ways: it writes JPEG bytes from the intent to a new file, or it takes a
 * file name from the intent. It then lists, filters and sorts the directory into pictures and
 * selects the entry with a matching name. The static helpers expose selectedIndex, the list,
 * counter refresh and deletion to the listener objects that are given this activity. deletePicture
 * keeps disk, list, adapter, counter and button visibility in step.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import app.camera.FileImageAdapter;
import app.camera.FileNameComparator;
import app.camera.FlingLimitedGallery;
import app.camera.FrameStyle;
import app.camera.GalleryCancelListener;
import app.camera.GalleryDeleteListener;
import app.camera.GalleryFinishListener;
import app.camera.GalleryItemSelectListener;
import app.camera.KyFileFilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class GalleryActivity extends Activity implements
		Animation.AnimationListener {

	private FlingLimitedGallery galleryView;
	private FileImageAdapter adapter;

	/**
	 * Position in pictures of the shown item; set in onCreate from the matching file name,
	 * otherwise left at its default of 0, and changed later through setSelectedIndex.
	 */
	private int selectedIndex;

	private ProgressDialog progressDialog;
	/**
	 * Raw list of File objects, sorted by FileNameComparator. The same instance is passed to the
	 * adapter, so removing an entry and calling notifyDataSetChanged updates the gallery.
	 */
	private ArrayList pictures=new ArrayList();
	/**
	 * Cleared while a share chooser is being started so repeated taps do nothing.
	 */
	private boolean enabled=true;

	/**
	 * Returning false means no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return false;
	}

	private static final int DIALOG_CONFIRM_DELETE=0;
	private static final int DIALOG_PICTURE_LOAD_ERROR=1;

	/**
	 * Back finishes the activity and consumes the key; every other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result=true;

			finish();
		} else {
			result=super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Both dialogs are non-cancelable, so the user has to pick a button. OK on the load error goes
	 * to GalleryFinishListener, and yes or no on the delete prompt goes to the delete or cancel
	 * listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		Resources res = this.getResources();
		AlertDialog.Builder builder = null;
		switch(id){
		case DIALOG_PICTURE_LOAD_ERROR:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(res.getString(R.string.picture_load_error))
			.setCancelable(false)
			.setPositiveButton(res.getString(R.string.ok), new GalleryFinishListener(this));
			dialog = builder.create();
			break;

		case DIALOG_CONFIRM_DELETE:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(res.getString(R.string.delete_confirm))
			.setCancelable(false)
			.setPositiveButton(res.getString(R.string.yes), new GalleryDeleteListener(this))
			.setNegativeButton(res.getString(R.string.no), new GalleryCancelListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}

		return dialog;
	}


	public static int getSelectedIndex(GalleryActivity galleryActivity) {
		return galleryActivity.selectedIndex;
	}

	/**
	 * Builds "position/total" from a zero-based index, for example index 2 of 5 pictures gives
	 * "3/5". With an empty list it shows the default string resource instead; index is not checked
	 * against the size here.
	 */
	private void updateCounter(int index)
	{
		String text=getResources().getString(R.string.defalut_gallery_num );
		if (pictures.size()!=0) text = new StringBuilder().append(index+1).append( "/").append(pictures.size()).toString();
		TextView counter = (TextView) findViewById(R.id.text_picture_num);
		counter.setText(text);
	}

	public static void setSelectedIndex(GalleryActivity galleryActivity, int index) {
		galleryActivity.selectedIndex = index;
	}


	/**
	 * The list, counter and adapter change only when File.delete returns true. The counter reuses
	 * the current selectedIndex, which this method does not change. For example, deleting the only
	 * picture leaves a size of 0, so the empty label is shown and the delete, share and album
	 * buttons are hidden.
	 */
	public static void deletePicture(GalleryActivity galleryActivity, File selectedFile) {
		//写真ファイルを削除
		if (selectedFile.delete()) {
			galleryActivity.pictures.remove(selectedFile);
			galleryActivity.updateCounter(galleryActivity.selectedIndex);

			galleryActivity.adapter.notifyDataSetChanged();

			//ファイルが存在しない場合(枚数が０の場合)は削除ボタンを表示しない。
			if(galleryActivity.pictures.size() == 0) {

				galleryActivity.setEmptyViewVisible(true);

				//削除ボタンを非表示にする
				View deleteButton = galleryActivity.findViewById(R.id.button_delete);
				deleteButton.setVisibility(View.INVISIBLE);
			

				//共有ボタンを非表示にする
				View shareButton = galleryActivity.findViewById(R.id.button_share);
				shareButton.setVisibility(View.INVISIBLE);

				//アルバムボタンを非表示にする
				View albumButton = galleryActivity.findViewById(R.id.button_album);
				albumButton.setVisibility(View.INVISIBLE);
			}else{
				
				galleryActivity.setEmptyViewVisible(false);

				//削除ボタンを表示する
				View deleteButton = galleryActivity.findViewById(R.id.button_delete);
				deleteButton.setVisibility(View.VISIBLE);
			
				//共有ボタンを表示する
				View shareButton = galleryActivity.findViewById(R.id.button_share);
				shareButton.setVisibility(View.VISIBLE);
				
				//アルバムボタンを表示する
				View albumButton = galleryActivity.findViewById(R.id.button_album);
				albumButton.setVisibility(View.VISIBLE);
				
			}
				
			// Asking the media scanner to scan the deleted file makes other apps stop showing it.
			galleryActivity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(selectedFile)));
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so the label keeps its place in the layout.
	 */
	private void setEmptyViewVisible(boolean visible) {
		View noPictureField=findViewById(R.id.text_no_gallery);
		noPictureField.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Returns the field itself, so a caller that changes it changes the adapter's data too.
	 */
	public static ArrayList getPictures(GalleryActivity galleryActivity) {
		return galleryActivity.pictures;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	public static void refreshCounter(GalleryActivity galleryActivity, int selectedIndex) {
		galleryActivity.updateCounter(selectedIndex);
	}

	/**
	 * Shows an indeterminate progress dialog. Hiding when none is shown does nothing, so repeated
	 * calls with false are harmless.
	 */
	private void setLoading(boolean loading){
		if (loading){
			progressDialog=ProgressDialog.show(this, "", "Loading. Please wait...", true);
		} else{
			if (progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery);
		//読み込み中ダイアログを開始
		setLoading(true);
        // In the byteArray case this holds only the bare file name, which is what is later
        // compared with File.getName; in the filePath case it holds the extra exactly as given.
        String filepath = "";

        // An intent with no extras at all ends the activity at once.
        if (getIntent().getExtras() != null) {
			if (getIntent().hasExtra("byteArray")) {
		   		byte[] jpegdata = getIntent().getByteArrayExtra("byteArray");

				Date date=new Date();
				SimpleDateFormat dateFormatter=new SimpleDateFormat("yyyyMMddkkmmss");

				// The name is "ky_", then the date and time formatted as year, month, day, 1-24
				// hour, minute and second, then ".jpg".
				String filename = String.format("%s.jpg", "ky_"+
						dateFormatter.format(date));
				filepath = filename;
				File file = new File(FrameStyle.getAppDirectory(), filename);

				// If the write fails, finish() is called but does not leave onCreate, so the
				// directory listing below still runs.
				try {
					FileOutputStream fileoutputstream =
							new FileOutputStream(file);
					fileoutputstream.write(jpegdata);
					fileoutputstream.close();
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(file)));

				} catch (Exception e) {
					finish();
				}
		   	}else if (getIntent().hasExtra("filePath")) {
		   		filepath = getIntent().getExtras().getString("filePath");
		   	}else {
		   		finish();
		   	}

			String dirPath;

			//保存先フォルダが無い場合、新規作成する
			dirPath = FrameStyle.getAppDirectory();
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				//保存先フォルダが無い場合、新規作成する
				if (!dirFile.mkdir()) {
					//フォルダの作成に失敗
					showDialog(DIALOG_PICTURE_LOAD_ERROR);
					return;
				}
			}

			//------------------------
			//ギャラリー作成処理
			//------------------------

			//保存先フォルダからファイルを検索
			File [] tmpPics = dirFile.listFiles(new KyFileFilter(this));

			//ファイルリスト作成
			if (tmpPics != null) {
				for (int i=0; i<tmpPics.length; i++) {
					//インスタンス変数 pictures に全てのファイルを取得
					pictures.add(tmpPics[i]);
				}

				//ソートを実行する。
				Collections.sort(pictures, new FileNameComparator());

				//選択範囲設定

				for (int i = 0; i < pictures.size(); i++) {
					if (filepath.equals(((File) pictures.get(i)).getName())) {
						selectedIndex = i;
					}
				}

				//ギャラリー表示

				DisplayMetrics metrics=new DisplayMetrics();
				Display defaultDisplay = getWindowManager().getDefaultDisplay();
				defaultDisplay.getMetrics(metrics);

				setEmptyViewVisible(pictures.size()==0);

				adapter=new FileImageAdapter(this,pictures);

				galleryView = new FlingLimitedGallery(this);
				galleryView.setAdapter(adapter);
				galleryView.setSpacing((int)(metrics.density*5));
				galleryView.setSelection(selectedIndex);
				galleryView.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				galleryView.setOnItemSelectedListener(new GalleryItemSelectListener(this));
				FrameLayout frameLayoutGallery = (FrameLayout) findViewById(R.id.layout_gallery);
				// Inserted as child 0, so the gallery is drawn first and the layout's other views
				// sit on top of it.
				frameLayoutGallery.addView(galleryView, 0);

				galleryView.resetFlingLimit(0.0f);

				// The progress dialog is dismissed here only, on the branch that built the
				// gallery.
				setLoading(false);
			} else {
				//描画失敗メッセージ
				showDialog(DIALOG_PICTURE_LOAD_ERROR);
			}
		} else {
			finish();
		}
	}

	/**
	 * Finishing after starting the album means back from the album does not return here.
	 */
	public void onAlbum(View view) {
		if(enabled){
			Intent albumIntent = new Intent(this,AlbumActivity.class);
			startActivity(albumIntent);
			finish();
		}
	}

	public void onClose(View view) {
		if(enabled){
			finish();
		}
	}

	public void onDelete(View view) {
		if(enabled){
			showDialog(DIALOG_CONFIRM_DELETE);
		}
	}

	/**
	 * enabled is cleared while the chooser is being started and restored on both the success path
	 * and the failure path. A missing or unreadable picture is ignored without a message.
	 */
	public void onShare(View view) {
		if(enabled){
			enabled=false;
			try {
				// An empty list or an out-of-range index throws here and is caught.
				File photoFile = (File) pictures.get(selectedIndex);

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/jpg");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(photoFile));

				shareIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.mail_body));

				// A null title leaves the chooser's default title in place.
				startActivity(Intent.createChooser(shareIntent, null));

				enabled=true;
			} catch (Exception e) {
				//写真ファイルが読み込めない場合は何もしない
				enabled=true;
			}

		}
	}
}
