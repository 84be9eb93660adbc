/*
 * Holds one home-page post, with every field stored as a String, including coordinates, flags and
 * distance. TabMainActivity builds it from each reply map, saves it to the NewsDbMange cache and
 * passes it to the detail screen as a Serializable intent extra. It has no setters, so all
 * eighteen fields are fixed by the constructor.
 */
package com.obbero.helpbuild.view.main.db;

import java.io.Serializable;

/**
 * 首页新闻缓存的一条记录（NewsDbMange）
 */
public class NewsItem implements Serializable {

	/**
	 * This fixed version id keeps the serialized form stable when items are passed through Intent
	 * extras.
	 */
	private static final long serialVersionUID = 1L;

	private String news_id;
	private String creator_id;
	private String name;
	private String avatar;
	private String lng;
	private String lat;
	private String city;
	private String add_time;
	private String end_time;
	private String content;
	private String tag;
	private String pic;
	private String title;
	private String is_out;
	private String creator_name;
	private String is_vip;
	private String is_business_vip;
	private String km;

	/**
	 * The arguments are positional and all are Strings, so swapping two still compiles but stores
	 * values in the wrong fields. TabMainActivity.getNewsItems relies on this exact order.
	 */
	public NewsItem(String news_id, String creator_id, String name, String avatar, String lng, String lat, String city, String add_time, String end_time, String content, String tag, String pic, String title, String is_out, String creator_name, String is_vip, String is_business_vip, String km) {
		this.news_id = news_id;
		this.creator_id = creator_id;
		this.name = name;
		this.avatar = avatar;
		this.lng = lng;
		this.lat = lat;
		this.city = city;
		this.add_time = add_time;
		this.end_time = end_time;
		this.content = content;
		this.tag = tag;
		this.pic = pic;
		this.title = title;
		this.is_out = is_out;
		this.creator_name = creator_name;
		this.is_vip = is_vip;
		this.is_business_vip = is_business_vip;
		this.km = km;
	}

	public String getNews_id() {
		return news_id;
	}

	public String getCreator_id() {
		return creator_id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	public String getCity() {
		return city;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getContent() {
		return content;
	}

	public String getTag() {
		return tag;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getIs_out() {
		return is_out;
	}

	public String getCreator_name() {
		return creator_name;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public String getIs_business_vip() {
		return is_business_vip;
	}

	public String getKm() {
		return km;
	}
}
