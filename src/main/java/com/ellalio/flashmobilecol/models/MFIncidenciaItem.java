/*
 * Holds an incident's id, title, status, date, description and category, all as strings set one by
 * one. No serialVersionUID is declared, so Java derives one from the class shape, and a changed
 * field list stops older serialized copies from being read back.
 */
package com.ellalio.flashmobilecol.models;

import java.io.Serializable;

/**
 * An incident as the list screen shows it; every value is text. Serializable so it can travel
 * in an Intent.
 */
public class MFIncidenciaItem implements Serializable {
	
	private String id;
	private String title;
	private String status;
	private String creationDate;
	private String description;
	private String categoryName;
	/**
	 * categoryId is text here, unlike the int categoryId in MFIncidencia, so converting between
	 * the two needs parsing.
	 */
	private String categoryId;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
}
