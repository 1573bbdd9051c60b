/*
 * Builds the request parameter maps used by the web API calls. Each companion function creates a
 * new HashMap, puts its arguments under fixed snake_case keys and returns it, so no state is
 * shared between calls and they can run in any order. The keys do not always match the argument
 * names: a country code goes under "dial_code", a phone number under "mobile" and an ID under
 * "user_id" or "id". getContactUsPram is the only builder whose map type allows null values.
 */
package com.telvodex.webapi

class ApiUtils {
    companion object {

        // city
        fun getCityList(countryID: Int): HashMap<String, Any> {
            val params = HashMap<String, Any>()
            params["country_id"] = countryID
            return params
        }

        /**
         * The value type is Any? so that phone can be null. A null phone still creates a "mobile"
         * entry with a null value; the key is not left out.
         */
        fun getContactUsPram(
            name: String,
            countryCode: String,
            phone: String?,
            email: String,
            message: String
        ): HashMap<String, Any?> {
            val jsonObject = HashMap<String, Any?>()
            jsonObject["name"] = name
            jsonObject["email"] = email
            jsonObject["dial_code"] = countryCode
            jsonObject["message"] = message
            jsonObject["mobile"] = phone
            return jsonObject
        }

        /**
         * Builds the same four fields as the contact form minus the message, but here every value
         * must be non-null.
         */
        fun getUpdateProfileParams(
            name: String,
            countryCode: String,
            phone: String,
            email: String
        ): HashMap<String, Any> {
            val params = HashMap<String, Any>()
            params["name"] = name
            params["email"] = email
            params["dial_code"] = countryCode
            params["mobile"] = phone
            return params
        }

        /**
         * getResetPasswordParams sends the same device fields as this method: fcm_id, device_id,
         * device_type and account_type. Passwords are stored exactly as given, with no hashing.
         */
        fun getSignInParams(
            countryCode: String,
            phone: String,
            password: String,
            fcmId: String,
            deviceType: String,
            deviceID: String,
            account_type: String
        ): HashMap<String, Any> {
            val params = HashMap<String, Any>()
            params["dial_code"] = countryCode
            params["mobile"] = phone
            params["password"] = password
            params["fcm_id"] = fcmId
            params["device_id"] = deviceID
            params["device_type"] = deviceType
            params["account_type"] = account_type
            return params
        }

        fun getLogoutPram(device_id: String): HashMap<String, Any> {
            val params = HashMap<String, Any>()
            params["device_id"] = device_id
            return params
        }

        fun getResetPasswordParams(
            userID: String,
            otp: String,
            password: String,
            fcmId: String,
            deviceType: String,
            deviceID: String,
            account_type: String
        ): HashMap<String, Any> {
            val params = HashMap<String, Any>()
            params["user_id"] = userID
            params["otp"] = otp
            params["password"] = password
            params["fcm_id"] = fcmId
            params["device_id"] = deviceID
            params["device_type"] = deviceType
            params["account_type"] = account_type
            return params
        }

        /**
         * The new password goes under the key "password", the same key that sign-in and reset use.
         * The old one goes under "old_password".
         */
        fun getChangePassword(oldpassword: String, newpassword: String): HashMap<String, Any> {
            val params = HashMap<String, Any>()
            params["old_password"] = oldpassword
            params["password"] = newpassword
            return params
        }

        fun getDeleteVehicle(id: Int): HashMap<String, Any> {
            val params = HashMap<String, Any>()
            params["id"] = id
            return params
        }

        /**
         * The argument is called id, but it is stored under "user_id", the key that
         * getVerifyOtpParams also uses.
         */
        fun resendOtpPrams(id: Int): HashMap<String, Any> {
            val jsonObject = HashMap<String, Any>()
            jsonObject["user_id"] = id
            return jsonObject
        }

        /**
         * userId and otp are stored as Int values, not strings. deviceId is stored as given.
         */
        fun getVerifyOtpParams(userId: Int, otp: Int, deviceId: String): HashMap<String, Any> {
            val jsonObject = HashMap<String, Any>()
            jsonObject["otp"] = otp
            jsonObject["user_id"] = userId
            jsonObject["device_id"] = deviceId
            return jsonObject
        }

        /**
         * This builder takes the country code as an Int, while the other builders take it as a
         * String. Either way it ends up under "dial_code".
         */
        fun getForgotPasswordParams(
            countryCode: Int,
            mobile: String
        ): HashMap<String, Any> {
            val jsonObject = HashMap<String, Any>()
            jsonObject["mobile"] = mobile
            jsonObject["dial_code"] = countryCode
            return jsonObject
        }
    }
}
