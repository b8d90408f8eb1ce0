/*
 * Lists the saved log templates so the user can pick, edit, reorder or delete them. The list is a
 * copy taken from LogTemplatesHelper, reloaded whenever the helper's changed action arrives by
 * local broadcast, and written back entry by entry in onPause. editMode decides what a row tap
 * does and whether long-press drag is allowed. When it is off, a tap returns the template body to
 * the caller. When it is on, a tap opens the editor for that template's id. The can-only-edit
 * extra starts in edit mode, and otherwise an action mode switches edit mode on and off.
 */
package ch.capslock.tbscan.logtemplate

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.viewbinding.library.activity.ActivityViewBindingDelegate
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.capslock.tbscan.LogActivity
import ch.capslock.tbscan.R
import ch.capslock.tbscan.TBScanAppCompatActivity
import ch.capslock.tbscan.databinding.ActivityLogTemplatesBinding
import ch.capslock.tbscan.helper.LocalBroadcastHelper.INSTANCE as LocalBroadcastHelper
import ch.capslock.tbscan.logtemplate.LogTemplatesHelper.INSTANCE as LogTemplatesHelper
import ch.capslock.tbscan.logtemplate.LogTemplatesHelper.Template
import com.daimajia.swipe.SwipeLayout
import app.dialogs.UpgradeDialog
import itemtouch.ItemMoveAdapter
import itemtouch.ItemTouchCallback
import app.license.DeviceCheck
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import kotlin.reflect.KMutableProperty1

class LogTemplatesActivity : TBScanAppCompatActivity() {
    companion object

    private var actionMode: ActionMode? = null
    /**
     * Read by the drag callback and by row taps, and set by the extra in onCreate and by the
     * action mode callbacks.
     */
    var editMode = false
    private var canOnlyEdit = false
    lateinit var numberOfTemplatesChangedReceiver: BroadcastReceiver
    private val binding by ActivityViewBindingDelegate(ActivityLogTemplatesBinding::class.java)
    val templateAdapter: TemplateAdapter by lazy { TemplateAdapter() }

