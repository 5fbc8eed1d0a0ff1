/*
 * Drives a mixed list from one ArrayList that holds String headings and Favoris rows. The caller
 * builds it in display order with addSeparatorItem and addItem, and each call refreshes the list.
 * getItemViewType picks the row kind from the object's class, which also stops taps on headings.
 * Item rows read shared static state in MainActivity (unread maps, favourites and hotspot lists)
 * to choose the unread count and the position sent to the detail screen. They also write the share
 * target before opening a context menu.
 */
package com.brasalix.app.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.fragments.ResultatDetailFragment;
import com.brasalix.app.objects.Favoris;
import com.brasalix.app.widjets.FillWidthImageView;
import com.brasalix.app.widjets.HelveticaNeueLightTextview;
import com.brasalix.app.widjets.HelveticaNeueMediumTextview;
import com.brasalix.app.widjets.HelveticaNeueThinItalicTextview;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.caldano.textmanager.APTextManager;

import java.util.ArrayList;

/**
 * Favourites list: a heading row (String) before each category, then the shops (Favoris) as in the
 * search results, with their unread count after the name. Favourites come from
 * MainActivity.arrayResultatFavoris, unread hotspots from MainActivity.arrayHotspotUnread.
 */
public class FavorisAdapter extends BaseAdapter {

	/**
	 * View-type values must stay in 0 to getViewTypeCount()-1, which is why there are exactly
	 * these two.
	 */
	private static final int TYPE_ITEM = 0, TYPE_SEPARATOR = 1;

	private ArrayList<Object>	liste	= new ArrayList<Object>();
	private LayoutInflater		mInflater;
	private Activity			mContext;
	private ImageLoader			imageLoader;
	/**
	 * Count suffixes are loaded once, each with a leading space so it can go straight after the
	 * number, e.g. "3" + fans.
	 */
	private String				fan, fanEnAttente, fans, fansEnAttente;

	public FavorisAdapter(Activity c) {
		mContext 	= c;
		mInflater 	= LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		fanEnAttente 	= " " + APTextManager.stringForKey("recherche_resultat_fan_en_attente");
		fansEnAttente 	= " " + APTextManager.stringForKey("recherche_resultat_fans_en_attente");
		fans 			= " " + APTextManager.stringForKey("recherche_resultat_fans");
		fan 			= " " + APTextManager.stringForKey("recherche_resultat_fan");
	}

	public void addItem(Favoris item) {
		liste.add(item);
		notifyDataSetChanged();
	}

	public void addSeparatorItem(String titre) {
		liste.add(titre);
		notifyDataSetChanged();
	}

	public int getCount() {
		return liste.size();
	}

	public Object getItem(int position) {
		return liste.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There are two layouts (heading and shop row), so recycled views only come back to rows
		// of the same kind; the ViewHolder cast below depends on that.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return liste.get(position) instanceof String ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headings can't be clicked or selected.
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_SEPARATOR) {
			// The heading layout's root is used directly as a TextView.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_categorie, parent, false);
			((TextView) convertView).setText((String) liste.get(position));
			return convertView;
		}

		final ViewHolder viewHolder;
		// New rows inflate the item layout and cache their child views in a ViewHolder tag;
		// recycled rows reuse that holder.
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

		final Favoris objectItem = (Favoris) liste.get(position);
		// A favourite is found by identity in arrayResultatFavoris; any other item is an unread hotspot.
		final int positionFavoris = MainActivity.arrayResultatFavoris.indexOf(objectItem);

		// brasaLix "1" marks a member: the banner shows and the count view is selected. Otherwise
		// the banner is INVISIBLE rather than GONE, so it keeps its space.
		boolean membre = objectItem.getBrasaLix().equals("1");
		viewHolder.bandeauBrasalix.setVisibility(membre ? View.VISIBLE : View.INVISIBLE);
		viewHolder.nbFan.setSelected(membre);
		// "0" and "1" take the singular wording and anything else the plural. For example,
		// nbFavoris "3" gives "3" + fans for a member and "3" + fansEnAttente otherwise.
		if (objectItem.getNbFavoris().equals("0") || objectItem.getNbFavoris().equals("1")) {
			viewHolder.nbFan.setText(objectItem.getNbFavoris() + (membre ? fan : fanEnAttente));
		} else {
			viewHolder.nbFan.setText(objectItem.getNbFavoris() + (membre ? fans : fansEnAttente));
		}
		imageLoader.displayImage(objectItem.getThumb(), viewHolder.imageItem);

		// The unread count is looked up by Google Place id, in the message map for favourites and
		// in the hotspot map for other rows. With no entry the title stays bare; otherwise it
		// becomes e.g. "Title (2)".
		Integer nonLus = (positionFavoris != -1 ? MainActivity.mapMessageUnread : MainActivity.mapHotspotUnread)
				.get(objectItem.getIdGooglePlace());
		viewHolder.titreItem.setText(nonLus == null ? objectItem.getTitre() : objectItem.getTitre() + " (" + nonLus + ")");
		viewHolder.nomRue.setText(objectItem.getRue());
		viewHolder.codePostal.setText(objectItem.getCodePostal());
		// The favourite button is shown selected when the favoris flag is "1".
		viewHolder.btnFavoris.setSelected(objectItem.getFavoris().equals("1"));

		// Listeners are set again on every bind, so a recycled row acts on its current item and
		// not on the one it first showed.
		viewHolder.btnPartage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the search-result share target so the context menu uses only this
				// favourite.
				MainActivity.resultatToShare = null;
				MainActivity.favorisToShare = objectItem;

				((MainActivity) mContext).registerForContextMenu(v);
				((MainActivity) mContext).openContextMenu(v);
			}
		});
		// The whole row opens the detail fragment; positionFavoris is captured at bind time.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The bundle carries exactly one key: the index in arrayResultatFavoris, or else
				// the item's index in arrayHotspotUnread, worked out when the row is tapped.
				if (positionFavoris != -1)
					b.putInt("positionFavoris", positionFavoris);
				else
					b.putInt("positionHotspot", MainActivity.arrayHotspotUnread.indexOf(objectItem));
				((BaseActivity) mContext).goToFragmentWithBundle(ResultatDetailFragment.TAG, b);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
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
