/*
 * Shows the stored discovered codes in a list with swipe-to-delete rows and multi-selection, and
 * lets the user add, share, export as QR code, re-date or delete them. The mutable codes list is
 * loaded from DiscoverCodeListHelper and read by the adapter, the key provider and the selection
 * helpers. A local "ACTION_DATA_CHANGED" broadcast replaces that list and refreshes the empty
 * placeholder, the floating button and the options menu. The first selection change starts a
 * contextual action mode, and ending that mode clears the selection. Actions work on the selected
 * codes when any are selected, otherwise on the whole list.
 */
package ch.capslock.tbscan

import android.app.DatePickerDialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.viewbinding.library.activity.ActivityViewBindingDelegate
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.capslock.tbscan.databinding.ActivityDiscoverCodesBinding
import ch.capslock.tbscan.helper.DiscoverCodeListHelper.INSTANCE as DiscoverCodeListHelper
import ch.capslock.tbscan.helper.DiscoverCodeListHelper.Code
import ch.capslock.tbscan.helper.LocalBroadcastHelper.INSTANCE as LocalBroadcastHelper

import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter

import java.text.DateFormat
import java.util.Calendar
import java.util.Date

import app.dialogs.CodeEntryDialog
import app.dialogs.UpgradeDialog
import app.license.DeviceCheck
import app.storage.AppSettings

import model.CodeEntry

class DiscoverCodesActivity : TBScanAppCompatActivity() {

    private val binding: ActivityDiscoverCodesBinding by ActivityViewBindingDelegate(ActivityDiscoverCodesBinding::class.java)
    /**
     * Created lazily on first use in onCreate; the same instance backs the RecyclerView and the
     * KeyProvider.
     */
    val adapter: CodeAdapter by lazy { CodeAdapter() }
    /**
     * Filled once at construction and replaced by the data-changed receiver; its indexes are the
     * adapter positions, so every change to it must be followed by an adapter notification.
     */
    var codes = DiscoverCodeListHelper.listCodes().toMutableList()
    /**
     * Non-null only while the contextual action mode is shown; bind, inSelectionHotspot and the
     * selection observer treat it as the selection-mode flag.
     */
    var actionMode: ActionMode? = null
    /**
     * Placeholder added to the coordinator container only while the list is empty, null otherwise.
     */
    var emptyView : View? = null
    /**
     * Built in onCreate, so anything reading it, including row binding, must run after onCreate.
     */
    lateinit var selectionTracker: SelectionTracker<String>
    lateinit var dataChangedReceiver: BroadcastReceiver

    /*
    *
    * Initialization Start */

    fun updateEmptyView() {
        // Both branches compare the list with the placeholder's presence, so repeated calls never
        // add a second placeholder or remove a missing one; an empty list whose placeholder is
        // already shown does nothing.
        if (codes.size == 0 && emptyView == null) {
            val inflater = layoutInflater as LayoutInflater
            // Inflated against the container with attachToRoot false so it gets that parent's
            // layout params before being added.
            emptyView = inflater.inflate(
                R.layout.discover_code_list_empty_text_row,
                binding.coordinatorContainer,
                false
            ) as View
            binding.coordinatorContainer.addView(emptyView)
        } else if (codes.size > 0 && emptyView != null) {
            binding.coordinatorContainer.removeView(emptyView)
            emptyView = null
        }
    }

    fun updateAddButton() {
        // The button starts LogActivity through openLog, which also returns early on an empty
        // list.
        if (codes.size == 0) {
            binding.addCodeButton.hide()
        } else {
            binding.addCodeButton.show()
        }
    }

