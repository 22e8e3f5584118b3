/*
 * Saves and imports table rows through DataBaseManager, always checking first whether a matching
 * row exists. For "insert", a row is only written when the checkRequest lookup finds none; any
 * other requestType is only passed to insertEntry when a lookup by local id finds the row. A
 * refused save shows a French toast and returns -1; a successful one with refresh set restarts the
 * current activity. The _2 variants open their own DataBaseManager from a database name and
 * version through Utils instead of taking one. The import methods look a row up by online id, then
 * by checkRequest, and either insert it or turn it into an update of the row found.
 */
package com.telratro.magoesyllabaire.auther;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.telratro.magoesyllabaire.databasemanager.DataBaseManager;

import java.util.Date;
import java.util.HashMap;

public class SavItemsController {

    public static long savItems(Context context,  Activity currentActivity, DataBaseManager dbm, String tbl_name, String[] tbl_rowItemLabel, String[]  tbl_rowItemValue,
                         String checkRequest, int singleEntryIndex, int dualEntryIndex, String requestType, boolean refresh){
        long res;
        boolean errorFlag=false;
        if (requestType.equals("insert")) {

            // getEntry reports its match count as a string under "nbrData". The "" + concatenation
            // turns a missing key into "null", which parseInt rejects with NumberFormatException.
            int itemFound = Integer.parseInt("" + dbm.getEntry("" + checkRequest, tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, 0 , 0, 2 , 3, singleEntryIndex, dualEntryIndex , "" , "" , "").get("nbrData"));
            if (itemFound == 0 ) {

                // insertEntry takes the column count from the label array, so labels and values
                // must line up index for index.
                res = dbm.insertEntry(context, "insert", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, tbl_rowItemLabel.length);
            } else {
                Toast.makeText(context, "Erreur! Cette valeur est déjà insérée", Toast.LENGTH_SHORT).show();
                res=-1;
                errorFlag=true;
            }

        } else {
            // This lookup uses fixed index arguments rather than singleEntryIndex and
            // dualEntryIndex, so those two only affect the insert path here.
            int itemFound = Integer.parseInt("" + dbm.getEntry("ByLocalId", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, 0 , 0, 0 , 0, 2, 2 , "" , "" , "").get("nbrData"));
            if (itemFound != 0) {
                 // requestType is passed through unchanged, so a value such as "update" selects
                 // insertEntry's non-insert branch.
                 res = dbm.insertEntry(context,""+requestType, tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, tbl_rowItemLabel.length);
            } else {
                Toast.makeText(context, "Erreur! l'élément que vous tantez de modifier n'existe pas", Toast.LENGTH_SHORT).show();
                res=-1;
                errorFlag=true;
            }
        }

        // A refused save never refreshes, so the user stays on the screen that showed the toast.
        if (!errorFlag) {
            if (refresh) {

                // finish() followed by startActivity(getIntent()) relaunches the same screen with
                // its original extras, so it rereads the table.
                currentActivity.finish();
                currentActivity.startActivity(currentActivity.getIntent());
            }
        }
        // res holds insertEntry's result on success and -1 when the check refused the save.
        return res;
    }


    public static long savItems_2(Context context, Activity currentActivity, String dataBaseName, int versionNbr, String tbl_name, String[] tbl_rowItemLabel, String[] tbl_rowItemValue,

                                String checkRequest, int singleEntryIndex, int dualEntryIndex, String requestType, boolean refresh)

    {

        // -1 stays the result on every path that does not reach insertEntry.
        long res =-1;

        boolean errorFlag=false;

        // A new manager is opened on each call from the name, version, table and column labels.
        final DataBaseManager  dbm  = Utils.getDataBaseManager(context, currentActivity, "" + dataBaseName, versionNbr, "" + tbl_name, tbl_rowItemLabel);

        if (requestType.equals("insert")) {

            int itemFound = Integer.parseInt("" + dbm.getEntry("" + checkRequest, tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, 0, 1, 2, 3, singleEntryIndex, dualEntryIndex, "", "", "").get("nbrData"));

            if (itemFound == 0) {

                res = dbm.insertEntry(context, "insert", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, tbl_rowItemLabel.length);

            } else {

                // For t_app_users a duplicate is refused silently, but it still returns -1 and
                // skips the refresh.
                if (!tbl_name.equals("t_app_users")) {

                    Toast.makeText(context, "Erreur! Cette valeur est déjà insérée", Toast.LENGTH_SHORT).show();

                }
                res= -1;
                errorFlag=true;
            }

        }else {

            // Unlike savItems, the local-id lookup here gets the caller's singleEntryIndex and
            // dualEntryIndex.
            int itemFound = Integer.parseInt("" + dbm.getEntry("ByLocalId", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, 0, 1, 2, 3, singleEntryIndex, dualEntryIndex, "", "", "").get("nbrData"));

            if (itemFound != 0) {

                res = dbm.insertEntry(context, "" + requestType, tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, tbl_rowItemLabel.length);

            } else {

                Toast.makeText(context, "Erreur! l'élément que vous tantez de modifier n'existe pas", Toast.LENGTH_SHORT).show();

                res=-1;
                errorFlag=true;
            }
        }

        if (!errorFlag) {
            if (refresh) {

                currentActivity.finish();
                currentActivity.startActivity(currentActivity.getIntent());
            }
        }

        return res;

    }

