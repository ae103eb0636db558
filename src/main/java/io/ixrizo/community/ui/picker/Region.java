package io.ixrizo.community.ui.picker;

import android.support.annotation.DrawableRes;

/**
 * One entry of the country / region code list: the shown name with its dialling code after the
 * first space (e.g. "中国 +86"), its flag drawable, and the lowercase pinyin of the name that the
 * search matches by prefix.
 */
public class Region {
    public String name;
    @DrawableRes
    public int flag;
    public String pinyin;

    public Region(String name, @DrawableRes int flag, String pinyin) {
        this.name = name;
        this.flag = flag;
        this.pinyin = pinyin;
    }
}
