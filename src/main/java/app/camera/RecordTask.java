/*
 * Builds and sends a record archive on a background thread for RecordUploader. If the current time
 * is past the stored launch_time, it writes the information file into the cache directory and zips
 * it with three one-byte placeholder entries. It then uploads the zip and stores the server's
 * reply, parsed as a number, as the next launch_time. onPostExecute clears the uploading flag that
 * startUpload set.
 */
package app.camera;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * 執行上傳行為<br>
 * 由報表上傳器產生，使用它本身進行檔案上傳至伺服器。
*/
final class RecordTask extends AsyncTask {

	RecordTask(RecordUploader uploader) {
		this.uploader = uploader;
	}

	private Void runUpload() {
		// Any exception escaping the steps below is logged, and launch_time is then left as it
		// was.
		try {
			// 只有超過上次伺服器回傳的時間後才會上傳
			long launchTime = uploader.context.getSharedPreferences("_meta_ixvolia", Context.MODE_PRIVATE).getLong("launch_time", 0);
			// launch_time defaults to 0, so the first run always uploads.
			boolean checkLaunchTime = System.currentTimeMillis() > launchTime;
			Log.d("PRADA", " >>>>> check launch time " + launchTime + " = " + checkLaunchTime);
			if( checkLaunchTime == true ) {
				File tempDir = uploader.context.getCacheDir();
				tempDir.deleteOnExit();
				if( !tempDir.exists() )
					tempDir.mkdir();
				Log.d("PRADA", " >>>>>>>>>> tempDir : " + tempDir.canRead() + " : " + tempDir.canWrite());
				File information = uploader.writeInfoFile(tempDir);
				information.deleteOnExit();
				File zipFile = new File(tempDir, "record.zip");
				Log.d("PRADA", " >>>>>>>>>> zipFile : " + zipFile.canRead() + " : " + zipFile.canWrite()); 
				zipFile.deleteOnExit();
				ZipOutputStream out = null;
				try {
					out = new ZipOutputStream(new FileOutputStream(zipFile));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					RecordUploader.writeZipEntry("information.txt", new FileInputStream(information), out);
				} catch (IOException e) {
					e.printStackTrace();
				}
				uploader.writeEmptyEntry("RecordSystem", out);
				uploader.writeEmptyEntry("RecordGameData", out);
				uploader.writeEmptyEntry("RecordUserLog", out);
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				String saveNextUpdateTimeStr = uploader.uploadFile(zipFile);
				long saveNextUpdateTime = 0;
				try {
					// A reply that is not a number leaves 0, which is stored and makes the next
					// run upload again.
					saveNextUpdateTime = Long.parseLong(saveNextUpdateTimeStr);
				} catch(Exception e) {
					e.printStackTrace();
				}
				Log.d("PRADA", saveNextUpdateTimeStr + " >>>>>> saveNextUpdateTime " + saveNextUpdateTime);
				uploader.context.getSharedPreferences("_meta_ixvolia", Context.MODE_PRIVATE).edit().putLong("launch_time", saveNextUpdateTime).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("PRADA", " >>>>>> end of doInBackground ");
		return null;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		return runUpload();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Log.d("PRADA", " >>>>>> end of sending ");
		uploader.uploading = false;
	}

	@Override
	protected final void onProgressUpdate(Object values[]) {
	}

	private RecordUploader uploader;
}
