/*
 * Launches the app the way the launcher does, checks the splash screen's welcome text, then lets
 * three seconds of main-looper time pass so the splash starts the main activity. It then checks
 * that the home label and two menu labels equal the values in the bundled French text asset.
 * Before each test, the setup empties the text manager's static map by reflection and starts a
 * local server on port 18080; teardown stops that server.
 */
package com.brasalix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brasalix.stubs.server.StubServer;

import fr.caldano.textmanager.APTextManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// The map is static, so it outlives a test in the same process; clearing it keeps texts
		// loaded by an earlier test from answering for this one.
		Field texts = APTextManager.class.getDeclaredField("textHashMap");
		texts.setAccessible(true);
		((Map<?, ?>) texts.get(null)).clear();
		server = StubServer.start(18080);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void splashThenHomeWithTheBundledTexts() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brasalix.app");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		assertEquals(splash.getString(R.string.splashscreen_bienvenue_maj),
				((TextView) splash.findViewById(R.id.text_splashscreen_bienvenue)).getText().toString());

		// Advances the main looper's clock by three seconds so the splash screen's delayed posts
		// run; by then it has asked to start the next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		InputStream in = main.getAssets().open("apnl_strings_fr.json");
		// The "\\A" delimiter makes the whole asset one token, read as a single JSON object.
		JSONObject asset = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		assertEquals(asset.getString("home_je_cherche"),
				((TextView) main.findViewById(R.id.text_home_cherche_commerce)).getText().toString());
		assertEquals(asset.getString("menu_recherche"), MainActivity.textRecherche.getText().toString());
		assertEquals(asset.getString("menu_espace_pro"), MainActivity.textEspacePro.getText().toString());
	}
}