    public static void  savStudent (final Context context, final Activity activity, String[] userDataFields, final String requestType)
    {
        long currentTime = new Date().getTime();
        DateFormat.format("yyyy-MM-dd HH:mm:ss", currentTime);
    }



    /**
     * Import never shows a toast and never refreshes; it returns insertEntry's result directly.
     */
    public static long importeItem(final Context context, DataBaseManager dbm, String[] tbl_rowItemLabel, String[] tbl_rowItemValue, String tbl_name,String checkRequest, int singleEntryIndex, int  dualEntryIndex)
    {

        long res;

        // The online-id match is tried first, so a row already imported is updated instead of
        // being matched again by checkRequest.
        HashMap<String, String> responseOnlineId=dbm.getEntry("ByOnLineId", tbl_rowItemLabel , tbl_rowItemValue, "" + tbl_name, 0, 1, 0 , 0, 0 ,0, "" , "" , "");

        if (Integer.parseInt("" + responseOnlineId.get("nbrData")) == 0) {

            HashMap<String, String>  response=dbm.getEntry(""+checkRequest, tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, 0, 0, 2,  3, singleEntryIndex, dualEntryIndex, "", "", "");

            if ( Integer.parseInt("" + response.get("nbrData")) == 0) {
                res = dbm.insertEntry(context, "insert", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, tbl_rowItemLabel.length);
            } else {
                // The first column of the first matched row (key label + "_0", e.g. "id_0" when
                // label 0 is "id") replaces value 0 in the caller's array. The update then targets
                // that row.
                tbl_rowItemValue[0]=response.get(tbl_rowItemLabel[0] + "_0") ;
                res = dbm.insertEntry(context,"update", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, tbl_rowItemLabel.length);
            }
        } else {
            tbl_rowItemValue[0]=responseOnlineId.get(tbl_rowItemLabel[0] + "_0") ;
            res = dbm.insertEntry(context,"update", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, tbl_rowItemLabel.length);
        }

        return res;
    }

    /**
     * Same decision flow as importeItem, but the checkRequest lookup takes the caller's four id
     * and label indices.
     */
    public static long importeItem_2(final Context context, Activity currentAct, String dataBaseName, int versionNbr, String[] tbl_rowItemLabel,String[] tbl_rowItemValue, String tbl_name,String checkRequest, int idOffLineIndex, int idOnLineIndex, int labelIndex, int  idParentIndex,int singleEntryIndex, int  dualEntryIndex)
    {

        long res =-1;

        try {

            final DataBaseManager dbm = Utils.getDataBaseManager(context, currentAct, "" + dataBaseName, versionNbr, "" + tbl_name, tbl_rowItemLabel);

            // The online-id lookup uses fixed index arguments, independent of the caller's
            // indices.
            HashMap<String, String> responseOnlineId = dbm.getEntry("ByOnLineId", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, 0, 1, 2, 3, 1, 0, "", "", "");

            if (Integer.parseInt("" + responseOnlineId.get("nbrData")) == 0) {

                HashMap<String , String> response = dbm.getEntry("" + checkRequest, tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name,idOffLineIndex, idOnLineIndex, labelIndex,idParentIndex, singleEntryIndex, dualEntryIndex,"", "", "");

                if (Integer.parseInt("" + response.get("nbrData")) == 0) {
                    res = dbm.insertEntry(context, "insert", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, tbl_rowItemLabel.length);

                } else {
                    tbl_rowItemValue[0] = response.get(tbl_rowItemLabel[0] + "_0");
                    res = dbm.insertEntry(context, "update", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, tbl_rowItemLabel.length);
                }
            } else {

                tbl_rowItemValue[0] = responseOnlineId.get(tbl_rowItemLabel[0] + "_0");

                res = dbm.insertEntry(context, "update", tbl_rowItemLabel, tbl_rowItemValue, "" + tbl_name, tbl_rowItemLabel.length);

                tbl_name.equalsIgnoreCase("t_exercice_reponse");
            }

        } catch (Exception e) {

            // Any exception from opening or querying the database ends up here as a long toast
            // with its message, and -1 is returned.
            Toast.makeText(context, " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }



        return res;

    }


}
