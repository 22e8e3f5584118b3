/*
 * Holds the app's shared settings as static fields: SQLite database file names, versions and table
 * names, server endpoint URLs, request-kind strings, HTML head snippets, and for each table a
 * column-name array paired index by index with an array of SQL column type strings. The only logic
 * runs at class initialization. At that point ROOT_LINK and PING_HOST are read from system
 * properties, and every URL_ field is built from ROOT_LINK. Each data set gets a table name, its
 * own database file, a version and a name-column constant, and in this file every version and
 * name-column value is 1. The index constants match the positions of idLocal, id and label in
 * several of the row arrays.
 */
package com.telratro.magoesyllabaire.auther;

public class AppConfig {

    public static final String ALPHABET_TABLE_NAME 	= "t_alphabet";
    public static final String ALPHABET_DATABASE_NAME = "db_alphabet.db";
    public static final int ALPHABET_DATABASE_VERSION = 1;
    public static final int ALPHABET_NAME_COLUMN = 1;

    public static final String CHANT_TABLE_NAME 	= "t_chant";
    public static final String CHANT_DATABASE_NAME = "db_chant.db";
    public static final int CHANT_DATABASE_VERSION = 1;
    public static final int CHANT_NAME_COLUMN = 1;

    /**
     * Read once, when AppConfig is first loaded, so the system property app.rootLink must be set
     * before any code touches this class; otherwise the built-in default is used.
     */
    public static String ROOT_LINK = System.getProperty("app.rootLink", "https://www.app-backend.example");
    // Host pinged to check that the network really answers (setting "app.pingHost")
    public static String PING_HOST = System.getProperty("app.pingHost", "8.8.8.8");
    /**
     * Points at an HTML page bundled in the app's assets rather than a server page, so it loads
     * with no network.
     */
    public static String url_about_telratro_mon_ecole = "file:///android_asset/telratro_android.html";

    /**
     * Concatenated during class initialization, so each URL_ field keeps the ROOT_LINK value of
     * that moment; assigning ROOT_LINK later at run time leaves this and the other URL_ fields
     * unchanged unless each is reassigned too.
     */
    public static String URL_REGISTER = ROOT_LINK+"/android_savTelratroMember.php";
    public static String URL_LOGIN = ROOT_LINK+"/qcmIdentif_2_android.php";
    public static String URL_SEARCH_USER = ROOT_LINK+"/searchEmailTelratro_json.php";

    /**
     * Same table name as TELRATRO_MEMBER_TABLE_NAME, but kept in its own database file, so the two
     * stores stay apart.
     */
    public static final String USER_TABLE_NAME 	= "mazoughou_qcm_membre";
    public static final String USER_DATABASE_NAME = "telratro_member.db";
    public static final int USER_DATABASE_VERSION = 1;

    /**
     * Column names of the member record; TELRATRO_MEMBER_TABLE_ROW and TABLE_ROW_APP_USERS are
     * built from these constants, so changing one renames that column in every array that uses it.
     */
    public static final String USER_ID = "id";
    public static final String USER_NAME = "Nom";
    public static final int USER_NAME_COLUMN = 1;
    public static final String USER_SURNAME = "Prenom";
    public static final String USER_EMAIL = "E_Mail";
    public static final String USER_TELEPHONE = "Telephone";
    public static final String USER_EMAILSECOURS = "emailSecour";
    public static final String USER_SEX = "Sexe";
    public static final String USER_PWD = "Mot_de_Passe";
    public static final String USER_STATUT = "Statut";
    public static final String USER_CREATED_AT = "Date_Inscription";
    public static final String USER_ID_LOCAL = "idLocal";

    /**
     * Of the arrays here, only TELRATRO_MEMBER_TABLE_ROW uses these three; TABLE_ROW_APP_USERS
     * leaves them out.
     */
    public static final String USER_CONNECTE = "connecte";
    public static final String USER_UNIQUE_ID = "unique_id";
    public static final String USER_ENCRYPTED_PWD = "encrypted_password";

