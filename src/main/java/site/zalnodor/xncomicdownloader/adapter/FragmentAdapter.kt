/*
 * Supplies ViewPager2 with a fixed list of fragments built ahead of time. The page count is the
 * list size, and createFragment hands back the very instance stored at that index rather than
 * creating a new one.
 */
package site.zalnodor.xncomicdownloader.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    fragments: List<Fragment>
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    lateinit var fragments: List<Fragment>

    init {
        this.fragments = fragments
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
