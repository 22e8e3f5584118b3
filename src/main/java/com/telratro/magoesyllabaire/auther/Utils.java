/*
 * Static helpers shared by the screens: a resource URI builder, dimension lookups, drawable
 * tinting, string settings in one private SharedPreferences file, and opening a DataBaseManager.
 * getItemOffLine opens a manager and forwards a getEntry query in a single call. closeDownload
 * releases a connection and its streams.
 */
package com.telratro.magoesyllabaire.auther;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.graphics.drawable.DrawableCompat;

import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.databasemanager.DataBaseManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * A class with some utility methods.
 */
public class Utils {

    /**
     * readSharedSetting and saveSharedSetting both use this file name, so a saved value is read
     * back under the same key.
     */
    private static final String PREFERENCES_FILE = "materialsample_settings";

    /**
     * @param drawableId A resource id
     * @return A URI string pointing to the passed resource
     */
    public static String getURLForResource(int drawableId) {
        return Uri.parse("android.resource://" + R.class.getPackage().getName() + "/" + drawableId).toString();
    }

    public static int getToolbarHeight(Context context) {
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        return (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
    }

    public static int getStatusBarHeight(Context context) {
        // The status bar height comes from the marg_24dp resource, not from the system's actual
        // bar.
        return (int) context.getResources().getDimension(R.dimen.marg_24dp);
    }

    public static Drawable tintMyDrawable(Drawable drawable, int color) {
        // Wrapping lets setTint work on older API levels. Callers must use the returned drawable,
        // not the one they passed in.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        // SRC_IN paints the tint colour only where the drawable is opaque, so its shape and alpha
        // survive.
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static String readSharedSetting(Context ctx, String settingName, String defaultValue)
    {
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        // defaultValue comes back when the key was never saved.
        return sharedPref.getString(settingName, defaultValue);
    }

    public static void saveSharedSetting(Context ctx, String settingName, String settingValue)
    {
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(settingName, settingValue);
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        editor.apply();
    }

    public static DataBaseManager getDataBaseManager(Context context, Activity callingActivity, String dataBaseName, int versionNbr, String tblName, String[] tblRowFields)
{
    // open() is chained so the caller gets a manager that is ready to query.
    return new DataBaseManager(context,callingActivity, "" + dataBaseName,versionNbr,"" + tblName,tblRowFields,0).open();
}

    public static HashMap<String, String> getItemOffLine(Context context, Activity callingActivity, String dataBaseName, int versionNbr, String tblName, String[] tblRowFields, String[] tblRowValues, String requetType,int idOffLineIndex,int idOnLineIndex, int labelIndex, int  idParentIndex, int reqTypeIndex, int  reqValueIndex, String reqGroup, String orderBy, String limit)
    {
        // Each call opens a new manager, then queries it with the same table name and field list.
        return getDataBaseManager(context,callingActivity, "" + dataBaseName, versionNbr, "" + tblName, tblRowFields)
                .getEntry(""+requetType, tblRowFields, tblRowValues, "" + tblName, idOffLineIndex, idOnLineIndex, labelIndex, idParentIndex, reqTypeIndex, reqValueIndex,"" + reqGroup, "" + orderBy, "" + limit);
    }




    /**
     * Ends one file of a download loop: disconnects its connection and closes its streams, so a
     * failed download leaves nothing open.
     */
    public static void closeDownload(URLConnection connection, InputStream input, OutputStream output) {
        // Only HTTP connections are disconnected; other URLConnection types are left as they are.
        if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        try {
            // Null streams are skipped, so this can run after a download failed before its streams
            // were opened.
            if (input != null) input.close();
            if (output != null) output.close();
        } catch (IOException e) {
            // A close failure is only printed, so the caller's loop carries on.
            e.printStackTrace();
        }
    }
}
