package kotlinx.android.synthetic.main.activity_plugin_manager

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

// Stands for Kotlin Android Extensions' synthetic views of layout activity_plugin_manager.
val Activity.rv_plugin: RecyclerView get() = findViewById(com.priberio.lxwparent.R.id.rv_plugin)
val Activity.srl_layout: SmartRefreshLayout get() = findViewById(com.priberio.lxwparent.R.id.srl_layout)
