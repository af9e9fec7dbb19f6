/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view in place of the map: it shows the coordinates of its centre and the overlays as
 * dots or markers on a flat (equirectangular) grid, can be dragged, and places child views at the
 * pixel x/y of their MapView.LayoutParams.
 */
public class MapView extends ViewGroup {

	private static final String KEY_LAT = "mapview_center_lat";
	private static final String KEY_LON = "mapview_center_lon";
	private static final String KEY_ZOOM = "mapview_zoom";

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MKMapViewListener listener;
	private int centerLatE6;
	private int centerLonE6;
	private int zoom = 12;
	private float lastX, lastY;
	private boolean moved;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection() {
			public GeoPoint fromPixels(int x, int y) {
				double e6PerPixel = e6PerPixel();
				return new GeoPoint((int) (centerLatE6 - (y - getHeight() / 2) * e6PerPixel),
						(int) (centerLonE6 + (x - getWidth() / 2) * e6PerPixel));
			}
		};
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * An empty body in this stub, so no zoom buttons ever appear, unlike the Baidu map view, which
	 * shows its built-in zoom controls when passed true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * An empty body in this stub, unlike the Baidu map view, which pauses its map rendering here
	 * along with the activity.
	 */
	public void onPause() {
	}

	/**
	 * An empty body in this stub, unlike the Baidu map view, which resumes its map rendering here.
	 */
	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		listener = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_LAT, centerLatE6);
		outState.putInt(KEY_LON, centerLonE6);
		outState.putInt(KEY_ZOOM, zoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		centerLatE6 = savedInstanceState.getInt(KEY_LAT, centerLatE6);
		centerLonE6 = savedInstanceState.getInt(KEY_LON, centerLonE6);
		zoom = savedInstanceState.getInt(KEY_ZOOM, zoom);
		invalidate();
	}

	void setCenter(int latE6, int lonE6) {
		centerLatE6 = latE6;
		centerLonE6 = lonE6;
		invalidate();
		if (listener != null) {
			listener.onMapAnimationFinish();
		}
	}

	void setZoom(int zoom) {
		this.zoom = Math.max(3, Math.min(19, zoom));
		invalidate();
	}

	/** Millionths of a degree per pixel: the whole world is 256 pixels wide at zoom 0. */
	private double e6PerPixel() {
		return 360e6 / (256.0 * (1 << zoom));
	}

	Point toPixel(int latE6, int lonE6) {
		double e6PerPixel = e6PerPixel();
		return new Point((int) (getWidth() / 2 + (lonE6 - centerLonE6) / e6PerPixel),
				(int) (getHeight() / 2 - (latE6 - centerLatE6) / e6PerPixel));
	}

	void drawDot(Canvas canvas, Point p, int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawCircle(p.x, p.y, 10, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDE7D9);
		paint.setColor(0xFFBDB5A6);
		int step = Math.max(getWidth() / 6, 1);
		for (int x = 0; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		for (int y = 0; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		canvas.drawText(String.format("%.6f, %.6f", centerLatE6 / 1e6, centerLonE6 / 1e6), 10, getHeight() - 12, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			moved = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			double e6PerPixel = e6PerPixel();
			centerLatE6 += (int) ((event.getY() - lastY) * e6PerPixel);
			centerLonE6 -= (int) ((event.getX() - lastX) * e6PerPixel);
			lastX = event.getX();
			lastY = event.getY();
			moved = true;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (moved && listener != null) {
				listener.onMapMoveFinish();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				x = ((LayoutParams) child.getLayoutParams()).x;
				y = ((LayoutParams) child.getLayoutParams()).y;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Places a child view at pixel x, y of the map view. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public int x;
		public int y;

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
