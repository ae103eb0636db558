/*
 * Describes one image from the server JSON with a type code, three URLs and a pixel size, and can
 * travel in a Parcel. writeToParcel and the Parcel constructor keep the same field order, and
 * isGif reads the type code.
 */
package io.ixrizo.community.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ImageJson implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    public ImageJson() {
    }

    /**
     * 图片类型，1 为 GIF
     */
    @JSONField(name = "type")
    public int type;


    /**
     * 原始地址
     */
    @JSONField(name = "raw_url")
    public String raw_url;

    /**
     * 查看原图
     */
    @JSONField(name = "view_Url")
    public String view_Url;

    /**
     * 九图里面的
     */
    @JSONField(name = "thumb_url")
    public String thumb_url;

    /**
     * width
     */
    @JSONField(name = "w")
    public int w;
    /**
     * height
     */
    @JSONField(name = "h")
    public int h;

    /**
     * Reads in the order writeToParcel writes: type, the three URLs, then width and height.
     */
    protected ImageJson(Parcel in) {
        type = in.readInt();
        raw_url = in.readString();
        view_Url = in.readString();
        thumb_url = in.readString();
        w = in.readInt();
        h = in.readInt();
    }

    public static final Creator<ImageJson> CREATOR = new Creator<ImageJson>() {
        @Override
        public ImageJson createFromParcel(Parcel in) {
            return new ImageJson(in);
        }

        @Override
        public ImageJson[] newArray(int size) {
            return new ImageJson[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(raw_url);
        dest.writeString(view_Url);
        dest.writeString(thumb_url);
        dest.writeInt(w);
        dest.writeInt(h);
    }

    /**
     * True only for type 1; any other value, including the default 0 when the key is missing,
     * counts as not a GIF.
     */
    public boolean isGif(){
        return type == 1;
    }
}
