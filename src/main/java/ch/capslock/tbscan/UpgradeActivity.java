/*
 * Shows the upgrade screen: the buy button carries the store's price for the product id from
 * BillingRepository.ProductIds and starts the purchase flow when tapped. showPrice sets the button
 * from the sku details. It runs once at creation with the value held now, then again on each
 * change of the sku details and of the purchases, so the label follows whatever the repository
 * delivers later. On an emulator, as DeviceCheck reports it, the button is disabled with the owned
 * text whatever the store says.
 */
package ch.capslock.tbscan;

import android.os.Bundle;

import app.license.BillingRepository;
import app.license.DeviceCheck;
import app.util.BillingExtensionsKt;

import ch.capslock.tbscan.databinding.ActivityUpgradeBinding;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * Offers the pro upgrade at the store's price and starts the store's purchase flow.
 */
public final class UpgradeActivity extends TBScanAppCompatActivity {
    private ActivityUpgradeBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before the listeners are set and before showPrice runs, since
        // each of them reads it.
        binding = ActivityUpgradeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.cancelButton.setOnClickListener(view -> finish());
        binding.upgradeButton.setOnClickListener(view -> {
            String productId = BillingRepository.ProductIds.INSTANCE.getProductId();
            // False when the store has not delivered the product's details.
            if (!BillingRepository.INSTANCE.launchPurchaseFlowForSku(this, productId)) {
                Snackbar.make(binding.getRoot(), R.string.upgrade_unavailable, Snackbar.LENGTH_LONG).show();
            }
        });
        // Sets the button at once from the value held now; a null value means nothing has been
        // delivered yet, and it leaves the button disabled as unavailable.
        showPrice(BillingRepository.INSTANCE.getSkuDetailsState().getValue());
        BillingRepository.INSTANCE.getSkuDetailsState().observe(this, this::showPrice);
        // A change in purchases does not change the sku list, so this re-reads the held sku
        // details and redraws the button with them.
        BillingRepository.INSTANCE.getPurchasesState().observe(this, purchases -> showPrice(BillingRepository.INSTANCE.getSkuDetailsState().getValue()));
    }

    private void showPrice(List<SkuDetails> skuDetails) {
        if (DeviceCheck.INSTANCE.isEmulator()) {
            binding.upgradeButton.setText(R.string.upgrade_owned);
            binding.upgradeButton.setEnabled(false);
            return;
        }
        // Null when the list is null or when findSkuDetails yields nothing for the product id;
        // either way the button is disabled below.
        SkuDetails details = skuDetails == null ? null : BillingExtensionsKt.findSkuDetails(skuDetails, BillingRepository.ProductIds.INSTANCE.getProductId());
        if (details == null) {
            binding.upgradeButton.setText(R.string.upgrade_unavailable);
            binding.upgradeButton.setEnabled(false);
        } else {
            // The store's price string fills the format argument of the upgrade_buy text.
            binding.upgradeButton.setText(getString(R.string.upgrade_buy, details.getPrice()));
            binding.upgradeButton.setEnabled(true);
        }
    }
}
