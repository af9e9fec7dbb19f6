package com.talrolia.ezgc.model;

/**
 * A cached file (image bytes) stored under a name.
 */
public class FileInfo {
	private int id;
	private String name;
	private byte[] byteData;

	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public byte[] getByteData() {
		return byteData;
	}
	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}
}
