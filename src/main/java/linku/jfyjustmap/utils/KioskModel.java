/*
 * Serializable holder for one kiosk, filled field by field by AsyncTaskXML from the matching XML
 * tags, all kept as strings. Being Serializable lets OverItemT pass a kiosk as the "introduce"
 * Intent extra to the details screen. Coordinates stay in server form until OverItemT.getPoint
 * converts them.
 */
package linku.jfyjustmap.utils;

import java.io.Serializable;

/**
 * 终端数据Model
 */
public class KioskModel implements Serializable {
	/**
	 * Fixed so a serialized kiosk in an Intent matches this class when read back.
	 */
	private static final long serialVersionUID = 1L;

	private String kioskid;// 终端编号
	private String kioskalias;// 终端名称
	private String geographic;// 所在区域
	private String location;// 地址
	private String concrete;// 具体位置
	private String imagepath;// 图片地址，多个以;分隔
	/**
	 * Read with Double.parseDouble in OverItemT.getPoint, so a missing or non-numeric value fails
	 * there, not here.
	 */
	private String xcoords;// 服务器经度
	private String ycoords;// 服务器纬度

	public String getKioskid() {
		return kioskid;
	}

	public void setKioskid(String kioskid) {
		this.kioskid = kioskid;
	}

	public String getKioskalias() {
		return kioskalias;
	}

	public void setKioskalias(String kioskalias) {
		this.kioskalias = kioskalias;
	}

	public String getGeographic() {
		return geographic;
	}

	public void setGeographic(String geographic) {
		this.geographic = geographic;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getConcrete() {
		return concrete;
	}

	public void setConcrete(String concrete) {
		this.concrete = concrete;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public String getXcoords() {
		return xcoords;
	}

	public void setXcoords(String xcoords) {
		this.xcoords = xcoords;
	}

	public String getYcoords() {
		return ycoords;
	}

	public void setYcoords(String ycoords) {
		this.ycoords = ycoords;
	}
}
