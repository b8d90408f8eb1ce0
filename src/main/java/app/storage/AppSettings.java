/*
 * Keeps the app's persisted state in singleton objects, each grouping related values: update and
 * first-run state, a cached log text, user options, store-review bookkeeping, a user profile with
 * an avatar image, usage counters and OAuth tokens. Most values go through PrefsStore delegates,
 * and the Settings, Log, Statistics and OAuth stores are each built lazily from the static
 * appContext. PreferenceSettings reads the default SharedPreferences instead, and the avatar is a
 * file in the app's private storage. Every store factory calls checkNotNull on appContext, so
 * setAppContext must run before the first use of any nested object. Objects that build delegates
 * in their static initializers fail at class load if it has not, which Java reports as an
 * ExceptionInInitializerError.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Set;

import app.auth.PrefsStore;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

/**
 * Singleton holder whose only state is the static appContext, read by every store factory the
 * first time its lazy value is requested.
 */
public final class AppSettings {

    public static final AppSettings INSTANCE = new AppSettings();

    /**
     * Null until setAppContext is called; each store factory below throws a NullPointerException
     * through checkNotNull if it is still null on first use.
     */
    private static Context appContext;

    /**
     * Lazy, so the Settings store is created on the first getSettingsStore call and not when
     * AppSettings loads; kotlin.lazy without a mode argument is synchronized, so concurrent first
     * callers get the same store.
     */
    private static final Lazy settingsStore$delegate = LazyKt.lazy(new Function0() {
        @Override
        public final Object invoke() {
            return AppSettings.settingsStore_delegate$lambda$0();
        }
    });

    private AppSettings() {
    }

    /**
     * UpdateState, StoreReviewState and UserProfile all keep their keys in this one Settings
     * store, so key names must stay distinct across the three objects.
     */
    private final PrefsStore getSettingsStore() {
        return (PrefsStore) settingsStore$delegate.getValue();
    }

    public final Context getAppContext() {
        return appContext;
    }

    /**
     * Must be called before any nested settings object is first touched; setting a different
     * context later does not rebuild stores already created, because each lazy keeps its first
     * value.
     */
    public final void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Update and licensing values, all kept in the shared Settings store.
     */
    public static final class UpdateState {
        /**
         * Property metadata handed to the delegates; each getter and setter pair uses a fixed
         * index into this array, for example index 3 for activatedLicenceKeys, so reordering the
         * array without the indices pairs a delegate with the wrong property.
         */
        static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(UpdateState.class, "lastAppVersion", "getLastAppVersion()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UpdateState.class, "updateActivityNumDisplayed", "getUpdateActivityNumDisplayed()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UpdateState.class, "updateActivityLastDisplayed", "getUpdateActivityLastDisplayed()J", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UpdateState.class, "activatedLicenceKeys", "getActivatedLicenceKeys()Ljava/util/Set;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UpdateState.class, "isFirstRun", "isFirstRun()Z", 0))};
        public static final UpdateState INSTANCE = new UpdateState();
        /**
         * These initializers run in textual order at class load, after INSTANCE, and each one
         * forces the Settings store into being, so loading UpdateState before setAppContext fails.
         */
        private static final PrefsStore.DefaultPref lastAppVersion$delegate = AppSettings.INSTANCE.getSettingsStore().stringPref("lastAppVersion", "0");
        private static final PrefsStore.DefaultPref updateActivityNumDisplayed$delegate = AppSettings.INSTANCE.getSettingsStore().intPref("updateActivityNumDisplayed", 0);
        private static final PrefsStore.DefaultPref updateActivityLastDisplayed$delegate = AppSettings.INSTANCE.getSettingsStore().longPref("updateActivityLastDisplayed", 0L);
        /**
         * The stored key is activeLicenceKeys, not the property name; any other reader of these
         * preferences must use the key as written here.
         */
        private static final PrefsStore.DefaultPref activatedLicenceKeys$delegate = AppSettings.INSTANCE.getSettingsStore().stringSetPref("activeLicenceKeys", new java.util.HashSet());
        private static final PrefsStore.DefaultPref isFirstRun$delegate = AppSettings.INSTANCE.getSettingsStore().booleanPref("isFirstRun", true);

        /**
         * Log text cached in its own Log store, a separate preferences file from Settings.
         */
        public static final class LogCache {
            static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(LogCache.class, "logActivityText", "getLogActivityText()Ljava/lang/String;", 0))};
            public static final LogCache INSTANCE = new LogCache();
            private static final Lazy logStore$delegate = LazyKt.lazy(new Function0() {
                @Override
                public final Object invoke() {
                    return AppSettings.UpdateState.LogCache.logStore_delegate$lambda$0();
                }
            });
            /**
             * INSTANCE and logStore$delegate are assigned above this line; the delegate is built
             * through INSTANCE.getLogStore(), which would dereference a null field if these
             * statics were reordered.
             */
            private static final PrefsStore.DefaultPref cachedLogText$delegate = INSTANCE.getLogStore().stringPref("cachedLogText", "");

