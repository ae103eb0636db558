/*
 * Launches the Matisse media picker with one shared set of options: night mode taken from the skin
 * manager, numbered selection, camera capture, a video size filter, grid size from resources,
 * portrait orientation, 0.6 thumbnail scale and the Fresco image engine. The public methods differ
 * only in the accepted MIME types, the maximum count and any preselected items. Mixed image and
 * video picks go through open or openForSelectWithSelected, and image-only picks go through
 * imageSelect or openForSelectStaticWithSelected. The methods ending in 2 convert LocalMedia to
 * ResultItem before launching. obtainResult and obtainLocalResult read the Intent that the picker
 * returns. The caller's onActivityResult must check for the same request code that was passed in.
 */
package io.ixrizo.community.ui.selectmedia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import cn.melsania.image.loader.FrescoEngine;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.filter.VideoSizeFilter;

import io.ixrizo.community.R;
import io.ixrizo.community.bean.LocalMedia;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import skin.support.SkinCompatManager;

public class MatisseHelper {

    /**
     * 选择图片或视频
     *
     * @param activity      入口activity
     * @param choosePhotoId 回调码id
     */
    public static void openForSelect(Activity activity, int choosePhotoId) {
        // Uses a default limit of 9 items.
        openForSelectLimit(activity, 9, choosePhotoId);
    }

    /**
     * 选择图片或视频
     *
     * @param activity      入口activity
     * @param limit         可选数
     * @param choosePhotoId 回调码id
     */
    public static void openForSelectLimit(Activity activity, int limit, int choosePhotoId) {
        open(activity, limit, choosePhotoId);
    }

    /**
     * 选择单个图片或视频
     *
     * @param activity      入口activity
     * @param choosePhotoId 回调码id
     */
    public static void openForSingleSelect(Activity activity, int choosePhotoId) {
        open(activity, 1, choosePhotoId);
    }

    /**
     * Shared builder for mixed media. It reads night mode at launch time, so the picker follows
     * whichever skin is active at that moment.
     */
    private static void open(Activity activity, int limit, int choosePhotoId) {
        Matisse.from(activity)
                .choose(MimeType.ofNormal(), false)
                .nightMode(SkinCompatManager.getInstance().isNightMode())
                .countable(true)
                .capture(true)
                .maxSelectable(limit)
                .addFilter(new VideoSizeFilter(512 * 200 * 1024, 15 * 60 * 1000))
                .gridExpectedSize(activity
                        .getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.6f)
                .imageEngine(new FrescoEngine())
                .forResult(choosePhotoId);
    }

    /**
     * 选择图片
     *
     * @param activity      入口activity
     * @param choosePhotoId 回调码
     */
    public static void openForOnlyImageSelect(Activity activity, int choosePhotoId) {
        openForOnlyImageSelectLimitCount(activity, 9, choosePhotoId);
    }

