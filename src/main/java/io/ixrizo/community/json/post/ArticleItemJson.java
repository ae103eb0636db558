/*
 * Holds one item of an article body. fastjson fills it from the keys named in the JSONField
 * annotations, and it is passed between Android components through a Parcel. writeToParcel and the
 * protected Parcel constructor that CREATOR calls must stay in step: both handle type, text, w, h,
 * url, then picInfo, in that order.
 */
package io.ixrizo.community.json.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.zhihu.matisse.ResultItem;

public class ArticleItemJson implements Parcelable {

    /**
     * type : 1
     * text : xxxx
     * url : http://xxx
     * w : 1
     * h : 1
     */


    @JSONField(name = "type")
    public int type;
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "w")
    public int w;
    @JSONField(name = "h")
    public int h;
    /**
     * picInfo has no JSONField annotation. In the parcel it travels as a nested Parcelable and is
     * read back with the ResultItem class loader.
     */
    public ResultItem picInfo;


    public ArticleItemJson() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.text);
        dest.writeInt(this.w);
        dest.writeInt(this.h);
        dest.writeString(this.url);
        dest.writeParcelable(this.picInfo, flags);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Swapping the w and url reads would misalign
     * every later value.
     */
    protected ArticleItemJson(Parcel in) {
        this.type = in.readInt();
        this.text = in.readString();
        this.w = in.readInt();
        this.h = in.readInt();
        this.url = in.readString();
        this.picInfo = in.readParcelable(ResultItem.class.getClassLoader());
    }

    public static final Creator<ArticleItemJson> CREATOR = new Creator<ArticleItemJson>() {
        @Override
        public ArticleItemJson createFromParcel(Parcel source) {
            return new ArticleItemJson(source);
        }

        @Override
        public ArticleItemJson[] newArray(int size) {
            return new ArticleItemJson[size];
        }
    };
}
