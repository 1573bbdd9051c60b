// Stands in for the app vendor's server (a replacement for tests and the start command): answers every ApiInterface call on a loopback port.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger

/** API calls live under "api/v1/", uploaded images under "uploads/images/", country flags under "uploads/country_flags/". */
class StubServer(dataFile: File = File("stubs/server/data.json")) {
    /**
     * Builds its world from a JSON data file: lookup tables stay as JSON arrays, owners, customers
     * and cars become records, and seeded bookings and notifications are replayed relative to now.
     * start() serves on a loopback port the system picks and runs each request under the server's
     * lock. Upload paths return stored bytes; other paths become a Form from the body plus query
     * parameters and go to route(). route() answers public paths first and otherwise needs an
     * Authorization token mapped to an owner, giving 401 without one. One counter, seq, numbers
     * bookings, owners, cars, notifications and uploads, and handler exceptions become 500
     * replies.
     */
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val gson = Gson()
    private val web = MockWebServer()
    private val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mPYgAMwDC0JAJPFhAEUqQ1IAAAAAElFTkSuQmCC")
    private var seq = 1000

    val countries: JsonArray = data.getAsJsonArray("countries")
    val cities: JsonArray = data.getAsJsonArray("cities")
    val brands: JsonArray = data.getAsJsonArray("brands")
    val models: JsonArray = data.getAsJsonArray("models")
    val variants: JsonArray = data.getAsJsonArray("variants")
    val colors: JsonArray = data.getAsJsonArray("colors")
    val documents: JsonArray = data.getAsJsonArray("documents")
    val features: JsonArray = data.getAsJsonArray("features")
    val banks: JsonArray = data.getAsJsonArray("banks")
    private val settings = data.getAsJsonObject("settings")
    var appVersion: String = settings["app_version"].asString
    var tax: String = settings["tax"].asString

    val owners: MutableList<Owner> = load("owners")
    val customers: MutableList<Customer> = load("customers")
    val cars: MutableList<Car> = load("cars")
    val bookings = ArrayList<Booking>()
    val notifications = ArrayList<Notification>()
    val inquiries = ArrayList<Inquiry>()
    /** Stored image bytes by the name served under uploads/images/. */
    val images = HashMap<String, ByteArray>()
    /** Token to owner id. */
    val tokens = HashMap<String, Int>()
    /** Owner id to the code that is valid now. */
    val otps = HashMap<Int, String>()
    /** Every SMS sent: mobile to code. */
    val sms = ArrayList<Pair<String, String>>()

    init {
        owners.forEach { if (it.createdAt.isEmpty()) it.createdAt = stamp() }
        data.getAsJsonArray("images").forEach { images[it.asString] = png }
        for (e in data.getAsJsonArray("bookings")) {
            val s = e.asJsonObject
            val at = Calendar.getInstance().apply { add(Calendar.MONTH, -s["monthsAgo"].asInt); add(Calendar.DAY_OF_MONTH, -s["daysAgo"].asInt) }.time
            val b = bookAsCustomer(s["customerId"].asInt, s["carId"].asInt, s["days"].asInt, s["status"].asInt, at)
            b.review = s["review"]?.let { gson.fromJson(it, Review::class.java) }
            b.review?.createdAt = stamp(Date(minOf(utc.parse(b.toDate).time, System.currentTimeMillis())))
        }
        for (e in data.getAsJsonArray("notifications")) {
            val n = e.asJsonObject
            fun s(k: String) = n[k].asString
            notify(n["ownerId"].asInt, n["type"].asInt, s("title"), s("en_title"), s("message"), s("en_message"), null, Date(System.currentTimeMillis() - n["hoursAgo"].asLong * 3600_000))
        }
    }

