/*
 * Downloads an APK named in a start intent through DownloadManager and, once that download reports
 * success, hands it to the system installer if its package name and signatures match the installed
 * app. onStartCommand checks the URL, saves version data in the "update" preferences, reports the
 * announced version to a server and queues the download. downloadReceiver, registered when the
 * download is queued, finishes the run and stops the service. downloadId and latestVersion carry
 * state from the start to the receiver, and server reports run as GET requests on background
 * threads.
 */
package com.alsavik.app;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

public class OtaUpdateService extends Service {

    /**
     * -1 means nothing is queued yet; each completion broadcast's id is compared to this, so
     * completions of other downloads are ignored.
     */
    private long downloadId = -1;
    private String latestVersion;  // Stocke la version pour notifyServerUpdate()

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == downloadId) {
                // Only a successful download is installed; either way the update run ends here.
                Cursor download = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
                // The install is skipped when the id is no longer known to DownloadManager, so
                // moveToFirst fails, or when the status is anything other than successful, such as
                // failed.
                if (download.moveToFirst() && download.getInt(download.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    Log.d("APK UPDATE", "Téléchargement terminé, installation…");
                    installDownloadedApk(context);
                }
                download.close();
                // Stopping the service runs onDestroy, which unregisters this receiver.
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service gets a null intent, so after being killed the service stops
        // here instead of downloading again.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String apkUrl = intent.getStringExtra("apkUrl");
        latestVersion = intent.getStringExtra("latestVersion"); // on stocke

        // Vérification de l'URL
        if (apkUrl == null || apkUrl.trim().isEmpty() || !(apkUrl.startsWith("http://") || apkUrl.startsWith("https://"))) {
            Log.e("OTA", "URL invalide ou manquante, téléchargement annulé : " + apkUrl);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Sauvegarde version : au prochain démarrage, MainActivity revient une fois à la version en
        // cours si celle annoncée n'est pas installée. Une URL refusée plus haut n'en laisse pas.
        getSharedPreferences("update", MODE_PRIVATE).edit().putString("previousVersion", BuildConfig.VERSION_NAME)
                .putString("serverLatestVersion", latestVersion).apply();

        // The report is sent before the download starts, so it goes out even when the download
        // later fails.
        notifyServerUpdate(latestVersion);

        lancerTelechargement(this, apkUrl);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    private void lancerTelechargement(Context context, String apkUrl) {

        Log.d("APK UPDATE", "Téléchargement silencieux de : " + apkUrl);

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // This file name and directory must stay in step with the path rebuilt in
        // installDownloadedApk. An earlier APK left there is deleted first, or DownloadManager
        // would save this one under another name.
        new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_alsavik.apk").delete();
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update_alsavik.apk");

        // The id is kept in the field so downloadReceiver can tell this download's completion
        // apart from others.
        downloadId = dm.enqueue(request);

        // The receiver is registered on the service context and removed in onDestroy.
        ContextCompat.registerReceiver(this, downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        Log.d("APK UPDATE", "Download ID = " + downloadId);
    }

    private void installDownloadedApk(Context context) {

        // This path must match the destination set in lancerTelechargement.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_alsavik.apk");

        if (!file.exists()) {
            Log.e("APK UPDATE", "APK introuvable !");
            return;
        }

        // A mismatching file is deleted so it is not left in the downloads folder.
        if (!matchesInstalledSignature(context, file)) {
            Log.e("APK UPDATE", "APK refusé : paquet ou signature différents de l'application installée");
            file.delete();
            return;
        }

        // The authority must match a FileProvider declared for this app, or getUriForFile throws.
        Uri fileUri = FileProvider.getUriForFile(
                context,
                "com.alsavik.app.provider",
                file
        );

        Intent intentInstall = new Intent(Intent.ACTION_VIEW);
        intentInstall.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // A Service has no activity task of its own, so the installer activity needs a new task.
        intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The installer reads the APK through the content URI, so it needs a read grant.
        intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(intentInstall);
            Log.d("APK UPDATE", "Installation lancée");
        } catch (Exception e) {
            // The error is only logged, and the server notification below still runs.
            Log.e("APK UPDATE", "Erreur installation : " + e.getMessage(), e);
        }

        SharedPreferences prefs = getSharedPreferences("update", MODE_PRIVATE);
        boolean notified = prefs.getBoolean("notified", false);

        // Nothing in this service clears "notified", so once it is true, later installs skip this
        // second report.
        if (!notified) {
            notifyServerUpdate(latestVersion);
            prefs.edit().putBoolean("notified", true).apply();
        }
    }

    private boolean matchesInstalledSignature(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // getPackageArchiveInfo gives null for a file it cannot parse, and that file is
            // refused here.
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // An archive with no signatures is refused, so two empty lists cannot count as a
            // match. Otherwise both arrays must hold equal signatures in the same order.
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws when the receiver was never registered, for example after the
        // early stops in onStartCommand.
        try { unregisterReceiver(downloadReceiver); } catch (Exception ignored) {}
        super.onDestroy();
    }

    // Envoie la version au serveur en GET
    private void notifyServerUpdate(String version) {

        Log.d("APK UPDATE VERSION ",version);

        // The request runs on its own thread because Android forbids network calls on the main
        // thread.
        new Thread(() -> {
            try {
                String tvId = getSharedPreferences("TV_PREFS", MODE_PRIVATE)
                        .getString("tvId", "UNKNOWN");

                // String.valueOf turns a null version into the text "null", so a start intent
                // without "latestVersion" reports version=null.
                String url = System.getProperty("tv.server.url", "http://203.0.113.10") + "/note_tv/update_tv.php?tvId="
                        + URLEncoder.encode(String.valueOf(tvId), "UTF-8")
                        + "&version=" + URLEncoder.encode(String.valueOf(version), "UTF-8");

                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                // Connecting and reading each give up after 5000 ms, and the exception is logged
                // below.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                // Calling getResponseCode sends the request, and only the status code is logged.
                int responseCode = conn.getResponseCode();
                Log.d("APK UPDATE SERVEUR", "Serveur PHP mis à jour : " + responseCode);

            } catch (Exception e) {
                Log.e("APK UPDATE SERVEUR", "Erreur requête PHP", e);
            }
        }).start();
    }
}
