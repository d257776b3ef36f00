/*
 * Edit text whose constructors apply a font from the app's assets once the superclass has read the
 * XML attributes. This lets the asset font replace any font set in the layout. Loading is skipped
 * in the layout editor preview, where assets are not read.
 */
package garrovia.app.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ETRegular extends AppCompatEditText {

    public ETRegular(Context context) {
        super(context);
        // When isInEditMode() is true, nothing is loaded and the platform default typeface
        // remains.
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    public ETRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }


    public ETRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
