/*
 * Keeps the current MFSuscription in a shared instance and answers account lookups from it.
 * setSuscription stores the subscription and clear drops it. The lookup methods read or search its
 * account list by category.
 */
package com.ellalio.flashmobilecol.managers;

import com.ellalio.flashmobilecol.models.MFAccount;
import com.ellalio.flashmobilecol.models.MFSuscription;

import java.util.ArrayList;

public class MFSuscriptionManager {
	
	private static MFSuscriptionManager manager;
	private MFSuscription suscription;
	
	public MFSuscriptionManager() {
		manager = this;
	}
	
	public static MFSuscriptionManager getInstance() {
		if (manager == null) {
			manager = new MFSuscriptionManager();
		}
		return manager;
	}

	public MFSuscription getSuscription() {
		return this.suscription;
	}

	public void setSuscription(MFSuscription suscription) {
		this.suscription = suscription;
	}
	
	/**
	 * Returns null when no subscription is stored; otherwise returns the subscription's own list.
	 */
	public ArrayList<MFAccount> getAccounts() {
		if (suscription != null) {
			return suscription.getAccounts();
		} 
		return null;
	}
	
	/**
	 * Returns the first account whose category equals DEFAULT_TARIFF. Returns null if no
	 * subscription is stored or no account matches. Each account's category must be non-null,
	 * because equals is called on it.
	 */
	public MFAccount getDefaultAccount() {
		if (suscription != null) {
			ArrayList<MFAccount> accounts = suscription.getAccounts();
			for (int i=0;i<accounts.size();i++) {
				if (accounts.get(i).getCategory().equals("DEFAULT_TARIFF")) {
					return accounts.get(i);
				}
			}
		} 
		return null;
	}
	
	/**
	 * Same search as getDefaultAccount, but for category MAIN; the first match wins.
	 */
	public MFAccount getMainAccount() {
		if (suscription != null) {
			ArrayList<MFAccount> accounts = suscription.getAccounts();
			for (int i=0;i<accounts.size();i++) {
				if (accounts.get(i).getCategory().equals("MAIN")) {
					return accounts.get(i);
				}
			}
		} 
		return null;
	}
	
	/**
	 * Copies every account into a new list without filtering by category. Unlike the other
	 * lookups, it requires a stored subscription, because suscription is used without a null
	 * check.
	 */
	public ArrayList<MFAccount> getActiveAccounts() {
		ArrayList<MFAccount> result = new ArrayList<MFAccount>();
		ArrayList<MFAccount> accounts = this.suscription.getAccounts();
		for (int i=0;i<accounts.size();i++) {
			result.add(accounts.get(i));
		}
		return result;
	}
	
	/**
	 * After clear, getAccounts, getDefaultAccount and getMainAccount return null until
	 * setSuscription is called again.
	 */
	public void clear() {
		this.suscription = null;
	}

}
