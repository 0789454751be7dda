/*
 * Retrofit endpoint that posts one multipart part to upload_avatar.php and returns the server's
 * reply parsed as a Gson JsonObject.
 */
package com.app.librairy;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiAvatar {

    @Multipart
    @POST("upload_avatar.php")
    Call<JsonObject> sendImage(@Part MultipartBody.Part image );

}