    /**
     * AppController.logoutUser deletes from this table, matching rows on the USER_EMAIL column.
     */
    public static final String DATABASE_NAME_APP_USERS = "db_app_users.db";
    public static final int DATABASE_VERSION_APP_USERS = 1;
    public static final String TABLE_NAME_APP_USERS = "t_app_users";
    public static final int NAME_COLUMN_APP_USERS = 1;

    public static final String TABLE_NAME_HINT = "t_hint";
    public static final String DATABASE_NAME_HINT = "db_hint.db";
    public static final int DATABASE_VERSION_HINT = 1;
    public static final int NAME_COLUMN_HINT = 1;

    public static final String PARENT_ELEVE_TABLE_NAME 	= "t_parent_eleve";
    public static final String PARENT_ELEVE_DATABASE_NAME = "db_parent_eleve.db";
    public static final int PARENT_ELEVE_DATABASE_VERSION = 1;
    public static final int PARENT_ELEVE_NAME_COLUMN = 1;

    public static final String EXOS_QUESTION_TABLE_NAME = "t_app_question";
    public static final String EXOS_QUESTION_DATABASE_NAME = "db_app_question.db";
    public static final int EXOS_QUESTION_DATABASE_VERSION = 1;
    public static final int EXOS_QUESTION_NAME_COLUMN = 1;

    public static final String EXOS_REPONSE_TABLE_NAME 	= "t_app_reponse";
    public static final String EXOS_REPONSE_DATABASE_NAME = "db_app_reponse.db";
    public static final int EXOS_REPONSE_DATABASE_VERSION = 1;
    public static final int EXOS_REPONSE_NAME_COLUMN = 1;

    public static final String EXOS_PLAY_TABLE_NAME 	= "t_app_play";
    public static final String EXOS_PLAY_DATABASE_NAME = "db_app_play.db";
    public static final int EXOS_PLAY_DATABASE_VERSION = 1;
    public static final int EXOS_PLAY_NAME_COLUMN = 1;

    public static final String EXOS_SCORE_TABLE_NAME 	= "t_app_score";
    public static final String EXOS_SCORE_DATABASE_NAME = "db_app_score.db";
    public static final int EXOS_SCORE_DATABASE_VERSION = 1;
    public static final int EXOS_SCORE_NAME_COLUMN = 1;

    public static final String TELRATRO_MEMBER_TABLE_NAME 	= "mazoughou_qcm_membre";
    public static final String TELRATRO_MEMBER_DATABASE_NAME = "db_mazoughou_qcm_membre.db";
    public static final int TELRATRO_MEMBER_DATABASE_VERSION = 1;
    public static final int TELRATRO_MEMBER_NAME_COLUMN = 1;

    /**
     * In the question, reponse, score, chant, alphabet and hint row arrays, index 0 is idLocal, 1
     * is id and 2 is label; index 3 is idParent only in TABLE_ROW_HINT, while elsewhere that slot
     * holds another column.
     */
    public static final int ID_LOCAL_INDEX = 0;
    public static final int ID_ONLINE_INDEX = 1;
    public static final int LABEL_INDEX = 2;
    public static final int ID_PARENT_INDEX = 3;


    /**
     * Plain strings naming a write kind; the three values are distinct, so one can be told from
     * another with String.equals.
     */
    public static final String REQ_INSERT = "insert";
    public static final String REQ_UPDATE = "update";
    public static final String REQ_DELETE = "delete";
    public static String URL_NOTIFICATION = ROOT_LINK+"/messageRecu_2_json.php";
    public static String URL_ADD_PARENT = ROOT_LINK+"/etudiant_savParent_json.php";
    public static String URL_COMMENT_API = ROOT_LINK+"/savComment_2_android.php";
    public static String URL_ADD_DATA = ROOT_LINK+"/addData_json.php";
    public static String URL_ADD_DATA_2 = ROOT_LINK+"/addData_json_2.php";
    public static String URL_ADD_PLAY = ROOT_LINK+"/addExosPlay_json.php";
    public static String URL_CHECK_UPDATE = ROOT_LINK+"/checkUpdateApi_json.php";

