package com.brasalix.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.caldano.textmanager.APTextManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share to drive the app: waiting for it, answering its pop-ups, reading its texts. */
public final class Appli {

	private Appli() {
	}

	/** Lets the app's threads and its main looper (and its clock, for layouts) run until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The whole wait is capped at 15 seconds of real time, however many rounds it takes.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling moves the looper's simulated clock, and the sleep gives the app's background
			// threads real time. Both are needed every round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Waits for the app's pop-up with the text of this key and answers it with that button. */
	static void popup(String cle, int bouton) throws Exception {
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only a showing dialog whose message is this key's text counts, so an older pop-up
			// that is still the latest one does not end the wait.
			return d != null && d.isShowing() && APTextManager.stringForKey(cle).equals(shadowOf(d).getMessage().toString());
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(bouton).performClick();
	}

	/** The texts under a view. */
	static List<String> textes(View v, List<String> l) {
		if (v instanceof TextView) l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textes(((ViewGroup) v).getChildAt(i), l);
		return l;
	}
}
