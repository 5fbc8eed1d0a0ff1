/*
 * Shows Resultat search results as item_resultat rows, reusing recycled rows through a ViewHolder
 * stored as the view's tag. Each bind fills the thumbnail, title, street, postal code and a count
 * label whose wording depends on getBrasaLix and on the count. It also attaches new share and
 * favourite listeners. The favourite listener asks ServerRetreive to add or remove the item, then
 * adjusts the item's string count and favoris flag in place. The share listener publishes the item
 * through MainActivity.resultatToShare before opening a context menu. setData points the adapter
 * at MainActivity.arrayResultat.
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

public class RechercheProAdapter extends BaseAdapter {

	// VARIABLES////////////////////////////////////////////////////////////////////////////
	private ArrayList<Resultat>	listeResultat;
	private LayoutInflater		mInflater;
	private Activity			mContext;
	private ImageLoader			imageLoader;
	private String				fan, fanEnAttente, fans, fansEnAttente;
	/**
	 * This is kept as a field so the delete dialog's callback, which runs later, can read the
	 * label chosen when the button was clicked.
	 */
	private String				fanToSend	= "";

	public RechercheProAdapter(final Activity c, final ArrayList<Resultat> resultats) {
		mContext 	= c;
		listeResultat 		= resultats;
		mInflater 	= LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// Items whose getBrasaLix is not "1" use the "en attente" labels and "1" uses the plain
		// ones. Each label starts with a space to follow a number.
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
	 * The id is the position, so it does not follow an item across setData.
	 */
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder;
		// Views are looked up once per inflated row; recycled rows reuse the holder stored in the
		// tag.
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

		// For a null item all binding is skipped, so a recycled view shows its previous content
		// and listeners.
		final Resultat objectItem = listeResultat.get(position);
		if (objectItem != null) {
			if (objectItem.getBrasaLix().equals("1")) {
				viewHolder.bandeauBrasalix.setVisibility(View.VISIBLE);
				viewHolder.nbFan.setSelected(true);
				// A count of "0" or "1" is followed by the singular label and any other by the
				// plural, so "3" on a non-"1" item shows "3" followed by fansEnAttente.
				if (objectItem.getNbFavoris().equals("0") || objectItem.getNbFavoris().equals("1")) {
					viewHolder.nbFan.setText(objectItem.getNbFavoris() + fan);
				} else {
					viewHolder.nbFan.setText(objectItem.getNbFavoris() + fans);
				}
			} else {
				// INVISIBLE keeps the banner's layout space, unlike GONE.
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

			// The button's selected state is set from getFavoris, and the favourite click handler
			// branches on it.
			if (objectItem.getFavoris().equals("1")) {
				viewHolder.btnFavoris.setSelected(true);

			} else {
				viewHolder.btnFavoris.setSelected(false);
			}

			// The listener is reset on each bind so a reused row never acts on the item it showed
			// earlier.
			viewHolder.btnPartage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// This must be assigned before openContextMenu so the menu handling knows
					// which result to share. It requires mContext to be a MainActivity.
					MainActivity.resultatToShare = objectItem;

					((MainActivity) mContext).registerForContextMenu(v);
					((MainActivity) mContext).openContextMenu(v);
				}
			});
			final HelveticaNeueMediumTextview nbFansFinal	= viewHolder.nbFan;
			viewHolder.btnFavoris.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// When testConnexion returns false, no server call, state change or dialog
					// happens.
					if (v.isSelected()) {
						if (((BaseActivity) mContext).testConnexion()) {
							// The label matches the count after deletion: "1" or "2" becomes 0 or
							// 1 and takes the singular, so "2" on a "1" item sends fan.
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

									// This only runs when the dialog's listener fires. It passes
									// the count before the decrement, and parseInt throws if
									// nbFavoris is not a decimal int.
									ServerRetreive.delFavoris(mContext, ApplicationProject.getInstance(), objectItem.getIdGooglePlace(), objectItem.getReference(), nbFansFinal,
											Integer.parseInt(objectItem.getNbFavoris()), fanToSend);
									objectItem.setNbFavoris((Integer.toString((Integer.parseInt(objectItem.getNbFavoris()) - 1))));
									objectItem.setFavoris("0");
									// The button is deselected only after confirmation; any other
									// dialog outcome keeps the item a favourite.
									v.setSelected(false);
								}
							});

						}
					} else {
						if (((BaseActivity) mContext).testConnexion()) {
							v.setSelected(true);
							// This local hides the field; no dialog callback is involved, so the
							// label is passed straight to addFavoris.
							String fanToSend;
							if (objectItem.getBrasaLix().equals("1")) {
								// A current "0" reaches 1 once added, so it takes the singular;
								// other counts take the plural.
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

							// This passes the count before the increment and the label for the
							// count after it, matching the delete path.
							ServerRetreive.addFavoris(mContext, ApplicationProject.getInstance(), objectItem.getIdGooglePlace(), objectItem.getReference(), nbFansFinal,
									Integer.parseInt(objectItem.getNbFavoris()), fanToSend);
							// The item is changed in place so the next bind shows the new count
							// and selection.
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
	 * Replaces the list given to the constructor with the static MainActivity.arrayResultat and
	 * asks attached views to refresh.
	 */
	public void setData() {
		listeResultat = MainActivity.arrayResultat;
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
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
