/*
 * Backs a list of the last messages sent. Each row shows a thumbnail, a title, a description and
 * favourite and people counts, and a tap on a row opens a detail popup from which the message can
 * be deleted. getView reuses rows through a ViewHolder kept in the view tag. Rows are read from
 * the list given to the constructor, while lancerPopup reads and removes entries in the static
 * EspaceProFragment.arrayAllDerniersMessages at the same position, so both lists must hold the
 * same items in the same order for the popup to match the tapped row. Deletion asks for
 * confirmation through the host BaseActivity, removes the entry locally and calls
 * ServerRetreive.delMessage.
 */
package com.brasalix.app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.fragments.EspaceProFragment;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.objects.AllDerniersMessages;
import com.brasalix.app.widjets.FillWidthImageView;
import com.brasalix.app.widjets.HelveticaNeueLightTextview;
import com.brasalix.app.widjets.HelveticaNeueThinItalicTextview;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.caldano.textmanager.APTextManager;

import java.util.ArrayList;

public class DerniersMessagesAdapter extends BaseAdapter {

	// ----------------------------------------------------------------------
	// - ATTRIBUTS PRIVATE -
	// ----------------------------------------------------------------------

	private LayoutInflater mInflater;
	/**
	 * Must be a BaseActivity, because the delete confirmation casts it to call popUpSimpleChoix.
	 */
	private Activity mContext;
	/**
	 * The caller's list is kept by reference; getCount and getView read it on every call.
	 */
	private ArrayList<AllDerniersMessages> listeResultat;
	private ImageLoader imageLoader;

	// ----------------------------------------------------------------------
	// - CONSTRUCTEUR -
	// ----------------------------------------------------------------------

	/**
	 * Constructeur de classe
	 * 
	 * @param context l'Activity sur laquelle on travaille
	 * @param list liste des derniers messages envoyé
	 */
	public DerniersMessagesAdapter(Activity context,
			ArrayList<AllDerniersMessages> list) {
		this.mContext = context;
		this.listeResultat = list;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.imageLoader = ImageLoader.getInstance();

	}

	// ----------------------------------------------------------------------
	// - METHODES PUBLIC -
	// ----------------------------------------------------------------------
	@Override
	public int getCount() {
		return listeResultat.size();
	}

