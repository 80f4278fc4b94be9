/*
 * Collects install and app details into a properties file and uploads record archives over HTTP.
 * RecordTask drives the sequence: writeInfoFile, writeZipEntry and writeEmptyEntry fill a zip, and
 * uploadFile posts it as multipart form data and returns the reply. context and uploading are
 * shared with RecordTask, and the single task made in the constructor is started through
 * startUpload.
 */
package app.camera;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 紀錄檔案上傳器<br>
 * 將紀錄使用的檔案進行上傳至伺服器。
*/
public final class RecordUploader {

	Context context;

	/**
	 * Set by startUpload and cleared by RecordTask.onPostExecute on the main thread.
	 */
	boolean uploading;
	
	private AsyncTask uploadTask;

	public RecordUploader(Context context) {
		uploading = false;
		uploadTask = new RecordTask(this);
		this.context = context;
	}

	private String readMetaData(String key, String defaultValue) {
		String s;
	    try {
	    	ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        // A key with no value makes toString throw, which the empty catch swallows, so
	        // defaultValue is returned whenever the value cannot be read.
	        if (ai != null && ai.metaData != null) 
	        	defaultValue = ai.metaData.get(key).toString();
		} catch (Exception e) {
		}
	    s = defaultValue;
	    Log.d("PRADA", ">>>@@@ " + key + " : " + s);
	    return s;
	}
	
	static void writeZipEntry(String entry, InputStream inputStream, ZipOutputStream out) throws IOException {
		ZipEntry zipEntry = new ZipEntry(entry);
		out.putNextEntry(zipEntry);
		// The buffer is sized from available() and filled by a single read. The input stream is
		// closed here, but out stays open for further entries.
		byte[] data = new byte[inputStream.available()];
		inputStream.read(data);
		inputStream.close();
		out.write(data); 
	    out.closeEntry();
	}
	
	private void logMetaData() {
	    try {
	    	ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        if (ai != null && ai.metaData != null) {
	        	Iterator<String> i = ai.metaData.keySet().iterator();
	        	while(i.hasNext()) {
	        		String key = i.next();
	        		Log.d("PRADA", ">>>>>>>>>>" + key + " : " + ai.metaData.get(key));
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	File writeInfoFile(File target) {
		Properties information = new Properties();
		logMetaData();
		// The uuid and firstLaunchTime are created once and saved in shared preferences, so every
		// later report repeats the same values.
		String uuidStr = context.getSharedPreferences("_meta_ixvolia", Context.MODE_PRIVATE).getString("uuid", null);
		if( uuidStr == null ) {
			uuidStr = UUID.randomUUID().toString();
			context.getSharedPreferences("_meta_ixvolia", Context.MODE_PRIVATE).edit().putString("uuid", uuidStr).commit();
		}
		information.put("uuid", uuidStr);
		information.put("game", "02");
		information.put("gameVersion", "10");
		information.put("platform", "00");
		information.put("reserved", "00");

		Log.d("PRADA", ">>> get INFO_PARAM_APP_ID ");
		information.put("appFileId", readMetaData("jblend_cms_outboundID","1004"));
		information.put("storeId", readMetaData("jblend_cms_appStoreID","26"));
		
		long firstLaunchTime = context.getSharedPreferences("_meta_ixvolia", Context.MODE_PRIVATE).getLong("firstLaunchTime", 0);
		if( firstLaunchTime == 0 ) {
			firstLaunchTime = System.currentTimeMillis();
			context.getSharedPreferences("_meta_ixvolia", Context.MODE_PRIVATE).edit().putLong("firstLaunchTime", firstLaunchTime).commit();
		}
		String firstLaunchTimeStr = String.valueOf(firstLaunchTime);
		information.put("firstLaunchTime", "" + firstLaunchTimeStr);
		information.put("dataLen", "-1");

		// Written as _tmp in the target directory and returned even if writing failed.
		File temp = new File(target, "_tmp");
		try {
			FileOutputStream out = new FileOutputStream(temp);
			information.store(out, null);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temp;
	}

	public final synchronized void startUpload() {
		// synchronized so two callers cannot both see uploading as false and both start the task.
		if( uploading == false ) {
			uploading = true;
			uploadTask.execute();
		}
	}

	void writeEmptyEntry(String entry, ZipOutputStream out) {
		InputStream emptyStream;
		try {
			// The entry gets a single zero byte; the zero-length fallback is used only if creating
			// that array throws.
			byte[] emptyData = new byte[1];
			emptyStream = new ByteArrayInputStream(emptyData);
		} catch (Exception e) {
			emptyStream = new ByteArrayInputStream(new byte[0]);
		}
		try {
			writeZipEntry(entry, emptyStream, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 以 multipart/form-data 上傳檔案，回傳伺服器的回應內容
	String uploadFile(File file) {
		// Stays null, and is returned as null, when any step fails before the reply body has been
		// read.
		String response = null;
		try {
			String boundary = "*****";
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			int maxBufferSize = 1*1024*1024;
			try {
				FileInputStream f = new FileInputStream(file);
				URL url = new URL("http://records.example/cerberus/recorder/");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
				dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
				// Part header with the file's path as filename, then a blank line before the
				// content.
				dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + file.getPath() +"\"" + lineEnd);
				dataOutputStream.writeBytes(lineEnd);

		        int bytesAvailable = f.available();

		        // Copies in chunks of at most 1 MiB sized by available(). E.g. a 2.5 MiB file goes
		        // as 1, 1 and 0.5 MiB; then available() is 0, the zero-byte read returns 0 and the
		        // loop ends.
		        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
		        byte[] buffer = new byte[bufferSize];

		        int bytesRead = f.read(buffer, 0, bufferSize);
		        while (bytesRead > 0)  {
					dataOutputStream.write(buffer, 0, bytesRead);
					bytesAvailable = f.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = f.read(buffer, 0, bufferSize);
				}
				// The part ends with CRLF and the closing delimiter, the boundary between two
				// hyphen pairs.
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				// Asking for the response code completes the request; the body is then read byte
				// by byte and returned as a string.
				int serverResponseCode = connection.getResponseCode();
				Log.d("PRADA", " >>>> response code : " + serverResponseCode);
				BufferedInputStream is = new BufferedInputStream(connection.getInputStream());
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				int ch;
				while(true) {
					ch = is.read();
					if (ch == -1) break;
					result.write(ch); 
				}
				Log.d("PRADA", " >>>> response body : " + result.toString());
				response = result.toString();
				f.close();
				dataOutputStream.flush();
				dataOutputStream.close();
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				return response;
			}
		} catch(Throwable e) {
			return response;
		}
	}

}
