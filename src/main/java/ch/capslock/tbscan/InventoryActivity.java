/*
 * Shows a list of trackables returned by GeocacheApi. One fetch, made in onCreate with the
 * argument 1, fills the shared trackables list through onTrackablesFetched, which then tells the
 * adapter to redraw. The inner adapter reads that same list for the row count and each row's name,
 * tracking number and icon. Tapping a row stores INVENTORY as the scan mode and opens
 * TrackableInfoActivity with the whole TBInfo.
 */
package ch.capslock.tbscan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.capslock.tbkit.data.TBInfo;
import ch.capslock.tbscan.databinding.ActivityInventoryBinding;
import ch.capslock.tbscan.databinding.RecyclerViewInventoryBinding;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import common.Result;
import model.ScanMode;
import preferences.ScanModeStore;
import kotlin.Unit;
import trackable.api.GeocacheApi;

/**
 * The trackables in the user's inventory, one row each; a tap opens the trackable's info.
 */
public final class InventoryActivity extends TBScanAppCompatActivity {
    private ActivityInventoryBinding binding;
    /**
     * Shared by the activity and its adapter. It is replaced as a whole only when a fetch
     * succeeds.
     */
    private final List<TBInfo> trackables = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityInventoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.inventoryList.setLayoutManager(new LinearLayoutManager(this));
        binding.inventoryList.setAdapter(new InventoryAdapter());
        // The result is cast to Result<List<TBInfo>> before onTrackablesFetched handles it.
        GeocacheApi.INSTANCE.fetchTrackables(1, result -> {
            onTrackablesFetched((Result<List<TBInfo>>) result);
            return Unit.INSTANCE;
        });
    }

    private void onTrackablesFetched(Result<List<TBInfo>> result) {
        // The progress bar is hidden after both success and failure.
        binding.progressBar.setVisibility(View.GONE);
        if (result instanceof Result.Success) {
            // Clearing before addAll replaces the old rows instead of appending to them.
            // notifyDataSetChanged then rebinds every row.
            trackables.clear();
            trackables.addAll(((Result.Success<List<TBInfo>>) result).getValue());
            binding.inventoryList.getAdapter().notifyDataSetChanged();
        } else {
            // On failure the list keeps its previous content, which is empty after the single
            // fetch in onCreate.
            Snackbar.make(binding.getRoot(), R.string.inventory_failed, Snackbar.LENGTH_LONG).show();
        }
    }

    private void openTrackable(TBInfo info) {
        Intent intent = new Intent(getBaseContext(), TrackableInfoActivity.class);
        intent.putExtra("INTENT_EXTRA_TB_INFO_KEY", info);
        // The mode is stored app-wide before the screen opens. CameraActivity reads it from the
        // same store in onCreate.
        ScanModeStore.setScanMode(getApplication(), ScanMode.INVENTORY);
        startActivity(intent);
    }

    private final class InventoryAdapter extends RecyclerView.Adapter<InventoryViewHolder> {
        @NonNull
        @Override
        public InventoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new InventoryViewHolder(RecyclerViewInventoryBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull InventoryViewHolder holder, int position) {
            // The click lambda captures this row's info, so a tap opens the trackable the row was
            // bound with.
            TBInfo info = trackables.get(position);
            holder.binding.firstTextView.setText(info.getName());
            holder.binding.secondTextView.setText(info.getTrackingNumber());
            holder.binding.roundedImageView.setImageBitmap(info.getIcon());
            holder.binding.getRoot().setOnClickListener(view -> openTrackable(info));
        }

        @Override
        public int getItemCount() {
            return trackables.size();
        }
    }

    /**
     * The holder keeps the row binding so onBindViewHolder can set the views without looking them
     * up.
     */
    private static final class InventoryViewHolder extends RecyclerView.ViewHolder {
        final RecyclerViewInventoryBinding binding;

        InventoryViewHolder(RecyclerViewInventoryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
