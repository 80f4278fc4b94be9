/*
 * Checks that launching the app uploads a usage record once, retries after a failed upload, and
 * then waits for the time the server answered. The first launch goes through a proxy port that
 * nothing listens on, so the upload fails. The second launch reaches a local RecordsServer, which
 * keeps the zip as <uuid>.zip and answers now plus INTERVAL. The third launch must send nothing.
 * The "_meta_ixvolia" preferences carry uuid, launch_time and firstLaunchTime from one launch to
 * the next.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import records.RecordsServer;

@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void noProxy() {
		// System properties are shared by the whole JVM, so later tests would otherwise still send
		// HTTP through the proxy port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Starts the app from its launcher and waits until its upload task is done. */
	private static void launch() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(FristSplashActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
		// Returns only after the AsyncTasks that the launch queued have run, so the preferences
		// and the server directory already show the upload's outcome.
		Ui.finishTasks();
	}

	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Test
	public void uploadsOnceUntilTheServerAnsweredTimeAndRetriesAfterFailure() throws Exception {
		SharedPreferences meta = RuntimeEnvironment.getApplication().getSharedPreferences("_meta_ixvolia", Context.MODE_PRIVATE);
		int closedPort;
		// Binding port 0 and closing the socket at once leaves a port with no listener, so the
		// upload's connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		proxyTo(closedPort);
		launch();
		// A failed upload must leave launch_time at 0, so the next launch tries again.
		assertEquals(0, meta.getLong("launch_time", 0));

		File dir = folder.newFolder();
		RecordsServer server = new RecordsServer(0, dir);
		try {
			proxyTo(server.port());
			long before = System.currentTimeMillis();
			launch();
			long after = System.currentTimeMillis();
			String uuid = meta.getString("uuid", null);
			File[] records = dir.listFiles();
			assertEquals(1, records.length);
			assertEquals(uuid + ".zip", records[0].getName());
			long launchTime = meta.getLong("launch_time", 0);
			// The server answers currentTimeMillis plus INTERVAL while handling the request, so
			// the answer lies between before+INTERVAL and after+INTERVAL. For example, before 1000
			// and after 1500 allow 86401000 to 86401500.
			assertTrue(launchTime >= before + RecordsServer.INTERVAL && launchTime <= after + RecordsServer.INTERVAL);

			Properties information = new Properties();
			ArrayList<String> entries = new ArrayList<>();
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(records[0]))) {
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
					entries.add(entry.getName());
					// load reads only up to the end of the current entry, so the loop can still go
					// on to the next entry.
					if (entry.getName().equals("information.txt"))
						information.load(zip);
				}
			}
			assertEquals("[information.txt, RecordSystem, RecordGameData, RecordUserLog]", entries.toString());
			assertEquals(uuid, information.getProperty("uuid"));
			assertEquals("02", information.getProperty("game"));
			assertEquals("10", information.getProperty("gameVersion"));
			assertEquals("00", information.getProperty("platform"));
			assertEquals("00", information.getProperty("reserved"));
			assertEquals("1004", information.getProperty("appFileId"));
			assertEquals("26", information.getProperty("storeId"));
			assertEquals(String.valueOf(meta.getLong("firstLaunchTime", 0)), information.getProperty("firstLaunchTime"));
			assertEquals("-1", information.getProperty("dataLen"));

			// With the directory empty again, any upload on the next launch would show up as a new
			// file.
			records[0].delete();
			launch();
			assertEquals(0, dir.listFiles().length);
			// launch_time is a day ahead, so no upload takes place and the stored time stays as
			// the server answered.
			assertEquals(launchTime, meta.getLong("launch_time", 0));
		} finally {
			server.stop();
		}
	}
}
