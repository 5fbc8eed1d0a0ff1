package com.brasalix.app.utils;

/**
 * <b>Description : </b> Cette classe sert a stocker des constantes du projet.
 */
public class ConstantValues {
	
	/**
	 * Name of the file that holds favourites.
	 */
	public final static String FICHIER_FAVORIS = "fichierFavoris";

}
