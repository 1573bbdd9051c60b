package com.telvodex.utils

/**
 * Input checks. chkEmpty is true for blank text; the isValid checks are true for valid input.
 */
class RegExp {
    companion object {
        fun chkEmpty(text: String?): Boolean = text == null || text.trim().isEmpty()

        fun isValidEmail(email: String): Boolean =
                Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$").matches(email)

        /** 7 to 15 digits. */
        fun isValidPhone(phone: String): Boolean = Regex("^[0-9]{7,15}$").matches(phone)

        /** At least 6 characters, no spaces. */
        fun isValidPASSWORD(password: String): Boolean = Regex("^\\S{6,}$").matches(password)

        /** 8 to 30 digits. */
        fun isValidBankAccount(account: String): Boolean = Regex("^[0-9]{8,30}$").matches(account)
    }
}
