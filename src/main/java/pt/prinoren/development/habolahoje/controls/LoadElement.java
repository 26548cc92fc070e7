/*
 * A LinearLayout that stacks two images from the load_element layout: a front icon naming what is
 * loaded and a back image showing its state. RefreshDataLoader sets the front once and changes the
 * back as loading progresses.
 */
package pt.prinoren.development.habolahoje.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pt.prinoren.development.habolahoje.R;

public class LoadElement extends LinearLayout {
    private ImageView backImage;
    private ImageView frontImage;
    private View view;

    public LoadElement(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children to this view.
        view = inflater.inflate(R.layout.load_element, this);

        backImage = (ImageView) view.findViewById(R.id.backImage);
        frontImage = (ImageView) view.findViewById(R.id.frontImage);
    }

    /**
     * Takes a drawable resource id.
     */
    public void setFrontDrawable(int drawable)
    {
        frontImage.setImageResource(drawable);
    }

    public void setBackDrawable(int drawableID) {
        backImage.setImageResource(drawableID);
    }
}
