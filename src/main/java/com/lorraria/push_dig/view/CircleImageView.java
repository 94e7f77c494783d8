/*
 * Draws the ImageView's drawable as a centre-cropped circle with an optional ring border, in place
 * of ImageView's own drawing. Border width and colour come from the CircleImageView styleable
 * attributes. Each draw rebuilds the shader from the current drawable, so a newly set image shows
 * on the next frame.
 */
package com.lorraria.push_dig.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorraria.push_dig.R;

/**
 * 圆形头像
 */
public class CircleImageView extends ImageView {
	private int borderWidth;
	private int borderColor = Color.BLACK;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleImageView, defStyle, 0);
		// The defaults are no border and black; the one-argument constructor skips this step and
		// keeps the same defaults.
		borderWidth = a.getDimensionPixelSize(
				R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color,
				Color.BLACK);
		a.recycle();
	}

	/**
	 * super.onDraw is never called, so scaleType, padding and the image matrix have no effect.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		// Nothing is drawn without a drawable or before the view has a size.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// 居中裁剪铺满圆形
		float scale = Math.max(getWidth() / (float) bitmap.getWidth(),
				getHeight() / (float) bitmap.getHeight());
		// Taking the larger ratio makes the bitmap cover the view. A 200x100 bitmap in a 100x100
		// view gets max(0.5, 1.0) = 1.0, then shifts by (100-200)/2 = -50 px, so its middle 100 px
		// show.
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
				(getHeight() - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		// The photo circle is shrunk by borderWidth and the ring is stroked around radius -
		// borderWidth/2. With radius 50 and border 4, the photo fills 0–46 and the 4 px ring
		// covers 46–50 exactly.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Other drawables are rasterised at their intrinsic size, at least 1x1, because sizeless
		// ones such as colours report -1.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
