/*
 * Drives ListAdapter through a real RecyclerView under Robolectric. Each test builds rows with
 * show, which attaches the adapter, adds one LayoutViewModel per name and forces a measure and
 * layout pass, then reads the rendered TextView texts with rows. Selection and expansion are
 * changed through the adapter's extension functions, but they appear on screen only after layout
 * rebinds the rows, so every state change is followed by layout() before rows() is read. The
 * payloads list gathers every bind payload so the diff test can check which rows got a partial
 * rebind. The last test records attach, detach and unbind callbacks on Subscriber holders.
 */
package com.brisano.adapter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brisano.adapter.core.LayoutViewModel
import com.brisano.adapter.core.ListAdapter
import com.brisano.adapter.core.SameModel
import com.brisano.adapter.core.Subscriber
import com.brisano.adapter.core.ViewModel
import com.brisano.adapter.core.getAdapter
import com.brisano.adapter.core.getModel
import com.brisano.adapter.core.getRecyclerView
import com.brisano.adapter.core.into
import com.brisano.adapter.diff.calculateDiff
import com.brisano.adapter.expandable.isExpanded
import com.brisano.adapter.expandable.setMultiExpandable
import com.brisano.adapter.expandable.toggleExpand
import com.brisano.adapter.selectable.clearSelection
import com.brisano.adapter.selectable.getSelectedCount
import com.brisano.adapter.selectable.getSelectedItems
import com.brisano.adapter.selectable.isMultiSelectable
import com.brisano.adapter.selectable.isSelected
import com.brisano.adapter.selectable.setMultiSelectable
import com.brisano.adapter.selectable.toggleSelection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdapterTest {
    /**
     * uniqueId identifies an item across lists. The change payload is the old name, an arrow and
     * the new name, so renaming c to c2 yields "c->c2". The cast limits this to lists of Item.
     */
    data class Item(override var uniqueId: String, val name: String) : SameModel {
        override fun <T : SameModel> getChangePayload(newItem: T): Any? = "$name->${(newItem as Item).name}"
    }

    /**
     * JUnit 4 builds a new AdapterTest for each test, so this adapter and payloads start empty
     * every time.
     */
    private val adapter = ListAdapter()
    /**
     * Assigned only in show. layout() and rows() throw if they run before it.
     */
    private lateinit var rv: RecyclerView
    /**
     * The diff test expects this to hold only "c->c2", so the full binds done by show must add
     * nothing here.
     */
    private val payloads = mutableListOf<Any>()

    // A row shows its model's name, marked when selected or expanded; a tap toggles its selection.
    private fun row(item: Item) = LayoutViewModel<Item>(android.R.layout.simple_list_item_1).apply {
        model = item
        onCreateViewHolder {
            onBindViewHolder {
                payloads.addAll(it)
                // The adapter is read back from the holder rather than captured. Tapping b
                // therefore renders "b*", and expanding b renders "b+".
                val a = getAdapter<ListAdapter>()!!
                (itemView as TextView).text = getModel<Item>()!!.name +
                        (if (a.isSelected(adapterPosition)) "*" else "") +
                        (if (a.isExpanded(adapterPosition)) "+" else "")
            }
            // absoluteAdapterPosition is read when the click happens, so the toggle hits the row's
            // current position.
            itemView.setOnClickListener { adapter.toggleSelection(absoluteAdapterPosition) }
        }
    }

    private fun show(vararg names: String) {
        rv = RecyclerView(Robolectric.buildActivity(Activity::class.java).setup().get())
        // With no item animator, no disappearing or changing views are kept as extra children, so
        // rows() sees exactly one child per item.
        rv.itemAnimator = null
        adapter.into(rv)
        adapter.addAll(names.map { row(Item(it, it)) })
        layout()
    }

    /**
     * Idling the looper first runs pending posted work. The 500 by 2000 box is large enough to lay
     * out every row these tests add.
     */
    private fun layout() {
        shadowOf(Looper.getMainLooper()).idle()
        rv.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 500, 2000)
    }

    /**
     * Reads children in layout order. This relies on each row's root view being a TextView.
     */
    private fun rows() = (0 until rv.childCount).map { (rv.getChildAt(it) as TextView).text.toString() }

    @Test
    fun bindsEachRowFromItsModelAndTagsIt() {
        show("a", "b", "c")
        assertEquals(listOf("a", "b", "c"), rows())
        val holder = rv.findViewHolderForAdapterPosition(1)!!
        assertSame(adapter, holder.getAdapter<ListAdapter>())
        assertSame(rv, holder.getRecyclerView())
        assertEquals("b", holder.getModel<Item>()!!.name)
        holder.itemView.performClick()
        // The click only changes selection state. This second layout rebinds the row so its marker
        // shows.
        layout()
        assertEquals(listOf("a", "b*", "c"), rows())
    }

    @Test
    fun singleSelectionReplacesAndMultiSelectionFlips() {
        show("a", "b", "c")
        adapter.isMultiSelectable = false
        adapter.toggleSelection(0)
        adapter.toggleSelection(2)
        adapter.toggleSelection(2)
        // The expected [2] means that in single mode a repeated toggle of the selected row keeps
        // it selected, and position 5, which has no row, changes nothing.
        adapter.toggleSelection(5)
        layout()
        assertEquals(listOf(2), adapter.getSelectedItems())
        assertEquals(listOf("a", "b", "c*"), rows())

        adapter.setMultiSelectable(true)
        adapter.toggleSelection(0)
        adapter.toggleSelection(1)
        // Selection from single mode survives the switch: after 0 and 1 are added, 2 flips off,
        // leaving [0, 1].
        adapter.toggleSelection(2)
        assertEquals(listOf(0, 1), adapter.getSelectedItems())
        assertEquals(2, adapter.getSelectedCount())
        adapter.clearSelection()
        layout()
        assertEquals(0, adapter.getSelectedCount())
        assertEquals(listOf("a", "b", "c"), rows())

        adapter.toggleSelection(1)
        adapter.clear()
        // Clearing the list must drop the selection at position 1 as well.
        assertFalse(adapter.isSelected(1))
    }

    @Test
    fun expansionClosesTheOtherRowOnlyInSingleMode() {
        show("a", "b", "c")
        adapter.toggleExpand(0)
        // Expanding 1 closes 0 in single mode. Unlike selection, toggling 1 again then collapses
        // it.
        adapter.toggleExpand(1)
        layout()
        assertEquals(listOf("a", "b+", "c"), rows())
        adapter.toggleExpand(1)
        assertFalse(adapter.isExpanded(1))

        adapter.setMultiExpandable(true)
        adapter.toggleExpand(0)
        adapter.toggleExpand(2)
        // Row b was already collapsed, so multi mode shows only a and c expanded.
        layout()
        assertEquals(listOf("a+", "b", "c+"), rows())
    }

    @Test
    fun calculateDiffReplacesTheList() {
        show("a", "b", "c")
        // Reorders c and a, drops b and adds d. Only c keeps its uniqueId with a new name, so it
        // alone should get a payload, while a is equal and unchanged.
        val newRows = listOf(row(Item("c", "c2")), row(Item("a", "a")), row(Item("d", "d")))
        adapter.calculateDiff(newRows)
        layout()
        assertEquals(newRows, adapter.dataList)
        assertEquals(listOf("c2", "a", "d"), rows())
        assertEquals(listOf("c->c2"), payloads)
    }

    @Test
    fun subscriberHoldersHearAttachDetachAndRecycle() {
        val events = mutableListOf<String>()
        // Builds a ViewModel directly instead of a LayoutViewModel, with a holder that also
        // implements Subscriber so the adapter's lifecycle calls can be recorded.
        val watched = { item: Item ->
            object : ViewModel<Item, RecyclerView.ViewHolder> {
                override var model: Item? = item
                override val viewType = 7
                override fun createViewHolder(parent: ViewGroup) = object : RecyclerView.ViewHolder(TextView(parent.context)), Subscriber {
                    override fun unBindViewHolder(position: Int) { events += "unbind $position" }
                    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder, position: Int) { events += "attach $position" }
                    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder, position: Int) { events += "detach $position" }
                }
            }
        }
        // An empty show only attaches the adapter to a fresh RecyclerView.
        show()
        adapter.addAll(listOf(watched(Item("a", "a")), watched(Item("b", "b"))))
        layout()
        assertEquals(listOf("attach 0", "attach 1"), events)
        events.clear()
        adapter.clear()
        layout()
        // The test sorts the events, so it does not depend on the order of the calls, only on each
        // row reporting detach and unbind with its old position.
        assertEquals(listOf("detach 0", "detach 1", "unbind 0", "unbind 1"), events.sorted())
    }
}
