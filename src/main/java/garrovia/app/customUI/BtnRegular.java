/*
 * Button that replaces its typeface with a font loaded from the app's assets. Each of the three
 * constructors runs the superclass first, so the asset font is applied after the XML attributes
 * and overrides any font family set in the layout.
 */
package garrovia.app.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class BtnRegular extends AppCompatButton {

    public BtnRegular(Context context) {
        super(context);
        // The font is skipped when isInEditMode() is true, so the layout editor preview uses the
        // default typeface. At run time a missing asset makes createFromAsset throw, which stops
        // the view from inflating.
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    public BtnRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    public BtnRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
