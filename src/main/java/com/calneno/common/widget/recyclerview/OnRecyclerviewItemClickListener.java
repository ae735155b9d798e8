package com.calneno.common.widget.recyclerview;

/** The item click listener of a TalentAdapter; the same as OnItemClickListener. */
public interface OnRecyclerviewItemClickListener extends OnItemClickListener {
}
