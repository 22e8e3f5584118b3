/*
 * Holds one chat-style message: a numeric id, its text, the sender's and user's emails, the
 * sender's profile image source and an edit date. Fields are protected, so subclasses and classes
 * in the same package can read them directly.
 */
package com.telratro.magoesyllabaire.model;

public class Message {
    protected int id;
    protected String message;
    protected String senderEmail;
    protected String userEmail;
    protected String srcImgProfilEditeur;
    protected String dateEdition;
    /**
     * Copies every argument into its field without checks; afterwards only id, text and sender
     * email have setters, while the other three are fixed here.
     */
    public Message(
            int id,
            String message,
            String senderEmail,
            String userEmail,
            String srcImgProfilEditeur,
            String dateEdition
    ) {
        this.id = id;
        this.message = message;
        this.senderEmail = senderEmail;
        this.userEmail = userEmail;
        this.srcImgProfilEditeur = srcImgProfilEditeur;
        this.dateEdition = dateEdition;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getSrcImgProfilEditeur() {
        return srcImgProfilEditeur;
    }

    public String getDateEdition() {
        return dateEdition;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
