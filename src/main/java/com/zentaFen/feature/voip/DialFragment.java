/*
 * Main in-call screen, with buttons for keypad, mute, speaker, minimise and hang-up, plus a tip
 * line, a network tip and a call timer. onViewCreated binds the views and restores them from the
 * controller's VoipInfo, so a recreated view shows the same call time, mute state and speaker
 * state. Mute and speaker clicks update both CallApi and VoipInfo. Every click then plays the
 * controller's sound effect, except minimise, which returns first. showCallState, showNetworkState
 * and updateNetworkTip take integer codes and change only the text and timer views. The view
 * fields stay null until onViewCreated runs.
 */
package com.zentaFen.feature.voip;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.zentaFen.util.SystemBarInsetsUtils;

import org.apache.cordova.LOG;

import dravavex.voip.CallApi;

public class DialFragment extends BaseVOIPFragment implements View.OnClickListener {

    public ImageView keyboardIcon;
    public ImageView muteIcon;
    public ImageView handFreeIcon;
    public ImageView minimizeIcon;
    public ImageView handUpIcon;
    public TextView tipText;
    public Chronometer callTimer;
    public TextView networkTipText;

    public DialFragment() {
    }

    public static DialFragment newInstance() {
        DialFragment dialFragment = new DialFragment();
        return dialFragment;
    }


    /**
     * Both hand-free setters dereference handFreeIcon, so they need onViewCreated to have run.
     */
    public void setHandFreeSelected(boolean selected) {
        handFreeIcon.setSelected(selected);
    }

    public void setHandFreeEnabled(boolean enabled) {
        handFreeIcon.setEnabled(enabled);
    }