            private LogCache() {
            }

            private final PrefsStore getLogStore() {
                return (PrefsStore) logStore$delegate.getValue();
            }

            public final String getCachedLogText() {
                return (String) cachedLogText$delegate.getValue(this, $$delegatedProperties[0]);
            }

            public final void setCachedLogText(String value) {
                // checkNotNullParameter throws on null, so a null text cannot be cached; pass an
                // empty string for none.
                Intrinsics.checkNotNullParameter(value, "<set-?>");
                cachedLogText$delegate.setValue(this, $$delegatedProperties[0], value);
            }

            /**
             * Factory for the Log store, with the same appContext precondition as the Settings
             * store.
             */
            static final PrefsStore logStore_delegate$lambda$0() {
                Context context = AppSettings.INSTANCE.getAppContext();
                Intrinsics.checkNotNull(context);
                return new PrefsStore(context, "Log");
            }
        }

        private UpdateState() {
        }

        public final String getLastAppVersion() {
            return (String) lastAppVersion$delegate.getValue(this, $$delegatedProperties[0]);
        }

        public final void setLastAppVersion(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            lastAppVersion$delegate.setValue(this, $$delegatedProperties[0], value);
        }

        /**
         * Delegate values come back as boxed objects, hence the Number cast followed by unboxing;
         * the same pattern holds for every numeric getter in this file.
         */
        public final int getUpdateActivityNumDisplayed() {
            return ((Number) updateActivityNumDisplayed$delegate.getValue(this, $$delegatedProperties[1])).intValue();
        }

        public final void setUpdateActivityNumDisplayed(int value) {
            updateActivityNumDisplayed$delegate.setValue(this, $$delegatedProperties[1], Integer.valueOf(value));
        }

        public final long getUpdateActivityLastDisplayed() {
            return ((Number) updateActivityLastDisplayed$delegate.getValue(this, $$delegatedProperties[2])).longValue();
        }

        /**
         * Takes a raw long, unlike the time properties of StoreReviewState and UsageStatistics,
         * which are wrapped in Date by their public accessors.
         */
        public final void setUpdateActivityLastDisplayed(long value) {
            updateActivityLastDisplayed$delegate.setValue(this, $$delegatedProperties[2], Long.valueOf(value));
        }

        public final Set getActivatedLicenceKeys() {
            return (Set) activatedLicenceKeys$delegate.getValue(this, $$delegatedProperties[3]);
        }

        /**
         * Null is rejected before it reaches the delegate; an empty set is the way to record that
         * no keys are active.
         */
        public final void setActivatedLicenceKeys(Set set) {
            Intrinsics.checkNotNullParameter(set, "<set-?>");
            activatedLicenceKeys$delegate.setValue(this, $$delegatedProperties[3], set);
        }

        public final boolean isFirstRun() {
            return ((Boolean) isFirstRun$delegate.getValue(this, $$delegatedProperties[4])).booleanValue();
        }

