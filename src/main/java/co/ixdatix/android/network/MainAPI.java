/*
 * Retrofit service description for a backend that takes state-changing commands at the Push
 * endpoint and reads at the Query endpoint, with the operation chosen by the fixed incType query
 * parameter in each path. Every method sends the same three headers (the session cookie, the
 * stoken value and the android-key value), which callers must supply on each call. Each method
 * returns an unexecuted Call of the raw ResponseBody, so the caller chooses whether to run it
 * synchronously or queued and parses the body itself.
 */
package co.ixdatix.android.network;

import co.ixdatix.android.utils.Preferences;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MainAPI {

    /**
     * Interface fields are implicitly public, static and final, so this client is fetched once
     * from Preferences.getClient() when the interface is first initialized and is then shared by
     * everything that reads it.
     */
    final static Retrofit retrofit = Preferences.getClient();

    /**
     * FormUrlEncoded sends each Field parameter as a name=value pair in an
     * application/x-www-form-urlencoded request body; here those are the Img and Profile strings.
     */
    @FormUrlEncoded
    @POST("Push?incType=PublishWebProfileCommand")
    public Call<ResponseBody> PublishWebProfileCommand(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey,
            @Field("Img") String _img,
            @Field("Profile") String _profile);

    @FormUrlEncoded
    @POST("Push?incType=SendSharingRequestCommand")
    public Call<ResponseBody> sendSharingRequest(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey,
            @Field("UserId") String _userId);

    @GET("Query?incType=GetUserRequestsQuery")
    public Call<ResponseBody> getUserRequests(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey);

    /**
     * UserId is appended to the URL as an extra query parameter next to incType, giving for
     * example Query?incType=GetUserRequestDataQuery&UserId=42.
     */
    @GET("Query?incType=GetUserRequestDataQuery")
    public Call<ResponseBody> getUserRequestData(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey,
            @Query("UserId") String _userId);

    /**
     * Unlike AddPrivateDataCommand below, this update also carries a hash field alongside identity
     * and data.
     */
    @FormUrlEncoded
    @POST("Push?incType=UpdatePrivateDataCommand")
    public Call<ResponseBody> updatePrivateData(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey,
            @Field("identity") String _identity,
            @Field("data") String _data,
            @Field("hash") String _hash);

    @FormUrlEncoded
    @POST("Push?incType=AddPrivateDataCommand")
    public Call<ResponseBody> sendPrivateData(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey,
            @Field("identity") String _identity,
            @Field("data") String _data);

    @FormUrlEncoded
    @POST("Push?incType=SendEtherCommand")
    public Call<ResponseBody> generateEth(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey,
            @Field("address") String _address);

    @FormUrlEncoded
    @POST("Push?incType=SendPublicEtherCommand")
    public Call<ResponseBody> generatePublicEth(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey,
            @Field("address") String _address);

    /**
     * The Boolean fields are written as their string form, true or false, and Retrofit leaves out
     * any Field whose value is null, so a null flag sends no such pair at all.
     */
    @FormUrlEncoded
    @POST("Push?incType=SendSignedTransactionCommand")
    public Call<ResponseBody> sendSignedTransaction(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey,
            @Field("signed_tx") String _signedTx,
            @Field("isDeployment") Boolean _isDeployment,
            @Field("IdentityType") String _identityType,
            @Field("isTransaction") Boolean _isTransaction);

    @FormUrlEncoded
    @POST("Push?incType=ReadPrivateData")
    public Call<ResponseBody> loadPrivateData(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey,
            @Field("identity") String _identity,
            @Field("contract") String _contract);

    @FormUrlEncoded
    @POST("Push?incType=ShareToUserCommand")
    public Call<ResponseBody> shareToUser(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey,
            @Field("UserId") String _userId,
            @Field("Data") String _data);

    /**
     * Has no FormUrlEncoded annotation or Field parameters, so the POST carries only the three
     * headers and no form body.
     */
    @POST("Push?incType=UnpublishWebProfileCommand")
    public Call<ResponseBody> UnpublishWebProfileCommand(
            @Header("Cookie") String _aspNetCore,
            @Header("stoken") String _antiForgery,
            @Header("android-key") String _androidKey);
}
