/*
 * Full-screen pager that previews a list of picked media items, starting at a chosen index. The
 * open helper puts the index and list into the launch intent; onCreate adjusts system bar flags,
 * inflates the layout and calls initViews, which reads both extras back, fills a pager adapter and
 * jumps to the chosen page. The back button only triggers normal back handling, and the
 * page-change callbacks are empty.
 */
package com.zhihu.matisse.picture;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.android.support.statusbar.LightStatusBarCompat;
import com.zhihu.matisse.R;
import com.zhihu.matisse.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumPreviewActivity extends FragmentActivity implements
    View.OnClickListener, ViewPager.OnPageChangeListener {
  public static final String EXTRA_ITEM = "extra_item";
  public static final String EXTRA_SELECTED = "extra_selected";

  private List<ResultItem> items;
  protected ViewPager mPager;
  protected PreviewPagerAdapter mAdapter;
  private int selected;

  public static void open(Context context, int selected, List<ResultItem> items) {
    Intent intent = new Intent(context, AlbumPreviewActivity.class);
    intent.putExtra(EXTRA_SELECTED, selected);
    // The cast requires callers to pass an ArrayList; any other List implementation fails here
    // with a ClassCastException.
    intent.putExtra(EXTRA_ITEM, (ArrayList) items);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so the window starts without translucent status or navigation
    // bars.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
    LightStatusBarCompat.setLightStatusBar(getWindow(), false);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_media_preview);
    initViews();
  }

  protected void initViews() {
    mPager = (ViewPager) findViewById(R.id.pager);
    // Defaults to the first page when the caller supplied no index.
    selected = getIntent().getIntExtra(EXTRA_SELECTED, 0);
    items = (List<ResultItem>) getIntent().getSerializableExtra(EXTRA_ITEM);

    mPager.addOnPageChangeListener(this);

    mAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), null);
    mPager.setAdapter(mAdapter);
    mAdapter.addAll(items);
    mAdapter.notifyDataSetChanged();

    // Must follow filling the adapter, since the pager has no pages to select before then; false
    // jumps straight to the page without a scroll animation, so selected = 3 opens directly on the
    // fourth item.
    mPager.setCurrentItem(selected, false);

    findViewById(R.id.button_back).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.button_back) {
      onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}
