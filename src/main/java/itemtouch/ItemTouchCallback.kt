/*
 * Drives row dragging in a RecyclerView through ItemTouchHelper. The constructor flags decide
 * whether rows move up and down, swipe sideways and start dragging on long press. onMove forwards
 * each step to the adapter at once and records where the drag began and where it now is. clearView
 * runs when the row is let go; it reports that whole span once through onMoveCompleted and resets
 * both positions.
 */
package itemtouch

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * ItemTouchHelper callback that passes row drags (up and down) to an ItemMoveAdapter. Swiping a
 * row away is only allowed with swipeEnabled.
 */
open class ItemTouchCallback(
    private val adapter: ItemMoveAdapter,
    private val dragEnabled: Boolean,
    private val swipeEnabled: Boolean,
    private val longPressDragEnabled: Boolean,
) : ItemTouchHelper.Callback() {
    /**
     * NO_POSITION means no drag is in progress; onMove sets dragFrom only on the first step of a
     * drag.
     */
    private var dragFrom = RecyclerView.NO_POSITION
    private var dragTo = RecyclerView.NO_POSITION

    override fun isLongPressDragEnabled(): Boolean = longPressDragEnabled

    override fun isItemViewSwipeEnabled(): Boolean = swipeEnabled

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = if (dragEnabled) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
        val swipeFlags = if (swipeEnabled) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        // For a row dragged from 2 to 3 and then to 4, dragFrom stays 2 while dragTo ends at 4, so
        // onMoveCompleted(2, 4) follows.
        if (dragFrom == RecyclerView.NO_POSITION) {
            dragFrom = from
        }
        dragTo = to
        adapter.onItemMove(from, to)
        // Returning true tells ItemTouchHelper the move was done, whatever onItemMove returned.
        return true
    }

    /**
     * Swiped rows are neither removed nor reported here; a subclass must override this to act on a
     * swipe.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // A gesture with no onMove step, such as a row released where it started, leaves dragFrom
        // unset and reports nothing.
        if (dragFrom != RecyclerView.NO_POSITION) {
            adapter.onMoveCompleted(dragFrom, dragTo)
        }
        dragFrom = RecyclerView.NO_POSITION
        dragTo = RecyclerView.NO_POSITION
    }
}
