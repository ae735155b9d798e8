/*
 * Serializable set of options handed to the publish screen: the chosen topic, circle and survey,
 * image-picker settings, preset images, text settings, labels and an import session. hasSurvey
 * only tests that survey is non-null.
 */
package com.zentaFen.feature.circle.publisher;

import com.zentaFen.feature.circle.publisher.circle.CircleItem;
import com.zentaFen.feature.circle.publisher.image.ImagePickerConfig;
import com.zentaFen.feature.circle.publisher.rentcar.SurveyBean;
import com.zentaFen.feature.circle.publisher.topic.TopicItem;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PublisherInfo implements Serializable {
    //话题
    public TopicItem topic;
    //圈子
    public CircleItem circle;
    //调研表
    public SurveyBean survey;
    //图片选择配置
    public ImagePickerConfig imagePickerConfig;
    //默认的图片列表
    public List<String> imgs;
    // 从哪一个页面打开发布页面标记
    public String fromType;

    //文字配置项
    public TextConfig textConfig;

    public String importSessionId;
    public boolean skipImagePicker;
    public String submitText;
    public String topbarTitle;
    /**
     * Starts as an empty set, so it is never null unless reassigned.
     */
    public Set<String> ownedImportPaths = new HashSet<>();

    public boolean hasSurvey() {
        return survey != null;
    }
}
