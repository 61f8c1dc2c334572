/*
 * Mutable holder for one order: its order id, an integer order state and pay type, a product id,
 * an original JSON string with its signature, and a further id. Accessors store and return values
 * unchanged. The int fields are 0 until they are set.
 */
package com.quadara.elnolin.android.entity;

public class ElnolinOrderInfo {
	private String elnolinOrderId;
	private int orderState;
	private String productId;
	/**
	 * Because the field is named getOriginalJson, its accessors are getGetOriginalJson and
	 * setGetOriginalJson.
	 */
	private String getOriginalJson;
	private String signature;

	private int payType;
	private String orginId;

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public void setElnolinOrderId(String elnolinOrderId) {
		this.elnolinOrderId = elnolinOrderId;
	}

	public String getElnolinOrderId() {
		return elnolinOrderId;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getPayType() {
		return payType;
	}

	public void setOrginId(String orginId) {
		this.orginId = orginId;
	}

	public String getOrginId() {
		return orginId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setGetOriginalJson(String getOriginalJson) {
		this.getOriginalJson = getOriginalJson;
	}

	public String getGetOriginalJson() {
		return getOriginalJson;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSignature() {
		return signature;
	}
}
