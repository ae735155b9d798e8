/*
 * Shows a Flutter view that already lives elsewhere inside a dialog by borrowing its container for
 * the dialog's lifetime. newInstance stores the page state and a random id. onViewCreated detaches
 * the container from its current parent, remembers that parent and adds the container to
 * fragmentContainer. onDestroyView moves the container back to that parent and drops both
 * references. The other lifecycle callbacks forward pause, resume and stop to the Flutter view.
 * Back presses from BaseDialog go to backPressed, which lets Flutter handle them first.
 */
package com.dralabex.supermap.framework

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager

import com.dralabex.module.common.fragment.BaseDialog
import com.dralabex.module.common.fragment.BaseDialogFragment
import com.dralabex.module.common.log.LogUtils
import com.dralabex.supermap.R
import com.dralabex.supermap.databinding.FragmentDialogFlutterWrapperBinding

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.systemchannels.NavigationChannel

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class DialogFlutterFragment : BaseDialogFragment() {
    // Flutter视图原来的父容器，销毁时挂回去
    var flutterPreParentView: ViewGroup? = null
    /**
     * Set only in newInstance and not saved in arguments. It supplies the Flutter view fv and
     * parentView, the container that gets moved into this dialog.
     */
    var flutterViewState: FlutterPageViewState? = null

    val TAG = "DialogFlutterFragment"

    override fun backPressed(): Boolean {
        // The Flutter view gets the first chance at the back event; if it consumes it, nothing
        // else runs.
        if (flutterViewState?.fv?.onBackPressed()==true) {
            return true
        }

        // pageCount starts at 1 and is never changed in this class. So when a state is present, a
        // back press pops one Flutter route and is reported as handled, and the dialog stays open.
        val pageCount = this.pageCount.get()
        if (pageCount > 0 && flutterViewState != null) {

            val flutterEngine: FlutterEngine? = flutterViewState?.fv?.getFlutterEngine()
            val channel: NavigationChannel? = flutterEngine?.getNavigationChannel()
            // Flutter页面堆栈会主动退
            channel?.popRoute()
            return true
        }
        return false
    }

    val pageCount = AtomicInteger(1)

    /**
     * Gives -1 only when there are no arguments, because Bundle.getInt returns 0 for a missing
     * key.
     */
    val state: Int
        get() = arguments?.getInt("fragment_state_key")?:-1

    override fun getLayoutRes(): Int {
        return R.layout.fragment_dialog_flutter_wrapper
    }

    override fun getTheme(): Int {
        return R.style.DialogFlutter
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The lambda sends the dialog's back presses through backPressed, so the Flutter-first
        // handling above applies.
        return BaseDialog(
            requireActivity(), theme
        ) {
            LogUtils.logWarning(TAG, "DialogFlutterFragment  backPress")
            backPressed()
        }
    }

    /**
     * dialog 添加进 fragmentManager
     */
    fun show(manager: FragmentManager) {
        // Uses id as the fragment tag; newInstance sets it to a random UUID, so each dialog gets
        // its own tag.
        super.show(manager, id)
    }

    var id: String? = null
    val ID_KEY = "fragment_id"

    private var _binding: FragmentDialogFlutterWrapperBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 设置Dialog动画
        dialog?.window?.setWindowAnimations(R.style.DialogFlutter)
        _binding =
            FragmentDialogFlutterWrapperBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * 解绑Flutter的容器,
     */
    override fun onDestroyView() {
        // The view is paused before it is detached and resumed after it is re-added, so Flutter is
        // not running while it has no parent.
        flutterViewState?.let { flutterState ->
            flutterState.fv.onPause()
            val parentView = flutterState.parentView
            if (null != parentView) {
                // 从当前fragment移除
                if (null != parentView.parent) {
                    val parentViewGroup = parentView.parent as ViewGroup
                    parentViewGroup.removeView(parentView)
                }
                // When no earlier parent was recorded, the container stays detached, but fv is
                // still resumed below.
                if (null != flutterPreParentView) {
                    //挂载到原来容器
                    flutterPreParentView?.addView(parentView)
                }

                flutterState.fv.onResume()
            }
        }
        flutterViewState = null
        flutterPreParentView = null
        super.onDestroyView()
        // Cleared last, after super.onDestroyView has run.
        _binding = null
    }

    /**
     *  flutter页面不可见时回调
     */
    override fun onPause() {
        super.onPause()
        flutterViewState?.fv?.onPause()
    }

    /**
     * flutter页面可见时回调
     */
    override fun onResume() {
        super.onResume()
        flutterViewState?.fv?.onResume()
    }

    /**
     * flutter页面显示时回调
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     *  flutter页面不在页面时回调
     */
    override fun onStop() {
        // Stop is forwarded before super.onStop, while pause and resume are forwarded after super.
        flutterViewState?.fv?.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws if arguments exist without ID_KEY; newInstance always writes it.
        arguments?.let { id = it.getString(ID_KEY)!! }
        binding.fragmentContainer.tag = id
        flutterViewState?.let { flutterState ->
            val parentView = flutterState.parentView
            if (null != parentView) {
                // 说明上一次的flutter没有移除。通常前面的移除了，就不会在执行到这.（当前fragment会重复加载渲染）
                if (null != parentView.parent) {
                    // 避免Flutter状态不一致
                    val curVp = parentView.parent as ViewGroup
                    // Recorded so that onDestroyView can return the container to where it was
                    // taken from.
                    flutterPreParentView = curVp
                    flutterState.fv.onPause()
                    curVp.removeView(parentView)
                }
                // 添加到当前Fragment
                binding.fragmentContainer.addView(parentView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                flutterState.fv.onResume()
            }
            // flutterState is handed to the container as its event intercept listener.
            binding.fragmentContainer.setEventInterceptListener(flutterState)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(flutterViewState: FlutterPageViewState) = DialogFlutterFragment().apply {
            id = UUID.randomUUID().toString()
            this.flutterViewState = flutterViewState

            // A freshly built fragment has no arguments, so a Bundle is created before the id is
            // written.
            if (null == arguments) {
                arguments = Bundle()
            }
            arguments?.putString(ID_KEY, this.id)
        }
    }
}
