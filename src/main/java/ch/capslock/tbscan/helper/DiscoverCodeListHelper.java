/*
 * Stores scanned codes in a local PultusORM database file under the app's files directory and
 * reports every change with an ACTION_DATA_CHANGED local broadcast. setContext must be called
 * before first use, because both the database path and the broadcasts depend on the context. The
 * path and the database are created lazily on first access and then reused for the life of the
 * process. Code is the stored record: a code string, upper-cased by the string constructors, as
 * primary key plus a millisecond timestamp.
 */
package ch.capslock.tbscan.helper;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

import model.CodeEntry;

import ninja.sakib.pultusorm.annotations.PrimaryKey;
import ninja.sakib.pultusorm.core.PultusORM;
import ninja.sakib.pultusorm.core.PultusORMCondition;
import ninja.sakib.pultusorm.core.PultusORMUpdater;

public final class DiscoverCodeListHelper {
    public static final DiscoverCodeListHelper INSTANCE = new DiscoverCodeListHelper();
    /**
     * Must be set before any database or broadcast call; getContext throws otherwise.
     */
    public static Context appContext;
    /**
     * Both lazies are set up in the static block, and the database lazy reads the path lazy.
     */
    private static final Lazy databaseLazy;
    private static final Lazy dbPathLazy;

    @Keep
    public static final class Code {

        @PrimaryKey
        private String code;
        /**
         * Milliseconds since the epoch; defaults to the creation time.
         */
        private long date;

        public Code(String code) {
            Intrinsics.checkNotNullParameter(code, "code");
            this.code = "";
            this.date = new Date().getTime();
            // Locale.ROOT keeps upper-casing independent of the device language, so "i" maps to
            // "I" in every locale.
            String upperCode = code.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCode, "toUpperCase(...)");
            this.code = upperCode;
            this.date = new Date().getTime();
        }

        public final String getCode() {
            return this.code;
        }

        public final long getDate() {
            return this.date;
        }

        public final void setCode(String code) {
            Intrinsics.checkNotNullParameter(code, "<set-?>");
            this.code = code;
        }

        public final void setDate(long date) {
            this.date = date;
        }

        public final Date getDateAsDate() {
            return new Date(this.date);
        }

        public Code(String code, Date date) {
            Intrinsics.checkNotNullParameter(code, "code");
            Intrinsics.checkNotNullParameter(date, "date");
            this.code = "";
            this.date = new Date().getTime();
            String upperCode = code.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCode, "toUpperCase(...)");
            this.code = upperCode;
            this.date = date.getTime();
        }

        public Code(CodeEntry scannedCode) {
            Intrinsics.checkNotNullParameter(scannedCode, "c");
            this.code = "";
            this.date = new Date().getTime();
            // Takes the entry's code as it is, without upper-casing, unlike the string
            // constructors.
            this.code = scannedCode.getCode();
            this.date = scannedCode.getDate().getTime();
        }

        public Code(String code, long date) {
            Intrinsics.checkNotNullParameter(code, "code");
            this.code = "";
            this.date = new Date().getTime();
            String upperCode = code.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCode, "toUpperCase(...)");
            this.code = upperCode;
            this.date = date;
        }

        /**
         * Empty instance used as the table template for find, delete, drop and update.
         */
        public Code() {
            this.code = "";
            this.date = new Date().getTime();
        }
    }

    private static String computeDbPath() {
        try {
            DiscoverCodeListHelper discoverCodeListHelper = INSTANCE;
            // Uses the canonical path of the files directory and falls back to the absolute path
            // if it is null; an IOException from getCanonicalPath is rethrown unchecked.
            String canonicalPath = discoverCodeListHelper.getContext().getFilesDir().getCanonicalPath();
            if (canonicalPath == null) {
                canonicalPath = discoverCodeListHelper.getContext().getFilesDir().getAbsolutePath();
            }
            Intrinsics.checkNotNull(canonicalPath);
            return canonicalPath;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static PultusORM createDatabase() {
        // Opens the database in the files directory; the first call fixes the path for the rest of
        // the process.
        return new PultusORM("discover_code_list.db", INSTANCE.getDbPath());
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private DiscoverCodeListHelper() {
    }

    static {
        dbPathLazy = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return DiscoverCodeListHelper.computeDbPath();
            }
        });
        databaseLazy = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return DiscoverCodeListHelper.createDatabase();
            }
        });
    }

    private final PultusORM getDatabase() {
        return (PultusORM) databaseLazy.getValue();
    }

    private final String getDbPath() {
        return (String) dbPathLazy.getValue();
    }

    private final void notifyDataChanged() {
        // Each method that changes data ends with this call, so receivers registered for the
        // action can reload.
        LocalBroadcastHelper.INSTANCE.sendBroadcast(getContext(), new Intent("ACTION_DATA_CHANGED"));
    }

    public final void save(Code code) {
        Intrinsics.checkNotNullParameter(code, "code");
        getDatabase().save(code);
        notifyDataChanged();
    }

    public final void saveCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        getDatabase().save(new Code(code));
        notifyDataChanged();
    }

    public final void saveCodeAt(String code, Date date) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(date, "date");
        getDatabase().save(new Code(code, date));
        notifyDataChanged();
    }

    public final List<Code> listCodes() {
        // Rows that find returns for the Code table are filtered to Code instances and sorted
        // oldest first with CodeDateComparator.
        Iterable codes = CollectionsKt.toList(getDatabase().find(new Code()));
        Collection arrayList = new ArrayList();
        for (Object obj : codes) {
            if (obj instanceof Code) {
                arrayList.add(obj);
            }
        }
        return CollectionsKt.sortedWith(arrayList, new CodeDateComparator());
    }

    public final Context getContext() {
        Context context = appContext;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        // Unreachable: the call above always throws.
        return null;
    }

    public final void delete(Code code) {
        Intrinsics.checkNotNullParameter(code, "code");
        // Both date and code must match, so a Code whose date differs from the stored one deletes
        // nothing.
        PultusORMCondition condition = new PultusORMCondition.Builder().eq("date", Long.valueOf(code.getDate())).and().eq("code", code.getCode()).build();
        getDatabase().delete(new Code(), condition);
        notifyDataChanged();
    }

    public final void dropAll() {
        // Drops the whole Code table.
        getDatabase().drop(new Code());
        notifyDataChanged();
    }

    public final void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        appContext = context;
    }

    public final void updateDate(String code, Date date) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(date, "date");
        // Sets the date of every row with this code to the given time in milliseconds.
        PultusORMCondition condition = new PultusORMCondition.Builder().eq("code", code).build();
        PultusORMUpdater updater = new PultusORMUpdater.Builder().set("date", date.getTime()).condition(condition).build();
        getDatabase().update(new Code(), updater);
        notifyDataChanged();
    }
}
