/*
 * Shared holder for the current MFPaymentProfile. getInstance returns one lazily created instance,
 * and the profile passed to setPaymentProfile stays there until it is replaced. The profile is
 * null until it is first set.
 */
package com.ellalio.flashmobilecol.managers;

import com.ellalio.flashmobilecol.models.MFPaymentProfile;

public class MFRecargasManager {
	
	private static MFRecargasManager manager;
	private MFPaymentProfile paymentProfile;
	
	public MFRecargasManager() {
		manager = this;
	}
	
	public static MFRecargasManager getInstance() {
		if (manager == null) {
			manager = new MFRecargasManager();
		}
		return manager;
	}

	public MFPaymentProfile getPaymentProfile() {
		return paymentProfile;
	}

	public void setPaymentProfile(MFPaymentProfile paymentProfile) {
		this.paymentProfile = paymentProfile;
	}
}