    fun startSelectionMode() {
        // Rows already on screen switch to the selection look now; rows bound later take it from
        // bind once actionMode is set.
        adapter.setAllSelectable(true)
        actionMode = startSupportActionMode(object : ActionMode.Callback {
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // Each of these four entries is enabled only while at least one code is selected.
                menu?.findItem(R.id.discover_code_list_menu_changed_log_date)?.isEnabled = !selectionTracker.selection.isEmpty()
                menu?.findItem(R.id.discover_code_list_menu_share)?.isEnabled = !selectionTracker.selection.isEmpty()
                menu?.findItem(R.id.discover_code_list_menu_show_qrcode)?.isEnabled = !selectionTracker.selection.isEmpty()
                menu?.findItem(R.id.discover_code_list_menu_delete)?.isEnabled = !selectionTracker.selection.isEmpty()
                return false
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                menuInflater.inflate(R.menu.menu_discover_code_contextual, menu)
                return true
            }

            // Returns true for every item, so clicks are consumed even when no branch matches.
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                when (item?.itemId) {
                    R.id.discover_code_list_menu_add -> showAddCodeDialog()
                    R.id.discover_code_list_menu_changed_log_date -> changeLogDate()
                    R.id.discover_code_list_menu_share -> shareCodes()
                    R.id.discover_code_list_menu_show_qrcode -> exportAsQrCode()
                    R.id.discover_code_list_menu_delete -> showDeleteDialog()
                }
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Cleared while actionMode is still non-null, so the observer's onSelectionChanged
                // does not start a new action mode; it is set to null only afterwards.
                selectionTracker.clearSelection()
                adapter.setAllSelectable(false)
                actionMode = null
            }

        })
    }
    /* Initialization End
    *
    * */

    /*
    *
    * Events Start
    * */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every branch falls through to super, whose result is returned.
        when (item.itemId) {
            R.id.discover_code_list_menu_add -> {
                showAddCodeDialog()
            }
            R.id.discover_code_list_menu_share -> {
                shareCodes()
            }
            R.id.discover_code_list_menu_show_qrcode -> {
                exportAsQrCode()
            }
            R.id.discover_code_list_menu_delete -> {
                showDeleteDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /*
    * Events End
    *
    * */

    /*
    *
    * View States Start
    * */

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Disabled while the list is empty; the data-changed receiver calls invalidateOptionsMenu
        // so these states follow reloads.
        menu?.findItem(R.id.discover_code_list_menu_share)?.isEnabled = !codes.isEmpty()
        menu?.findItem(R.id.discover_code_list_menu_show_qrcode)?.isEnabled = !codes.isEmpty()
        menu?.findItem(R.id.discover_code_list_menu_delete)?.isEnabled = !codes.isEmpty()
        return super.onPrepareOptionsMenu(menu)
    }

    /* View States End
    *
    * */

    /*
    *
    * External Requests Start
    * */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 302 is the request code openLog passes to LogActivity; a successful return ends the
        // action mode, which also clears the selection.
        if (requestCode == 302 && resultCode == RESULT_OK) {
            actionMode?.finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /* External Requests End
    *
    * */


    /*
    *
    * Actions Start
    * */

    private fun openLog(view: View) {
        // No log is started for an empty list.
        if(codes.isEmpty()) {
            return;
        }
        val intent = Intent(baseContext, LogActivity::class.java)

        // Sends the selected codes, or all codes when none are selected.
        intent.putParcelableArrayListExtra("INTENT_EXTRA_CODES_KEY", toCodeParcels())
        startActivityForResult(intent, 302)
    }

    fun showAddCodeDialog() {
        // Only codes the dialog marks as new are saved; the displayed list changes only when the
        // data-changed receiver reloads it.
        CodeEntryDialog(null, false) { code, isNewCode ->
            if (isNewCode) {
                DiscoverCodeListHelper.saveCode(code)
            }
        }.show(supportFragmentManager, "AddCodeDialog")
    }

    fun changeLogDate() {
        // Unless DeviceCheck reports an emulator, the upgrade dialog is shown instead and nothing
        // changes.
        if (!DeviceCheck.INSTANCE.isEmulator()) {
            UpgradeDialog(UpgradeDialog.FeatureType.CHANGE_LOG_DATE).show(supportFragmentManager, "IAPAlertDialog")
            return
        }

        // The picker opens on the earliest selected code's date, or on today when nothing is
        // selected.
        val dateBase = getSelectedCodes().minByOrNull { it.date }?.dateAsDate ?: Date()


        // The same Calendar first supplies the picker's initial values and is later overwritten
        // for each code inside the callback.
        val calendar = Calendar.getInstance()
        calendar.time = dateBase
        val datePickerDialog = DatePickerDialog(this,
                { view, year, monthOfYear, dayOfMonth ->
                    getSelectedCodes().forEach { code ->
                        calendar.time = code.dateAsDate
                        // Only the calendar date is replaced and each code keeps its own time of
                        // day: a code at 14:30 on 5 March picked as 2 January becomes 2 January
                        // 14:30. The picker's month is zero-based like Calendar.MONTH, so it
                        // passes through unchanged.
                        calendar.set(Calendar.YEAR, year)
                        calendar.set(Calendar.MONTH, monthOfYear)
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        DiscoverCodeListHelper.updateDate(code.code, calendar.time)
                    }
                    // The selection is read again when a date is picked, then the action mode is
                    // ended.
                    actionMode?.finish()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
        // Dates after the current moment cannot be chosen.
        datePickerDialog.datePicker.maxDate = Date().time;
        datePickerDialog.show()
    }

    fun shareCodes() {
        if (!DeviceCheck.INSTANCE.isEmulator()) {
            UpgradeDialog(UpgradeDialog.FeatureType.EXPORT).show(supportFragmentManager, "IAPAlertDialog")
            return
        }

        val separator = AppSettings.PreferenceSettings.INSTANCE.exportSeparator
        // With codes A, B, C, B and C selected and separator "," the text is "B,C"; with none
        // selected it is "A,B,C".
        val codesToExport = if (getSelectedCodes().isNotEmpty()) getSelectedCodes() else codes
        val codesText = codesToExport.map { code -> code.code }.joinToString(separator)

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppSettings.PreferenceSettings.INSTANCE.exportEmail))
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.discover_code_list_share_subject))
        sendIntent.putExtra(Intent.EXTRA_TEXT, codesText)
        // When no app handles the send intent, nothing is started and the user gets no message.
        if(sendIntent.resolveActivity(packageManager) != null) {
            startActivity(sendIntent)
        }
    }

    fun exportAsQrCode() {
        // Unlike sharing, this has no upgrade gate and no empty-list check.
        val intent = Intent(baseContext, ExportAsQRCodeActivity::class.java)
        intent.putParcelableArrayListExtra("INTENT_EXTRA_CODES_KEY", toCodeParcels())
        startActivity(intent)
    }

    fun showDeleteDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(R.string.discover_code_list_delete_title)
        // The message says whether only the selection or every code will be removed, matching the
        // branch taken below.
        dialog.setMessage(if (selectionTracker.hasSelection()) R.string.discover_code_list_delete_message_selected else R.string.discover_code_list_delete_message_all)
        dialog.setNegativeButton(android.R.string.cancel, null)
        dialog.setPositiveButton(android.R.string.yes) { _, which ->
            if (selectionTracker.hasSelection()) {
                // getSelectedCodes builds a new list once, so deselecting inside the loop does not
                // change what is iterated.
                for (s in getSelectedCodes()) {
                    DiscoverCodeListHelper.delete(s)
                    selectionTracker.deselect(s.code)
                }
                actionMode?.finish()
            } else {
                // With nothing selected the whole stored list is dropped.
                DiscoverCodeListHelper.dropAll()
            }
        }
        dialog.show()
    }

    /* Actions End
    *
    * */

    /*
    *
    * Helpers Start
    * */
    fun getSelectedCodes(): List<Code> {
        // Copied to a set for lookups; the result follows the order of codes, not the order of
        // selection.
        val selected = selectionTracker.selection.toSet()
        val result = mutableListOf<Code>()
        for(code in codes) {
            if (selected.contains(code.code)) {
                result.add(code);
            }
        }

        return result;
    }

    fun toCodeParcels(): ArrayList<CodeEntry> {
        val codesToExport = if(getSelectedCodes().isNotEmpty()) getSelectedCodes() else codes
        // Each Code is wrapped in a CodeEntry so the list can travel as a parcelable extra.
        return codesToExport.map { code -> CodeEntry(code) } as ArrayList<CodeEntry>
    }

    /* Helpers End
    *
    * */


    /*
   *
   *
   * Android lifecycle, etc Start
   *
   * */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_discover_code_list, menu)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(binding.toolbar)
        // Placeholder and button state are set from the list loaded at construction, before the
        // adapter is attached.
        updateEmptyView()
        updateAddButton()
        binding.contentBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.contentBinding.recyclerView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        binding.contentBinding.recyclerView.setAdapter(adapter);

        // Keys are the code strings, hence string storage; KeyProvider maps them to positions and
        // ItemLookup maps touches to rows.
        selectionTracker = SelectionTracker.Builder("code-selection", binding.contentBinding.recyclerView, KeyProvider(adapter), ItemLookup(binding.contentBinding.recyclerView), StorageStrategy.createStringStorage())
            .withSelectionPredicate(SelectionPredicate())
            .build()
        // Any selection change, such as a long press on a row, starts the action mode if none is
        // running.
        selectionTracker.addObserver(object : SelectionTracker.SelectionObserver<String>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                if(actionMode == null) {
                    startSelectionMode()
                }
            }
        });

        this.dataChangedReceiver = LocalBroadcastHelper.registerReceiver(
            this,
            "ACTION_DATA_CHANGED"
        ) { intent ->
            codes = DiscoverCodeListHelper.listCodes().toMutableList()
            // The whole list was replaced, so all rows are rebound rather than notifying single
            // changes.
            adapter.notifyDataSetChanged()
            updateEmptyView()
            updateAddButton()
            invalidateOptionsMenu()
        }
        binding.addCodeButton.setOnClickListener { view -> openLog(view) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registered in onCreate, so unregistering here keeps each registration paired with one
        // removal.
        LocalBroadcastHelper.unregisterReceiver(this, dataChangedReceiver)
    }

    /* Android lifecycle, etc End
    *
    * */


    /*
    *
    * Utility Classes Start
    * */

    // Item details reported when no row lies under the touch point; never selectable.
    object EmptyItem : ItemDetailsLookup.ItemDetails<String>() {
        override fun getPosition(): Int {
            // A position no row can have, which SelectionPredicate refuses.
            return Int.MAX_VALUE
        }

        override fun getSelectionKey(): String? {
            // Key that SelectionPredicate refuses, so touches outside rows never change the
            // selection.
            return "__EMPTY_ITEM__"
        }
    }

    inner class ItemLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<String>() {
        override fun getItemDetails(e: MotionEvent): ItemDetailsLookup.ItemDetails<String> {
            val view = recyclerView.findChildViewUnder(e.getX(), e.getY())
            return if (view != null) {
                // Every holder is created by CodeAdapter.onCreateViewHolder, so the cast holds for
                // all child views.
                val viewHolder = recyclerView.getChildViewHolder(view) as CodeAdapter.CodeViewHolder
                viewHolder.getItemDetails()
            } else {
                EmptyItem
            }
        }
    }

    class SelectionPredicate : SelectionTracker.SelectionPredicate<String>() {
        override fun canSelectMultiple(): Boolean {
            return true
        }

        override fun canSetStateForKey(key: String, isSelected: Boolean): Boolean {
            // Any real code string is accepted; only the empty-item key is refused.
            return key != EmptyItem.getSelectionKey()
        }

        override fun canSetStateAtPosition(position: Int, isSelected: Boolean): Boolean {
            return position != EmptyItem.getPosition()
        }
    }


    // Maps selection keys (the code strings) to positions in the code list and back.
    inner class KeyProvider(private val adapter: CodeAdapter) : ItemKeyProvider<String>(1) {

        override fun getKey(position: Int): String? {
            // Keys are read straight from codes, so they track list order as it stands.
            return codes[position].code
        }

        override fun getPosition(key: String): Int {
            return positionOfKey(key)
        }

        /**
         * Linear scan returning the first match; with duplicate codes the first index wins, and a
         * missing key yields -1.
         */
        fun positionOfKey(key: String): Int {
            codes.forEachIndexed { i, c ->
                if (c.code == key) {
                    return i
                }
            }
            return -1
        }
    }


    inner class CodeAdapter : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
        init {
            // Ids come from getItemId, which returns the position.
            setHasStableIds(true)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as CodeViewHolder, position)
        }

        fun setAllSelectable(selectable: Boolean) {
            // Only rows with a holder bound on screen are updated; the others get their state in
            // bind.
            for(i in 0 until itemCount) {
                System.out.println(i)
                (binding.contentBinding.recyclerView.findViewHolderForAdapterPosition(i) as? CodeViewHolder)?.setSelectable(selectable)
            }
        }

        /**
         * The click listeners capture this code and position at bind time, so rows must be rebound
         * after positions shift.
         */
        fun bindItem(holder: CodeViewHolder, position: Int) {
            val code = codes[position]
            holder.bind(code, selectionTracker.isSelected(code.code))
            holder.container.setOnClickListener { view -> openCodeInfo(code, view) }
            holder.deleteButton.setOnClickListener { view -> removeCode(view, holder, code, position) }
            // Registers the row's swipe layout at this position with the library's item manager,
            // which tracks open and closed rows.
            mItemManger.bindView(holder.itemView, position)
        }

        private fun openCodeInfo(code: Code, view: View) {
            // Taps only toggle selection while anything is selected, so the info screen is not
            // opened.
            if(selectionTracker.hasSelection()) {
                return
            }
            val intent = Intent(baseContext, TrackableInfoActivity::class.java)
            intent.putExtra("INTENT_EXTRA_TB_CODE_KEY", code.code)
            startActivity(intent)
        }

        private fun removeCode(view: View, holder: CodeViewHolder, code: Code, position: Int) {
            // Steps: forget the open swipe row, delete from storage, drop the key from the
            // selection, remove the local entry, then notify. Removing position 1 of 4 leaves 3
            // codes and notifyItemRangeChanged(1, 3) rebinds the shifted rows so their captured
            // positions are current again.
            mItemManger.removeShownLayouts(holder.swipeLayout)
            DiscoverCodeListHelper.delete(code);
            selectionTracker.deselect(code.code)
            codes.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, codes.size)
            mItemManger.closeAllItems()
        }



        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CodeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.discover_code_item, parent, false)
            return CodeViewHolder(view)


        }

        override fun getSwipeLayoutResourceId(position: Int): Int {
            // Every row uses the same swipe layout id.
            return R.id.swipelayout
        }

        override fun getItemCount(): Int {
            return codes.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class CodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var swipeLayout = itemView.findViewById<SwipeLayout>(R.id.swipelayout) as SwipeLayout
            var codeText = itemView.findViewById<TextView>(R.id.codeText) as TextView
            var dateText = itemView.findViewById<TextView>(R.id.dateText) as TextView
            var deleteButton = itemView.findViewById<Button>(R.id.code_delete_button) as Button
            var container = itemView.findViewById<ViewGroup>(R.id.container_layout) as ViewGroup;
            /**
             * Set in bind and used as this row's selection key; null before the first bind.
             */
            var code : Code? = null;

            // Keeps the list from taking over touches that start on the delete button.
            private fun preventParentIntercept(view: View, event: MotionEvent): Boolean {
                // Returning false leaves the touch to the button while the parent no longer
                // intercepts it for scrolling.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false
            }

            fun setSelectable(selectable: Boolean) {
                System.out.println("UPDATE SELECTABILITY $selectable")
                // In selection mode swiping is disabled and an open row is closed with animation.
                if(selectable) {
                    container.background = ContextCompat.getDrawable(this@DiscoverCodesActivity, R.drawable.discover_code_item_box_selected)
                    swipeLayout.setSwipeEnabled(false)
                    swipeLayout.close(true)
                } else {
                    container.background = ContextCompat.getDrawable(this@DiscoverCodesActivity, R.drawable.discover_code_item_box_not_selected)
                    swipeLayout.setSwipeEnabled(true)
                }
            }

            fun bind(code: Code, isSelected: Boolean) {
                this.code = code;
                // A recycled holder may still be swiped open, so bind resets it closed and enabled
                // without animation; setSelectable may then disable swiping again.
                swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown)
                swipeLayout.setSwipeEnabled(true)
                swipeLayout.close(false, false)
                codeText.text = code.code;
                dateText.text = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(code.date)
                // The activated state is used to show whether this code is selected.
                container.isActivated = isSelected
                deleteButton.setOnTouchListener { view, event -> preventParentIntercept(view, event); }
                setSelectable(actionMode != null)
            }

            fun getItemDetails(): ItemDetailsLookup.ItemDetails<String> {
                return object : ItemDetailsLookup.ItemDetails<String>() {
                    override fun getPosition(): Int {
                        // Reports the holder's current adapter position, not the one from bind
                        // time.
                        return adapterPosition
                    }

                    override fun getSelectionKey(): String? {
                        return code?.code
                    }
                    override fun inSelectionHotspot(e: MotionEvent): Boolean {
                        // While the action mode is shown, a single tap anywhere on a row toggles
                        // its selection; otherwise a long press is needed.
                        return actionMode != null
                    }
                }
            }
        }

    }
    /* Utility Classes End
    *
    * */
}
