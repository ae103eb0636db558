/*
 * Holds a post's link card as fastjson fills it and passes it between screens as a Parcelable.
 * writeToParcel writes three strings and then the image list, and the Parcel constructor reads
 * them back in exactly that sequence, so any new field must go at the same position in both
 * methods or every later value is read wrongly.
 */
package io.ixrizo.community.json.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.ImageJson;

import java.util.List;

/**
 * The link card of a post (article or web page): title, summary text, the linked URL and its
 * cover images. The Parcel constructor reads in writeToParcel's order.
 */
public class CardJson implements Parcelable {

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "text")
    public String text;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "img_infos")
    public List<ImageJson> img_infos;

    public CardJson() {
    }

    protected CardJson(Parcel in) {
        title = in.readString();
        text = in.readString();
        url = in.readString();
        // createTypedArrayList pairs with writeTypedList and needs ImageJson.CREATOR to rebuild
        // each image; a list written as null comes back as null, not empty.
        img_infos = in.createTypedArrayList(ImageJson.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(url);
        dest.writeTypedList(img_infos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardJson> CREATOR = new Creator<CardJson>() {
        @Override
        public CardJson createFromParcel(Parcel in) {
            return new CardJson(in);
        }

        @Override
        public CardJson[] newArray(int size) {
            return new CardJson[size];
        }
    };
}
