/*
 * Collects a message text, an importance level and an optional picked image, then sends the
 * message to the group named by the fragment's arguments. Without an image, the send button calls
 * sendMessage with an empty URL. With one, uploadImageAndSendMessage first uploads the bytes
 * through Retrofit and, on success, calls sendMessage with the stored image's URL. selectedImage
 * links the photo picker's result in onActivityResult to that later choice. A server failure on
 * either path ends in an error toast, and the message stays unsent.
 */
package com.app.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.Myglobal.myGlobalVariables;
import com.app.librairy.ApiService;
import com.app.librairy.UserFunctions;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Okio;
import okio.Source;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Writes a message to a group. Opened with the arguments groupId, groupName and status: "maitre"
 * from one of the user's groups, "invite" from an invitation, whose id then comes as groupId.
 */
public class MessageFragment extends Fragment {

    private EditText editMessage;
    private Spinner spinnerStatus;
    private ImageView imagePreview;
    /**
     * This is null until the picker returns an image; once set, it stays for every later send from
     * this view.
     */
    private Uri selectedImage;
    /**
     * groupId, groupName and status stay null when the fragment is opened without arguments;
     * status is the group role passed on to the server, not the importance chosen in the spinner.
     */
    private String userId, groupId, groupName, status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_messages, container, false);

        editMessage = view.findViewById(R.id.editMessage);
        spinnerStatus = view.findViewById(R.id.spinnerStatus);
        imagePreview = view.findViewById(R.id.imagePreview);
        Button btnAddPhoto = view.findViewById(R.id.btnAddPhoto);
        Button btnSendMessage = view.findViewById(R.id.btnSendMessage);

        userId = myGlobalVariables.getInstance().getUserId();
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
            groupName = getArguments().getString("groupName");
            status = getArguments().getString("status");
        }

        // Importance du message : info, important ou urgent
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(),
                R.array.message_status, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setPrompt(getString(R.string.prompt_status));
        spinnerStatus.setAdapter(adapter);

        btnAddPhoto.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The request code 200 must match the check in onActivityResult.
            startActivityForResult(intent, 200);
        });

        btnSendMessage.setOnClickListener(v -> {
            String message = editMessage.getText().toString().trim();
            if (message.isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.NoChamps), Toast.LENGTH_SHORT).show();
                return;
            }
            // The selected label's text is sent as is, so the entries of R.array.message_status
            // are exactly what the server receives.
            String selectedStatus = spinnerStatus.getSelectedItem().toString();
            // A picked image is uploaded first, and the message carries its URL.
            if (selectedImage != null) {
                uploadImageAndSendMessage(message, selectedStatus);
            } else {
                sendMessage(message, selectedStatus, "");
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, a cancelled pick or a missing intent leaves any earlier selection
        // in place.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            selectedImage = data.getData();
            imagePreview.setVisibility(View.VISIBLE);
            Glide.with(this).load(selectedImage).placeholder(R.drawable.icon).into(imagePreview);
        }
    }

    private void uploadImageAndSendMessage(String message, String selectedStatus) {
        try {
            Source source = Okio.source(requireContext().getContentResolver().openInputStream(selectedImage));
            // The whole image is read into memory before the upload, so a large picture costs its
            // full size in heap.
            byte[] imageBytes = Okio.buffer(source).readByteArray();
            source.close();
            RequestBody requestFile = RequestBody.create(imageBytes, MediaType.parse("image/*"));
            // The form field "file" and the name message_<userId>.jpg are sent whatever the picked
            // image's real format is.
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", "message_" + userId + ".jpg", requestFile);

            // Retrofit requires its base URL to end with "/", and the same value later prefixes
            // the image URL, so both uses rely on that trailing slash.
            String apiUrl = System.getProperty("api.server.url", "https://api.example/");
            ApiService api = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
            api.sendImage(filePart).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject res = response.body();
                    // Success needs an HTTP 2xx status, a parsed body and its success flag; any
                    // other answer shows the server error and sends nothing.
                    if (response.isSuccessful() && res != null && res.get("success").getAsBoolean()) {
                        // The server returns only the stored file name.
                        sendMessage(message, selectedStatus, apiUrl + "img_messages/" + res.get("file").getAsString());
                    } else {
                        Toast.makeText(getContext(), getString(R.string.Error_serveur), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Log.e("Upload", "Erreur upload image", t);
                    Toast.makeText(getContext(), getString(R.string.Error_serveur), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Reached when the content resolver cannot open the URI or reading the stream fails,
            // and nothing is uploaded then.
            Log.e("Upload", "Image illisible", e);
            Toast.makeText(getContext(), getString(R.string.Error_serveur), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the message with the sender's name and avatar as read from the shared profile at send
     * time; imageUrl is empty when no image was picked.
     */
    private void sendMessage(String message, String selectedStatus, String imageUrl) {
        myGlobalVariables profile = myGlobalVariables.getInstance();
        new UserFunctions().SendMessage(userId, profile.getName(), groupName, groupId, message, status,
                imageUrl, selectedStatus, profile.getAvatar(), response -> {
                    if (!isAdded()) return; // écran quitté avant la réponse
                    try {
                        // The server's first information entry is shown as is; a missing key or a
                        // null response lands in the catch and shows the generic error instead.
                        JSONArray info = response.getJSONArray("information");
                        Toast.makeText(getActivity(), info.getString(0), Toast.LENGTH_SHORT).show();
                        ((MainActivity) requireActivity()).goHomeDelayed();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.Error_serveur), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
