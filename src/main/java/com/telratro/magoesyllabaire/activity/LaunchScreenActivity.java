/*
 * Shows a splash screen, checks with the server whether a newer build exists when online, and then
 * moves on to AccueilActivity. With a network connection, checkUpdate posts this package name and
 * version; without one, startup goes straight to BackgroundTask. Every outcome except accepting
 * the update ends in BackgroundTask, which waits SPLASH_DISPLAY_LENGTH off the main thread, then
 * starts AccueilActivity and finishes this screen. Accepting the update opens the store link
 * instead and finishes without opening the home screen.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchScreenActivity extends AppCompatActivity {
	/**
	 * Duration of wait *
	 */
	private final int SPLASH_DISPLAY_LENGTH = 3000;
	private Context context_this;
	/**
	 * Read from the local user record only for a logged-in session; otherwise they keep their
	 * empty defaults.
	 */
	String userId = "", userName = "", userSurname = "", userEmail = "";
	private Activity activity_this;
	private LaunchScreenActivity lunActivity;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context_this = this;
		activity_this = this;
		// Updates the security provider and builds a TLS 1.2 context before the update request;
		// failures are only printed, and startup continues.
		try {
			ProviderInstaller.installIfNeeded(this);
			SSLContext sslContext;
			sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, null, null);
			sslContext.createSSLEngine();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		SQLiteHandler db = new SQLiteHandler(context_this);
		SessionManager2 sessionManager2 = new SessionManager2(context_this);
		if (sessionManager2.IS_LOGGEDING) {
			// Fetching user details from sqlite
			HashMap<String, String> user = db.getUserDetails();
			userName = user.get("Nom");
			userSurname = user.get("Prenom");
			userEmail = user.get("E_Mail");
			userId = user.get("id");
		}
		// From API 21 the layout extends under a transparent status bar, so the content fills the
		// whole screen.
		if (Build.VERSION.SDK_INT >= 21) {
			View decor = getWindow().getDecorView();
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.activity_launch_screen);
		ProgressBar progressBar = findViewById(R.id.progressBar);
		// Hidden at start; the update check shows its own dialog instead.
		progressBar.setVisibility(View.GONE);
		// Verification de la connexion internet
		boolean cnx_ok = isInternetConnected();
		// An offline start skips the update check entirely.
		if (cnx_ok) {
			checkUpdate();
		} else {
			BackgroundTask backgroundTask = new BackgroundTask();
			backgroundTask.execute();
		}
	}

	private void checkUpdate() {
		// Not cancelable, so the user waits until a listener dismisses it; both the success and
		// the error listener dismiss it first.
		final ProgressDialog loading = ProgressDialog.show(this, "Patienter SVP...", "Recherche de mise à jour...", false, false);
		StringRequest checkUpdateRequest = new StringRequest(Request.Method.POST, AppConfig.URL_CHECK_UPDATE, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				//Disimissing the progress dialog
				loading.dismiss();
				try {
					JSONObject jObj = new JSONObject(response);
					// A reply missing any expected key lands in the JSONException branch, which
					// still goes on to the home screen.
					boolean error = jObj.getBoolean("error");
					String error_msg = jObj.getString("error_msg");
					// Check for error node in json
					if (!error) {
						boolean shouldUpdate = jObj.getBoolean("shouldUpdate");
						// Only a true shouldUpdate stops the normal flow; the dialog then decides
						// whether to continue.
						if (shouldUpdate) {
							// lancer la mise à jour
							String linkPlayStore = jObj.getString("linkPlayStore");
							showUpdateDialog(linkPlayStore);
							Toast.makeText(getApplicationContext(), "Une mise à jour est disponible", Toast.LENGTH_LONG).show();
						} else {
							BackgroundTask backgroundTask = new BackgroundTask();
							backgroundTask.execute();
						}
					} else {
						// An error reported by the server is shown but does not block startup.
						Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
						BackgroundTask backgroundTask = new BackgroundTask();
						backgroundTask.execute();
					}
				} catch (JSONException e) {
					// JSON error
					Toast.makeText(getApplicationContext(), "ERREUR !", Toast.LENGTH_LONG).show();
					BackgroundTask backgroundTask = new BackgroundTask();
					backgroundTask.execute();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				//Dismissing the progress dialog
				loading.dismiss();
				// Network failures continue startup without any message.
				BackgroundTask backgroundTask = new BackgroundTask();
				backgroundTask.execute();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Sent as form parameters that identify this app and the fixed version number it
				// reports.
				Map<String, String> params = new HashMap();
				//Adding parameters to request
				params.put("apiPackage", "com.telratro.magoesyllabaire");
				params.put("versionNum", "7");
				//returning parameters
				return params;
			}
		};
		//Adding request to the queue
		AppController.getInstance().addToRequestQueue(checkUpdateRequest, "req_login");
	}

	private void showUpdateDialog(final String linkPlayStore) {
		// Shows the message dialog layout with two buttons, not cancelable so that one of them is
		// chosen. Update opens linkPlayStore through ACTION_VIEW and finishes this screen without
		// starting AccueilActivity; ignore goes on to BackgroundTask.
		AlertDialog.Builder builder = new AlertDialog.Builder(LaunchScreenActivity.this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_msg, null);
		TextView messageTextView = dialogView.findViewById(R.id.messageTextView);
		messageTextView.setText("Une mise à jour est disponible");
		// Add the buttons
		builder.setView(dialogView).setCancelable(false).setPositiveButton("METTRE A JOUR", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(linkPlayStore));
				startActivity(intent);
				finish();
			}
		}).setNegativeButton("IGNORER", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				BackgroundTask backgroundTask = new BackgroundTask();
				backgroundTask.execute();
			}
		});
		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * cette methode me retourne TRUE si internet est connecté <br>
	 * et FALSE s'il ne l'est pas <br>
	 */
	public boolean isInternetConnected() {
		// ----------------------- CONNECTION INTERNET -----------------
		// Getting instance of Connectivity Manager
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Creating a NetworkInfo and initializing with Connectivity Manager
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * A raw AsyncTask used only as a timed delay. The intent is built on the UI thread before the
	 * wait, the sleep runs on a worker thread so the splash stays responsive, and onPostExecute
	 * runs back on the UI thread to navigate.
	 */
	private class BackgroundTask extends AsyncTask {
		Intent intent;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			intent = new Intent(LaunchScreenActivity.this, AccueilActivity.class);
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			try {
				Thread.sleep(SPLASH_DISPLAY_LENGTH);
			} catch (InterruptedException e) {
				// An interrupted sleep is only printed; navigation still happens, just sooner.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			// Finishing removes the splash from the back stack, so Back from AccueilActivity does
			// not return here.
			startActivity(intent);
			//fermer la page launchScreenActivity
			finish();

		}
	}

}
