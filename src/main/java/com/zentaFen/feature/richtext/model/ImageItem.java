package com.zentaFen.feature.richtext.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.File;
import java.util.UUID;

/**
 * An image of the rich-text editor. Before upload it has a local path; the upload reply gives its
 * name and its address (content). uploadStatus: 0 inserted, 1 uploading, 2 failed, 3 uploaded.
 */
@Keep
public class ImageItem extends EditItem {

    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    private String imageName;
    private transient String imagePath;
    private transient int uploadStatus;
    private transient boolean ownedByEditor;
    private transient String editorItemId = UUID.randomUUID().toString();

    public ImageItem() {
        super();
        type = Type.IMAGE.getName();
    }

    public ImageItem(Parcel source) {
        super(source);
        imageName = source.readString();
        imagePath = source.readString();
        uploadStatus = source.readInt();
        ownedByEditor = source.readInt() != 0;
        String id = source.readString();
        if (id != null) editorItemId = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(imageName);
        dest.writeString(imagePath);
        dest.writeInt(uploadStatus);
        dest.writeInt(ownedByEditor ? 1 : 0);
        dest.writeString(editorItemId);
    }

    @Override
    public Type getType() {
        return Type.IMAGE;
    }

    /** The name the server knows the image by; before a reply, the name of the uploaded file. */
    public String getImageName() {
        if (imageName == null && imagePath != null) {
            return new File(imagePath).getName();
        }
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /** Uploading or failed: the post can't be published yet. */
    public boolean isUploadBlocking() {
        return uploadStatus == 1 || uploadStatus == 2;
    }

    public boolean isOwnedByEditor() {
        return ownedByEditor;
    }

    public void setOwnedByEditor(boolean ownedByEditor) {
        this.ownedByEditor = ownedByEditor;
    }

    public String getEditorItemId() {
        return editorItemId;
    }
}
