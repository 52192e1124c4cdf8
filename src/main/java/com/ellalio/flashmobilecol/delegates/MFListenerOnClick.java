/*
 * Callback interface invoked with the MFMenu item the user clicked.
 */
package com.ellalio.flashmobilecol.delegates;

import com.ellalio.flashmobilecol.models.MFMenu;

public interface MFListenerOnClick {
	public void onClick(MFMenu item);
}
