/*
 * Describes one support incident and moves it between screens as a Parcel. writeToParcel flattens
 * the nine fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.ellalio.flashmobilecol.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An incident (support ticket). Parcelable so it can be handed to the detail screen in its
 * arguments.
 */
public class MFIncidencia implements Parcelable {

	private int id;
	private String creationDate;
	private long creationDateL;
	private String channel;
	private int categoryId;
	private String categoryName;
	private String title;
	private String description;
	private int status;

	/**
	 * Leaves the ints and creationDateL at 0 and the strings null until the setters run.
	 */
	public MFIncidencia() {
	}

	/**
	 * Reads must match writeToParcel field for field and type for type. Adding a field on one side
	 * only shifts every later value: an extra string written before status would make the reader
	 * take the wrong bytes as status's int.
	 */
	protected MFIncidencia(Parcel in) {
		id = in.readInt();
		creationDate = in.readString();
		creationDateL = in.readLong();
		channel = in.readString();
		categoryId = in.readInt();
		categoryName = in.readString();
		title = in.readString();
		description = in.readString();
		status = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(creationDate);
		dest.writeLong(creationDateL);
		dest.writeString(channel);
		dest.writeInt(categoryId);
		dest.writeString(categoryName);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeInt(status);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	public static final Creator<MFIncidencia> CREATOR = new Creator<MFIncidencia>() {
		@Override
		public MFIncidencia createFromParcel(Parcel in) {
			return new MFIncidencia(in);
		}

		@Override
		public MFIncidencia[] newArray(int size) {
			// Returns an array of the requested size with every slot null, as the Parcelable
			// contract expects.
			return new MFIncidencia[size];
		}
	};

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public long getCreationDateL() {
		return creationDateL;
	}
	public void setCreationDateL(long creationDateL) {
		this.creationDateL = creationDateL;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
