/*
 * One advertisement. AdGallery reads only imageUrl. title and type have setters but no getters,
 * and linkUrl can be read back by whoever handles a click.
 */
package com.sydelor.customview.advertisementview;

public class Advertisement {

	private String imageUrl;
	private String title;
	private String linkUrl;
	private int type;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setType(int type) {
		this.type = type;
	}
}
