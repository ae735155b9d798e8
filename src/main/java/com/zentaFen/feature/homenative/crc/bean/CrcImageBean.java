/*
 * Image bean extended with a business type, a TJBean, and a width and height kept as strings.
 */
package com.zentaFen.feature.homenative.crc.bean;

import com.zentaFen.feature.homenative.bean.ImageBean;
import com.zentaFen.feature.homenative.foreign.bean.TJBean;

public class CrcImageBean extends ImageBean {
    public String businessType;
    public TJBean tj;//统计
    public String width;
    public String height;
}
