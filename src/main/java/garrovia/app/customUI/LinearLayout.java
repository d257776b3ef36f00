/*
 * Vertical or horizontal container that paints its own background once at construction. It reads
 * the "IS_DARK" boolean through TinyDB: when false the background is white, and when true it is
 * R.color.colorPrimaryDark. Because setBackgroundColor runs after super, it replaces any
 * android:background from XML. Children are not restyled by this class.
 */
package garrovia.app.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import garrovia.app.R;
import garrovia.app.TinyDB;

/**
 * The class reuses the platform's simple name, so the superclass must be written with its full
 * package name. Layouts that use this class need its full package name too.
 */
public class LinearLayout extends android.widget.LinearLayout {

    /**
     * Null in the layout editor preview, because it is created only when isInEditMode() is false.
     */
    TinyDB tinyDB;

    public LinearLayout(Context context) {
        super(context);
        if(!isInEditMode()) {
            tinyDB = new TinyDB(context);
            // When "IS_DARK" is false, the background is white; otherwise it is colorPrimaryDark.
            // Flipping the flag later leaves existing layouts unchanged.
            if(!tinyDB.getBoolean("IS_DARK")) {
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            } else {
                setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            }
        }
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            tinyDB = new TinyDB(context);
            if(!tinyDB.getBoolean("IS_DARK")) {
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            } else {
                setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            }
        }
    }


    public LinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            tinyDB = new TinyDB(context);
            if(!tinyDB.getBoolean("IS_DARK")) {
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            } else {
                setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
