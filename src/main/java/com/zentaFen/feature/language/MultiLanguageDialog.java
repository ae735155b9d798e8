package com.zentaFen.feature.language;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.zentaFen.R;

/**
 * Lets the user pick the app language. Choosing another one saves it and applies it everywhere
 * (a LanguageBean of type 3, so the pages reload).
 */
public class MultiLanguageDialog {

    public final Context context;

    public MultiLanguageDialog(Context context) {
        this.context = context;
    }

    public static int[] LABELS = {R.string.language_simplified_chinese, R.string.language_hongkong,
            R.string.language_taiwan, R.string.language_english};

    public AlertDialog show() {
        String[] names = new String[LanguageUtils.LANGUAGES.length];
        int checked = 0;
        String current = LanguageUtils.getCurrentLanguage();
        for (int i = 0; i < names.length; i++) {
            names[i] = context.getString(LABELS[i]);
            if (LanguageUtils.LANGUAGES[i].equals(current)) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.language_dialog_title)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    choose(LanguageUtils.LANGUAGES[which]);
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    /** Saves and applies lang; returns false when it is already the current language. */
    public boolean choose(String lang) {
        if (lang.equals(LanguageUtils.getCurrentLanguage()) && LanguageUtils.isLanguageSaved()) {
            return false;
        }
        if (!LanguageUtils.saveLanguage(lang)) {
            return false;
        }
        LanguageManager.getInstance().applyLanguage(context, 3);
        return true;
    }
}
