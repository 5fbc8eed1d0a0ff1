package fr.caldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import fr.caldano.stats.APStats;
import fr.caldano.test.DemoAppsPanelActivity;
import fr.caldano.textmanager.APTextManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The SDK as the app joins it: configuration, texts, stats and push. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

	private HttpServer server;
	/**
	 * Filled on the server's threads and read by the test thread; a LinkedBlockingQueue is safe
	 * for both.
	 */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	/**
	 * Changed by a test before the request it answers; starts as an empty JSON object.
	 */
	private String texts = "{}";

	@Before
	public void setUp() throws Exception {
		// Static state of an earlier test would skip the configuration and the text loading.
		field(DemoAppsPanelActivity.class, "appsPanel").set(null, null);
		((Map<?, ?>) field(APTextManager.class, "textHashMap").get(null)).clear();
		// A backlog of 0 lets the system choose its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The body is read byte by byte to the end of the stream, so a POST's form data is
			// kept whole.
			for (int b; (b = in.read()) != -1;) body.write(b);
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(query + "|" + body.toString("UTF-8"));
			// One encoded action value gets the texts, every other request the body "OK".
			byte[] answer = (query.contains("action=Z2V0c3RyaW5ncw==") ? texts : "OK").getBytes("UTF-8");
			// The exact length is sent, so the client gets a fixed-length body.
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
		});
		server.start();
	}

	@After
	public void tearDown() {
		// stop(0) closes at once without waiting for open exchanges.
		server.stop(0);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private String request(String action) throws InterruptedException {
		// Each poll waits up to 10 seconds; non-matching requests are consumed and dropped, and 10
		// silent seconds end the search with an AssertionError.
		for (String r; (r = requests.poll(10, TimeUnit.SECONDS)) != null;) {
			// The action is compared in the form the SDK encodes it, as it appears in the raw
			// query.
			if (r.contains("action=" + fr.caldano.utils.Base64.encodeStrtoStr(action))) return r;
		}
		throw new AssertionError("no " + action + " request");
	}

	@Test
	public void demoConfiguresTheSdkFromItsAnnotation() throws Exception {
		Robolectric.buildActivity(DemoAppsPanelActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();

		assertEquals("YOUR_APP_NAME", Parameters.getAppName());
		assertEquals("WU1FIq7SUSAbJ0YT", Parameters.getAppKey());
		SharedPreferences pref = app.getSharedPreferences("appspanel.pref", 0);
		assertEquals("YOUR_APP_KEY", pref.getString("app_key", null));
		assertEquals("DemoAppsPanelActivity", pref.getString("app_classepush", null));
		assertEquals("0000", pref.getString("senderID", null));
		assertTrue(pref.contains("start_timestamp"));
		// The base URL puts key, deviceuid, action and format in that order, each value encoded
		// except the device id.
		assertEquals("http://127.0.0.1:18080/index.php?key=WU1FIq7SUSAbJ0YT&deviceuid=" + Parameters.getDeviceUID()
				+ "&action=dGVzdA==&format=YmFzZTY0", AppsPanel.getBaseUrl("test", new java.util.HashMap<String, String>(), "base64"));
	}

	@Test
	public void textsComeFromTheAssetThenFromTheServerCopy() throws Exception {
		// A server text with accents, to check that the UTF-8 answer is decoded.
		texts = "{\"keytest\":\"Texte du serveur \u00e9t\u00e9\"}";
		Robolectric.buildActivity(DemoAppsPanelActivity.class).setup();
		// Right after setup a text for the key already exists, before the server's copy is
		// applied.
		assertNotNull(APTextManager.stringForKey("keytest"));
		assertTrue(request("getstrings").contains("&lang=ZnI="));

		// The download is saved, then parsed over the asset's texts.
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 10000;
		// Sleeps and idles the main looper by turns, up to 10 seconds, so work posted to it after
		// the download can run.
		while (!"Texte du serveur \u00e9t\u00e9".equals(APTextManager.stringForKey("keytest")) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Texte du serveur \u00e9t\u00e9", APTextManager.stringForKey("keytest"));
		// The downloaded texts are saved under the language-specific file name.
		assertTrue(app.getFileStreamPath("apnl_strings_fr.json").exists());

		// A saved copy is read before the asset.
		((Map<?, ?>) field(APTextManager.class, "textHashMap").get(null)).clear();
		try (FileOutputStream out = app.openFileOutput("apnl_strings_fr.json", Context.MODE_PRIVATE)) {
			out.write("{\"keytest\":\"copie\"}".getBytes("UTF-8"));
		}
		texts = "not json";
		APTextManager.setTextHashMap(app, "fr");
		assertEquals("copie", APTextManager.stringForKey("keytest"));
	}

	@Test
	public void closingSendsTheRecordedStats() throws Exception {
		ActivityController<DemoAppsPanelActivity> demo = Robolectric.buildActivity(DemoAppsPanelActivity.class).setup();
		// The accented name with & and + checks that the path survives the form encoding of the
		// sent data.
		APStats.registerPathInAppsPanel(demo.get(), "Caf\u00e9 & th\u00e9 + pain", "change view");
		// Pausing and stopping the demo is what sends the stats.
		demo.pause().stop();

		String stats = request("stats");
		// The data follows "|data=", 6 characters after its start.
		String data = stats.substring(stats.indexOf("|data=") + 6);
		// The form value is URL-decoded before being read as a JSON array of open, event and
		// parcours entries.
		org.json.JSONArray sent = new org.json.JSONArray(java.net.URLDecoder.decode(data, "UTF-8"));
		assertEquals(1, sent.getJSONObject(0).getJSONArray("open").length());
		assertEquals("action1", sent.getJSONObject(1).getJSONArray("event").getJSONArray(0).getString(1));
		org.json.JSONArray paths = sent.getJSONObject(2).getJSONArray("parcours"), path = paths.getJSONArray(1);
		assertEquals("vue1", path.getString(1));
		assertEquals("vue2", path.getString(2));
		// The last path entry is the one registered above, with its special characters intact.
		assertEquals("Caf\u00e9 & th\u00e9 + pain", paths.getJSONArray(paths.length() - 1).getString(2));
		// Sent stats are not sent again.
		long end = System.currentTimeMillis() + 5000;
		while (APStats.eventArray.size() > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
		assertEquals(0, APStats.eventArray.size());
		assertTrue(!RuntimeEnvironment.getApplication().getFileStreamPath("event").exists());
	}

	@Test
	public void pushPayloadBecomesANotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// appspanel.pref gets an app name and key before the service handles the message.
		app.getSharedPreferences("appspanel.pref", 0).edit().putString("app_name", "Demo").putString("app_key", "k").commit();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Bonjour##http://example.com/offre##1");
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, push).create().get();

		// onMessage is called directly, without startCommand.
		service.onMessage(app, push);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under id 1.
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals("Bonjour", notification.tickerText.toString());
		assertEquals(fr.caldano.push.Webview.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The push URL is stored both in "purl" and in "pers".
		assertEquals("http://example.com/offre", app.getSharedPreferences("purl", 0).getString("url", null));
		assertEquals("http://example.com/offre", app.getSharedPreferences("pers", 0).getString("url", null));
	}
}
