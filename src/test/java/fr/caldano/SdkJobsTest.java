/*
 * Runs the SDK's pieces under Robolectric against a StubServer on port 18080. Covered are the
 * position read on resume, push registration, opening a push and loading its page, the rating
 * dialog, the relay screen, and the XML handlers and tools. setUp clears static fields that an
 * earlier test may have set. It also names AndroidSaxParserFactory in the JAXP system property, so
 * every SAXParserFactory.newInstance() in the SDK and in parse() yields namespace-aware parsers,
 * until tearDown clears it. Push checks go through push(), which broadcasts a C2DM RECEIVE intent,
 * runs the started service with runPushService() and reads notification id 1; received() looks for
 * a tracked call in server.suivis().
 */
package fr.caldano;

import static com.brasalix.app.Appli.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.SplashScreenForPushActivity;
import com.brasalix.stubs.server.StubServer;

import fr.caldano.getutorial.TutorialHandler;
import fr.caldano.hasmess.MessHandler;
import fr.caldano.pub.DownloadImageTask;
import fr.caldano.pub.PubHandler;
import fr.caldano.push.Webview;
import fr.caldano.sondage.ParseurSondage;
import fr.caldano.sondage.Sondage;
import fr.caldano.test.DemoAppsPanelActivity;
import fr.caldano.test.Relais;
import fr.caldano.tools.SAXParseur;
import fr.caldano.utils.Base64;
import fr.caldano.vote.CustomAlertDialog;
import fr.caldano.vote.Vote;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

