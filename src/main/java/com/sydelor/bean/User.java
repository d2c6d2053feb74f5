/*
 * Plain data holder for a user's profile: id, name, birthday, photo, sex, current level and two
 * experience counters. birthday has only a setter, so it can be stored but not read back through
 * this class.
 */
package com.sydelor.bean;

public class User {

	private long id;
	private String name;
	private String birthday;
	private String photo;
	private String sex;
	private int nowLv;
	private int cur_exp;
	private int total_exp;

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

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getNowLv() {
		return nowLv;
	}

	public void setNowLv(int nowLv) {
		this.nowLv = nowLv;
	}

	public int getCur_exp() {
		return cur_exp;
	}

	public void setCur_exp(int cur_exp) {
		this.cur_exp = cur_exp;
	}

	public int getTotal_exp() {
		return total_exp;
	}

	public void setTotal_exp(int total_exp) {
		this.total_exp = total_exp;
	}
}
