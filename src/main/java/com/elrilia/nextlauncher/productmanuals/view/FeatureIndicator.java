/*
 * Draws a centered row of page markers, one per page, using one drawable for the selected page and
 * another for the rest. setDrawables must come first: it fixes the item size, and updateBounds
 * derives the spacing and centering offsets, which onLayout and setPageCount recompute when the
 * size or count changes. Nothing is drawn until both drawables are set.
 */
package com.elrilia.nextlauncher.productmanuals.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 功能介绍页面使用的指示标记
 */
public class FeatureIndicator extends LinearLayout {

	/**
	 * 显示选中状态的图片
	 */
	private Drawable selectedDrawable;
	/**
	 * 显示正常状态的图片(非选中)
	 */
	private Drawable normalDrawable;
	/**
	 * 每个Item之间的间距
	 */
	private int spacing;
	/**
	 * 单个Item的宽度(正常状态图片与选中状态图片的宽度相同)
	 */
	private int itemWidth;
	/**
	 * 单个Item的高度(正常状态图片与选中状态图片的高度相同)
	 */
	private int itemHeight;
	/**
	 * 绘制时，x轴坐标的起始偏移量
	 */
	private int offsetX = 0;
	/**
	 * 绘制时，y轴坐标的起始偏移量
	 */
	private int offsetY;
	/**
	 * Item数量
	 */
	private int pageCount;
	/**
	 * 当前选中的Item
	 */
	private int selectedIndex;

	public FeatureIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FeatureIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeatureIndicator(Context context) {
		super(context);
	}

	public void setDrawables(Drawable normal, Drawable selected) {
		normalDrawable = normal;
		selectedDrawable = selected;
		// Height here, and width in updateBounds, are the normal drawable's intrinsic size times
		// 1.43, truncated (7 px gives 10). normal must be non-null because it is read before any
		// null check.
		itemHeight = (int) (1.43f * (normalDrawable.getIntrinsicHeight()));
		updateBounds();
	}

	/**
	 * 更新Item的高度、宽度及偏移量
	 */
	private void updateBounds() {
		if (normalDrawable != null && selectedDrawable != null) {
			itemWidth = (int) (1.43f * (normalDrawable.getIntrinsicWidth()));
			spacing = itemWidth;

			normalDrawable.setBounds(0, 0, itemWidth, itemHeight);
			selectedDrawable.setBounds(0, 0, itemWidth, itemHeight);

			// Centers the row: with width 300, itemWidth 10 (so spacing 10) and 3 pages, (300 - 30
			// - 20) / 2 = 125.
			offsetX = (getWidth() - (itemWidth * pageCount) - spacing
					* (pageCount - 1)) / 2;
			offsetY = (getHeight() - itemHeight) / 2;
		}
	}

	/**
	 * 设置Item数量
	 */
	public void setPageCount(int count) {
		// A count of 1 hides the indicator, and visibility is restored only when the count moves
		// away from exactly 1.
		if (count == 1) {
			setVisibility(View.INVISIBLE);
		} else {
			if (pageCount == 1) {
				setVisibility(View.VISIBLE);
			}
		}
		pageCount = count;
		updateBounds();
		invalidate();
	}

	public void setSelectedIndex(int currentPage) {
		selectedIndex = currentPage;
	}

	public void setSelection(int selected, int max) {
		selectedIndex = selected;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateBounds();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (selectedDrawable == null || normalDrawable == null) {
			return;
		}
		canvas.translate(offsetX, offsetY);
		for (int i = 0; i < pageCount; i++) {
			// Item i is shifted by i * (itemWidth + spacing) and the shift is undone after
			// drawing, so the example above gives x = 125, 145, 165.
			canvas.translate((itemWidth + spacing) * i, 0);
			Drawable drawable;
			// An index outside 0..pageCount-1 leaves every item in the normal state.
			if (i == selectedIndex) {
				drawable = selectedDrawable;
			} else {
				drawable = normalDrawable;
			}
			drawable.draw(canvas);
			canvas.translate(-i * (itemWidth + spacing), 0);
		}
	}

	public void release() {
		if (null != selectedDrawable) {
			selectedDrawable = null;
		}
		if (null != normalDrawable) {
			normalDrawable = null;
		}
		removeAllViews();
	}
}
