/*
 * Serializable record of one delivery address: id, city code, default flag, receiver name and
 * phone, post code and the address text. Every field is a String, with nothing parsed or checked
 * here.
 */
package com.solretec.luckdraw.domain;

import java.io.Serializable;

/**
 * 收奖地址
 */
public class UserAddress implements Serializable {
	/**
	 * A fixed version id keeps serialized addresses readable while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private String AddressID;
	private String CityCode;
	/**
	 * Kept as text rather than a boolean, so whoever reads it compares string values to decide the
	 * default.
	 */
	private String IsDefault;
	private String ReceiverName;
	private String ReceiverPhone;
	private String PostCode;
	private String Address;

	public String getAddressID() {
		return AddressID;
	}

	public void setAddressID(String addressID) {
		AddressID = addressID;
	}

	public String getCityCode() {
		return CityCode;
	}

	public void setCityCode(String cityCode) {
		CityCode = cityCode;
	}

	public String getIsDefault() {
		return IsDefault;
	}

	public void setIsDefault(String isDefault) {
		IsDefault = isDefault;
	}

	public String getReceiverName() {
		return ReceiverName;
	}

	public void setReceiverName(String receiverName) {
		ReceiverName = receiverName;
	}

	public String getReceiverPhone() {
		return ReceiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		ReceiverPhone = receiverPhone;
	}

	public String getPostCode() {
		return PostCode;
	}

	public void setPostCode(String postCode) {
		PostCode = postCode;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}
}
