/*
 * Radio button whose constructors set a font from the app's assets after the superclass has
 * processed XML attributes, so any font from the layout is overridden. The asset is not loaded in
 * the layout editor preview.
 */
package garrovia.app.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class RadioRegular extends AppCompatRadioButton {

    public RadioRegular(Context context) {
        super(context);
        // This is skipped when isInEditMode() is true. When the asset is missing at run time,
        // createFromAsset throws and inflation fails.
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    public RadioRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }


    public RadioRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
