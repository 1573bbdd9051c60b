// Stands in for the app vendor's server (a replacement for tests and the start command): the records it keeps.
package stubserver

class Owner(
    var id: Int = 0, var name: String = "", var email: String = "", var dialCode: String = "", var mobile: String = "",
    var password: String = "", var countryId: Int = 0, var cityId: Int = 0, var idProofNo: String = "",
    var idProofImage: String = "", var profileImage: String = "", var verified: Boolean = false,
    var referralCode: String = "", var appliedReferralCode: String = "", var createdAt: String = "",
    var bank: BankAccount? = null
)

class BankAccount(var bankId: Int = 0, var accountName: String = "", var accountNumber: String = "", var ibanNumber: String = "", var updatedAt: String = "")

class Customer(
    var id: Int = 0, var name: String = "", var dialCode: String = "", var mobile: String = "", var profileImage: String = "",
    var appliedReferralCode: String = "", var address: String = "", var latitude: Double = 0.0, var longitude: Double = 0.0
)

class Car(
    var id: Int = 0, var ownerId: Int = 0, var brandId: Int = 0, var modelId: Int = 0, var variantId: Int = 0,
    var modelYear: String = "", var colorId: Int = 0, var name: String = "", var hasFullInsurance: Int = 0,
    var policyImage: String = "", var insuranceExpirationDate: String = "", var pickupType: Int = 0, var price: String = "0",
    var totalRun: String = "0", var milage: String = "0", var securityAmount: String = "0", var documentIds: List<Int> = listOf(),
    var featureIds: List<Int> = listOf(), var cityIds: List<Int> = listOf(), var driveLimit: String = "0",
    var additionalRate: String = "0", var delayCharge: String = "0", var description: String = "", var pickupLocation: String = "",
    var pickupLatitude: Double = 0.0, var pickupLongitude: Double = 0.0, var fuelType: Int = 0, var engineType: Int = 0,
    var images: List<String> = listOf(), var licenseImage: String = "", var isVerified: Int = 0,
    var offerDays: String = "", var offerPercentage: String = ""
)

class Review(var title: String = "", var comments: String = "", var rating: Int = 0, var createdAt: String = "")

/** What the owner sent with a key handover or key receipt: the form fields and the stored image names. */
class KeyEvent(val fields: Map<String, String>, val images: List<String>)

/** status: 1 pending, 2 accepted, 3 ongoing, 4 completed, 5 rejected, 6 cancelled. Keys: owner 1 held, 2 handed over, 3 received back; user 3 has them. */
class Booking(
    val id: Int, val code: String, val car: Car, val customer: Customer, var status: Int, var paymentStatus: Int,
    val pickupType: Int, val fromDate: String, val toDate: String, val createdAt: String, val days: Int,
    val subtotal: Double, val taxPercentage: String, val taxAmount: Double, var ownerKeysStatus: Int, var userKeysStatus: Int,
    var extraCharges: Double = 0.0, var review: Review? = null, var keyHandover: KeyEvent? = null, var keyReceived: KeyEvent? = null
) {
    val totalAmount: Double get() = subtotal + taxAmount
    val actualAmount: Double get() = totalAmount + extraCharges
}

class Notification(
    val id: Int, val ownerId: Int, val type: Int, val title: String, val enTitle: String, val message: String,
    val enMessage: String, val attribute: String, val value: String, val createdAt: String
)

class Inquiry(val ownerId: Int?, val name: String, val dialCode: String, val mobile: String, val email: String, val message: String)
