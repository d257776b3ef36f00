/*
 * Stands in for co.mobiwise.playerview.MusicPlayerView (the MusicPlayerView library by
 * mobiwise), which no package registry serves. Only the members the app calls are here: the new-post
 * sheet shows the recording as a round cover that turns while it plays.
 */
package co.mobiwise.playerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class MusicPlayerView extends View
{
    /**
     * One full turn takes this long.
     */
    private static final long TURN_MILLIS = 6000;

    private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rotating = false;
    private boolean progressVisible = true;
    private boolean autoProgress = true;
    private float angle = 0f;
    private long lastFrame;

    public MusicPlayerView(Context context)
    {
        super(context);
        init();
    }

    public MusicPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public MusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        coverPaint.setColor(Color.parseColor("#5B55FC"));
        markPaint.setColor(Color.WHITE);
    }

    public void start()
    {
        if (!rotating)
        {
            rotating = true;
            lastFrame = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stop()
    {
        rotating = false;
        invalidate();
    }

    public boolean isRotating()
    {
        return rotating;
    }

    /**
     * The stand-in draws no progress ring, so this is only remembered.
     */
    public void setProgressVisibility(boolean visible)
    {
        progressVisible = visible;
    }

    /**
     * The stand-in keeps no time of its own, so this is only remembered.
     */
    public void setAutoProgress(boolean auto)
    {
        autoProgress = auto;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0)
        {
            return;
        }
        if (rotating)
        {
            long now = SystemClock.uptimeMillis();
            angle = (angle + 360f * (now - lastFrame) / TURN_MILLIS) % 360f;
            lastFrame = now;
        }
        canvas.save();
        canvas.rotate(angle, cx, cy);
        canvas.drawCircle(cx, cy, radius, coverPaint);
        // A small dot near the rim, so that the turning can be seen.
        canvas.drawCircle(cx, cy - radius * 0.7f, radius * 0.12f, markPaint);
        canvas.restore();
        if (rotating)
        {
            postInvalidateOnAnimation();
        }
    }
}
