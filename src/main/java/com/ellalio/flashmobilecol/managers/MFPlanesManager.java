/*
 * Holds one lazily created shared instance and no other state; calling the constructor replaces
 * the shared instance.
 */
package com.ellalio.flashmobilecol.managers;

public class MFPlanesManager {
	
	private static MFPlanesManager manager;
	
	public MFPlanesManager() {
		manager = this;
	}
	
	public static MFPlanesManager getInstance() {
		if (manager == null) {
			manager = new MFPlanesManager();
		}
		return manager;
	}

}
