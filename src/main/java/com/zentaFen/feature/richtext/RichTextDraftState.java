/*
 * Saves and restores the items of a rich-text draft through a Bundle under one fixed key, and
 * moves image uploads from status 1 to status 2. saveDraftItems and readDraftItems work as a pair:
 * the key is always written, even for an empty draft, and reading tolerates a missing bundle, key
 * or array.
 */
package com.zentaFen.feature.richtext;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.feature.richtext.model.EditItem;
import com.zentaFen.feature.richtext.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public final class RichTextDraftState {
    public static final String DRAFT_ITEMS_KEY = "topic_editor_draft_items";

    // Moves image items from upload status 1 to 2; returns whether any item changed
    public static boolean resetUploadingItems(@Nullable List<EditItem> items) {
        boolean changed = false;
        // A null or empty list reports no change.
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (EditItem item : items) {
            // Only ImageItem entries carry an upload status; other items are skipped.
            if (!(item instanceof ImageItem)) {
                continue;
            }
            ImageItem imageItem = (ImageItem) item;
            if (imageItem.getUploadStatus() == 1) {
                imageItem.setUploadStatus(2);
                changed = true;
            }
        }
        return changed;
    }

    public static void saveDraftItems(@NonNull Bundle outState, @Nullable List<EditItem> items) {
        if (items == null || items.isEmpty()) {
            // An empty array is still stored, so the key exists and readDraftItems returns an
            // empty list.
            outState.putParcelableArray(DRAFT_ITEMS_KEY, new Parcelable[0]);
            return;
        }

        Parcelable[] parcelables = new Parcelable[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // Each item goes into the array as is, which relies on EditItem being Parcelable.
            parcelables[i] = items.get(i);
        }
        outState.putParcelableArray(DRAFT_ITEMS_KEY, parcelables);
    }

    @NonNull
    public static ArrayList<EditItem> readDraftItems(@Nullable Bundle savedInstanceState) {
        ArrayList<EditItem> restoredItems = new ArrayList<>();
        // Every path returns a new mutable list, never null.
        if (savedInstanceState == null || !savedInstanceState.containsKey(DRAFT_ITEMS_KEY)) {
            return restoredItems;
        }

        Parcelable[] parcelables = savedInstanceState.getParcelableArray(DRAFT_ITEMS_KEY);
        if (parcelables == null) {
            return restoredItems;
        }

        for (Parcelable parcelable : parcelables) {
            // Entries that are not EditItem are dropped, so the result can be shorter than the
            // stored array.
            if (parcelable instanceof EditItem) {
                restoredItems.add((EditItem) parcelable);
            }
        }
        return restoredItems;
    }
}
