/*
 * Lets an Activity save and restore its state and declare properties backed by that state. Each
 * call checks its required arguments for null and then forwards to the shared
 * ActivityStateHolder.instance. The property factories return ActivityDelegate objects built by
 * that holder. saveState and restoreState pass the activity's Bundle to the same holder, so the
 * properties and the Bundle meet in whatever per-activity state the holder keeps. Each $default
 * variant clears the optional function arguments whose bits are set in mask, ignores marker, and
 * then calls the matching factory.
 */
package app.activitystate;

import app.properties.ActivityDelegate;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import app.state.ActivityStateHolder;
import app.bundling.Bundler;
import kotlin.jvm.functions.Function1;

public abstract class ActivityExtensionsKt {
    /**
     * outState must be non-null; the holder is the one that writes this activity's state into it.
     */
    public static final void saveState(Activity receiver, Bundle outState) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        Intrinsics.checkNotNullParameter(outState, "outState");
        ActivityStateHolder.instance.saveState(receiver, outState);
    }

    /**
     * init and restore are not checked, so either may be null when handed to the holder.
     */
    public static final <T> ActivityDelegate<T> stateProperty(Activity receiver, Function1 init, Function1 restore) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        return ActivityStateHolder.instance.stateProperty(receiver, init, restore);
    }

    /**
     * Bit 1 clears the initializer and bit 2 clears the setter. Mask 3 calls
     * stateProperty(activity, null, null), and mask 0 passes both arguments unchanged.
     */
    public static ActivityDelegate stateProperty$default(Activity activity, Function1 initializer, Function1 setter, int mask, Object marker) {
        if ((mask & 1) != 0) {
            initializer = null;
        }
        if ((mask & 2) != 0) {
            setter = null;
        }
        return stateProperty(activity, initializer, setter);
    }

    /**
     * value must be non-null, while restore and setter may be null.
     */
    public static final ActivityDelegate serializableStateProperty(Activity receiver, Serializable value, Function1 restore, Function1 setter) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        Intrinsics.checkNotNullParameter(value, "value");
        return ActivityStateHolder.instance.serializableStateProperty(receiver, value, restore, setter);
    }

    public static final ActivityDelegate lazyStateProperty(Activity receiver, Function1 init, Function1 restore) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        return ActivityStateHolder.instance.lazyStateProperty(receiver, init, restore);
    }

    /**
     * Bit 1 has no effect here because value is never cleared. Only bits 2 and 4 matter: mask 6
     * passes null for both functions.
     */
    public static ActivityDelegate serializableStateProperty$default(Activity activity, Serializable serializable, Function1 initializer, Function1 setter, int mask, Object marker) {
        if ((mask & 2) != 0) {
            initializer = null;
        }
        if ((mask & 4) != 0) {
            setter = null;
        }
        return serializableStateProperty(activity, serializable, initializer, setter);
    }

    /**
     * Same bit layout as the stateProperty variant: bit 1 clears the initializer and bit 2 clears
     * the setter.
     */
    public static ActivityDelegate lazyStateProperty$default(Activity activity, Function1 initializer, Function1 setter, int mask, Object marker) {
        if ((mask & 1) != 0) {
            initializer = null;
        }
        if ((mask & 2) != 0) {
            setter = null;
        }
        return lazyStateProperty(activity, initializer, setter);
    }

    /**
     * Only bundler is null-checked here, so a null init value reaches the holder unchanged.
     */
    public static final ActivityDelegate bundledStateProperty(Activity receiver, Object init, Bundler bundler, Function1 restore, Function1 setter) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        Intrinsics.checkNotNullParameter(bundler, "bundler");
        return ActivityStateHolder.instance.bundledStateProperty(receiver, init, bundler, restore, setter);
    }

    public static final ActivityDelegate bundledLazyStateProperty(Activity receiver, Bundler bundler, Function1 init, Function1 restore) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        Intrinsics.checkNotNullParameter(bundler, "bundler");
        return ActivityStateHolder.instance.bundledLazyStateProperty(receiver, bundler, init, restore);
    }

    /**
     * Bits 4 and 8 clear initializer and setter, while value and bundler always pass through, so
     * mask 12 calls bundledStateProperty(activity, value, bundler, null, null).
     */
    public static ActivityDelegate bundledStateProperty$default(Activity activity, Object value, Bundler bundler, Function1 initializer, Function1 setter, int mask, Object marker) {
        if ((mask & 4) != 0) {
            initializer = null;
        }
        if ((mask & 8) != 0) {
            setter = null;
        }
        return bundledStateProperty(activity, value, bundler, initializer, setter);
    }

    /**
     * Bits 2 and 4 clear initializer and setter, while bundler always passes through; mask 6 calls
     * bundledLazyStateProperty(activity, bundler, null, null).
     */
    public static ActivityDelegate bundledLazyStateProperty$default(Activity activity, Bundler bundler, Function1 initializer, Function1 setter, int mask, Object marker) {
        if ((mask & 2) != 0) {
            initializer = null;
        }
        if ((mask & 4) != 0) {
            setter = null;
        }
        return bundledLazyStateProperty(activity, bundler, initializer, setter);
    }

    /**
     * savedInstanceState is not checked, so a null Bundle is passed to the holder as is.
     */
    public static final void restoreState(Activity receiver, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        ActivityStateHolder.instance.restoreState(receiver, savedInstanceState);
    }
}
