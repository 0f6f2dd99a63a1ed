/*
 * Serializable holder of six string fields describing one pair of glasses, set through the
 * constructor and read or replaced through plain getters and setters. Its fixed serialVersionUID
 * lets saved instances be read back after compatible field changes without a class mismatch.
 */
package com.jalvarix.sdk.glasses;

import java.io.Serializable;

/**
 * 表示一副眼镜的类
 */
public class GlassesInfo implements Serializable{
	/**
	 * 序列化id
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 产品名称
	 */
	private String productName;
	/**
	 * 眼镜ID
	 */
	private String glassesId;
	/**
	 * 眼镜名称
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
	 * 产品ID
	 */
	private String productId;
	
	/**
	 * Arguments arrive in a different order from the field declarations: both keys come before
	 * glassesId and productId. Callers must follow this parameter list, not the field list.
	 */
	public GlassesInfo(String productName, String glassesName, String productKey,
			String glassesKey, String glassesId, String productId){
		this.productName = productName;
		this.glassesName = glassesName;
		this.productKey = productKey;
		this.glassesKey = glassesKey;
		this.glassesId = glassesId;
		this.productId = productId;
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
}
