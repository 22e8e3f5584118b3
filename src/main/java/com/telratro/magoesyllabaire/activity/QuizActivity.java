/*
 * Syncs the scores of one quiz question in a single Volley POST to AppConfig.URL_ADD_DATA. The
 * same request uploads the local rows described by item and asks for the server's rows for that
 * question. The response listener rebuilds each returned object as a value row in tbl_rowLabel
 * order and imports it with SavItemsController.importeItem_2. JSON errors are dropped silently; a
 * network error shows a toast. item is a flat map: "nbrData" holds the row count, and each value
 * is keyed by label + "_" + row index.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.AppController;
import com.telratro.magoesyllabaire.auther.SavItemsController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the score sync that QuizImgActivity calls; no screen of its own.
 */
public class QuizActivity {

    /**
     * Sends the local score rows of one question to the server and imports the rows it returns
     * into the local score table. Same request as QuizOldActivity's score sync; the question's
     * unique id is taken from the rows (column 3, idQuestion). Nothing on screen waits for it.
     */
    public static void GetListScoreOnline(
            final Context context,
            final Activity activity,
            final HashMap<String, String> item,
            final int dataBaseVersion,
            final String dataBaseName,
            final String[] tbl_rowLabel,
            final String[] tbl_rowType,
            final String tblName
    ) {
        // With nbrData 0 the search id is "0"; otherwise it is column 3 of row 0, read under
        // tbl_rowLabel[3] + "_0". item must hold a numeric nbrData, or parseInt throws before any
        // request is queued.
        final String uniqIdQuestion = Integer.parseInt("" + item.get("nbrData")) > 0 ? "" + item.get(tbl_rowLabel[3] + "_0") : "0";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_ADD_DATA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject r = new JSONObject(response);

                            // All three keys are read with get*, so a response missing any of
                            // them, even error_msg_add, throws and drops every returned row.
                            Boolean error_get = r.getBoolean("error_get");
                            String error_msg_get = r.getString("error_msg_get");
                            String error_msg_add = r.getString("error_msg_add");

                            if (!error_get) {
                                JSONArray array = r.getJSONArray("item");
                                for (int i = 0; i < array.length(); i++) {
                                    // Each object has its own try, so a malformed object skips
                                    // only that row and the loop moves on.
                                    try {
                                        JSONObject object = array.getJSONObject(i);
                                        String[] tblRowValue = new String[tbl_rowLabel.length];
                                        // Column 0 is always "0"; the other values are read under
                                        // keys equal to the local labels, so the server must
                                        // answer with the same column names.
                                        tblRowValue[0] = "0";
                                        for(int j = 1; j < tbl_rowLabel.length; j++){
                                            tblRowValue[j] = "" + object.getString("" + tbl_rowLabel[j]);
                                        }

                                        // Rows are checked with "ByQuardEntry", the same check
                                        // type each uploaded row is sent with below.
                                        SavItemsController.importeItem_2(context, activity,  "" + dataBaseName, dataBaseVersion, tbl_rowLabel,
                                                tblRowValue, "" + tblName,
                                                "ByQuardEntry",  0, 0,
                                                2, 3, 4,
                                                6);

                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context,"Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("bddType", "1");
                params.put("tblName", "" + tblName);
                params.put("idOffLineIndex", "0");
                params.put("idOnLineIndex", "0");
                params.put("labelIndex", "1");
                params.put("idParentIndex", "2");
                params.put("singleEntryIndex", "2");
                params.put("dualEntryIndex", "3");
                params.put("reqGroup", "");
                // The server's rows come back newest first by column 1.
                params.put("reqOrder", "ORDER BY " + tbl_rowLabel[1] + " DESC");
                params.put("reqLimit", "");
                params.put("typeReqGet", "BySingleEntry");

                // Column 0 is left out of every array, so column i travels as slot i - 1; for
                // example, column 3 becomes slot 2.
                for(int i = 1; i < tbl_rowLabel.length; i++){
                    params.put("tbl_rowLabel[" + (i - 1) + "]","" + tbl_rowLabel[i]);
                    params.put("tbl_rowType[" + (i - 1) + "]","" + tbl_rowType[i]);
                    // This loop runs once, so there is a single search row [0]. Column 3 carries
                    // the question id; every other column carries its own label as its value.
                    for(int j = 0; j < 1; j++){
                        if (i == 3) {
                            // The score search is restricted to the current question's unique id.
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]","" + uniqIdQuestion);
                        }else{
                            params.put("tbl_rowValue_search[" + j + "][" + (i - 1) + "]","" + tbl_rowLabel[i]);
                        }

                    }
                }

                // Each local row becomes one add row i, tagged as an insert with a ByQuardEntry
                // check.
                int len = Integer.parseInt("" + item.get("nbrData"));
                for(int i = 0; i < len; i++){
                    for(int j = 1; j < tbl_rowLabel.length; j++){
                        params.put("tbl_rowValue_add[" + i + "][" + (j - 1) + "]","" + item.get( tbl_rowLabel[j] + "_" + i));
                    }
                    params.put("typeReqAdd[" + i + "]","insert");
                    params.put("typeReqCheck[" + i + "]","ByQuardEntry");
                }
                return params;
            }
        };
        // Caching is off, so every sync reaches the server instead of reusing an earlier answer.
        stringRequest.setShouldCache(false);
        // The request is queued under the tag "req_login", the same tag LoginActivity uses, so
        // cancelling by that tag reaches both requests.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }
}
