/*
 * Static helpers used across the app: Base64 decoding, a connectivity check, email validation, MD5
 * hex digests, and two memory helpers for bitmaps and view trees. None of them keeps state between
 * calls.
 */
package com.brasalix.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import fr.caldano.utils.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Utils {

	/* Décode une valeur Base64 reçue du serveur */
	public static String Decode64(String s) throws IOException {
		return Base64.DecodeStrToStr(s);
	}

	public static boolean isOnline(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline; a network that exists but is
		// still connecting also counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isEmailValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/* MD5 en hexadécimal minuscule */
	public static String toMd5(String s) {
		try {
			// The 1 makes the BigInteger positive, and %032x adds back the leading zeros it drops,
			// so the result always has 32 characters.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			// The checked exceptions from the charset and digest lookup are wrapped, so callers
			// don't have to declare them.
			throw new IllegalStateException(e);
		}
	}

	public static void setAlphaForView(View v, float alpha) {
		v.setAlpha(alpha);
	}

	/* Décode l'image réduite d'une puissance de 2 tant qu'elle reste plus grande que la taille demandée */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size only while the halved size still meets both requested sizes. For
		// example, 4000x3000 asked for 1000x1000: at 1, halving gives 2000x1500, so it goes to 2;
		// at 2, halving gives 1000x750, so it stops and decodes 2000x1500.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/* Libère les drawables d'une vue et de ses enfants */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		// AdapterView is skipped because it doesn't support removeAllViews; its children are
		// managed by its adapter.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}
}
