/*
 * Switch that extends the platform android.widget.Switch rather than an AppCompat widget. Its
 * constructors set a font from the app's assets after super, overriding any XML font. The asset is
 * not loaded in the layout editor preview.
 */
package garrovia.app.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchRegular extends Switch {

    public SwitchRegular(Context context) {
        super(context);
        // When isInEditMode() is false, a new Typeface is loaded from the asset for each instance.
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    public SwitchRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }


    public SwitchRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
