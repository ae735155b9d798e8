/*
 * Hands out request codes in 24576..32767 and binds at most one per channel (picker or publisher)
 * to a flow Token, tracking whether the bound activity was launched so a result can be matched to
 * the flow that started it. nextRequestCode() reserves a code, bind() turns the reservation into a
 * binding, launch() moves it UNLAUNCHED to LAUNCHING to LAUNCHED, and complete() or clear() retire
 * it. A code whose activity was launched but whose flow was cleared stays in use as a tombstone
 * until consumeTombstone(), so it cannot be handed out again before its late result arrives.
 */
package org.apache.cordova.plugin;

import java.util.ArrayDeque;
import java.util.HashSet;

final class PublishNoteRequestGate {
    static final int REQUEST_CODE_MIN = 24576;
    static final int REQUEST_CODE_MAX = 32767;
    static final int NO_REQUEST_CODE = 0;

    /**
     * Every code reserved or bound; a code leaves this set only through releaseRequestCode().
     */
    private final HashSet<Integer> inUseRequestCodes = new HashSet<>();
    /**
     * Codes returned by nextRequestCode() but not yet bound.
     */
    private final HashSet<Integer> reservedRequestCodes = new HashSet<>();
    /**
     * Codes whose launched activity may still return a result after their flow was cleared.
     */
    private final HashSet<Integer> tombstones = new HashSet<>();
    /**
     * Released codes, reused first-in first-out before nextCandidate advances.
     */
    private final ArrayDeque<Integer> reusableRequestCodes = new ArrayDeque<>();
    private int nextCandidate = REQUEST_CODE_MIN;
    private Binding pickerBinding;
    private Binding publisherBinding;

    private Binding binding(Channel channel) {
        return channel == Channel.PICKER ? pickerBinding : publisherBinding;
    }

    /**
     * Runs after the launcher returns or throws. A binding that clear() retired mid-launch is
     * settled here: launched becomes a tombstone, not launched gives its code back. Otherwise the
     * state changes only if the binding is still the channel's current one.
     */
    private synchronized void finishLaunch(Channel channel, Binding binding, boolean launched) {
        if (binding.launchState != LaunchState.LAUNCHING) return;
        if (binding.clearPending) {
            binding.launchState = launched ? LaunchState.LAUNCHED : LaunchState.COMPLETED;
            if (launched) {
                tombstones.add(binding.requestCode);
            } else {
                releaseRequestCode(binding.requestCode);
            }
            return;
        }
        if (binding(channel) == binding) {
            binding.launchState = launched ? LaunchState.LAUNCHED : LaunchState.UNLAUNCHED;
        }
    }

    /**
     * Only codes still counted as in use go to the reuse queue, so releasing twice does not queue
     * a code twice.
     */
    private void releaseRequestCode(int requestCode) {
        reservedRequestCodes.remove(requestCode);
        if (inUseRequestCodes.remove(requestCode)) reusableRequestCodes.addLast(requestCode);
    }

    /**
     * A retired binding gives its code back only if nothing was launched; during LAUNCHING the
     * decision is left to finishLaunch(), and once LAUNCHED the code is kept as a tombstone.
     */
    private void retireBinding(Binding binding) {
        switch (binding.launchState) {
            case UNLAUNCHED:
                releaseRequestCode(binding.requestCode);
                break;
            case LAUNCHING:
                binding.clearPending = true;
                break;
            case LAUNCHED:
                tombstones.add(binding.requestCode);
                break;
            case COMPLETED:
            default:
                break;
        }
    }

    private void setBinding(Channel channel, Binding binding) {
        if (channel == Channel.PICKER) {
            pickerBinding = binding;
        } else {
            publisherBinding = binding;
        }
    }

    public synchronized void bind(Channel channel, int requestCode, PublishNoteFlowGate.Token token) {
        if (
            channel == null
                || token == null
                || requestCode < REQUEST_CODE_MIN
                || requestCode > REQUEST_CODE_MAX
        ) {
            throw new IllegalArgumentException("Invalid publish-note request identity");
        }
        if (binding(channel) != null || tombstones.contains(requestCode)) {
            throw new IllegalStateException("Publish-note request identity is still active");
        }
        // The normal path consumes the reservation from nextRequestCode(); an unreserved code is
        // claimed here, fails if already held, and is taken out of the reuse queue so it is not
        // handed out twice.
        if (!reservedRequestCodes.remove(requestCode)) {
            if (!inUseRequestCodes.add(requestCode)) {
                throw new IllegalStateException("Publish-note request code is still in use");
            }
            reusableRequestCodes.remove(requestCode);
        }
        setBinding(channel, new Binding(requestCode, token));
    }

    public synchronized void bindLaunched(
            Channel channel,
            int requestCode,
            PublishNoteFlowGate.Token token
    ) {
        bind(channel, requestCode, token);
        // For an activity started outside launch(), the binding starts LAUNCHED so its result is
        // accepted at once.
        binding(channel).launchState = LaunchState.LAUNCHED;
    }

