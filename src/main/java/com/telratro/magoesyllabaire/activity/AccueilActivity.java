/*
 * Shows a home screen that lists the users stored in a local database and lets one be picked as
 * the active user. On creation it tries to update the security provider and set up TLSv1.2. If the
 * session manager reports a logged-in user, it shows that user's name and photo from the local
 * user table and wires a continue button to MainActivity. It then loads every row of the users
 * database into a RecyclerView, or goes straight to MainActivity when there are none. Tapping a
 * listed user resets the session and rights, stores that user as the local user, gives rights by
 * user id and opens MainActivity.
 */
package com.telratro.magoesyllabaire.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.adapter.ItemAdapter;
import com.telratro.magoesyllabaire.auther.AppConfig;
import com.telratro.magoesyllabaire.auther.CircleTransform;
import com.telratro.magoesyllabaire.auther.Utils;
import com.telratro.magoesyllabaire.databasehelper.SQLiteHandler;
import com.telratro.magoesyllabaire.databasemanager.SessionManager2;
import com.telratro.magoesyllabaire.model.DataModel;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.SSLContext;

/**
 * Implements ItemAdapter.ItemListener so the adapter built in showListUsersOffLine can hand the
 * tapped DataModel back to onItemClick.
 */
public class AccueilActivity extends AppCompatActivity implements ItemAdapter.ItemListener{

    private ScrollView contentAreaScrollView;
    private LinearLayout mOptionContainerView;
    private TextView headerTextView;
    private ImageButton mImageRedirectButtonView;
    private ImageView userImageView;
    private TextView titleUsersTextView;
    private Button followButton;

    private RecyclerView listeUserRecyclerView;

    private SQLiteHandler db;

    private SessionManager2 sessionManager2;
    /**
     * These stay empty strings when no user is logged in, because they are only filled inside the
     * logged-in branch of onCreate.
     */
    String userId="";
    String userName="";
    String userSurname="";
    String userEmail="";

    /**
     * Both hold this activity, so the anonymous click listener and the Utils helper get the
     * activity rather than the listener's own this.
     */
    private Context context_this;
    private Activity activity_this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context_this = this;
        activity_this = this;

