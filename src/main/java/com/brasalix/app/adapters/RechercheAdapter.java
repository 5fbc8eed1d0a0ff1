/*
 * Binds a list of Resultat search results to item_resultat rows: a thumbnail, title, street,
 * postal code and a fan-count label, plus a favourite button and a share button. getView reuses
 * rows through a ViewHolder kept in the view's tag. On each bind it resets text, visibility,
 * selection state and click listeners for that row's item. The favourite button adds or deletes
 * through ServerRetreive, moves the item's string count by one and flips its favoris flag. The
 * share button stores the item in MainActivity.resultatToShare and opens a context menu. setData
 * swaps in MainActivity.arrayResultat.
 */
package com.brasalix.app.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.objects.Resultat;
import com.brasalix.app.widjets.FillWidthImageView;
import com.brasalix.app.widjets.HelveticaNeueLightTextview;
import com.brasalix.app.widjets.HelveticaNeueMediumTextview;
import com.brasalix.app.widjets.HelveticaNeueThinItalicTextview;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.caldano.textmanager.APTextManager;

import java.util.ArrayList;

public class RechercheAdapter extends BaseAdapter {

	// VARIABLES////////////////////////////////////////////////////////////////////////////
	private ArrayList<Resultat>	listeResultat;
	private LayoutInflater		mInflater;
	private Activity			mContext;
	private ImageLoader			imageLoader;
	/**
	 * Each label gets a leading space in the constructor so it can be appended straight after a
	 * count.
	 */
	private String				fan, fanEnAttente, fans, fansEnAttente;
	/**
	 * This is a field rather than a local because the click handler sets it and the confirmation
	 * dialog's callback reads it later.
	 */
	private String				fanToSend	= "";

	public RechercheAdapter(final Activity c, final ArrayList<Resultat> resultats) {
		mContext 	= c;
		listeResultat 		= resultats;
		mInflater 	= LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// Values not equal to "1" in getBrasaLix() use the "en attente" labels; "1" uses the
		// plain ones.
		fanEnAttente 	= " " + APTextManager.stringForKey("recherche_resultat_fan_en_attente");
		fansEnAttente 	= " " + APTextManager.stringForKey("recherche_resultat_fans_en_attente");
		fans 			= " " + APTextManager.stringForKey("recherche_resultat_fans");
		fan 			= " " + APTextManager.stringForKey("recherche_resultat_fan");

	}

	public int getCount() {
		return listeResultat.size();
	}

	public Object getItem(final int position) {
		return listeResultat.get(position);
	}

