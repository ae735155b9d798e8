/*
 * One Android targeting rule; AppSwitch.isOpen counts it as hit only when all its checks pass.
 */
package com.zentaFen.feature.swtich;

import java.io.Serializable;
import java.util.List;

public class ConfigItem implements Serializable {
    List<ConfigRange> appVersions;
    List<ConfigRange> sysVersions;
    List<String> channels;
    ConfigRange muidModRange;
    List<String> deviceType;
}
