/*
 * Screen for writing a message or a time-limited hotspot for one shop element, with an optional
 * photo and a live character counter. onCreateView builds it in a fixed order: views are looked up
 * first, because every later step reads those fields. On confirm, the check box picks the hotspot
 * or the plain message path. Each path sends through ServerRetreive directly when the matching
 * static flag equals 1, and otherwise only after the in-app purchase callback reports success.
 * Start and end dates come from two DateTimePicker dialogs, and each pick is validated against the
 * current time and the other date before it is stored.
 */
package com.brasalix.app.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasalix.app.ApplicationProject;
import com.brasalix.app.MainActivity;
import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.baseactivities.BaseInAppActivity;
import com.brasalix.app.baseactivities.InAppCallback;
import com.brasalix.app.network.ServerRetreive;
import com.brasalix.app.utils.Utils;
import com.brasalix.app.widjets.DateTimePicker;
import com.brasalix.app.widjets.FillWidthImageView;
import com.brasalix.app.widjets.HelveticaNeueThinItalicTextview;
import com.brasalix.app.widjets.HelveticaNeueThinTextview;

import fr.caldano.textmanager.APTextManager;

import java.util.Calendar;
import java.util.Date;

public class SaisirMessageFragment extends Fragment implements DateTimePicker.DateWatcher {

	/**
	 * Public static so other classes can refer to this fragment by the same name.
	 */
	public static String TAG = "SaisirMessageFragment";
	/**
	 * Root view inflated in onCreateView; initView looks every widget up inside it.
	 */
	private View view;
	/**
	 * Kept from onCreateView so the date dialogs can inflate their layout later on a click.
	 */
	private LayoutInflater inflater;

	// Servers relatives
	public static int allowMsg = 0;
	/**
	 * Both permission flags are reset to 0 in initContent, and this fragment only reads them; any
	 * value other than 1 sends the user through a purchase before anything is posted.
	 */
	public static int allowHotspot = 0;

	// Photo path and magasin id
	public static String filePath = "";
	/**
	 * Element id read from the "idElement" argument; every server call on this screen sends this
	 * id, not idMagasin.
	 */
	private String idMagasinElement;
	/**
	 * Read from the "id" argument and used only to decide whether the permission requests run.
	 */
	private String idMagasin;

	// Gps
	private String lat;
	/**
	 * lat and lng are passed unchanged to the hotspot calls and never to the message calls.
	 */
	private String lng;

	// Apercu memoire
	public static Bitmap bitmap;

	// View component
	private FillWidthImageView imageInfoMessage;
	/**
	 * Info icon whose click shows the hotspot explanation pop-up.
	 */
	private FillWidthImageView imageInfoHotspot;
	private EditText editText;
	/**
	 * Public static, unlike the other widgets, and cleared through Utils.unbindDrawables in
	 * onDestroy.
	 */
	public static FillWidthImageView imageMessage;
	private FillWidthImageView imageSupprimerPhoto;
	/**
	 * Its selected state is the hotspot switch: selected means validation takes the hotspot path.
	 */
	private FillWidthImageView btnCheck;
	private HelveticaNeueThinItalicTextview ajouterPhoto;
	private HelveticaNeueThinTextview textDebut;
	private HelveticaNeueThinTextview textFin;
	private FillWidthImageView imageBackCroix;
	private FillWidthImageView imageValider;
	private HelveticaNeueThinTextview nbCaracteres;
	/**
	 * Shown when btnCheck is unselected and hidden when it is selected.
	 */
	private RelativeLayout layoutDisable;
	private TextView saisirMessage;
	/**
	 * Title label for the hotspot section, filled from APTextManager.
	 */
	private TextView hotspot;

	// Texte
	private String caracteres;

	// Hotspot
	private String hotspotDebut = "";
	/**
	 * Server-format strings "year-month-day hour:minute"; an empty string means no valid date has
	 * been picked yet, and validation refuses a hotspot until both are non-empty.
	 */
	private String hotspotFin = "";
	/**
	 * Date objects kept only for comparisons: a new start must fall before dateFin, and an end
	 * must fall after dateDebut.
	 */
	private Date dateDebut;
	/**
	 * Set only when an end pick passes every check, so it stays null until then.
	 */
	private Date dateFin;

