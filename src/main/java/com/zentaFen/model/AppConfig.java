/*
 * Holds IP-derived location data (address, country, province, city, country code) under the ip
 * field.
 */
package com.zentaFen.model;

import java.io.Serializable;

public class AppConfig implements Serializable {


    public IpConfig ip;

    public class IpConfig implements Serializable{

        public String ip;
        public String country;
        public String province;
        public String city;
        public String countryCode;

    }
}
