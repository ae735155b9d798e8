/*
 * Serializable wallet block that wraps a list of wallet items.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class MineWallet implements Serializable {

    public List<MineWalletItem> list;

}
