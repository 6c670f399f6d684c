package com.qm.lo.utils;

import java.util.List;

/**
 * 自定义广告（cloud/get 列表中的一条）
 */
public class CustomAdBean {
	private String ad_id;
	private String ad_subject;
	private String ad_summary;
	private String copyright;
	private String cpa_term;
	private String description;
	private String download_url;
	private String file_size;
	private String icon_url;
	private String package_name;
	private String point;
	private String point_unit;
	private String track_id;
	private List<String> screenshots;

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getAd_subject() {
		return ad_subject;
	}

	public void setAd_subject(String ad_subject) {
		this.ad_subject = ad_subject;
	}

	public void setAd_summary(String ad_summary) {
		this.ad_summary = ad_summary;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setCpa_term(String cpa_term) {
		this.cpa_term = cpa_term;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setPoint_unit(String point_unit) {
		this.point_unit = point_unit;
	}

	public String getTrack_id() {
		return track_id;
	}

	public void setTrack_id(String track_id) {
		this.track_id = track_id;
	}

	public void setScreenshots(List<String> screenshots) {
		this.screenshots = screenshots;
	}
}
