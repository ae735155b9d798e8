/*
 * Serializable holder for a list of Tag items, with no logic of its own.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import com.zentaFen.view.tag.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * @apiNote Tag集合数据
 */
public class TagBean implements Serializable {

    public List<Tag> tags;

}
