/*
 * Tests the log template list and editor under Robolectric, using the LogTemplatesHelper singleton
 * as the store that both the activities and the assertions read. Each test starts from an empty
 * store and adds templates through the helper or the edit screen. It then drives the list through
 * its laid-out RecyclerView rows: the delete control, a row tap that returns a body or opens the
 * editor, an adapter move that is stored on pause, and the new-template menu item, which is
 * refused once two templates exist.
 */
package ch.capslock.tbscan;

import static ch.capslock.tbscan.TestSupport.idle;
import static ch.capslock.tbscan.TestSupport.laidOutList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.dialogs.UpgradeDialog;
import ch.capslock.tbscan.logtemplate.LogTemplatesActivity;
import ch.capslock.tbscan.logtemplate.LogTemplatesEditActivity;
import ch.capslock.tbscan.logtemplate.LogTemplatesHelper;

/** J20 log templates: add, edit, delete, reorder, pick, and the pro gate on the third. */
@RunWith(RobolectricTestRunner.class)
public class LogTemplatesTest {
    /**
     * A process-wide singleton, so templates left by one test would be seen by the next unless
     * cleared.
     */
    private static final LogTemplatesHelper helper = LogTemplatesHelper.INSTANCE;

    @Before
    public void noTemplates() {
        // Deletes every stored template before each test, so counts and orders in the assertions
        // start from zero.
        for (LogTemplatesHelper.Template template : helper.getAllTemplates()) {
            helper.deleteTemplate(template);
        }
    }

    private static List<String> titles() {
        List<String> result = new ArrayList<>();
        // Flattened to "title:body" in stored order, so list equality checks both content and
        // order.
        for (LogTemplatesHelper.Template template : helper.getAllTemplates()) {
            result.add(template.getTitle() + ":" + template.getBody());
        }
        return result;
    }

    /**
     * Without a TEMPLATE_ID_EXTRA_KEY extra the screen creates a template; with one it updates
     * that template. Saving finishes the screen at once, which is asserted right away.
     */
    private static void edit(Intent intent, String title, String body) {
        LogTemplatesEditActivity activity = Robolectric.buildActivity(LogTemplatesEditActivity.class, intent).setup().get();
        EditText titleInput = activity.findViewById(R.id.name_input);
        EditText bodyInput = activity.findViewById(R.id.template_input);
        titleInput.setText(title);
        bodyInput.setText(body);
        shadowOf(activity).clickMenuItem(R.id.action_save_settings);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addEditAndDeleteTemplates() {
        edit(new Intent(), "Thanks", "It's a nice trackable");
        assertEquals(List.of("Thanks:It's a nice trackable"), titles());

        // The id comes from the store and is passed the way the list screen passes it.
        int id = helper.getAllTemplates().get(0).getId();
        Intent intent = new Intent().putExtra("TEMPLATE_ID_EXTRA_KEY", id);
        LogTemplatesEditActivity shown = Robolectric.buildActivity(LogTemplatesEditActivity.class, intent).setup().get();
        // Opening with the id fills the form with the stored title before anything is typed.
        assertEquals("Thanks", ((EditText) shown.findViewById(R.id.name_input)).getText().toString());
        edit(intent, "Hello", "Moved on");
        // Still one entry, so saving with an id replaced the template instead of adding one.
        assertEquals(List.of("Hello:Moved on"), titles());

        helper.addTemplate("Second", "Body two");
        LogTemplatesActivity activity = Robolectric.buildActivity(LogTemplatesActivity.class).setup().get();
        RecyclerView list = laidOutList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 holds "Hello", the template stored first, so deleting it leaves "Second"; idle
        // lets the deletion settle before the store and the activity's list are both checked.
        list.getChildAt(0).findViewById(R.id.action_swipe).performClick();
        idle();
        assertEquals(List.of("Second:Body two"), titles());
        assertEquals(1, activity.getTemplates().size());
    }

    @Test
    public void reorderSwapsContentsAndIsStoredOnPause() {
        helper.addTemplate("A", "first");
        helper.addTemplate("B", "second");
        ActivityController<LogTemplatesActivity> controller = Robolectric.buildActivity(LogTemplatesActivity.class, new Intent().putExtra("CAN_ONLY_EDIT_EXTRA_KEY", true)).setup();
        laidOutList(controller.get());
        // Swaps the two rows in the adapter only; the store keeps the old order until the activity
        // pauses.
        controller.get().getTemplateAdapter().onItemMove(0, 1);
        controller.pause();
        assertEquals(List.of("B:second", "A:first"), titles());
        // The moved row's delete acts on the place where it stands now.
        laidOutList(controller.get()).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action_swipe).performClick();
        assertEquals(List.of("B:second"), titles());
    }

    @Test
    public void pickingATemplateReturnsItsBody() {
        helper.addTemplate("A", "first");
        helper.addTemplate("B", "second");
        LogTemplatesActivity activity = Robolectric.buildActivity(LogTemplatesActivity.class).setup().get();
        RecyclerView list = laidOutList(activity);
        // Outside edit mode a tap picks the template: the screen finishes with RESULT_OK and the
        // body of the second row, "second".
        list.getChildAt(1).findViewById(R.id.swipe_item).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("second", shadow.getResultIntent().getStringExtra("INTENT_EXTRA_LOG_TEMPLATE_KEY"));
    }

    @Test
    public void inEditModeATapOpensTheEditor() {
        helper.addTemplate("A", "first");
        LogTemplatesActivity activity = Robolectric.buildActivity(LogTemplatesActivity.class, new Intent().putExtra("CAN_ONLY_EDIT_EXTRA_KEY", true)).setup().get();
        laidOutList(activity).getChildAt(0).findViewById(R.id.swipe_item).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogTemplatesEditActivity.class.getName(), started.getComponent().getClassName());
        // -1 as the default makes a missing id extra fail the comparison.
        assertEquals(helper.getAllTemplates().get(0).getId(), started.getIntExtra("TEMPLATE_ID_EXTRA_KEY", -1));
    }

    @Test
    public void thirdTemplateNeedsPro() {
        helper.addTemplate("A", "first");
        LogTemplatesActivity activity = Robolectric.buildActivity(LogTemplatesActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.new_template);
        // With one template stored, the new-template item opens the editor.
        assertEquals(LogTemplatesEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        helper.addTemplate("B", "second");
        // Idling lets the open activity take in the second template before the next tap.
        idle();
        shadowOf(activity).clickMenuItem(R.id.new_template);
        idle();
        // With two stored, the tap starts no editor and shows the upgrade dialog under its
        // "IAPAlertDialog" tag.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("IAPAlertDialog") instanceof UpgradeDialog);
    }
}