	// Nb car
	private final static int NB_CHAR = 340;

	/**
	 * Create the main view
	 *
	 * @return The fragment main view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The calls below must keep this order: initView fills the fields that the text, content,
		// EditText and listener setup all dereference.
		view = inflater.inflate(R.layout.fragment_saisir_un_message, container, false);
		this.inflater = inflater;
		initView();
		initContentText();
		initContent();
		initEditText();
		gestionListener();
		return view;
	}

	/**
	 * Called when the activity is created
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Adds nothing to the base behaviour.
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Called when the state of the fragment is saved
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// No state is written, so typed text and picked dates rely on the framework's own view
		// restoration.
		super.onSaveInstanceState(outState);
	}

	/**
	 * Initialize all views
	 */
	private void initView() {
		imageInfoMessage = (FillWidthImageView) view.findViewById(R.id.image_saisir_un_message_information_message);
		imageInfoHotspot = (FillWidthImageView) view.findViewById(R.id.image_saisir_un_message_information_hotspot);
		editText = (EditText) view.findViewById(R.id.edittext_saisir_un_message);
		imageMessage = (FillWidthImageView) view.findViewById(R.id.image_saisir_un_message_image);
		imageSupprimerPhoto = (FillWidthImageView) view.findViewById(R.id.image_saisir_un_message_supprimer_photo);
		btnCheck = (FillWidthImageView) view.findViewById(R.id.image_saisir_un_message_check);
		ajouterPhoto = (HelveticaNeueThinItalicTextview) view.findViewById(R.id.text_saisir_un_message_ajouter_photo);
		textDebut = (HelveticaNeueThinTextview) view.findViewById(R.id.text_saisir_un_message_debut);
		textFin = (HelveticaNeueThinTextview) view.findViewById(R.id.text_saisir_un_message_fin);
		imageBackCroix = (FillWidthImageView) view.findViewById(R.id.image_saisir_un_message_croix_bot);
		imageValider = (FillWidthImageView) view.findViewById(R.id.image_saisir_un_message_valider_bot);
		nbCaracteres = (HelveticaNeueThinTextview) view.findViewById(R.id.text_saisir_un_message_nb_caracteres);
		layoutDisable = (RelativeLayout) view.findViewById(R.id.layout_saisir_un_message_disable);
		saisirMessage = (TextView) view.findViewById(R.id.text_saisir_un_message_saisir_message);
		hotspot = (TextView) view.findViewById(R.id.text_saisir_un_message_hotspot);
	}

	/**
	 * Initialize the texts of the view
	 */
	private void initContentText() {
		saisirMessage.setText(APTextManager.stringForKey("espace_pro_saisir_un_message"));
		ajouterPhoto.setText(APTextManager.stringForKey("saisir_message_ajouter_photo"));
		textDebut.setText(APTextManager.stringForKey("saisir_message_debut"));
		textFin.setText(APTextManager.stringForKey("saisir_message_fin"));
		nbCaracteres.setText(APTextManager.stringForKey("saisir_message_nb_caracteres"));
		hotspot.setText(APTextManager.stringForKey("saisir_message_hotspot"));
	}

	/**
	 * Initialize all the contents
	 */
	private void initContent() {
		// getArguments() is dereferenced at once, so the fragment must be created with an
		// arguments Bundle or this throws.
		Bundle b = getArguments();
		idMagasin = b.getString("id");
		lat = b.getString("lat");
		lng = b.getString("lng");
		idMagasinElement = b.getString("idElement");

		// Reinit parameters
		allowMsg = 0;
		// The static flags and photo path are reset on each view creation, so values left by an
		// earlier instance are cleared.
		allowHotspot = 0;
		filePath = "";

		// Text caracteres
		caracteres = APTextManager.stringForKey("saisir_message_caracteres");

		// Ask the server if the item is allowed to send message and hotspot
		if (idMagasin != null) {
			// Both checks run only when an "id" argument exists; without one the flags stay 0 and
			// every send goes through a purchase.
			ServerRetreive.allowToSendMessage(getActivity(), ApplicationProject.getInstance(), idMagasinElement,
					false);
			ServerRetreive.allowToSendHotspot(getActivity(), ApplicationProject.getInstance(), idMagasinElement,
					false);
		}
	}

