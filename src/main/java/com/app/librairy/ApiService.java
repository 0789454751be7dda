/*
 * Retrofit endpoint that posts one multipart image part to sendMessageWithImage.php and returns a
 * Call whose body is a Gson JsonObject.
 */
package com.app.librairy;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    @Multipart
    @POST("sendMessageWithImage.php")
    Call<JsonObject> sendImage(@Part MultipartBody.Part image );

}
