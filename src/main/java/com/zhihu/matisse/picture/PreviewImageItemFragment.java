/*
 * Shows one media item inside the preview pager. newInstance stores the item as a Parcelable
 * argument, and onViewCreated reads it back and picks a viewer: animated GIFs go to a zoomable
 * image view loaded through the image engine held by the shared selection spec, while other images
 * go to a subsampling view that decodes large bitmaps in tiles. Tapping anywhere on the page
 * closes the hosting activity.
 */
package com.zhihu.matisse.picture;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zhihu.matisse.R;
import com.zhihu.matisse.ResultItem;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

public class PreviewImageItemFragment extends Fragment {

  private static final String ARGS_ITEM = "args_item";

  private ResultItem item;

  public static PreviewImageItemFragment newInstance(ResultItem item) {
    PreviewImageItemFragment fragment = new PreviewImageItemFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARGS_ITEM, item);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_preview_image_item, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A missing item or empty path leaves the inflated layout as it is, with neither viewer loaded
    // and no tap handler set.
    item = getArguments().getParcelable(ARGS_ITEM);
    if (item == null || TextUtils.isEmpty(item.path)) {
      return;
    }

    File file = new File(item.path);

    if (file == null) {
      return;
    }

    ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.image_view);
    imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    SubsamplingScaleImageView bigImage = (SubsamplingScaleImageView) view.findViewById(R.id.image_view_big);

    Uri uri = Uri.fromFile(new File(item.path));
    // Exactly one of the two views is made visible, matching the loader used for this item.
    if (item.isGif()) {
      imageView.setVisibility(View.VISIBLE);
      bigImage.setVisibility(View.GONE);
      // The GIF is loaded at the size read from the file itself, passed to the engine as width and
      // height.
      Point point = PhotoMetadataUtils.getBitmapSize(uri, getActivity());

      SelectionSpec.getInstance().imageEngine.loadGifImage(getContext(), point.x, point.y, imageView, uri);
    } else {
      imageView.setVisibility(View.GONE);
      bigImage.setVisibility(View.VISIBLE);
      bigImage.setImage(ImageSource.uri(uri));
    }

    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
  }
}
