package com.zentaFen.feature.circle.view;

import java.io.Serializable;

/** One image of a note's grid: its thumbnail and big addresses and the note's type and size. */
public class ImageInfo implements Serializable {

    public int type;
    public String thumbnailUrl;
    public String bigImageUrl;
    public int imageViewWidth;
    public int imageViewHeight;
}