    /**************************Methode pour la Recuperation des donnees**/
    public static final String REQ_GET_ALL = "all";
    /**
     * Each selector value is distinct and compared case-sensitively by String.equals, so "ByLabel"
     * and "bylabel" would not match.
     */
    public static final String REQ_GET_BY_LABEL = "ByLabel";
    public static final String REQ_GET_BY_LABEL_LIKE = "ByLabelLike";
    public static final String REQ_GET_BY_ONLINE_ID = "ByOnLineId";
    public static final String REQ_GET_BY_LOCAL_ID = "ByLocalId";
    public static final String REQ_GET_BY_NOARRAY = "ByNoarrayEntry";
    public static final String REQ_GET_BY_PARENT_ID = "ByParentId";
    public static final String REQ_GET_BY_SINGLE_ENTY = "BySingleEntry";
    public static final String REQ_GET_BY_DUAL_ENTY = "ByDualEntry";
    public static final String REQ_GET_BY_DUAL_ENTY_SUP = "ByDualEntrySup";
    public static final String REQ_GET_BY_TRIAL_ENTY = "ByTrialEntry";
    public static final String REQ_GET_BY_QUARD_ENTY = "ByQuardEntry";
    public static final String REQ_GET_BY_QUINT_ENTY = "ByQuintEntry";
    public static final String REQ_GET_BY_SIX_ENTY = "BySixEntry";
    public static final String REQ_GET_BY_ARRAY = "ByArrayEntry";
    public static final String REQ_GET_BY_ARRAY_AND_SINGLE_ENTY = "ByArrayEntryAndSingleEntry";
    public static final String REQ_GET_BY_ARRAY_AND_DUAL_ENTY = "ByArrayEntryAndDualEntry";


    /**
     * Three distinct values, 1 to 3, so a single int tells the three kinds of selection apart.
     */
    public static final int SELECT_IMAGE = 1;
    public static final int SELECT_AUDIO = 2;
    public static final int SELECT_VIDEO = 3;
    /**
     * Same string as the app's root package in this file's package line; EXOS_PLAY_TABLE_ROW has a
     * column of the same name.
     */
    public static final String apiPackage = "com.telratro.magoesyllabaire";
    /**
     * Three stylesheet tags that read files from the app's bundled assets; each tag ends with a
     * newline and the string ends in indentation, so it can be spliced into a head section as is.
     */
    public static String cssLinks = "<link rel=\"stylesheet\" href=\"file:///android_asset/bootstrap/css/bootstrap.min.css\"/>\n" +
            "                <link rel=\"stylesheet\" href=\"file:///android_asset/bootstrap/css/bootstrap-theme.min.css\"/>\n" +
            "                <link rel=\"stylesheet\" href=\"file:///android_asset/bootstrap/css/bootstrap.css\"/>\n" +
            "                ";
    /**
     * Declares a UTF-8 charset and a device-width viewport; the string ends with no newline, so
     * text appended after it continues on the same line.
     */
    public static String HTML_HEAD_META = "<meta charset=\"utf-8\"/>\n" +
            "        <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"/>\n" +
            "        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n" +
            "        <meta name=\"copyright\" content=\"Kestrel technologie\"/>\n" +
            "        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n" +
            "        <meta name=\"author\" content=\"Kestrel\"/>\n" +
            "        <meta name=\"keywords\" content=\"Kestrel, Kestrel Technologie\" />\n" +
            "        <meta name=\"copyright\" content=\"Kestrel\"/>\n" +
            "        <meta name=\"msapplication-config\" content=\"none\"/>\n" +
            "        <meta name=\"robots\" content=\"noindex, follow\"/>";

