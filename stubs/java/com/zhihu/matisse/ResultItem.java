package com.zhihu.matisse;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Stand-in for the Matisse fork's ResultItem: one picked image or video (MediaStore id, file path,
 * MIME type, pixel size). Parcelable for intents and fragment arguments, Serializable for
 * AlbumPreviewActivity's list extra, and a plain bean for fastjson drafts.
 */
public class ResultItem implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String path;
    public String mimeType;
    /** Content URI of the MediaStore row, when known; not kept by Serializable or fastjson. */
    public transient Uri uri;
    public int width;
    public int height;
    /** File size in bytes and video duration in milliseconds, as MediaStore reported them. */
    public long size;
    public long duration;

    public ResultItem() {
    }

    public ResultItem(long id, String path, String mimeType, Uri uri, int width, int height) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    protected ResultItem(Parcel in) {
        id = in.readLong();
        path = in.readString();
        mimeType = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        duration = in.readLong();
    }

    public boolean isGif() {
        return MimeType.GIF.matches(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultItem> CREATOR = new Creator<ResultItem>() {
        @Override
        public ResultItem createFromParcel(Parcel in) {
            return new ResultItem(in);
        }

        @Override
        public ResultItem[] newArray(int size) {
            return new ResultItem[size];
        }
    };
}
