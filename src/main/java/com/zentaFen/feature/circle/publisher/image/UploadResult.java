/*
 * Server reply for one uploaded image: the stored path, plus width and height kept as strings.
 */
package com.zentaFen.feature.circle.publisher.image;

import java.io.Serializable;

public class UploadResult implements Serializable {

    public String pic;//上传文件的路径

    public String width;//图片宽
    public String height;//图片高

}