    /**
     * Only code 4 changes anything: it sets the calling text and restarts the timer from now.
     * Other codes leave the tip unchanged, because an empty string is never written. Calls made
     * while the fragment is not added are ignored.
     */
    public void showCallState(int callstate) {
        if (isAdded()) {
            String str = "";
            switch (callstate) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    str = getString(R.string.call_calling);
                    // -1 is not positive, so startTimer uses the current elapsedRealtime and the
                    // display starts at 00:00.
                    startTimer(-1L);
                    break;
                case 5:
                    break;
                case 6:
                    break;
                default:
            }

            if (!TextUtils.isEmpty(str)) {
                tipText.setText(str);
            }
        }
    }

    /**
     * A positive timestamp becomes the Chronometer base, so it must come from the
     * SystemClock.elapsedRealtime clock. For example, a base 65000 ms before now displays 01:05.
     * Zero or a negative value starts counting from now.
     */
    public final void startTimer(long timestamp) {
        if (timestamp > 0) {
            callTimer.setBase(timestamp);
        } else {
            callTimer.setBase(SystemClock.elapsedRealtime());
        }
        setTimerRunning(true);
    }

    /**
     * Visibility follows the running state, so a stopped timer is also hidden.
     */
    public final void setTimerRunning(boolean isRunning) {
        if (isRunning) {
            callTimer.start();
            callTimer.setVisibility(View.VISIBLE);
        } else {
            callTimer.stop();
            callTimer.setVisibility(View.GONE);
        }
    }

    /**
     * Only code 1 has an effect: it shows the network-unavailable text and stops and hides the
     * timer. Other codes change nothing.
     */
    public void showNetworkState(int networkState) {
        if (isAdded()) {
            String str = "";
            switch (networkState) {
                case 1:
                    str = getString(R.string.call_network_not_available2);
                    setTimerRunning(false);
                    break;
                case 2:
                    break;
                case 3:
                default:
            }
            if (!TextUtils.isEmpty(str)) {
                tipText.setText(str);
            }
        }
    }

    /**
     * true selects the fixed gray icon. false selects the selector drawable, which onViewCreated
     * uses while the speaker is available.
     */
    public void setHandFreeIcon(boolean isHeadphone) {

        if (isHeadphone) {
            handFreeIcon.setImageResource(R.drawable.icon_hands_free_gray);
        } else {
            handFreeIcon.setImageResource(R.drawable.selector_icon_hands_free);
        }

    }

    /**
     * Codes 1 and 2 hide the tip and codes 3 and 4 show it; any other code keeps the current
     * visibility. The text is set in every case. Returns early if onViewCreated has not yet bound
     * the view.
     */
    public void updateNetworkTip(int networkState) {
        if (networkTipText == null) {
            return;
        }

        switch (networkState) {
            case 1:
            case 2:
                networkTipText.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
                networkTipText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        networkTipText.setText(getActivity().getResources().getString(R.string.voip_network_tip));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dial;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_keyboard_iv:
                pushFragment(DialKeyBoardFragment.newInstance());
                break;
            case R.id.call_mute_iv:
                // Selected means muted, so audio is enabled with the inverse. VoipInfo keeps the
                // same flag so onViewCreated can restore it.
                boolean isSelected = !muteIcon.isSelected();
                muteIcon.setSelected(isSelected);
                CallApi.enableAudio(!isSelected);
                getVoipController().getVoipInfo().setMuted(isSelected);
                break;
            case R.id.call_hand_free_iv:
                // Selected means speaker on. The icon, CallApi and VoipInfo are kept in step.
                boolean isSpeakerOn = !handFreeIcon.isSelected();
                handFreeIcon.setSelected(isSpeakerOn);
                CallApi.enableSpeaker(isSpeakerOn);
                getVoipController().getVoipInfo().setSpeakerOn(isSpeakerOn);
                break;
            case R.id.call_minimize_iv:
                // Returns early, so minimising skips the sound effect. Every other branch, and any
                // unmatched id, reaches it.
                getVoipActivity().endCall(false);
                return;
            case R.id.call_hand_up_iv:
                // The timer is stopped before the activity is asked to end the call with true.
                callTimer.stop();
                LOG.d("CallListener", "---> handup");
                getVoipActivity().endCall(true);
                break;
        }
        getVoipController().playSoundEffect();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View topContainer = view.findViewById(R.id.top_container);
        // Passes the container's current top padding as the base for the inset, or 0 when the
        // container is missing.
        SystemBarInsetsUtils.applyTopPaddingInsets(topContainer, topContainer == null ? 0 : topContainer.getPaddingTop());

        keyboardIcon = (ImageView) view.findViewById(R.id.call_keyboard_iv);
        keyboardIcon.setOnClickListener(this);
        muteIcon = (ImageView) view.findViewById(R.id.call_mute_iv);
        muteIcon.setOnClickListener(this);
        handFreeIcon = (ImageView) view.findViewById(R.id.call_hand_free_iv);
        handFreeIcon.setOnClickListener(this);
        minimizeIcon = (ImageView) view.findViewById(R.id.call_minimize_iv);
        minimizeIcon.setOnClickListener(this);
        handUpIcon = (ImageView) view.findViewById(R.id.call_hand_up_iv);
        handUpIcon.setOnClickListener(this);

        networkTipText = (TextView) view.findViewById(R.id.network_tip);
        tipText = (TextView) view.findViewById(R.id.tip);
        callTimer = (Chronometer) view.findViewById(R.id.chronometer);

        // Rebuilds the screen from the controller's VoipInfo. An ongoing call gets the calling
        // text and a timer based on the stored start time.
        boolean isCalling = getVoipController().getVoipInfo().isCalling();
        if (isCalling) {
            tipText.setText(R.string.call_calling);
            startTimer(getVoipController().getVoipInfo().getCallStartTime());
        }
        // When the speaker is unavailable, the button is disabled, shown unselected and given the
        // gray icon, whatever isSpeakerOn says.
        boolean isHandFreeAvailable = getVoipController().getVoipInfo().isSpeakerEnable();
        handFreeIcon.setEnabled(isHandFreeAvailable);
        if (isHandFreeAvailable) {
            handFreeIcon.setSelected(getVoipController().getVoipInfo().isSpeakerOn());
            setHandFreeIcon(false);
        } else {
            handFreeIcon.setSelected(false);
            setHandFreeIcon(true);
        }

        muteIcon.setSelected(getVoipController().getVoipInfo().isMuted());
    }

}
