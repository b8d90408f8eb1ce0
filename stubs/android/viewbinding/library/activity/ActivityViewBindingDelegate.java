package android.viewbinding.library.activity;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import kotlin.reflect.KProperty;

/**
 * Stand-in for the view binding delegate library (not served by any registry): on first read it
 * inflates the binding class through its static inflate(LayoutInflater) and makes the binding's
 * root the activity's content view.
 */
public class ActivityViewBindingDelegate<T extends ViewBinding> {
    private final Class<T> bindingClass;
    private T binding;

    public ActivityViewBindingDelegate(Class<T> bindingClass) {
        this.bindingClass = bindingClass;
    }

    public T getValue(Activity thisRef, KProperty<?> property) {
        if (binding == null) {
            try {
                binding = bindingClass.cast(bindingClass.getMethod("inflate", LayoutInflater.class)
                        .invoke(null, thisRef.getLayoutInflater()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot inflate " + bindingClass.getName(), e);
            }
            thisRef.setContentView(binding.getRoot());
        }
        return binding;
    }
}
