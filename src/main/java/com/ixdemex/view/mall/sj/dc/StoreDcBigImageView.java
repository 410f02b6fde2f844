/*
 * A full-screen overlay pager that shows one large image per entry, with a title strip that shows
 * only the current page's title. The constructor inflates the layout into the given parent and
 * sets the geometry so that the centred page is imageScale of the screen width and the next page
 * shows at the right edge. updatePs appends one page and one title for each CaiInfo in each
 * Products, selectById scrolls to an entry, and show and hide change only visibility.
 */
package com.ixdemex.view.mall.sj.dc;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;

import java.util.ArrayList;

public class StoreDcBigImageView {

	RelativeLayout view;

	int size;
	int imageSize;
	int space;
	int pleft;
	int pright;
	float scale;

	public StoreDcBigImageView(LayoutInflater inflater,
			RelativeLayout parentView) {
		view = (RelativeLayout) inflater.inflate(
				R.layout.store_dc_big_image_view, null);
		parentView.addView(view);
		init();
	}

	ViewPager container;

	/**
	 * Example with screen width 1080 and density 3: space 48, imageSize 864, pleft 108, pright 48,
	 * size 1020 and scale ≈ 0.944. imageScale is already 0.80 here, because field initialisers run
	 * before the constructor body.
	 */
	private void init() {
		this.space = (int) (16 * XetApplication.getInstance().screenDensity);
		this.imageSize = (int) (XetApplication.getInstance().screenWidth * imageScale);
		this.pleft = (XetApplication.getInstance().screenWidth - imageSize) / 2;
		this.pright = space;
		this.size = this.pleft + this.imageSize + this.pright;
		this.scale = (float) size / XetApplication.getInstance().screenWidth;

		view.findViewById(R.id.store_dc_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						hide();
					}

				});

		container = (ViewPager) view.findViewById(R.id.store_dc_container);

		container.setPageMargin(space);

		container.setPadding(pleft, 0, pright, 0);

		// The left padding centres the current page, and turning off clipping lets neighbouring
		// pages draw into the padding.
		container.setClipToPadding(false);

		tabStrip = (PagerTitleStrip) view.findViewById(R.id.tabstrip);
		tabStrip.setTextColor(Color.WHITE);
		tabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		// Titles of pages other than the current one are fully transparent.
		tabStrip.setNonPrimaryAlpha(0f);
		tabStrip.setPadding(-pleft, 0, -pright, 0);
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				// Pages and titles are parallel lists, filled together in updatePs, so a position
				// indexes both.
				return viewContainter.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(viewContainter
						.get(position).view);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(
						viewContainter.get(position).view);
				return viewContainter.get(position).view;
			}

			@Override
			public boolean isViewFromObject(View pageView, Object object) {
				// Each page is identified by its view, because instantiateItem returns that view.
				return pageView == object;
			}

			@Override
			public int getItemPosition(Object object) {
				// The default keeps existing pages in place on notifyDataSetChanged; this works
				// because updatePs only appends.
				return super.getItemPosition(object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleContainer.get(position);
			}

			@Override
			public float getPageWidth(int position) {
				// Every page uses the same width fraction computed in init.
				return scale;
			}
		};

		container.setAdapter(adapter);

	}

	PagerTitleStrip tabStrip = null;
	ArrayList<StoreDcHome.StoreDcBigImageItem> viewContainter = new ArrayList<StoreDcHome.StoreDcBigImageItem>();
	ArrayList<String> titleContainer = new ArrayList<String>();

	PagerAdapter adapter = null;

	float imageScale = 0.80f;

	/**
	 * Appends without clearing, so each call adds pages after those from earlier calls.
	 */
	public void updatePs(StoreDcHome home, ArrayList<StoreDcHome.Products> ps) {
		for (StoreDcHome.Products p : ps) {
			for (StoreDcHome.CaiInfo c : p.caiArray) {
				StoreDcHome.StoreDcBigImageItem item = home
						.getNewBigImageItem();
				c.setItem(item);
				// 设置宽高
				item.caiImg.getLayoutParams().width = imageSize;
				item.caiImg.getLayoutParams().height = imageSize;
				viewContainter.add(item);
				titleContainer.add(c.parent.name);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scrolls with animation to the first entry whose id matches, ignoring case; a null or empty
	 * id, or no match, leaves the pager where it is.
	 */
	public void selectById(String id) {
		if (id == null || id.isEmpty()) {
			return;
		}
		for (int i = 0; i < viewContainter.size(); i++) {
			StoreDcHome.StoreDcBigImageItem item = viewContainter.get(i);
			if (item.cai.id.equalsIgnoreCase(id)) {
				container.setCurrentItem(i, true);
				return;
			}
		}
	}

	/**
	 * Only visibility changes; pages and the current position are kept, so showing after
	 * selectById opens on the selected entry.
	 */
	public void show() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

}
