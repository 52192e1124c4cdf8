package com.ellalio.flashmobilecol.models;

import android.content.Context;

import com.ellalio.flashmobilecol.R;

import java.util.ArrayList;

/**
 * A bundle that can be bought on top of the tariff.
 */
public class MFBundle {

	private int bundleCode;
	private String category;
	private long cost;
	private String description;
	private int expiryInterval;
	private String expiryUnit;
	private int groupCode;
	private String groupName;
	private String name;
	/**
	 * Starts empty, because the parser sets it only when the bundle includes quotas.
	 */
	private ArrayList<MFQuota> quotas = new ArrayList<MFQuota>();
	private String type;

	public int getBundleCode() {
		return bundleCode;
	}
	public void setBundleCode(int bundleCode) {
		this.bundleCode = bundleCode;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public long getCost() {
		return cost;
	}
	public void setCost(long cost) {
		this.cost = cost;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getExpiryInterval() {
		return expiryInterval;
	}
	public void setExpiryInterval(int expiryInterval) {
		this.expiryInterval = expiryInterval;
	}
	public void setExpiryUnit(String expiryUnit) {
		this.expiryUnit = expiryUnit;
	}
	/**
	 * Same rule as MFPlan: "DAYS" gives the singular string only for an interval of 1, other units
	 * are returned raw, and a null unit shows "**".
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
	public void setGroupCode(int groupCode) {
		this.groupCode = groupCode;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<MFQuota> getQuotas() {
		return quotas;
	}
	public void setQuotas(ArrayList<MFQuota> quotas) {
		this.quotas = quotas;
	}
	public void setType(String type) {
		this.type = type;
	}

}
