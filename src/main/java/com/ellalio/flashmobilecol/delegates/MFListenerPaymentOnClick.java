/*
 * Callback interface invoked with the MFPaymentMethod the user clicked.
 */
package com.ellalio.flashmobilecol.delegates;

import com.ellalio.flashmobilecol.models.MFPaymentMethod;

public interface MFListenerPaymentOnClick {
	public void onClick(MFPaymentMethod paymentMethod);
}
