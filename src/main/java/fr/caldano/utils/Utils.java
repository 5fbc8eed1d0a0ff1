package fr.caldano.utils;

/**
 * Outils du SDK.
 */
public class Utils {

	/**
	 * Retourne l'identifiant de la ressource R.type.name du package hote, 0 si elle n'existe pas.
	 */
	public static int getResourceIdByName(String packageName, String type, String name) {
		// Any failure of the lookup, including a missing class or field, gives 0.
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
