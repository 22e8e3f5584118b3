/*
 * Holds a string-to-string map behind a getter and setter; the stored map reference is returned as
 * is.
 */
package com.telratro.magoesyllabaire.model;

import java.util.HashMap;

public class GridViewDataModel {
    private HashMap<String,String> hashMap;
    private  String mFlowerName;
    private  int mPhotoPath;

    public HashMap<String, String> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }
}
