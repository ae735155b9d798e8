package com.dralabex.module.common.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralabex.map.common.R
import com.dralabex.module.common.other.BaseRecyclerAdapter

class PermissionWindow(
    val context: Context,
    val permissionInfo: PermissionDialog.PermissionInfo
) : BasePopupWindow(context) {

    override fun getLayoutId(): Int {
        return R.layout.permission_window
    }

    init {
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        val attach: BaseRecyclerAdapter<PermissionDialog.PermissionInfo.PermissionItem> =
            PermissionDialog.PermissionAdapter(context, false)
        attach.setItems(permissionInfo.permissionItems)
        recyclerView.adapter = attach
    }
}
