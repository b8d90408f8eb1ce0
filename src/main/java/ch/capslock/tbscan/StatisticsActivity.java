package ch.capslock.tbscan;

import android.os.Bundle;
import android.text.format.DateFormat;

import app.storage.AppSettings;

import ch.capslock.tbscan.databinding.ActivityStatisticsBinding;

/**
 * Numbers of scans and logs since the last reset, with a button to reset them.
 */
public final class StatisticsActivity extends TBScanAppCompatActivity {
    private ActivityStatisticsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityStatisticsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Counting starts with the first visit when no reset date was recorded yet.
        AppSettings.UsageStatistics.INSTANCE.ensureResetDate();
        binding.resetButton.setOnClickListener(view -> {
            AppSettings.UsageStatistics.INSTANCE.resetStatistics();
            showStatistics();
        });
        showStatistics();
    }

    private void showStatistics() {
        AppSettings.UsageStatistics statistics = AppSettings.UsageStatistics.INSTANCE;
        binding.valueText.setText(String.valueOf(statistics.getNumberOfScans()));
        binding.valueView.setText(String.valueOf(statistics.getNumberOfLogs()));
        String since = DateFormat.getDateFormat(this).format(statistics.getLastResetDate());
        binding.footerText.setText(getString(R.string.statistics_since, since));
    }
}
