/*
 * Holds the rn section of the switch JSON, reached through AppSwitch.getReactConfig. Gson fills
 * the public fields by name, and blacklist lists packages identified by deployment key, platform
 * and package hash.
 */
package com.zentaFen.feature.swtich;

import java.io.Serializable;
import java.util.List;

public class ReactConfig implements Serializable {
    public FRCBean frc;
    public CRCBean crc;
    public List<ReactPackage> blacklist;

    public static class FRCBean implements Serializable{
        public double delayCl;
    }

    public static class CRCBean implements Serializable{
        public int activeTime;
        public boolean switchDt;
        public boolean switchCl;
        public boolean switchReuse;
    }

    public static class ReactPackage implements Serializable{
            public String deploymentKey;
            public String platform;
            public String packageHash;
    }
}
