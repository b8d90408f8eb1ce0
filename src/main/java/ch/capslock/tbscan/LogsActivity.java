package ch.capslock.tbscan;

import H3.l_2;

import B3.c_2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.library.activity.ActivityViewBindingDelegate;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import activitystate.ActivityStateProperties;

import trackable.api.ApiException;
import trackable.api.GeocacheApi;

import app.auth.ImageLoader;

import ch.capslock.tbkit.data.TBInfo;
import ch.capslock.tbkit.data.TBLog;
import ch.capslock.tbscan.databinding.ActivityLogsBinding;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import k3.n_2;

import results.Result;

import app.util.IntegerListBundler;
import app.util.ParcelableListBundler;

import app.collections2.B_2;
import app.collections2.G_2;
import app.collections2.r_2;
import app.collections2.s_2;
import app.collections2.v_2;

public final class LogsActivity extends TBScanAppCompatActivity {
    static final F3.h_2[] $$delegatedProperties = {G_2.e(new v_2(LogsActivity.class, "logs", "getLogs()Ljava/util/List;", 0)), G_2.e(new v_2(LogsActivity.class, "avatarURLs", "getAvatarURLs()Ljava/util/List;", 0)), G_2.e(new v_2(LogsActivity.class, "avatars", "getAvatars()Ljava/util/List;", 0)), G_2.g(new B_2(LogsActivity.class, "binding", "getBinding()Lch/capslock/tbscan/databinding/ActivityLogsBinding;", 0))
    };
    public static final LogsCompanion Companion = new LogsCompanion(null);

    private final ActivityViewBindingDelegate binding;
    private final c_2 logs;
    private final c_2 avatarURLs;
    private final c_2 avatars;
    private final j3.j_2 adapterHolder;

    public LogsActivity() {
        // The adapter is created lazily through adapterHolder on first getAdapter() call, not in
        // the constructor.
        final class AdapterFactory extends s_2 implements x3.a_2 {
            AdapterFactory() {
                super(0);
            }

            @Override
            public final LogsAdapter invoke() {
                return new LogsAdapter();
            }
        }
        adapterHolder = j3.k_2.b(new AdapterFactory());
        // avatarURLs, despite its name, holds one Integer per log: that log's index into avatars.
        logs = ActivityStateProperties.bundlerStateProperty(this, new ArrayList(), new ParcelableListBundler(), null, null, 12, null);
        avatarURLs = ActivityStateProperties.bundlerStateProperty(this, new ArrayList(), new IntegerListBundler(), null, null, 12, null);
        avatars = ActivityStateProperties.bundlerStateProperty(this, new ArrayList(), new ParcelableListBundler(), null, null, 12, null);
        binding = new ActivityViewBindingDelegate(ActivityLogsBinding.class);
    }

    public static final ActivityLogsBinding getBindingOf(LogsActivity logsActivity) {
        return logsActivity.getBinding();
    }

    public static final LogsAdapter getAdapterOf(LogsActivity logsActivity) {
        return logsActivity.getAdapter();
    }

    public static final void loadAvatarsFor(LogsActivity logsActivity) {
        logsActivity.loadAvatars();
    }

    private final ActivityLogsBinding getBinding() {
        return (ActivityLogsBinding) this.binding.getValue(this, $$delegatedProperties[3]);
    }

    private final LogsAdapter getAdapter() {
        return (LogsAdapter) this.adapterHolder.getValue();
    }

