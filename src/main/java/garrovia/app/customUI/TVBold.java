/*
 * Text view that sets a display font from the app's assets in each constructor after super, so the
 * asset font overrides any XML font. It does not set any colour. The asset is not loaded in the
 * layout editor preview.
 */
package garrovia.app.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TVBold extends AppCompatTextView {

    public TVBold(Context context) {
        super(context);
        // When the asset is missing at run time, createFromAsset throws and the view cannot be
        // created.
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GT-Super-Display-Super.ttf"));
    }

    public TVBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GT-Super-Display-Super.ttf"));
    }


    public TVBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GT-Super-Display-Super.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
