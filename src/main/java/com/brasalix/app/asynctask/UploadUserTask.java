/*
 * Registers a new user in the background, with a photo. The constructor shows a progress dialog
 * that cannot be dismissed. doInBackground encodes seventeen profile values into the query string
 * for the action_add_user action, then POSTs a multipart body with the mdp value and the bytes of
 * tempFile. onPostExecute closes the dialog and reports the result. erreur carries failure from
 * the background thread to the UI step, and the 20-byte check on tempFile governs both the request
 * and the popup.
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

public class UploadUserTask extends AsyncTask<Object, Void, ProgressBar> { 

	private byte[] buffer;
	/**
	 * Boundary shared by the Content-Type header, each part opener ("--" + boundary) and the
	 * closing marker ("--" + boundary + "--").
	 */
	private String boundary =  "*****";
	/**
	 * Largest single read, 1,048,576 bytes.
	 */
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
	 * Becomes true on a non-200 status or any caught exception. onPostExecute reads it after the
	 * background work has finished.
	 */
	private boolean erreur = false;

	public UploadUserTask(Activity context, File tempFile) {  
		this.ctx = context;
		this.tempFile = tempFile;

		// Shown from the constructor, so construction belongs on the UI thread and the dialog
		// appears before the request begins.
		dialog = new Dialog(ctx, R.style.Dialog_Chargement);
		dialog.setContentView(R.layout.layout_progress);
		HelveticaNeueLightTextview hnltvInfo = (HelveticaNeueLightTextview) dialog.findViewById(R.id.textViewLoading);
		hnltvInfo.setText(APTextManager.stringForKey("message_ajout_user"));

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				// True marks every key event as handled, so Back cannot close the dialog
				// mid-request.
				return true;
			}
		});
		dialog.show();
	}     

	protected void onPostExecute(ProgressBar returned) { 
		dialog.dismiss();

		// For a 20-byte or smaller file, doInBackground sent nothing and this shows nothing. An
		// error popup has no listener and leaves the screen in place.
		if(tempFile.length() > 20 && erreur) {
			((BaseActivity)ctx).popUpSimpleOk(ctx, APTextManager.stringForKey("message_service_indisponible"));
		}
		else if(tempFile.length() > 20) {
			((BaseActivity)ctx).popUpSimpleOkDismissListener(ctx, APTextManager.stringForKey("creation_compte_vide_inscription_envoye"), null, new DialogInterface.OnDismissListener() {

				// Closing the success popup calls popbackHome.
				@Override
				public void onDismiss(DialogInterface dialog) {
					((BaseActivity)ctx).popbackHome();
				}
			});
		}

	} 

	protected ProgressBar doInBackground(Object... vars) {

		// File.length() is 0 for a file that does not exist, so that case is skipped as well.
		if(tempFile.length() > 20) {
			String connectionStr =  ctx.getString(R.string.base_url)+"key="
					+ Base64.encodeStrtoStr(ctx.getString(R.string.app_key))
					+"&deviceuid="+Parameters.getDeviceUID()
					+"&action="+Base64.encodeStrtoStr(ctx.getString(R.string.action_add_user))
					+ "&format=anNvbg==";

			// vars[0] to vars[16] are read by fixed index as Strings. A missing index or a wrong
			// type throws before the try block and is not turned into erreur.
			connectionStr += "&nom="+Base64.encodeStrtoStr((String)vars[0]);
			connectionStr += "&prenom="+Base64.encodeStrtoStr((String)vars[1]);
			connectionStr += "&tel="+Base64.encodeStrtoStr((String)vars[2]);
			connectionStr += "&email="+Base64.encodeStrtoStr((String)vars[3]);
			connectionStr += "&etablissement="+Base64.encodeStrtoStr((String)vars[4]);
			connectionStr += "&id_magasin="+Base64.encodeStrtoStr((String)vars[5]);
			connectionStr += "&reference="+Base64.encodeStrtoStr((String)vars[6]);
			connectionStr += "&categorie="+Base64.encodeStrtoStr((String)vars[7]);
			connectionStr += "&adresse="+Base64.encodeStrtoStr((String)vars[8]);
			connectionStr += "&lat="+Base64.encodeStrtoStr((String)vars[9]);
			connectionStr += "&lng="+Base64.encodeStrtoStr((String)vars[10]);
			connectionStr += "&cp="+Base64.encodeStrtoStr((String)vars[11]);
			connectionStr += "&ville="+Base64.encodeStrtoStr((String)vars[12]);
			connectionStr += "&dep="+Base64.encodeStrtoStr((String)vars[13]);
			connectionStr += "&pays="+Base64.encodeStrtoStr((String)vars[14]);
			connectionStr += "&telephone="+Base64.encodeStrtoStr((String)vars[15]);
			connectionStr += "&description="+Base64.encodeStrtoStr((String)vars[16]);

			Log.d("URL","addUser");

			try{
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

				// Obtaining the stream opens the connection, so the request method and headers
				// above must already be set.
				DataOutputStream outputStream = new DataOutputStream( connusr.getOutputStream() );
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				// mdp part, whose value comes from vars[17]. writeBytes writes one byte per char,
				// dropping each char's high byte.
				outputStream.writeBytes("Content-Disposition: form-data; name=\"mdp\"" + lineEnd);
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes((String)vars[17] + lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				// photo part, whose filename is tempFile's name, followed by the blank line that
				// separates part headers from content.
				outputStream.writeBytes("Content-Disposition: form-data; name=\"photo\";filename=\"" 
						+ tempFile.getName() +"\"" + lineEnd); 
				outputStream.writeBytes(lineEnd); 

				// Chunk size is min(available(), 1 MiB). If 3,000,000 bytes are reported, the
				// reads are 1,048,576, 1,048,576 and 902,848; then a zero-length read returns 0
				// and ends the loop.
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

				// Terminates the file part and the whole multipart body.
				outputStream.writeBytes(lineEnd);
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);


				// Reading the status sends the completed request and waits for the reply. Only 200
				// counts as success.
				if (connusr.getResponseCode() != HttpURLConnection.HTTP_OK)
					erreur = true;
				connusr.getResponseMessage();

				fileInputStream.close();
				outputStream.flush();
				outputStream.close();

			}catch(Exception e){
				// Exceptions at any stage end up as the same unavailable-service popup.
				erreur = true;
			}

			Log.d("DEV","connecFinished");
		}
		return spinner;
	}
}
