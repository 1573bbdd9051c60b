package com.telvodex.webapi

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment

import com.telvodex.utils.AppPreferences
import com.telvodex.utils.AppSession

import okhttp3.OkHttpClient

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

import com.telvodex.utils.AppUtils

class APIClient {
    companion object {
        private const val REQUEST_CODE_INTERNET = 500
        private var api: ApiInterface? = null
        private var apiUrl: String? = null

        val client: ApiInterface
            @JvmName("client") get() = getClient()

        /**
         * Built on first use, and again whenever WebConstant.API_URL has changed since. Every
         * request carries "Authorization: Bearer <AppSession.userToken>" when a token is set.
         * Callbacks run on the main thread (Retrofit does that by itself only on Dalvik).
         */
        fun getClient(): ApiInterface {
            if (api == null || apiUrl != WebConstant.API_URL) {
                val http = OkHttpClient.Builder().addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    val token = AppSession.userToken
                    if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
                    chain.proceed(request.build())
                }.build()
                apiUrl = WebConstant.API_URL
                api = Retrofit.Builder().baseUrl(WebConstant.API_URL).client(http)
                        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build().create(ApiInterface::class.java)
            }
            return api!!
        }

        /**
         * Does nothing but show the connection dialog when offline. A 2xx body goes to onResponse
         * (an exception thrown there is logged and skips the rest of it); any other reply shows the
         * server's "message" as an error toast.
         */
        fun getResponse(call: Call<String>, activity: Activity, fragment: Fragment?, showProgress: Boolean, retrofitResponse: RetrofitResponse) {
            if (!AppUtils.isInternetOn(activity, fragment, REQUEST_CODE_INTERNET)) return
            // A stored token (every login path saves one) wins; logout clears both.
            AppPreferences.getInstance(activity).userToken?.let { AppSession.userToken = it }
            val progress: Dialog? = if (showProgress) AppUtils.showProgress(activity) else null
            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    progress?.let { AppUtils.hideProgress(it) }
                    if (response.isSuccessful) {
                        try {
                            retrofitResponse.onResponse(response.body())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        val message = try {
                            JSONObject(response.errorBody()!!.string()).getString("message")
                        } catch (e: Exception) {
                            response.message()
                        }
                        AppUtils.showToast(activity, message, true)
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    progress?.let { AppUtils.hideProgress(it) }
                    AppUtils.showToast(activity, t.message ?: t.toString(), true)
                }
            })
        }
    }
}
