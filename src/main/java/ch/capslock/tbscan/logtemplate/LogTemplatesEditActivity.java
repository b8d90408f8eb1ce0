/*
 * Edits one log template. On creation it reads a template ID from the launching intent, fills the
 * title and body fields from the stored template when the ID is not -1, and shows the keyboard on
 * the title field. Choosing save writes the fields back through LogTemplatesHelper, adding a new
 * row for -1 or updating the existing one, then closes the screen; the home item closes it without
 * saving.
 */
package ch.capslock.tbscan.logtemplate;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.viewbinding.library.activity.ActivityViewBindingDelegate;

import androidx.annotation.Nullable;

import ch.capslock.tbscan.R;
import ch.capslock.tbscan.TBScanAppCompatActivity;
import ch.capslock.tbscan.databinding.ActivityLogTemplatesEditBinding;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * An Activity that allows the user to edit their log templates.
 * The template can be existing or new.
 */
public final class LogTemplatesEditActivity extends TBScanAppCompatActivity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}
    }

    /**
     * The ID of the template that is being edited.
     * If the ID is -1, the template is new.
     */
    private int templateId = -1;

    /**
     * The delegate creates the view binding lazily on first access through getBinding;
     * propertyRefs supplies the property handle that the delegate's getValue expects.
     */
    private final ActivityViewBindingDelegate bindingDelegate = new ActivityViewBindingDelegate<>(ActivityLogTemplatesEditBinding.class);
    private ActivityLogTemplatesEditBinding getBinding() {
        return (ActivityLogTemplatesEditBinding)this.bindingDelegate.getValue(this, propertyRefs[0]);
    }
    static final KProperty[] propertyRefs = { Reflection.property1(new PropertyReference1Impl(LogTemplatesEditActivity.class, "binding", "getBinding()Lch/capslock/tbscan/databinding/ActivityLogTemplatesEditBinding;", 0)) };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the binding's toolbar as the action bar, so the menu inflated in
        // onCreateOptionsMenu is shown on it.
        setSupportActionBar(this.getBinding().toolbar);

        // A missing extra yields -1, so the screen then treats the template as new and leaves both
        // fields empty.
        this.templateId = this.getIntent().getIntExtra("TEMPLATE_ID_EXTRA_KEY", -1);

        if (this.templateId != -1) {
            LogTemplatesHelper.Template template = LogTemplatesHelper.INSTANCE.findTemplateById(this.templateId);
            // Inserting at position 0 puts the stored text ahead of anything already in the field;
            // a template that no longer exists, or a null title or body, inserts an empty string
            // instead.
            this.getBinding().titleEditText.getText().insert(0, template != null && template.getTitle() != null ? template.getTitle() : "");
            this.getBinding().templateInput.getText().insert(0, template != null && template.getBody() != null ? template.getBody() : "");
        }

        app.util.KeyboardUtilsKt.displayKeyboard(this.getBinding().titleEditText, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_log_templates_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // R ids are not constants here, so no switch.
        if (item.getItemId() == R.id.action_save_settings) {
            this.saveTemplate();
        } else if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Both handled items still fall through to the superclass, and its result is what this
        // method returns.
        return super.onOptionsItemSelected(item);
    }

    public final void saveTemplate() {
        LogTemplatesHelper.Template newTemplate;
        // For -1 a new row is saved; otherwise the template is reloaded by ID and its title and
        // body are replaced. If no row with that ID exists, findTemplateById returns null and
        // nothing is written, yet the screen still closes.
        if (this.templateId == -1) {
            LogTemplatesHelper.INSTANCE.addTemplate(this.getBinding().titleEditText.getText().toString(), this.getBinding().templateInput.getText().toString());
        } else {
            LogTemplatesHelper.Template template = LogTemplatesHelper.INSTANCE.findTemplateById(this.templateId);
            newTemplate = template != null ? template : null;
            if (newTemplate != null) {
                newTemplate.setTitle(this.getBinding().titleEditText.getText().toString());
            }
            if (newTemplate != null) {
                newTemplate.setBody(this.getBinding().templateInput.getText().toString());
            }
            if (newTemplate != null) {
                // Passing true sends the templates-changed broadcast, just as adding does.
                LogTemplatesHelper.INSTANCE.updateTemplate(newTemplate, true);
            }
        }

        this.finish();
    }
}