    // Loads each distinct owner avatar once; logs point into the avatar list by index.
    private final void loadAvatars() {
        // Non-empty avatars means slots and indices already exist. Running again would append a
        // second set of indices to avatarURLs.
        if (!getAvatars().isEmpty()) {
            return;
        }
        List logList = getLogs();
        Collection ownerUrls = new ArrayList(n_2.s(logList, 10));
        for (Object item : logList) {
            ownerUrls.add(((TBLog) item).getOwner().getAvatarUrl());
        }
        List avatarURLs = n_2.a0(n_2.H(ownerUrls));
        int size = avatarURLs.size();
        // One null slot per entry in the URL list, created before any load starts, so every
        // callback's set(i_, bitmap) has a slot to write into. Rows show no image until their slot
        // is filled.
        ArrayList placeholders = new ArrayList(size);
        for (int j = 0; j < size; j++) {
            placeholders.add(null);
        }
        setAvatars(placeholders);
        for(TBLog log_i : getLogs()) {
            // Example: for the URL list [A, B] and logs by A, B, A, this appends indices [0, 1,
            // 0].
            getAvatarURLs().add(Integer.valueOf(n_2.i(avatarURLs, log_i.getOwner().getAvatarUrl(), 0, 0, 6, null)));
        }

        int i = 0;
        for (Iterator it = avatarURLs.iterator(); it.hasNext(); i++) {
            final String _url = (String) it.next();
            // Captured per iteration so each callback writes to its own slot and compares against
            // its own URL.
            final int i_ = i;
            final class AvatarCallback extends s_2 implements x3.l_2 {
                AvatarCallback() {
                    super(1);
                }

                public final void onAvatarLoaded(Bitmap bitmap) {
                    getAvatars().set(i_, bitmap);

                    int si = getLogs().size();
                    // Several logs can share one owner, so every row with a matching avatar URL is
                    // refreshed, not just the first.
                    for(int si_ = 0; si_ < si; si_ ++) {
                        if(r_2.a(getLogs().get(si_).getOwner().getAvatarUrl(), _url)) {
                            getAdapter().notifyItemChanged(si_);
                        }
                    }

                }

                @Override
                public Object i(Object o) {
                    onAvatarLoaded((Bitmap) o);
                    return j3.I_2.a;
                }
            }
            ImageLoader imageLoader = ImageLoader.instance;
            String url = l_2.s(_url, "http://", "https://", false, 4, null);
            ErrorLogger errorLogger = ErrorLogger.instance;
            // ErrorLogger.instance is passed as the error handler, so a failed load only prints a
            // stack trace and its slot stays null.
            ImageLoader.loadImageDefault(imageLoader, url, 92, 92, new AvatarCallback(), errorLogger, null, 32, null);
        }
    }

    private final void loadLogsFromServer() {
        final String tbCode = getIntent().getStringExtra("INTENT_EXTRA_TBCODE_KEY");
        // Without a trackable code nothing is fetched and the progress bar stays visible.
        if (tbCode == null) {
            return;
        }
        final class TrackableResultCallback extends s_2 implements x3.l_2 {
            TrackableResultCallback() {
                super(1);
            }

            @Override
            public Object i(Object o) {
                handleResult((Result) o);
                return j3.I_2.a;
            }

            public final void handleResult(Result result) {
                final LogsActivity logsActivity = LogsActivity.this;
                if (result instanceof Result.Success) {
                    TBInfo tbInfo = (TBInfo) ((Result.Success) result).getValue();
                    List<TBLog> tmp_logs = tbInfo.getTrackableLogs();
                    // A null log list from the server keeps the logs already held.
                    logsActivity.setLogs(tmp_logs != null ? tmp_logs : logsActivity.getLogs());
                    // Logs must be set before avatars load, because avatar slots and indices are
                    // derived from them.
                    LogsActivity.loadAvatarsFor(logsActivity);
                    LogsActivity.getAdapterOf(logsActivity).notifyDataSetChanged();
                    // 8 is GONE.
                    LogsActivity.getBindingOf(logsActivity).progressBar.setVisibility(8);
                } else if (!(result instanceof Result.Failure)) {
                    throw new j3.o_2();
                }
                final LogsActivity activity = LogsActivity.this;
                if (result instanceof Result.Success) {
                    new Result.Success(((Result.Success) result).getValue());
                    return;
                }
                if (result instanceof Result.Failure) {
                    ApiException apiException = (ApiException) ((Result.Failure) result).getValue();
                    // Timeouts and lost connections swap in the placeholder layout. Any other
                    // error closes the screen.
                    if (apiException.getErrorCode() == ApiException.ErrorCode.TIMEOUT || apiException.getErrorCode() == ApiException.ErrorCode.NO_CONNECTION) {
                        activity.setContentView(R.layout.view_placeholders);
                        return;
                    }
                    activity.finish();
                    return;
                }
                throw new j3.o_2();
            }
        }
        GeocacheApi.fetchTrackableDefault(GeocacheApi.INSTANCE, tbCode, false, new TrackableResultCallback(), 2, null);
    }

    public final List<Integer> getAvatarURLs() {
        return (List<Integer>) this.avatarURLs.b(this, LogsActivity.$$delegatedProperties[1]);
    }