	/**
	 * Ids are just positions, so they do not stay stable when setData replaces the list.
	 */
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;
		// Only a freshly inflated row does the findViewById lookups; a recycled row gets its
		// ViewHolder back from the tag set below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_resultat, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.bandeauBrasalix = ((FillWidthImageView) convertView.findViewById(R.id.image_item_resultat_brasalix));
			viewHolder.imageItem = ((FillWidthImageView) convertView.findViewById(R.id.image_item_resultat_image));
			viewHolder.titreItem = ((HelveticaNeueLightTextview) convertView.findViewById(R.id.text_item_resultat_nom));
			viewHolder.nomRue = ((HelveticaNeueThinItalicTextview) convertView.findViewById(R.id.text_item_resultat_rue));
			viewHolder.codePostal = ((HelveticaNeueMediumTextview) convertView.findViewById(R.id.text_item_resultat_cp));
			viewHolder.nbFan = ((HelveticaNeueMediumTextview) convertView.findViewById(R.id.text_item_resultat_fans));
			viewHolder.btnFavoris = ((ImageView) convertView.findViewById(R.id.image_item_resultat_favoris));
			viewHolder.btnPartage = ((ImageView) convertView.findViewById(R.id.image_item_resultat_partage));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null item skips all binding, so a recycled view keeps its previous content and
		// listeners.
		final Resultat objectItem = listeResultat.get(position);
		if (objectItem != null) {
			if (objectItem.getBrasaLix().equals("1")) {
				viewHolder.bandeauBrasalix.setVisibility(View.VISIBLE);
				viewHolder.nbFan.setSelected(true);
				// Counts "0" and "1" take the singular label and any other count takes the plural,
				// so "5" on a "1" item shows "5" followed by fans.
				if (objectItem.getNbFavoris().equals("0") || objectItem.getNbFavoris().equals("1")) {
					viewHolder.nbFan.setText(objectItem.getNbFavoris() + fan);
				} else {
					viewHolder.nbFan.setText(objectItem.getNbFavoris() + fans);
				}
			} else {
				// INVISIBLE rather than GONE keeps the banner's space in the layout.
				viewHolder.bandeauBrasalix.setVisibility(View.INVISIBLE);
				viewHolder.nbFan.setSelected(false);
				if (objectItem.getNbFavoris().equals("0") || objectItem.getNbFavoris().equals("1")) {
					viewHolder.nbFan.setText(objectItem.getNbFavoris() + fanEnAttente);
				} else {
					viewHolder.nbFan.setText(objectItem.getNbFavoris() + fansEnAttente);
				}
			}
			imageLoader.displayImage(objectItem.getThumb(), viewHolder.imageItem);
			viewHolder.titreItem.setText(objectItem.getTitre());
			viewHolder.nomRue.setText(objectItem.getRue());
			viewHolder.codePostal.setText(objectItem.getCodePostal());

			// The favourite button's selected state mirrors getFavoris, and the click handler
			// reads it to choose between delete and add.
			if (objectItem.getFavoris().equals("1")) {
				viewHolder.btnFavoris.setSelected(true);

			} else {
				viewHolder.btnFavoris.setSelected(false);
			}

			// Listeners are replaced on every bind so a recycled row acts on its current item, not
			// the one it showed before.
			viewHolder.btnPartage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// This is set before the menu opens so the context-menu handling can find the
					// result to share. mContext must be a MainActivity or the casts throw
					// ClassCastException.
					MainActivity.resultatToShare = objectItem;

					((MainActivity) mContext).registerForContextMenu(v);
					((MainActivity) mContext).openContextMenu(v);
				}
			});
			final HelveticaNeueMediumTextview nbFansFinal	= viewHolder.nbFan;
			viewHolder.btnFavoris.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Neither branch does anything when testConnexion returns false.
					if (v.isSelected()) {
						if (((BaseActivity) mContext).testConnexion()) {
							// The label suits the count after removal: "1" or "2" drops to 0 or 1
							// and takes the singular, so "2" on a "1" item sends fan, while "3"
							// sends fans.
							if (objectItem.getBrasaLix().equals("1")) {
								if (objectItem.getNbFavoris().equals("1") || objectItem.getNbFavoris().equals("2")) {
									fanToSend = fan;
								} else {
									fanToSend = fans;
								}
							} else {
								if (objectItem.getNbFavoris().equals("1") || objectItem.getNbFavoris().equals("2")) {
									fanToSend = fanEnAttente;
								} else {
									fanToSend = fansEnAttente;
								}
							}
							((BaseActivity) mContext).popUpSimpleChoix(	mContext, APTextManager.stringForKey("message_supprimer_favoris"), APTextManager.stringForKey("general_non"),
								APTextManager.stringForKey("general_oui"), null, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {

									// This runs only from the dialog's listener. ServerRetreive
									// gets the count before the decrement. nbFavoris must parse as
									// a decimal int, or parseInt throws NumberFormatException.
									ServerRetreive.delFavoris(mContext, ApplicationProject.getInstance(), objectItem.getIdGooglePlace(), objectItem.getReference(), nbFansFinal,
											Integer.parseInt(objectItem.getNbFavoris()), fanToSend);
									objectItem.setNbFavoris((Integer.toString((Integer.parseInt(objectItem.getNbFavoris()) - 1))));
									objectItem.setFavoris("0");
									// Selection is cleared only here, after confirmation; any
									// other dialog outcome leaves the item a favourite.
									v.setSelected(false);
								}
							});

						}
					} else {
						if (((BaseActivity) mContext).testConnexion()) {
							v.setSelected(true);
							// This local shadows the field because the add path has no dialog
							// callback and passes the label directly.
							String fanToSend;
							if (objectItem.getBrasaLix().equals("1")) {
								// A current "0" becomes 1 after adding, hence the singular; any
								// other count sends the plural.
								if (objectItem.getNbFavoris().equals("0")) {
									fanToSend = fan;
								} else {
									fanToSend = fans;
								}
							} else {
								if (objectItem.getNbFavoris().equals("0")) {
									fanToSend = fanEnAttente;
								} else {
									fanToSend = fansEnAttente;
								}
							}

							// As with delFavoris, this passes the count before the change and the
							// label that fits the count after it.
							ServerRetreive.addFavoris(mContext, ApplicationProject.getInstance(), objectItem.getIdGooglePlace(), objectItem.getReference(), nbFansFinal,
									Integer.parseInt(objectItem.getNbFavoris()), fanToSend);
							// Updating the item itself lets the next bind show the new count and
							// selection without reloading.
							objectItem.setNbFavoris((Integer.toString((Integer.parseInt(objectItem.getNbFavoris()) + 1))));
							objectItem.setFavoris("1");
							((BaseActivity) mContext).popUpSimpleOk(mContext, APTextManager.stringForKey("message_ajout_favoris"));
						}
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Replaces the constructor's list with the shared static MainActivity.arrayResultat and has
	 * attached views redraw.
	 */
	public void setData() {
		listeResultat = MainActivity.arrayResultat;
		notifyDataSetChanged();
	}

	/**
	 * Holds a row's child views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		FillWidthImageView				bandeauBrasalix;
		FillWidthImageView				imageItem;
		HelveticaNeueLightTextview			titreItem;
		HelveticaNeueThinItalicTextview		nomRue;
		HelveticaNeueMediumTextview			codePostal;
		HelveticaNeueMediumTextview			nbFan;
		ImageView						btnFavoris;
		ImageView						btnPartage;
	}

}