    public synchronized boolean canLaunch(
            Channel channel,
            int requestCode,
            PublishNoteFlowGate.Token token
    ) {
        Binding binding = binding(channel);
        return binding != null
            && binding.requestCode == requestCode
            && binding.flowToken == token
            && binding.launchState == LaunchState.UNLAUNCHED;
    }

    public synchronized boolean canReceiveResult(
            Channel channel,
            int requestCode,
            PublishNoteFlowGate.Token token
    ) {
        Binding binding = binding(channel);
        return binding != null
            && binding.requestCode == requestCode
            && binding.flowToken == token
            && binding.launchState == LaunchState.LAUNCHED;
    }

    /**
     * Retires only the bindings that belong to this token; another flow's binding on either
     * channel is left in place.
     */
    public synchronized void clear(PublishNoteFlowGate.Token token) {
        if (pickerBinding != null && pickerBinding.flowToken == token) {
            retireBinding(pickerBinding);
            pickerBinding = null;
        }
        if (publisherBinding != null && publisherBinding.flowToken == token) {
            retireBinding(publisherBinding);
            publisherBinding = null;
        }
    }

    /**
     * Succeeds in any launch state once channel, code and token match, freeing the code
     * immediately.
     */
    public synchronized boolean complete(
            Channel channel,
            int requestCode,
            PublishNoteFlowGate.Token token
    ) {
        Binding binding = binding(channel);
        if (binding == null || binding.requestCode != requestCode || binding.flowToken != token) {
            return false;
        }
        setBinding(channel, null);
        binding.launchState = LaunchState.COMPLETED;
        releaseRequestCode(binding.requestCode);
        return true;
    }

    /**
     * Returns true only for a code retired while launched; the tombstone is removed and the code
     * becomes reusable.
     */
    public synchronized boolean consumeTombstone(int requestCode) {
        if (!tombstones.remove(requestCode)) return false;
        releaseRequestCode(requestCode);
        return true;
    }

    public synchronized boolean isBound(
            Channel channel,
            int requestCode,
            PublishNoteFlowGate.Token token
    ) {
        Binding binding = binding(channel);
        return binding != null && binding.requestCode == requestCode && binding.flowToken == token;
    }

    /**
     * The lock is held only while checking and marking LAUNCHING, so the launcher runs unlocked; a
     * second launch() for the same binding sees LAUNCHING and returns false.
     */
    public boolean launch(
            Channel channel,
            int requestCode,
            PublishNoteFlowGate.Token token,
            Runnable launcher
    ) {
        if (launcher == null) return false;
        Binding binding;
        synchronized (this) {
            binding = binding(channel);
            if (
                binding == null
                    || binding.requestCode != requestCode
                    || binding.flowToken != token
                    || binding.launchState != LaunchState.UNLAUNCHED
            ) {
                return false;
            }
            binding.launchState = LaunchState.LAUNCHING;
        }
        try {
            launcher.run();
        } catch (RuntimeException e) {
            // A throwing launcher counts as not launched, then the exception propagates.
            finishLaunch(channel, binding, false);
            throw e;
        }
        finishLaunch(channel, binding, true);
        return true;
    }

    public synchronized PublishNoteFlowGate.Token match(Channel channel, int requestCode) {
        Binding binding = binding(channel);
        return binding != null && binding.requestCode == requestCode ? binding.flowToken : null;
    }

    /**
     * On a fresh gate the first call returns 24576 and the next 24577; if 24576 is then released
     * it is returned before 24578. Returns NO_REQUEST_CODE (0) when the reuse queue yields nothing
     * and nextCandidate has passed 32767.
     */
    public synchronized int nextRequestCode() {
        while (!reusableRequestCodes.isEmpty()) {
            int requestCode = reusableRequestCodes.removeFirst();
            if (inUseRequestCodes.add(requestCode)) {
                reservedRequestCodes.add(requestCode);
                return requestCode;
            }
        }
        while (nextCandidate <= REQUEST_CODE_MAX) {
            int requestCode = nextCandidate++;
            if (inUseRequestCodes.add(requestCode)) {
                reservedRequestCodes.add(requestCode);
                return requestCode;
            }
        }
        return NO_REQUEST_CODE;
    }

    /**
     * NO_REQUEST_CODE means the channel is unbound or bound to another flow.
     */
    public synchronized int requestCode(Channel channel, PublishNoteFlowGate.Token token) {
        Binding binding = binding(channel);
        return binding != null && binding.flowToken == token ? binding.requestCode : NO_REQUEST_CODE;
    }

    public enum Channel {
        PICKER,
        PUBLISHER
    }

    public enum LaunchState {
        UNLAUNCHED,
        LAUNCHING,
        LAUNCHED,
        COMPLETED
    }

    public static final class Binding {
        final int requestCode;
        final PublishNoteFlowGate.Token flowToken;
        LaunchState launchState = LaunchState.UNLAUNCHED;
        /**
         * Set by clear() when the binding is retired during LAUNCHING, so finishLaunch() settles
         * the code afterwards.
         */
        boolean clearPending;

        public Binding(int requestCode, PublishNoteFlowGate.Token flowToken) {
            this.requestCode = requestCode;
            this.flowToken = flowToken;
        }
    }
}
