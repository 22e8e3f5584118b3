/*
 * Wraps one SQLite table: the constructor builds its CREATE TABLE text from a list of column
 * labels and hands it to DbHelper, and the other methods write and read rows through the shared
 * static db handle. Writes go through insertEntry, which picks insert, delete or update from a
 * request word. Reads go through getEntry and getEntry_array, which pick a WHERE clause from a
 * request type and return every row flattened into one string map keyed as label_rowNumber, plus
 * an nbrData count. Labels and values travel as parallel arrays, so each index names the same
 * column in both. Errors are caught inside each method and shown as a Toast instead of being
 * thrown, except from open.
 */
package com.telratro.magoesyllabaire.databasemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.databasehelper.DbHelper;

import java.util.Collections;
import java.util.HashMap;

//Manager database
public class DataBaseManager{

    private DbHelper dbHelper;
    /**
     * Static, so one handle is shared by every DataBaseManager, and whichever of open, an insert
     * or a read ran last decides which handle it holds.
     */
    public static SQLiteDatabase db;
    /**
     * Shows the Toasts of getEntry and getEntry_array, while insertEntry uses the context passed
     * to it instead.
     */
    private final Context context;
    private final Activity activity;

    public DataBaseManager(Context context, Activity activity, String db_name, int db_version, String tbl_name, String[] tbl_rowItemLabel, int idPksIndex){

        // The label at idPksIndex becomes the integer autoincrement key and labels from index 1 on
        // become text columns. With labels {"id", "name", "parent"} and idPksIndex 0 this yields
        // "create table t(id integer primary key autoincrement, name text, parent text)".
        String sql_request = "create table "+tbl_name+"("+tbl_rowItemLabel[idPksIndex]+" integer primary key autoincrement";
        int len = tbl_rowItemLabel.length;
        for(int i=1; i<len; i++){
            sql_request += ", "+tbl_rowItemLabel[i]+" text";
        }
        sql_request += ")";

        this.context = context;
        this.activity = activity;

        // Nothing in this class runs the statement itself; it is only handed to DbHelper along
        // with the database name, version and table name.
        dbHelper = new DbHelper(context, db_name+"", null, db_version, sql_request+"", tbl_name+"");
    }