    /*************************Exos php**********/
    public static final String[] EXOS_QUESTION_TABLE_ROW_2 = {"idLocal", "id", "label", "idExosPlay", "description", 	"unique_id", "idOperateur", "dateSav"};
    /**
     * Paired by index with EXOS_QUESTION_TABLE_ROW_2, eight entries each: entry i is the type of
     * column i. Every type but the last ends in a comma, so writing each name, a space and its
     * type in order gives a comma-separated MySQL-style column list with nothing after the final
     * DATETIME entry. Index 1 pairs id with the auto-increment primary key.
     */
    public static final String[] EXOS_QUESTION_TABLE_ROW_TYPE = {"INT(11) NOT NULL,", "INT(11) UNSIGNED AUTO_INCREMENT PRIMARY KEY,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "LONGTEXT NOT NULL,", "VARCHAR(255) NOT NULL,", "INT(11) NOT NULL,", "DATETIME NOT NULL"};

    /**
     * Nine names against nine types; the extra type column at index 5 shifts unique_id,
     * idOperateur and dateSav one place right compared with the question arrays.
     */
    public static final String[] EXOS_REPONSE_TABLE_ROW_2 = {"idLocal", "id", "label", "idQuestion", "description", 	"type","unique_id", "idOperateur", "dateSav"};
    public static final String[] EXOS_REPONSE_TABLE_ROW_TYPE = {"INT(11) NOT NULL,", "INT(11) UNSIGNED AUTO_INCREMENT PRIMARY KEY,", "VARCHAR(255) NOT NULL,","VARCHAR(255) NOT NULL,", "LONGTEXT NOT NULL,", "VARCHAR(255) NOT NULL,","VARCHAR(255) NOT NULL,", "INT(11) NOT NULL,", "DATETIME NOT NULL"};

    /**
     * note maps to FLOAT and nbrQuestion to INT; apart from these, the ids, idOperateur and
     * dateSav, each column is VARCHAR.
     */
    public static final String[] EXOS_PLAY_TABLE_ROW_2 = {"idLocal", "id", "note", "apiPackage", "nbrQuestion", 	"unique_id", "idOperateur", "dateSav"};
    public static final String[] EXOS_PLAY_TABLE_ROW_TYPE = {"INT(11) NOT NULL,", "INT(11) UNSIGNED AUTO_INCREMENT PRIMARY KEY,", "FLOAT NOT NULL,", "VARCHAR(255) NOT NULL,", "INT(11) NOT NULL,", "VARCHAR(255) NOT NULL,", "INT(11) NOT NULL,", "DATETIME NOT NULL"};

    /**
     * Nine entries each; note at index 5 pairs with FLOAT, while idQuestion and idReponse pair
     * with VARCHAR, not INT.
     */
    public static final String[] EXOS_SCORE_TABLE_ROW = {"idLocal", "id", "label", "idQuestion", "idReponse","note", "unique_id", "idOperateur", "dateSav"};
    public static final String[] EXOS_SCORE_TABLE_ROW_TYPE = {"INT(11) NOT NULL,", "INT(11) UNSIGNED AUTO_INCREMENT PRIMARY KEY,", "VARCHAR(255) NOT NULL,","VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "FLOAT NOT NULL,", "VARCHAR(255) NOT NULL,", "INT(11) NOT NULL,", "DATETIME NOT NULL"};


    public static final String[] CHANT_TABLE_ROW = {"idLocal", "id", "label", "apiPackage", "imgSrc",	"songSrc", "unique_id", "idOperateur", "dateSav"};
    /**
     * Nine names and nine types; label through unique_id are all VARCHAR(255).
     */
    public static final String[] CHANT_TABLE_ROW_TYPE = {"INT(11) NOT NULL,", "INT(11) UNSIGNED AUTO_INCREMENT PRIMARY KEY,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "INT(11) NOT NULL,", "DATETIME NOT NULL"};

    // Alphabet
    public static final String[] ALPHABET_TABLE_ROW = {"idLocal", "id", "label", "imgSrc",	"songSrc", "description", "idOperateur", "dateSav"};
    /**
     * Eight names and eight types, with description the single LONGTEXT column.
     */
    public static final String[] ALPHABET_TABLE_ROW_TYPE = {"INT(11) NOT NULL,", "INT(11) UNSIGNED AUTO_INCREMENT PRIMARY KEY,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "LONGTEXT NOT NULL,", "INT(11) NOT NULL,", "DATETIME NOT NULL"};

    public static final String[] TABLE_ROW_HINT = {"idLocal", "id", "label", "idParent", "t_parent", "imgSrc",	"songSrc", "description", "idOperateur", "dateSav"};
    /**
     * Ten names and ten types; idParent at index 3 is the column ID_PARENT_INDEX points to, and
     * description is the only LONGTEXT.
     */
    public static final String[] TABLE_ROW_TYPE_HINT = {"INT(11) NOT NULL,", "INT(11) UNSIGNED AUTO_INCREMENT PRIMARY KEY,", "VARCHAR(255) NOT NULL,",  "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "LONGTEXT NOT NULL,", "INT(11) NOT NULL,", "DATETIME NOT NULL"};
    /*************************Fin Exos php******/
    public static final String[] elementQuestion = {"idQuestion", "question", "decritQuestion"};
    /**
     * Four keys, the three of elementQuestion's shape plus typeReponse.
     */
    public static final String[] elementReponse = {"idReponse", "reponse", "decritReponse", "typeReponse"};
    /*************************Auth *************/
    public static final String[] TELRATRO_MEMBER_TABLE_ROW = {USER_ID_LOCAL, USER_ID, USER_EMAIL, USER_TELEPHONE, USER_SURNAME, USER_NAME, USER_SEX, USER_UNIQUE_ID, USER_EMAILSECOURS, USER_PWD, "dateNaissance", USER_ENCRYPTED_PWD, USER_STATUT, USER_CONNECTE, "salt", USER_CREATED_AT};
    /**
     * 16 entries, one per name in TELRATRO_MEMBER_TABLE_ROW, in the same order.
     */
    public static final String[] TELRATRO_MEMBER_TABLE_ROW_TYPE = {"INT(11) NOT NULL,", "INT(11) UNSIGNED AUTO_INCREMENT PRIMARY KEY,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "DATE NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "DATETIME NOT NULL"};

    /**
     * Nine of the member columns in the same relative order as TELRATRO_MEMBER_TABLE_ROW;
     * USER_EMAIL sits at index 2 here as it does there.
     */
    public static final String[] TABLE_ROW_APP_USERS = {USER_ID_LOCAL, USER_ID, USER_EMAIL, USER_TELEPHONE, USER_SURNAME, USER_NAME, USER_SEX, USER_EMAILSECOURS, USER_CREATED_AT};

    public static final String[] PARENT_ELEVE_TABLE_ROW = {"idLocal", "idParentEleve", "email", "emailApprenant", "idEtudiant", "prenom", "nom", "lienParente", "emailOperateur", "dateSav"};
    /**
     * Ten names and ten types; index 1 is idParentEleve rather than id, so ID_ONLINE_INDEX still
     * lands on the auto-increment key while LABEL_INDEX lands on email. idEtudiant at index 4
     * pairs with INT.
     */
    public static final String[] PARENT_ELEVE_TABLE_ROW_TYPE = {"INT(11) NOT NULL,", "INT(11) UNSIGNED AUTO_INCREMENT PRIMARY KEY,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "INT(11) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "VARCHAR(255) NOT NULL,", "DATETIME NOT NULL"};

    public static final int versionNum = 7;
}