        public final void setFirstRun(boolean value) {
            isFirstRun$delegate.setValue(this, $$delegatedProperties[4], Boolean.valueOf(value));
        }
    }

    /**
     * Reads user options from the default SharedPreferences; it has no setters, and each getter
     * passes its own fallback for a missing key.
     */
    public static final class PreferenceSettings {
        public static final PreferenceSettings INSTANCE = new PreferenceSettings();
        /**
         * Lazy, and nothing in this class's initialization calls getPrefs, so loading
         * PreferenceSettings needs no context; a missing appContext only shows at the first getter
         * call.
         */
        private static final Lazy prefs$delegate = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return AppSettings.PreferenceSettings.prefs_delegate$lambda$0();
            }
        });

        private PreferenceSettings() {
        }

        private final SharedPreferences getPrefs() {
            return (SharedPreferences) prefs$delegate.getValue();
        }

        public final boolean isAcousticFeedback() {
            // False when the key is missing.
            return getPrefs().getBoolean("pref_acoustic_feedback", false);
        }

        public final String getExportEmail() {
            // checkNotNull throws if getString yields null; a stored value equal to the one
            // literal address compared below is reported as an empty string, so callers see it as
            // no address.
            String string = getPrefs().getString("pref_export_email", "");
            Intrinsics.checkNotNull(string);
            return !Intrinsics.areEqual(string, "lorem@ipsum.com") ? string : "";
        }

        public final String getExportSeparator() {
            // The option is stored as text such as "2"; toIntOrNull turns non-numeric text into
            // null, which falls back to index 0.
            String string = getPrefs().getString("pref_export_separator", "0");
            Intrinsics.checkNotNull(string);
            Integer intOrNull = StringsKt.toIntOrNull(string);
            int separatorIndex = intOrNull != null ? intOrNull.intValue() : 0;
            // Index 0 gives a newline, 1 a space, 2 "; ", 3 ", ", and any other number also a
            // newline; for example a stored "3" yields ", " and a stored "abc" becomes 0 and
            // yields a newline.
            return separatorIndex != 0 ? separatorIndex != 1 ? separatorIndex != 2 ? separatorIndex != 3 ? "\n" : ", " : "; " : " " : "\n";
        }

        public final boolean isSaveImages() {
            return getPrefs().getBoolean("pref_save_images", false);
        }

        public final boolean isSendScanData() {
            // Unlike the other flags here, this one is true when the key is missing.
            return getPrefs().getBoolean("pref_send_scan_data", true);
        }

        /**
         * Factory for the default preferences; appContext must be set by the time the first getter
         * runs.
         */
        static final SharedPreferences prefs_delegate$lambda$0() {
            Context context = AppSettings.INSTANCE.getAppContext();
            Intrinsics.checkNotNull(context);
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Store-review bookkeeping in the Settings store; both dates are kept as epoch milliseconds
     * and converted to and from Date by the public accessors.
     */
    public static final class StoreReviewState {
        static final KProperty[] $$delegatedProperties;
        public static final StoreReviewState INSTANCE;
        private static final PrefsStore.DefaultPref currentVersion$delegate;
        private static final PrefsStore.DefaultPref currentVersionInteractions$delegate;
        private static final PrefsStore.DefaultPref lastPromptedDate$delegate;
        private static final PrefsStore.DefaultPref lastReviewedVersion$delegate;
        private static final PrefsStore.DefaultPref startDate$delegate;

        private StoreReviewState() {
        }

        static {
            // Assignments in this block run in order, INSTANCE and the property array first, and
            // each delegate builds the Settings store, so appContext must already be set when this
            // class loads.
            INSTANCE = new StoreReviewState();
            $$delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(StoreReviewState.class, "lastPromptedLong", "getLastPromptedLong()J", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(StoreReviewState.class, "startDateLong", "getStartDateLong()J", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(StoreReviewState.class, "lastReviewedVersion", "getLastReviewedVersion()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(StoreReviewState.class, "currentVersion", "getCurrentVersion()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(StoreReviewState.class, "currentVersionInteractions", "getCurrentVersionInteractions()I", 0))};
            // Keys carry a storeReview prefix, which keeps them apart from the other objects' keys
            // in the shared Settings store.
            lastPromptedDate$delegate = AppSettings.INSTANCE.getSettingsStore().longPref("storeReviewLastPromptedDate", 0L);
            startDate$delegate = AppSettings.INSTANCE.getSettingsStore().longPref("storeReviewStartDate", 0L);
            lastReviewedVersion$delegate = AppSettings.INSTANCE.getSettingsStore().stringPref("storeReviewLastReviewedVersion", "");
            currentVersion$delegate = AppSettings.INSTANCE.getSettingsStore().stringPref("storeReviewCurrentVersion", "");
            currentVersionInteractions$delegate = AppSettings.INSTANCE.getSettingsStore().intPref("storeReviewCurrentVersionInteractions", 0);
        }

        private final long getLastPromptedLong() {
            return ((Number) lastPromptedDate$delegate.getValue(this, $$delegatedProperties[0])).longValue();
        }

        private final void setLastPromptedLong(long value) {
            lastPromptedDate$delegate.setValue(this, $$delegatedProperties[0], Long.valueOf(value));
        }

        /**
         * A stored 0 gives Date(0), the epoch, rather than null, so a caller can test getTime() ==
         * 0 to detect that no prompt was recorded.
         */
        public final Date getLastPrompted() {
            return new Date(getLastPromptedLong());
        }

        /**
         * Only getTime() is stored, in milliseconds since the epoch, so changing the Date object
         * afterwards does not change the saved value.
         */
        public final void setLastPrompted(Date date) {
            Intrinsics.checkNotNullParameter(date, "value");
            setLastPromptedLong(date.getTime());
        }

        private final long getStartDateLong() {
            return ((Number) startDate$delegate.getValue(this, $$delegatedProperties[1])).longValue();
        }

        private final void setStartDateLong(long value) {
            startDate$delegate.setValue(this, $$delegatedProperties[1], Long.valueOf(value));
        }

        /**
         * Same conversion as getLastPrompted: a stored 0 yields the epoch date.
         */
        public final Date getStartDate() {
            return new Date(getStartDateLong());
        }

        public final void setStartDate(Date date) {
            Intrinsics.checkNotNullParameter(date, "value");
            setStartDateLong(date.getTime());
        }

        public final String getLastReviewedVersion() {
            return (String) lastReviewedVersion$delegate.getValue(this, $$delegatedProperties[2]);
        }

        public final void setLastReviewedVersion(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            lastReviewedVersion$delegate.setValue(this, $$delegatedProperties[2], value);
        }

        public final String getCurrentVersion() {
            return (String) currentVersion$delegate.getValue(this, $$delegatedProperties[3]);
        }

        public final void setCurrentVersion(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            currentVersion$delegate.setValue(this, $$delegatedProperties[3], value);
        }

        /**
         * Plain counter with no increment helper, so callers update it by reading, adding and
         * calling the setter.
         */
        public final int getCurrentVersionInteractions() {
            return ((Number) currentVersionInteractions$delegate.getValue(this, $$delegatedProperties[4])).intValue();
        }

        public final void setCurrentVersionInteractions(int value) {
            currentVersionInteractions$delegate.setValue(this, $$delegatedProperties[4], Integer.valueOf(value));
        }
    }

    /**
     * Profile values in the Settings store plus an avatar image kept in the private app file
     * avatar.jpg.
     */
    public static final class UserProfile {
        static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserProfile.class, "userName", "getUserName()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserProfile.class, "referenceCode", "getReferenceCode()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UserProfile.class, "findCount", "getFindCount()I", 0))};
        public static final UserProfile INSTANCE = new UserProfile();
        private static final PrefsStore.DefaultPref userName$delegate = AppSettings.INSTANCE.getSettingsStore().stringPref("userName", "");
        private static final PrefsStore.DefaultPref referenceCode$delegate = AppSettings.INSTANCE.getSettingsStore().stringPref("userReferenceCode", "");
        /**
         * Stored under userTBFindCount, not under the property name.
         */
        private static final PrefsStore.DefaultPref findCount$delegate = AppSettings.INSTANCE.getSettingsStore().intPref("userTBFindCount", 0);

        private UserProfile() {
        }

        public final String getUserName() {
            return (String) userName$delegate.getValue(this, $$delegatedProperties[0]);
        }

        public final void setUserName(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            userName$delegate.setValue(this, $$delegatedProperties[0], value);
        }

        public final String getReferenceCode() {
            return (String) referenceCode$delegate.getValue(this, $$delegatedProperties[1]);
        }

        public final void setReferenceCode(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            referenceCode$delegate.setValue(this, $$delegatedProperties[1], value);
        }

        public final int getFindCount() {
            return ((Number) findCount$delegate.getValue(this, $$delegatedProperties[2])).intValue();
        }

        public final void setFindCount(int value) {
            findCount$delegate.setValue(this, $$delegatedProperties[2], Integer.valueOf(value));
        }

        /**
         * Returns null when appContext is unset, when the file does not exist (openFileInput
         * throws FileNotFoundException, caught below), or when the data cannot be decoded, in
         * which case decodeStream itself returns null.
         */
        public final Bitmap getAvatar() {
            try {
                AppSettings appSettings = AppSettings.INSTANCE;
                if (appSettings.getAppContext() != null) {
                    Context appContext = appSettings.getAppContext();
                    Intrinsics.checkNotNull(appContext);
                    FileInputStream fileInputStream = appContext.openFileInput("avatar.jpg");
                    Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
                    fileInputStream.close();
                    return bitmap;
                }
                return null;
            } catch (Exception e) {
                // Every failure is printed and turned into null, so a caller cannot tell a missing
                // avatar from a read error.
                e.printStackTrace();
                return null;
            }
        }

        // A null bitmap deletes the stored avatar
        public final void setAvatar(Bitmap bitmap) {
            // With no appContext the call does nothing and reports nothing.
            try {
                AppSettings appSettings = AppSettings.INSTANCE;
                if (appSettings.getAppContext() != null) {
                    if (bitmap == null) {
                        Context appContext = appSettings.getAppContext();
                        Intrinsics.checkNotNull(appContext);
                        // deleteFile returns false when there is no file; the result is ignored,
                        // so clearing an absent avatar has no effect.
                        appContext.deleteFile("avatar.jpg");
                    } else {
                        Context appContext2 = appSettings.getAppContext();
                        Intrinsics.checkNotNull(appContext2);
                        // Mode 0 is Context.MODE_PRIVATE, which truncates any existing avatar file
                        // before the new image is written.
                        FileOutputStream fileOutputStream = appContext2.openFileOutput("avatar.jpg", 0);
                        // JPEG at quality 90 on the 0 to 100 scale is lossy and keeps no alpha
                        // channel, so the bitmap read back is close to the saved one but not
                        // identical.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.close();
                    }
                }
            } catch (Exception e) {
                // Failures only print a stack trace; the method returns nothing, so a caller
                // cannot learn that the image was not saved.
                e.printStackTrace();
            }
        }
    }

    /**
     * Scan and log counters plus the time of the last reset, kept in a Statistics store of their
     * own.
     */
    public static final class UsageStatistics {
        static final KProperty[] $$delegatedProperties;
        public static final UsageStatistics INSTANCE;
        private static final PrefsStore.DefaultPref lastResetDate$delegate;
        private static final PrefsStore.DefaultPref numberOfLogs$delegate;
        private static final PrefsStore.DefaultPref numberOfScans$delegate;
        private static final Lazy store$delegate;

        private UsageStatistics() {
        }

        static {
            // store$delegate must be assigned before the three pref calls below, since
            // INSTANCE.getStore() reads it; those calls then force the Statistics store into being
            // at class load.
            INSTANCE = new UsageStatistics();
            $$delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(UsageStatistics.class, "numberOfScans", "getNumberOfScans()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UsageStatistics.class, "numberOfLogs", "getNumberOfLogs()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(UsageStatistics.class, "lastResetDateLong", "getLastResetDateLong()J", 0))};
            store$delegate = LazyKt.lazy(new Function0() {
                @Override
                public final Object invoke() {
                    return AppSettings.UsageStatistics.store_delegate$lambda$0();
                }
            });
            numberOfScans$delegate = INSTANCE.getStore().intPref("statisticsNumberOfScans", 0);
            numberOfLogs$delegate = INSTANCE.getStore().intPref("statisticsNumberOfLogs", 0);
            lastResetDate$delegate = INSTANCE.getStore().longPref("statisticsLastResetDate", 0L);
        }

        private final PrefsStore getStore() {
            return (PrefsStore) store$delegate.getValue();
        }

        public final int getNumberOfScans() {
            return ((Number) numberOfScans$delegate.getValue(this, $$delegatedProperties[0])).intValue();
        }

        public final void setNumberOfScans(int value) {
            numberOfScans$delegate.setValue(this, $$delegatedProperties[0], Integer.valueOf(value));
        }

        public final int getNumberOfLogs() {
            return ((Number) numberOfLogs$delegate.getValue(this, $$delegatedProperties[1])).intValue();
        }

        public final void setNumberOfLogs(int value) {
            numberOfLogs$delegate.setValue(this, $$delegatedProperties[1], Integer.valueOf(value));
        }

        private final long getLastResetDateLong() {
            return ((Number) lastResetDate$delegate.getValue(this, $$delegatedProperties[2])).longValue();
        }

        private final void setLastResetDateLong(long value) {
            lastResetDate$delegate.setValue(this, $$delegatedProperties[2], Long.valueOf(value));
        }

        public final Date getLastResetDate() {
            return new Date(getLastResetDateLong());
        }

        public final void setLastResetDate(Date date) {
            Intrinsics.checkNotNullParameter(date, "value");
            setLastResetDateLong(date.getTime());
        }

        // 22 seconds per scan, in milliseconds
        public final long getResetIntervalMillis() {
            // The cast to long comes before the multiplications, so they run in long arithmetic: 5
            // scans give 5 * 22 * 1000 = 110000 ms, and 100000 scans give 2200000000, a value past
            // Integer.MAX_VALUE that int arithmetic would overflow.
            return (long) getNumberOfScans() * 22 * 1000;
        }

        public final void incrementNumberOfScans() {
            // Reads the count and writes it back plus one, so 7 becomes 8; at Integer.MAX_VALUE
            // the addition wraps to Integer.MIN_VALUE.
            setNumberOfScans(getNumberOfScans() + 1);
        }

        public final void incrementNumberOfLogs() {
            // Same read-then-write step as incrementNumberOfScans, applied to the log count.
            setNumberOfLogs(getNumberOfLogs() + 1);
        }

        public final void ensureResetDate() {
            // A stored time of 0, the value given to longPref, counts as never set; any other
            // stored time is left alone, so repeated calls keep the first date.
            if (getLastResetDate().getTime() == 0) {
                setLastResetDate(new Date());
            }
        }

        public final void resetStatistics() {
            // Afterwards getResetIntervalMillis returns 0 until the next scan, and the reset date
            // comes from the current clock.
            setNumberOfLogs(0);
            setNumberOfScans(0);
            setLastResetDate(new Date());
        }

        static final PrefsStore store_delegate$lambda$0() {
            Context context = AppSettings.INSTANCE.getAppContext();
            Intrinsics.checkNotNull(context);
            return new PrefsStore(context, "Statistics");
        }
    }

    /**
     * Access and refresh tokens in a separate OAuth store, built with optionalStringPref instead
     * of a pref with a fallback value.
     */
    public static final class OAuthStore {
        static final KProperty[] $$delegatedProperties;
        public static final OAuthStore INSTANCE;
        private static final PrefsStore.OptionalPref accessToken$delegate;
        private static final PrefsStore.OptionalPref refreshToken$delegate;
        private static final Lazy store$delegate;

        private OAuthStore() {
        }

        static {
            // Same ordering as UsageStatistics: the lazy store must be assigned before the two
            // optionalStringPref calls read it.
            INSTANCE = new OAuthStore();
            $$delegatedProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(OAuthStore.class, "accessToken", "getAccessToken()Ljava/lang/String;", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(OAuthStore.class, "refreshToken", "getRefreshToken()Ljava/lang/String;", 0))};
            store$delegate = LazyKt.lazy(new Function0() {
                @Override
                public final Object invoke() {
                    return AppSettings.OAuthStore.store_delegate$lambda$0();
                }
            });
            accessToken$delegate = INSTANCE.getStore().optionalStringPref("accessToken");
            refreshToken$delegate = INSTANCE.getStore().optionalStringPref("refreshToken");
        }

        private final PrefsStore getStore() {
            return (PrefsStore) store$delegate.getValue();
        }

        public final String getAccessToken() {
            return (String) accessToken$delegate.getValue(this, $$delegatedProperties[0]);
        }

        /**
         * Unlike the other setters in this file, there is no checkNotNullParameter guard, so null
         * is passed straight to the delegate.
         */
        public final void setAccessToken(String value) {
            accessToken$delegate.setValue(this, $$delegatedProperties[0], value);
        }

        public final String getRefreshToken() {
            return (String) refreshToken$delegate.getValue(this, $$delegatedProperties[1]);
        }

        public final void setRefreshToken(String value) {
            refreshToken$delegate.setValue(this, $$delegatedProperties[1], value);
        }

        /**
         * Factory for the OAuth store, with the same appContext precondition as the other stores.
         */
        static final PrefsStore store_delegate$lambda$0() {
            Context context = AppSettings.INSTANCE.getAppContext();
            Intrinsics.checkNotNull(context);
            return new PrefsStore(context, "OAuth");
        }
    }

    /**
     * Factory behind settingsStore$delegate; checkNotNull throws a NullPointerException when
     * setAppContext has not run yet.
     */
    static final PrefsStore settingsStore_delegate$lambda$0() {
        Context context = INSTANCE.getAppContext();
        Intrinsics.checkNotNull(context);
        return new PrefsStore(context, "Settings");
    }
}
