/*
 * Declares the Retrofit calls to the web service: reads of league sections, section pages, action
 * bar buttons and a master roster registration page, plus form-encoded posts and a patch for the
 * push-message device token. Each method returns an unsent Call that the caller must execute or
 * enqueue. Each path starts with a slash, so Retrofit resolves it from the host root of the
 * instance's base URL.
 */
package com.calnetix.gcamtour.interfaces;

import com.calnetix.gcamtour.client.MasterRosterRegistration;
import com.calnetix.gcamtour.client.Section;
import com.calnetix.gcamtour.client.SectionPages;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit 2 interface for API calls
 */

public interface RetrofitApi {

    /**
     * The response body is decoded as a list of maps, each from a string key to a Section.
     */
    @GET("/api/leagues/{league_id}/sections?gcat_mobile_app=true")
    Call<ArrayList<HashMap<String, Section>>> getAllSections(@Path("league_id") String league_id);

    /**
     * The body decodes as one map from a string key to SectionPages.
     */
    @GET("/api/sections/{section_id}?gcat_mobile_app=true")
    Call<HashMap<String, SectionPages>> getPages(@Path("section_id") String section_id);

    /**
     * Returns the raw JSON array, leaving the caller to read each button element itself.
     */
    @GET("/customers/{id}/leagues/{league_id}/buttons?gcat_mobile_app=true")
    Call<JsonArray> getActionBarButtonsUS(@Path("id") String id, @Path("league_id") String league_id);

    @FormUrlEncoded
    @POST("/api/user_device_tokens")
    Call<String> postDeviceToken(
            @Field("device_token") String device_token,
            @Field("token_type") String token_type
    );

    @FormUrlEncoded
    @PATCH("/api/user_device_tokens/update_user_id")
    Call<String> updateUserId(
            @Field("device_token") String device_token,
            @Field("user_id") String user_id,
            @Field("member_id") String member_id
    );

    /**
     * Same endpoint as postDeviceToken with an extra token_region form field.
     */
    @FormUrlEncoded
    @POST("/api/user_device_tokens")
    Call<String> postDeviceTokenAustralia(
            @Field("device_token") String device_token,
            @Field("token_type") String token_type,
            @Field("token_region") String aus
    );

    /**
     * Sends the same request as postDeviceTokenAustralia; only the parameter name differs.
     */
    @FormUrlEncoded
    @POST("/api/user_device_tokens")
    Call<String> postDeviceTokenPhillyJr(
            @Field("device_token") String device_token,
            @Field("token_type") String token_type,
            @Field("token_region") String philly_jr
    );

    /**
     * Callers also use this for builds other than the one in its name, passing their own region
     * string.
     */
    @FormUrlEncoded
    @POST("/api/user_device_tokens")
    Call<String> postDeviceTokenPhillySection(
            @Field("device_token") String device_token,
            @Field("token_type") String token_type,
            @Field("token_region") String philly_section
    );

    @GET("/api/customers/{customer_id}/get_master_roster_registration_page?gcat_mobile_app=true")
    Call<MasterRosterRegistration> getMasterRoster(@Path("customer_id") String customer_id);

}
