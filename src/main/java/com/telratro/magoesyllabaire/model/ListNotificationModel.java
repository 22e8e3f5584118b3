/*
 * Carries one notification message as public string fields: its id, sender and recipient emails,
 * subject, body, read flag, edit date and type, plus the sender's id, last name, first name and
 * profile image source.
 */
package com.telratro.magoesyllabaire.model;

public class ListNotificationModel {
    public String ID_MESSAGE;
    public String EMAIL_EDITEUR;
    public String EMAIL_DESTINATAIRE;
    public String OBJET_MESSAGE;
    public String CONTENU_MESSAGE;
    public String MESSAGE_LU;
    public String DATE_EDITION;
    public String TYPE_MESSAGE;
    public String ID_EDITEUR;
    public String NOM_EDITEUR;
    public String PRENOM_EDITEUR;
    public String SRC_IMG_PROFIL_EDITEUR;
    /**
     * Stores each argument unchanged in the field of the same position, with no parsing or null
     * checks, so the read flag and the date stay text exactly as given.
     */
    public ListNotificationModel(
        String idMessage,
        String emailEditeur,
        String emailDestinataire,
        String objetMessage,
        String contenuMessage,
        String messageLu,
        String dateEdition,
        String typeMessage,
        String idEditeur,
        String nomEditeur,
        String prenomEditeur,
        String srcImgProfilEditeur
    ) {
        ID_MESSAGE = idMessage;
        EMAIL_EDITEUR = emailEditeur;
        EMAIL_DESTINATAIRE = emailDestinataire;
        OBJET_MESSAGE = objetMessage;
        CONTENU_MESSAGE = contenuMessage;
        MESSAGE_LU = messageLu;
        DATE_EDITION = dateEdition;
        TYPE_MESSAGE = typeMessage;
        ID_EDITEUR = idEditeur;
        NOM_EDITEUR = nomEditeur;
        PRENOM_EDITEUR = prenomEditeur;
        SRC_IMG_PROFIL_EDITEUR = srcImgProfilEditeur;
    }
}
