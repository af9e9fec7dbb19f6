/*
 * Turns the current Group into XML fragments for group operations. setGroup must be called before
 * building, because the builders read the stored group directly. toNewXML chooses a builder from
 * an operation name. Create and modify write name, description and notice, then a members list,
 * with every value passed through escapeXml. The output has no enclosing root element.
 */
package com.talrolia.ezgc.manager;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.GroupMember;

import java.util.List;

public class GroupManager {
	private Group group;

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	/**
	 * An unrecognised operation name returns null; the destroy, leave, query and list builders
	 * return an empty string.
	 */
	public String toNewXML(String name) {
		if ("create".equals(name)) {
			return this.toCreateXML();
		} else if ("destroy".equals(name)) {
			return this.toDestoryXML();
		} else if ("modify".equals(name)) {
			return this.toModifyXML();
		} else if ("leave".equals(name)) {
			return this.ExitGroupXML();
		} else if ("query".equals(name)) {
			return this.queryGroupInfoXML();
		} else if ("list".equals(name)) {
			return this.getAllGroupListXML();
		}
		return null;
	}

	public String toCreateXML() {
		StringBuffer sb = new StringBuffer();

		sb.append("<name>").append(escapeXml(group.getDisplayName())).append("</name>");
		sb.append("<desc>").append(escapeXml(group.getDescription())).append("</desc>");
		sb.append("<notice>").append(escapeXml(group.getNotice())).append("</notice>");
		sb.append("<members>");
		String userMark;
		List<GroupMember> members = this.group.getMembers();
		for (int i = 0; i < members.size(); i++) {
			// A member is identified by its extension number, a dot and Constants.COMPANY_NUMBER.
			// Only the roles "owner" and "admin" get a role attribute; every other role is written
			// as a plain member.
			userMark = escapeXml(members.get(i).getEmployee().getExtNumber() + "." + Constants.COMPANY_NUMBER); 
			if ("owner".equals(members.get(i).getRole())) {
				sb.append("<member role=\"owner\">").append(userMark).append("</member>");
			} else if ("admin".equals(members.get(i).getRole())) {
				sb.append("<member role=\"admin\">").append(userMark).append("</member>");
			} else {
				sb.append("<member>").append(userMark).append("</member>");
			}
		}
		sb.append("</members>");

		return sb.toString();
	}

	public String toDestoryXML() {
		return "";
	}
	
	public String toModifyXML() {
		StringBuffer sb = new StringBuffer();
		int flag;
		String userMark;
		sb.append("<name>").append(escapeXml(group.getDisplayName())).append("</name>");
		sb.append("<desc>").append(escapeXml(group.getDescription())).append("</desc>");
		sb.append("<notice>").append(escapeXml(group.getNotice())).append("</notice>");
		sb.append("<members>");
		List<GroupMember> members = group.getMembers();

		// If the member list is null, an empty <members></members> element is still written.
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				flag = members.get(i).getOpera();
				userMark = escapeXml(members.get(i).getUserMark());
				// 1: add, 0: remove
				switch (flag) {
				case GroupMember.ADD:
					sb.append("<member operation=\"add\">");
					sb.append(userMark);
					sb.append("</member>");
					break;
				case GroupMember.REMOVE:
					sb.append("<member operation=\"remove\">");
					sb.append(userMark);
					sb.append("</member>");
					break;
				}

			}
		}
		sb.append("</members>");

		return sb.toString();
	}
	
	public String ExitGroupXML(){
		return "";
	}
	
	public String getAllGroupListXML(){
		return "";
	}
	
	public String queryGroupInfoXML(){
		return "";
	}

	/**
	 * Escapes the five XML special characters; for example A&B becomes A&amp;B. Because
	 * String.valueOf is used, a null value is written as the text null.
	 */
	private static String escapeXml(Object value) {
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