    /**
     * 选择图片
     *
     * @param activity      入口activity
     * @param count         图片最大可选数量
     * @param choosePhotoId 回调码
     */
    public static void openForOnlyImageSelectLimitCount(Activity activity, int count, int choosePhotoId) {
        // Allows JPEG, PNG, GIF and BMP. The static-image variants below leave out GIF.
        Set<MimeType> mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.BMP);
        // Math.max raises a count of 0 or -2 to 1, so the picker always allows at least one item.
        // The other image entry points pass fixed counts of 1 or 9.
        imageSelect(activity, choosePhotoId, mimeTypes, Math.max(1, count));
    }

    /**
     * 选择单张图片
     *
     * @param activity      入口activity
     * @param choosePhotoId 回调码
     */
    public static void openForOnlySingleImageSelect(Activity activity, int choosePhotoId) {
        Set<MimeType> mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.BMP);
        imageSelect(activity, choosePhotoId, mimeTypes, 1);
    }

    /**
     * 选择静态图片
     *
     * @param activity      入口activity
     * @param choosePhotoId 回调码
     */
    public static void openForOnlyStaticImageSelect(Activity activity, int choosePhotoId) {
        Set<MimeType> mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP);
        imageSelect(activity, choosePhotoId, mimeTypes, 9);
    }

    /**
     * 选择单张静态图片
     *
     * @param activity      入口activity
     * @param choosePhotoId 回调码
     */
    public static void openForSingleStaticImageSelect(Activity activity, int choosePhotoId) {
        Set<MimeType> mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP);
        imageSelect(activity, choosePhotoId, mimeTypes, 1);
    }

    /**
     * Compared with open, this takes a caller-supplied MIME set, passes true as the second
     * argument to choose instead of false, and sets showSingleMediaType(true).
     */
    private static void imageSelect(Activity activity, int choosePhotoId, Set<MimeType> mimeTypes, int maxSelectable) {
        Matisse.from(activity)
                .choose(mimeTypes, true)
                .nightMode(SkinCompatManager.getInstance().isNightMode())
                .countable(true)
                .capture(true)
                .showSingleMediaType(true)
                .maxSelectable(maxSelectable)
                .addFilter(new VideoSizeFilter(512 * 200 * 1024, 15 * 60 * 1000))
                .gridExpectedSize(activity
                        .getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.6f)
                .imageEngine(new FrescoEngine())
                .forResult(choosePhotoId);
    }

    /**
     * 选择静态图片(已选的图片)
     *
     * @param activity      入口activity
     * @param choosePhotoId 回调码id
     * @param selects       已选的图片
     */
    public static void openForSelectStaticWithSelected(Activity activity, int choosePhotoId, List<ResultItem> selects) {
        // Uses the same static MIME set and fixed limit of 9 as openForOnlyStaticImageSelect. It
        // omits showSingleMediaType and adds withSelected so the given items appear as already
        // chosen.
        Set<MimeType> mimeTypes = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP);
        Matisse.from(activity)
                .choose(mimeTypes, true)
                .nightMode(SkinCompatManager.getInstance().isNightMode())
                .countable(true)
                .capture(true)
                .maxSelectable(9)
                .addFilter(new VideoSizeFilter(512 * 200 * 1024, 15 * 60 * 1000))
                .gridExpectedSize(activity
                        .getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.6f)
                .withSelected(selects)
                .imageEngine(new FrescoEngine())
                .forResult(choosePhotoId);
    }

    /**
     * 选择图片或视频(已选的视频)
     *
     * @param activity      入口activity
     * @param choosePhotoId 回调码id
     * @param selects       已选的图片
     */
    public static void openForSelectWithSelected(Activity activity, int choosePhotoId, List<ResultItem> selects) {
        // Repeats the option chain of open but fixes the limit at 9 and preselects selects through
        // withSelected.
        Matisse.from(activity)
                .choose(MimeType.ofNormal(), false)
                .nightMode(SkinCompatManager.getInstance().isNightMode())
                .countable(true)
                .capture(true)
                .maxSelectable(9)
                .addFilter(new VideoSizeFilter(512 * 200 * 1024, 15 * 60 * 1000))
                .gridExpectedSize(activity
                        .getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.6f)
                .withSelected(selects)
                .imageEngine(new FrescoEngine())
                .forResult(choosePhotoId);
    }

    /**
     * 选择图片或视频(已选的视频)
     *
     * @param activity      入口activity
     * @param choosePhotoId 回调码id
     * @param selects       已选的图片
     */
    public static void openForSelectWithSelected2(Activity activity, int choosePhotoId, List<LocalMedia> selects) {
        // selects must be non-null because the loop iterates over it directly. The loop copies id,
        // path, MIME type, width and height in list order and passes null for the fourth
        // constructor argument.
        List<ResultItem> selectedZhiHuList = new ArrayList<>();
        for (LocalMedia media : selects) {
            ResultItem resultItem = new ResultItem(media.mediaID, media.path, media.mimeType, null, media.width, media.height);
            selectedZhiHuList.add(resultItem);
        }
        openForSelectWithSelected(activity, choosePhotoId, selectedZhiHuList);
    }

    /**
     * 选择静态图片(已选的图片)
     *
     * @param activity      入口activity
     * @param choosePhotoId 回调码id
     * @param selects       已选的图片
     */
    public static void openForSelectStaticWithSelected2(Activity activity, int choosePhotoId, List<LocalMedia> selects) {
        // Uses the same LocalMedia-to-ResultItem conversion as openForSelectWithSelected2, then
        // hands off to the static-image launcher.
        List<ResultItem> selectedZhiHuList = new ArrayList<>();
        for (LocalMedia media : selects) {
            ResultItem resultItem = new ResultItem(media.mediaID, media.path, media.mimeType, null, media.width, media.height);
            selectedZhiHuList.add(resultItem);
        }
        openForSelectStaticWithSelected(activity, choosePhotoId, selectedZhiHuList);
    }

    public static List<ResultItem> obtainResult(Intent data) {
        // A null Intent produces a new empty list, so callers can iterate over the result without
        // a null check.
        return data == null
                ? new ArrayList<ResultItem>()
                : Matisse.obtainResult(data);
    }

    public static List<LocalMedia> obtainLocalResult(Intent data) {
        // Reads the result the same way as obtainResult, then reverses the conversion done by the
        // methods ending in 2.
        List<ResultItem> resultItems = data == null
                ? new ArrayList<ResultItem>()
                : Matisse.obtainResult(data);
        List<LocalMedia> medias = new ArrayList<>();
        for (ResultItem item : resultItems) {
            LocalMedia media = new LocalMedia();
            // The ResultItem id is cast to int for mediaID.
            media.mediaID = (int) item.id;
            media.path = item.path;
            media.mimeType = item.mimeType;
            media.width = item.width;
            media.height = item.height;
            // 2: image, 1: video
            media.type = 2;
            // A MIME type such as "video/mp4" sets type 1. "image/png" or a null MIME type leaves
            // type at 2.
            if (item.mimeType != null && item.mimeType.contains("video")) {
                media.type = 1;
            }
            medias.add(media);
        }
        return medias;
    }
}