	/**
	 * Initialize the edit text view
	 */
	private void initEditText() {

		// Uses the shared thin typeface held statically by MainActivity.
		editText.setTypeface(MainActivity.typeHVThin);

		// Display the number of caracteres typed
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rebuilds the counter on every change. For example, 12 typed characters show
				// "(12/340 …)" followed by the localized word. The 340 limit is only displayed
				// here and is not enforced by this listener.
				nbCaracteres.setText("(" + editText.length() + "/" + NB_CHAR + " " + caracteres + ")");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Gestion the differents click
	 */
	private void gestionListener() {
		// One shared listener handles all these views and tells them apart by identity in onClick.
		imageInfoMessage.setOnClickListener(myClickListener);
		imageInfoHotspot.setOnClickListener(myClickListener);
		imageMessage.setOnClickListener(myClickListener);
		imageSupprimerPhoto.setOnClickListener(myClickListener);
		btnCheck.setOnClickListener(myClickListener);
		ajouterPhoto.setOnClickListener(myClickListener);
		textDebut.setOnClickListener(myClickListener);
		textFin.setOnClickListener(myClickListener);
		imageBackCroix.setOnClickListener(myClickListener);
		imageValider.setOnClickListener(myClickListener);
	}

	/**
	 * Listen all click
	 */
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each branch compares the clicked view with a field, so at most one branch runs per
			// click.
			if (v.equals(imageInfoMessage)) {
				((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
						APTextManager.stringForKey("saisir_message_info_message"));
			} else if (v.equals(imageInfoHotspot)) {
				((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
						APTextManager.stringForKey("saisir_message_info_hotspot"));
			} else if (v.equals(btnCheck)) {
				// Toggles hotspot mode. Unselecting shows layoutDisable again, but dates picked
				// earlier are kept.
				if (btnCheck.isSelected()) {
					btnCheck.setSelected(false);
					layoutDisable.setVisibility(View.VISIBLE);
				} else {
					btnCheck.setSelected(true);
					layoutDisable.setVisibility(View.GONE);
				}
			} else if (v.equals(imageBackCroix)) {
				((BaseActivity) getActivity()).popback();
			} else if (v.equals(imageSupprimerPhoto)) {
				// An empty filePath sends later validation down the no-photo calls; the preview is
				// replaced by a transparent drawable.
				filePath = "";
				imageMessage.setImageResource(R.drawable.trans);
			} else if (v.equals(ajouterPhoto)) {
				((BaseActivity) getActivity()).popupSelectPhoto();
			} else if (v.equals(imageValider)) {
				// An empty text stops everything with a pop-up before the mode or the permission
				// flags are checked.
				if (editText.getText().length() == 0) {
					((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
							APTextManager.stringForKey("saisir_message_vide"));
				} else {
					if (btnCheck.isSelected()) {
						// Both strings are set only by a date pick that passed validation.
						if (!hotspotDebut.equals("") && !hotspotFin.equals("")) {
							// The photo is chosen by checking whether filePath is non-empty at
							// send time.
							if (allowHotspot == 1) {
								// Only logs; both branches below post the same data and differ
								// only by the photo path.
								Log.d("MESSAGE", "Hotspot Gratuit");
								if (!filePath.equals("")) {
									ServerRetreive.addHotspotWithPhoto(getActivity(),
											ApplicationProject.getInstance(), idMagasinElement,
											hotspotDebut, hotspotFin, lat, lng, editText.getText().toString(),
											filePath);
								} else {
									ServerRetreive.addHotspot(getActivity(),
											ApplicationProject.getInstance(), idMagasinElement,
											hotspotDebut, hotspotFin, lat, lng, editText.getText().toString());
								}

							} else {

								// Add call for inapp call
								Log.d("MESSAGE", "Hotspot Payant");
								((BaseInAppActivity) getActivity()).queryPurchaseHotspot(new InAppCallback() {

									// Failure and cancel only log, so nothing is sent and the form
									// stays as typed.
									@Override
									public void onPurchaseFailed() {
										Log.d("INAPP", "FAILED");
									}

									@Override
									public void onPurchaseDone() {
										Log.d("INAPP", "DONE");
										// filePath and the text are read when the purchase
										// finishes, not when the button was pressed, so any change
										// made in between is what gets sent.
										if (!filePath.equals("")) {
											ServerRetreive.addHotspotWithPhoto(getActivity(),
													ApplicationProject.getInstance(),
													idMagasinElement, hotspotDebut, hotspotFin, lat, lng,
													editText.getText().toString(), filePath);
										} else {
											ServerRetreive.addHotspot(getActivity(),
													ApplicationProject.getInstance(),
													idMagasinElement, hotspotDebut, hotspotFin, lat, lng,
													editText.getText().toString());
										}
									}

									@Override
									public void onPurchaseCancel() {
										Log.d("INAPP", "CANCEL");
									}
								});
							}
						} else {
							((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
									APTextManager.stringForKey("message_choisissez_dates"));
						}
					} else {

						// Send Message to server
						if (allowMsg == 1) {
							// Message mode ignores lat, lng and both dates.
							Log.d("MESSAGE", "Message Gratuit");
							if (!filePath.equals("")) {
								// Send message with image to server
								ServerRetreive.addMessageWithPhoto(getActivity(),
										ApplicationProject.getInstance(), idMagasinElement,
										editText.getText().toString(), filePath);
							} else {
								// Send message without image to server
								ServerRetreive.addMessage(getActivity(),
										ApplicationProject.getInstance(), idMagasinElement,
										editText.getText().toString());
							}
						} else {

							// Add call for inapp call
							Log.d("MESSAGE", "Message Payant");
							((BaseInAppActivity) getActivity()).queryPurchase(new InAppCallback() {

								@Override
								public void onPurchaseFailed() {
									Log.d("INAPP", "FAILED");
								}

								@Override
								public void onPurchaseDone() {
									Log.d("INAPP", "DONE");
									// Same photo choice as the direct path, run only after a
									// successful purchase.
									if (!filePath.equals("")) {
										// Send message with image to server
										ServerRetreive.addMessageWithPhoto(getActivity(),
												ApplicationProject.getInstance(), idMagasinElement,
												editText.getText().toString(), filePath);
									} else {
										// Send message without image to server
										ServerRetreive.addMessage(getActivity(),
												ApplicationProject.getInstance(), idMagasinElement,
												editText.getText().toString());
									}
								}

								@Override
								public void onPurchaseCancel() {
									// As with the hotspot purchase, a cancel sends nothing.
									Log.d("INAPP", "CANCEL");
								}
							});
						}
					}
				}
			} else if (v.equals(textDebut)) {
				// A new dialog and picker are built on each click, so the picker does not keep the
				// previous choice between openings.
				final Dialog mDateTimeDialog = new Dialog(getActivity(), R.style.Dialog_Chargement);
				final RelativeLayout mDateTimeDialogView = (RelativeLayout) inflater.inflate(R.layout.date_time_dialog,
						null);
				final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
						.findViewById(R.id.DateTimePicker);
				// The callback it receives is the empty onDateChanged; the values are read only
				// when SetDateTime is tapped.
				mDateTimePicker.setDateChangedListener(SaisirMessageFragment.this);
				HelveticaNeueThinTextview mSetDateTime = (HelveticaNeueThinTextview) mDateTimeDialogView
						.findViewById(R.id.SetDateTime);
				mSetDateTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDateTimePicker.clearFocus();

						String annee = String.valueOf(mDateTimePicker.getYear());
						// month feeds the displayed and server strings, and month2 feeds every
						// Date built below.
						String month = mDateTimePicker.getNumberMonth();
						String month2 = mDateTimePicker.getNumberMonthMoins();
						String day = mDateTimePicker.getNumberDay();
						String hour = mDateTimePicker.getNumberHour();
						// The picked values are parsed again for each Date, so a value that is not
						// numeric throws NumberFormatException.
						String minute = mDateTimePicker.getNumberMinute();

						// Get now
						Calendar c = Calendar.getInstance();
						// annee today + 1900
						// month today - 1
						Date now = new Date(c.getTime().getYear() + 1900, c.getTime().getMonth(), c.get(Calendar.DATE),
								c.getTime().getHours(), c.getTime().getMinutes());
						// The start is refused if it is earlier than now, compared to the minute;
						// a start in the current minute compares equal and is accepted. It is also
						// refused if an end exists and the start is not strictly before it. Both
						// sides add 1900 to the year in the same way, so the comparison stays
						// consistent.
						Log.d("DATE", "now" + now.toString());

						// Date debut
						Log.d("DATE", "date debut"
								+ new Date(Integer.parseInt(annee), Integer.parseInt(month2), Integer.parseInt(day),
										Integer.parseInt(hour), Integer.parseInt(minute)).toString());

						// Compare this date with now
						if (now.compareTo(new Date(Integer.parseInt(annee), Integer.parseInt(month2),
								Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute))) > 0) {
							((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
									APTextManager.stringForKey("saisir_message_date_debut_apres"));
						}

						// A start must stay before the end already chosen
						else if (dateFin != null && dateFin.compareTo(new Date(Integer.parseInt(annee), Integer.parseInt(month2),
								Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute))) <= 0) {
							((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
									APTextManager.stringForKey("saisir_message_date_fin"));
						}

						// Good date
						else {
							// Save the new date
							dateDebut = new Date(Integer.parseInt(annee), Integer.parseInt(month2),
									Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute));

							// Display date format for database
							hotspotDebut = annee + "-" + month + "-" + day + " " + hour + ":" + minute;

							// Display date format for screen
							textDebut.setText(day + "-" + month + "-" + annee + " " + hour + ":" + minute);
						}
						// Runs whether the pick was accepted or refused, so a refused pick closes
						// the dialog and keeps the previous start.
						mDateTimeDialog.dismiss();
					}
				});

				// Cancel closes without reading the picker, so stored dates are unchanged.
				HelveticaNeueThinTextview mCancel = (HelveticaNeueThinTextview) mDateTimeDialogView
						.findViewById(R.id.CancelDialog);
				mCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Together with setCancelable and setCanceledOnTouchOutside, leaving the
						// dialog any way other than SetDateTime changes nothing.
						mDateTimeDialog.cancel();
					}
				});

				HelveticaNeueThinTextview mReset = (HelveticaNeueThinTextview) mDateTimeDialogView
						.findViewById(R.id.ResetDateTime);
				mReset.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resets only the picker widget, not dateDebut or hotspotDebut.
						mDateTimePicker.reset();
					}
				});

				// Must be called before setContentView, because Android rejects window features
				// requested after content is added.
				mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mDateTimeDialog.setContentView(mDateTimeDialogView);
				mDateTimeDialog.setCancelable(true);
				mDateTimeDialog.setCanceledOnTouchOutside(true);
				mDateTimeDialog.show();
			} else if (v.equals(textFin)) {

				// Date debut has to be set
				if (dateDebut != null) {
					// Without a start date, the else branch shows a pop-up instead of opening the
					// picker.
					final Dialog mDateTimeDialog = new Dialog(getActivity(), R.style.Dialog_Chargement);
					final RelativeLayout mDateTimeDialogView = (RelativeLayout) inflater
							.inflate(R.layout.date_time_dialog, null);
					final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView
							.findViewById(R.id.DateTimePicker);
					mDateTimePicker.setDateChangedListener(SaisirMessageFragment.this);
					HelveticaNeueThinTextview mSetDateTime = (HelveticaNeueThinTextview) mDateTimeDialogView
							.findViewById(R.id.SetDateTime);
					mSetDateTime.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDateTimePicker.clearFocus();

							String annee = String.valueOf(mDateTimePicker.getYear());
							String month = mDateTimePicker.getNumberMonth();
							String month2 = mDateTimePicker.getNumberMonthMoins();
							String day = mDateTimePicker.getNumberDay();
							String hour = mDateTimePicker.getNumberHour();
							String minute = mDateTimePicker.getNumberMinute();

							// Get now
							Calendar c = Calendar.getInstance();
							// today + 1900 for years
							// today - 1 for months
							Date now = new Date(c.getTime().getYear() + 1900, c.getTime().getMonth(),
									c.get(Calendar.DATE), c.getTime().getHours(), c.getTime().getMinutes());

							// Moves the calendar one day ahead after now was built. Calendar.add
							// handles month and year rollover, so 31 January becomes 1 February.
							c.add(Calendar.DATE, 1);

							// Upper bound for the end. For example, at 10:00 on the 5th, nowPlus1
							// is 10:00 on the 6th.
							Date nowPlus1 = new Date(c.getTime().getYear() + 1900, c.getTime().getMonth(),
									c.get(Calendar.DATE), c.getTime().getHours(), c.getTime().getMinutes());

							// Date fin
							Date d = new Date(Integer.parseInt(annee), Integer.parseInt(month2),
									Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute));

							// Debug
							Log.d("DATE", "nowPlus1" + nowPlus1.toString());
							// The end is stored only if it is strictly after now, strictly before
							// nowPlus1 and strictly after dateDebut. For example, with a start of
							// 11:00 and now at 10:00 on the 5th, 15:00 is accepted, while 11:00 or
							// 10:00 on the 6th is refused.
							Log.d("DATE", "date fin" + d.toString());

							// The end date must be between now and now plus one day, and after the start date
							if (now.compareTo(d) < 0 && nowPlus1.compareTo(d) > 0 && dateDebut.compareTo(d) < 0) {

								// Save the new date
								dateFin = d;

								// Display date format for database
								hotspotFin = annee + "-" + month + "-" + day + " " + hour + ":" + minute;

								// Display date format for screen
								textFin.setText(day + "-" + month + "-" + annee + " " + hour + ":" + minute);
							} else {
								((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
										APTextManager.stringForKey("saisir_message_date_fin"));
							}
							// As with the start dialog, a refused end still closes the dialog and
							// keeps any earlier end.
							mDateTimeDialog.dismiss();
						}
					});

					HelveticaNeueThinTextview mCancel = (HelveticaNeueThinTextview) mDateTimeDialogView
							.findViewById(R.id.CancelDialog);
					mCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closes without touching dateFin or hotspotFin.
							mDateTimeDialog.cancel();
						}
					});

					HelveticaNeueThinTextview mReset = (HelveticaNeueThinTextview) mDateTimeDialogView
							.findViewById(R.id.ResetDateTime);
					mReset.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clears only the widget's own selection.
							mDateTimePicker.reset();
						}
					});

					// Same required order as the start dialog: the feature request comes before
					// the content.
					mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					mDateTimeDialog.setContentView(mDateTimeDialogView);
					mDateTimeDialog.setCancelable(true);
					mDateTimeDialog.setCanceledOnTouchOutside(true);
					mDateTimeDialog.show();
				} else {
					((BaseActivity) getActivity()).popUpSimpleOk(getActivity(),
							APTextManager.stringForKey("saisir_message_date_debut"));
				}
			}
		}
	};

	/**
	 * Required by DateWatcher but empty; the dialogs read the picker state on confirm instead.
	 */
	@Override
	public void onDateChanged(Calendar c) {
	}

	/**
	 * On the destruction of the view, we flush all the image
	 */
	@Override
	public void onDestroy() {

		// Message image
		Utils.unbindDrawables(imageMessage);

		// bitmap is static and shared across instances, so it is nulled after recycle to keep a
		// later onDestroy from recycling it twice.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		// The superclass call comes last, after the images are released.
		super.onDestroy();
	}
}
