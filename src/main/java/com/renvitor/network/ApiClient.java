/*
 * Declares the REST endpoints as a Retrofit 1 interface of asynchronous callback methods and
 * caches one built implementation in a static field. initApiClient sets up Gson, a JSON
 * content-type header, 10-second OkHttp timeouts and the Constant.API_URL endpoint. saveUserToken
 * and resetUserToken rebuild that client after changing the stored token. The two status-update
 * wrappers forward results to the caller and then post a bus event so screens reload.
 * requestApiToken logs in again with the stored user's credentials and stores the new user and
 * token before reporting back.
 */
package com.renvitor.network;

import android.content.Context;

import com.renvitor.event.UpdateAppointmentsEvent;
import com.renvitor.event.UpdateContactsEvents;
import com.renvitor.managers.BusManager;
import com.renvitor.managers.UserManager;
import com.renvitor.model.Appointment;
import com.renvitor.model.CMDMessage;
import com.renvitor.model.Contact;
import com.renvitor.model.Office;
import com.renvitor.model.Price;
import com.renvitor.model.RequestAddDoctor;
import com.renvitor.model.RequestLogin;
import com.renvitor.model.RequestRegister;
import com.renvitor.model.RequestSaveBillingInfo;
import com.renvitor.model.RequestSaveStripeToken;
import com.renvitor.model.RequestUpdateAppointmentStatus;
import com.renvitor.model.RequestUpdateContactStatus;
import com.renvitor.model.RequestUpdatePushTokenUser;
import com.renvitor.model.RequestUpdateUser;
import com.renvitor.model.RequestUpdateUserStatus;
import com.renvitor.model.ResponseDoctors;
import com.renvitor.model.Specialty;
import com.renvitor.model.User;
import com.renvitor.utils.Constant;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;
import com.utilities.util.PreferencesUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class ApiClient {

    /**
     * Each method returns immediately and later delivers the parsed body or a RetrofitError to its
     * Callback. The token travels as the access_token query parameter, and loginUser and
     * registerUser send none.
     */
    public static interface CMDApiClientInterface {

        @GET("/doctors")
        void searchDoctors(@Query("access_token") String accessToken,
                           @Query("page") Integer page,
                           @Query("limit") Integer limit,
                           @Query("public") Integer showOnlyPublic,
                           @Query("search") String searchKeyword,
                           @Query("speciality_id") String specialtyID,
                           @Query("city") String city,
                           @Query("status") String status,
                           Callback<ResponseDoctors> callback);

        /**
         * Same path as getUser, with an extra type query parameter.
         */
        @GET("/users/{id}")
        void getDoctor(@Path("id") String id,
                       @Query("access_token") String accessToken,
                       @Query("type") String type,
                       Callback<User> callback);

        /**
         * Posts the payment token body and returns the updated User.
         */
        @POST("/payments/subscribe")
        void saveStripeToken(@Query("access_token") String accessToken,
                             @Body RequestSaveStripeToken requestSaveStripeToken,
                             Callback<User> callback);

        /**
         * Posts the Price body for the appointment named in the path and returns the server's
         * Appointment.
         */
        @POST("/payments/appointments/{id}")
        void payAppointment(@Query("access_token") String accessToken,
                            @Path("id") String appointmentId,
                            @Body Price price,
                            Callback<Appointment> callback);

        /**
         * Creates a contact from RequestAddDoctor and returns the new Contact.
         */
        @POST("/contacts")
        void addDoctor(@Query("access_token") String accessToken,
                       @Body RequestAddDoctor requestAddDoctor,
                       Callback<Contact> callback);

        @GET("/contacts")
        void getMyDoctors(@Query("access_token") String accessToken,
                          Callback<List<Contact>> callback);

        /**
         * Reuses RequestAddDoctor as the body for creating an appointment.
         */
        @POST("/appointments")
        void newAppointment(@Query("access_token") String accessToken,
                            @Body RequestAddDoctor newAppointment,
                            Callback<Appointment> callback);

        @GET("/appointments/{id}")
        void getAppointmentDetail(@Path("id") String appointmentId,
                                  @Query("access_token") String accessToken,
                                  Callback<Appointment> callback);

        @GET("/appointments")
        void getAppointments(@Query("access_token") String accessToken,
                             Callback<List<Appointment>> callback);

        @POST("/auth/login")
        void loginUser(@Body RequestLogin login, Callback<User> callback);

        @POST("/auth/register")
        void registerUser(@Body RequestRegister registerRequest, Callback<User> callback);

        /**
         * Sends only the stored token as a GET on the login path, with no credentials, and returns
         * a User.
         */
        @GET("/auth/login")
        void authUser(@Query("access_token") String accessToken, Callback<User> callback);

        @POST("/users")
        void updateUser(@Query("access_token") String accessToken, @Body RequestUpdateUser user, Callback<User> callback);

        @POST("/users")
        void updatePushToken(@Query("access_token") String accessToken, @Body RequestUpdatePushTokenUser pushTokenUser, Callback<User> callback);

        @POST("/users")
        void updateUserBillingInfo(@Query("access_token") String accessToken, @Body RequestSaveBillingInfo billingInfo, Callback<User> callback);

        /**
         * Call this through the static updateAppointmentStatus wrapper when listeners need the
         * reload event.
         */
        @POST("/appointments/{id}")
        void updateAppointmentStatus(@Query("access_token") String accessToken,
                                     @Path("id") String id,
                                     @Body RequestUpdateAppointmentStatus status, Callback<Appointment> callback);

        /**
         * Call this through the static updateContactStatus wrapper when the contacts event is
         * wanted.
         */
        @POST("/contacts/{id}")
        void updateContactStatus(@Query("access_token") String accessToken,
                                 @Path("id") String id,
                                 @Body RequestUpdateContactStatus status,
                                 Callback<Contact> callback);

        @POST("/users")
        void updateUserStatus(@Query("access_token") String accessToken,
                              @Body RequestUpdateUserStatus status,
                              Callback<User> callback);


        @GET("/specialities")
        void getSpecialities(@Query("access_token") String accessToken,
                             Callback<List<Specialty>> callback);

        /**
         * Lists the offices for the user_id given in the query.
         */
        @GET("/facilities")
        void getOffices(@Query("access_token") String accessToken,
                        @Query("user_id") String userId,
                        Callback<List<Office>> callback);

        @POST("/facilities")
        void addOffice(@Query("access_token") String accessToken,
                       @Body Office office,
                       Callback<Office> callback);

        @GET("/users/{id}")
        void getUser(@Path("id") String userId,
                     @Query("access_token") String accessToken,
                     Callback<User> callback);

        /**
         * The only DELETE endpoint, and the only one whose path id is an Integer.
         */
        @DELETE("/facilities/{id}")
        void deleteOffice(@Path("id") Integer officeId,
                          @Query("access_token") String accessToken,
                          Callback<Office> callback);

        /**
         * Returns the city names as plain strings, used as the city filter of searchDoctors.
         */
        @GET("/facilities/cities")
        void getCities(@Query("access_token") String accessToken,
                       Callback<List<String>> callback);

        @GET("/payments/doctor/{id}")
        void getDoctorPrice(@Query("access_token") String accessToken,
                            @Path("id") String doctorId,
                            Callback<Price> callback);

        @POST("/messages")
        void saveMessage(@Query("access_token") String accessToken,
                         @Body CMDMessage message,
                         Callback<CMDMessage> callback);

        /**
         * The path segment is the sinch_id value passed in, not a user or message id.
         */
        @GET("/messages/{sinch_id}")
        void getMessages(@Query("access_token") String accessToken,
                         @Path("sinch_id") String sinchId,
                         Callback<List<CMDMessage>> callback);

    }

    /**
     * Preference key for the token inside the CMDPreferences file.
     */
    private static String KEY_USER_TOKEN = "keyUserToken";

    /**
     * Null until the first getServiceClient call, then replaced by each initApiClient call.
     */
    private static CMDApiClientInterface mApiClientInterface;

    /**
     * Builds the client only when none is cached, so later calls return the same instance until
     * saveUserToken or resetUserToken rebuilds it.
     */
    public static CMDApiClientInterface getServiceClient(final Context context) {
        if (mApiClientInterface == null) {
            initApiClient(context);
        }
        return mApiClientInterface;
    }

    private static void initApiClient(final Context context) {
        // Only @Expose fields are converted in either direction, and Date fields use the MMM dd,
        // yyyy HH:mm:ss pattern.
        Gson gson = new GsonBuilder()
                .setDateFormat("MMM dd, yyyy HH:mm:ss")
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Runs for every request from this adapter. The token is not added here; each call
                // passes it as access_token.
                request.addHeader("Content-Type", "application/json");
            }
        };

        // Read, connect and write each time out after 10 seconds, and a timeout reaches the
        // callback's failure as a RetrofitError.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        // Requests carry access tokens and credentials, so they are not logged
        RestAdapter restAdapter = new RestAdapter.Builder().setConverter(new GsonConverter(gson))
                .setEndpoint(Constant.API_URL)
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("Retrofit"))
                .setClient(new Ok3Client(okHttpClient))
                .build();
        // Replaces the cached instance, while references handed out earlier keep using the
        // previous adapter.
        mApiClientInterface = restAdapter.create(CMDApiClientInterface.class);
    }

    /**
     * Passes success to the caller, then posts UpdateAppointmentsEvent so listeners reload.
     * Failure is passed to the caller's callback.
     */
    public static void updateAppointmentStatus(Context context,
                                               String accessToken,
                                               String appointmentId,
                                               RequestUpdateAppointmentStatus newAppointmentStatus,
                                               final Callback<Appointment> callback) {
        ApiClient.getServiceClient(context).updateAppointmentStatus(accessToken,
                appointmentId,
                newAppointmentStatus,
                new Callback<Appointment>() {
                    @Override
                    public void success(Appointment appointment, Response response) {
                        // The caller's success runs first, so if it throws, the event is not
                        // posted.
                        callback.success(appointment, response);
                        BusManager.getInstance().post(new UpdateAppointmentsEvent());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // No event is posted on failure, so listeners do not reload.
                        callback.failure(error);
                    }
                });
    }

    /**
     * Same pattern as updateAppointmentStatus, posting UpdateContactsEvents on success only.
     * Errors reach the caller's callback.
     */
    public static void updateContactStatus(Context context,
                                           String accessToken,
                                           String contactId,
                                           RequestUpdateContactStatus newContactStatus,
                                           final Callback<Contact> callback) {
        ApiClient.getServiceClient(context).updateContactStatus(accessToken,
                contactId,
                newContactStatus,
                new Callback<Contact>() {
                    @Override
                    public void success(Contact contact, Response response) {
                        // As in updateAppointmentStatus, the event follows the caller's success
                        // and is skipped if that success throws.
                        callback.success(contact, response);
                        BusManager.getInstance().post(new UpdateContactsEvents());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    /**
     * Saves UserData token to SharedPreferences.
     */
    public static void saveUserToken(Context context, String userToken) {
        // Writes under KEY_USER_TOKEN in CMDPreferences, then rebuilds the client so later
        // getServiceClient calls return a new adapter.
        PreferencesUtils.setStringPrefrences(context, KEY_USER_TOKEN, userToken, "CMDPreferences");
        //Update api after setting token
        initApiClient(context);
    }

    /**
     * Returns UserData token from SharedPreferences.
     */
    public static String getUserToken(Context context) {
        // Reads from the same CMDPreferences file and key that saveUserToken and resetUserToken
        // write.
        return PreferencesUtils.getStringPrefrences(context, KEY_USER_TOKEN, "CMDPreferences");
    }


    /**
     * Stores an empty string under the token key, then rebuilds the client as saveUserToken does.
     */
    public static void resetUserToken(Context context) {
        PreferencesUtils.setStringPrefrences(context, KEY_USER_TOKEN, "", "CMDPreferences");
        //Update api after setting token
        initApiClient(context);
    }

    /**
     * Gets a fresh token by logging in again with the stored user's email and the password the
     * app keeps. On success the user (with that password) and the token are stored and done(true)
     * is called; without a stored user, email or password, or when the login fails, done(false).
     */
    public static void requestApiToken(final Context context, final CallbackToken callbackToken) {
        User storedUser = UserManager.getInstance(context).getUser();
        // Without any of these no login can be sent, so the callback fires at once with false and
        // no request is made.
        if (storedUser == null || storedUser.getEmail() == null || storedUser.getPassword() == null) {
            callbackToken.done(false);
            return;
        }
        // Captured before the call so it can be put back on the User the server returns.
        final String password = storedUser.getPassword();
        getServiceClient(context).loginUser(new RequestLogin(storedUser.getEmail(), password), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // Set on the returned user before storing it, so the next requestApiToken finds
                // the same password again.
                user.setPassword(password);
                UserManager.getInstance(context).setUser(user);
                // Stores the token and rebuilds the client before done(true), so the callback can
                // already read the new token through getUserToken.
                saveUserToken(context, user.getAccessToken());
                callbackToken.done(true);
            }

            @Override
            public void failure(RetrofitError error) {
                // The stored user and token stay as they were.
                callbackToken.done(false);
            }
        });
    }

    /**
     * Receives true only after a new user and token were stored, and false otherwise.
     */
    public interface CallbackToken {
        void done(boolean success);
    }


}
