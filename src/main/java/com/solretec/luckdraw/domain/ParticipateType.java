/*
 * Serializable pair of a participation type id and name, whose setters assign the capitalised
 * fields directly.
 */
package com.solretec.luckdraw.domain;

import java.io.Serializable;

/**
 * 参与类型详细信息的对象实体类
 *
 */
public class ParticipateType implements Serializable{
	
	/**
	 * No serialVersionUID is declared, so Java computes one from the class shape.
	 */
	private String ParticipateTypeID;
	private String ParticipateTypeName;
	
	public String getParticipateTypeID() {
		return ParticipateTypeID;
	}
	public void setParticipateTypeID(String participateTypeID) {
		ParticipateTypeID = participateTypeID;
	}
	public String getParticipateTypeName() {
		return ParticipateTypeName;
	}
	public void setParticipateTypeName(String participateTypeName) {
		ParticipateTypeName = participateTypeName;
	}
	
}
