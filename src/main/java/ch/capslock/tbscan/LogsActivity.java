/*
 * Lists a trackable's logs. Each row shows the owner's name, a short date, the log type label, an
 * optional badge text and the owner's avatar. Logs come from the INTENT_EXTRA_LOGS_KEY extra. If
 * that gives none, they are fetched by the code in INTENT_EXTRA_TBCODE_KEY. The logs, avatarURLs
 * and avatars lists are bundled state properties, and the adapter reads all three. avatarURLs
 * holds, for each log, an index into avatars, so loadAvatars must rebuild it whenever logs change
 * and before rows bind. Each avatar loads asynchronously into its slot and refreshes every row
 * that uses it.
 */
package ch.capslock.tbscan;

import kotlin.text.StringsKt;

import kotlin.properties.ReadWriteProperty;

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

import app.activitystate.ActivityExtensionsKt;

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

import kotlin.collections.CollectionsKt;

import common.Result;

import app.util.IntegerListBundler;
import app.util.ListDataBundler;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

public final class LogsActivity extends TBScanAppCompatActivity {
    /**
     * In order: logs, avatarURLs, avatars and binding. Each getter and setter passes the entry at
     * its own index.
     */
    static final kotlin.reflect.KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(LogsActivity.class, "logs", "getLogs()Ljava/util/List;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(LogsActivity.class, "avatarURLs", "getAvatarURLs()Ljava/util/List;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(LogsActivity.class, "avatars", "getAvatars()Ljava/util/List;", 0)), Reflection.property1(new PropertyReference1Impl(LogsActivity.class, "binding", "getBinding()Lch/capslock/tbscan/databinding/ActivityLogsBinding;", 0))
    };
    public static final LogsCompanion Companion = new LogsCompanion(null);

    private final ActivityViewBindingDelegate binding;
    private final ReadWriteProperty logs;
    private final ReadWriteProperty avatarURLs;
    private final ReadWriteProperty avatars;
    /**
     * Creates the single LogsAdapter on first getAdapter call, so every later call returns the
     * same instance.
     */
    private final kotlin.Lazy adapterHolder;

    public LogsActivity() {
        final class AdapterFactory extends Lambda implements kotlin.jvm.functions.Function0 {
            AdapterFactory() {
                super(0);
            }

            @Override
            public final LogsAdapter invoke() {
                return new LogsAdapter();
            }
        }
        adapterHolder = kotlin.LazyKt.lazy(new AdapterFactory());
        // Each state property starts as an empty ArrayList.
        logs = ActivityExtensionsKt.bundledStateProperty$default(this, new ArrayList(), new ListDataBundler(), null, null, 12, null);
        avatarURLs = ActivityExtensionsKt.bundledStateProperty$default(this, new ArrayList(), new IntegerListBundler(), null, null, 12, null);
        avatars = ActivityExtensionsKt.bundledStateProperty$default(this, new ArrayList(), new ListDataBundler(), null, null, 12, null);
        binding = new ActivityViewBindingDelegate(ActivityLogsBinding.class);
    }

    /**
     * Static bridges let the local callback classes reach private members.
     */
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
        // Avatars without an empty slot are all loaded. Otherwise, e.g. after a rotation during
        // loading, the slots and indices are made anew and every avatar loads again.
        if (!getAvatars().isEmpty() && !getAvatars().contains(null)) {
            return;
        }
        // Owner URLs in log order, duplicates kept.
        List logList = getLogs();
        Collection ownerUrls = new ArrayList(logList.size());
        for (Object item : logList) {
            ownerUrls.add(((TBLog) item).getOwner().getAvatarUrl());
        }
        // Keeps first-occurrence order. For example, logs by owners A, B, A give the URL list [a,
        // b] and later the indices [0, 1, 0].
        List avatarURLs = CollectionsKt.distinct(ownerUrls);
        int size = avatarURLs.size();
        // One null slot per entry in the URL list, created before any load starts, so every
        // callback's set(slot, bitmap) has a slot to write into. Rows show no image until their slot
        // is filled.
        ArrayList placeholders = new ArrayList(size);
        for (int j = 0; j < size; j++) {
            placeholders.add(null);
        }
        setAvatars(placeholders);
        // Cleared and refilled with one index per log. Each indexOf finds its URL, because the URL
        // list was built from these same logs.
        getAvatarURLs().clear();
        for (TBLog log : getLogs()) {
            getAvatarURLs().add(Integer.valueOf(avatarURLs.indexOf(log.getOwner().getAvatarUrl())));
        }

        int i = 0;
        for (Iterator it = avatarURLs.iterator(); it.hasNext(); i++) {
            final String avatarUrl = (String) it.next();
            // A final copy of the loop counter, so each callback writes its own slot.
            final int slot = i;
            final class AvatarCallback extends Lambda implements kotlin.jvm.functions.Function1 {
                AvatarCallback() {
                    super(1);
                }

                /**
                 * Several logs can share an owner, so every row whose owner URL matches is
                 * refreshed, not just one.
                 */
                public final void onAvatarLoaded(Bitmap bitmap) {
                    getAvatars().set(slot, bitmap);

                    int logCount = getLogs().size();
                    for (int index = 0; index < logCount; index++) {
                        if(Intrinsics.areEqual(getLogs().get(index).getOwner().getAvatarUrl(), avatarUrl)) {
                            getAdapter().notifyItemChanged(index);
                        }
                    }

                }

                @Override
                public Object invoke(Object o) {
                    onAvatarLoaded((Bitmap) o);
                    return kotlin.Unit.INSTANCE;
                }
            }
            ImageLoader imageLoader = ImageLoader.instance;
            String url = GeocacheApi.INSTANCE.getLocalServer() != null ? avatarUrl : StringsKt.replace(avatarUrl, "http://", "https://", false);
            ErrorLogger errorLogger = ErrorLogger.instance;
            // Requests a 92 by 92 image. On failure ErrorLogger prints the error, and the slot
            // stays null, so the next loadAvatars call reloads every avatar.
            ImageLoader.loadImageWithDefaults$default(imageLoader, url, 92, 92, new AvatarCallback(), errorLogger, null, 32, null);
        }
    }

    private final void loadLogsFromServer() {
        // Without a code nothing is fetched and the list stays empty.
        final String tbCode = getIntent().getStringExtra("INTENT_EXTRA_TBCODE_KEY");
        if (tbCode == null) {
            return;
        }
        final class TrackableResultCallback extends Lambda implements kotlin.jvm.functions.Function1 {
            TrackableResultCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                handleResult((Result) o);
                return kotlin.Unit.INSTANCE;
            }

            /**
             * On success the fetched logs are shown. A type other than Success or Failure throws
             * NoWhenBranchMatchedException.
             */
            public final void handleResult(Result result) {
                final LogsActivity logsActivity = LogsActivity.this;
                if (result instanceof Result.Success) {
                    TBInfo tbInfo = (TBInfo) ((Result.Success) result).getValue();
                    List<TBLog> fetchedLogs = tbInfo.getTrackableLogs();
                    // A null log list from the server keeps whatever logs are already held.
                    logsActivity.setLogs(fetchedLogs != null ? fetchedLogs : logsActivity.getLogs());
                    // Indices are rebuilt before notifyDataSetChanged, so bindLog never reads an
                    // index list shorter than the new logs.
                    LogsActivity.loadAvatarsFor(logsActivity);
                    LogsActivity.getAdapterOf(logsActivity).notifyDataSetChanged();
                    LogsActivity.getBindingOf(logsActivity).progressBar.setVisibility(View.GONE);
                } else if (!(result instanceof Result.Failure)) {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                final LogsActivity activity = LogsActivity.this;
                if (result instanceof Result.Success) {
                    new Result.Success(((Result.Success) result).getValue());
                    return;
                }
                if (result instanceof Result.Failure) {
                    ApiException apiException = ((Result.Failure) result).getError();
                    // Timeout or no connection replaces the whole content view with the
                    // placeholder layout; any other error closes the screen.
                    if (apiException.getErrorCode() == ApiException.ErrorCode.TIMEOUT || apiException.getErrorCode() == ApiException.ErrorCode.NO_CONNECTION) {
                        activity.setContentView(R.layout.view_placeholders);
                        return;
                    }
                    activity.finish();
                    return;
                }
                throw new kotlin.NoWhenBranchMatchedException();
            }
        }
        GeocacheApi.INSTANCE.fetchTrackable(tbCode, false, new TrackableResultCallback());
    }

    /**
     * Despite the name, each element is a position in getAvatars(), one per log.
     */
    public final List<Integer> getAvatarURLs() {
        return (List<Integer>) this.avatarURLs.getValue(this, LogsActivity.$$delegatedProperties[1]);
    }

    public final List<Bitmap> getAvatars() {
        return (List<Bitmap>) this.avatars.getValue(this, LogsActivity.$$delegatedProperties[2]);
    }

    public final List<TBLog> getLogs() {
        return (List<TBLog>) this.logs.getValue(this, LogsActivity.$$delegatedProperties[0]);
    }

    public final void setAvatars(List<Bitmap> list) {
        this.avatars.setValue(this, LogsActivity.$$delegatedProperties[2], list);
    }

    public final void setLogs(List<? extends TBLog> list) {
        this.logs.setValue(this, LogsActivity.$$delegatedProperties[0], list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the extra into a list, so later changes to the intent's list do not reach the
        // held logs.
        ArrayList parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("INTENT_EXTRA_LOGS_KEY");
        if (parcelableArrayListExtra != null) {
            setLogs(CollectionsKt.toList(parcelableArrayListExtra));
        }
        // A non-empty list, either from the extra or restored from state, skips the server fetch.
        // An empty one triggers it.
        if (!getLogs().isEmpty()) {
            getBinding().progressBar.setVisibility(View.GONE);
            loadAvatars();
        } else {
            loadLogsFromServer();
        }
        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getBinding().recyclerView.setAdapter(getAdapter());
    }

    public static final class LogsCompanion {
        public LogsCompanion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private LogsCompanion() {
        }
    }

    public final class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.LogViewHolder> {

        @Override
        public void onViewRecycled(LogsAdapter.LogViewHolder holder) {
            // Each recycled row is reset before reuse.
            resetHolder(holder);
        }

        public void resetHolder(LogsAdapter.LogViewHolder holder) {
            // The badge is made visible again because bindLog hides it for logs without search
            // text but never re-shows it. Without this reset, a reused row would lose its badge.
            super.onViewRecycled(holder);
            holder.getAvatarView().setImageResource(R.drawable.login_button);
            holder.getBadgeView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onBindViewHolder(LogsAdapter.LogViewHolder viewHolder, int position) {
            bindLog(viewHolder, position);
        }

        public void bindLog(LogsAdapter.LogViewHolder viewHolder, final int position) {
            // Position p reads log p, then index getAvatarURLs()[p], then that avatar. A
            // still-null slot gives setImageBitmap(null).
            TBLog log = LogsActivity.this.getLogs().get(position);

            // Short style, rendered in the device's default time zone.
            final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
            // The device's default zone is read again on each bind.
            dateFormatter.setTimeZone(TimeZone.getDefault());
            viewHolder.getTitleView().setText(log.getOwner().getUsername());
            viewHolder.getDateView().setText(dateFormatter.format(log.getLogDate()));
            viewHolder.getSubtitleView().setText(log.getLogType().getLabel(LogsActivity.this));
            if (log.getSearchText() != null) {
                viewHolder.getBadgeView().setText(log.getSearchText());
            } else {
                viewHolder.getBadgeView().setVisibility(View.GONE);
            }
            viewHolder.getAvatarView().setImageBitmap(LogsActivity.this.getAvatars().get(LogsActivity.this.getAvatarURLs().get(position).intValue()));
        }

        @Override
        public LogsAdapter.LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Not attached here; RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_log, parent, false);
            Intrinsics.checkNotNull(view);
            return new LogViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Row count follows the logs list, so avatarURLs must be at least as long.
            return LogsActivity.this.getLogs().size();
        }

        /**
         * Looks up the five child views once per inflated row; binds then reuse them.
         */
        public final class LogViewHolder extends RecyclerView.ViewHolder {
            private ImageView avatarView;
            private TextView badgeView;
            private TextView dateView;
            private TextView subtitleView;
            private TextView titleView;

            public LogViewHolder(View itemView) {
                super(itemView);
                this.avatarView = itemView.findViewById(R.id.avatar);
                this.titleView = itemView.findViewById(R.id.title);
                this.subtitleView = itemView.findViewById(R.id.subtitle);
                this.badgeView = itemView.findViewById(R.id.badge);
                this.dateView = itemView.findViewById(R.id.date);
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
