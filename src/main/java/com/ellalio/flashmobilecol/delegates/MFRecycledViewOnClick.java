/*
 * Callback interface that receives the clicked Android View and its position index.
 */
package com.ellalio.flashmobilecol.delegates;

import android.view.View;

public interface MFRecycledViewOnClick {
	public void onClick(View view, int position);
}
