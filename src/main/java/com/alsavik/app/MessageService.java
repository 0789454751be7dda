/*
 * Runs as a foreground Android service that keeps a Socket.IO connection to a server and turns its
 * events into on-screen overlays and broadcasts for a TV device. On each connect it announces the
 * device id and last-seen time. A 10-second heartbeat started from onStartCommand keeps reporting
 * them, and a screen on/off receiver records the power state in myGlobalVariables and reports it
 * too. Group messages are delayed, repeated according to their status into a queue, and shown one
 * at a time as bottom overlays whose timers chain to the next one, with each display acknowledged.
 * Registration events show a QR code with a centered logo, maintenance events show a short
 * full-screen panel, and update events are forwarded as an in-package broadcast.
 */
package com.alsavik.app;

import com.app.Myglobal.myGlobalVariables;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import com.app.librairy.UserFunctions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {
    /**
     * Channel for the foreground notification; createNotificationChannel registers it under this
     * id before onCreate builds the notification.
     */
    private static final String CHANNEL_ID = "message_channel";
    /**
     * Static so other components can reach the live connection through getSocket; it stays null
     * until onCreate assigns it, and each onCreate replaces it.
     */
    public static Socket mSocket;
    /**
     * Message overlay currently attached, or null between messages; showOverlay sets it on the
     * main thread and the exit animation in showNextOverlay clears it.
     */
    private View overlayView = null;
    private WindowManager wm = null;
    /**
     * Messages waiting to be shown, in arrival order, with repeats stored as duplicate references;
     * it is only touched from main-thread callbacks, so it has no locking.
     */
    private final Queue<JSONObject> messageQueue = new LinkedList<>();
    /**
     * True from the moment showNextOverlay takes a message until it finds the queue empty;
     * enqueueMessage checks it so that only one display chain runs at a time.
     */
    private boolean isOverlayVisible = false;
    /**
     * Main-looper handler for message delays, display timers and the heartbeat, so all of them run
     * on the UI thread where window changes are allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    SharedPreferences prefs;
    /**
     * Device id as set by the registration handlers; the other paths read the id through getTvId
     * instead.
     */
    String tvId;
    private long downloadId = -1;
    /**
     * Maintenance panel currently on screen; while it is non-null, showMaintenanceOverlay refuses
     * to add another panel.
     */
    private View maintenanceView;
    ImageView overlayImage;

    /**
     * Returns null if the service has not created its socket yet.
     */
    public static Socket getSocket() {
        return mSocket;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Same preference file that getTvId reads, so the id and lastSeen written from either
        // place stay together.
        prefs = getSharedPreferences("TV_PREFS", MODE_PRIVATE);

        // 1) Enregistrer le receiver d'écran
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off are delivered only to receivers registered at runtime, which is why
        // this is done in code; onDestroy unregisters it.
        registerReceiver(screenReceiver, filter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "tv_channel",
                    "TV Service",
                    NotificationManager.IMPORTANCE_LOW
            );
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Log.d("SERVICE", "🚀 MessageService démarré");
        // On Android 8 and later the channel must exist before startForeground, or posting the
        // foreground notification fails; on older versions the call does nothing.
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("MessageService")
                .setContentText("Connexion au serveur…")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();

        // Promotes the service to the foreground with notification id 1 so that it keeps running
        // while the TV is on.
        startForeground(1, notification);

        try {
            // The address comes from the tv.socket.url system property, with a built-in fallback;
            // an invalid URI lands in the URISyntaxException catch before any listener is
            // registered.
            mSocket = IO.socket(System.getProperty("tv.socket.url", "http://203.0.113.10:3000"));
            mSocket.connect();

            mSocket.on("silent_update", args -> {
                Log.d("SOCKET", "silent_update reçu !");
                JSONObject data = (JSONObject) args[0];

                try {
                    String latestVersion = data.optString("latestVersion", "");
                    String apkUrl = data.optString("apkUrl", "");

                    Log.d("SOCKET", "latestVersion=" + latestVersion + " apkUrl=" + apkUrl);

                    // Stocker temporairement
                    prefs.edit().putString("pendingVersion", latestVersion).apply();

                    // Lancer le récepteur via un explicit broadcast
                    Intent intent = new Intent("ACTION_SILENT_UPDATE");
                    // The version is first saved under pendingVersion in TV_PREFS; setting the
                    // package makes the intent explicit, which Android 8 and later require for
                    // delivery to receivers declared in the manifest.
                    intent.setPackage("com.alsavik.app"); // ⚠️ IMPORTANT: explicit broadcast
                    intent.putExtra("apkUrl", apkUrl);
                    intent.putExtra("latestVersion", latestVersion);

                    // The receiver gets the APK URL and version as extras; empty strings are
                    // passed on when the server omits them.
                    sendBroadcast(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // A second listener for this same event is added further down; the emitter calls both,
            // so one event both broadcasts ACTION_MAINTENANCE and shows the maintenance panel.
            mSocket.on("maintenance", args -> {
                Intent intent = new Intent("ACTION_MAINTENANCE");
                sendBroadcast(intent);
            });



            Emitter.Listener onConnect = args -> {
                // The default argument is evaluated first, so getTvId runs on every connect and
                // creates and stores an id if none exists yet.
                String tvId = prefs.getString("tvId", getTvId());
                // 0 until a group message has been queued for display; the value is in seconds
                // since the epoch.
                long lastSeen = prefs.getLong("lastSeen", 0);

                JSONObject json = new JSONObject();
                try {
                    json.put("tvId", tvId);
                    json.put("lastSeen", lastSeen);
                    // The same payload is sent as three events in this order: power on,
                    // registration, then the request for messages missed since lastSeen.
                    mSocket.emit("tv_power_on", json);

                    mSocket.emit("register_tv", json);

                    // Demander les messages du groupe (avec lastSeen pour messages manqués)
                    mSocket.emit("RequestMessages", json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            };
            // Fires on every successful connection, including reconnects, so the announcement and
            // the message request repeat after each drop.
            mSocket.on("connect", onConnect);

            mSocket.on("maintenance", args -> {
                Log.e("MAINTENANCE", "✅ EVENT maintenance reçu");

                // A fresh view is inflated for each event; if a panel is already shown,
                // showMaintenanceOverlay drops this one.
                View maintenanceView = LayoutInflater.from(this).inflate(R.layout.screen_maintenance, null);

                TextView icon = maintenanceView.findViewById(R.id.maintenanceIcon);
                icon.setText("🛠️");

                TextView title = maintenanceView.findViewById(R.id.maintenanceTitle);
                title.setText("Maintenance en cours");

                TextView subtitle = maintenanceView.findViewById(R.id.maintenanceSubtitle);
                subtitle.setText("Veuillez patienter…");

                showMaintenanceOverlay(maintenanceView);
            });

            // Shows the end-of-maintenance panel, notifies in-app receivers through
            // ACTION_MAINTENANCE_OFF, then asks the server for messages.
            mSocket.on("maintenance_off", args -> {
                Log.e("MAINTENANCE", "✅ EVENT maintenance_off reçu");

                View maintenanceView = LayoutInflater.from(this).inflate(R.layout.screen_maintenance, null);

                TextView icon = maintenanceView.findViewById(R.id.maintenanceIcon);
                icon.setText("✅");

                TextView title = maintenanceView.findViewById(R.id.maintenanceTitle);
                title.setText("Maintenance terminée");

                TextView subtitle = maintenanceView.findViewById(R.id.maintenanceSubtitle);
                subtitle.setText("Reprise du service");

                showMaintenanceOverlay(maintenanceView);
                sendBroadcast(new Intent("ACTION_MAINTENANCE_OFF"));

                try {
                    JSONObject json = new JSONObject();
                    json.put("tvId", getTvId());
                    // Here lastSeen is the current time rather than the stored value, so the
                    // request starts from now and not from the last displayed message.
                    json.put("lastSeen", System.currentTimeMillis() / 1000);
                    mSocket.emit("RequestMessages", json);
                } catch (Exception e) { e.printStackTrace(); }
            });





            mSocket.on("RegisterTelevision", args -> {
                JSONObject data = (JSONObject) args[0];
                String status = data.optString("status", "");

                Log.d("REGISTER TV", "Statut reçu: " + status);

                // The status is compared ignoring case; any other status leaves the screen
                // unchanged.
                if ("NON ENREGISTRE".equalsIgnoreCase(status)) {
                    // Génère un id unique si nécessaire
                    tvId = prefs.getString("tvId", null);
                    // Reuses the stored id when present so the QR code stays the same across
                    // events; a UUID is created only the first time.
                    if (tvId == null) {
                        tvId = UUID.randomUUID().toString();
                        prefs.edit().putString("tvId", tvId).apply();
                    }

                    Bitmap qrEnableBitmap = generateQrCode(tvId);
                    // The second code encodes a server URL built from the tv.server.url property
                    // and the id; generateQrCode appends |1.0 to this payload as well.
                    Bitmap qrDisableBitmap = generateQrCode(System.getProperty("tv.server.url", "http://203.0.113.10") + "/note_tv/disable_tv.php?tvId="+tvId);
                    // If either bitmap failed to build and is null, showQrOverlay shows nothing.
                    showQrOverlay(qrEnableBitmap,qrDisableBitmap,tvId);
                }
            });

            mSocket.on("NewProprioTelevision", args -> {
                JSONObject data = (JSONObject) args[0];
                String status = data.optString("status", "");

                Log.d("REGISTER NEW", "Statut reçu: " + status);

                // Same flow as RegisterTelevision, triggered by a different event and status
                // string.
                if ("NOUVEAU PROPRIETAIRE".equalsIgnoreCase(status)) {
                    // Génère un id unique si nécessaire
                    tvId = prefs.getString("tvId", null);
                    if (tvId == null) {
                        tvId = UUID.randomUUID().toString();
                        prefs.edit().putString("tvId", tvId).apply();
                    }

                    Bitmap qrEnableBitmap = generateQrCode(tvId);
                    Bitmap qrDisableBitmap = generateQrCode(System.getProperty("tv.server.url", "http://203.0.113.10") + "/note_tv/disable_tv.php?tvId="+tvId);

                    showQrOverlay(qrEnableBitmap,qrDisableBitmap,tvId);

                }
            });

            mSocket.on("GroupMessages", args -> {
                // Expects an array of message objects; entries that are not objects are skipped by
                // the null check below.
                JSONArray messagesArray = (JSONArray) args[0];
                Log.d("SOCKET", "Messages reçus: " + messagesArray.toString());

                for (int i = 0; i < messagesArray.length(); i++) {
                    JSONObject msg = messagesArray.optJSONObject(i);
                    if (msg != null) {
                        // Journalise le contenu
                        Log.w("SOCKET", "📩 " + msg.optString("content"));
                        // The power state is read when the batch arrives, not when the message is
                        // shown, so a message received with the screen on is still queued if the
                        // screen turns off during the delay.
                        String myPower = myGlobalVariables.getInstance().getPower();
                        Log.d("SOCKET", "myGlobalVariables  "+myPower);
                        if (myPower.equals("on")){
                            // Each message gets its own 10-second delay from the same starting
                            // point, so a batch of n messages reaches the queue about 10 s after
                            // arrival, in array order, because equal delays run in posting order.
                            handler.postDelayed(() -> {
                                enqueueMessage(msg); // Affichage du message
                                long now = System.currentTimeMillis() / 1000;
                                // lastSeen advances when the message is queued, not when it
                                // finishes showing, in whole seconds.
                                prefs.edit().putLong("lastSeen", now).apply(); // update lastSeen
                            }, 10 * 1000);
                        }
                    }
                }
            });


        } catch (URISyntaxException e) {
            Log.e("SOCKET", "URL invalide", e);
        }
    }

    /**
     * Runs on the main thread because the GroupMessages handler posts it there, which keeps the
     * queue and the flag single-threaded.
     */
    private void enqueueMessage(JSONObject msg) {
        // A missing status counts as info; toLowerCase makes the match case-insensitive.
        String status = msg.optString("status", "info").toLowerCase();
        int repeatCount;
        // Example: an urgent message is added 5 times, an important one 3 times, and info or any
        // unknown status once.
        switch (status) {
            case "important":
                repeatCount = 3;
                break;
            case "urgent":
                repeatCount = 5;
                break;
            default:
                repeatCount = 1;
        }

        for (int i = 0; i < repeatCount; i++) {
            messageQueue.add(msg);
        }

        // Starts the display chain only when idle; otherwise the running chain reaches these
        // entries after the current overlay ends.
        if (!isOverlayVisible) {
            showNextOverlay();
        }
    }

    /**
     * Each call shows one message and schedules the next call, so the chain runs until poll
     * returns null and clears isOverlayVisible.
     */
    private void showNextOverlay() {
        JSONObject msg = messageQueue.poll();
        if (msg == null) {
            isOverlayVisible = false;
            return;
        }

        isOverlayVisible = true;
        // showOverlay attaches the view in a separate main-thread post, so overlayView is set
        // shortly after this returns and before the timer below fires.
        showOverlay(msg);

        // Durée selon le statut
        String status = msg.optString("status", "info").toLowerCase();
        // Example: an urgent message queued 5 times stays 10000 ms each plus a 400 ms exit, about
        // 52 s in total; an important one gives 3 × 5.4 s, and an info message 3.4 s once.
        int duration;
        switch (status) {
            case "important":
                duration = 5000;
                break;
            case "urgent":
                duration = 10000;
                break;
            default:
                duration = 3000;
        }

        // The timer starts when the overlay is requested, so the 500 ms entry animation counts
        // toward the displayed time.
        handler.postDelayed(() -> {
            // Null means showOverlay did not attach a view, for example because the overlay
            // permission is missing.
            if (overlayView != null) {
                // Animation sortie : slide vers le bas + fade out
                overlayView.animate()
                        .alpha(0f)
                        .translationY(200f)
                        .setDuration(400)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(() -> {
                            try {
                                // A failed removal, such as for a view whose addView threw, is
                                // ignored so the chain still moves on.
                                wm.removeView(overlayView);
                            } catch (Exception ignored) {
                            }
                            overlayView = null;
                            // Called from the animation's end action so the next overlay appears
                            // only after this one has left the screen.
                            showNextOverlay();
                        })
                        .start();
            } else {
                showNextOverlay(); // message non affiché (pas d’autorisation) : passer au suivant
            }
        }, duration);
    }

    private void showOverlay(JSONObject msg) {
        // Without the draw-over-apps permission nothing is shown and overlayView stays null;
        // showNextOverlay then moves to the next entry after the usual duration.
        if (!Settings.canDrawOverlays(this)) {
            Log.e("OVERLAY", "Permission SYSTEM_ALERT_WINDOW non accordée");
            return;
        }

        handler.post(() -> {
            try {
                // The WindowManager is kept in the field because the exit animation in
                // showNextOverlay removes the view through it.
                wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                // Gonfle le layout
                overlayView = LayoutInflater.from(this).inflate(R.layout.overlay_message, null);

                // Récupère les vues
                LinearLayout container = overlayView.findViewById(R.id.overlayContainer);
                TextView icon = overlayView.findViewById(R.id.overlayIcon);
                TextView name = overlayView.findViewById(R.id.overlayName);
                TextView contentTxt = overlayView.findViewById(R.id.overlayContent);
                TextView date = overlayView.findViewById(R.id.overlayDate);
                TextView status = overlayView.findViewById(R.id.overlayStatus);
                ImageView imageView = overlayView.findViewById(R.id.overlayImage);

                ImageView avatarView = overlayView.findViewById(R.id.avatarImage);
                String avatarUrl = msg.optString("avatar", "");
                // Glide loads the 100×100 avatar asynchronously, so the overlay can appear before
                // the image is ready.
                Glide.with(this)
                        .load(avatarUrl) // URL de l’avatar
                        .override(100, 100) // ajuste la taille
                        .centerCrop()
                        .into(avatarView);

                container.setVisibility(View.VISIBLE);

                // Remplir les données
                name.setText(msg.optString("name", ""));
                contentTxt.setText(msg.optString("content", ""));


                String dateFr = msg.optString("dateFr", "");
                try {
                    // The server date is read as UTC in dd/MM/yyyy HH:mm:ss and shown in Paris
                    // time with the same pattern; for example, 12:00:00 UTC becomes 14:00:00 in
                    // summer and 13:00:00 in winter.
                    DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

                    LocalDateTime utc = LocalDateTime.parse(dateFr, fmt);

                    LocalDateTime paris = utc.atZone(ZoneId.of("UTC"))
                            .withZoneSameInstant(ZoneId.of("Europe/Paris"))
                            .toLocalDateTime();

                    date.setText(paris.format(fmt));
                } catch (Exception e) {
                    // A missing or differently formatted date throws while parsing, and the raw
                    // text is shown instead.
                    date.setText(dateFr); // fallback si erreur
                }

                // Unlike the icon switch below, the label keeps the original case of the status.
                String statusText = msg.optString("status", "info");
                status.setText("Status: " + statusText);

                // Icône selon status
                switch (statusText.toLowerCase()) {
                    case "important":
                        icon.setText("⭐");
                        break;
                    case "urgent":
                        icon.setText("⚠️");
                        break;
                    default:
                        icon.setText("ℹ️");
                }

                // Gestion de l'image
                String imageUrl = msg.optString("imageUrl", "");
                // The content image is shown only when the message carries an image URL, so
                // text-only messages take less height.
                if (!imageUrl.isEmpty()) {
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(this)
                            .load(imageUrl)
                            .override(200, 200)
                            .centerCrop()
                            .into(imageView);
                } else {
                    imageView.setVisibility(View.GONE);
                }

                // Full width, content height and pinned to the bottom; not focusable, so key and
                // remote input keep going to the app underneath.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT
                );
                params.gravity = Gravity.BOTTOM;

                // If addView throws, the catch logs the error and the acknowledgement below is
                // skipped, while the display chain still continues on its timer.
                wm.addView(overlayView, params);

                // Animation entrée
                overlayView.setAlpha(0f);
                // Starts 200 px below its final place and fully transparent, the mirror of the
                // exit animation in showNextOverlay.
                overlayView.setTranslationY(200f);
                overlayView.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(500)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
                String msgId = msg.optString("id", "");
                String tvId = myGlobalVariables.getInstance().getTvId();
                // The ack is sent each time the overlay is added, so a message queued 3 or 5 times
                // is acknowledged that many times; the id comes from the global that the heartbeat
                // updates.
                ackMessageRead(tvId, msgId);

            } catch (Exception e) {
                Log.e("OVERLAY", "Erreur addView", e);
            }
        });
    }

    /**
     * Hands the ack to UserFunctions, whose callback only logs the server's information field;
     * errors are logged and do not affect the display chain.
     */
    private void ackMessageRead(String tvId, String messageId) {
        Log.d("SOCKET MSG", "msg  "+messageId);
        UserFunctions userFunctions = new UserFunctions();
        userFunctions.AckMessageRead(tvId,messageId, json -> {
            try {
                String info = json.optString("information", "");

                Log.d("ACK", "Ack envoyé pour message " + messageId + " : " + info);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ACK", "Erreur lors de l'ACK", e);
            }
        });
    }

    private Bitmap generateQrCode(String data) {
        try {
            // Every payload gets the suffix |1.0, so a scanner reads the data followed by that
            // marker.
            String qrContent = data + "|1.0"; // version fixée à 1.0

            // Générer le QR Code avec ZXing
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Level H lets the code still be read with its center covered by the logo drawn below.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // meilleure correction
            hints.put(EncodeHintType.MARGIN, 1);

            MultiFormatWriter writer = new MultiFormatWriter();
            // 600 × 600 pixels with a one-module margin; the centering arithmetic below assumes
            // this same 600.
            BitMatrix bitMatrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, 600, 600, hints);
            BarcodeEncoder encoder = new BarcodeEncoder();
            Bitmap bitmap = encoder.createBitmap(bitMatrix);

            // Charger ton logo depuis les ressources
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            // Without a decodable logo resource, the plain QR code is returned.
            if (logo == null) return bitmap;

            // Redimensionner le logo pour ne pas être trop grand
            int logoSize = 75; // adapte selon la taille du QR
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);

            // Créer un Canvas pour dessiner le logo sur le QR
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Drawing happens on a mutable ARGB_8888 copy, leaving the encoder's bitmap as it was.
            Canvas canvas = new Canvas(result);

            // Ajouter un fond blanc circulaire derrière le logo
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(Color.WHITE);
            float padding = 8f; // marge pour bien voir le logo
            // A white disc centered at (300, 300) with radius 75/2 + 8 = 45.5 px gives the logo a
            // white backing.
            canvas.drawCircle(600 / 2f, 600 / 2f, logoSize / 2f + padding, bgPaint);

            // Dessiner le logo au centre
            int left = (600 - logoSize) / 2;
            // (600 − 75) / 2 = 262 in integer division, so the logo spans 262 to 337 on both axes,
            // centered to within half a pixel.
            int top = (600 - logoSize) / 2;
            canvas.drawBitmap(scaledLogo, left, top, null);

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            // Any encoding failure yields null, which showQrOverlay treats as nothing to show.
            return null;
        }
    }

    private void showQrOverlay(Bitmap qrEnableBitmap, Bitmap qrDisableBitmap, String tvId) {
        // Only the enable bitmap is placed on screen; the disable bitmap only has to be non-null
        // for the panel to appear.
        if (qrEnableBitmap == null || qrDisableBitmap == null) return;

        // Window changes are posted to the main looper because socket events can arrive on another
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // A local WindowManager is used so the message overlay's field is left untouched.
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

                // Container vertical
                LinearLayout container = new LinearLayout(this);
                container.setOrientation(LinearLayout.VERTICAL);
                container.setPadding(40, 40, 40, 40);
                container.setBackgroundColor(Color.WHITE);
                container.setGravity(Gravity.CENTER);

                // QR "Activer notification"
                TextView enableLabel = new TextView(this);
                enableLabel.setText("📲 Scannez ce QR code pour enregistrer la TV");
                enableLabel.setTextSize(18);
                enableLabel.setTextColor(Color.BLACK);
                enableLabel.setGravity(Gravity.CENTER);
                enableLabel.setPadding(0, 0, 0, 20);

                ImageView enableImage = new ImageView(this);
                enableImage.setImageBitmap(qrEnableBitmap);

                container.addView(enableLabel);
                container.addView(enableImage);

                // Ajouter container au centre de l’écran
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                );

                // A full-screen transparent frame centers the white card, so the rest of the
                // screen stays visible around it.
                FrameLayout frame = new FrameLayout(this);
                frame.setBackgroundColor(Color.TRANSPARENT);
                frame.addView(container, layoutParams);

                // Ajouter au WindowManager
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT
                );

                // Each registration event adds a new panel, and each one removes itself 30 seconds
                // later through its own timer.
                wm.addView(frame, params);

                // Auto-hide après 30 secondes
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    try {
                        wm.removeView(frame);
                    } catch (Exception e) {
                        Log.e("OVERLAY", "Erreur removeView QR", e);
                    }
                }, 30_000);

            } catch (Exception e) {
                Log.e("OVERLAY", "Erreur addView QR", e);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A TV_SHUTDOWN start only reports the shutdown; any other start, including a null intent
        // after a sticky restart, restarts the heartbeat.
        if (intent != null && "TV_SHUTDOWN".equals(intent.getAction())) {
            Log.w("SOCKET", "📩 TV_SHUTDOWN");
            sendShutdown();
        } else {
            // Removing the pending run first keeps a single heartbeat loop even when the service
            // receives several start commands.
            handler.removeCallbacks(heartbeat);
            handler.post(heartbeat);
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent that takes the heartbeat branch.
        return START_STICKY;
    }

    private void sendShutdown() {
        // Nothing is sent, queued or retried when the socket is missing or disconnected.
        if (mSocket != null && mSocket.connected()) {
            try {
                JSONObject json = new JSONObject();
                json.put("tvId", getTvId());
                json.put("lastSeen", System.currentTimeMillis() / 1000);
                mSocket.emit("tv_shutdown", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reschedules itself every 10 s on the main handler; it keeps running while disconnected and
     * skips only the emit until the socket is back.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (mSocket != null && mSocket.connected()) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("tvId", getTvId());
                    json.put("lastSeen", System.currentTimeMillis() / 1000);
                    // Also publishes the id to myGlobalVariables, which showOverlay reads for
                    // acknowledgements.
                    myGlobalVariables.getInstance().setTvId(getTvId());
                    mSocket.emit("tv_heartbeat", json);
                    Log.d("SOCKET", "💓 Heartbeat envoyé: " + json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            handler.postDelayed(this, 10_000);
        }
    };


    /**
     * Registers the channel with high importance; before Android 8 there are no channels and the
     * method does nothing.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "MessageChannel",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Canal pour les messages TV");

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }
    /**
     * Returns the stored id or creates, saves and returns a random UUID; apply writes to disk
     * later, but later reads in this process see the value at once.
     */
    private String getTvId() {
        SharedPreferences prefs = getSharedPreferences("TV_PREFS", MODE_PRIVATE);
        String tvId = prefs.getString("tvId", null);

        if (tvId == null) {
            // Générer un nouvel identifiant unique
            tvId = UUID.randomUUID().toString();
            prefs.edit().putString("tvId", tvId).apply();
            Log.d("TV_ID", "Nouvel identifiant généré: " + tvId);
        }

        return tvId;
    }

    /**
     * Called when the app's task is removed from recents; the shutdown is sent while the socket
     * may still be connected.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.w("SOCKET", "📴 TV_SHUTDOWN via onTaskRemoved");

        // Envoi du shutdown
        sendShutdown();
        super.onTaskRemoved(rootIntent);

    }

    /**
     * Both branches share one payload with the current time; the power flag in myGlobalVariables
     * is set even when the socket is down, so message filtering follows the screen whatever the
     * connection state.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject json = new JSONObject();
                json.put("tvId", getTvId());
                json.put("lastSeen", System.currentTimeMillis() / 1000);

                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    Log.d("SOCKET", "📺 SCREEN_ON → Emission tv_power_on: " + json);
                    myGlobalVariables.getInstance().setPower("on");

                    if (mSocket != null && mSocket.connected()) {
                        mSocket.emit("tv_power_on", json);
                    } else if (mSocket != null) {
                        // After the reconnect, the connect listener emits tv_power_on itself, so
                        // the power-on report still reaches the server.
                        mSocket.connect();
                    }
                }
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    Log.d("SOCKET", "📺 SCREEN_OFF → Emission tv_power_off: " + json);
                    myGlobalVariables.getInstance().setPower("off");

                    if (mSocket != null && mSocket.connected()) {
                        // Power off is reported only while connected; this branch does not
                        // reconnect.
                        mSocket.emit("tv_power_off", json);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shutdown is emitted before disconnect because sendShutdown sends nothing once the
        // socket is no longer connected.
        sendShutdown();
        if (mSocket != null) mSocket.disconnect();
        handler.removeCallbacks(heartbeat);
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(screenReceiver);
        Log.d("SOCKET", "🛑 MessageService arrêté");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; other components use startService and the static socket.
        return null;
    }

    /**
     * Posted to the main looper like every window change; clearing the field lets the next
     * maintenance panel be shown.
     */
    private void hideMaintenanceOverlay() {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (maintenanceView != null) {
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    wm.removeView(maintenanceView);
                    maintenanceView = null;
                }
            } catch (Exception e) {
                Log.e("MAINTENANCE", "Erreur suppression overlay maintenance", e);
            }
        });
    }

    private void showMaintenanceOverlay(View view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // A panel already on screen takes precedence: a second event within its 4 seconds,
                // such as maintenance_off right after maintenance, is dropped.
                if (maintenanceView != null) return; // déjà affiché, ne pas reconstruire

                maintenanceView = view;

                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT
                );

                // Full-screen and not focusable; hideMaintenanceOverlay removes it 4 s later.
                wm.addView(maintenanceView, params);

                // Supprimer automatiquement après 4 secondes
                new Handler(Looper.getMainLooper()).postDelayed(() -> hideMaintenanceOverlay(), 4000);

            } catch (Exception e) {
                Log.e("MAINTENANCE", "Erreur affichage overlay maintenance", e);
            }
        });
    }


}
