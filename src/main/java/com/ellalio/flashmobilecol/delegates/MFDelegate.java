/*
 * Callback interface through which code receives an MFResponse once a result is available.
 */
package com.ellalio.flashmobilecol.delegates;

import com.ellalio.flashmobilecol.models.MFResponse;

public interface MFDelegate {
    public void result(MFResponse user);
}
