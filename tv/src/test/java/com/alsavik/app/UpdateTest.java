/*
 * Tests of the silent update path. An admin command sent through the stub starts OtaUpdateService,
 * which reports the new version to the TV server's update_tv.php, queues the APK download in
 * DownloadManager and stores previousVersion and serverLatestVersion so that the next start can
 * roll back. An ftp URL makes the service stop itself with nothing queued or stored. When the
 * download completes, the APK is installed through a content URI only if its signature matches the
 * app's own; otherwise the file is deleted.
 */
package com.alsavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Silent update: server command, receiver, download, signature check, install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends TvTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts OtaUpdateService directly with a fixed latestVersion of "2.0", without going through
     * the receiver.
     */
    private ServiceController<OtaUpdateService> ota(String apkUrl) {
        return Robolectric.buildService(OtaUpdateService.class, new Intent()
                .putExtra("apkUrl", apkUrl).putExtra("latestVersion", "2.0")).create().startCommand(0, 1);
    }

    @Test
    public void theServerCommandReachesTheOtaServiceWhichReportsTheVersionAndDownloads() throws Exception {
        startTv();
        String apkUrl = System.getProperty("tv.server.url") + "/note_tv/tv_apk/alsavik_tv_2_0.apk";
        // The route already contains "?", so command appends the tvId with "&".
        command("silent_update?latestVersion=2.0&apkUrl=" + apkUrl);
        // peek leaves the started intent queued, so the next line can take it.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(OtaUpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals(apkUrl, update.getStringExtra("apkUrl"));

        // The version report goes to the TV server's update_tv.php.
        BlockingQueue<String> reports = new ArrayBlockingQueue<>(1);
        // Port 0 picks a free port; the queue holds one report, and the handler answers 200 with
        // no body (-1).
        HttpServer tvServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tvServer.createContext("/", exchange -> {
            reports.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        tvServer.start();
        String stub = System.getProperty("tv.server.url");
        // The system property is swapped so the service's report reaches this local server; the
        // finally block restores it and stops the server for the tests that follow.
        System.setProperty("tv.server.url", "http://127.0.0.1:" + tvServer.getAddress().getPort());
        try {
            // A fresh service receives the same intent the command produced.
            Robolectric.buildService(OtaUpdateService.class, update).create().startCommand(0, 1);
            // poll waits up to 10 s and returns null if no report arrives, which fails the
            // assertion.
            assertEquals("/note_tv/update_tv.php?tvId=" + tvId() + "&version=2.0", reports.poll(10, TimeUnit.SECONDS));
        } finally {
            System.setProperty("tv.server.url", stub);
            tvServer.stop(0);
        }
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(apkUrl, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // What the next start checks, to roll back if 2.0 is not installed by then.
        SharedPreferences prefs = app.getSharedPreferences("update", Context.MODE_PRIVATE);
        // previousVersion records the running build, which the next start can download again if
        // 2.0 is not installed.
        assertEquals(BuildConfig.VERSION_NAME, prefs.getString("previousVersion", null));
        assertEquals("2.0", prefs.getString("serverLatestVersion", null));
    }

    @Test
    public void aBadUrlIsRefusedAndLeavesNoRollback() {
        // The receiver is called directly with an ftp URL; it still starts the service, and the
        // service is what refuses the URL.
        new UpdateReceiver().onReceive(app, new Intent("ACTION_SILENT_UPDATE")
                .putExtra("apkUrl", "ftp://127.0.0.1/update.apk").putExtra("latestVersion", "2.0"));
        ServiceController<OtaUpdateService> ota = Robolectric.buildService(OtaUpdateService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service stops itself, with no download queued and no rollback record written.
        assertTrue(shadowOf(ota.get()).isStoppedBySelf());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertNull(app.getSharedPreferences("update", Context.MODE_PRIVATE).getString("previousVersion", null));
    }

    @Test
    public void theDownloadedApkIsInstalledOnlyWithThisAppsSignature() throws Exception {
        // Gives the app a known signature in the package manager shadow, for comparison with the
        // archive's.
        Signature ours = new Signature("0a0b0c");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{ours};
        // The file path the service downloads to and later checks.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_alsavik.apk");
        // A completion broadcast for download id 0, the first request queued.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        // An APK left by an earlier update is gone before the new one is downloaded.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        ota(System.getProperty("tv.server.url") + "/note_tv/tv_apk/alsavik_tv_2_0.apk");
        // Starting the service removed the stale APK.
        assertFalse(apk.exists());
        // Marks the download as successful, so the completion broadcast is handled as a finished
        // download.
        shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0L))
                .setStatus(DownloadManager.STATUS_SUCCESSFUL);

        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        // With a different signature, the completion deletes the file and opens no install screen.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive(new Signature("0d0e0f")));
        app.sendBroadcast(done);
        idle();
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        // With a matching signature, the completion opens the installer: ACTION_VIEW with the APK
        // MIME type, a content URI under the com.alsavik.app.provider authority and a read grant
        // on that URI.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive(ours));
        app.sendBroadcast(done);
        idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.alsavik.app.provider/downloads/update_alsavik.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Builds the PackageInfo that the shadow returns for the archive path, with this app's package
     * name and a single signature.
     */
    private PackageInfo archive(Signature signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        return archive;
    }
}
