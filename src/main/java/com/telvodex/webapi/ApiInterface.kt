/*
 * Declares the Retrofit HTTP endpoints the app calls: sign-in, sign-up with OTP checks, password
 * recovery, content pages, notifications, bank details, bookings, the vehicle catalogue, the
 * owner's vehicles and key handover or return. Each path is relative, so Retrofit resolves it
 * against the base URL of the instance that creates this interface. Every method returns
 * Call<String>, so the raw body comes back as text and each caller parses it. That Retrofit
 * instance therefore needs a converter that can turn bodies into String, and the same converters
 * decide how the String, Int and Double parts below are encoded.
 */
package com.telvodex.webapi

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiInterface {


    /**
     * Each map entry becomes one form field, so the caller picks the key names. Retrofit rejects a
     * null map, a null key or a null value with an exception before any request is sent.
     */
    @FormUrlEncoded
    @POST("login")
    fun signInUser(@FieldMap paramsMap: HashMap<String, Any>): Call<String>

    /**
     * The named parts go as separate form-data fields. The unnamed last part must already carry
     * its own field name and file name, as MultipartBody.Part.createFormData supplies, because
     * Retrofit adds it as it is.
     */
    @Multipart
    @POST("owner/signup")
    fun signUpUser(@Part("name") name: String,
                   @Part("email") email: String,
                   @Part("dial_code") dialCode: String,
                   @Part("mobile") mobile: String,
                   @Part("country_id") countryID: String,
                   @Part("city_id") cityID: String,
                   @Part("applied_referral_code") referalCode: String,
                   @Part("id_proof_no") idNumber: String,
                   @Part("password") password: String,
                   @Part("fcm_id") fcmId: String,
                   @Part("device_id") deviceID: String,
                   @Part("device_type") deviceType: String,
                   @Part part: MultipartBody.Part
    ): Call<String>

    @FormUrlEncoded
    @POST("signup/otp/verify")
    fun verifyOtp(@FieldMap paramsMap: HashMap<String, Any>): Call<String>

    @FormUrlEncoded
    @POST("forgot/password")
    fun forgotPassword(@FieldMap forgotPasswordParams: HashMap<String, Any>): Call<String>

    @FormUrlEncoded
    @POST("forgot/otp/verfy")
    fun verifyForgetOtp(@FieldMap paramsMap: HashMap<String, Any>): Call<String>

    @FormUrlEncoded
    @POST("forgot/password/reset")
    fun resetPassword(@FieldMap forgotPasswordParams: HashMap<String, Any>): Call<String>

    @FormUrlEncoded
    @POST("otp/resend")
    fun resendOtpService(@FieldMap paramsMap: HashMap<String, Any>): Call<String>

    /**
     * Uses the same path as getCitiseList, but the caller builds the fields here.
     */
    @FormUrlEncoded
    @POST("cities/list")
    fun getCityList(@FieldMap cityListParams: HashMap<String, Any>?): Call<String>

    @FormUrlEncoded
    @POST("logout")
    fun logout(@FieldMap paramsMap: HashMap<String, Any>): Call<String>

    /**
     * Takes no parameters, so the request is fixed apart from the base URL and any client-level
     * interceptors.
     */
    @GET("splash_screens/list")
    fun getSplashList(): Call<String>

    @GET("countries/list")
    fun getCountryList(): Call<String>

    @GET("cms/privacy_policy")
    fun getPrivacyPolicy(): Call<String>

    @GET("cms/terms_condition")
    fun getTermsNConditions(): Call<String>

    @GET("cms/about_us")
    fun getAboutUs(): Call<String>

    @FormUrlEncoded
    @POST("user/change_password")
    fun changePasswords(@FieldMap forgotPasswordParams: HashMap<String, Any>): Call<String>

    @FormUrlEncoded
    @POST("post/inquiry")
    fun contactUs(@FieldMap paramsMap: HashMap<String, Any>): Call<String>

    @GET("vehicles/documents/list")
    fun getVehiclesDocumentList(): Call<String>

    @GET("vehicles/features/list")
    fun getVehiclesFeatureList(): Call<String>

    /**
     * Despite its name, this posts a single name field to the add endpoint rather than fetching a
     * list.
     */
    @FormUrlEncoded
    @POST("vehicles/features/add")
    fun getAddFeaturesList( @Field("name") name:String): Call<String>

    @GET("owner/dashboard/stats")
    fun getDashboardDetails(): Call<String>

    @GET("owner/bank/details")
    fun Bankdetails(): Call<String>

    /**
     * The page number goes in the query string, for example owner/banks/list?page=2.
     */
    @GET("owner/banks/list")
    fun BankList(@Query("page") page: Int): Call<String>

    /**
     * The bank_code argument is sent under the iban_number field. The account number and its
     * confirmation are sent as two separate fields, and this method does not compare them.
     */
    @FormUrlEncoded
    @POST("owner/update/bank")
    fun updateBankDetails(@Field("bank_id") bank_id: Int,@Field("account_name") account_name: String,@Field("account_number") account_number: String,@Field("confirm_account_number") confirm_account_number: String,@Field("iban_number") bank_code: String): Call<String>


    @GET("owner/app/current/version")
    fun getCurrentVersion(@Query("device_type") device_type: String): Call<String>

    /**
     * Both type and page go in the query string, so one endpoint serves every notification type.
     */
    @GET("notifications")
    fun getNotification(@Query("type") type: Int,@Query("page") page: Int): Call<String>

    /**
     * Annotation order has no effect; the fields are still form-encoded.
     */
    @POST("notifications/delete")
    @FormUrlEncoded
    fun getDeleteNotification(@Field("id") notificationID: Int,@Field("type") type: Int): Call<String>

    /**
     * Deletes every notification of the given type through a GET with a query parameter, not a
     * POST.
     */
    @GET("notifications/delete/all")
    fun getDeleteAllNotification(@Query("type") type: Int): Call<String>



    @Multipart
    @POST("user/profile_image/update")
    fun updateprofile_img(@Part parts:MultipartBody.Part):Call<String>


    /**
     * Retrofit skips a null part, so passing null for part updates the text fields without sending
     * an image.
     */
    @Multipart
    @POST("owner/profile/update")
    fun updateUserProfile(@Part("name") name: String, @Part("email") email: String, @Part("dial_code") dial_code: String, @Part("mobile") mobile: String,
                          @Part("id_proof_no") id_proof_no: String, @Part part: MultipartBody.Part?): Call<String>



    @GET("owner/bookings/list")
    fun getBookingRequestList(@Query("status") status: Int,@Query("page") page: Int): Call<String>



    @FormUrlEncoded
    @POST("owner/bookings/details")
    fun getBookingRequestDetails(@Field("id") id: Int): Call<String>

    @GET("owner/brands/list")
    fun getBrandNameList(): Call<String>

    @FormUrlEncoded
    @POST("owner/models/list")
    fun getModelList(@Field("brand_id") brandId: Int): Call<String>




    /**
     * Sends only country_id to the same path that getCityList uses with a caller-built map.
     */
    @FormUrlEncoded
    @POST("cities/list")
    fun getCitiseList( @Field("country_id") country_id: String): Call<String>


    @FormUrlEncoded
    @POST("owner/variants/listing")
    fun getVariantsList(@Field("brand_id") brandId: Int,@Field("model_id") modelID: Int,@Field("page") page: Int): Call<String>

    @GET("owner/colors/listing")
    fun getColorList(): Call<String>




    @GET("owner/vehicles/list")
    fun getMyVehicleList(@Query("page") page: Int): Call<String>

    @FormUrlEncoded
    @POST("owner/vehicles/delete")
    fun getDeleteVehicle(@FieldMap paramsMap: HashMap<String, Any>): Call<String>



    @FormUrlEncoded
    @POST("owner/vehicles/details")
    fun getCarDetail(@Field("id") id: Int): Call<String>



    /**
     * Retrofit sends each element of an ArrayList given to a named part as its own part with that
     * name, so three document ids become three document_id[] parts. The unnamed image list adds
     * every element as is, so each must carry its own field name. A null policy_part or
     * license_part is left out of the request.
     */
    @Multipart
    @POST("owner/vehicles/add")
    fun addCar(@Part("brand_id") brandId: Int, @Part("model_id") model_id: Int, @Part("variant_id") variant_id: Int, @Part("model_year") model_year: String,
               @Part("color_id") color_id: Int, @Part("vehicle_name") vehicle_name: String, @Part("has_full_insurance") has_full_insurance: Int, @Part policy_part: MultipartBody.Part?,
               @Part ("insurance_expiration_date")  insurance_expiration_date: String, @Part("pickup_type") pickup_type: Int, @Part("price") price: String,
               @Part("total_run") total_run: String, @Part("milage") milage: String, @Part("security_amount") security_amount: String,
               @Part("document_id[]") document_id: ArrayList<Int>, @Part("feature_id[]") feature_id: ArrayList<Int>,
               @Part("cities[]") cities: ArrayList<Int>, @Part("drive_limit") drive_limit: String,
               @Part("additional_rate") additional_rate: String, @Part("delay_charge") delay_charge: String,
               @Part("description") description: String, @Part ("pickup_location") pickup_location: String, @Part ("pickup_latitude")pickup_latitude: Double,
               @Part ("pickup_longitude")pickup_longitude: Double, @Part("fuel_type") fuel_type: Int,@Part("engine_type") engine_type: Int,@Part carPartImage :ArrayList<MultipartBody.Part>,@Part license_part: MultipartBody.Part?
    ):Call<String>


    /**
     * Records the handover for the booking id. Each image in carPartImage must already be a named
     * form-data part.
     */
    @Multipart
    @POST("owner/booking/keys/handover")
    fun keyHandOver(@Part("id") id: Int,@Part("date") date: String,@Part("time") time: String,@Part("mileage") mileage: String,
               @Part("tank_level") tankLevel: Int,@Part("is_driver_authorized") is_driver_authorized: Int,@Part("geographical_scope") geographical_scope: Int,@Part carPartImage :ArrayList<MultipartBody.Part>
    ):Call<String>


    /**
     * Has the same shape as keyHandOver, with fuel and damage charges and delegated_cancelled in
     * place of the authorisation and scope fields, all sent as integers.
     */
    @Multipart
    @POST("owner/booking/keys/receive")
    fun keyReceived(@Part("id") id: Int,@Part("date") date: String,@Part("time") time: String,@Part("mileage") mileage: String,
                    @Part("tank_level") tankLevel: Int,@Part("fuel_charges") fuelCharges: Int,@Part("damage_charges") damageCharges: Int,@Part ("delegated_cancelled")  delegated_cancelled: Int,@Part carPartImage :ArrayList<MultipartBody.Part>
    ):Call<String>


    /**
     * Differs from keyReceived by its user path and form encoding, with no images, so callers must
     * choose between them by spelling.
     */
    @FormUrlEncoded
    @POST("user/booking/keys/receive")
    fun keyRecived(@FieldMap paramsMap: HashMap<String, Any>): Call<String>


}
