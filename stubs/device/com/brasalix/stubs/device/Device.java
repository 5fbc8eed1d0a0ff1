/*
 * Stand-in for the device (test code): hosts the app under Robolectric with the server stand-in on port 18080,
 * launches it as the launcher does (-Duri=URI: a VIEW intent instead; -Dactivity=CLASS: that component, as a shell
 * would), lets time pass, follows the activities and services it starts, then plays the steps of -Dsteps=FILE and
 * prints each screen. The phone's last known position (GPS and network) is -Dlocation=LAT,LNG, near the seed shops
 * in Lyon by default; its geocoder answers from the addresses the server stand-in knows. Run:
 *   ./build.sh -Dtest=Device [-Dsteps=FILE] [-Duri=http://example.com/?id=3] [-Dactivity=fr.caldano.test.Relais]
 * Steps, one a line (a line starting with '#' is a comment):
 *   start [URI]                     start the app again from the launcher (or from a VIEW link), its data kept
 *   tap <id name|text>              click a view (a showing popup or dialog first); a list row is item-clicked
 *   type <id name> <text>           set a field's text
 *   pick <id name> <index|text>     a ListView row, a Spinner entry, an AutoCompleteTextView suggestion
 *                                   (an id name may be PARENT/ID: the view ID inside the view PARENT)
 *   dialog <positive|negative|neutral|text>   a button of the showing dialog
 *   back                            press Back
 *   wait <ms>                       let time pass
 *   push <payload>                  a GCM message (extra "message") to the app's receiver
 *   notification                    open the last notification
 *   photo <file>                    answer the app's pending picture request with that file from the media store
 *   shot <file.png>                 save the screen (with a showing dialog)
 * An exception of the app stops the steps and fails the run.
 */
package com.brasalix.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brasalix.stubs.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.PhoneGeocoder.class)
public class Device {

	private static final long STEP = 50, SETTLE = 500, START = 4000;
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final List<String> started = new ArrayList<>();
	private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
	private static StubServer server;
	private Application app;
	private int toasts, services;

