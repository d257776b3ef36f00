/*
 * Relative-positioning container that sets its background colour from the "IS_DARK" boolean read
 * through TinyDB. The colour is white when the flag is false and R.color.colorPrimaryDark when it
 * is true. Because this runs after super in every constructor, any android:background from XML is
 * replaced. The colour is fixed at creation, so it does not follow later changes to the flag.
 */
package garrovia.app.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import garrovia.app.R;
import garrovia.app.TinyDB;

/**
 * The class uses the same simple name as the platform class, so the superclass is written with its
 * full package name. XML must also refer to this class by its full name.
 */
public class RelativeLayout extends android.widget.RelativeLayout {

    /**
     * Created only outside edit mode, so it stays null in the layout editor preview.
     */
    TinyDB tinyDB;

    public RelativeLayout(Context context) {
        super(context);
        if(!isInEditMode()) {
            tinyDB = new TinyDB(context);
            if(!tinyDB.getBoolean("IS_DARK")) {
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            } else {
                setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            }
        }
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            tinyDB = new TinyDB(context);
            // When "IS_DARK" is false, the background is white; otherwise it is colorPrimaryDark.
            if(!tinyDB.getBoolean("IS_DARK")) {
                setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            } else {
                setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            }
        }
    }


    public RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
