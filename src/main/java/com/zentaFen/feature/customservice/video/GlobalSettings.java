package com.zentaFen.feature.customservice.video;

import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.agora.rtc2.proxy.LocalAccessPointConfiguration;

/**
 * Settings of the customer-service video call: area, access point and the encoder profile.
 */
public class GlobalSettings {
    private int areaCode = RtcEngineConfig.AreaCode.AREA_CODE_GLOB;
    private LocalAccessPointConfiguration localAccessPoint;
    private VideoEncoderConfiguration.VideoDimensions videoDimensions = VideoEncoderConfiguration.VD_640x360;
    private String frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15.name();
    private String orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE.name();

    public int getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    /** A config with no private access point, so the engine uses the public network. */
    public LocalAccessPointConfiguration getLocalAccessPoint() {
        if (localAccessPoint == null) {
            localAccessPoint = new LocalAccessPointConfiguration();
        }
        return localAccessPoint;
    }

    public VideoEncoderConfiguration.VideoDimensions getVideoDimensions() {
        return videoDimensions;
    }

    /** The name of a VideoEncoderConfiguration.FRAME_RATE constant. */
    public String getFrameRate() {
        return frameRate;
    }

    /** The name of a VideoEncoderConfiguration.ORIENTATION_MODE constant. */
    public String getOrientationMode() {
        return orientationMode;
    }
}
