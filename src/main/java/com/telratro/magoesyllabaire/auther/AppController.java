/*
 * Application subclass that stores itself in a static field when the app starts, so getInstance
 * and getApp can return it from anywhere; both return null until onCreate has run. It lazily
 * builds one Volley request queue and one Retrofit proxy for NearByApi, keeps each in a field and
 * reuses it on later calls. The static helpers handle screens: a modal message dialog, a logout
 * that resets the session and local user stores before switching screen, and a drawer-menu
 * dispatcher that opens one screen per handled menu id.
 */
package com.telratro.magoesyllabaire.auther;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.activity.ExosPlayListeActivity;
import com.telratro.magoesyllabaire.activity.MainActivity;
import com.telratro.magoesyllabaire.activity.NotificationActivity;
import com.telratro.magoesyllabaire.activity.ParentActivity;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppController extends Application {

    public static final String TAG = "AppController";

    /**
     * Stays null until getRequestQueue first runs, which is why cancelPendingRequests checks it.
     */
    private RequestQueue mRequestQueue;

    private static AppController mInstance;
    /**
     * Null until getApiService builds it; later calls return this same proxy.
     */
    NearByApi nearByApi = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The only assignment of mInstance in this class; nothing here clears it.
        mInstance = this;
    }

    /**
     * Synchronized on the class, unlike getApp, though both only read mInstance.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the application context, so the queue holds no reference to an activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // TextUtils.isEmpty is true for both null and "", so addToRequestQueue(req, null) tags the
        // request "AppController", and cancelPendingRequests(TAG) cancels all such requests
        // together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public static AppController getApp() {
        return mInstance;
    }

    public void cancelPendingRequests(Object tag) {
        // If nothing was ever queued, the queue is null and there is nothing to cancel, so the
        // call returns without creating one.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public NearByApi getApiService() {
        // Built only once per process, so changes to the timeouts or base URL below apply only
        // when a new process first calls this method.
        if (nearByApi == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs the headers and the full request and response bodies of every call.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Retries on connection failure and waits up to 80 seconds both to connect and for
            // each read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true).readTimeout(80, TimeUnit.SECONDS).connectTimeout(80, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                    .build();
            // Retrofit requires the base URL to end in a slash; NearByApi's paths resolve against
            // it and Gson converts the JSON bodies.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(Constantes.PLACE_API_BASE_URL)
                    .addConverterFactory(getApiConvertorFactory())
                    .client(client)
                    .build();
            nearByApi = retrofit.create(NearByApi.class);
        }
        return nearByApi;
    }

    private static GsonConverterFactory getApiConvertorFactory() {
        return GsonConverterFactory.create();
    }

    public static boolean isInternetConnected(ConnectivityManager cm) {
        // getActiveNetworkInfo returns null when no network is active, which yields false; cm
        // itself must not be null.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showMessage(final Context context, final String message) {
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with no parent view; the dialog takes it as its content through setView below.
        final View promptsView = li.inflate(R.layout.dialog_show_msg, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);
        // set dialog message
        TextView txt = (TextView) promptsView.findViewById(R.id.messageTextView);
        txt.setText(message);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton("FERMER",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }



    /**
     * Logout order: clear the session flags and rights, wipe local users, delete the account's
     * app-user record, then open the given intent and finish the current screen. userInfoTab holds
     * the user's values, the e-mail (which finds the record) second.
     */
    public static void logoutUser(Context context, Activity activity, Intent intent, String []userInfoTab) {

        SessionManager2 session = new SessionManager2(context);
        // The login state and all three extra flags are set to false.
        session.setLogin(false,new boolean[]{false,false,false});
        // Replaces the stored rights with fixed values: two copies of one marker string, four "0"
        // strings and two empty strings.
        session.setDroit("byby@byby@byby","byby@byby@byby","0","0","0","0","","");

        SQLiteHandler db = new SQLiteHandler(context);
        // Clears the users kept by SQLiteHandler before the app-users table is touched.
        db.deleteUsers();
        // Deletes rows whose E_Mail equals userInfoTab[1], bound through the ? placeholder.
        // userInfoTab needs at least two entries, or this throws ArrayIndexOutOfBoundsException
        // after the session has already been reset.
        Utils.getDataBaseManager(context, activity, AppConfig.DATABASE_NAME_APP_USERS, AppConfig.DATABASE_VERSION_APP_USERS, AppConfig.TABLE_NAME_APP_USERS, AppConfig.TABLE_ROW_APP_USERS).getDatabaseInstance().delete(AppConfig.TABLE_NAME_APP_USERS, AppConfig.USER_EMAIL + "=?", new String[]{userInfoTab[1]});

        activity.startActivity(intent);
        // Finishing after starting the intent removes the current screen from the back stack, so
        // pressing back does not return to it.
        activity.finish();
    }

    public static void NavigationItem(Activity activity, Context context, MenuItem menuItem, String idEcole,String labelEcole, final String labelQuartier, String typeApprenant,String anneeUniv,String idProfil,String labelProfil,String idNiveau, String labelNiveau) {

    }

    public static void NavigationItem_telratro(Activity activity, Context context, MenuItem menuItem) {

        // Each of the four handled ids starts one screen; any other id matches no case and does
        // nothing.
        switch (menuItem.getItemId()){
            case R.id.nav_notifications:
                Intent intentNotif = new Intent(context, NotificationActivity.class);
                activity.startActivity(intentNotif);
                break;

            case R.id.nav_score:
                activity.startActivity(new Intent(context, ExosPlayListeActivity.class));
                break;

            case R.id.nav_home:
                activity.startActivity(new Intent(context, MainActivity.class));
                break;
            case R.id.nav_parents:
                activity.startActivity(new Intent(context, ParentActivity.class));
                break;
        }
    }
}
