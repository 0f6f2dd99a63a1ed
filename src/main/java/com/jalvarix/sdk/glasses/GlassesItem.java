/*
 * Mutable record of one pair of glasses for listing. It holds the same six strings as GlassesInfo
 * plus a manufacturer id, a serial number, a model and a selection flag. Unlike GlassesInfo it is
 * not Serializable.
 */
package com.jalvarix.sdk.glasses;

/**
 * 眼镜的一个条目，包含一些具体属性
 */
public class GlassesItem {
	/**
	 * 产品名称
	 */
	private String productName;
	/**
	 * 名称
	 */
	private String glassesName;
	/**
	 * 产品Key
	 */
	private String productKey;
	/**
	 * 设备Key
	 */
	private String glassesKey;
	/**
	 * 眼镜ID
	 */
	private String glassesId;
	/**
	 * 产品ID
	 */
	private String productId;
	/**
	 * 厂商ID
	 */
	private String manufactureId;
	/**
	 * 序列号
	 */
	private String serialNo;
	/**
	 * 眼镜型号
	 */
	private String glassesModel;
	/**
	 * 是否被选中
	 */
	private boolean selected = false;
	
	/**
	 * Leaves every string null and selected false, for callers that fill the item through setters.
	 */
	public GlassesItem(){
		
	}
	
	/**
	 * Takes nine strings in this order, with productId before glassesId, the reverse of the
	 * GlassesInfo constructor. Selected is not a parameter and starts false.
	 */
	public GlassesItem(String serialNo, String productName, String glassesName, String productKey,
			String glassesKey, String manufactureId, String productId,  String glassesId, String glassesModel){
		this.serialNo = serialNo;
		this.productName = productName;
		this.glassesName = glassesName;
		this.productKey = productKey;
		this.glassesKey = glassesKey;
		this.manufactureId = manufactureId;
		this.productId = productId;
		this.glassesId = glassesId;
		this.glassesModel = glassesModel;
	}

	public String getSerialNo() {
		return serialNo;
	}
	
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getGlassesName() {
		return glassesName;
	}

	public void setGlassesName(String glassesName) {
		this.glassesName = glassesName;
	}
	
	public String getProductKey() {
		return productKey;
	}
	
	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}
	
	public String getGlassesKey() {
		return glassesKey;
	}

	public void setGlassesKey(String glassesKey) {
		this.glassesKey = glassesKey;
	}

	/**
	 * Selected only changes through setSelected; neither constructor sets it to true.
	 */
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public String getGlassesId() {
		return glassesId;
	}

	public void setGlassesId(String glassesId) {
		this.glassesId = glassesId;
	}
	
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public String getManufactureId() {
		return manufactureId;
	}

	public void setManufactureId(String manufactureId) {
		this.manufactureId = manufactureId;
	}

	public String getGlassesModel() {
		return glassesModel;
	}

	public void setGlassesModel(String glassesModel) {
		this.glassesModel = glassesModel;
	}

	/**
	 * The label reads GlassesItemMode, and serialNo, glassesModel and selected are left out. Two
	 * items that differ only in those fields print the same text.
	 */
	@Override
	public String toString() {
		return "GlassesItemMode{" +
				"ProductName='" + productName + '\'' +
				", GlassesName='" + glassesName + '\'' +
				", productKey='" + productKey + '\'' +
				", glassesKey='" + glassesKey + '\'' +
				", GlassesID='" + glassesId + '\'' +
				", ProductID='" + productId + '\'' +
				", ManufactureID='" + manufactureId + '\'' +
				'}';
	}
}