    public final List<Bitmap> getAvatars() {
        return (List<Bitmap>) this.avatars.b(this, LogsActivity.$$delegatedProperties[2]);
    }

    public final List<TBLog> getLogs() {
        return (List<TBLog>) this.logs.b(this, LogsActivity.$$delegatedProperties[0]);
    }

    public final void setAvatars(List<Bitmap> list) {
        this.avatars.a(this, LogsActivity.$$delegatedProperties[2], list);
    }

    public final void setLogs(List<? extends TBLog> list) {
        this.logs.a(this, LogsActivity.$$delegatedProperties[0], list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("INTENT_EXTRA_LOGS_KEY");
        if (parcelableArrayListExtra != null) {
            setLogs(n_2.k0(parcelableArrayListExtra));
        }
        // Logs passed in the intent are shown at once. Only an empty list triggers a server fetch.
        if (!getLogs().isEmpty()) {
            getBinding().progressBar.setVisibility(8);
            loadAvatars();
        } else {
            loadLogsFromServer();
        }
        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getBinding().recyclerView.setAdapter(getAdapter());
    }

    public static final class LogsCompanion {
        public LogsCompanion(y3.j_2 defaultConstructorMarker) {
            this();
        }

        private LogsCompanion() {
        }
    }

    public final class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.LogViewHolder> {

        @Override
        public void onViewRecycled(LogsAdapter.LogViewHolder ViewHolder_) {
            resetHolder(ViewHolder_);
        }

        /**
         * bindLog hides the badge but never makes it visible again, so recycling must restore the
         * badge and the default avatar.
         */
        public void resetHolder(LogsAdapter.LogViewHolder holder) {
            super.onViewRecycled(holder);
            holder.getAvatarView().setImageResource(R.drawable.login_button);
            holder.getBadgeView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onBindViewHolder(LogsAdapter.LogViewHolder viewHolder, int position) {
            bindLog(viewHolder, position);
        }

        public void bindLog(LogsAdapter.LogViewHolder viewHolder, final int position) {
            TBLog log = LogsActivity.this.getLogs().get(position);

            // Style 3 is DateFormat.SHORT, rendered in the device's default time zone.
            final DateFormat dateFormatter = DateFormat.getDateInstance(3);
            dateFormatter.setTimeZone(TimeZone.getDefault());
            viewHolder.getTitleView().setText(log.getOwner().getUsername());
            viewHolder.getDateView().setText(dateFormatter.format(log.getLogDate()));
            viewHolder.getSubtitleView().setText(log.getLogType().getLabel(LogsActivity.this));
            // With no search text, the badge is hidden and its earlier text is left unchanged.
            if (log.getSearchText() != null) {
                viewHolder.getBadgeView().setText(log.getSearchText());
            } else {
                viewHolder.getBadgeView().setVisibility(8);
            }
            // Looks up the avatar through this row's index. While loading, the slot is null and
            // the image is cleared.
            viewHolder.getAvatarView().setImageBitmap(LogsActivity.this.getAvatars().get(LogsActivity.this.getAvatarURLs().get(position).intValue()));
        }

        @Override
        public LogsAdapter.LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_log, parent, false);
            r_2.c(view);
            return new LogViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return LogsActivity.this.getLogs().size();
        }

        public final class LogViewHolder extends RecyclerView.ViewHolder {
            private ImageView avatarView;
            private TextView badgeView;
            private TextView dateView;
            private TextView subtitleView;
            private TextView titleView;

            public LogViewHolder(View itemView) {
                super(itemView);
                this.avatarView = (ImageView) itemView.findViewById(R.id.avatar);
                this.titleView = (TextView) itemView.findViewById(R.id.title);
                this.subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
                this.badgeView = (TextView) itemView.findViewById(R.id.badge);
                this.dateView = (TextView) itemView.findViewById(R.id.date);
            }

            public final ImageView getAvatarView() {
                return this.avatarView;
            }

            public final TextView getTitleView() {
                return this.titleView;
            }

            public final TextView getSubtitleView() {
                return this.subtitleView;
            }

            public final TextView getBadgeView() {
                return this.badgeView;
            }

            public final TextView getDateView() {
                return this.dateView;
            }
        }
    }
}