    fun start(): String {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        web.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@StubServer) { handle(request) }
        })
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${web.port}/"
    }

    fun shutdown() = web.shutdown()

    @Synchronized
    fun lastOtp(mobile: String): String? = sms.lastOrNull { it.first == mobile }?.second

    /** A customer (through the customer app) books one of an owner's cars; the owner is notified. */
    @Synchronized
    fun bookAsCustomer(customerId: Int, carId: Int, days: Int = 2, status: Int = 2, at: Date = Date()): Booking {
        val car = cars.first { it.id == carId }
        val customer = customers.first { it.id == customerId }
        val subtotal = (car.price.toDoubleOrNull() ?: 0.0) * days
        val from = Date(at.time + 3600_000)
        val id = ++seq
        val b = Booking(id, "BK$id", car, customer, status, when (status) { 1 -> 1; 5, 6 -> 3; else -> 2 }, if (car.pickupType == 2) 2 else 1,
            stamp(from), stamp(Date(from.time + days * 86400_000L)), stamp(at), days, subtotal, tax, subtotal * (tax.toDoubleOrNull() ?: 0.0) / 100,
            when (status) { 3 -> 2; 4 -> 3; else -> 1 }, if (status == 3 || status == 4) 3 else 1)
        bookings.add(b)
        notify(car.ownerId, 1, "حجز جديد", "New booking", "حجز جديد ${b.code} لسيارتك ${car.name}", "New booking ${b.code} for your ${car.name}", b, at)
        return b
    }

    private inline fun <reified T> load(key: String): MutableList<T> =
        gson.fromJson(data[key], TypeToken.getParameterized(ArrayList::class.java, T::class.java).type)

    private fun handle(r: RecordedRequest): MockResponse {
        val url = r.requestUrl
        val path = url.encodedPath()
        if (path.startsWith("/uploads/")) {
            val name = path.substringAfterLast('/')
            val bytes = if (path.startsWith("/uploads/images/")) images[name]
            else if (path.startsWith("/uploads/country_flags/") && countries.any { it.asJsonObject["flag"].asString == name }) png else null
            return if (bytes == null) err(404, "Not found.") else MockResponse().setHeader("Content-Type", if (name.endsWith(".png")) "image/png" else "image/jpeg").setBody(Buffer().write(bytes))
        }
        val type = r.getHeader("Content-Type") ?: ""
        val body = r.body.readByteArray()
        val parts = when {
            type.startsWith("multipart/") -> parseMultipart(body, type)
            type.startsWith("application/x-www-form-urlencoded") -> parseForm(String(body, Charsets.UTF_8))
            else -> listOf()
        }
        val f = Form(parts + url.queryParameterNames().map { Part(it, null, (url.queryParameter(it) ?: "").toByteArray()) })
        val token = r.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        return try {
            route(path.removePrefix("/api/v1/"), f, token)
        } catch (e: Exception) {
            e.printStackTrace()
            err(500, e.toString())
        }
    }

    private fun route(p: String, f: Form, token: String?): MockResponse {
        when (p) {
            "login" -> return login(f)
            "owner/signup" -> return signUp(f)
            "signup/otp/verify" -> return verifyOtp(f, false)
            "forgot/otp/verfy" -> return verifyOtp(f, true)
            "otp/resend" -> return owner(f.int("user_id"))?.let { sendOtp(it); ok("A new code has been sent to your mobile.") } ?: err(404, "User not found.")
            "forgot/password" -> return forgot(f)
            "forgot/password/reset" -> return reset(f)
            "cities/list" -> return ok("Cities", page(cities.filter { f["country_id"].isBlank() || it.asJsonObject["country_id"].asInt == f.int("country_id") }, 1, 1000))
            "splash_screens/list" -> return ok("Splash screens", mapOf("list" to data["slides"], "settings" to mapOf("app_locale" to settings["app_locale"], "tax" to tax)))
            "countries/list" -> return ok("Countries", countries)
            "cms/privacy_policy", "cms/terms_condition", "cms/about_us" -> return ok("Page", data.getAsJsonObject("cms")[p.removePrefix("cms/")])
            "owner/app/current/version" -> return ok("Current version", mapOf("app_version" to appVersion, "device_type" to f["device_type"]))
            "post/inquiry" -> return inquiry(f, token)
            "vehicles/documents/list" -> return ok("Documents", documents)
            "vehicles/features/list" -> return ok("Features", features)
            "owner/brands/list" -> return ok("Brands", brands)
            "owner/models/list" -> return ok("Models", models.filter { it.asJsonObject["brand_id"].asInt == f.int("brand_id") })
            "owner/variants/listing" -> return ok("Variants", page(variants.filter {
                it.asJsonObject["brand_id"].asInt == f.int("brand_id") && it.asJsonObject["model_id"].asInt == f.int("model_id") }, f.int("page")))
            "owner/colors/listing" -> return ok("Colours", page(colors.toList(), 1, 1000))
            "owner/banks/list" -> return ok("Banks", page(banks.toList(), f.int("page"))["data"])
        }
        val o = token?.let { tokens[it] }?.let { owner(it) } ?: return err(401, "Unauthenticated.")
        return when (p) {
            "logout" -> { tokens.remove(token); ok("Logged out successfully.") }
            "user/change_password" -> changePassword(o, f)
            "owner/profile/update" -> updateProfile(o, f)
            "user/profile_image/update" -> {
                o.profileImage = save(f.file("profile_image") ?: return err(422, "The profile image field is required."))
                ok("Profile image updated.", user(o))
            }
            "owner/bank/details" -> ok("Bank details", o.bank?.let { bankJson(o, it) })
            "owner/update/bank" -> updateBank(o, f)
            "owner/dashboard/stats" -> ok("Dashboard", dashboard(o))
            "notifications" -> ok("Notifications", page(notifications.filter { it.ownerId == o.id }.sortedByDescending { it.createdAt }.map { notificationJson(it) }, f.int("page")))
            "notifications/delete" -> if (notifications.removeAll { it.id == f.int("id") && it.ownerId == o.id }) ok("Notification deleted.") else err(404, "Notification not found.")
            "notifications/delete/all" -> { notifications.removeAll { it.ownerId == o.id }; ok("All notifications deleted.") }
            "vehicles/features/add" -> addFeature(f)
            "owner/vehicles/list" -> ok("Vehicles", page(cars.filter { it.ownerId == o.id }.sortedByDescending { it.id }.map { carInfo(it) }, f.int("page")))
            "owner/vehicles/details" -> carDetails(o, f)
            "owner/vehicles/delete" -> if (cars.removeAll { it.id == f.int("id") && it.ownerId == o.id }) ok("Vehicle deleted.") else err(404, "Vehicle not found.")
            "owner/vehicles/add" -> addCar(o, f)
            "owner/bookings/list" -> {
                // status 4 lists every booking (Total bookings); status 3 lists the active ones, accepted and ongoing (Requests).
                val s = f.int("status")
                ok("Bookings", page(bookings.filter { it.car.ownerId == o.id && (s == 4 || it.status == s || (s == 3 && it.status == 2)) }
                    .sortedWith(compareBy({ it.createdAt }, { it.id })).asReversed().map { bookingRow(it) }, f.int("page")))
            }
            "owner/bookings/details" -> booking(o, f)?.let { ok("Booking details", bookingDetails(it)) } ?: err(404, "Booking not found.")
            "owner/booking/keys/handover" -> handover(o, f)
            "owner/booking/keys/receive" -> receive(o, f)
            "user/booking/keys/receive" -> booking(o, f)?.let { it.userKeysStatus = 3; ok("Keys received.") } ?: err(404, "Booking not found.")
            else -> err(404, "Not found.")
        }
    }

    private fun login(f: Form): MockResponse {
        val o = owners.firstOrNull { it.dialCode == f["dial_code"] && it.mobile == f["mobile"] && it.password == f["password"] }
            ?: return err(422, "Invalid mobile number or password.")
        if (!o.verified) {
            sendOtp(o)
            return ok("Please verify your mobile number.", mapOf("is_mobile_verified" to 0, "id" to o.id, "dial_code" to o.dialCode, "mobile" to o.mobile))
        }
        return ok("Logged in successfully.", session(o))
    }

    private fun signUp(f: Form): MockResponse {
        for (k in listOf("name", "dial_code", "mobile", "password")) if (f[k].isBlank()) return err(422, "The ${k.replace('_', ' ')} field is required.")
        if (owners.any { it.dialCode == f["dial_code"] && it.mobile == f["mobile"] }) return err(422, "The mobile has already been taken.")
        val photo = f.file("id_proof_image") ?: return err(422, "The id proof image field is required.")
        val id = ++seq
        val o = Owner(id, f["name"], f["email"], f["dial_code"], f["mobile"], f["password"], f.int("country_id"), f.int("city_id"), f["id_proof_no"],
            save(photo), referralCode = "TVX$id", appliedReferralCode = f["applied_referral_code"], createdAt = stamp())
        owners.add(o)
        sendOtp(o)
        return ok("Registered. Enter the code sent to your mobile.", mapOf("id" to id, "dial_code" to o.dialCode, "mobile" to o.mobile))
    }

    private fun verifyOtp(f: Form, forgot: Boolean): MockResponse {
        val o = checkOtp(f) ?: return err(422, "The code is incorrect.")
        if (forgot) return ok("Code verified.")
        otps.remove(o.id)
        o.verified = true
        return ok("Mobile number verified.", session(o))
    }

    private fun forgot(f: Form): MockResponse {
        val o = owners.firstOrNull { it.dialCode == f["dial_code"] && it.mobile == f["mobile"] } ?: return err(422, "No account uses this mobile number.")
        sendOtp(o)
        return ok("A code has been sent to your mobile.", mapOf("id" to o.id))
    }

    private fun reset(f: Form): MockResponse {
        val o = checkOtp(f) ?: return err(422, "The code is incorrect.")
        if (f["password"].isBlank()) return err(422, "The password field is required.")
        o.password = f["password"]
        o.verified = true
        otps.remove(o.id)
        return ok("Password reset successfully.", session(o))
    }

    private fun changePassword(o: Owner, f: Form): MockResponse {
        if (f["old_password"] != o.password) return err(422, "The old password is incorrect.")
        if (f["password"].isBlank()) return err(422, "The password field is required.")
        o.password = f["password"]
        return ok("Password changed successfully.")
    }

    private fun updateProfile(o: Owner, f: Form): MockResponse {
        for (k in listOf("name", "dial_code", "mobile")) if (f[k].isBlank()) return err(422, "The ${k.replace('_', ' ')} field is required.")
        if (owners.any { it !== o && it.dialCode == f["dial_code"] && it.mobile == f["mobile"] }) return err(422, "The mobile has already been taken.")
        o.name = f["name"]; o.email = f["email"]; o.dialCode = f["dial_code"]; o.mobile = f["mobile"]; o.idProofNo = f["id_proof_no"]
        f.file("id_proof_image")?.let { o.idProofImage = save(it) }
        return ok("Profile updated successfully.", user(o))
    }

    private fun updateBank(o: Owner, f: Form): MockResponse {
        if (byId(banks, f.int("bank_id")) == null) return err(422, "The selected bank is invalid.")
        if (listOf("account_name", "account_number", "iban_number").any { f[it].isBlank() }) return err(422, "Every bank field is required.")
        if (f["account_number"] != f["confirm_account_number"]) return err(422, "The account numbers do not match.")
        val a = BankAccount(f.int("bank_id"), f["account_name"], f["account_number"], f["iban_number"], stamp())
        o.bank = a
        return ok("Bank details updated.", bankJson(o, a))
    }

    private fun inquiry(f: Form, token: String?): MockResponse {
        if (f["name"].isBlank() || f["message"].isBlank()) return err(422, "The name and message fields are required.")
        inquiries.add(Inquiry(token?.let { tokens[it] }, f["name"], f["dial_code"], f["mobile"], f["email"], f["message"]))
        return ok("Thank you, we will get back to you soon.")
    }

    private fun addFeature(f: Form): MockResponse {
        if (f["name"].isBlank()) return err(422, "The name field is required.")
        val id = (features.maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0) + 1
        features.add(jv(mapOf("id" to id, "name" to f["name"], "en_name" to f["name"])))
        return ok("Feature added.", mapOf("id" to id))
    }

    private fun addCar(o: Owner, f: Form): MockResponse {
        for ((k, list) in listOf("brand_id" to brands, "model_id" to models, "variant_id" to variants, "color_id" to colors))
            if (byId(list, f.int(k)) == null) return err(422, "The selected ${k.removeSuffix("_id")} is invalid.")
        if (f["vehicle_name"].isBlank()) return err(422, "The vehicle name field is required.")
        val car = Car(++seq, o.id, f.int("brand_id"), f.int("model_id"), f.int("variant_id"), f["model_year"], f.int("color_id"), f["vehicle_name"],
            f.int("has_full_insurance"), f.file("policy_insurance_image")?.let { save(it) } ?: "", f["insurance_expiration_date"], f.int("pickup_type"),
            f["price"], f["total_run"], f["milage"], f["security_amount"], f.ints("document_id[]"), f.ints("feature_id[]"), f.ints("cities[]"),
            f["drive_limit"], f["additional_rate"], f["delay_charge"], f["description"], f["pickup_location"],
            f["pickup_latitude"].toDoubleOrNull() ?: 0.0, f["pickup_longitude"].toDoubleOrNull() ?: 0.0, f.int("fuel_type"), f.int("engine_type"),
            f.files("images").map { save(it) }, f.file("license_image")?.let { save(it) } ?: "")
        cars.add(car)
        return ok("Vehicle added; it is listed once verified.", mapOf("id" to car.id))
    }

    private fun carDetails(o: Owner, f: Form): MockResponse {
        val c = cars.firstOrNull { it.id == f.int("id") && it.ownerId == o.id } ?: return err(404, "Vehicle not found.")
        val v = carInfo(c) + mapOf("is_available" to "1", "insurance_expiration_date" to c.insuranceExpirationDate, "has_full_insurance" to c.hasFullInsurance,
            "policy_insurance_image" to c.policyImage, "license_image" to c.licenseImage, "milage" to c.milage, "total_run" to c.totalRun,
            "description" to c.description, "en_description" to c.description, "security_amount" to c.securityAmount, "drive_limit" to c.driveLimit,
            "additional_rate" to c.additionalRate, "delay_charge" to c.delayCharge, "images" to c.images, "engine_type" to c.engineType,
            "fuel_type" to c.fuelType, "offer_days" to c.offerDays.ifEmpty { null }, "offer_percentage" to c.offerPercentage.ifEmpty { null }, "pickup_type" to c.pickupType,
            "pickup_location" to c.pickupLocation, "pickup_latitude" to c.pickupLatitude, "pickup_longitude" to c.pickupLongitude,
            "features" to c.featureIds.mapNotNull { byId(features, it) }, "documents" to c.documentIds.mapNotNull { byId(documents, it) },
            "cities" to c.cityIds.mapNotNull { byId(cities, it) })
        val comments = bookings.filter { it.car === c && it.review != null }.map { review(it) }
        return ok("Vehicle details", mapOf("vehicle" to v, "comments" to comments))
    }

    private fun handover(o: Owner, f: Form): MockResponse {
        val b = booking(o, f) ?: return err(404, "Booking not found.")
        if (b.status != 2 || b.ownerKeysStatus != 1) return err(422, "The keys of this booking cannot be handed over now.")
        b.keyHandover = KeyEvent(f.fields(), f.files("images").map { save(it) })
        b.ownerKeysStatus = 2; b.userKeysStatus = 3; b.status = 3
        notify(o.id, 1, "تم تسليم المفاتيح", "Keys handed over", "تم تسليم مفاتيح الحجز ${b.code}", "Keys of booking ${b.code} were handed over to ${b.customer.name}", b)
        return ok("Keys handed over.")
    }

    private fun receive(o: Owner, f: Form): MockResponse {
        val b = booking(o, f) ?: return err(404, "Booking not found.")
        if (b.status != 3 || b.ownerKeysStatus != 2) return err(422, "The keys of this booking cannot be received now.")
        b.keyReceived = KeyEvent(f.fields(), f.files("images").map { save(it) })
        b.extraCharges = (f.int("fuel_charges") + f.int("damage_charges")).toDouble()
        b.ownerKeysStatus = 3; b.status = 4
        notify(o.id, 1, "اكتمل الحجز", "Booking completed", "تم استلام مفاتيح الحجز ${b.code}", "Keys of booking ${b.code} were received back", b)
        return ok("Keys received.")
    }

    private fun dashboard(o: Owner): Map<String, Any?> {
        val mine = bookings.filter { it.car.ownerId == o.id }
        val done = mine.filter { it.status == 4 }
        val month = SimpleDateFormat("MM-yyyy", Locale.US)
        val dates = (0..5).map { month.format(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -it) }.time) }
        return mapOf(
            "bookings" to mapOf("ongoing" to mine.count { it.status == 3 }.toString(), "completed" to done.size.toString(), "cancelled" to mine.count { it.status >= 5 }.toString()),
            "total_earning" to money(done.sumOf { it.actualAmount }), "referral_earning" to money(referral(o)),
            "graph_stats" to mapOf("dates" to dates, "figures" to dates.map { d -> money(done.filter { month.format(utc.parse(it.createdAt)) == d }.sumOf { it.actualAmount }) }))
    }

    private fun referral(o: Owner): Double = bookings.filter { it.status == 4 && o.referralCode.isNotEmpty() && it.customer.appliedReferralCode == o.referralCode }
        .sumOf { it.totalAmount } * settings["referral_percent"].asDouble / 100

    private fun session(o: Owner): Map<String, Any?> {
        val t = UUID.randomUUID().toString()
        tokens[t] = o.id
        return mapOf("token" to t, "user" to user(o, t))
    }

    private fun user(o: Owner, token: String = ""): Map<String, Any?> = mapOf("id" to o.id, "name" to o.name, "email" to o.email, "dial_code" to o.dialCode,
        "mobile" to o.mobile, "country_id" to o.countryId, "city_id" to o.cityId, "is_mobile_verified" to (if (o.verified) 1 else 0), "is_owner" to 1,
        "is_account_completed" to 1, "status" to 1, "token" to token, "profile_image" to o.profileImage, "id_proof_no" to o.idProofNo,
        "id_proof_image" to o.idProofImage, "referral_code" to o.referralCode, "applied_referral_code" to o.appliedReferralCode, "address" to "",
        "total_referral_earning" to money(referral(o)), "currency" to (byId(countries, o.countryId)?.get("currency")?.asString ?: "JOD"),
        "created_at" to o.createdAt, "updated_at" to o.createdAt)

    private fun bankJson(o: Owner, a: BankAccount): Map<String, Any?> = names("bank_", byId(banks, a.bankId)) + mapOf("id" to o.id, "vendor_id" to o.id,
        "bank_id" to a.bankId, "account_name" to a.accountName, "account_number" to a.accountNumber, "iban_number" to a.ibanNumber,
        "created_at" to a.updatedAt, "updated_at" to a.updatedAt)

    private fun carInfo(c: Car): Map<String, Any?> {
        val mine = bookings.filter { it.car === c }
        val ratings = mine.mapNotNull { it.review?.rating }
        return names("brand_", byId(brands, c.brandId)) + names("model_", byId(models, c.modelId)) + names("variant_", byId(variants, c.variantId)) +
            names("color_", byId(colors, c.colorId)) + names("city_", byId(cities, c.cityIds.firstOrNull() ?: 0)) + mapOf(
            "id" to c.id, "name" to c.name, "en_name" to c.name, "is_verified" to c.isVerified, "price" to c.price, "model_year" to c.modelYear,
            "image" to c.images.firstOrNull().orEmpty(), "avg_rating" to (if (ratings.isEmpty()) "0.0" else String.format(Locale.US, "%.1f", ratings.average())),
            "total_hired" to mine.filter { it.status == 3 || it.status == 4 }.map { it.customer.id }.distinct().size.toString())
    }

    private fun bookingRow(b: Booking): Map<String, Any?> = carInfo(b.car) + mapOf("id" to b.id, "booking_code" to b.code, "status" to b.status,
        "payment_status" to b.paymentStatus, "pickup_type" to b.pickupType, "no_of_days" to b.days.toString(), "from_date" to b.fromDate,
        "to_date" to b.toDate, "created_at" to b.createdAt, "total_amount" to money(b.totalAmount), "actual_amount" to money(b.actualAmount),
        "user_vehicle_id" to b.car.id.toString(), "vehicle_name" to b.car.name, "en_vehicle_name" to b.car.name,
        "profile_image" to b.customer.profileImage, "name" to b.customer.name, "rating" to (b.review?.rating ?: 0).toString())

    private fun bookingDetails(b: Booking): Map<String, Any?> {
        val security = b.car.securityAmount.toDoubleOrNull() ?: 0.0
        return bookingRow(b) + mapOf("id" to b.id.toString(), "status" to b.status.toString(), "image" to b.customer.profileImage,
            "customer" to mapOf("name" to b.customer.name, "dial_code" to b.customer.dialCode, "mobile" to b.customer.mobile),
            "no_of_hours" to "0.00", "discount_amount" to "0.00", "subtotal" to money(b.subtotal), "security_amount" to money(security),
            "tax_percentage" to b.taxPercentage, "tax_amount" to money(b.taxAmount), "total_extra_charges" to money(b.extraCharges),
            "refundable_amount" to money(maxOf(0.0, security - b.extraCharges)), "pickup_location" to b.car.pickupLocation,
            "pickup_latitude" to b.car.pickupLatitude, "pickup_longitude" to b.car.pickupLongitude, "drop_location" to b.customer.address,
            "drop_latitude" to b.customer.latitude, "drop_longitude" to b.customer.longitude, "owner_keys_status" to b.ownerKeysStatus.toString(),
            "user_keys_status" to b.userKeysStatus.toString(), "review" to b.review?.let { review(b) })
    }

    private fun review(b: Booking): Map<String, Any?> = mapOf("name" to b.customer.name, "profile_image" to b.customer.profileImage, "title" to b.review!!.title,
        "comments" to b.review!!.comments, "rating" to b.review!!.rating.toString(), "created_at" to b.review!!.createdAt)

    private fun notificationJson(n: Notification): Map<String, Any?> = mapOf("id" to n.id, "notification_type" to n.type, "user_id" to n.ownerId,
        "title" to n.title, "en_title" to n.enTitle, "message" to n.message, "en_message" to n.enMessage, "attribute" to n.attribute,
        "value" to n.value, "created_at" to n.createdAt, "updated_at" to n.createdAt)

    private fun notify(ownerId: Int, type: Int, title: String, enTitle: String, message: String, enMessage: String, b: Booking?, at: Date = Date()) {
        notifications.add(Notification(++seq, ownerId, type, title, enTitle, message, enMessage, if (b == null) "" else "booking_id", b?.id?.toString() ?: "", stamp(at)))
    }

    private fun sendOtp(o: Owner) {
        val code = (1000..9999).random().toString()
        otps[o.id] = code
        sms.add(o.mobile to code)
        println("[stub sms] to +${o.dialCode} ${o.mobile}: your code is $code")
    }

    private fun checkOtp(f: Form): Owner? = owner(f.int("user_id"))?.takeIf { otps[it.id] != null && otps[it.id]!!.toInt() == f.int("otp") }

    private fun owner(id: Int): Owner? = owners.firstOrNull { it.id == id }

    private fun booking(o: Owner, f: Form): Booking? = bookings.firstOrNull { it.id == f.int("id") && it.car.ownerId == o.id }

    private fun save(p: Part): String {
        val name = "upload${++seq}." + (p.filename ?: "").substringAfterLast('.', "jpg").ifEmpty { "jpg" }
        images[name] = p.bytes
        return name
    }

    private fun byId(list: JsonArray, id: Int): JsonObject? = list.map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }

    private fun names(prefix: String, o: JsonObject?): Map<String, Any?> =
        mapOf(prefix + "name" to (o?.get("name")?.asString ?: ""), "en_" + prefix + "name" to (o?.get("en_name")?.asString ?: ""))

    private fun page(items: List<Any?>, page: Int, per: Int = 10): Map<String, Any?> {
        val p = maxOf(page, 1)
        return mapOf("data" to items.drop((p - 1) * per).take(per), "total" to items.size, "current_page" to p, "per_page" to per,
            "last_page" to maxOf(1, (items.size + per - 1) / per))
    }

    private fun stamp(d: Date = Date()): String = utc.format(d)

    private fun money(d: Double): String = String.format(Locale.US, "%.2f", d)

    private fun ok(message: String, data: Any? = null): MockResponse =
        json(200, mapOf("status" to true, "message" to message, "data" to data).filterValues { it != null })

    private fun err(code: Int, message: String): MockResponse = json(code, mapOf("status" to false, "message" to message))

    private fun json(code: Int, body: Map<String, Any?>): MockResponse =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(jv(body).toString())

    private fun jv(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), jv(x)) } }
        is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(jv(it)) } }
        else -> JsonPrimitive(v.toString())
    }
}
