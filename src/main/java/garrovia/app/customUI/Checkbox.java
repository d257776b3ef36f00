/*
 * Checkbox that loads a font from the app's assets. The font is set after the superclass
 * constructor, so it wins over any font given in XML, and it is skipped in the layout editor
 * preview.
 */
package garrovia.app.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class Checkbox extends AppCompatCheckBox {

    public Checkbox(Context context) {
        super(context);
        // Each instance loads its own Typeface from the asset path. Keep this path the same in all
        // three constructors so the view looks the same however it is created.
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    public Checkbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }


    public Checkbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/YandexSansText-Regular.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
