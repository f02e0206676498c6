package com.callavo.flyfuring.calnenixUtil;

/** A sleep or sport level: its name and the advice shown with it. */
public class SportTypeBean {
	private String typeName;
	private String typeContent;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeContent() {
		return typeContent;
	}

	public void setTypeContent(String typeContent) {
		this.typeContent = typeContent;
	}
}
