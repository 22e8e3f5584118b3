/*
 * Holds the app's shared constants: request codes, resource id tables, bundle keys, color tables,
 * labels and default values. Several arrays are meant to be read by position. TB_IDS gives the
 * option-button slots that QuizFonction walks by index. The three alphabet arrays are aligned so
 * that one index means one letter. Many fields are public static but not final, so any code can
 * reassign them, and every reader sees the change.
 */
package com.telratro.magoesyllabaire.auther;

import com.telratro.magoesyllabaire.R;

public class Constantes {
    /**
     * Request codes that tag a permission request and a camera result, so the matching callbacks
     * can tell the two apart.
     */
    public final static int MY_CAMERA_PERMISSION_CODE = 100;
    public final static int CAMERA_REQUEST = 1888;

    /**
     * Nine option-button ids in slot order. QuizFonction treats index i as option i, so a question
     * can show at most nine buttons, and slot 0 decides whether the options count as checkboxes or
     * radio buttons.
     */
    public final static int[] TB_IDS = new int[] {
            R.id.option_1er,
            R.id.option_2eme,
            R.id.option_3eme,
            R.id.option_4eme,
            R.id.option_5eme,
            R.id.option_6eme,
            R.id.option_7eme,
            R.id.option_8eme,
            R.id.option_9eme
    };

    //Alphabet
    public static final Integer[] ALPHABET_IMAGE = {R.drawable.lettre_a_majuscule,
            R.drawable.lettre_b_majuscule,
            R.drawable.lettre_c_majuscule,
            R.drawable.lettre_d_majuscule,
            R.drawable.lettre_e_majuscule,
            R.drawable.lettre_f_majuscule,
            R.drawable.lettre_g_majuscule,
            R.drawable.lettre_h_majuscule,
            R.drawable.lettre_i_majuscule,
            R.drawable.lettre_j_majuscule,
            R.drawable.lettre_k_majuscule,
            R.drawable.lettre_l_majuscule,
            R.drawable.lettre_m_majuscule,
            R.drawable.lettre_n_majuscule,
            R.drawable.lettre_o_majuscule,
            R.drawable.lettre_p_majuscule,
            R.drawable.lettre_q_majuscule,
            R.drawable.lettre_r_majuscule,
            R.drawable.lettre_s_majuscule,
            R.drawable.lettre_t_majuscule,
            R.drawable.lettre_u_majuscule,
            R.drawable.lettre_v_majuscule,
            R.drawable.lettre_w_majuscule,
            R.drawable.lettre_x_majuscule,
            R.drawable.lettre_y_majuscule,
            R.drawable.lettre_z_majuscule
    };

    /**
     * Twenty-six drawables, a to z, in the same order as ALPHABET_IMAGE and ALPHABET_NAME, so one
     * index picks the same letter in all three arrays.
     */
    public static final Integer[] ALPHABET_IMAGE_200x200 = {R.drawable.lettre_a_majuscule_200x200,
            R.drawable.lettre_b_majuscule_200x200,
            R.drawable.lettre_c_majuscule_200x200,
            R.drawable.lettre_d_majuscule_200x200,
            R.drawable.lettre_e_majuscule_200x200,
            R.drawable.lettre_f_majuscule_200x200,
            R.drawable.lettre_g_majuscule_200x200,
            R.drawable.lettre_h_majuscule_200x200,
            R.drawable.lettre_i_majuscule_200x200,
            R.drawable.lettre_j_majuscule_200x200,
            R.drawable.lettre_k_majuscule_200x200,
            R.drawable.lettre_l_majuscule_200x200,
            R.drawable.lettre_m_majuscule_200x200,
            R.drawable.lettre_n_majuscule_200x200,
            R.drawable.lettre_o_majuscule_200x200,
            R.drawable.lettre_p_majuscule_200x200,
            R.drawable.lettre_q_majuscule_200x200,
            R.drawable.lettre_r_majuscule_200x200,
            R.drawable.lettre_s_majuscule_200x200,
            R.drawable.lettre_t_majuscule_200x200,
            R.drawable.lettre_u_majuscule_200x200,
            R.drawable.lettre_v_majuscule_200x200,
            R.drawable.lettre_w_majuscule_200x200,
            R.drawable.lettre_x_majuscule_200x200,
            R.drawable.lettre_y_majuscule_200x200,
            R.drawable.lettre_z_majuscule_200x200
    };

