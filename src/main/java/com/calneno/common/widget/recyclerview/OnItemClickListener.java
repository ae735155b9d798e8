package com.calneno.common.widget.recyclerview;

import android.view.View;

/** Item clicks of a TalentSupportAdapter. */
public interface OnItemClickListener {

    void onItemClick(View view, TalentHolderInfo info);
}
