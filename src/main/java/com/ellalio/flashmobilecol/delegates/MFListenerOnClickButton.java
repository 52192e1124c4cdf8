/*
 * Callback interface for a click that carries no data, since onClick takes no arguments.
 */
package com.ellalio.flashmobilecol.delegates;

public interface MFListenerOnClickButton {
	public void onClick();
}
