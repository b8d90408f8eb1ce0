/*
 * Keeps, for each activity, the ordered list of its state properties and copies their values into
 * and out of a Bundle. Each StateProperty appends itself to its activity's list when it is
 * constructed, and its position in the list becomes its Bundle key. saveState and restoreState
 * therefore line up only if the activity creates the same properties in the same order every time.
 * getValue may run init lazily, while setValue and restore also call the setter or restore
 * callback.
 */
package app.state;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.bundling.Bundler;
import app.properties.ActivityDelegate;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

/**
 * Keeps the state properties of every live activity, in the order the activity made them, and
 * writes them to / reads them from its saved instance state. init gives the first value from the
 * activity, restore gets the value read back from a saved state, setter every value set.
 */
public final class ActivityStateHolder {
    public static final ActivityStateHolder instance = new ActivityStateHolder();

    /**
     * Weak keys let the map drop an activity's list once the activity is no longer reachable
     * anywhere else.
     */
    private final Map<Activity, List<StateProperty>> properties = new WeakHashMap<>();

    private ActivityStateHolder() {
    }

    private final class StateProperty<T> implements ActivityDelegate<T> {
        private final Bundler<T> bundler;
        private final Function1 init;
        private final Function1 restore;
        private final Function1 setter;
        private boolean isSet;
        private T value;

        StateProperty(Activity activity, boolean isSet, T value, Bundler<T> bundler, Function1 init, Function1 restore, Function1 setter) {
            this.isSet = isSet;
            this.value = value;
            this.bundler = bundler;
            this.init = init;
            this.restore = restore;
            this.setter = setter;
            List<StateProperty> list = properties.get(activity);
            if (list == null) {
                list = new ArrayList<>();
                properties.put(activity, list);
            }
            // The list index at this moment is the number that key(i) later turns into this
            // property's Bundle key.
            list.add(this);
        }

        @Override
        public T getValue(Activity thisRef, KProperty<?> property) {
            // A first read with nothing set runs init with the activity, or yields null when there
            // is no init. isSet then stays true, so init runs at most once, even when it returned
            // null.
            if (!isSet) {
                value = init == null ? null : (T) init.invoke(thisRef);
                isSet = true;
            }
            return value;
        }

        @Override
        public void setValue(Activity thisRef, KProperty<?> property, T value) {
            this.value = value;
            this.isSet = true;
            if (setter != null) {
                setter.invoke(value);
            }
        }

        void save(Activity activity, Bundle outState, String key) {
            if (bundler != null) {
                // getValue here forces a pending init, so a lazy property that was never read is
                // still saved.
                bundler.put(outState, key, getValue(activity, null));
                return;
            }
            // Without a bundler, the value's type picks the put call: Parcelable is checked before
            // Serializable. Null is stored as a null String so the key exists and restores to
            // null. Any other value writes nothing and is left untouched on restore.
            Object current = getValue(activity, null);
            if (current instanceof Parcelable) {
                outState.putParcelable(key, (Parcelable) current);
            } else if (current instanceof Serializable) {
                outState.putSerializable(key, (Serializable) current);
            } else if (current == null) {
                outState.putString(key, null);
            }
        }

        void restore(Bundle savedState, String key) {
            // A missing key keeps value and isSet as they are, so a lazy init can still run later.
            if (!savedState.containsKey(key)) {
                return;
            }
            value = bundler != null ? bundler.get(savedState, key) : (T) savedState.get(key);
            // Marking the value as set means init never overwrites a restored value.
            isSet = true;
            if (restore != null) {
                restore.invoke(value);
            }
        }
    }

    public void saveState(Activity activity, Bundle outState) {
        List<StateProperty> list = properties.get(activity);
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).save(activity, outState, key(i));
        }
    }

    public void restoreState(Activity activity, Bundle savedInstanceState) {
        List<StateProperty> list = properties.get(activity);
        // A null bundle, as on a first launch, or an activity with no properties restores nothing.
        for (int i = 0; savedInstanceState != null && list != null && i < list.size(); i++) {
            list.get(i).restore(savedInstanceState, key(i));
        }
    }

    private static String key(int index) {
        return "app.state.ActivityStateHolder." + index;
    }

    public <T> ActivityDelegate<T> stateProperty(Activity activity, Function1 init, Function1 restore) {
        StateProperty<T> property = new StateProperty<>(activity, false, null, null, init, restore, null);
        // Reading at once runs init now, unlike lazyStateProperty, which waits for the first read.
        property.getValue(activity, null);
        return property;
    }

    public ActivityDelegate serializableStateProperty(Activity activity, Serializable value, Function1 restore, Function1 setter) {
        return new StateProperty<>(activity, true, value, null, null, restore, setter);
    }

    public ActivityDelegate lazyStateProperty(Activity activity, Function1 init, Function1 restore) {
        return new StateProperty<>(activity, false, null, null, init, restore, null);
    }

    public ActivityDelegate bundledStateProperty(Activity activity, Object init, Bundler bundler, Function1 restore, Function1 setter) {
        return new StateProperty<>(activity, true, init, bundler, null, restore, setter);
    }

    public ActivityDelegate bundledLazyStateProperty(Activity activity, Bundler bundler, Function1 init, Function1 restore) {
        return new StateProperty<>(activity, false, null, bundler, init, restore, null);
    }
}
