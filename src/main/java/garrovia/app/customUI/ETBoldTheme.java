/*
 * Edit text that sets a font from the assets and a black or white text colour, chosen by the
 * "IS_DARK" boolean read through TinyDB. Both are set once in each constructor after super, so
 * they override any typeface or textColor from XML. Changing the flag later does not recolour
 * views that already exist; only views created afterwards pick up the new value.
 */
package garrovia.app.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import garrovia.app.TinyDB;

public class ETBoldTheme extends AppCompatEditText {

    /**
     * Set only outside edit mode and used only inside the constructors, so it stays null in the
     * layout editor preview.
     */
    TinyDB tinyDB;

    public ETBoldTheme(Context context) {
        super(context);
        if(!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GT-Super-Display-Super.ttf"));

            tinyDB = new TinyDB(context);
            // When "IS_DARK" is false, text is black; when it is true, text is white.
            if(!tinyDB.getBoolean("IS_DARK")) {
                setTextColor(ContextCompat.getColor(context, android.R.color.black));
            } else {
                setTextColor(ContextCompat.getColor(context, android.R.color.white));
            }
        }
    }

    public ETBoldTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GT-Super-Display-Super.ttf"));

            tinyDB = new TinyDB(context);
            if(!tinyDB.getBoolean("IS_DARK")) {
                setTextColor(ContextCompat.getColor(context, android.R.color.black));
            } else {
                setTextColor(ContextCompat.getColor(context, android.R.color.white));
            }
        }
    }


    public ETBoldTheme(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GT-Super-Display-Super.ttf"));

            tinyDB = new TinyDB(context);
            if(!tinyDB.getBoolean("IS_DARK")) {
                setTextColor(ContextCompat.getColor(context, android.R.color.black));
            } else {
                setTextColor(ContextCompat.getColor(context, android.R.color.white));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
