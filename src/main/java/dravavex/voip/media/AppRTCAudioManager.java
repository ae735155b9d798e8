package dravavex.voip.media;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Audio routing of a call: communication mode while it runs, earpiece or speaker, wired headset
 * when one is plugged in, microphone mute. The device mode is put back on stop.
 */
public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private AudioDevice defaultAudioDevice = AudioDevice.EARPIECE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedSpeakerphoneOn;
    private boolean savedMicrophoneMute;
    private boolean running;

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void setDefaultAudioDevice(AudioDevice device) {
        defaultAudioDevice = device;
    }

    public void start(AudioManagerEvents events) {
        if (running) {
            return;
        }
        running = true;
        this.events = events;
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        selectDevice(hasWiredHeadset() ? AudioDevice.WIRED_HEADSET : defaultAudioDevice);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        selectedAudioDevice = AudioDevice.NONE;
        events = null;
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    public void setSpeakerphoneOn(boolean on) {
        selectDevice(on ? AudioDevice.SPEAKER_PHONE
                : (hasWiredHeadset() ? AudioDevice.WIRED_HEADSET : AudioDevice.EARPIECE));
    }

    public void setMicrophoneMute(boolean on) {
        audioManager.setMicrophoneMute(on);
    }

    private void selectDevice(AudioDevice device) {
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
        if (events != null) {
            events.onAudioDeviceChanged(device, availableDevices());
        }
    }

    private Set<AudioDevice> availableDevices() {
        Set<AudioDevice> devices = new HashSet<>();
        devices.add(AudioDevice.SPEAKER_PHONE);
        if (hasWiredHeadset()) {
            devices.add(AudioDevice.WIRED_HEADSET);
        } else {
            devices.add(AudioDevice.EARPIECE);
        }
        return devices;
    }

    private boolean hasWiredHeadset() {
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = info.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }
}
