/*
 * Main screen of the app: a navigation drawer swaps fragments into one container, and its header
 * shows the signed-in user's email, name and avatar read from the Firestore "users" document.
 * onCreate wires the back-press handling, a repeating invitation-count poll that redraws the
 * drawer badge until onDestroy removes it, the user lookup, the drawer toggle and the default
 * HomeFragment. Tapping the avatar opens the image picker, whose result flows through
 * onActivityResult into uploadAvatar and then uploadserver. The reset item asks for confirmation,
 * calls the backend, then initialisation shows MyTvFragment. User id, email, name, avatar and
 * unread count are shared through the myGlobalVariables singleton.
 */
package com.app.myapptv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.app.Fragment.AboutFragment;
import com.app.Fragment.CgvFragment;
import com.app.Fragment.HomeFragment;
import com.app.Fragment.InvitationFragment;
import com.app.Fragment.InviteFragment;
import com.app.Fragment.ListMessageFragment;
import com.app.Fragment.MesmembreFragment;
import com.app.Fragment.MyTvFragment;
import com.app.Fragment.QrcodeFragment;
import com.app.Fragment.QrcodeFragmentTv;
import com.app.Fragment.ShareFragment;
import com.app.Myglobal.myGlobalVariables;
import com.app.demarrage.Login;
import com.app.librairy.ApiAvatar;
import com.app.librairy.UserFunctions;
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    FirebaseFirestore fStore;
    FirebaseAuth fAuth;
    String userId;
    /**
     * Presses counted while HomeFragment is shown; reaching 3 closes the app. It is set to 1 when
     * leaving another fragment, and each non-final press on home posts its own reset to 0 two
     * seconds later.
     */
    private int backPressCount = 0;
    /**
     * Time in epoch milliseconds of the last press that passed the 400 ms debounce; rejected
     * presses do not update it.
     */
    private long lastBackPressTime = 0;
    NavigationView navigationView;

    Toolbar toolbar;
    private DrawerLayout drawerLayout;
    ImageView nav_avatar;
    ProgressBar progressBar;
    TextView loadingText;

    /**
     * Kept in a field so the same instance can re-post itself each run and be removed in
     * onDestroy.
     */
    private Runnable refreshRunnable;
    private final int REFRESH_INTERVAL =10000 ; // 10 secondes
    /**
     * The no-argument constructor binds to the looper of the thread creating the activity, the
     * main thread, so the badge poll runs on the UI thread and can touch views.
     */
    private Handler handler = new Handler();
    /**
     * Receives the parsed invitation count from getUnreadInvitationCount, or 0 when the response
     * cannot be read.
     */
    public interface InvitationCountCallback {
        void onCountReady(int count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.progress_bar);
        loadingText = findViewById(R.id.progress_text);
        // Label for the reset operation; it stays hidden until renitialiser shows it and
        // initialisation hides it again.
        loadingText.setText("Renitialiser TV En cours !");

        // The callback is enabled from the start and never disabled, so the system default back
        // action never runs; every press goes through this logic.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                long currentTime = System.currentTimeMillis();
                // AntiRebond : on bloque si moins de 400 ms depuis le dernier appui
                if (currentTime - lastBackPressTime < 400) {
                    return; // Ignore ce clic
                }
                lastBackPressTime = currentTime;

                // Trace from home with count 0: press gives 1 and "Encore 2", press gives 2 and
                // "Encore 1", press gives 3 and finishAffinity. From another fragment, home
                // appears 2 s later with count 1; until then every press past the debounce queues
                // one more delayed goHome.
                if (!(currentFragment instanceof HomeFragment)) {
                    goHomeDelayed();
                    backPressCount = 1;
                } else {
                    backPressCount++;

                    if (backPressCount >= 3) {
                        finishAffinity();  // Ferme l'app
                    } else {
                        Toast.makeText(MainActivity.this, "Encore " + (3 - backPressCount) + " pour quitter", Toast.LENGTH_SHORT).show();
                        // Reset is posted on a fresh main-looper handler; earlier resets are not
                        // cancelled by later presses.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> backPressCount = 0, 2000);  // reset si pas rappuyé à temps
                    }
                }
            }
        });

        // Rafraîchit périodiquement le badge des invitations
        refreshRunnable = () -> {
            // The badge updates whenever the backend answers; the next run is scheduled right
            // away, not after the reply.
            getUnreadInvitationCount(count -> {
                setupInvitationBadge(count);
            });
            handler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
        };
        // First run is 10 s after onCreate, so the badge is empty until then; by that time userId
        // and navigationView, assigned below, are set.
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL);

        fAuth = FirebaseAuth.getInstance();
        fStore = FirebaseFirestore.getInstance();
        // The activity needs a signed-in Firebase user; the uid is kept here for backend calls and
        // copied to the shared singleton.
        userId = fAuth.getCurrentUser().getUid();
        myGlobalVariables.getInstance().setUserId(userId);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Mes Groupes");
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        View headerView = navigationView.getHeaderView(0);
        TextView nav_email = headerView.findViewById(R.id.nav_email);
        TextView nav_name = headerView.findViewById(R.id.nav_name);
        nav_avatar = headerView.findViewById(R.id.nav_avatar);

        // Asynchronous read; the singleton receives all three fields even when null, while the
        // header text changes only for non-null values. A null or failing avatar URL leaves the
        // aklogo drawable.
        DocumentReference documentReference = fStore.collection("users").document(userId);
        documentReference.get().addOnSuccessListener(documentSnapshot -> {
            if (documentSnapshot.exists()) {
                String contactEmail = documentSnapshot.getString("contact_email");
                String lastName = documentSnapshot.getString("lastName");
                String avatarurl = documentSnapshot.getString("avatar");
                myGlobalVariables.getInstance().setAvatar(avatarurl);
                myGlobalVariables.getInstance().setEmail(contactEmail);
                myGlobalVariables.getInstance().setName(lastName);
                if (contactEmail != null) nav_email.setText(contactEmail);
                if (lastName != null) nav_name.setText(lastName);
                Glide.with(MainActivity.this).load(avatarurl).placeholder(R.drawable.aklogo).error(R.drawable.aklogo).into(nav_avatar);
            }
        }).addOnFailureListener(e -> Log.e("Firestore", "Erreur récupération utilisateur", e));

        // Request code 100 is the one onActivityResult checks before uploading.
        nav_avatar.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 100);
        });

        navigationView.setNavigationItemSelectedListener(this);

        // Ties the toolbar's drawer icon to the drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.open_nav, R.string.close_nav
        );
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Afficher par défaut le premier fragment

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new HomeFragment())
                    .commit();
            navigationView.setCheckedItem(R.id.nav_home);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Le badge n'est plus rafraîchi une fois l'activité fermée
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Reads the first element of the "information" array as a string and parses it; for ["5"] the
     * singleton gets "5" and the callback gets 5. A missing array or element gives 0 and leaves
     * the singleton unchanged.
     */
    private void getUnreadInvitationCount(InvitationCountCallback callback) {
        UserFunctions request = new UserFunctions();
        request.MygetInviteTv(userId, response -> {
            try {
                JSONArray dataArray = response.getJSONArray("information");
                String nbInvitation = dataArray.getString(0);
                int count = Integer.parseInt(nbInvitation);
                myGlobalVariables.getInstance().setnbMessagesNonLus(nbInvitation);
                callback.onCountReady(count);
            } catch (JSONException e) {
                callback.onCountReady(0);
            }
        });
    }
    /**
     * Inflates a new badge layout into the invitation item on each call, replacing the previous
     * one. Example: 150 shows "99+", 7 shows "7", and 0 or below hides the badge.
     */
    private void setupInvitationBadge(int count) {
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_invitation);
        item.setActionView(R.layout.menu_badge);
        View actionView = item.getActionView();
        TextView badgeTextView = actionView.findViewById(R.id.badge);

        if (count > 0) {
            badgeTextView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeTextView.setVisibility(View.VISIBLE);
        } else {
            badgeTextView.setVisibility(View.GONE);
        }
    }

    // Gérer les clics sur les items du menu
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each item replaces the container with a new fragment instance without adding to the back
        // stack, so back navigation is handled only by the callback set in onCreate.
        int id = item.getItemId();
        // Récupérer Id
        if (id == R.id.nav_home) {
            toolbar.setTitle("Mes Groupes");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new HomeFragment())
                    .commit();
        }
        else if (id == R.id.nav_participation) {
            toolbar.setTitle("Mes Membres");
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new MesmembreFragment())
                .commit();

        }

        else if (id == R.id.nav_invitation) {
            toolbar.setTitle("Mes Participations");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new InvitationFragment())
                    .commit();
        }
        else if (id == R.id.nav_liste_message) {
            toolbar.setTitle("Liste Message");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ListMessageFragment())
                    .commit();
        }
        else if (id == R.id.nav_share) {
            toolbar.setTitle("TV Inscription");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ShareFragment())
                    .commit();
        }
        else if (id == R.id.nav_mytv) {
            toolbar.setTitle("Mes televisions");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new MyTvFragment())
                    .commit();
        }
        else if (id == R.id.nav_cgv) {
            toolbar.setTitle("CGV");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new CgvFragment())
                    .commit();
        }
        else if (id == R.id.nav_invite) {
            toolbar.setTitle("Invité des Personnes");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new InviteFragment())
                    .commit();
        }
        else if (id == R.id.nav_about) {
            toolbar.setTitle("Description");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new AboutFragment())
                    .commit();
        }
        else if (id == R.id.nav_qrcode) {
            toolbar.setTitle("Partagez l'application Mobile");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new QrcodeFragment())
                    .commit();
        }
        else if (id == R.id.nav_qrcodeTV) {
            toolbar.setTitle("Partagez l'application TV");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new QrcodeFragmentTv())
                    .commit();
        }

        else if (id == R.id.nav_logout) {
            // Sign-out comes first, then Login starts in a cleared task and finish removes this
            // activity so back cannot return to it.
            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(MainActivity.this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        else if (id == R.id.nav_renit) {
            // Only the title changes now; the content is swapped by initialisation once the
            // backend answers.
            toolbar.setTitle("Renitialiser les TV");
            renitialiser(userId);
        }


            // Reached for every item, including logout and reset; returning true shows the tapped
            // item as selected.
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
    }

    /**
     * The email comes from the singleton, which is filled by the Firestore read in onCreate.
     */
    private void renitialiser(String userId) {

        String email = myGlobalVariables.getInstance().getEmail();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only OUI or NON closes the dialog.
        builder.setMessage("Souhaitez vous renitialiser vos TV ?")
                .setCancelable(false)
                .setPositiveButton("OUI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(@SuppressWarnings("unused")final DialogInterface dialog,
                                                @SuppressWarnings("unused") final int id) {
                                // Progress indicators stay visible until initialisation hides
                                // them.
                                progressBar.setVisibility(View.VISIBLE);
                                loadingText.setVisibility(View.VISIBLE);
                                UserFunctions request = new UserFunctions();
                                request.RenitialistaionTv(userId, email, response -> {
                                    try {
                                        // Vérifier le message dans reponse
                                        String message = response.optString("information", "");

                                        // Both branches call initialisation after 2 s; they differ
                                        // only in the toast shown when the message lacks the
                                        // expected text.
                                        if (message.contains("TV reinitialiser")) {
                                            // ✅ Mise à jour... visible puis redirection
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> initialisation(), 2000);
                                        } else {
                                            Toast.makeText(MainActivity.this, "Aucune Tv à renitialiser : ", Toast.LENGTH_SHORT).show();
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> initialisation(), 2000);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                });

                            }
                        })
                .setNegativeButton("NON",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                @SuppressWarnings("unused") final int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alert = builder.create();
        alert.setTitle("Renitialiser TV");
        alert.show();

    }

    /**
     * Ends the reset flow: hides the progress views and shows the same screen and title as the
     * nav_mytv item.
     */
    private void initialisation() {
        progressBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        toolbar.setTitle("Mes televisions");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new MyTvFragment())
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or other request code leaves the avatar untouched; the local image is
        // previewed at once, before any upload.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            Glide.with(this).load(selectedImage).placeholder(R.drawable.icon).into(nav_avatar);
            uploadAvatar(selectedImage);
        }
    }

    /**
     * Chain of three steps, each run only if the previous one succeeds: server upload, then the
     * Firestore "avatar" field, then the backend record. An exception while reading or sending is
     * toasted and the stored avatar is shown again.
     */
    private void uploadAvatar(Uri imageUri) {
        try {
            // The whole image is read into memory before sending; a stream that cannot be opened
            // or read ends in the catch below.
            Source source = Okio.source(getContentResolver().openInputStream(imageUri));
            byte[] imageBytes = Okio.buffer(source).readByteArray();
            source.close();

            RequestBody requestFile = RequestBody.create(imageBytes, MediaType.parse("image/*"));
            // Form field "file" with name avatar_<uid>.jpg whatever the picked format, e.g. userId
            // "abc" gives "avatar_abc.jpg".
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", "avatar_" + userId + ".jpg", requestFile);

            // The base URL must end with "/" for Retrofit and for the image URL built later by
            // plain concatenation.
            String apiUrl = System.getProperty("api.server.url", "https://api.example/");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            ApiAvatar api = retrofit.create(ApiAvatar.class);
            Call<JsonObject> call = api.sendImage(filePart);
            // Asynchronous; Retrofit on Android delivers the callbacks on the main thread, outside
            // the surrounding try.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        JsonObject res = response.body();
                        // Expects a body like {"success": true, "file": "<name>"}; the public URL
                        // is then apiUrl + "img_avatar_users/" + name.
                        boolean success = res.get("success").getAsBoolean();

                        if (success) {
                                String imageUrl = apiUrl + "img_avatar_users/" + res.get("file").getAsString();
                                // The singleton gets the new URL before Firestore confirms the
                                // write, so it changes even if that write fails.
                                myGlobalVariables.getInstance().setAvatar(imageUrl);
                                // ✅ Mettre à jour Firestore après l'upload réussi
                                FirebaseFirestore.getInstance()
                                        .collection("users")
                                        .document(userId)
                                        .update("avatar", imageUrl)
                                        .addOnSuccessListener(aVoid -> {
                                            uploadserver(userId,imageUrl);
                                        });
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Only logged; the header keeps the locally previewed image.
                    Log.e("Upload", "Erreur upload serveur", t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Rien n'est envoyé : l'avatar enregistré reprend sa place
            Toast.makeText(MainActivity.this, "Erreur lors de l'envoi de l'avatar", Toast.LENGTH_SHORT).show();
            Glide.with(this).load(myGlobalVariables.getInstance().getAvatar()).placeholder(R.drawable.aklogo).error(R.drawable.aklogo).into(nav_avatar);
        }
    }

    /**
     * Last step of the avatar chain; a toast appears only when "information" contains "OK", and
     * any other reply is silent.
     */
    private void uploadserver(String userId,String imageUrl) {

        UserFunctions userFunctions=new UserFunctions();
        userFunctions.AvatarUpdate(userId, imageUrl, response -> {
            try {
                // Vérifier le message dans reponse
                String message = response.optString("information", "");

                if (message.contains("OK")) {
                    Toast.makeText(MainActivity.this, "Avatar enregistré : " + imageUrl, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "Erreur lors de l'enregistrement du nom", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Delays going home by 2 s on a new main-looper handler, so onDestroy does not remove the
     * posted runnable.
     */
    public void goHomeDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            goHome();
        }, 2000);  // 2000 ms = 2 secondes
    }

    public void goHome() {
        // Does not update the toolbar title or the checked drawer item. Called 2 s late, the app
        // may be in the background by then (the change is kept) or closed (it is dropped).
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new HomeFragment())
                .commitAllowingStateLoss();
    }
}
