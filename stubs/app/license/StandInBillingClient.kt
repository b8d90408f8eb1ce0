package app.license

// Stands in for the Google Play Store's billing service. The real BillingClient (billing 5.1.0)
// binds com.android.vending's InAppBillingService and, where no Play Store is installed (a plain
// device, Robolectric), reports BILLING_UNAVAILABLE and never loads a product. This is a plain store
// in its place: a catalogue of in-app products with their prices, and the purchases made in it. It
// takes no payment, so it answers unpaid: no purchases, no owned items, and a purchase flow ends
// without a purchase. Only a test's own call (addPurchase) puts a purchase in it. Results reach the
// listeners on the main thread, as the real client delivers them.

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.json.JSONObject
import java.util.Locale

class StandInBillingClient(private val purchasesListener: PurchasesUpdatedListener) : BillingClient() {

    companion object {
        /** True when no Play Store billing service can be bound on this device. */
        @JvmStatic
        fun isNeeded(context: Context): Boolean = context.packageManager.queryIntentServices(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), 0
        ).isEmpty()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val catalogue = LinkedHashMap<String, SkuDetails>()
    private val purchases = ArrayList<Purchase>()
    private var state = ConnectionState.DISCONNECTED

    init {
        addProduct("tbscan_pro", "TB Scan Pro", "Unlocks the pro features of TB Scan", 4_000_000L, "CHF")
    }

    /** Lists an in-app product; its price text is made from the amount and currency. */
    fun addProduct(productId: String, title: String, description: String, priceMicros: Long, currencyCode: String) {
        val price = currencyCode + " " + String.format(Locale.US, "%.2f", priceMicros / 1_000_000.0)
        val json = JSONObject()
            .put("productId", productId)
            .put("type", SkuType.INAPP)
            .put("title", title)
            .put("description", description)
            .put("price", price)
            .put("price_amount_micros", priceMicros)
            .put("price_currency_code", currencyCode)
        catalogue[productId] = SkuDetails(json.toString())
    }

    /** For a test only: records a purchase as the store would report it. */
    fun addPurchase(purchase: Purchase) {
        purchases += purchase
    }

    private fun result(code: Int, message: String = ""): BillingResult =
        BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    private fun post(block: () -> Unit) {
        mainHandler.post(block)
    }

    override fun startConnection(listener: BillingClientStateListener) {
        state = ConnectionState.CONNECTED
        post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    override fun endConnection() {
        state = ConnectionState.CLOSED
    }

    override fun isReady(): Boolean = state == ConnectionState.CONNECTED

    override fun getConnectionState(): Int = state

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        if (!isReady) {
            post { listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null) }
            return
        }
        val details = params.skusList.mapNotNull { catalogue[it] }.filter { it.type == params.skuType }
        post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details.toMutableList()) }
    }

    // The store sells in-app products only, so every purchase answers the in-app query.
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val owned = purchases.toMutableList()
        post { listener.onQueryPurchasesResponse(result(if (isReady) BillingResponseCode.OK else BillingResponseCode.SERVICE_DISCONNECTED), owned) }
    }

    override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        val owned = if (skuType == SkuType.INAPP) purchases.toMutableList() else mutableListOf()
        post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned) }
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val owned = purchases.any { it.purchaseToken == params.purchaseToken }
        post { listener.onAcknowledgePurchaseResponse(result(if (owned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)) }
    }

    // No payment can be made here: the flow ends at once without a purchase.
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val answer = result(BillingResponseCode.BILLING_UNAVAILABLE, "The stand-in store takes no payment")
        post { purchasesListener.onPurchasesUpdated(answer, null) }
        return result(BillingResponseCode.OK)
    }

    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        post { listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken) }
    }

    override fun isFeatureSupported(feature: String): BillingResult = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        post { listener.onProductDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), mutableListOf()) }
    }

    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) {
        post { listener.onPurchaseHistoryResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null) }
    }

    override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        post { listener.onPurchaseHistoryResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null) }
    }

    override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener): BillingResult =
        result(BillingResponseCode.FEATURE_NOT_SUPPORTED)

    override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) {
        post { listener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED)) }
    }
}