	@Override
	public Object getItem(int position) {
		return listeResultat.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when entries before a row are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// A row is inflated only when no recycled view is offered; passing the parent with
		// attachToRoot false applies its layout params without adding the view.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_derniers_messages, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_item_derniers_messages);
			viewHolder.image = (FillWidthImageView) convertView.findViewById(R.id.image_item_derniers_messages_image);
			viewHolder.titre = (HelveticaNeueLightTextview) convertView.findViewById(R.id.text_item_derniers_messages_nom);
			viewHolder.description = (HelveticaNeueThinItalicTextview) convertView.findViewById(R.id.text_item_derniers_messages_description);
			viewHolder.nbFavoris = (HelveticaNeueLightTextview) convertView.findViewById(R.id.text_item_derniers_messages_favoris);
			viewHolder.nbHotspot = (HelveticaNeueLightTextview) convertView.findViewById(R.id.text_item_derniers_messages_people);

			// The holder is stored in the tag, so recycled rows skip the findViewById lookups.
			convertView.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		AllDerniersMessages message = listeResultat.get(position);

		// check if thumbs exist
		if(!message.getThumb().equals("")){
			imageLoader.displayImage(message.getThumb(), viewHolder.image);
		} else {
			// A recycled row drops the previous message's picture for the default one.
			imageLoader.cancelDisplayTask(viewHolder.image);
			viewHolder.image.setImageResource(R.drawable.image_defaut);
		}
		viewHolder.titre.setText(message.getTitle());
		viewHolder.description.setText(message.getDescription());
		viewHolder.nbFavoris.setText(message.getFavoris());
		viewHolder.nbHotspot.setText(message.getPeople());

		// A new listener is set on every bind, so a recycled row opens the popup for the position
		// it now shows.
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lancerPopup(position);

			}
		});

		return convertView;
	}

	// ----------------------------------------------------------------------
	// - CLASSES -
	// ----------------------------------------------------------------------
	static class ViewHolder {
		HelveticaNeueLightTextview nbFavoris;
		HelveticaNeueLightTextview nbHotspot;
		RelativeLayout layout;
		FillWidthImageView image;
		HelveticaNeueLightTextview titre;
		HelveticaNeueThinItalicTextview description;
	}

	// ----------------------------------------------------------------------
	// - METHODES PRIVATE -
	// ----------------------------------------------------------------------
	private void lancerPopup(final int position) {
		// Reads the static fragment list, not listeResultat, at the tapped position.
		final AllDerniersMessages m = EspaceProFragment.arrayAllDerniersMessages
				.get(position);
		final Dialog dialogReponse = new Dialog(mContext,R.style.Dialog_Chargement);
		dialogReponse.setContentView(R.layout.popup_derniers_messages);


		RelativeLayout layout = (RelativeLayout) dialogReponse
				.findViewById(R.id.layout_popup_derniers_messages);
		ImageView image = (ImageView) dialogReponse
				.findViewById(R.id.image_popup_derniers_messages_image);
		HelveticaNeueLightTextview dateDebutPopup = (HelveticaNeueLightTextview) dialogReponse
				.findViewById(R.id.text_popup_derniers_messages_date_debut);
		HelveticaNeueLightTextview dateFinPopup = (HelveticaNeueLightTextview) dialogReponse
				.findViewById(R.id.text_popup_derniers_messages_date_fin);
		HelveticaNeueLightTextview descriptionPopup = (HelveticaNeueLightTextview) dialogReponse
				.findViewById(R.id.text_popup_derniers_messages_description_contenu);

		HelveticaNeueLightTextview nbfavorisVu = (HelveticaNeueLightTextview) dialogReponse
				.findViewById(R.id.text_popup_derniers_messages_favoris);

		HelveticaNeueLightTextview nbPersonnesVu = (HelveticaNeueLightTextview) dialogReponse
				.findViewById(R.id.text_popup_derniers_messages_hotspot);


		FillWidthImageView imageSuppr = (FillWidthImageView) dialogReponse.findViewById(R.id.image_popup_derniers_messages_supprimer);

		TextView fansVu = (TextView) dialogReponse
				.findViewById(R.id.text_popup_derniers_messages_fans_vu);
		// These labels come only from APTextManager, with no string-resource fallback.
		fansVu.setText(APTextManager.stringForKey("espace_pro_fans_vu"));

		TextView personnesHotspot = (TextView) dialogReponse
				.findViewById(R.id.text_popup_derniers_messages_personnes_hotspot);
		personnesHotspot.setText(APTextManager.stringForKey("espace_pro_fans_push_recu"));


		// Content and click handlers are set only when the popup layout was found; otherwise an
		// unfilled dialog is still shown.
		if(layout != null){

			ImageLoader.getInstance().displayImage(m.getThumb(), image);
			dateDebutPopup.setText(m.getDateDebut());
			dateFinPopup.setText(m.getDateFin());
			descriptionPopup.setText(m.getDescription());
			nbfavorisVu.setText(m.getFavoris());
			nbPersonnesVu.setText(m.getPeople());

			imageSuppr.setOnClickListener(new View.OnClickListener() {

			@Override
				public void onClick(View arg0) {
					((BaseActivity)mContext).popUpSimpleChoix(mContext, APTextManager.stringForKey("message_comfirmation_suppression"), APTextManager.stringForKey("general_oui"), APTextManager.stringForKey("general_non"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The message m was captured before this removal, so the server call
							// still gets the right id; only the static list loses the entry here.
							EspaceProFragment.arrayAllDerniersMessages.remove(position);
							ServerRetreive.delMessage(mContext, ApplicationProject.getInstance(), m.getIdElement());

							// Closes the detail popup once the deletion has been sent.
							dialogReponse.dismiss();
						}
					}, null);

				}
			});

			// FERMETURE DU DIALOG AU CLIC
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap anywhere on the popup background closes it.
					dialogReponse.dismiss();

				}

			});

		}

		// Back and taps outside the dialog also dismiss it.
		dialogReponse.setCancelable(true);
		dialogReponse.setCanceledOnTouchOutside(true);
		dialogReponse.show();
	}

}
