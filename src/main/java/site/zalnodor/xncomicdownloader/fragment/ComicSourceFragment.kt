/*
 * Shows the plugins from ComicUtil.pluginManager as multi-selectable items laid out in Flexbox
 * rows. onCreateView inflates the layout and installs its toolbar as the host activity's action
 * bar. onViewCreated then builds a list adapter with one view model per plugin. Each item finds
 * its Plugin again through the adapter's view tag, shows the plugin's name and url, and on a tap
 * opens its urlLink with an ACTION_VIEW intent.
 */
package site.zalnodor.xncomicdownloader.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Intent
import android.net.Uri
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.ActivityUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.brisano.adapter.core.LayoutViewModel
import com.brisano.adapter.core.ListAdapter
import com.brisano.adapter.core.ViewModel
import com.brisano.adapter.core.into
import com.brisano.adapter.selectable.setMultiSelectable
import androidx.recyclerview.widget.RecyclerView

import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.utils.ComicUtil
import site.zalnodor.xncomicdownloader.utils.Plugin

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 图源列表
 */
class ComicSourceFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * With no arguments bundle, both param fields stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_comic_source, container, false)
        val toolbar = view.findViewById<Toolbar>(site.zalnodor.xncontrols.R.id.toolbar)
        // This cast throws ClassCastException if the host activity is not an AppCompatActivity.
        val activity = activity as AppCompatActivity
        toolbar.title = "图源列表"

        activity.setSupportActionBar(toolbar)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val comicAdapter = ListAdapter()
        comicAdapter.setMultiSelectable(true)
        val rv = view.findViewById<RecyclerView>(R.id.rvComicSource)
        // A row flex direction places items left to right.
        val lm = FlexboxLayoutManager(activity).apply {
            flexDirection = FlexDirection.ROW
        }
        comicAdapter.into(rv, lm)
        // The plugin list is read once, when the view is created.
        comicAdapter.addAll(createViewModelList(ComicUtil.pluginManager.pluginList))
    }

    private fun createViewModelList(list: List<Plugin>): List<LayoutViewModel<Plugin>> {
        // The list is pre-sized to the plugin count and keeps the plugins' order, so an empty
        // plugin list leaves the adapter empty.
        return ArrayList<LayoutViewModel<Plugin>>(list.size).apply {
            list.forEach { comic ->
                add(LayoutViewModel<Plugin>(R.layout.item_comic_source).apply {
                    model = comic
                    onCreateViewHolder {
                        // Binding reads the model from the view tag rather than from the captured
                        // comic, so a reused holder shows the item it is bound to now.
                        onBindViewHolder {
                            val viewModel = itemView.getTag(
                                com.brisano.adapter_core.R.id.adapter_item)
                                    as? ViewModel<Plugin, *>
                            val item = viewModel?.model
                            // If the tag is missing or has another type, the safe cast gives null
                            // and the text views are not updated.
                            item?.let {
                                itemView.findViewById<TextView>(R.id.tvTitle).text=item.name
                                itemView.findViewById<TextView>(R.id.tvUrl).text=item.url
                            }
                        }
                        // The listener is set once per holder, and each click reads the tag again
                        // so it acts on the current item.
                        itemView.setOnClickListener {
                            val viewModel = itemView.getTag(com.brisano.adapter_core.R.id.adapter_item)
                                    as? ViewModel<Plugin, *>
                            val model = viewModel?.model
                          // A missing model or a null urlLink falls back to an empty string.
                          val urlLink=model?.urlLink ?: ""
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(urlLink)
                            ActivityUtils.startActivity(intent)
                        }
                    }
                })
            }
        }
    }


    /**
     * newInstance sets no arguments, so both param fields stay null.
     */
    companion object {
        @JvmStatic
        fun newInstance() =
            ComicSourceFragment().apply {
            }
    }
}