    /**
     * Loaded when the activity is constructed and replaced whole by the broadcast receiver. Moves
     * and deletes change it in place, and adapter positions index straight into it.
     */
    var templates: MutableList<Template> =
        LogTemplatesHelper.getAllTemplates().toMutableList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)

        // With this extra the action mode is skipped: edit mode is on from the start, and home
        // shows as up, which finishes the activity.
        canOnlyEdit = intent.getBooleanExtra("CAN_ONLY_EDIT_EXTRA_KEY", false)
        if (canOnlyEdit) {
            editMode = true
            supportActionBar?.setDisplayShowHomeEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        val changedAction = LogTemplatesHelper.getChangedAction()
        // The receiver is kept so that onDestroy can unregister it; onDestroy relies on onCreate
        // having reached this line.
        numberOfTemplatesChangedReceiver =
            LocalBroadcastHelper.registerReceiver(
                this,
                changedAction,
            ) {
                // The list is replaced by a fresh copy, so the adapter is told that everything
                // changed rather than which rows changed.
                templates = LogTemplatesHelper.getAllTemplates().toMutableList()
                templateAdapter.notifyDataSetChanged()
            }

        //// Initialize the RecyclerView
        binding.templateList.layoutManager = LinearLayoutManager(this)
        binding.templateList.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        binding.templateList.setAdapter(templateAdapter)

        // Create the simple callback for swipes
        val swipeHandler =
            object : ItemTouchCallback(templateAdapter, true, false, false) {
                // This is read on each touch, so dragging follows editMode as it changes, without
                // attaching the helper again.
                override fun isLongPressDragEnabled(): Boolean {
                    return editMode
                }
            }
        // Attach the callback handler to the recycler view.
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(binding.templateList)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (canOnlyEdit) {
            menuInflater.inflate(R.menu.log_templates_edit_menu, menu)
        } else {
            menuInflater.inflate(R.menu.log_templates_menu, menu)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastHelper.unregisterReceiver(this, numberOfTemplatesChangedReceiver)
    }

    fun openNewTemplate() {
        // Once two or more templates exist, the upgrade dialog replaces the editor, except on an
        // emulator. With 0 or 1 templates the editor opens directly.
        if (!DeviceCheck.INSTANCE.isEmulator() && templates.size >= 2) {
            UpgradeDialog(UpgradeDialog.FeatureType.TEMPLATES).show(
                supportFragmentManager,
                "IAPAlertDialog",
            )
        } else {
            val intent = Intent(baseContext, LogTemplatesEditActivity::class.java)
            startActivity(intent)
        }
    }

    fun onSelectItemsRequested() {
        startSelectionMode()
    }

    fun startSelectionMode() {
        val callback: ActionMode.Callback =
            object : ActionMode.Callback {
                override fun onPrepareActionMode(
                    actionMode: ActionMode,
                    menu: Menu,
                ): Boolean {
                    return true
                }

                // Closing the action mode always leaves edit mode, even when the activity was
                // opened with the can-only-edit extra.
                override fun onDestroyActionMode(actionMode: ActionMode) {
                    editMode = false
                }

                override fun onActionItemClicked(
                    actionMode: ActionMode,
                    item: MenuItem,
                ): Boolean {
                    val id = item.itemId
                    if (id == R.id.new_template) {
                        openNewTemplate()
                    }
                    return true
                }

                override fun onCreateActionMode(
                    actionMode: ActionMode,
                    menu: Menu,
                ): Boolean {
                    menuInflater.inflate(R.menu.log_templates_edit_menu, menu)
                    // Entering the action mode gives rows their edit behaviour and enables
                    // long-press drag.
                    editMode = true
                    return true
                }
            }
        actionMode = startSupportActionMode(callback)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.new_template -> {
                openNewTemplate()
            }
            R.id.action_select_items -> {
                onSelectItemsRequested()
            }
            android.R.id.home -> {
                finish()
            }
        }
        // Every item, whether handled or not, still goes to super, and super's result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Runs before super.onPause, so every template is written back, including titles and
        // bodies swapped by drags, each time the activity leaves the foreground.
        for (t in templates) {
            LogTemplatesHelper.updateTemplate(t, false)
        }
        super.onPause()
    }

    /**
     * Binds rows inside SwipeLayouts, uses itemManager to track which rows are swiped open, and
     * takes drag moves through ItemMoveAdapter.
     */
    inner class TemplateAdapter : RecyclerSwipeAdapter<RecyclerView.ViewHolder>(), ItemMoveAdapter {
        private fun deleteTemplate(
            holder: TemplateViewHolder,
            position: Int,
        ) {
            // The open swipe layout is dropped from the item manager before its row disappears.
            itemManager.removeShownLayouts(holder.swipeLayout)

            val template = templates[position]
            // The template is removed from storage, then from the list, and then the adapter is
            // notified. notifyItemRangeChanged rebinds the rows from this position on, so after
            // deleting row 1 of 3 the former row 2 is bound as row 1.
            LogTemplatesHelper.deleteTemplate(template)
            templates.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, templates.size)
            itemManager.closeAllItems()
        }

        private fun onTemplateClicked(
            holder: TemplateViewHolder,
        ) {
            // The position comes from holder.adapterPosition at tap time, so the right template is
            // found after moves or deletes.
            if (editMode) {
                val intent =
                    Intent(baseContext, LogTemplatesEditActivity::class.java)
                intent.putExtra(
                    "TEMPLATE_ID_EXTRA_KEY",
                    templates[holder.adapterPosition].id,
                )
                startActivity(intent)
            } else {
                val result = Intent(baseContext, LogActivity::class.java)
                result.putExtra(
                    "INTENT_EXTRA_LOG_TEMPLATE_KEY",
                    templates[holder.adapterPosition].body,
                )
                // The body goes back to the caller as RESULT_OK and the activity closes without
                // changing any template.
                setResult(RESULT_OK, result)
                finish()
            }
        }

        fun bindItem(
            holder: TemplateViewHolder,
            position: Int,
        ) {
            val item = templates[position]

            // Listeners are set again on each bind because holders are reused for other rows.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown)
            holder.swipeLayout.setSwipeEnabled(true)
            holder.actionButton.setOnClickListener {
                deleteTemplate(
                    holder,
                    holder.adapterPosition,
                )
            }
            holder.titleView.text = item.title
            holder.bodyView.text = item.body

            val v =
                holder.itemView.findViewById<ViewGroup>(R.id.swipe_item)!!
            v.setOnClickListener { onTemplateClicked(holder) }
            // itemManager needs the bound position to restore this row's open or closed swipe
            // state.
            itemManager.bindView(holder.itemView, position)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): TemplateViewHolder {
            val itemView: View =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.log_template_item,
                    parent,
                    false,
                )
            return TemplateViewHolder(itemView)
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
        ) {
            // The cast holds because onCreateViewHolder only ever creates TemplateViewHolder
            // instances.
            val viewHolder: TemplateViewHolder = holder as TemplateViewHolder

            bindItem(viewHolder, position)
        }

        // Id of the swipe layout inside each item.
        override fun getSwipeLayoutResourceId(position: Int): Int {
            return R.id.swipe_layout
        }

        override fun getItemCount(): Int {
            return templates.size
        }

        override fun onItemMove(
            fromPosition: Int,
            toPosition: Int,
        ): Boolean {
            // A move swaps only title and body between the two Template objects, so each id stays
            // in its list slot. Moving slot 0 onto slot 1 with titles A and B leaves B in slot 0
            // and A in slot 1. Both fields need their setters.
            val data = listOf(Template::getTitle to Template::setTitle, Template::getBody to Template::setBody)
            for ((accessor, setter) in data) {
                // Swap the moved item with the item at the target position
                val movedItem = templates[fromPosition]
                val targetItemData =
                    accessor(templates[toPosition])
                // targetItemData keeps the target's value before this setter overwrites it, and
                // movedItem then receives that value.
                setter(templates[toPosition], accessor(templates[fromPosition]))
                setter(movedItem, targetItemData)
            }

            // Update the adapter
            notifyItemMoved(fromPosition, toPosition)

            // The result is false after every move, even though the swap and the notification have
            // already happened.
            return false
        }

        /**
         * Nothing happens when a drag ends, because the data was already swapped move by move and
         * onPause saves it.
         */
        override fun onMoveCompleted(
            from: Int,
            to: Int,
        ) {
        }

        /**
         * Finds the four views once for each inflated row; the !! makes a layout that lacks any of
         * these ids fail when the holder is created.
         */
        inner class TemplateViewHolder
            internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var swipeLayout: SwipeLayout = itemView.findViewById(R.id.swipe_layout)!!
            var titleView: TextView = itemView.findViewById(R.id.title_view)!!
            var bodyView: TextView = itemView.findViewById(R.id.body_view)!!
            var actionButton: Button = itemView.findViewById(R.id.action_swipe)!!
        }
    }
}
