/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView).
 * A plain stand-in for a map renderer that is not rebuilt, written from the app's calls
 * (activity_add_sign_path layout by class name, AddSignPathActivity: getMap, onResume, onPause,
 * onDestroy). It is a renderer placeholder, not a real map: it draws a solid background with a marker
 * at the centre. A drag on it moves the centre of its BaiduMap, which reports the status changes.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapView extends View {
    private final BaiduMap map;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging = false;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE4));
        markerPaint.setColor(Color.rgb(0x33, 0x85, 0xFF));
        markerRingPaint.setColor(Color.WHITE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        invalidate();
    }

    /** A drag in progress ends (and is reported finished) when the screen is left. */
    public void onPause() {
        if (dragging) {
            dragging = false;
            map.dragFinished();
        }
    }

    public void onDestroy() {
        dragging = false;
        map.destroy();
    }

    /**
     * Draws only a plain background and a dot at the centre, unlike the Baidu MapView, which
     * renders a real map.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, 8 * density, markerRingPaint);
        canvas.drawCircle(cx, cy, 6 * density, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop) return true;
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    map.dragStarted();
                }
                map.dragBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.dragFinished();
                }
                return true;
            default:
                return true;
        }
    }
}
