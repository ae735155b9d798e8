package com.calneno.common.widget.recyclerview;

/** The TalentSupportAdapter under the name the list screens use, for TalentHolder items. */
public class TalentAdapter extends TalentSupportAdapter {
}
