/*
 * Holds eight unread counters that fastjson fills from JSON and that Android passes between
 * components as eight ints in a Parcel. The Parcel constructor reads the ints back in exactly the
 * order writeToParcel writes them, so the two methods must change together. Counters default to 0
 * when a key is missing.
 */
package io.ixrizo.community.json.my;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class BadgeJson implements Parcelable {
    @JSONField(name = "new_likes_to_me")
    public int new_likes_to_me;
    @JSONField(name = "new_cmt_to_me")
    public int new_cmt_to_me;
    @JSONField(name = "new_fans_to_me")
    public int new_fans_to_me;
    @JSONField(name = "wallet_changed")
    public int wallet_changed;
    @JSONField(name = "new_notices_to_me")
    public int new_notices_to_me;
    @JSONField(name = "new_flash")
    public int new_flash;
    @JSONField(name = "new_rec_post")
    public int new_rec_post;
    @JSONField(name = "new_at_to_me")
    public int new_at_to_me;

    public BadgeJson() {
    }

    /**
     * Reads the ints in write order; swapping any two lines here or in writeToParcel silently
     * swaps those counters, so likes would show the comment count, for example.
     */
    protected BadgeJson(Parcel in) {
        new_likes_to_me = in.readInt();
        new_cmt_to_me = in.readInt();
        new_fans_to_me = in.readInt();
        wallet_changed = in.readInt();
        new_notices_to_me = in.readInt();
        new_flash = in.readInt();
        new_rec_post = in.readInt();
        new_at_to_me = in.readInt();
    }

    public static final Creator<BadgeJson> CREATOR = new Creator<BadgeJson>() {
        @Override
        public BadgeJson createFromParcel(Parcel in) {
            return new BadgeJson(in);
        }

        @Override
        public BadgeJson[] newArray(int size) {
            return new BadgeJson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes exactly eight ints; a new field needs a write here and a matching read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.new_likes_to_me);
        dest.writeInt(this.new_cmt_to_me);
        dest.writeInt(this.new_fans_to_me);
        dest.writeInt(this.wallet_changed);
        dest.writeInt(this.new_notices_to_me);
        dest.writeInt(this.new_flash);
        dest.writeInt(this.new_rec_post);
        dest.writeInt(this.new_at_to_me);
    }
}
