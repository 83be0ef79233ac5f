// Stands in for the photo-view zoom helper: pinch zoom on an ImageView. The image is fitted
// into the view (centred, whole image shown) and a pinch scales it between 1x and 3x about the
// pinch's focus, kept centred while smaller than the view and without gaps at its edges when
// larger. update() refits the current drawable and drops any zoom.
package uk.co.senab.photoview;

import java.util.WeakHashMap;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener,
		ScaleGestureDetector.OnScaleGestureListener, View.OnLayoutChangeListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;

	// The attacher last made for each view; an older one stops following that view's layout.
	private static final WeakHashMap<ImageView, PhotoViewAttacher> CURRENT =
			new WeakHashMap<ImageView, PhotoViewAttacher>();

	private final ImageView imageView;
	private final ScaleGestureDetector scaleDetector;
	// Fits the drawable into the view.
	private final Matrix baseMatrix = new Matrix();
	// The user's zoom on top of the fit.
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		CURRENT.put(imageView, this);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
		update();
	}

	/** Refits the view's current drawable and resets the zoom. */
	public void update() {
		zoomMatrix.reset();
		updateBaseMatrix();
		applyMatrix();
	}

	public float getScale() {
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		// Only pinches change the image here: a one-finger drag or a double tap does nothing in
		// this stub, unlike PhotoView, which pans a zoomed image when it is dragged and steps the
		// zoom on a double tap.
		scaleDetector.onTouchEvent(event);
		ViewParent parent = v.getParent();
		if (parent != null && scaleDetector.isInProgress()) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float factor = detector.getScaleFactor();
		if (Float.isNaN(factor) || Float.isInfinite(factor)) {
			return false;
		}
		float scale = getScale();
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
		if (target == scale) {
			return true;
		}
		float focusX = detector.getFocusX() - imageView.getPaddingLeft();
		float focusY = detector.getFocusY() - imageView.getPaddingTop();
		zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
		keepInBounds();
		applyMatrix();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (CURRENT.get(imageView) != this) {
			imageView.removeOnLayoutChangeListener(this);
			return;
		}
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			updateBaseMatrix();
			keepInBounds();
			applyMatrix();
		}
	}

	private int contentWidth() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int contentHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	private void updateBaseMatrix() {
		baseMatrix.reset();
		Drawable drawable = imageView.getDrawable();
		int viewWidth = contentWidth();
		int viewHeight = contentHeight();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		if (drawableWidth <= 0 || drawableHeight <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
				new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
	}

	/** Moves the zoomed image so it is centred where smaller than the view, else fills it. */
	private void keepInBounds() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null || contentWidth() <= 0 || contentHeight() <= 0) {
			return;
		}
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(zoomMatrix);
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = shift(rect.left, rect.right, contentWidth());
		float dy = shift(rect.top, rect.bottom, contentHeight());
		zoomMatrix.postTranslate(dx, dy);
	}

	private static float shift(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		imageView.setImageMatrix(drawMatrix);
	}
}
