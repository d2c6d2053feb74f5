/*
 * Carries the image path, text, title and URL to share. SharePopupWindow.initShareParams copies
 * them into the ShareSDK parameters under the keys imagePath, text, title and url.
 */
package com.sydelor.share;

public class ShareModel {

	private String imagePath;
	private String text;
	private String title;
	private String url;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
