/*
 * Builds one feature-introduction page by inflating feature_layout into itself and keeping its
 * image, summary and description views, resized from LayoutConfig when scaling is on. Callers fill
 * it with setImage and setTexts from resource IDs, then call release. After release the view
 * fields are null, so neither setter can be used again.
 */
package com.elrilia.nextlauncher.productmanuals.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrilia.nextlauncher.productmanuals.R;
import com.elrilia.nextlauncher.productmanuals.config.LayoutConfig;

/**
 * 功能介绍相关View的布局
 */
public class FeatureLayout extends RelativeLayout {

	/**
	 * 显示图片
	 */
	private ImageView imageView;
	/**
	 * 显示功能介绍概要
	 */
	private TextView titleView;
	/**
	 * 显示功能介绍信息
	 */
	private TextView introView;
	/**
	 * 图片的Bitmap对象
	 */
	private Bitmap bitmap;

	public FeatureLayout(Context context) {
		super(context);
		initViews(context);
	}

	public FeatureLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public FeatureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.feature_layout, this);

		imageView = (ImageView) findViewById(R.id.feature_image);
		titleView = (TextView) findViewById(R.id.feature_summary);
		introView = (TextView) findViewById(R.id.feature_introduce);

		// When scaled, the image takes LayoutConfig.introWidth and introHeight, and a
		// topMarginScale of exactly 0f also removes the top margins of both text views.
		if (LayoutConfig.scaled) {
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = LayoutConfig.introWidth;
			layoutParams.height = LayoutConfig.introHeight;
			imageView.setLayoutParams(layoutParams);

			if (LayoutConfig.topMarginScale == 0f) {
				LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
				lp.topMargin = 0;
				titleView.setLayoutParams(lp);
			
				LayoutParams lp2 = (LayoutParams) introView.getLayoutParams();
				lp2.topMargin = 0;
				introView.setLayoutParams(lp2);
			}
		}
	}

	/**
	 * 设置要显示的图片
	 * 
	 * @param id 图片资源ID
	 */
	public void setImage(int id) {
		// The decoded bitmap is kept in a field so that release can recycle it.
		bitmap = BitmapFactory.decodeResource(getResources(), id);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 设置显示的文本信息
	 * 
	 * @param summary 概要文本资源ID
	 * @param introduce 介绍文本资源ID
	 */
	public void setTexts(int summary, int introduce) {
		// Both arguments are string resource IDs, passed to the int overload of TextView.setText,
		// which looks the text up.
		titleView.setText(summary);
		introView.setText(introduce);
	}

	public void release() {
		if (null != imageView) {
			// The bitmap is detached from the ImageView before it is recycled below, so the view
			// is not left holding a recycled bitmap to draw.
			imageView.setImageBitmap(null);
			imageView = null;
		}
		if (null != titleView) {
			titleView.setText(null);
			titleView = null;
		}
		if (null != introView) {
			introView.setText(null);
			introView = null;
		}
		if (null != bitmap && false == bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		removeAllViews();
	}
}
