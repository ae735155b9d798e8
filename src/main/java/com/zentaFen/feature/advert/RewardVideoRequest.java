/*
 * Serializable request for a rewarded video: public fields carry the slot, user and reward data,
 * and two helpers parse the amount and check that both slot and user IDs are present.
 */
package com.zentaFen.feature.advert;

import android.text.TextUtils;

import com.calneno.common.util.NumberUtils;

import java.io.Serializable;

public class RewardVideoRequest implements Serializable {

    public boolean ignoreHistory;

    public String slotID;

    public String userId;

    public String rewardName;

    public String rewardAmount;

    public String extra;


    public int getRewardAmountInt() {
        // The amount is kept as text and parsed by NumberUtils on every call.
        return NumberUtils.parseInt(rewardAmount);
    }

    public boolean hasSlotAndUserId() {
        return !TextUtils.isEmpty(slotID) && !TextUtils.isEmpty(userId);
    }
}
