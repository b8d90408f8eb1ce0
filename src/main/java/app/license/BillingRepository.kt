/*
 * Wraps one BillingClient in a singleton that publishes product details and acknowledged purchases
 * as LiveData. start() builds the client once and connects, and each successful setup queries
 * details for the single product and the existing in-app purchases. Purchases from that query or
 * from a finished purchase flow go to processPurchases on a background coroutine. It keeps
 * PURCHASED ones whose signature checks out and acknowledges them. Each acknowledgement result
 * except a cancel or not-owned code adds the purchase to purchasesState. application must be
 * assigned before start(), and every reported disconnect starts a new connection.
 */
package app.license

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.util.findPurchase
import app.util.findSkuDetails
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * This class has functions to connect to the Billing Library.
 */
object BillingRepository : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Must be set before start(), because initBillingClient reads its context; reading an unset
     * lateinit throws.
     */
    lateinit var application: Application
    /**
     * Built only in initBillingClient, so any method that uses it before start() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playStoreBillingClient: BillingClient

    /**
     * SkuDetails for all known SKUs.
     */
    val skuDetailsState = MutableLiveData<List<SkuDetails>>()
    /**
     * Live data of the existing purchases.
     */
    val purchasesState = MutableLiveData<Set<Purchase>>()

    /**
     * productIds is the list sent to querySkuDetails, and productId is the one getActivePurchase
     * and the purchase lookup search for.
     */
    object ProductIds {
        val productId = "tbscan_pro"

        val productIds = listOf(
            productId
        )
    }

    /**
     * Should be called when the data source connections will be used for the first time.
     */
    fun start() {
        Log.d(LOG_TAG, "startDataSourceConnections")
        initBillingClient()
    }

    private fun initBillingClient() {
        // The isInitialized guard makes a repeated start() reuse the same client and listener, so
        // only the connection attempt is repeated.
        if (!::playStoreBillingClient.isInitialized) playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        connectToPlayBillingService()
    }

    /**
     * Returns true when a connection was started and false when the client was already ready; no
     * caller in this object uses the value.
     */
    private fun connectToPlayBillingService(): Boolean {
        Log.d(LOG_TAG, "connectToPlayBillingService")
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.d(LOG_TAG, "onBillingSetupFinished successfully")
                // Both queries run only after an OK setup, because BillingClient calls need an
                // active connection.
                querySkuDetails(
                    BillingClient.SkuType.INAPP,
                    ProductIds.productIds
                )
                queryPurchases()
            }
            // Unavailable billing and any other setup failure are only logged, with no retry, so
            // neither LiveData gets a value from that setup.
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                Log.d(LOG_TAG, billingResult.debugMessage)
            }
            else -> {
                Log.d(LOG_TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * SKUs can be in inapp or subs.
     * see[BillingClient.SkuType.INAPP]
     */
    private fun querySkuDetails(skuType: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()
        Log.d(LOG_TAG, "querySkuDetailsAsync for $skuType")
        // The async result goes to onSkuDetailsResult, which is the only place that sets
        // skuDetailsState.
        playStoreBillingClient.querySkuDetailsAsync(params) { result, skuDetailsList ->
            onSkuDetailsResult(result, skuDetailsList)
        }
    }

    /**
     * Query Google Play Billing for existing purchases.
     */
    fun queryPurchases() {
        Log.d(LOG_TAG, "queryPurchasesAsync called")
        val purchasesResult = HashSet<Purchase>()
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.SkuType.INAPP).build()
        playStoreBillingClient.queryPurchasesAsync(params) { result, purchases ->
            onQueryPurchasesResult(result, purchases)
        }
    }

    fun getActivePurchase(): Purchase? {
        // Null until a purchase has been acknowledged into purchasesState, or when no stored
        // purchase matches productId.
        return purchasesState.value?.findPurchase(ProductIds.productId)
    }

    fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails) {
        val purchaseFlowRequest = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        playStoreBillingClient.launchBillingFlow(activity, purchaseFlowRequest)
    }

    /**
     * Returns false without launching when the details have not arrived yet or do not contain sku,
     * so the caller can tell that no flow started.
     */
    fun launchPurchaseFlowForSku(activity: Activity, sku: String) : Boolean {
        val skuDetails = skuDetailsState.value?.findSkuDetails(sku)
        if (skuDetails != null) {
            launchPurchaseFlow(activity, skuDetails)
            return true
        }
        return false
    }

    /**
     * Receives the result from [queryPurchases].
     */
    private fun onQueryPurchasesResult(billingResult: BillingResult, purchaseList: List<Purchase>) {
        // The response code is not read here; an empty list leads to no acknowledgement and leaves
        // purchasesState unchanged.
        Log.d(LOG_TAG, "queryPurchasesAsync INAPP results: ${purchaseList.size}")
        val purchasesResult = purchaseList
        processPurchases(purchasesResult.toHashSet())
    }

    /**
     * Receives the result from [querySkuDetails].
     */
    private fun onSkuDetailsResult(
        billingResult: BillingResult,
        skuDetailList: MutableList<SkuDetails>?
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null or empty list leaves the previous skuDetailsState in place instead of
                // clearing it.
                if ((skuDetailList ?: emptyList()).isNotEmpty()) {
                    Log.d(LOG_TAG, "skuDetailList $skuDetailList")
                    skuDetailsState.value = skuDetailList?.toList()
                }
            }
            else -> Log.e(LOG_TAG, billingResult.debugMessage)
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Purchases arrive here when a flow started by launchPurchaseFlow completes, and
                // they take the same path as queried ones.
                if (purchases != null) {
                    processPurchases(purchases.toSet())
                }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                // In order to make network calls to BillingClient APIs in the future,
                // the client must have an active connection.
                connectToPlayBillingService()
            }
            // The item is already owned, so the purchases are queried again to load it into
            // purchasesState and make getActivePurchase find it.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(LOG_TAG, billingResult.debugMessage)
                queryPurchases()
            }
            else -> {
                // User cancellation and other errors are only logged, and state is not changed.
                Log.i(LOG_TAG, billingResult.debugMessage)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.d(LOG_TAG, "onBillingServiceDisconnected")
        // Reconnects at once, without a delay or a retry limit.
        connectToPlayBillingService()
    }

    /**
     * Verifies the purchased items and acknowledges the valid ones.
     */
    private fun processPurchases(newBatch: Set<Purchase>) = CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
        // Each call launches in a new scope on the IO dispatcher, and callers do not wait for it
        // to finish.
        Log.d(LOG_TAG, "processPurchases called")
        // A LinkedHashSet keeps the batch order and drops duplicates before acknowledging.
        val validPurchases = LinkedHashSet<Purchase>()
        Log.d(LOG_TAG, "processPurchases newBatch content $newBatch")
        newBatch.forEach { purchase ->
            purchase.products
            Log.d(
                LOG_TAG,
                "Processing purchase (Products: ${purchase.products}, ID: ${purchase.orderId}) has state " +
                        "${purchase.purchaseState}."
            )
            // States other than PURCHASED and PENDING match no branch, so those purchases are
            // dropped silently.
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    if (isPurchaseValid(purchase)) {
                        validPurchases += purchase
                    }
                }
                Purchase.PurchaseState.PENDING -> {
                    Log.d(
                        LOG_TAG,
                        "Received a pending purchase of Products: ${purchase.products}"
                    )
                }
            }
        }
        val validPurchaseList = validPurchases.toList()
        acknowledgePurchases(validPurchaseList)
    }

    /**
     * Acknowledges the given purchases with Google Play.
     */
    private fun acknowledgePurchases(purchasesResult: List<Purchase>) {
        purchasesResult.forEach { purchase ->
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // Each purchase gets its own callback, so purchases are saved one by one as their
            // results come in.
            playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams){
                onAcknowledgeResult(
                    purchase, it
                )
            }
        }
    }

    private fun onAcknowledgeResult(
        purchase: Purchase,
        billingResult: BillingResult
    ) {
        // USER_CANCELED and ITEM_NOT_OWNED are the only codes that keep a purchase out of
        // purchasesState.
        when (billingResult.responseCode) {
            in setOf(
                BillingClient.BillingResponseCode.USER_CANCELED,
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED
            ) -> {
                Log.w(
                    LOG_TAG,
                    "acknowledgeNonConsumablePurchasesAsync failed with response " +
                            billingResult.debugMessage + " (" + billingResult.responseCode + ")"
                )
            }
            BillingClient.BillingResponseCode.OK -> {
                savePurchase(purchase)
            }
            else -> {
                Log.d(
                    LOG_TAG,
                    "acknowledgeNonConsumablePurchasesAsync response is " +
                            billingResult.debugMessage + " (" + billingResult.responseCode + ")"
                )
                // Every other code is logged and the purchase is saved, just as for OK.
                savePurchase(purchase)
            }
        }
    }

    /**
     * Verifies the signature of the purchase locally.
     */
    private fun isPurchaseValid(purchase: Purchase): Boolean {
        // The signature is checked on the device against SignatureVerifier.publicKey over the
        // purchase's original JSON.
        return SignatureVerifier.verifyPurchase(
            SignatureVerifier.publicKey,
            purchase.originalJson,
            purchase.signature
        )
    }

    private fun savePurchase(purchase: Purchase) {
        // Copies the current set and assigns a new one, so observers get a fresh value; a purchase
        // equal to a stored one stays as a single entry.
        val mutablePurchases = (purchasesState.value ?: emptySet()).toMutableSet()
        mutablePurchases.add(purchase)
        purchasesState.value = mutablePurchases
    }

}

/**
 * Kept private to the file, so it is shared only by BillingRepository's log calls.
 */
private const val LOG_TAG = "BillingRepository"
