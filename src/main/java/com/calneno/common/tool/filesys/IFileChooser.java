package com.calneno.common.tool.filesys;

import android.content.Intent;
import android.net.Uri;

import com.calneno.common.framework.concurrent.IResultCallback;

/**
 * Lets the user pick files of a MIME type; the picked uris (null when cancelled) go to the
 * callback once the picker's result reaches onActivityResult.
 */
public interface IFileChooser {

    void openPickFile(String mimeType, boolean multiMode, IResultCallback<Uri[]> callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
