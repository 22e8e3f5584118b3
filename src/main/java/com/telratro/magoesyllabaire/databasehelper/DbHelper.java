/*
 * SQLiteOpenHelper that creates one table from a caller-supplied CREATE statement. On a version
 * increase it drops the named table and runs that statement again, losing the table's old rows.
 */
package com.telratro.magoesyllabaire.databasehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class DbHelper extends SQLiteOpenHelper {

    private Context context;
    private String stringTblCreate;
    private String tblName;


    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version, String strTblCreate, String TblName) {
        super(context, name, cursorFactory, version);
        this.context=context;
        this.stringTblCreate=strTblCreate;
        this.tblName=TblName;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {

                try {

                    // A failed statement is reported by toast and swallowed, so the database opens
                    // without the table.
                    db.execSQL(this.stringTblCreate);

                } catch (Exception e) {
                    Toast.makeText(context, "Erreur de création de table", Toast.LENGTH_LONG).show();
                }




        }



    @Override

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Toast.makeText(context,"Mise à jour de la version " +oldVersion+" à "+newVersion+ ", lequel détruira les anciennes données",Toast.LENGTH_LONG).show();

        // Only tblName is dropped; other tables in the same file stay.
        db.execSQL("DROP TABLE IF EXISTS "+tblName);

        onCreate(db);

    }

}