/** The SDK's jobs as the app and its demo join them, with the server stand-in: position, push, rating, relay, parsers. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Static state of an earlier test would skip building the panel (and its push registration) or keep a position.
		MainActivity.appsPanel = null;
		AppsPanel.maLocation = null;
		// The field is private and static, so it is opened by reflection and set on a null
		// instance.
		Field demo = DemoAppsPanelActivity.class.getDeclaredField("appsPanel");
		demo.setAccessible(true);
		demo.set(null, null);
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start(18080);
		// SAXParserFactory.newInstance() reads this property before any other lookup, so it builds
		// AndroidSaxParserFactory through its public no-argument constructor.
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so later tests in the same JVM get the default factory again.
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
	}

	/** The platform's SAX parsers as Android's: namespace-aware, so handlers get local names (the JVM's are not). */
	public static class AndroidSaxParserFactory extends SAXParserFactory {
		/**
		 * newDefaultInstance() gives the JDK's built-in factory without reading the system
		 * property; newInstance() here would build this class again and recurse.
		 */
		private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

		public AndroidSaxParserFactory() {
			// With namespace awareness on, SAX handlers receive element names as localName;
			// without it the JDK's parser may leave localName empty and fill only qName.
			jvm.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			// The parser comes from the wrapped factory, so it carries the namespace setting made
			// in the constructor.
			return jvm.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			jvm.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return jvm.getFeature(name);
		}
	}

	/** Runs the push service on the intent that the GCM receiver passed on (the next one with this action). */
	private Intent runPushService(String action) throws Exception {
		// Idling the main looper lets the broadcast's receiver run and record the service it
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		// Started services are taken from the shadow's queue one by one; those with another action
		// are dropped until one matches or the queue is empty.
		do i = shadowOf(app).getNextStartedService(); while (i != null && !action.equals(i.getAction()));
		assertNotNull("no " + action, i);
		// Flags 0 and start id 1 for the single command this helper sends.
		Robolectric.buildService(com.brasalix.app.GCMIntentService.class, i).create().startCommand(0, 1);
		return i;
	}

	/** Sends the payload as the push service would and returns its notification once shown. */
	private Notification push(String payload) throws Exception {
		// The intent carries the app's package as its category and the payload under the "message"
		// extra.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", payload));
		runPushService("com.google.android.c2dm.intent.RECEIVE");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ticker is the part before the first "##": for "Nouvelle offre##0##0##id_magasin:1"
		// it is "Nouvelle offre".
		String text = payload.split("##")[0];
		// Waiting for this payload's ticker, not just for notification 1, keeps a notification
		// left by an earlier push in the same test from being taken.
		until(() -> shadowOf(nm).getNotification(1) != null && text.equals(shadowOf(nm).getNotification(1).tickerText));
		return shadowOf(nm).getNotification(1);
	}

	private boolean received(String action, String message) {
		// A tracked entry matches when it starts with the action and a space and ends with a space
		// and the message, e.g. "trackpushappopen ... Nouvelle offre".
		for (String s : server.suivis()) if (s.startsWith(action + " ") && s.endsWith(" " + message)) return true;
		return false;
	}

	@Test
	public void resumeKeepsThePhonesLastPosition() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// No last known position has been given to the shadow LocationManager yet, so the field
		// stays null after setup.
		assertNull(AppsPanel.maLocation);

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(45.7640);
		l.setLongitude(4.8357);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// The position is read again on resume, once the GPS provider is enabled with a last known
		// location.
		main.pause().resume();
		assertEquals(45.7640, AppsPanel.maLocation.getLatitude(), 1e-9);
		assertEquals(4.8357, AppsPanel.maLocation.getLongitude(), 1e-9);
	}

	@Test
	public void theAppsStartRegistersTheDeviceForPush() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent registration = runPushService("com.google.android.c2dm.intent.REGISTRATION");

		// Exactly one device must reach the server after the registration service ran.
		until(() -> server.devices().size() == 1);
		JSONObject device = server.devices().values().iterator().next();
		assertNotNull(registration.getStringExtra("registration_id"));
		// The id sent to the server is the one the registration intent carried.
		assertEquals(registration.getStringExtra("registration_id"), device.getString("regid"));
		assertEquals("1.0", device.getString("appversion"));
		assertEquals("YOUR_APP_KEY", device.getString("key"));
	}

	@Test
	public void openingAPushAndLoadingItsPageReachTheServer() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The notification's content intent is opened as the push splash activity, which must
		// report the opening to the server.
		Intent open = shadowOf(push("Nouvelle offre##0##0##id_magasin:1").contentIntent).getSavedIntent();
		Robolectric.buildActivity(SplashScreenForPushActivity.class, open).setup();
		until(() -> received("trackpushappopen", "Nouvelle offre"));

		// The second field here is a URL, so the notification opens Webview on that URL.
		Intent page = shadowOf(push("Nos conditions##http://127.0.0.1:18080/index.php?action=aW5mbw==&data1=Y2d1##0").contentIntent)
				.getSavedIntent();
		WebView web = (WebView) Robolectric.buildActivity(Webview.class, page).setup().get().findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:18080/index.php?action=aW5mbw==&data1=Y2d1", shadowOf(web).getLastLoadedUrl());
		// No page engine here: the page's load ends as a WebView reports it.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		until(() -> received("trackpushurlload", "Nos conditions"));
	}

	@Test
	public void ratingSettingsComeFromTheServerAndTheDialogOpensTheStore() throws Exception {
		DemoAppsPanelActivity demo = Robolectric.buildActivity(DemoAppsPanelActivity.class).setup().get();
		List<Vote> votes = SAXParseur.getVote();
		assertEquals(1, votes.size());
		Vote vote = votes.get(0);
		// All six fields are joined into one string, so a mismatch shows every value at once.
		assertEquals("1 3 5 Noter Jamais Plus tard", String.join(" ", vote.getIsActive(), vote.getFirstTime(),
				vote.getFrequency(), vote.getTxtBtnNoter(), vote.getTxtBtnJms(), vote.getTxtBtnLater()));

		CustomAlertDialog builder = new CustomAlertDialog(demo, 0);
		builder.setTitle(vote.getTxtNote(), Color.BLACK);
		// The package name given with the button text is what the store link below is built from.
		builder.setCustomPosButton(demo.getPackageName(), vote.getTxtBtnNoter());
		AlertDialog dialog = builder.show();
		assertEquals("Noter", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's work so the started activity is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.brasalix.app", shadowOf(demo).getNextStartedActivity().getDataString());
		// After the click, "aVoter" in the "pref" preferences is true.
		assertTrue(demo.getSharedPreferences("pref", 0).getBoolean("aVoter", false));
	}

	@Test
	public void relayShowsItsLayoutThenOpensTheDemo() throws Exception {
		Relais relais = Robolectric.buildActivity(Relais.class).setup().get();
		assertNotNull(relais.findViewById(R.id.fragment_header));
		// Right after setup the relay has started nothing.
		assertNull(shadowOf(relais).getNextStartedActivity());

		// One second of main-looper time passes, after which the demo activity must have been
		// started and the relay be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(DemoAppsPanelActivity.class.getName(), shadowOf(relais).getNextStartedActivity().getComponent().getClassName());
		assertTrue(relais.isFinishing());
	}

	private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		// newInstance() picks AndroidSaxParserFactory through the property set in setUp, so
		// handlers see local names as on Android.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler;
	}

	@Test
	public void parsersAndToolsFillTheirFields() throws Exception {
		ConfigurationHandler conf = parse(new ConfigurationHandler(), "<root><NAME_APP>brasalix</NAME_APP><APP_KEY>cle</APP_KEY>"
				+ "<AdEnabled>0</AdEnabled><PollEnabled>1</PollEnabled><LocationEnabled>1</LocationEnabled><PushEnabled>0</PushEnabled>"
				+ "<CrashReportEnabled>1</CrashReportEnabled><CommentEnabled>0</CommentEnabled></root>");
		// Each handler's getters return the element text as a string, in the order joined here.
		assertEquals("brasalix cle 0 1 1 0 1 0", String.join(" ", conf.getAppName(), conf.getAppKey(), conf.getPubEnabled(),
				conf.getPollsEnabled(), conf.getLocationEnabled(), conf.getPushEnabled(), conf.getCrashReportEnabled(),
				conf.getAppreciationEnabled()));
		PubHandler pub = parse(new PubHandler(), "<root><url>http://example.com/offre</url>"
				+ "<picture_iphone>http://127.0.0.1:18080/img/pub1.png</picture_iphone><duration>5</duration></root>");
		assertEquals("http://example.com/offre 5", pub.getUrl() + " " + pub.getDelay());
		MessHandler mess = parse(new MessHandler(), "<root><TITLE>Bienvenue</TITLE><CONTENT>Nouveau</CONTENT>"
				+ "<LINK>http://example.com</LINK><Onclickkill>0</Onclickkill><Onclickredirect>1</Onclickredirect></root>");
		assertEquals("Bienvenue Nouveau http://example.com 0 1", String.join(" ", mess.getTitle(), mess.getContent(),
				mess.getLink(), mess.getKill(), mess.getRedirection()));
		TutorialHandler tuto = parse(new TutorialHandler(), "<root><NUMBER>2</NUMBER><CONTENT>Glissez</CONTENT></root>");
		assertEquals("2 Glissez", tuto.getNumber() + " " + tuto.getContent());
		// A poll's values are Base64.
		Sondage poll = parse(new ParseurSondage(), "<root><item><id_sondage>" + Base64.encodeStrtoStr("7") + "</id_sondage><data>"
				+ Base64.encodeStrtoStr("Votre avis ?") + "</data><openarray><id_sondage_answer_0>" + Base64.encodeStrtoStr("11")
				+ "</id_sondage_answer_0><data_0>" + Base64.encodeStrtoStr("Oui") + "</data_0><id_sondage_answer_1>"
				+ Base64.encodeStrtoStr("12") + "</id_sondage_answer_1><data_1>" + Base64.encodeStrtoStr("Non")
				+ "</data_1></openarray></item></root>").getData().get(0);
		// getMapRep() maps each answer id to its text, printed as {11=Oui, 12=Non}.
		assertEquals("7 Votre avis ? {11=Oui, 12=Non}", poll.getId_sondage() + " " + poll.getQuestion() + " " + poll.getMapRep());

		// The ad's picture is loaded into its view, which shows.
		ImageView image = new ImageView(app);
		// The view starts hidden, so the VISIBLE check below shows the task made it visible.
		image.setVisibility(View.GONE);
		// The picture URL parsed from the pub XML points at the StubServer.
		new DownloadImageTask(image).execute(pub.getPicture());
		until(() -> image.getDrawable() != null);
		assertEquals(View.VISIBLE, image.getVisibility());

		// The app's push service applies the chosen notification options.
		com.brasalix.app.GCMIntentService.ChangeNotificationOption(app, "sound", "cloche");
		// "Bonjour##0##0" has no URL or shop in its other fields, so only the sound and vibration
		// options are under test.
		Notification n = push("Bonjour##0##0");
		// The chosen sound "cloche" becomes a raw resource URI of the app's package, and vibrate
		// stays null.
		assertEquals("android.resource://com.brasalix.app/raw/cloche", String.valueOf(n.sound));
		assertNull(n.vibrate);
	}
}
