/*
 * Declares the lab server's endpoints for Retrofit. Each method returns a Call that has not been
 * started yet, and the answer is read as a Gson JsonObject or JsonArray. The download calls take
 * no arguments and return arrays. Every other argument goes into the URL's query string, even for
 * the POST, which sends no body.
 */
package com.mi.laboratorio.Utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The lab server's calls made through Retrofit, relative to Glob.BASE_URL. Where the old screens
 * call the same thing through RestClient, the path is the same.
 */
public interface ApiInterface {

    /** Result "0" means a wrong user or password; any other Result is the employee number. */
    @GET("api/security/getauthenticate")
    Call<JsonObject> loginApp(@Query("UserName") String userName, @Query("Password") String password);

    /**
     * There are no query parameters, so this and the other download calls below always request the
     * same fixed path.
     */
    @GET("api/download/GetLabCustomerVisits")
    Call<JsonArray> getLabCustomerVisit();

    @GET("api/download/GetLabCustomerVisitsSteps")
    Call<JsonArray> getLabCustomerVisitSteps();

    @GET("api/download/GetLabCustomerVisitsToService")
    Call<JsonArray> getLabCustomerVisitsToService();

    @GET("api/download/GetLabCustomerServicesToCSSteps")
    Call<JsonArray> getLabCustomerServicesToCSSteps();

    /**
     * As with the other download calls, the whole answer is one JSON array.
     */
    @GET("api/download/GetLabPatients")
    Call<JsonArray> getLabPatients();

    /** Every visit, with CustomerVisitName and LabCustomerVisitID. */
    @GET("api/download/GetLabCustomerVisitList")
    Call<JsonArray> getVisitList();

    /** Status "true" when the visit was activated. */
    @POST("api/upload/SetLabCustomerVisitActivation")
    Call<JsonObject> setVisitActivation(@Query("LabCustomerVisitID") String labCustomerVisitId);

    /** Status, Message, and Result holding LabWOPatient and LabPatient. */
    @GET("api/WODownload/GetLabWODetails")
    Call<JsonObject> getWorkOrder(@Query("WO") String workOrder);

    /** Status, Message, and Result holding the customers (ID, CustomerName) of the site. */
    @GET("api/WODownload/GetLabCustomerDefinition")
    Call<JsonObject> getLabCustomerDefinition(@Query("SiteID") String siteId);

    /**
     * This is the only call here that takes the signed-in user's ID and token. Both travel in the
     * query string, not in a header or body.
     */
    @GET("api/download/GetTransactionsList")
    Call<JsonObject> getTransactionsList(@Query("UserID") String userId, @Query("Token") String token);
}
