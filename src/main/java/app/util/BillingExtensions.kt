package app.util

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * The purchase whose products include [productId], or null when there is none.
 */
fun Iterable<Purchase>.findPurchase(productId: String): Purchase? =
    firstOrNull { productId in it.products }

/**
 * The details of [sku], or null when they are not among these.
 */
fun Iterable<SkuDetails>.findSkuDetails(sku: String): SkuDetails? =
    firstOrNull { it.sku == sku }
