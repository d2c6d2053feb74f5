/*
 * A question type with an id, a name and an image path. It is Serializable so that PK_List can
 * receive a list of them as an intent extra.
 */
package com.sydelor.bean;

import java.io.Serializable;

public class Type implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String img;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
