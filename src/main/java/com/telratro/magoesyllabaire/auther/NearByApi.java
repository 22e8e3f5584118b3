package com.telratro.magoesyllabaire.auther;

/**
 * Retrofit service built by AppController.getApiService(); no call is declared because nothing in
 * the app calls one.
 */
public interface NearByApi {
}
