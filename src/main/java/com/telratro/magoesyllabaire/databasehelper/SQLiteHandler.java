/*
 * Keeps the signed-in member's profile in one table of telratro_member.db at version 1. addUser
 * writes a row, getUserDetails reads the first row back into a map keyed by column name, and
 * deleteUsers empties the table. Each method opens the database and closes it before returning, so
 * calls share no open handle.
 */
package com.telratro.magoesyllabaire.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper
{

    private static final String TAG = "SQLiteHandler";

    public SQLiteHandler(Context context)
    {
        super(context, "telratro_member.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // idLocal INTEGER PRIMARY KEY aliases the rowid and is numbered automatically. E_Mail
        // UNIQUE makes a second row with the same address fail to insert. getUserDetails reads by
        // position, so column order here must match its indices.
        String CREATE_MEMBRE_TABLE = "CREATE TABLE exemple_qcm_membre("
                + "idLocal INTEGER PRIMARY KEY,"
                + "id TEXT,"
                + "unique_id TEXT,"
                + "Prenom TEXT,"
                + "Nom TEXT,"
                + "Sexe TEXT,"
                + "E_Mail TEXT UNIQUE,"
                + "Telephone TEXT,"
                + "emailSecour TEXT,"
                + "Mot_de_Passe TEXT,"
                + "encrypted_password TEXT,"
                + "Statut TEXT,"
                + "Date_Inscription TEXT,"
                + "connecte TEXT" + ")";
        db.execSQL(CREATE_MEMBRE_TABLE);

        Log.d(TAG, "Database tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // A version bump discards the stored member, who must then be added again.
        db.execSQL("DROP TABLE IF EXISTS exemple_qcm_membre");

        onCreate(db);
    }

    public void addUser(String idOnLine, String prenom, String nom,String sexe, String email, String telephone,
                        String emailSecours, String pasword, String pawordEncrypted, String statut,
                        String dateInscription, String connecte)
    {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // idLocal and unique_id are not set: idLocal gets the next rowid and unique_id stays null.
        values.put("id", idOnLine);

        values.put("Prenom", prenom);
        values.put("Nom", nom);
        values.put("Sexe", sexe);
        values.put("E_Mail", email); // Email
        values.put("Telephone", telephone); // Telephone

        values.put("emailSecour", emailSecours); // Secondary email
        values.put("Mot_de_Passe", pasword); // Pasword
        values.put("encrypted_password", pawordEncrypted); // pasword encrypted
        values.put("Statut", statut); // User status
        values.put("Date_Inscription", dateInscription); // Created At

        values.put("connecte", connecte); // Connection status

        // Inserting Row in to Table
        db.insert("exemple_qcm_membre", null, values);
        // db.insert returns -1 on a UNIQUE clash, and that result is not checked, so a duplicate
        // email is dropped without notice.
        db.close(); // Closing database connection

    }

    public HashMap<String, String> getUserDetails()
    {
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM exemple_qcm_membre";

        SQLiteDatabase db = this.getReadableDatabase();
        // All rows are selected, but only the first one is copied into the map.
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        // On an empty table the map comes back empty. Index 0 (idLocal) and index 2 (unique_id)
        // are skipped; index 6 is E_Mail per the CREATE order.
        if (cursor.getCount() > 0) {
            user.put("id", cursor.getString(1));
            user.put("Prenom", cursor.getString(3));
            user.put("Nom", cursor.getString(4));
            user.put("Sexe", cursor.getString(5));
            user.put("E_Mail", cursor.getString(6));
            user.put("Telephone", cursor.getString(7));

            user.put("emailSecour", cursor.getString(8));
            user.put("Mot_de_Passe", cursor.getString(9));
            user.put("encrypted_password", cursor.getString(10));
            user.put("Statut", cursor.getString(11));
            user.put("Date_Inscription", cursor.getString(12));
            user.put("connecte", cursor.getString(13));
        }
        cursor.close();
        db.close();

        return user;
    }

    /**
     * Rows are removed but the table stays, so addUser can run again straight away.
     */
    public void deleteUsers()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete("exemple_qcm_membre", null, null);
        db.close();
    }

}
