/*
 * Shows a list of domain names grouped under section titles, lets the user tick domains or type
 * one, and opens LDNetDiagnoDetailFragment with the chosen names under the "domainNames" key.
 * onViewCreated wires both buttons to onClick, builds a TalentAdapter with one holder for title
 * strings and one for TestDomain rows, then fills it through loadDomains. The TestDomain objects
 * inside the adapter carry the ticked state: DomainVH writes each checkbox change into its item,
 * and onClick reads the selected flags back out of the same items.
 */
package com.zentaFen.feature.test;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.calneno.common.ui.AppFragment;
import com.calneno.common.ui.PageFrameActivity;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页面
 */
public class LDNetDiagnoIndexFragment extends AppFragment {

    /**
     * Free-text domain read only when the custom test button is pressed.
     */
    public EditText domainInput;

    /**
     * Its adapter holds the TestDomain items, so it is both the display and the store of the
     * selection.
     */
    public RecyclerView domainList;

    @Override
    public boolean onCreateCommonAppBar() {
        return false;
    }

    @Override
    public void onToolbarCreated(Toolbar toolbar) {
        super.onToolbarCreated(toolbar);

        toolbar.setTitle("路由探测");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ldnetdiagno_index;
    }

    @Override
    public void onViewCreated(View ll, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(ll, savedInstanceState);

        // This fragment is the click listener for both buttons, which onClick tells apart by view
        // id.
        getView().findViewById(R.id.customDomainTestBtn).setOnClickListener(this);
        getView().findViewById(R.id.goFab).setOnClickListener(this);

        domainList = getView().findViewById(R.id.listRv);
        domainInput = getView().findViewById(R.id.domainEt);
        domainInput.clearFocus();

        TalentAdapter adapter = new TalentAdapter();
        // Title rows are String items and domain rows TestDomain items, matching the two holders'
        // type parameters.
        adapter.registerHolder(DomainVH.class);
        adapter.registerHolder(TitleVH.class);
        domainList.setAdapter(adapter);

        // loadDomains casts domainList's adapter, so it must run after setAdapter above.
        loadDomains();
    }

    @Override
    public void onForceResume() {

    }

    @Override
    public void onForcePause() {

    }

    /**
     * Builds new TestDomain objects on every call, so all selections start unticked; the same host
     * listed under two titles is two separate objects, and ticking both sends that name twice.
     */
    public void loadDomains() {
        // section titles followed by the domains that belong to them
        List<Object> list = Arrays.asList(
                "页面域名",
                new TestDomain("m.mainsite.example"),
                new TestDomain("m.guidesite.example"),
                new TestDomain("m.globalsite.example"),
                "接口域名",
                new TestDomain("m.mainsite.example"),
                new TestDomain("api.guidesite.example"),
                new TestDomain("app.globalsite.example"),
                "图片域名",
                new TestDomain("imgcdn5.mainsite.example"),
                new TestDomain("imgcdn50.mainsite.example"),
                new TestDomain("global.mainsite.example"),
                new TestDomain("mgcdn1.mainsite.example"),
                "视频上传",
                new TestDomain("vod2.qcloud.com"),
                "视频播放",
                new TestDomain("YOUR_APP_ID.vod2.myqcloud.com"),
                "视频封面图",
                new TestDomain("spider.guidesite.example"),
                "登录",
                new TestDomain("account.mainsite.example"),
                "支付",
                new TestDomain("pay.mainsite.example")
        );
        ((TalentAdapter) domainList.getAdapter()).setItems(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goFab:
                Bundle bundle = new Bundle();
                // This local list shadows the field of the same name, which is why the adapter is
                // reached through this.domainList.
                ArrayList<String> domainList = new ArrayList<>();

                // Raw cast of the adapter's item list, which may be null; titles and domains are
                // mixed in it.
                List items = (List) ((TalentAdapter) this.domainList.getAdapter()).getItems();
                if (items != null) {
                    for (Object item : items) {
                        // The instanceof check skips title strings, and names are kept in list
                        // order, e.g. ticking the second and fourth rows under the first title
                        // yields those two names in that order.
                        if (item instanceof TestDomain && ((TestDomain) item).selected)
                            domainList.add(((TestDomain) item).domain);
                    }
                }

                // With nothing ticked a toast is shown and no page is opened.
                if (!domainList.isEmpty()) {
                    bundle.putStringArrayList("domainNames", domainList);
                    PageFrameActivity.startPage(getActivity(), LDNetDiagnoDetailFragment.class, bundle);
                } else {
                    ToastUtils.showShort("请选择域名");
                }
                break;
            case R.id.customDomainTestBtn:
                bundle = new Bundle();
                ArrayList<String> customDomain = new ArrayList<>();
                // The typed text is sent as it stands, including when it is empty.
                customDomain.add(domainInput.getText().toString());
                bundle.putStringArrayList("domainNames", customDomain);
                PageFrameActivity.startPage(getActivity(), LDNetDiagnoDetailFragment.class, bundle);
                break;
        }
    }

    @HolderRes(R.layout.item_ldnetdiagno_domain)
    public static class DomainVH extends TalentHolder<TestDomain> {

        public CheckBox checkBox;

        public DomainVH(View root) {
            super(root);
        }

        @Override
        public void initViews() {
            checkBox = (CheckBox) findView(R.id.textTv);
            // The listener is attached once per holder; the item it writes to is whatever the
            // holder is bound to at that moment.
            checkBox.setOnCheckedChangeListener((v, c) -> onCheckChanged(v, c));
        }

        @Override
        public void bindData() {
            checkBox.setChecked(item.selected);
            checkBox.setText(String.valueOf(item.domain));
        }

        /**
         * Writes straight into the bound TestDomain, which is the state onClick later reads.
         */
        public final void onCheckChanged(CompoundButton v, boolean c) {
            item.selected = c;
        }
    }

    @HolderRes(R.layout.item_ldnetdiagno_title)
    public static class TitleVH extends TalentHolder<String> {

        public TextView titleView;

        public TitleVH(View root) {
            super(root);
        }

        @Override
        public void initViews() {
            titleView = (TextView) findView(R.id.titleTv);
        }

        @Override
        public void bindData() {
            titleView.setText(String.valueOf(item));
        }
    }

    /**
     * Serializable row model; selected starts false and changes only through DomainVH.
     */
    public static class TestDomain implements Serializable {
        public String domain;
        public boolean selected;

        public TestDomain(String domain) {
            this.domain = domain;
        }
    }
}
