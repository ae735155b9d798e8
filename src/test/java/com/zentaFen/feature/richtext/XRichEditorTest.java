package com.zentaFen.feature.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zentaFen.R;
import com.zentaFen.feature.richtext.model.EditItem;
import com.zentaFen.feature.richtext.model.ImageItem;
import com.zentaFen.feature.richtext.model.TextItem;
import com.zentaFen.feature.richtext.model.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XRichEditorTest {

    private XRichEditor newEditor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new XRichEditor(activity);
    }

    @Test
    public void richTextSplitsIntoTextAndImagesAndPublishesTypedItems() {
        XRichEditor editor = newEditor();
        editor.setRichText("before<img src=\"/sdcard/a.jpg\"/>after");

        List<EditItem> items = editor.getAllEditItems();
        assertEquals(3, items.size());
        assertEquals("before", items.get(0).getContent());
        assertEquals("/sdcard/a.jpg", ((ImageItem) items.get(1)).getImagePath());
        assertEquals("after", items.get(2).getContent());

        // The upload reply gives the image its address; the post then carries it with its type.
        items.get(1).setContent("https://img.example/a.jpg");
        assertEquals("before<img src=\"https://img.example/a.jpg\"/>after", editor.getRichText());
        JsonArray json = JsonParser.parseString(new Gson().toJson(editor.getValidEditItems())).getAsJsonArray();
        assertEquals("text", json.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("image", json.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals("https://img.example/a.jpg", json.get(1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void insertedImageSplitsFocusedTextAndEndsWithText() {
        XRichEditor editor = newEditor();
        TextItem first = (TextItem) editor.getAllEditItems().get(0);
        first.setContent("abcd");
        editor.adapter.setCurrentTextItem(first);

        ImageItem image = new ImageItem();
        image.setImagePath("/sdcard/b.jpg");
        editor.insertImages(Collections.singletonList(image));

        List<EditItem> items = editor.getAllEditItems();
        // Without an EditText the cursor is at 0: all the text moves after the image.
        assertEquals(3, items.size());
        assertEquals("", items.get(0).getContent());
        assertTrue(items.get(1) == image);
        assertEquals("abcd", items.get(2).getContent());
    }

    @Test
    public void draftSurvivesParcellingAndInFlightUploadsBecomeFailed() {
        List<EditItem> items = new ArrayList<>();
        TextItem text = new TextItem();
        text.setContent("hello");
        ImageItem uploading = new ImageItem();
        uploading.setImagePath("/sdcard/c.jpg");
        uploading.setUploadStatus(1);
        uploading.setOwnedByEditor(true);
        items.add(text);
        items.add(uploading);

        Bundle out = new Bundle();
        RichTextDraftState.saveDraftItems(out, items);
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle in = Bundle.CREATOR.createFromParcel(parcel);
        in.setClassLoader(getClass().getClassLoader());
        parcel.recycle();

        ArrayList<EditItem> restored = RichTextDraftState.readDraftItems(in);
        assertEquals(2, restored.size());
        assertEquals("hello", restored.get(0).getContent());
        ImageItem image = (ImageItem) restored.get(1);
        assertEquals("/sdcard/c.jpg", image.getImagePath());
        assertEquals(uploading.getEditorItemId(), image.getEditorItemId());
        assertTrue(image.isOwnedByEditor());
        assertTrue(image.isUploadBlocking());

        assertTrue(RichTextDraftState.resetUploadingItems(restored));
        assertEquals(2, image.getUploadStatus());
        // A failed image still blocks publishing until it is retried or removed.
        assertTrue(image.isUploadBlocking());
        image.setUploadStatus(3);
        assertFalse(image.isUploadBlocking());
        assertTrue(RichTextDraftState.readDraftItems(null).isEmpty());
    }

    @Test
    public void deletingAnImageNextToAnotherImageRemovesIt() {
        XRichEditor editor = newEditor();
        TextItem before = new TextItem();
        before.setContent("a");
        ImageItem first = new ImageItem();
        first.setImagePath("/sdcard/1.jpg");
        ImageItem second = new ImageItem();
        second.setImagePath("/sdcard/2.jpg");
        TextItem after = new TextItem();
        after.setContent("b");
        editor.setItems(new ArrayList<>(Arrays.asList(before, first, second, after)));

        View delete = new View(editor.getContext());
        delete.setId(R.id.item_iv_delete);
        editor.adapter.deleteItem(delete, 1);

        assertEquals(Arrays.asList(before, second, after), editor.getAllEditItems());
    }

    @Test
    public void theCameraWritesItsPhotoThroughTheFileProvider() throws Exception {
        // FileProvider keeps the folders of the first test that used it, and each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        TopicEditorActivity activity = Robolectric.buildActivity(TopicEditorActivity.class,
                TopicEditorActivity.createIntent(RuntimeEnvironment.getApplication(), new Topic(), null)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.iv_go_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Uri output = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());
    }
}
