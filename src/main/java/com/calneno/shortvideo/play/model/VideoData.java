/*
 * Groups one feed entry: the video, its place, city, region, goods and share data, plus its label,
 * topic and goods lists.
 */
package com.calneno.shortvideo.play.model;

import java.util.List;

public class VideoData {
    public VideoInfo video_info;
    public PoiInfo poi_info;
    public CityInfo city_info;
    public RegionInfo region_info;
    public GoodsInfo goods_info;
    public ShareInfo share_info;
    public List<LabelInfo> label_list;
    public List<TopicInfo> topic_list;
    public List<GoodsInfo> goods_list;
}