	@Test
	public void run() throws Throwable {
		app = RuntimeEnvironment.getApplication();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		ShadowView.setUseRealViewAnimations(true);
		ShadowView.setUseRealDrawTraversals(true);
		phone(StubServer.start(18080), System.getProperty("location", "45.7600,4.8300"));
		try {
			String uri = System.getProperty("uri"), steps = System.getProperty("steps"), activity = System.getProperty("activity");
			play(activity != null ? "start-activity " + activity : "start" + (uri == null ? "" : " " + uri));
			play("wait " + START);
			if (steps != null)
				for (String line : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8))
					if (!line.trim().isEmpty() && !line.trim().startsWith("#")) play(line.trim());
		} finally {
			server.stop();
		}
	}

	/** The phone: its geocoder asks this server, its last known position is LAT,LNG, its media store answers pictures. */
	public static void phone(StubServer s, String position) {
		server = s;
		String[] pos = position.split(",");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location l = new Location(provider);
			l.setLatitude(Double.parseDouble(pos[0].trim()));
			l.setLongitude(Double.parseDouble(pos[1].trim()));
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	private void play(String line) throws Throwable {
		System.out.println("\n> " + line);
		try {
			step(line);
			if (!crashes.isEmpty()) throw crashes.get(0);
		} catch (Throwable e) {
			if (e instanceof AssertionError) System.out.println("STEP FAILED: " + e.getMessage());
			else {
				System.out.println("APP EXCEPTION (steps stopped):");
				for (Throwable c = e; c != null; c = c.getCause() == c ? null : c.getCause()) {
					System.out.println((c == e ? "  " : "  caused by: ") + c);
					StackTraceElement[] s = c.getStackTrace();
					for (int i = 0; i < Math.min(8, s.length); i++) System.out.println("      at " + s[i]);
				}
			}
			throw e;
		}
		screen();
	}

	private void step(String line) throws Exception {
		String[] w = line.split(" ", 2);
		String a = w.length > 1 ? w[1].trim() : "";
		String[] p = a.split(" ", 2);
		switch (w[0]) {
		case "start":
			open(a.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
					: new Intent(Intent.ACTION_VIEW, Uri.parse(a)));
			break;
		case "start-activity":
			open(new Intent().setClassName(app, a));
			break;
		case "tap":
			View v = byId(a);
			tap(v != null ? v : byText(roots(), a));
			break;
		case "type":
			TextView t = (TextView) need(byId(p[0]), p[0]);
			if (!t.isEnabled()) throw new AssertionError(p[0] + " is disabled");
			t.requestFocus();
			t.setText(p.length > 1 ? p[1] : "");
			break;
		case "pick":
			pick(need(byId(p[0]), p[0]), p.length > 1 ? p[1] : "0");
			break;
		case "dialog":
			Dialog d = need(dialog(), "dialog");
			int b = a.equals("positive") ? DialogInterface.BUTTON_POSITIVE : a.equals("negative")
					? DialogInterface.BUTTON_NEGATIVE : a.equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : 0;
			tap(b != 0 && d instanceof AlertDialog ? need(((AlertDialog) d).getButton(b), a)
					: byText(Collections.singletonList(d.getWindow().getDecorView()), a));
			break;
		case "back":
			View root = roots().get(0);
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "wait":
			pass(Long.parseLong(a));
			return;
		case "push":
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
					.putExtra("message", a));
			break;
		case "photo":
			ShadowActivity.IntentForResult r = need(shadowOf(current()).getNextStartedActivityForResult(), "picture request");
			Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
			MediaStoreProvider.path = new File(a).getAbsolutePath();
			shadowOf(current()).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(picture));
			break;
		case "notification":
			StatusBarNotification[] n = nm().getActiveNotifications();
			if (n.length == 0) throw new AssertionError("no notification");
			Notification last = n[n.length - 1].getNotification();
			last.contentIntent.send();
			if ((last.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm().cancel(n[n.length - 1].getTag(), n[n.length - 1].getId());
			break;
		case "shot":
			shot(a);
			return;
		default:
			throw new AssertionError("unknown step: " + w[0]);
		}
		pass(SETTLE);
	}

	// ---- time, activities, services

	private void pass(long ms) throws Exception {
		for (long t = 0; t < ms && crashes.isEmpty(); t += STEP) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(STEP, ms - t)));
			follow();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	@SuppressWarnings("unchecked")
	private void follow() throws Exception {
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) open(i);
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			started.add("service " + describe(i));
			Class<?> c = appClass(i.getComponent());
			if (c != null) Robolectric.buildService((Class<Service>) c, i).create().startCommand(0, ++services);
		}
		while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty()) stack.peek().restart().resume();
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent i) throws Exception {
		started.add(describe(i));
		ComponentName cn = i.getComponent();
		if (cn == null) {
			ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
			if (r != null) cn = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
		}
		Class<?> c = appClass(cn);
		if (c == null) return;
		ActivityController<? extends Activity> top = stack.peek();
		if (top != null) top.pause();
		stack.push(Robolectric.buildActivity((Class<Activity>) c, i).setup());
		if (top == null) return;
		top.stop();
		if (top.get().isFinishing()) stack.remove(top.destroy());
	}

	private Class<?> appClass(ComponentName cn) throws ClassNotFoundException {
		return cn == null || !cn.getPackageName().equals(app.getPackageName()) ? null : Class.forName(cn.getClassName());
	}

	private Activity current() {
		return need(stack.peek(), "activity (the app is closed)").get();
	}

	private NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// ---- windows and views

	/** Windows from the top: a showing popup, a showing dialog of the current activity, the activity. */
	private List<View> roots() {
		List<View> l = new ArrayList<>();
		PopupWindow p = popup();
		if (p != null) l.add(p.getContentView().getRootView());
		Dialog d = dialog();
		if (d != null) l.add(d.getWindow().getDecorView());
		l.add(current().getWindow().getDecorView());
		return l;
	}

	private PopupWindow popup() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		return p != null && p.isShowing() && mine(p.getContentView().getContext()) ? p : null;
	}

	/** Whether a window of this context belongs to the current activity's window (the others are hidden). */
	private boolean mine(Context c) {
		return c.getSystemService(Context.WINDOW_SERVICE) == current().getWindowManager();
	}

	private Dialog dialog() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).isShowing() && mine(l.get(i).getContext())) return l.get(i);
		return null;
	}

	private static <T> T need(T t, String what) {
		if (t == null) throw new AssertionError("no " + what);
		return t;
	}

	private static View find(View v, Predicate<View> p) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (p.test(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) return f;
			}
		return null;
	}

	/** A view by id name, or by PARENT/ID: the view ID inside the view PARENT. */
	private View byId(String name) {
		List<View> in = roots();
		for (String part : name.split("/")) {
			View v = byId(in, part);
			if (v == null) return null;
			in = Collections.singletonList(v);
		}
		return in.get(0);
	}

	private View byId(List<View> roots, String name) {
		for (String pkg : new String[] {app.getPackageName(), "android"}) {
			int id = app.getResources().getIdentifier(name, "id", pkg);
			if (id != 0)
				for (View r : roots) {
					View v = find(r, x -> x.getId() == id);
					if (v != null) return v;
				}
		}
		return null;
	}

	private static View byText(List<View> roots, String text) {
		for (boolean exact : new boolean[] {true, false})
			for (View r : roots) {
				View v = find(r, x -> x instanceof TextView && (exact ? ((TextView) x).getText().toString().equals(text)
						: ((TextView) x).getText().toString().contains(text)));
				if (v != null) return v;
			}
		throw new AssertionError("no view with id or text: " + text);
	}

	/** The nearest clickable view takes the click, a list row goes to its list; else a touch at its middle. */
	private void tap(View v) {
		for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
			if (x.isClickable() || x.hasOnClickListeners()) {
				if (x.isEnabled()) x.performClick();
				return;
			}
			if (x.getParent() instanceof AdapterView && !(x.getParent() instanceof Spinner)) {
				AdapterView<?> l = (AdapterView<?>) x.getParent();
				int pos = l.getPositionForView(x);
				l.performItemClick(x, pos, l.getItemIdAtPosition(pos));
				return;
			}
		}
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[0] + v.getWidth() / 2f,
					xy[1] + v.getHeight() / 2f, 0));
	}

	private void pick(View v, String arg) {
		if (v instanceof AutoCompleteTextView)
			v = need(find(need(popup(), "suggestions").getContentView(), x -> x instanceof ListView), "suggestions");
		AdapterView<?> l = (AdapterView<?>) v;
		int pos = -1;
		if (arg.matches("\\d+")) pos = Integer.parseInt(arg);
		else
			for (boolean exact : new boolean[] {true, false})
				for (int i = 0; pos < 0 && i < l.getCount(); i++)
					for (String t : texts(l.getAdapter().getView(i, null, l), new ArrayList<String>()))
						if (exact ? t.equals(arg) : t.contains(arg)) pos = i;
		if (pos < 0 || pos >= l.getCount()) throw new AssertionError("no entry " + arg + " in " + l.getCount());
		if (l instanceof Spinner) l.setSelection(pos);
		else {
			View row = l.getChildAt(pos - l.getFirstVisiblePosition());
			l.performItemClick(row != null ? row : l.getAdapter().getView(pos, null, l), pos, l.getItemIdAtPosition(pos));
		}
	}

	// ---- printing

	private void screen() {
		StringBuilder b = new StringBuilder();
		if (stack.isEmpty()) b.append("activity: none (the app is closed)\n");
		else {
			b.append("activity: ").append(current().getClass().getSimpleName()).append('\n');
			walk(current().getWindow().getDecorView(), 1, b);
			Dialog d = dialog();
			if (d != null) walk(d.getWindow().getDecorView(), 1, b.append("dialog:\n"));
			PopupWindow p = popup();
			if (p != null) walk(p.getContentView(), 1, b.append("popup:\n"));
		}
		List<Toast> ts = shadowOf(app).getShownToasts();
		for (; toasts < ts.size(); toasts++) b.append("toast: ").append(toast(ts.get(toasts))).append('\n');
		for (StatusBarNotification n : nm().getActiveNotifications()) {
			Bundle x = n.getNotification().extras;
			b.append("notification: ").append(x.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
					.append(x.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		for (String s : started) b.append("started: ").append(s).append('\n');
		started.clear();
		System.out.print(b);
	}

	private void walk(View v, int depth, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = idName(v), text = text(v);
		boolean list = v instanceof AdapterView;
		if (text != null || list || v instanceof WebView || id != null && !id.startsWith("android:")) {
			indent(b, depth++).append(id == null ? "" : id + " ").append(v.getClass().getSimpleName());
			b.append(text == null ? "" : " " + text).append(list ? " " + ((AdapterView<?>) v).getCount() + " rows" : "")
					.append(v.isEnabled() ? "" : " disabled").append('\n');
		}
		if (list) {
			AdapterView<?> l = (AdapterView<?>) v;
			for (int i = 0; i < l.getChildCount(); i++)
				indent(b, depth).append('#').append(l.getFirstVisiblePosition() + i).append(' ')
						.append(cut(String.join(" | ", texts(l.getChildAt(i), new ArrayList<String>())))).append('\n');
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), depth, b);
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID) return null;
		try {
			String pkg = app.getResources().getResourcePackageName(v.getId());
			return (pkg.equals("android") ? "android:" : "") + app.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String text(View v) {
		if (v instanceof WebView) {
			String html = shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null ? shadowOf((WebView) v).getLastLoadDataWithBaseURL().data
					: shadowOf((WebView) v).getLastLoadData() != null ? shadowOf((WebView) v).getLastLoadData().data : null;
			return html == null ? "url=" + ((WebView) v).getUrl()
					: "text=\"" + cut(html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()) + "\"";
		}
		if (!(v instanceof TextView)) return null;
		TextView t = (TextView) v;
		String s = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
		if (t.getText().length() > 0) return s + "\"" + cut(t.getText().toString()) + "\"";
		return t.getHint() != null ? s + "hint \"" + cut(t.getHint().toString()) + "\"" : s.isEmpty() ? null : s.trim();
	}

	private static List<String> texts(View v, List<String> l) {
		if (v.getVisibility() != View.VISIBLE) return l;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), l);
		return l;
	}

	private static String toast(Toast t) {
		if (t.getView() != null) return String.join(" | ", texts(t.getView(), new ArrayList<String>()));
		try {
			Field f = ShadowToast.class.getDeclaredField("text");
			f.setAccessible(true);
			return "\"" + f.get(Shadow.extract(t)) + "\"";
		} catch (ReflectiveOperationException e) {
			return ShadowToast.getTextOfLatestToast();
		}
	}

	private static String describe(Intent i) {
		StringBuilder b = new StringBuilder(i.getComponent() != null ? i.getComponent().getShortClassName()
				: i.getAction() + (i.getData() != null ? " " + i.getData() : ""));
		Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
		if (Intent.ACTION_CHOOSER.equals(i.getAction()) && inner != null) {
			b.append(" of ").append(inner.getAction()).append(" type=").append(inner.getType());
			for (String k : new String[] {Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT, Intent.EXTRA_EMAIL})
				if (inner.hasExtra(k)) {
					Object x = inner.getExtras().get(k);
					b.append(' ').append(k.substring(k.lastIndexOf('.') + 1)).append('=')
							.append(x instanceof Object[] ? Arrays.toString((Object[]) x) : String.valueOf(x).replace('\n', ' '));
				}
			return b.toString();
		}
		if (i.getExtras() != null)
			for (String k : i.getExtras().keySet()) b.append(' ').append(k).append('=').append(cut(String.valueOf(i.getExtras().get(k))));
		return b.toString();
	}

	private static StringBuilder indent(StringBuilder b, int depth) {
		for (int i = 0; i < depth; i++) b.append("  ");
		return b;
	}

	private static String cut(String s) {
		s = s.replace('\n', ' ');
		return s.length() > 80 ? s.substring(0, 77) + "..." : s;
	}

	// ---- screenshot

	private Bitmap draw() {
		View root = current().getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		root.draw(c);
		Dialog d = dialog();
		if (d != null) {
			View v = d.getWindow().getDecorView();
			WindowManager.LayoutParams lp = d.getWindow().getAttributes();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) c.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
			c.translate((bm.getWidth() - v.getWidth()) / 2f, (bm.getHeight() - v.getHeight()) / 2f);
			v.draw(c);
		}
		return bm;
	}

	private void shot(String file) throws Exception {
		Bitmap bm = draw();
		File f = new File(file).getAbsoluteFile();
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("saved " + f);
	}

	// ---- the phone's services

	/** The phone's geocoder: the addresses the server stand-in knows, with their coordinates; none for the others. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> l = new ArrayList<>();
			// Gives at most one address, and only for names server.geocode knows, whatever max is
			// above zero. The platform Geocoder asks a geocoding backend and may return up to max
			// matches.
			double[] p = server.geocode(name);
			if (p != null && max > 0) {
				// The address takes Locale.getDefault(), whereas the platform's results follow the
				// locale the Geocoder was built with.
				Address a = new Address(Locale.getDefault());
				a.setAddressLine(0, name);
				a.setLatitude(p[0]);
				a.setLongitude(p[1]);
				l.add(a);
			}
			return l;
		}
	}

	/** The phone's media store: any picture row has the last `photo` step's file as its DATA. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * One static path shared by every query, whatever picture is asked for.
		 */
		public static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores uri, projection, selection, args and sort and always answers one row holding
			// only DATA, even for an id that does not exist. The platform media store returns the
			// asked columns of the matching rows, or none.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports "image/png"; the platform media store reports the MIME type of the
			// item the uri names.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is stored and null is returned, where the platform media store inserts a row
			// and returns its uri.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// No row is deleted and 0 is reported, whatever the uri and selection.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Nothing is updated and 0 rows are reported, whatever the values given.
			return 0;
		}
	}
}
