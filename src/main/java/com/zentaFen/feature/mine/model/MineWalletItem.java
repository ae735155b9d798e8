/*
 * One wallet tile with title, content, link and a custom class string; buildMineItems fills only
 * title and content.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MineWalletItem implements Serializable {

    public String title;
    public String content;
    public String link;
    public String customClass;

}
