/*
 * Shows a picture with a press overlay and a caption: the inflated layout supplies the picture and
 * overlay ImageViews, the overlay is visible only while the view is pressed, and the caption is a
 * hidden TextView painted by hand after the children. The overlay bitmap is static, decoded once
 * and shared by every instance, and coverUsers counts the instances showing it so that the last
 * release recycles it. setImages and setText fill the view from resource IDs, and release drops
 * everything, leaving the view unusable.
 */
package com.elrilia.nextlauncher.productmanuals.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrilia.nextlauncher.productmanuals.R;
import com.elrilia.nextlauncher.productmanuals.config.LayoutConfig;

/**
 * 带遮罩图片和文本信息的图片View
 */
public class NextImageView extends RelativeLayout {

	/**
	 * 显示图片
	 */
	private ImageView imageView;
	/**
	 * 显示遮罩图片
	 */
	private ImageView coverView;
	/**
	 * 显示文本信息
	 */
	private TextView textView;
	/**
	 * 图片的Bitmap对象
	 */
	private Bitmap imageBitmap;
	/**
	 * 遮罩图片的Bitmap对象(所有实例共用一幅，所以用static)
	 */
	private static Bitmap coverBitmap;
	/**
	 * 正在显示遮罩图片的实例数，最后一个release的实例回收它
	 */
	private static int coverUsers;

	/**
	 * 文本信息显示的X轴坐标
	 */
	private int textLeft;
	/**
	 * 文本信息显示的Y轴坐标
	 */
	private int textTop;
	/**
	 * 文本信息的宽度
	 */
	private int textWidth;
	/**
	 * 文本信息的高度
	 */
	private int textHeight;

	public NextImageView(Context context) {
		super(context);
		initViews(context);
	}

	public NextImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public NextImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.base_view_layout, this);

		imageView = (ImageView) findViewById(R.id.imageview);
		coverView = (ImageView) findViewById(R.id.imageview_cover);

		// When scaled, the picture takes the app drawer size and the overlay takes the pressed
		// size from LayoutConfig; otherwise the layout's own sizes stay.
		if (LayoutConfig.scaled) {
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = LayoutConfig.appDrawerWidth;
			layoutParams.height = LayoutConfig.appDrawerHeight;
			imageView.setLayoutParams(layoutParams);

			layoutParams = coverView.getLayoutParams();
			layoutParams.width = LayoutConfig.pressedWidth;
			layoutParams.height = LayoutConfig.pressedHeight;
			coverView.setLayoutParams(layoutParams);
		}

		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		if (LayoutConfig.scaled) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		}
		// 文本不直接显示，由dispatchDraw手动绘制
		textView.setVisibility(View.INVISIBLE);
		// Because it is INVISIBLE rather than GONE, the caption is still measured and laid out,
		// which gives onLayout a real width and height to position it with.
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置图片
	 * 
	 * @param imageID 图片资源ID
	 * @param coverID 遮罩图片资源ID
	 */
	public void setImages(int imageID, int coverID) {
		imageBitmap = BitmapFactory.decodeResource(getResources(), imageID);
		// coverID is decoded only while no shared cover exists, so later calls reuse the first
		// cover whatever ID they pass.
		if (null == coverBitmap) {
			coverBitmap = BitmapFactory.decodeResource(getResources(), coverID);
		}
		// An empty overlay drawable marks this instance's first setImages, so each instance adds
		// itself to coverUsers once, however often it is called.
		if (null == coverView.getDrawable()) {
			coverUsers++;
		}
		imageView.setImageBitmap(imageBitmap);
		coverView.setImageBitmap(coverBitmap);
		// Overlay visibility follows the current pressed state, matching setPressed.
		if (false == isPressed()) {
			coverView.setVisibility(View.INVISIBLE);
		} else {
			coverView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置显示的文本信息
	 * 
	 * @param textID 文本资源ID
	 */
	public void setText(int textID) {
		textView.setText(textID);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (null != textView) {
			textWidth = textView.getWidth();
			textHeight = textView.getHeight();
			// The caption is centered horizontally and placed 72.5% of the way down the free
			// vertical space: for a 100 x 200 view and a 60 x 20 caption, textLeft = 20 and
			// textTop = (int) (0.725 * 180) = 130.
			textLeft = (r - l - textWidth) / 2;
			textTop = (int) (0.725f * (b - t - textHeight));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (null != textView) {
			canvas.save();
			canvas.translate(textLeft, textTop);
			// View.draw paints the caption regardless of its INVISIBLE flag, and save and restore
			// undo the translation for anything drawn afterwards.
			textView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		if (false == pressed) {
			// 抬起后隐藏遮罩
			coverView.setVisibility(View.INVISIBLE);
		} else {
			coverView.setVisibility(View.VISIBLE);
		}
		super.setPressed(pressed);
	}

	public void release() {
		if (null != imageView) {
			imageView.setImageBitmap(null);
			imageView = null;
		}
		if (null != coverView) {
			// This decrement mirrors the increment in setImages: only an instance whose overlay
			// holds a drawable was counted.
			if (null != coverView.getDrawable()) {
				coverUsers--;
			}
			coverView.setImageBitmap(null);
			coverView = null;
		}
		if (null != textView) {
			textView.setText(null);
			textView = null;
		}
		if (null != imageBitmap && false == imageBitmap.isRecycled()) {
			imageBitmap.recycle();
			imageBitmap = null;
		}
		// The static cover is shared, so only the last instance showing it recycles it. Clearing it
		// lets the next setImages decode a new one.
		if (0 == coverUsers && null != coverBitmap && false == coverBitmap.isRecycled()) {
			coverBitmap.recycle();
			coverBitmap = null;
		}

		removeAllViews();
	}
}
