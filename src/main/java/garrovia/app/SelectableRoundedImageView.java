package garrovia.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose picture is clipped to rounded corners. Whatever is loaded into it, a bitmap or
 * a Glide drawable, is clipped the same way, because the clip is applied when the view draws.
 */
public class SelectableRoundedImageView extends AppCompatImageView
{
    private static final float CORNER_RADIUS_DP = 8f;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public SelectableRoundedImageView(Context context)
    {
        super(context);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        bounds.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
