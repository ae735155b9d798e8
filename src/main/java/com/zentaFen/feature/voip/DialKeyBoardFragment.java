/*
 * Keypad screen opened from the dial screen's keypad button. It shows a three-column grid of
 * twelve keys, hang-up and minimise buttons, and a header with either the digits typed so far or
 * the call timer. Each key press sends the key as DTMF through the controller, appends it to the
 * number stored in VoipInfo, and switches the header from the timer to the number. onViewCreated
 * picks the initial header from VoipInfo: stored digits win; otherwise an ongoing call shows the
 * timer and anything else shows the calling text.
 */
package com.zentaFen.feature.voip;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DialKeyBoardFragment extends BaseVOIPFragment implements View.OnClickListener {

    public ImageView minimizeIcon;
    public ImageView handUpIcon;
    public TextView callNumberText;
    public Chronometer callTimer;

    public RecyclerView keyboardView;

    public DialKeyBoardFragment() {
    }

    public static DialKeyBoardFragment newInstance() {
        DialKeyBoardFragment dialKeyboardFragment = new DialKeyBoardFragment();

        return dialKeyboardFragment;
    }

    /**
     * Always makes the timer visible. Only an ongoing call also hides the number and starts
     * counting from the stored start time.
     */
    public void startCallTimer() {
        callTimer.setVisibility(View.VISIBLE);
        boolean isCalling = getVoipController().getVoipInfo().isCalling();
        if (isCalling) {
            callNumberText.setVisibility(View.GONE);
            callTimer.setBase(getVoipController().getVoipInfo().getCallStartTime());
            callTimer.start();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dial_key_board;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hang-up plays the sound effect before ending the call. Minimise only stops the timer
            // and leaves through the activity's back handling, with no sound.
            case R.id.call_hand_up_iv:
                getVoipController().playSoundEffect();
                callTimer.stop();
                getVoipActivity().endCall(true);
                break;
            case R.id.call_minimize_iv:
                callTimer.stop();
                getVoipActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View topContainer = view.findViewById(R.id.top_container);
        SystemBarInsetsUtils.applyTopPaddingInsets(topContainer, topContainer == null ? 0 : topContainer.getPaddingTop());

        minimizeIcon = (ImageView) view.findViewById(R.id.call_minimize_iv);
        minimizeIcon.setOnClickListener(this);
        handUpIcon = (ImageView) view.findViewById(R.id.call_hand_up_iv);
        handUpIcon.setOnClickListener(this);

        callNumberText = (TextView) view.findViewById(R.id.call_number);
        callTimer = (Chronometer) view.findViewById(R.id.chronometer);

        // Stored digits take priority over the timer. Once a key has been pressed, the timer stays
        // hidden whenever this view is recreated.
        String callNumber = getVoipController().getVoipInfo().getCallNumber();
        if (TextUtils.isEmpty(callNumber)) {
            boolean isCalling = getVoipController().getVoipInfo().isCalling();
            if (isCalling) {
                callNumberText.setVisibility(View.GONE);
                callTimer.setVisibility(View.VISIBLE);
                callTimer.setBase(getVoipController().getVoipInfo().getCallStartTime());
                callTimer.start();
            } else {
                callNumberText.setVisibility(View.VISIBLE);
                callNumberText.setText(getResources().getString(R.string.calling));
            }
        } else {
            callNumberText.setText(getVoipController().getVoipInfo().getCallNumber());
            callTimer.setVisibility(View.GONE);
            callNumberText.setVisibility(View.VISIBLE);
        }

        keyboardView = (RecyclerView) view.findViewById(R.id.call_recyle_view);
        // Three columns give four rows for the twelve keys. Vertical scrolling is disabled so the
        // pad stays fixed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        keyboardView.setLayoutManager(gridLayoutManager);
        keyboardView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int position = parent.getChildAdapterPosition(view);

                final int totalCount = parent.getAdapter().getItemCount();
                final int column = 3;
                // With 12 items, totalRows is ceil(12/3) = 4. Key 5 at position 4 sits in row
                // floor(4/3) = 1 and gets a bottom gap; '*', '0' and '#' at positions 9 to 11 sit
                // in row 3 and get none.
                final int totalRows = (int) Math.ceil(totalCount / (column * 1.0));
                final int row = (int) Math.floor(position / (column * 1.0));

                // Every key gets 15 dp, converted to pixels, on its left and right.
                final int space = SizeUtils.dp2px(15.0F);
                outRect.left = space;
                outRect.right = space;

                // no bottom spacing below the last row
                if (row < totalRows - 1) {
                    outRect.bottom = space;
                }
            }
        });
        BaseRecyclerAdapter<String> recyclerAdapter = new DialKeyBoardAdapter(getContext());
        keyboardView.setAdapter(recyclerAdapter);

        // This order fixes the grid: 1 to 9 in three rows, then *, 0 and #. Click positions index
        // this same list.
        final List<String> numbers = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            numbers.add(String.valueOf(i));
        }
        numbers.add("*");
        numbers.add("0");
        numbers.add("#");

        recyclerAdapter.setData(numbers);
        // Registered in onViewCreated right after setAdapter, before the RecyclerView creates its
        // holders, so each holder receives this listener.
        recyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object... obj) {
                getVoipController().sendDtmf(numbers.get(position));
                // After a key press, the digits replace the timer for the rest of this view's
                // life.
                getCallTimer(DialKeyBoardFragment.this).stop();
                getCallTimer(DialKeyBoardFragment.this).setVisibility(View.GONE);
                // Appends the key to the stored number: stored "12" plus '#' gives "12#". An empty
                // stored number starts with the key itself. The result is written back, so
                // onViewCreated shows it next time.
                String callNumber = TextUtils.isEmpty(getVoipController().getVoipInfo().getCallNumber()) ? numbers.get(position) : getVoipController().getVoipInfo().getCallNumber() + numbers.get(position);
                getCallNumberText(DialKeyBoardFragment.this).setText(callNumber);
                getCallNumberText(DialKeyBoardFragment.this).setVisibility(View.VISIBLE);
                getVoipController().getVoipInfo().setCallNumber(callNumber);
                getVoipController().playSoundEffect();
            }
        });
    }

    /**
     * Static accessors used by the anonymous click listener. They read the fields at click time,
     * after onViewCreated has set them.
     */
    public static TextView getCallNumberText(DialKeyBoardFragment dialKeyboardFragment) {
        TextView callNumberText = dialKeyboardFragment.callNumberText;
        return callNumberText;
    }


    public static Chronometer getCallTimer(DialKeyBoardFragment dialKeyboardFragment) {
        Chronometer callTimer = dialKeyboardFragment.callTimer;
        return callTimer;
    }
}
