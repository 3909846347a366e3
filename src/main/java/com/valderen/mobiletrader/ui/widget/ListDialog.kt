/*
 * Shows a bottom sheet list of strings over the main activity, with a cancel button and dividers
 * between rows. Init builds the window once. setItems then sizes it by item count, installs a new
 * DialogListAdapter bound to the caller's click listener and fills it. While the sheet is visible,
 * the main activity window alpha drops to 0.6, and it returns to 1 on dismissal through one
 * attributes object captured at construction.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.adapter.AdapterItem
import com.valderen.mobiletrader.adapter.DialogListAdapter
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.AppUiHelper.getMainActivity
import com.valderen.mobiletrader.interfaces.OnItemClickListener

class ListDialog(context: Context = getMainActivity(), themeResId: Int = R.style.LoadingDialog) :
    Dialog(context, themeResId) {
    init {
        val inflater = LayoutInflater.from(context)
        //1、使用自定义布局文件添加窗体
        setContentView(inflater.inflate(R.layout.view_btm_in_dialog, null))

        // The divider is added only here, so later calls to setItems do not stack more dividers.
        findViewById<MexRecyclerView>(ViewIds.view_btm_recycler).addItemDecoration(SimpleDividerDecoration())

        //2、设置窗体显示位置
        window?.setWindowAnimations(R.style.BottomInAnim)
        window?.setGravity(Gravity.BOTTOM)
        //设置窗体的大小
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams

        //3、背景调为半透明黑色
        val attributes = getMainActivity().window.attributes
        setOnShowListener {
            dimWindowOnShow(attributes, it)
        }
        setOnDismissListener {
            restoreWindowOnDismiss(attributes, it)
        }

        //4、设置按钮事件
        findViewById<TextView>(ViewIds.view_btm_cancel).setOnClickListener {
            dismiss()
        }
    }

    //窗体显示，背景调为半透明黑色，蒙版效果
    private fun dimWindowOnShow(params: WindowManager.LayoutParams, dialog: DialogInterface) {
        params.alpha = 0.6f
        getMainActivity().window.attributes = params
    }

    //窗体消失还原背景
    private fun restoreWindowOnDismiss(params: WindowManager.LayoutParams, dialog: DialogInterface) {
        params.alpha = 1f
        getMainActivity().window.attributes = params
    }

    fun setItems(items: List<String>, l: OnItemClickListener) {
        val layoutParams = window?.attributes
        // More than 10 items caps the sheet at 500dp so the list scrolls inside it. For example,
        // 11 items give 500dp, while 10 items wrap their content.
        layoutParams?.height = if (items.size > 10) 500.dpToPxInt() else WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams

        // Each call replaces the previous adapter, so new items are not appended to an earlier
        // list.
        val adapter = DialogListAdapter(l)
        findViewById<MexRecyclerView>(ViewIds.view_btm_recycler).adapter = adapter

        val infos = arrayListOf<AdapterItem<String>>()
        items.forEach {
            // Each string is wrapped in its own DialogListItem, and the input order is kept.
            val item = DialogListAdapter.DialogListItem()
            item.setItem(it)
            infos.add(item)
        }

        adapter.setItems(infos)
        adapter.notifyDataSetChanged()
    }
}
