/*
 * Shows a bottom sheet for choosing which kind of post to create, after making sure the user is
 * logged in. Each public entry point checks the guest flag. It either builds the sheet right away
 * or defers building it to the login success callback. One variant opens the creation screens
 * plainly; the other passes a tag so the new post starts tied to it. Item tags link each sheet
 * entry to the switch in the click listener.
 */
package io.ixrizo.community.utils;

import android.app.Activity;
import android.content.Context;

import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.ui.auth.LoginActivity;
import io.ixrizo.community.ui.auth.LoginSuccessCallback;
import io.ixrizo.community.ui.post.create.PostCreateImageActivity;
import io.ixrizo.community.ui.post.create.PostCreateLinkActivity;
import io.ixrizo.community.ui.post.create.PostCreateTextActivity;
import io.ixrizo.community.ui.post.create.PostCreateVoteActivity;
import io.ixrizo.community.widget.BHBottomSheet;

import java.util.ArrayList;
import java.util.List;

public class SheetUtil {

    public static void showCreatePost(final Context context) {
        if (AccountManager.getInstance().getAccount().isGuest()) {
            // Uses login request code 2 here. The sheet is built only from loginSuccess.
            LoginActivity.open(context, 2 , new LoginSuccessCallback() {
                @Override
                public void loginSuccess() {
                    create(context);
                }
            });
        } else {
            create(context);
        }
    }

    /**
     * context is cast to Activity, so it must be an Activity; any other Context throws
     * ClassCastException here.
     */
    private static void create(final Context context) {
        List<BHBottomSheet.OptionItem> list = new ArrayList<>();
        BHBottomSheet.OptionItem optionItemPost = new BHBottomSheet.OptionItem("发布图片", 30);
        BHBottomSheet.OptionItem optionItemLink = new BHBottomSheet.OptionItem("发布链接", 31);
        final BHBottomSheet.OptionItem optionItemText = new BHBottomSheet.OptionItem("发布长文", 32);
        final BHBottomSheet.OptionItem optionItemVote = new BHBottomSheet.OptionItem("发布投票", 36);
        // Items are added in the order link, image, long text, vote. Each carries a tag (31, 30,
        // 32, 36) that the listener switches on, so the list order can change without touching the
        // switch.
        list.add(optionItemLink);
        list.add(optionItemPost);
        list.add(optionItemText);
        list.add(optionItemVote);
        BHBottomSheet bhBottomSheet = new BHBottomSheet((Activity) context, new BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int tag) {
                // A new item must use a tag handled here; any other tag falls to default and does
                // nothing.
                switch (tag) {
                    case 30:
                        PostCreateImageActivity.open(context);
                        break;
                    case 31:
                        PostCreateLinkActivity.open(context);
                        break;
                    case 32:
                        PostCreateTextActivity.open(context);
                        break;
                    case 36:
                        PostCreateVoteActivity.open(context);
                        break;
                    default:
                        break;
                }
            }
        });
        bhBottomSheet.addItems(list);
        bhBottomSheet.showOption();
    }



    /**
     * Same login gate as the plain variant, keeping baseTagJson for the deferred callback.
     */
    public static void showCreatePost(final Context context , final BaseTagJson baseTagJson) {
        if (AccountManager.getInstance().getAccount().isGuest()) {
            LoginActivity.open(context, 2 , new LoginSuccessCallback() {
                @Override
                public void loginSuccess() {
                    createWithTag(context,baseTagJson);
                }
            });
        } else {
            createWithTag(context,baseTagJson);
        }
    }

    /**
     * Mirrors create but passes baseTagJson to every creation screen. The two item lists must stay
     * in step when options change.
     */
    private static void createWithTag(final Context context , final BaseTagJson baseTagJson) {
        List<BHBottomSheet.OptionItem> list = new ArrayList<>();
        BHBottomSheet.OptionItem optionItemPost = new BHBottomSheet.OptionItem("发布图片", 30);
        BHBottomSheet.OptionItem optionItemLink = new BHBottomSheet.OptionItem("发布链接", 31);
        final BHBottomSheet.OptionItem optionItemText = new BHBottomSheet.OptionItem("发布长文", 32);
        final BHBottomSheet.OptionItem optionItemVote = new BHBottomSheet.OptionItem("发布投票", 36);
        list.add(optionItemLink);
        list.add(optionItemPost);
        list.add(optionItemText);
        list.add(optionItemVote);
        BHBottomSheet bhBottomSheet = new BHBottomSheet((Activity) context, new BHBottomSheet.OnSheetItemClickListener() {
            @Override
            public void onSheetItemClicked(int tag) {
                switch (tag) {
                    case 30:
                        PostCreateImageActivity.open(context,baseTagJson);
                        break;
                    case 31:
                        PostCreateLinkActivity.open(context,baseTagJson);
                        break;
                    case 32:
                        PostCreateTextActivity.open(context,baseTagJson);
                        break;
                    case 36:
                        PostCreateVoteActivity.open(context,baseTagJson);
                        break;
                    default:
                        break;
                }
            }
        });
        bhBottomSheet.addItems(list);
        bhBottomSheet.showOption();
    }

}
