/*
 * Uploads a photo with a message for idMagasin, either as a plain message or as a hotspot with
 * dates and coordinates. The constructor shows a progress dialog that cannot be dismissed.
 * doInBackground builds the query string from the action in varsarray[0] plus the constructor's
 * values, and adds four hotspot parameters when that action matches. It then POSTs a multipart
 * body whose only part is tempFile. onPostExecute picks one of three popups from erreur and
 * hotspot, then closes the dialog. Files of 20 bytes or less send nothing and show no popup.
 */
package com.brasalix.app.asynctask;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.brasalix.app.R;
import com.brasalix.app.baseactivities.BaseActivity;
import com.brasalix.app.widjets.HelveticaNeueLightTextview;

import fr.caldano.Parameters;
import fr.caldano.textmanager.APTextManager;
import fr.caldano.utils.Base64;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadImageTask extends AsyncTask<Object, Void, ProgressBar> { 

	private byte[] buffer;
	private String boundary =  "*****";
	private int maxBufferSize = 1024*1024;

	private String twoHyphens =  "--";
	private int bufferSize;
	private String lineEnd = "\r\n";
	private int bytesRead, bytesAvailable;
	private Activity ctx;

	private File tempFile;

	private Dialog dialog;
	private ProgressBar spinner;
	/**
	 * Set on a non-200 status or on any exception in doInBackground, and read on the UI thread in
	 * onPostExecute.
	 */
	private boolean erreur = false;

	private String idMagasin;
	private String message;
	/**
	 * Set by doInBackground before the request when the action is the hotspot one. It only picks
	 * which success message is shown.
	 */
	private boolean hotspot = false;

	public UploadImageTask(Activity context, File tempFile, String idMagasin, String message) {  
		this.ctx = context;
		this.tempFile = tempFile;
		this.idMagasin = idMagasin;
		this.message = message;

		dialog = new Dialog(ctx, R.style.Dialog_Chargement);
		dialog.setContentView(R.layout.layout_progress);
		HelveticaNeueLightTextview hnltvInfo = (HelveticaNeueLightTextview) dialog.findViewById(R.id.textViewLoading);
		hnltvInfo.setText(APTextManager.stringForKey("message_upload_en_cours"));

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				// Consumes every key, Back included, so the dialog stays up until onPostExecute.
				return true;
			}
		});
		dialog.show();
	}     

	protected void onPostExecute(ProgressBar returned) { 
		// Error takes precedence over hotspot. Both success popups call popback when closed, while
		// the error popup leaves the screen as it is.
		if(tempFile.length() > 20) {
			if(erreur) {
				((BaseActivity)ctx).popUpSimpleOk(ctx, APTextManager.stringForKey("message_service_indisponible"));
			}
			else if(hotspot) {
				((BaseActivity)ctx).popUpSimpleOkDismissListener(ctx, APTextManager.stringForKey("message_hotspot_envoye"), null, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						((BaseActivity)ctx).popback();
					}
				});
			}
			else {
				((BaseActivity)ctx).popUpSimpleOkDismissListener(ctx, APTextManager.stringForKey("message_message_envoye"), null, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						((BaseActivity)ctx).popback();
					}
				});
			}
		}
		// The dialog is dismissed after any popup has been requested, including when no popup is
		// shown at all.
		dialog.dismiss();
	} 

	protected ProgressBar doInBackground(Object... varsarray) {
		// varsarray[0] must already be Base64-encoded: it goes into the URL unchanged and is
		// compared with the encoded action_add_hotspot string.
		String type = (String) varsarray[0];

		if(tempFile.length() > 20) {
			String connectionStr =  ctx.getString(R.string.base_url)+"key="
					+ Base64.encodeStrtoStr(ctx.getString(R.string.app_key))
					+"&deviceuid="+Parameters.getDeviceUID()
					+"&action="+type
					+"&id="+Base64.encodeStrtoStr(idMagasin)
					+"&message="+ Base64.encodeStrtoStr(message)
					+"&format=anNvbg==";
			// For the hotspot action, varsarray[1] to varsarray[4] must be Strings, in order:
			// date, date_fin, lat, lng. Each is encoded into its own parameter. Any other action
			// reads only varsarray[0].
			if(type.equals(Base64.encodeStrtoStr(ctx.getString(R.string.action_add_hotspot)))) {
				String date = (String) varsarray[1];
				String date_fin = (String) varsarray[2];
				String lat = (String) varsarray[3];
				String lng = (String) varsarray[4];
				connectionStr += "&date="+Base64.encodeStrtoStr(date);
				connectionStr += "&date_fin="+Base64.encodeStrtoStr(date_fin);
				connectionStr += "&lat="+Base64.encodeStrtoStr(lat);
				connectionStr += "&lng="+Base64.encodeStrtoStr(lng);
				hotspot  = true;
				Log.d("URL","addHotspotWithPhoto");
			}
			else {
				Log.d("URL","addMessageWithPhoto");
			}

			try{
				// Opening the file before the connection means a file missing at this point ends
				// in the catch with erreur set.
				FileInputStream fileInputStream = new FileInputStream(tempFile);
				URL url = new URL(connectionStr);
				HttpURLConnection connusr = (HttpURLConnection) url.openConnection();
				Log.d("DEV","connec");

				connusr.setDoInput(true);
				connusr.setDoOutput(true);
				connusr.setUseCaches(false);

				connusr.setRequestMethod("POST");

				connusr.setRequestProperty("Connection", "Keep-Alive");
				connusr.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

				// Opening the output stream connects. Unlike the user tasks, the body has just one
				// part, the photo.
				DataOutputStream outputStream = new DataOutputStream( connusr.getOutputStream() );
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				outputStream.writeBytes("Content-Disposition: form-data; name=\"photo\";filename=\"" 
						+ tempFile.getName() +"\"" + lineEnd); 
				outputStream.writeBytes(lineEnd); 

				// Copies in chunks of at most min(available(), 1 MiB). For example, 1,500,000
				// reported bytes give 1,048,576 and then 451,424, after which a zero-length read
				// returns 0 and stops the loop.
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];

				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {    
					outputStream.write(buffer, 0, bufferSize);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);   
				}  

				// Ends the file part, then writes the closing boundary with trailing hyphens.
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);


				// The response code is read only after the body is complete, since reading it
				// finishes the request. Any status other than 200 sets erreur.
				if (connusr.getResponseCode() != HttpURLConnection.HTTP_OK)
					erreur = true;
				connusr.getResponseMessage();

				fileInputStream.close();
				outputStream.flush();
				outputStream.close();

			}catch(Exception e){
				// Every exception is folded into the same error popup as a bad status.
				erreur = true;
			}
			

			Log.d("DEV","connecFinished");
		}
		return spinner;
	}
}