    /*
     * DataBaseManager open entry point.
     * Throws SQLException
     */
    public DataBaseManager open() throws SQLException {
        // Assigns the static db, so every instance sees the handle opened last; returning this
        // lets open be chained after the constructor.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /*
     * DataBaseManager close entry point.
     */
    public void close() {
        // Closes the handle shared by every instance, so it is closed for the other managers too;
        // before any open, read or insert has set db this throws a NullPointerException.
        db.close();
    }


    /**
     * Returns the shared static handle, which is null until some instance has opened, inserted or
     * read.
     */
    public SQLiteDatabase getDatabaseInstance()
    {
        return db;
    }

    /*
     * DbManager insert, delete or update entry point.
     */
    public long insertEntry(Context context, String type_request, String tbl_rowItemLabel[], String tbl_rowItemValue[], String tblName, int nbrRow) {
        // Index 0 of both arrays is the key: delete and update match rows on label[0] = value[0],
        // while insert and update write only indices 1 to nbrRow-1 as columns. rowId stays -1 for
        // an unknown request word or a caught exception, which is also what SQLiteDatabase.insert
        // returns on failure.
        long rowId = -1;

        try {
            ContentValues values = new ContentValues();

            // nbrRow must not exceed either array's length; an overrun throws inside the try and
            // ends as the Toast with -1.
            for(int i=1; i<nbrRow; i++){
                values.put(tbl_rowItemLabel[i], tbl_rowItemValue[i]);
            }
            switch (type_request) {
                case "insert":
                    // Only insert fetches a writable handle here; delete and update use db as it
                    // stands, so they need open or an earlier call to have set it.
                    db = dbHelper.getWritableDatabase();
                    rowId = db.insert(tblName, null, values);
                    break;
                case "delete":
                    String whereClause = tbl_rowItemLabel[0] + "=?";
                    // Returns the number of deleted rows, 0 when no row has that key.
                    rowId  = db.delete(tblName, whereClause, new String[]{tbl_rowItemValue[0]});

                    break;
                case "update":
                    String whereClause1 = tbl_rowItemLabel[0]+" = ?";
                    // Example: labels {id, code, name} and values {"7", "A12", "x"} set code and
                    // name on the row with id 7, then delete every other row whose code is "A12"
                    // and return how many were deleted, so 0 means no duplicates were found, not
                    // that nothing was updated.
                    long updatedRows = db.update(tblName, values, whereClause1, new String[]{tbl_rowItemValue[0]});

                    //Removes the other rows already holding the new value and returns their count
                    if (!tbl_rowItemValue[1].equals("") &&
                        !tbl_rowItemValue[1].equals(" ") &&
                        !tbl_rowItemValue[1].equals("0") &&
                        !tbl_rowItemValue[1].equals("null")) {
                        String whereClause2 = tbl_rowItemLabel[0] + " != ? AND " + tbl_rowItemLabel[1] + " = ?";
                        rowId = db.delete(tblName, whereClause2, new String[]{tbl_rowItemValue[0], tbl_rowItemValue[1]});
                    } else {
                        // For a blank-like value ("", " ", "0" or "null") no rows are removed and
                        // the return is the updated row count. A null value[1] throws on equals
                        // after the update has already run, and ends in the catch with -1.
                        rowId = updatedRows;
                    }
                    break;
            }

        } catch (Exception e) {
            // The exception itself is dropped after the Toast; callers see only the -1 left in
            // rowId.
            Toast.makeText(context, "Erreur d'enregistrement! ", Toast.LENGTH_LONG).show();
        }

        return rowId;
    }

    /*
     * DbManager getEntry entry point.
     */
    public HashMap<String, String> getEntry(String type_request, String tblRowItemLabel[], String tblRowItemValue[],
                                            String tblName,
                                            int idOffLineIndex,
                                            int idOnLineIndex,
                                            int labelIndex,
                                            int idParentIndex,
                                            int singleEntryIndex,
                                            int dualEntryIndex,
                                            String queryGrp,
                                            String queryOrd,
                                            String queryLmt)  {

        // Each index argument picks one position in both arrays, giving a column name and the
        // value it must equal; the request type decides which of them form the WHERE clause. The
        // map returned holds label_n keys for each row n, plus error_msg and nbrData.
        String dataRowItem = "";
        HashMap<String, String> dataTableList   = new HashMap<>();
        Cursor allRows 	= null;

        String error_Msg = "E";
        int nbrData = 0;

        // Array types read the label at singleEntryIndex, so a label array too short for it
        // returns at once with error_msg "E" and nbrData 0.
        if (type_request.contains("Array") && tblRowItemLabel.length <= singleEntryIndex){
            dataTableList.put("error_msg", "" + error_Msg);
            dataTableList.put("nbrData", "" + nbrData);

            return dataTableList;
        }

        String queryLimit = queryLmt;
        // An empty limit becomes the first 50 rows; any other limit text, and the group and order
        // texts, are appended to the SQL as given, so callers pass whole clauses or an empty
        // string.
        if(queryLmt.equals("")) queryLimit = "LIMIT 0, 50";

        //One ? per value of the IN list, its values being bound in order
        String inMarks = TextUtils.join(", ", Collections.nCopies(tblRowItemValue.length, "?"));

        // Reassigns the static db to the readable handle, and later deletes and updates from any
        // instance reuse it.
        db = dbHelper.getReadableDatabase();
        try{
            String query;
            switch (type_request){
                //A type the switch does not name reads by local id
                default:
                case "ByLocalId":
                    // Values are bound as ? arguments, but column names, the table name and the
                    // group, order and limit texts are spliced straight into the SQL.
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[idOffLineIndex]+"=? "+queryGrp+" "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, new String[]{""+tblRowItemValue[idOffLineIndex]});
                    break;

                case "ByOnLineId":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[idOnLineIndex]+"=? "+queryGrp+" "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, new String[]{""+tblRowItemValue[idOnLineIndex]});
                    break;

                case "ByParentId":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[idParentIndex]+"=? "+queryGrp+" "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, new String[]{""+tblRowItemValue[idParentIndex]});
                    break;

                case "ByLabel":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[idParentIndex]+"=? AND "+tblRowItemLabel[labelIndex]+" =? "+queryGrp+" "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, new String[]{""+tblRowItemValue[idParentIndex], ""+tblRowItemValue[labelIndex]});
                    break;

