/*
 * Decides at launch between a normal start and a rollback. It broadcasts a silent-update request,
 * sets power to "on", and reads the update preferences once: if both version keys are present and
 * the installed version differs from the server's, it downloads the older APK and stops. Otherwise
 * it shows the main layout and registers receivers that swap between the maintenance and main
 * layouts. It starts MessageService once overlay permission is granted, asking the user first when
 * needed.
 */
package com.alsavik.app;

import com.app.Myglobal.myGlobalVariables;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import io.socket.client.Socket;

public class MainActivity extends AppCompatActivity {

    String tvId = myGlobalVariables.getInstance().getTvId();

    /**
     * Read when the activity object is constructed, before onCreate runs, so it holds whatever
     * MessageService returns at that moment.
     */
    Socket socket = MessageService.getSocket();

    // Vrai seulement si les récepteurs ont été enregistrés dans onCreate
    private boolean receiversRegistered;

    private final BroadcastReceiver maintenanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMaintenanceScreen();
        }
    };

    private final BroadcastReceiver maintenanceOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideMaintenanceScreen();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MAIN", "MainActivity lancée !");

        // Lancer une mise à jour discrète
        Intent updateIntent = new Intent("com.alsavik.ACTION_SILENT_UPDATE");
        sendBroadcast(updateIntent);

        // Passer l'état d'alimentation à "on"
        myGlobalVariables.getInstance().setPower("on");

        // Vérifier si une version précédente existe (rollback si la mise à jour n'a pas abouti)
        SharedPreferences prefs = getSharedPreferences("update", MODE_PRIVATE);

        String previousVersion = prefs.getString("previousVersion", null);
        String serverLatestVersion = prefs.getString("serverLatestVersion", null);

        // The check runs only when both keys exist. Example: previousVersion "0.9",
        // serverLatestVersion "1.1", installed "1.0" means rollback to 0.9, while a server value
        // of "1.0" means a normal start.
        if (previousVersion != null && serverLatestVersion != null) {
            // vérifié une seule fois, nettoyer donc pour que le démarrage suivant soit normal
            prefs.edit().remove("previousVersion").apply();
            // Both keys are removed before comparing, so the next launch skips this check whatever
            // the outcome.
            prefs.edit().remove("serverLatestVersion").apply();
            if (!BuildConfig.VERSION_NAME.equals(serverLatestVersion)) {
                // version installée différente de celle du serveur, donc mise à jour non arrivée à terme, rollback
                triggerRollback(previousVersion);
                // Returning here skips the layout and receiver registration, so
                // receiversRegistered stays false for onDestroy.
                return; // Interrompre pour éviter de poursuivre pendant rollback
            }
        }

        setContentView(R.layout.activity_main); // démarrage normal

        // mise en écoute des ordres de maintenance UP et DOWN
        registerReceiver(maintenanceReceiver, new IntentFilter("ACTION_MAINTENANCE"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(maintenanceOffReceiver, new IntentFilter("ACTION_MAINTENANCE_OFF"), Context.RECEIVER_NOT_EXPORTED);
        receiversRegistered = true;

        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // Request code 1234 is the value onActivityResult matches. If the user refuses
            // permission there, the service is not started.
            startActivityForResult(intent, 1234);
        } else {
            startMessageService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retour de l'écran d'autorisation de superposition
        if (requestCode == 1234 && Settings.canDrawOverlays(this)) {
            startMessageService();
        }
    }

    private void triggerRollback(String version) {
        // The base comes from the tv.server.url system property, or a built-in default host. Dots
        // in the version become underscores, so "0.9" gives
        // ".../note_tv/tv_apk/alsavik_tv_0_9.apk".
        String downloadUrl = System.getProperty("tv.server.url", "http://203.0.113.10") + "/note_tv/tv_apk/alsavik_tv_" + version.replace(".", "_") + ".apk";
        downloadApk(downloadUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as happens after an early rollback return.
        if (receiversRegistered) {
            unregisterReceiver(maintenanceReceiver);
            unregisterReceiver(maintenanceOffReceiver);
            receiversRegistered = false;
        }
    }

    private void showUpdatingScreen() {
    }

    private void showMaintenanceScreen() {
        setContentView(R.layout.screen_maintenance);
    }

    private void hideMaintenanceScreen() {
        setContentView(R.layout.activity_main); // ou autre layout initial
    }

    private void downloadApk(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("Téléchargement de la mise à jour");
        request.setDescription("Téléchargement en cours…");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // The file name is fixed, so every download, whatever its version, is saved under the same
        // name in the public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "alsavik_tv_update.apk");

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The download runs asynchronously and the returned id is not kept.
        manager.enqueue(request);
    }

    private void startMessageService() {
        Intent intent = new Intent(this, MessageService.class);
        startService(intent);
    }
}
