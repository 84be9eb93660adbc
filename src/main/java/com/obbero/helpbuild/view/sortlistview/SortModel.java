/*
 * Holds one contact-list row. It is Serializable, so a whole row can go into a Bundle or Intent.
 * PinyinComparator orders rows by sortLetters, so that field must be set on every row before
 * sorting.
 */
package com.obbero.helpbuild.view.sortlistview;

import java.io.Serializable;

/**
 * 通讯录的一行：姓名、头像、用户id、手机号、分组字母
 */
public class SortModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String pic;
	private String uid;
	private String phone;
	private String flag;
	/** 姓名拼音的首字母(A-Z)，其它为"#" */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
