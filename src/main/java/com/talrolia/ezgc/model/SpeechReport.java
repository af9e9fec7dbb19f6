package com.talrolia.ezgc.model;

import java.io.File;

/**
 * A voice clip of a report, visit or feedback: the local file and its uploaded path, its size and
 * length, and its state (0 added, 1 removed, 2 stored on the server).
 */
public class SpeechReport {
	private String path;
	private File file;
	private String size;
	private String duringTime;
	private String createTime;
	private byte status;
	private boolean playing;

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getDuringTime() {
		return duringTime;
	}
	public void setDuringTime(String duringTime) {
		this.duringTime = duringTime;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public byte getStatus() {
		return status;
	}
	public void setStatus(byte status) {
		this.status = status;
	}
	public boolean isPlaying() {
		return playing;
	}
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	/**
	 * The time the clip was made, as shown in its row.
	 */
	public String getVoiceTime() {
		return createTime;
	}

	/**
	 * The clip as a request sends it: the tags that the reply gives back, and its state.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<path>").append(path).append("</path>");
		sb.append("<size>").append(size).append("</size>");
		sb.append("<length>").append(duringTime).append("</length>");
		sb.append("<oType>").append(status).append("</oType>");
		return sb.toString();
	}
}