    /**
     * Bundle keys written by QuizFonction.getOptionContainerProperties: the first holds the simple
     * class name of the option widgets, the second how many were found.
     */
    public final static String EXISTING_CHILD_TYPE_STR_KEY = "ExistingChildType";
    public final static String EXISTING_CHILD_COUNT_INT_KEY = "ExistingChildCount";


    /**
     * Eight entries made of the same four colors repeated twice, so index i and i+4 give the same
     * color.
     */
    public static final int[] itemColorArray = new int[]{
            R.color.amber_50,
            R.color.cyan_50,
            R.color.purple_50,
            R.color.grey,
            R.color.amber_50,
            R.color.cyan_50,
            R.color.purple_50,
            R.color.grey,
    };

    /**
     * Twenty-six color resources, the same length as the alphabet arrays, so any index valid there
     * is also valid here.
     */
    public static int[] BG_COLOR = new int[]{
            R.color.md_amber_50,
            R.color.md_amber_100,
            R.color.md_amber_400,
            R.color.md_amber_A700,
            R.color.md_blue_50,
            R.color.md_blue_200,
            R.color.md_blue_500,
            R.color.md_blue_800,
            R.color.md_deep_orange_50,
            R.color.md_deep_orange_200,
            R.color.md_deep_orange_500,
            R.color.md_deep_orange_800,
            R.color.md_deep_purple_50,
            R.color.md_deep_purple_100,
            R.color.md_deep_purple_A200,
            R.color.md_deep_purple_800,
            R.color.md_green_50,
            R.color.md_green_200,
            R.color.md_green_A700,
            R.color.md_green_800,
            R.color.md_teal_50,
            R.color.md_teal_200,
            R.color.md_teal_A200,
            R.color.md_teal_A700,
            R.color.md_yellow_A200,
            R.color.scoresDeepOrangeA400
    };

    /**
     * Lowercase letter names at the same positions as the letter images.
     */
    public static final String[] ALPHABET_NAME = new String[]{
            "a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"
    };


    public static String sourceEnonceeExos_nosCours = "Nos cours";
    public static String sourceEnonceeExos_ecole = "Ecoles";
    public static String sourceEnonceeExos_miseNiveau = "Mise à niveau";

    /**
     * Four strings treated as empty or missing. The list includes "0" and the literal text "null",
     * not just blank values.
     */
    public static String[] INVALID_VALUES = {"", " ", "0", "null"};

    public static String COULEUR_GRIS_CLAIR = "#DAD8D9";
    public static String COULEUR_VERT_CLAIR = "#00C853";
    public static String COULEUR_VERT_CLAIR_2 = "#26ae90";

    /**
     * A timestamp string in year-month-day hour:minute:second form. Comparing it with other
     * timestamps works only if they use the same layout.
     */
    public static String DATE_DEBUT_MAYE_MATIERE = "2020-04-04 00:00:00";
    /**
     * Index 0 is empty, so school month numbers start at 1: 1 gives Octobre and 9 gives Juin.
     */
    public static String moisScolaire[] = {"", "Octobre", "Novembre", "Décembre", "Janvier", "Février", "Mars", "Avril", "Mai", "Juin"};

    public static String array_allowedMatiere[] = {"Conjugaison", "Dictée et question", "Grammaire", "Orthographe", "Rédaction", "Vocabulaire"};

    /**
     * A default row of 28 positional strings. Code reading it depends on the position of each
     * value, so entries must not be reordered or removed.
     */
    public static String[] tbl_rowValue_ecole_default = {"0", "125", "Ecole Exemple", "106", "Privée", "Centre de formation", "ficheRenseignement", "presentation", "mission", "competence", "admission", "224600000001", "224600000002", "224600000003", "contact@school.example", "yahoo", "info@school.example", "https://www.facebook.com/ecole.exemple/", "twiter", "istagramme", "Ecole Exemple", "Etudier Autrement", "9.674583", "-13.566556", "rayon", "https://www.youtube.com/embed/mu4MGkdkrDE", "emailOperateur", "dateEnrEcol"};

    public static String PLACE_API_BASE_URL = "https://maps.googleapis.com/maps/";

    public static String KEY_BADGE = "Badge";

    public static String KEY_SCOLARITE = "Scolarité";

    /**
     * Labels for the two teaching levels, compared as plain strings.
     */
    public static String ENSEIGNEMENT_PRE_UNIVERSITAIRE = "Enseignement pré-universitaire";
    public static String ENSEIGNEMENT_SUPERIEUR = "Enseignement supérieur";
}
