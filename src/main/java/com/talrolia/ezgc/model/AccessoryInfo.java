package com.talrolia.ezgc.model;

/**
 * Attachment of a pending approval: path, name and size as the server sends them.
 */
public class AccessoryInfo {
	private String filePath;
	private String fileName;
	private String fileSize;

	public String getFilePath() {
		return filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFileSize() {
		return fileSize;
	}

	public AccessoryInfo(String filePath, String fileName, String fileSize) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.fileSize = fileSize;
	}
}
