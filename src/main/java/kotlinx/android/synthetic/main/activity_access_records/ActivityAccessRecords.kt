// Stands in for the Kotlin Android Extensions view accessors of layout activity_access_records (not in Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_access_records

import android.app.Activity

val Activity.rv_access_records: androidx.recyclerview.widget.RecyclerView
    get() = findViewById(com.priberio.lxwparent.R.id.rv_access_records)

val Activity.refreshLayout: com.scwang.smart.refresh.layout.SmartRefreshLayout
    get() = findViewById(com.priberio.lxwparent.R.id.refreshLayout)