        // Each exception is only printed, so the screen still loads when Play services or TLSv1.2
        // is unavailable; init with three nulls uses the default key and trust managers.
        try {
            ProviderInstaller.installIfNeeded(this);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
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

        setContentView(R.layout.activity_accueil);

        headerTextView = findViewById(R.id.headerTextView);
        userImageView = findViewById(R.id.userImageView);
        titleUsersTextView = findViewById(R.id.titleUsersTextView);
        followButton = findViewById(R.id.followButton);
        listeUserRecyclerView = findViewById(R.id.listeUserRecyclerView);

        db = new SQLiteHandler(context_this);
        // session manager
        sessionManager2 = new SessionManager2(context_this);
        // Called before IS_LOGGEDING is read below, which decides whether the header and continue
        // button are filled in.
        sessionManager2.checkLoggedIn();

        if (sessionManager2.IS_LOGGEDING) {
            // récup user
            HashMap<String, String> user = db.getUserDetails();
            userName = user.get("Nom");
            userSurname = user.get("Prenom");
            userEmail = user.get("E_Mail");
            userId = user.get("id");
            sessionManager2.setDroit(userEmail,""+userId,"0","0","0","0","anneeUniv","groupePedag");
            sessionManager2.checkDroit();
            String header = userSurname+" "+userName;
            headerTextView.setText(header);
            titleUsersTextView.setText("Choisir un utilisateur");
            followButton.setEnabled(true);
            followButton.setText("CONTINUER");
            // For example, user id 42 gives ROOT_LINK + "/telratroMembre/membre42_262.png"; the
            // list rows build their image URLs the same way.
            String imageUrl = AppConfig.ROOT_LINK+"/telratroMembre/membre"+userId+"_262.png";
            // Shows the placeholder icon until the image loads, crops it to a circle and caches it
            // on disk.
            Glide.with(this).load(imageUrl).crossFade().placeholder(R.drawable.profile_icon_90).bitmapTransform(new CircleTransform(AccueilActivity.this)).diskCacheStrategy(DiskCacheStrategy.ALL).into(userImageView);
            userImageView.setBackgroundColor(ContextCompat.getColor(context_this, R.color.colorNoir));
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context_this, MainActivity.class);
                    startActivity(intent);
                }
            });
        }
        // Runs whether or not a user is logged in.
        showListUsersOffLine();
    }

    /**
     * Builds the user list from the local users database, or leaves for MainActivity when that
     * database returns no rows.
     */
    void showListUsersOffLine(){
        //table user
        ArrayList<DataModel> items = new ArrayList<>();
        // Both arrays get the same column names in the same order: one names the columns to read,
        // the other gives the keys used to read values back out of the result map.
        String[] TBL_STRING = new String[AppConfig.TABLE_ROW_APP_USERS.length];
        String[]NAME_COL = new String[AppConfig.TABLE_ROW_APP_USERS.length];
        for (int ctr=0;ctr<AppConfig.TABLE_ROW_APP_USERS.length;ctr++){
            TBL_STRING[ctr]=AppConfig.TABLE_ROW_APP_USERS[ctr];
            NAME_COL[ctr]= TBL_STRING[ctr];
        }

        // Asks for all rows sorted on the fifth column and then the sixth, the same columns read
        // below as first name and last name.
        HashMap<String, String> renduOffLine = Utils.getItemOffLine(
                context_this, activity_this, "db_app_users.db",
                AppConfig.DATABASE_VERSION_APP_USERS, "t_app_users", TBL_STRING, NAME_COL,"all",
                0,0,0,0,0,0,"",
                "ORDER BY "+TBL_STRING[4]+" ASC, "+TBL_STRING[5]+" ASC","");

        // The result map is flat: "nbrData" holds the row count and each cell sits under column
        // name + "_" + row index, e.g. the id of row 2 is under NAME_COL[1] + "_2". If "nbrData"
        // is missing, parseInt gets the text "null" and throws NumberFormatException.
        int nbrData = Integer.parseInt(""+renduOffLine.get("nbrData"));
        int ctrLocal =0;
        for (int ctr=0;ctr<nbrData;ctr++){
            String numId = renduOffLine.get(NAME_COL[1]+"_"+ctr);
            String onLineImageURL = AppConfig.ROOT_LINK+"/telratroMembre/membre"+numId+"_262.png";
            String prenom = renduOffLine.get(NAME_COL[4]+"_"+ctr);
            String nom = ""+renduOffLine.get(NAME_COL[5]+"_"+ctr);
            String emailUser = renduOffLine.get(NAME_COL[2]+"_"+ctr);

            // Keeps the whole row in column order so onItemClick can read any field back by index.
            String[] rowValues = new String[TBL_STRING.length];
            for (int i=0;i<rowValues.length;i++){
                rowValues[i]=renduOffLine.get(NAME_COL[i]+"_"+ctr);
            }

            DataModel userItem =
                    new DataModel(rowValues,
                            "", prenom+" "+nom,"",""+emailUser,"",
                            ""+onLineImageURL, R.drawable.profile_icon_90,
                            "#00C853", false, false, false);
            items.add(userItem);
            ctrLocal++;
        }

        // ctrLocal ends equal to nbrData, so this branch only shows the list when at least one row
        // was read.
        if (ctrLocal!=0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context_this);
            listeUserRecyclerView.setLayoutManager(layoutManager);
            listeUserRecyclerView.setHasFixedSize(true);
            ItemAdapter itemAdapter = new ItemAdapter(context_this, items, this);
            listeUserRecyclerView.setAdapter(itemAdapter);
        }else{
            Intent intent = new Intent(context_this, MainActivity.class);
            // finish() removes this screen from the back stack, so Back does not return to an
            // empty list.
            startActivity(intent);finish();
        }
    }

    @Override
    public void onItemClick(View itemView, DataModel item, int position, Context context) {
        // Clears the login flags and rights and empties the user table before the chosen user is
        // recorded below.
        sessionManager2.setLogin(false, new boolean[]{false, false, false});
        sessionManager2.setDroit("byby@byby@byby","byby@byby@byby","0","0","0","0","","");
        SQLiteHandler db = new SQLiteHandler(context);
        //Vider la table user
        db.deleteUsers();

        // These indexes follow the order of AppConfig.TABLE_ROW_APP_USERS, because rowValues was
        // filled in that order; index 0 is not read here.
        String userId = item.TBL_STRING[1];
        String userEmail = item.TBL_STRING[2];
        String telephone = item.TBL_STRING[3];
        String prenom = item.TBL_STRING[4];
        String nom = item.TBL_STRING[5];
        String sexe = item.TBL_STRING[6];
        String emailSecour= item.TBL_STRING[7];
        String dateInscription= item.TBL_STRING[8];

        String droit_applicatifAdmin;
        String droit_anneeUnivAdmin;
        String droit_exosAdmin;

        //Gerer le type de droit ici
        switch (userId) {
            case "1":
                droit_applicatifAdmin = "3";//Le 3 signifie tous les droit
                droit_anneeUnivAdmin = "3";
                droit_exosAdmin = "3";
                break;
            case "193":
                droit_applicatifAdmin = "0";
                droit_anneeUnivAdmin = "3";
                droit_exosAdmin = "3";
                break;
            case "1070":
                droit_applicatifAdmin = "0";
                droit_anneeUnivAdmin = "0";
                droit_exosAdmin = "3";
                break;
            default:
                droit_applicatifAdmin = "0";
                droit_anneeUnivAdmin = "0";
                droit_exosAdmin = "0";
                break;
        }
        // Each flag is true only when its right equals "3", so id "193" passes {false, true,
        // true}.
        sessionManager2.setLogin(true, new boolean[]{droit_applicatifAdmin.equals("3"), droit_anneeUnivAdmin.equals("3"), droit_exosAdmin.equals("3")});
        //Mise a a jour des droits
        sessionManager2.setDroit(userEmail,userId,"","","","","","");
        // Stores the chosen user in the table emptied above, so that table holds only this user.
        db.addUser(userId,prenom,nom,sexe,userEmail,telephone,emailSecour,"","","",dateInscription,"");
        Intent intent = new Intent(context_this, MainActivity.class);
        startActivity(intent);
        // Closes this screen once MainActivity has been started.
        finish();
    }
}
