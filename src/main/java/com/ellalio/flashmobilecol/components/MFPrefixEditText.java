/*
 * An EditText that draws the String stored in its tag as a fixed prefix before the typed text.
 * After the first measure, the left padding grows by the prefix's width so typed text starts after
 * it, and onDraw paints the prefix into that space. The tag must hold a String before the view is
 * first measured.
 */
package com.ellalio.flashmobilecol.components;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class MFPrefixEditText extends AppCompatEditText
{
    /**
     * -1 means the padding is not yet adjusted. After the first calculation it holds the original
     * compound left padding, which is also the x position where the prefix is drawn.
     */
    float mOriginalLeftPadding = -1;

    public MFPrefixEditText(Context context)
    {
        super(context);
    }

    public MFPrefixEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MFPrefixEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        calculatePrefix();
    }

    private void calculatePrefix()
    {
        // The guard makes this run once; without it, each measure would add the prefix width
        // again, because getCompoundPaddingLeft would then include the widened padding.
        if (mOriginalLeftPadding == -1)
        {
            String prefix = (String) getTag();
            // The prefix width is the sum of its per-character widths in the current paint. For
            // example, widths 8 and 7 add 15 px to an original padding of 10, giving 25.
            float[] widths = new float[prefix.length()];
            getPaint().getTextWidths(prefix, widths);
            float textWidth = 0;
            for (float w : widths)
            {
                textWidth += w;
            }
            mOriginalLeftPadding = getCompoundPaddingLeft();
            setPadding((int) (textWidth + mOriginalLeftPadding), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The y value is the baseline of the first line, returned by getLineBounds, so the prefix
        // lines up with the typed text.
        canvas.drawText((String) getTag(), mOriginalLeftPadding, getLineBounds(0, null), getPaint());
    }
}
