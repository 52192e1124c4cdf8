/*
 * Mutable holder for a plan: id, category, name, renewal settings, status, quota list, costs,
 * expiry and next renewal date. Most accessors simply store and return values. setName replaces
 * two known plan names with localized resource strings. getCost truncates the stored double.
 * getExpiryUnit turns the stored unit and interval into display text using a Context.
 */
package com.ellalio.flashmobilecol.models;

import android.content.Context;

import com.ellalio.flashmobilecol.MiFlashApp;
import com.ellalio.flashmobilecol.R;

import java.util.ArrayList;

public class MFPlan {

	private String category;
	private int id;
	private String name;
	private String periodicCyle;
	private String renewalPeriodType;
	private String renewalPeriodTIntervalUnit;
	private int renewalPeriodInterval;
	private String status;
	/**
	 * Starts as an empty list, so getQuotas returns a list rather than null until setQuotas
	 * replaces it.
	 */
	private ArrayList<MFQuota> quotas = new ArrayList<MFQuota>();
	private double cost;
	private double periodicCost;
	private String expiryUnit;
	private int expiryInterval;
	private String nextReNewalDate;
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	/**
	 * The match ignores case, so FLASH BASICO is also replaced by the flash_basico string, and any
	 * other name is stored unchanged. The name must be non-null. The two matched names also need
	 * MiFlashApp's instance to be available.
	 */
	public void setName(String name) {
		if (name.equalsIgnoreCase("Flash Basico")) {
			this.name = MiFlashApp.getInstance().getApplicationContext().getString(R.string.flash_basico);
		} else if (name.equalsIgnoreCase("Flash Hiper")) {
			this.name = MiFlashApp.getInstance().getApplicationContext().getString(R.string.flash_hiper);
		} else {
			this.name = name;	
		}
	}
	public String getPeriodicCyle() {
		return periodicCyle;
	}
	public void setPeriodicCyle(String periodicCyle) {
		this.periodicCyle = periodicCyle;
	}
	public String getRenewalPeriodType() {
		return renewalPeriodType;
	}
	public void setRenewalPeriodType(String renewalPeriodType) {
		this.renewalPeriodType = renewalPeriodType;
	}
	public String getRenewalPeriodTIntervalUnit() {
		return renewalPeriodTIntervalUnit;
	}
	public void setRenewalPeriodTIntervalUnit(String renewalPeriodTIntervalUnit) {
		this.renewalPeriodTIntervalUnit = renewalPeriodTIntervalUnit;
	}
	public int getRenewalPeriodInterval() {
		return renewalPeriodInterval;
	}
	public void setRenewalPeriodInterval(int renewalPeriodInterval) {
		this.renewalPeriodInterval = renewalPeriodInterval;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public ArrayList<MFQuota> getQuotas() {
		return quotas;
	}
	public void setQuotas(ArrayList<MFQuota> quotas) {
		this.quotas = quotas;
	}
	/**
	 * Drops the fraction by casting to int, which truncates toward zero. For example, 9999.9
	 * returns 9999 and -1.5 returns -1. getPeriodicCost returns the full double.
	 */
	public int getCost() {
		return (int) cost;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	public double getPeriodicCost() {
		return periodicCost;
	}
	public void setPeriodicCost(double periodicCost) {
		this.periodicCost = periodicCost;
	}
	
	public void setExpiryInterval(int expiryInterval) {
		this.expiryInterval = expiryInterval;
	}

	public int getExpiryInterval() {
		return this.expiryInterval;
	}

	public void setExpiryUnit(String expiryUnit) {
		this.expiryUnit = expiryUnit;
	}

	/**
	 * DAYS gives the singular day string when expiryInterval is 1 and the plural days string
	 * otherwise, for example when it is 0 or 30. Set the interval before calling this. Any other
	 * unit is returned as stored, and a null unit returns **.
	 */
	public String getExpiryUnit(Context ctx) {
		if (this.expiryUnit != null) {
			if (this.expiryUnit.equals("DAYS")) {
				if (this.expiryInterval == 1) {
					return ctx.getString(R.string.day);
				} else {
					return ctx.getString(R.string.days);
				}
			} else {
				return this.expiryUnit;
			}
		} else {
			return "**";
		}
	}
	public void setNextReNewalDate(String nextReNewalDate) {
		this.nextReNewalDate = nextReNewalDate;
	}
	public String getNextReNewalDate() {
		return nextReNewalDate;
	}
	
}
