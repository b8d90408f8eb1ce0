package itemtouch

/**
 * An adapter whose rows can be moved by dragging (see ItemTouchCallback).
 */
interface ItemMoveAdapter {
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /** Called once when a drag ends, with the row's first and last position. */
    fun onMoveCompleted(from: Int, to: Int)
}
