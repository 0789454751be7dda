/*
 * Turns a broadcast with the action "ACTION_SILENT_UPDATE" into a start of OtaUpdateService,
 * passing its "apkUrl" and "latestVersion" extras on unchanged and ignoring every other action.
 */
package com.alsavik.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // ----- Seulement pour l'action de mise à jour silencieuse -----
        if (!"ACTION_SILENT_UPDATE".equals(intent.getAction())) {
            Log.d("UPDATE_RECEIVER", "Action ignorée : " + intent.getAction());
            return;
        }

        // Null or malformed values are passed on, and the service refuses a missing or non-http
        // URL.
        String apkUrl = intent.getStringExtra("apkUrl");
        String latestVersion = intent.getStringExtra("latestVersion");

        Log.d("UPDATE_RECEIVER", "Mise à jour reçue : " + apkUrl);
        Log.d("UPDATE_RECEIVER", "Version reçue : " + latestVersion);

        // Lancement du service OTA
        Intent serviceIntent = new Intent(context, OtaUpdateService.class);
        serviceIntent.putExtra("apkUrl", apkUrl);
        serviceIntent.putExtra("latestVersion", latestVersion);

        Log.d("UPDATE_RECEIVER", "Démarrage du service OTA…");

        // The service reads the version from the intent.
        context.startService(serviceIntent);
    }
}
