/*
 * A test screen that looks up the topics of one plugin and opens a tapped topic's url in
 * LinkActivity. onCreate reads a JSON plugin list that Flutter keeps in shared preferences and
 * fills a spinner with it. Picking a plugin copies its ID into the search field. The search button
 * then calls request, which builds the query from that field and the host flag and sends it on
 * OkHttp's threads. It parses the reply into PluginTestBean and passes message.data to
 * ResultAdapter on the UI thread, and ResultViewHolder binds each DataItem to a row.
 */
package com.dralabex.supermap.zzc.test

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dralabex.module.common.network.okhttp.OkHttp3Utils
import com.dralabex.module.common.system.ToastUtil
import com.dralabex.supermap.R
import com.dralabex.supermap.databinding.ActivityPluginTestBinding
import com.dralabex.supermap.databinding.TestPluginListItemBinding
import com.dralabex.supermap.zzc.LinkActivity
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * 列出某个插件下的图
 */
class PluginListTestActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPluginTestBinding
    private lateinit var adapter: ResultAdapter

    /**
     * The host spinner sets this: position 1 adds "-dev" to the host, and any other position uses
     * the default host. It stays false when the plugin list is missing, because onCreate returns
     * before this listener is attached.
     */
    private var isTest = false

    private fun request() {
        // Blank or whitespace-only input falls back to the fixed ID. Other input is sent
        // untrimmed, so " 12 " keeps its spaces, which Uri.encode turns into %20.
        val key = binding.etSearch.text.toString().let { if (it.trim().isEmpty()) "10000002" else it }
        // Asks for up to 100 topics for the given pluginId.
        val url = "http://online-search${if (isTest) "-dev" else ""}.example/api/v2/supermap/topics_list?pluginId=${Uri.encode(key)}&limit=100&offset=1"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        // enqueue runs the call off the main thread, so both callbacks below run on an OkHttp
        // worker thread.
        OkHttp3Utils.getClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                ToastUtil.show(this@PluginListTestActivity, "请求出错${e.message}", Toast.LENGTH_LONG)
            }

            override fun onResponse(call: Call, response: Response) {
                // Non-2xx replies and null bodies are dropped without notice, so the list keeps
                // showing the previous results.
                if (response.isSuccessful) {
                    response.body?.string()?.let {
                        val bean = Gson().fromJson(it, PluginTestBean::class.java)
                        // Gson parses on the worker thread; only the adapter update is posted,
                        // because notifyDataSetChanged must run on the UI thread.
                        runOnUiThread {
                            // A null data list empties the view, since getItemCount then returns
                            // 0.
                            adapter.refreshData(bean.message.data)
                        }
                    }
                }
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPluginTestBinding.inflate(layoutInflater)
        setContentView(binding.root)

        adapter = ResultAdapter()
        binding.rvResult.adapter = adapter

        binding.btSearch.setOnClickListener {
            request()
        }

        // The key exists only after the Flutter side has written it, which is why the tip below
        // asks the user to open a Flutter page first.
        getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE).getString("flutter.plugins", "").let {
            if (it.isNullOrEmpty()) {
                binding.tvTip.text = "无法获取到插件列表，先打开任意一个flutter页面再进来即可"
                // let is inline, so this return leaves onCreate itself, and neither spinner gets a
                // listener.
                return
            }
            // The TypeToken keeps the generic element type of the List, which Gson cannot get from
            // a plain class.
            val type: Type = object : TypeToken<List<PluginInfo?>?>() {}.type
            val plugins: List<PluginInfo> = Gson().fromJson<List<PluginInfo>>(it, type)
            val nameList = plugins.map { plugin -> plugin.pluginName }
            // The spinner rows follow the order of plugins, so a spinner position indexes plugins
            // directly.
            val adapter = ArrayAdapter(this, R.layout.test_spinner_item, nameList)
            binding.spinner.adapter = adapter
            binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // This only fills the field; the request is sent when the search button is
                    // pressed.
                    binding.etSearch.setText(plugins[position].pluginId)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
            binding.spinnerHost.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    isTest = position == 1
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }

    }


    /**
     * Holds the latest result list and rebinds all rows on each refresh.
     */
    class ResultAdapter() : RecyclerView.Adapter<ResultViewHolder>() {
        private var list: List<DataItem>? = null
        private lateinit var binding: TestPluginListItemBinding
        override fun getItemCount(): Int {
            list?.let {
                return it.size
            }
            return 0
        }

        /**
         * Replaces the list reference and redraws every row, with no diffing.
         */
        fun refreshData(list: List<DataItem>?) {
            this.list = list
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
            // This runs only when getItemCount is nonzero, and that requires list to be non-null.
            holder.bind(list!![position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
            binding = TestPluginListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ResultViewHolder(binding, binding.root)
        }
    }

    class ResultViewHolder(val binding: TestPluginListItemBinding, val containerView: View?) : RecyclerView.ViewHolder(binding.root) {
        fun bind(dataItem: DataItem, position: Int) {
            // Shows the zero-based position before the name, so the first row reads "0  name".
            binding.tvTitle.text = "${position}  ${dataItem.name}"
            binding.tvUrl.text = dataItem.url
            binding.root.setOnClickListener {
                // The click captures this row's dataItem, so rebinding a recycled view replaces
                // the target url.
                it.context.startActivity(Intent(it.context, LinkActivity::class.java).setData(Uri.parse(dataItem.url)))
            }
        }
    }
}
