/*
 * Holds a configuration with three independent sections: a one-click login channel type, an
 * image-and-url subhead, and refresh entries. Every field is public and stays null unless set, so
 * callers check each level.
 */
package com.zentaFen.model;

import java.io.Serializable;

public class ZZCConfigInfo implements Serializable{

    public OneClickLogin oneClickLogin;
    public CrcSubhead crcSubhead;
    public Refresh refresh;

    public static class OneClickLogin implements Serializable {
        public String channelType;
    }

    public static class CrcSubhead implements Serializable {
        public String img;
        public String subImg;
        public String url;
    }

    /**
     * Three refresh entries with the same img and url shape, each its own class, keyed zzc, crc
     * and charterCar.
     */
    public static class Refresh implements Serializable {
        public RefreshZZC zzc;
        public RefreshCRC crc;
        public RefreshCharter charterCar;

        public static class RefreshZZC implements Serializable {
            public String img;
            public String url;
        }

        public static class RefreshCRC implements Serializable {
            public String img;
            public String url;
        }

        public static class RefreshCharter implements Serializable {
            public String img;
            public String url;
        }
    }
}
