/*
 * Plain holder of strings with getters and setters for two groups of values: announcement fields
 * (dateId, imgLink, webUrl) and upgrade fields (version, link, description). It holds no logic, so
 * every field starts as null until a setter is called.
 */
package linku.jfyjustmap.utils;

/**
 * 公告与升级数据的Model
 */
public class UpgradeModel {
	private String dateId, imgLink, webUrl;// 公告
	private String version, link, description;// 升级

	public String getDateId() {
		return dateId;
	}

	public void setDateId(String dateId) {
		this.dateId = dateId;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
