/*
 * Shows the phone region list as a full-height bottom dialog and reports the chosen PhoneCode, or
 * a cancel, to an OnPickListener. newInstance puts the animation flag and an optional
 * PhoneCodeInfo into the arguments. onCreate builds the ordered phoneCodes list, onViewCreated
 * binds it to the adapter and section headers, and the side index bar scrolls to a touched letter.
 * Item taps, the close icon and cancels all go through notifyPick. show and dismiss make paired
 * FragmentUtils resume and pause calls.
 */
package com.zentaFen.feature.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.common.base.FragmentUtils;
import com.zentaFen.tool.AZComparator;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.SideIndexBar;
import com.calneno.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PhoneCodePickerFragment extends AppCompatDialogFragment implements View.OnClickListener, SideIndexBar.OnIndexTouchedChangedListener{
	
    public RecyclerView recyclerView;
    public SideIndexBar sideIndexBar;
    public TextView overlayText;
    public ImageView closeIcon;
	
    public LinearLayoutManager layoutManager;
    public PhoneCodeAdapter adapter;
    public List<PhoneCode> phoneCodes;
    public boolean animated;
    public OnPickListener<PhoneCode> pickListener;
    
    public final int styleRes = R.style.AnimBottom;
	
	@Override
	public void onIndexTouched(CharSequence index, int position) {
		adapter.scrollToSection(index);
	}
	
	public static PhoneCodePickerFragment newInstance(PhoneCodeInfo info, boolean anim){
		PhoneCodePickerFragment fragment = new PhoneCodePickerFragment();
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("anim", anim);
		
		// Without info, onCreate falls back to AppUtils.getPhoneCodeInfo(true).
		if (info != null) {
			bundle.putSerializable("phone_code_info", info);
		}
		
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * A negative position or null item counts as a cancel, which is why onClick and onCancel pass
	 * -1 and null; the listener runs after dismiss, and without one nothing is reported.
	 */
	public void notifyPick(int position, PhoneCode item) {
		
		this.dismiss();
		
		if (this.pickListener != null) {
			if (position >= 0 && item != null) {
				this.pickListener.onPick(position, item);
			}
			else {
				this.pickListener.onCancel();
			}
		}
		
	}
	
	public final void onItemClick(View view, int position, Object[] values) {
		// The position indexes phoneCodes directly, which works because the adapter holds this
		// same list, common entries first.
		notifyPick(position, this.phoneCodes.get(position));
	}
	
	public void setOnPickListener(OnPickListener<PhoneCode> listener) {
		this.pickListener = listener;
	}
	
	@Override
	public void dismiss() {
		FragmentUtils.onFragmentPause(this);
		super.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.closeIv) {
			notifyPick(-1, null);
		}
	}
	
	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		// Reached when the dialog itself is cancelled, e.g. by back, and reported as a pick
		// cancel.
		super.onCancel(dialog);
		notifyPick(-1, null);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(STYLE_NO_TITLE, R.style.ZDialog_MatchParent_Bottom);

		Bundle args = this.getArguments();
		PhoneCodeInfo phoneCodeInfo = null;
		if (args != null) {
			this.animated = args.getBoolean("anim");
			phoneCodeInfo = (PhoneCodeInfo) args.getSerializable("phone_code_info");
		}
		
		if (phoneCodeInfo == null) {
			phoneCodeInfo = AppUtils.getPhoneCodeInfo(true);
		}
		
		// With no info from either source, or an empty list below, the fragment dismisses itself
		// at once.
		if (phoneCodeInfo == null) {
			this.dismiss();
		} else {
			HashMap<String, PhoneCode> phoneCodes = phoneCodeInfo.getPhoneCodes();
			if (phoneCodes != null && !phoneCodes.isEmpty()) {
				// Copied into a new list so the sort and prepend below leave the map untouched.
				this.phoneCodes = new ArrayList(phoneCodes.values());
				AZComparator cpmp = new AZComparator();
				Collections.sort(this.phoneCodes, cpmp);
				HashMap<String, PhoneCode> commonPhoneCodes = phoneCodeInfo.getCommonPhoneCodes();
				if (commonPhoneCodes != null && !commonPhoneCodes.isEmpty()) {
					// Common entries go first in the map's iteration order, unsorted, ahead of the
					// list sorted by AZComparator.
					this.phoneCodes.addAll(0, commonPhoneCodes.values());
				}
			} else {
				this.dismiss();
			}
		}
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		Window window = dialog.getWindow();
		if(window != null){
			// The height starts as the full screen height and shrinks by the status bar inset once
			// it is known, e.g. 2400 px with an 80 px inset gives 2320 px, never below 0.
			window.getDecorView().setPadding(0, 0, 0, 0);
			int heightPixels = ScreenUtils.getDisplayMetrics().heightPixels;
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels);
			SystemBarInsetsUtils.setStatusBarInsetsListener(
				window.getDecorView(),
				(view, inset, insets) -> {
				    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(0, heightPixels - inset));
				}
			);
			
			if (this.animated) {
				window.setWindowAnimations(R.style.AnimBottom);
			} else {
				window.setWindowAnimations(0);
			}
		}
		
		return dialog;
    }
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle){
        return inflater.inflate(R.layout.fragment_phone_code_picker, container, false);
    }
	
	@SuppressLint("InvalidSetHasFixedSize")
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
		
		recyclerView = view.findViewById(R.id.RecyclerView);
		layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// Given the same phoneCodes list as the adapter, so its headers follow the same rows.
		SectionItemDecoration sectionItemDecoration = new SectionItemDecoration(this.getActivity(), phoneCodes);
		sectionItemDecoration.setSticky(true);
		recyclerView.addItemDecoration(sectionItemDecoration, 0);
		adapter = new PhoneCodeAdapter(getActivity());
		adapter.setOnItemClickListener((view1, position, value) -> onItemClick(view1, position, value));
		adapter.setLayoutManager(this.layoutManager);
		recyclerView.setAdapter(adapter);
		adapter.setData(phoneCodes);
		overlayText = view.findViewById(R.id.tv_overlay);
		sideIndexBar = view.findViewById(R.id.SideIndexBar);
		// overlayText becomes the bar's tip view; touches reach onIndexTouched, which scrolls via
		// adapter.scrollToSection.
		sideIndexBar.setTipView(overlayText).setOnIndexTouchedChangedListener(this);
		closeIcon = view.findViewById(R.id.closeIv);
		closeIcon.setOnClickListener(this);
    }
	
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Registered with FragmentUtils before showing; dismiss makes the matching pause call.
		FragmentUtils.onFragmentResume(this);
		return super.show(transaction, tag);
	}
}
