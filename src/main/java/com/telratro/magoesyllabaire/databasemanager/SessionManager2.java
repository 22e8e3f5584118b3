package com.telratro.magoesyllabaire.databasemanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login state, the three admin flags and the rights in a private preferences file.
 * The constructor loads the fields; it never opens a screen (callers redirect themselves).
 */
public class SessionManager2 {
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "telratro-session";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_IS_ADMIN = "isTelratroAdmin_";
    private static final String[] KEY_DROIT = {"userEmail", "userId", "droit", "droitEcritureAbsence",
            "droitEcritureExos", "droitOperateur", "anneeUniv", "groupePedag"};

    public boolean IS_LOGGEDING = false;
    // [0] admin de l'application, [1] admin de l'annee (anneeUniv), [2] admin des exercices
    public boolean[] IS_TELRATRO_ADMIN = new boolean[]{false, false, false};

    private String[] droits = new String[KEY_DROIT.length];

    public SessionManager2(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        checkLoggedIn();
        checkDroit();
    }

    public void setLogin(boolean isLoggedIn, boolean[] isTelratroAdmin) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        for (int i = 0; i < IS_TELRATRO_ADMIN.length; i++) {
            editor.putBoolean(KEY_IS_ADMIN + i, isTelratroAdmin[i]);
        }
        // commit() writes synchronously, so the next screen reads the new state.
        editor.commit();
        checkLoggedIn();
    }

    public void checkLoggedIn() {
        IS_LOGGEDING = pref.getBoolean(KEY_IS_LOGGEDIN, false);
        for (int i = 0; i < IS_TELRATRO_ADMIN.length; i++) {
            IS_TELRATRO_ADMIN[i] = pref.getBoolean(KEY_IS_ADMIN + i, false);
        }
    }

    public void setDroit(String userEmail, String userId, String droit, String droitEcritureAbsence,
                         String droitEcritureExos, String droitOperateur, String anneeUniv, String groupePedag) {
        String[] values = {userEmail, userId, droit, droitEcritureAbsence, droitEcritureExos, droitOperateur, anneeUniv, groupePedag};
        for (int i = 0; i < KEY_DROIT.length; i++) {
            editor.putString(KEY_DROIT[i], values[i]);
        }
        editor.commit();
    }

    public void checkDroit() {
        for (int i = 0; i < KEY_DROIT.length; i++) {
            droits[i] = pref.getString(KEY_DROIT[i], "");
        }
    }
}
