/*
 * Shows a full-screen dialog that lets the user choose a group from the GroupList passed in its
 * arguments. The current group is the first entry of that list, shown under its own header above
 * the other groups. Picking a different group posts it on EventBus for QAFragment, which stores it
 * and dismisses this dialog, and swaps it with the held-back current group in the list. Dismissing
 * or cancelling inserts the held-back group back at the front of the list.
 */
package com.zentaFen.feature.driving.qa.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.holder.LineHolder;
import com.zentaFen.feature.driving.qa.holder.SelectGroupTitleHolder;
import com.zentaFen.feature.driving.qa.holder.SelectGroupValueHolder;
import com.zentaFen.feature.driving.qa.repository.bean.GroupList;
import com.zentaFen.feature.driving.qa.repository.bean.Line;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectGroupDialogFragment extends AppCompatDialogFragment
{
    public static final String TAG = "SelectGroupDialogFragment";
    public static final String KEY_ENABLE_ANIM = "key_enable_anim";
    public static final String KEY_GROUP_LIST = "key_group_list";

    /**
     * Used as the window animation only when enableAnim is true.
     */
    public final int styleRes = R.style.AnimBottom;
    public boolean enableAnim;// 动画
    public GroupList groupListData;

    public ImageView closeIcon;
    public RecyclerView recyclerView;

    /**
     * Held outside groupListData.groupList while the dialog is shown.
     */
    public GroupList.GroupCountry currentGroup;// 当前选中的Group

    public static SelectGroupDialogFragment newInstance(GroupList groupList, boolean enableAnim)
    {
        SelectGroupDialogFragment fragment = new SelectGroupDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_ENABLE_ANIM, enableAnim);
        // With a null list the key is left out, groupListData reads back null and populateList
        // shows no rows.
        if(groupList != null)
        {
            bundle.putSerializable(KEY_GROUP_LIST, groupList);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is created in onCreateDialog, so it is called here
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.ZDialog_MatchParent_Bottom);

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            enableAnim = bundle.getBoolean(KEY_ENABLE_ANIM);
            groupListData = (GroupList) bundle.getSerializable(KEY_GROUP_LIST);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if(window != null)
        {
            // Zero decor padding together with MATCH_PARENT makes the window fill the screen.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Passing 0 turns off window animations.
            if(enableAnim)
                window.setWindowAnimations(styleRes);
            else
                window.setWindowAnimations(0);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_select_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Casts the host to AppCompatActivity and makes this toolbar its support action bar.
        if(getActivity() != null)
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        if(toolbar != null)
            closeIcon = toolbar.findViewById(R.id.closeIv);

        recyclerView = view.findViewById(R.id.rv_list);

        TalentAdapter adapter = new TalentAdapter();
        adapter.registerHolder(SelectGroupTitleHolder.class);
        adapter.registerHolder(SelectGroupValueHolder.class);
        adapter.registerHolder(LineHolder.class);
        recyclerView.setAdapter(adapter);

        ViewUtils.scrollToTop(recyclerView);

        adapter.setOnItemClickListener(this::onItemClick);

        // Runs after the adapter is set, since populateList casts getAdapter.
        populateList();

        // 关闭
        closeIcon.setOnClickListener(this::onCloseClick);
    }

    /** 列表 */
    public final void populateList()
    {
        // The first entry of the shared list is taken as the current group and removed for as long
        // as the dialog is shown. dismiss or cancel puts it back at index 0.
        if(groupListData != null && groupListData.groupList.size() > 0)
        {
            currentGroup = new GroupList.GroupCountry();
            currentGroup = groupListData.groupList.remove(0);// 当前国家(圈子)

            // For groups [A, B, C], current is A and the rows become: "my group" header, A, a
            // line, "all groups" header, B, C.
            List<Object> targetList = new ArrayList<>();
            targetList.add(getString(R.string.zjq_cur_group));// 我的圈子
            targetList.add(currentGroup);
            targetList.add(new Line());
            targetList.add(getString(R.string.zjq_all_group));// 所有圈子
            targetList.addAll(groupListData.groupList);

            ((TalentAdapter) recyclerView.getAdapter()).setItems(targetList);
        }
    }

    public final void onCloseClick(View v)
    {
        dismiss();
    }

    public final void onItemClick(View v, TalentHolderInfo info)
    {
        if(info.holderClass == SelectGroupValueHolder.class)
        {
            GroupList.GroupCountry groupCountry = (GroupList.GroupCountry) info.data;

            // Compared by identity; only the object held as currentGroup takes this branch.
            if(groupCountry == currentGroup)
            {
                // 同一个圈子的话就直接 dismiss
                dismiss();
            }
            else
            {
                // 切换圈子
                EventBus.getDefault().post(groupCountry);

                // 把点击的圈子移到列表最前面
                int index = groupListData.groupList.indexOf(groupCountry);
                // The clicked group becomes the current one, restored at index 0 on dismissal, and
                // the previous current group takes the front of the remaining list.
                if(index != -1)// 找到
                {
                    // Example: current A, list [B, C]; clicking C removes it at index 1, puts A in
                    // front giving [A, B], and makes C current; a dismiss then gives [C, A, B].
                    GroupList.GroupCountry groupCountryTemp = groupListData.groupList.remove(index);
                    groupListData.groupList.add(0, currentGroup);
                    currentGroup = groupCountryTemp;
                }
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        try
        {
            FragmentTransaction transaction = manager.beginTransaction();
            // Removes this instance from any earlier placement before showing it; removing one
            // never added would reset it and drop the tag it is shown under. Any exception from
            // the transaction or from show is printed and swallowed, so a failed show leaves no
            // dialog rather than crashing.
            if(isAdded())
                transaction.remove(this).commit();
            super.show(manager, tag);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Puts the held-back group back at index 0, as dismiss does.
        super.onCancel(dialog);

        // 复原
        if(groupListData != null && currentGroup != null)
            groupListData.groupList.add(0, currentGroup);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Every dismissal resets the activity's status bar to non-dark mode.
        StatusBarUtils.setStatusBarDarkMode(getActivity(), false);
    }

    @Override
    public void dismiss()
    {
        // Restores the current group to the front of the list after dismissal.
        super.dismiss();

        // 复原
        if(groupListData != null && currentGroup != null)
            groupListData.groupList.add(0, currentGroup);
    }
}
