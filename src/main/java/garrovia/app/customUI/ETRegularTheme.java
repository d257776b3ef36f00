/*
 * Edit text that sets a font from the assets and picks both the text colour and the hint colour
 * from the "IS_DARK" boolean read through TinyDB. The work is repeated in each constructor after
 * super, so XML textColor and textColorHint values are overridden. The choice is made once per
 * instance, so views already on screen keep their colours if the flag changes.
 */
package garrovia.app.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import garrovia.app.R;
import garrovia.app.TinyDB;

public class ETRegularTheme extends AppCompatEditText {

    /**
     * Assigned only outside edit mode and read only during construction, so it is null in the
     * layout editor preview.
     */
    TinyDB tinyDB;

    public ETRegularTheme(Context context) {
        super(context);
        if(!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));

            tinyDB = new TinyDB(context);
            // When the flag is false, text is black and hints use R.color.colorGray. When it is
            // true, text is white and hints use R.color.colorGrayLight. Text and hint colours
            // change together in each branch.
            if(!tinyDB.getBoolean("IS_DARK")) {
                setTextColor(ContextCompat.getColor(context, android.R.color.black));
                setHintTextColor(ContextCompat.getColor(context, R.color.colorGray));
            } else {
                setTextColor(ContextCompat.getColor(context, android.R.color.white));
                setHintTextColor(ContextCompat.getColor(context, R.color.colorGrayLight));
            }
        }
    }

    public ETRegularTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));

            tinyDB = new TinyDB(context);
            if(!tinyDB.getBoolean("IS_DARK")) {
                setTextColor(ContextCompat.getColor(context, android.R.color.black));
                setHintTextColor(ContextCompat.getColor(context, R.color.colorGray));
            } else {
                setTextColor(ContextCompat.getColor(context, android.R.color.white));
                setHintTextColor(ContextCompat.getColor(context, R.color.colorGrayLight));
            }
        }
    }


    public ETRegularTheme(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));

            tinyDB = new TinyDB(context);
            if(!tinyDB.getBoolean("IS_DARK")) {
                setTextColor(ContextCompat.getColor(context, android.R.color.black));
                // This branch is kept identical to the other two constructors so that XML
                // inflation and code creation give the same colours.
                setHintTextColor(ContextCompat.getColor(context, R.color.colorGray));
            } else {
                setTextColor(ContextCompat.getColor(context, android.R.color.white));
                setHintTextColor(ContextCompat.getColor(context, R.color.colorGrayLight));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
