package fr.caldano.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Encodage Base64 des valeurs echangees avec le serveur : alphabet standard, avec
 * remplissage "=", sur une seule ligne, texte en UTF-8.
 */
public class Base64 {

	/**
	 * A null string encodes to an empty string rather than throwing.
	 */
	public static String encodeStrtoStr(String s) {
		if (s == null) return "";
		try {
			return android.util.Base64.encodeToString(s.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String DecodeStrToStr(String s) throws IOException {
		try {
			// DEFAULT decoding also accepts line-wrapped input. Malformed Base64 reaches callers
			// as an IOException, not as an unchecked exception.
			return new String(android.util.Base64.decode(s, android.util.Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
