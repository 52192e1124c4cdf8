package com.ellalio.flashmobilecol.components;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The app's drawer layout, used by name in the layouts and cast to by the drawer hosts.
 */
public class MFDrawerLayout extends DrawerLayout {

    public MFDrawerLayout(Context context) {
        super(context);
    }

    public MFDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
