/*
 * Receives a broadcast and reads its boolean "entering" extra, which is false when the intent
 * lacks it.
 */
package com.telratro.magoesyllabaire.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean entering = intent.getBooleanExtra("entering", false);
    }
}