                case "ByTrialEntry":
                    // The Trial, Quard, Quint and Six cases omit queryGrp and match 3, 4, 5 and 6
                    // columns: Quard adds the dual entry to Trial's three, Quint adds the online
                    // id, and Six adds the local id as well.
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[labelIndex]+"=? AND "+tblRowItemLabel[idParentIndex]+" =? AND "+tblRowItemLabel[singleEntryIndex]+" =? "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, new String[]{""+tblRowItemValue[labelIndex], ""+tblRowItemValue[idParentIndex], ""+tblRowItemValue[singleEntryIndex]});
                    break;

                case "BySixEntry":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[labelIndex]+"=? AND "+tblRowItemLabel[idParentIndex]+" =? AND "+tblRowItemLabel[singleEntryIndex]+" =? AND "+tblRowItemLabel[dualEntryIndex]+" =? AND "+tblRowItemLabel[idOnLineIndex]+" =? AND "+tblRowItemLabel[idOffLineIndex]+" =? "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, new String[]{""+tblRowItemValue[labelIndex], ""+tblRowItemValue[idParentIndex], ""+tblRowItemValue[singleEntryIndex], ""+tblRowItemValue[dualEntryIndex], ""+tblRowItemValue[idOnLineIndex], ""+tblRowItemValue[idOffLineIndex]});
                    break;

                case "ByQuintEntry":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[labelIndex]+"=? AND "+tblRowItemLabel[idParentIndex]+" =? AND "+tblRowItemLabel[singleEntryIndex]+" =? AND "+tblRowItemLabel[dualEntryIndex]+" =? AND "+tblRowItemLabel[idOnLineIndex]+" =? "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, new String[]{""+tblRowItemValue[labelIndex], ""+tblRowItemValue[idParentIndex], ""+tblRowItemValue[singleEntryIndex], ""+tblRowItemValue[dualEntryIndex], ""+tblRowItemValue[idOnLineIndex]});
                    break;

                case "ByQuardEntry":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[labelIndex]+"=? AND "+tblRowItemLabel[idParentIndex]+" =? AND "+tblRowItemLabel[singleEntryIndex]+" =? AND "+tblRowItemLabel[dualEntryIndex]+" =? "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, new String[]{""+tblRowItemValue[labelIndex], ""+tblRowItemValue[idParentIndex], ""+tblRowItemValue[singleEntryIndex], ""+tblRowItemValue[dualEntryIndex]});
                    break;

                case "ByDualEntry":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[singleEntryIndex]+"=? AND "+tblRowItemLabel[dualEntryIndex]+" =? "+queryGrp+" "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, new String[]{""+tblRowItemValue[singleEntryIndex], ""+tblRowItemValue[dualEntryIndex]});
                    break;

                case "BySingleEntry":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[singleEntryIndex]+"=? "+ queryGrp+" "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, new String[]{""+tblRowItemValue[singleEntryIndex]});
                    break;

                case "ByArrayEntry":
                    // Example: values {"3", "8", "9"} give "IN (?, ?, ?)" bound to 3, 8 and 9, so
                    // every value in the array joins the list, not only the one at
                    // singleEntryIndex.
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[singleEntryIndex]+" IN ("+inMarks+") "+queryGrp+" "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, inArgs(tblRowItemValue));
                    break;

                case "ByArrayEntryAndSingleEntry":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[singleEntryIndex]+" IN ("+inMarks+") AND "+tblRowItemLabel[idParentIndex]+" =? "+queryGrp+" "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, inArgs(tblRowItemValue, ""+labelIndex));
                    break;

                case "ByNoarrayEntry":
                    // Matches rows whose column equals none of the values, which are bound the
                    // same way as for IN.
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[singleEntryIndex]+" NOT IN ("+inMarks+") "+queryGrp+" "+queryOrd+" "+queryLimit;
                    allRows = db.rawQuery(query, inArgs(tblRowItemValue));
                    break;

                //All table row item
                case "all":
                    // No WHERE clause here, so only the limit, 50 rows by default, bounds the
                    // result.
                    query = "select * from "+tblName+" "+queryGrp+" "+queryOrd+" "+queryLimit+"";
                    allRows = db.rawQuery(query, null);
                    break;
            }

            // A new cursor sits before its first row, so moveToFirst must run before the
            // isAfterLast loop; on an empty result isAfterLast is already true and the loop never
            // runs.
            allRows.moveToFirst();
            while (!allRows.isAfterLast()) {
                for(int i=0; i<tblRowItemLabel.length; i++){
                    // Row 0 gives keys such as "name_0" and row 1 "name_1", so keys run from _0 to
                    // _(nbrData-1).
                    dataRowItem     = tblRowItemLabel[i]+"_"+nbrData;
                    dataTableList.put(dataRowItem, allRows.getString(allRows.getColumnIndex(tblRowItemLabel[i])));
                }
                allRows.moveToNext();
                nbrData++;
            }
            allRows.close();

        }catch(Exception e){
            // The exception text is overwritten by the fixed message, and nbrData keeps the count
            // of rows fully copied before the failure.
            error_Msg = "" + e.getMessage();
            error_Msg = "Erreur de recupération en local !";
            if (allRows != null) allRows.close();
            Toast.makeText(context, "Erreur de recupération en local !", Toast.LENGTH_LONG).show();
        }

        // After the early guard both keys are always added, and error_msg stays "E" when no
        // exception was caught.
        dataTableList.put("error_msg", ""+error_Msg);
        dataTableList.put("nbrData", ""+nbrData);

        return dataTableList;
    }

    /**
     * Shows dialogMsg, parsed as HTML, in the dialog_msg layout's messageTextView, inside a dialog
     * that only its ANNULER button closes, since setCancelable(false) ignores back presses and
     * outside taps.
     */
    private void showDialoMessage(Activity activity, Context context, String dialogMsg) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View dialogView = layoutInflaterAndroid.inflate(R.layout.dialog_msg, null);
        android.app.AlertDialog.Builder alertDialogBuilderUserInput = new android.app.AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setView(dialogView);

        TextView formatMessage = (TextView) dialogView.findViewById(R.id.messageTextView);
        // The fromHtml form with a mode flag exists from API 24 (N), and older versions take the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            formatMessage.setText(Html.fromHtml(dialogMsg, Html.FROM_HTML_MODE_LEGACY));
        } else {
            formatMessage.setText(Html.fromHtml(dialogMsg));
        }
        // set dialog message
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setNegativeButton("ANNULER",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        // create alert dialog
        android.app.AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        // show it
        alertDialog.show();
    }

    /*
     * Reads the rows whose entry column is (or is not) in the given value list.
     */
    public HashMap<String, String> getEntry_array(String type_request, String tblRowItemLabel[], String tblRowItemValue[],
                                                  String tblName,
                                                  String param1,
                                                  String param2,
                                                  int labelIndex,
                                                  int idParentIndex,
                                                  int singleEntryIndex,
                                                  int dualEntryIndex,
                                                  String queryGrp,
                                                  String queryOrd,
                                                  String queryLmt)  {

        // Unlike getEntry it has no length guard, binds param1 and param2 instead of array values
        // for the extra columns, and defaults to 100 rows.
        HashMap<String, String> dataTableList   = new HashMap<>();
        String dataRowItem = "";
        int nbrData = 0;

        String qLimit   = queryLmt;
        if(queryLmt.equals("")) qLimit = "LIMIT 0, 100";

        db = dbHelper.getReadableDatabase();

        //One ? per value of the IN list, its values being bound in order
        String inMarks = TextUtils.join(", ", Collections.nCopies(tblRowItemValue.length, "?"));
        try{
            // This full-table select serves only the default case; every named case rebuilds
            // query.
            String query = "select * from "+tblName+" "+queryGrp+" "+queryOrd+" "+qLimit+"";
            Cursor allRows;
            switch (type_request){
                case "ByArrayEntry":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[singleEntryIndex]+" IN ("+inMarks+") "+queryGrp+" "+queryOrd+" "+qLimit;
                    allRows = db.rawQuery(query, inArgs(tblRowItemValue));
                    break;
                case "ByNoarrayEntry":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[singleEntryIndex]+" NOT IN ("+inMarks+") "+queryGrp+" "+queryOrd+" "+qLimit;
                    allRows = db.rawQuery(query, inArgs(tblRowItemValue));
                    break;

                case "ByArrayEntryAndDualEntry":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[singleEntryIndex]+" IN ("+inMarks+") AND "+tblRowItemLabel[idParentIndex]+" =? AND "+tblRowItemLabel[dualEntryIndex]+" =? "+queryGrp+" "+queryOrd+" "+qLimit;
                    // Example: values {"a", "b"} with param1 "5" and param2 "x" give "IN (?, ?)
                    // AND parentCol =? AND dualCol =?" bound to a, b, 5 and x in that order.
                    allRows = db.rawQuery(query, inArgs(tblRowItemValue, param1, param2));
                    break;

                case "ByArrayEntryAndSingleEntry":
                    query = "select * from "+tblName+" WHERE "+tblRowItemLabel[singleEntryIndex]+" IN ("+inMarks+") AND "+tblRowItemLabel[idParentIndex]+" =? "+queryGrp+" "+queryOrd+" "+qLimit;
                    allRows = db.rawQuery(query, inArgs(tblRowItemValue, param1));
                    break;

                //A type the switch does not name reads every row
                default:
                    allRows = db.rawQuery(query, null);
                    break;
            }

            // moveToNext from the new cursor's start reaches row 0 first, so no moveToFirst is
            // needed; an empty result skips the loop and nbrData stays 0.
            while (allRows.moveToNext()) {
                for(int i=0; i<tblRowItemLabel.length; i++){
                    dataRowItem     = tblRowItemLabel[i]+"_"+nbrData;
                    dataTableList.put(dataRowItem, allRows.getString(allRows.getColumnIndex(tblRowItemLabel[i])));
                }
                nbrData++;
            }
            allRows.close();

        }catch(Exception e){
            String error_Msg = "" + e.getMessage();
            // error_msg appears only on failure and holds the exception's own message, which
            // becomes the text "null" when the exception has none.
            dataTableList.put("error_msg", error_Msg);
            Toast.makeText(context, "Erreur de recupération tableau! ", Toast.LENGTH_LONG).show();
        }

        // nbrData counts only rows fully copied before any failure.
        dataTableList.put("nbrData", ""+nbrData);

        return dataTableList;
    }

    /*
     * The IN list's values then the other values, in the order of the query's ?, each as the text
     * the query used to quote.
     */
    private static String[] inArgs(String[] inValues, String... others) {
        // Example: inValues {"3", "8"} and others {"5"} give {"3", "8", "5"}; a null entry becomes
        // the text "null" through the string concatenation.
        String[] args = new String[inValues.length + others.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = "" + (i < inValues.length ? inValues[i] : others[i - inValues.length]);
        }
        return args;
    }

}
