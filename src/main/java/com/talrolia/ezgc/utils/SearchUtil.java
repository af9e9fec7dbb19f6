/*
 * Filters in-memory lists of employees, clients, companies, dial entries, groups, businesses and
 * messages by a keyword, and returns a new list of the matches. Most list filters return null when
 * the keyword or the input is empty. Otherwise they test several string fields in turn and add an
 * item at its first hit. The dial-pad searches first turn names or spells into digit strings
 * through NUMBERS. They then write highlighted copies of the name and number back into the same
 * DialInfo objects and set a priority, which DialInfoSort uses to order the results. Highlighting
 * wraps the first match in the HIGHTLIGHT_LEFT and HIGHTLIGHT_RIGHT tags.
 */
package com.talrolia.ezgc.utils;

import android.content.Context;

import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.DialInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.Message;
import com.talrolia.ezgc.ui.SearchRecordActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchUtil {
	/**
	 * Maps each lowercase letter, by its offset from 'a', to a dial digit: 'a' (offset 0) gives
	 * '2' and 'z' (offset 25) gives '9', so "zhang" becomes "94264".
	 */
	final String NUMBERS = "22233344455566677778889999";
	/**
	 * Tags wrapped around the matched span so the result can be shown as red HTML text.
	 */
	static final String HIGHTLIGHT_LEFT = "<font color = 'red'>";
	static final String HIGHTLIGHT_RIGHT = "</font>";
	
	/**
	 * Search modes accepted by the three-argument searchContacts; any other value yields an empty
	 * list.
	 */
	public static final int TYPE_PINYIN = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_ABC = 2;
	
	/**
	 * Matches employees whose spell or extension number contains the keyword, case-sensitively,
	 * keeping input order.
	 */
	public List<EmployeesInfo> searchContact(List<EmployeesInfo> data, String keyword) {
		if (StringUtil.isEmpty(keyword) || CommonUtil.isEmpty(data)) {
			return null;
		}
		List<EmployeesInfo> result = new ArrayList<EmployeesInfo>();
		for (EmployeesInfo info : data) {
			StringBuffer pinyin = new StringBuffer(info.getSpell());
			int start = pinyin.indexOf(keyword);
			
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer numbers = new StringBuffer(info.getExtNumber());
			start = numbers.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
		}
		return result;
	}
	
	/**
	 * Matches clients on spell, client code, name or cusName using the upper-cased keyword. As a
	 * last step it tries each comma-separated part of getQuanPing with the lower-cased keyword.
	 * Each client is added once, at its first hit.
	 */
	public List<ClientInfo> searchClient(List<ClientInfo> data, String keyword) {
		if (StringUtil.isEmpty(keyword) || CommonUtil.isEmpty(data)) {
			return null;
		}
		List<ClientInfo> result = new ArrayList<ClientInfo>();
		for (ClientInfo info : data) {
			StringBuffer pinyin = new StringBuffer(info.getSpell());
			// Reassigning keyword inside the loop does no harm, because upper-casing an already
			// upper-case string changes nothing.
			keyword = keyword.toUpperCase();
			int start = pinyin.indexOf(keyword);
			
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer shortcutCode = new StringBuffer(info.getClientCode());
			keyword = keyword.toUpperCase();
			start = shortcutCode.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer zh_name = new StringBuffer(info.getName());
			start = zh_name.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer cur_name = new StringBuffer(info.getCusName());
			start = cur_name.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			// Breaking after the first matching part keeps a client with several matching parts
			// from being added twice.
			String[] splite = info.getQuanPing().split(",");
			for (int j = 0; j < splite.length; j++) {
				StringBuffer sb = new StringBuffer(splite[j]);
				if (sb.indexOf(keyword.toLowerCase()) != -1) {
					result.add(info);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Works like searchClient for DialInfo but without the quanPing step: spell, client code, name
	 * and cursName are each compared with the upper-cased keyword.
	 */
	public List<DialInfo> searchDialClient(List<DialInfo> data, String keyword) {
		if (StringUtil.isEmpty(keyword) || CommonUtil.isEmpty(data)) {
			return null;
		}
		List<DialInfo> result = new ArrayList<DialInfo>();
		for (DialInfo info : data) {
			StringBuffer pinyin = new StringBuffer(info.getSpell());
			keyword = keyword.toUpperCase();
			int start = pinyin.indexOf(keyword);
			
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer shortcutCode = new StringBuffer(info.getClinent_code());
			keyword = keyword.toUpperCase();
			start = shortcutCode.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer name = new StringBuffer(info.getName());
			start = name.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer cur_name = new StringBuffer(info.getCursName());
			start = cur_name.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
		}
		return result;
	}
	
	/**
	 * Filters each id's employee list separately and returns a map with the same keys; an id with
	 * no matches still gets an empty list. There is no empty check, so a null keyword or map
	 * throws NullPointerException at the first line.
	 */
	public Map<Long, List<EmployeesInfo>> searchContact(Map<Long, List<EmployeesInfo>> map, String keyword) {
		keyword = keyword.toLowerCase();
		Set<Long> key = map.keySet();
		Map<Long, List<EmployeesInfo>> result = new HashMap<Long, List<EmployeesInfo>>();
		List<EmployeesInfo> list = new ArrayList<EmployeesInfo>();
		for (Iterator<?> it = key.iterator();it.hasNext();) {
			long id = (Long) it.next();
			// A fresh list for each id, so every key maps to its own results.
			list = new ArrayList<EmployeesInfo>(); 
			for(int i = 0; i < map.get(id).size(); i++) {
				StringBuffer pinyin = new StringBuffer(map.get(id).get(i).getSpell());
				int start = pinyin.indexOf(keyword);
				if (start != -1) {
					list.add(map.get(id).get(i));
						continue;
				} else {
					StringBuffer numbers = new StringBuffer(map.get(id).get(i).getExtNumber());
					 start = numbers.indexOf(keyword);
					if (start != -1) {
						list.add(map.get(id).get(i));
						continue;
					} else {
						StringBuffer zh_name = new StringBuffer(map.get(id).get(i).getName());
						start = zh_name.indexOf(keyword);
						if (start != -1) {
							list.add(map.get(id).get(i));
							continue;
						} else {
							// Last fallback: any comma-separated part of the full pinyin that
							// contains the lower-cased keyword.
							String[] splite = map.get(id).get(i).getQuanPing().split(",");
							for (int j = 0; j < splite.length; j++) {
								StringBuffer sb = new StringBuffer(splite[j]);
								if (sb.indexOf(keyword) != -1) {
									list.add(map.get(id).get(i));
									break;
								}
							}
						}
					}
				}
			}
			result.put(id, list); // id / list
		}
		return result;
	}
	
	
	/**
	 * Matches companies on spell, then cusName, then on every comma-separated piece of quanPing
	 * and pinyin taken together; for example, keyword "ab" hits "x,abc" through its second piece.
	 */
	public List<ClientCompany> searchClientCompany(List<ClientCompany> list, String keyword) {
		if (StringUtil.isEmpty(keyword) || CommonUtil.isEmpty(list)) {
			return null;
		}
		List<ClientCompany> result = new ArrayList<ClientCompany>();
		for (ClientCompany info : list) {
			StringBuffer pinyin = new StringBuffer(info.getSpell());
			int start = pinyin.indexOf(keyword);
			
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer zh_name = new StringBuffer(info.getCusName());
			start = zh_name.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			// Joining both fields with a comma lets one split-and-scan loop cover the pieces of
			// both.
			String str = new StringBuilder().append(info.getQuanPing()).append(",").append(info.getPinyin()).toString();
			String[] splite = str.split(",");
			for (int j = 0; j < splite.length; j++) {
				StringBuffer sb = new StringBuffer(splite[j]);
				if (sb.indexOf(keyword) != -1) {
					result.add(info);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Keeps businesses whose subject contains the keyword, case-sensitively; returns null for
	 * empty input even though the result list is already built.
	 */
	public List<Business> searchBusiness(List<Business> list, String keyword) {
		List<Business> result = new ArrayList<Business>();
		if (StringUtil.isEmpty(keyword) || CommonUtil.isEmpty(list)) {
			return null;
		}
		for (Business buiz : list) {
			String name = buiz.getSubject();
			if (name.indexOf(keyword) >= 0) {
				result.add(buiz);
			}
		}
		return result;
	}
	
	/**
	 * Matches dial entries on the lower-cased spell, the name or the main number. The keyword
	 * itself is not lower-cased, so an upper-case key never matches the spell.
	 */
	public List<DialInfo> searchDialContact(List<DialInfo> data, String keyword) {
		if (StringUtil.isEmpty(keyword) || CommonUtil.isEmpty(data)) {
			return null;
		}
		List<DialInfo> result = new ArrayList<DialInfo>();
		for (DialInfo info : data) {
			StringBuffer pinyin = new StringBuffer(info.getSpell().toLowerCase());
			int start = pinyin.indexOf(keyword);
			
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer name = new StringBuffer(info.getName());
			start = name.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer numbers = new StringBuffer(info.getMainNumber());
			start = numbers.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
		}
		return result;
	}
	
	/**
	 * 在联系人界面进行模糊查询
	 * <p>Title: searchContacts</p>
	 * @param data
	 * @param key
	 * @return
	 */
	public List<DialInfo> searchContacts(List<DialInfo> data, String key) {
		// Returns null on empty input. Otherwise the result holds the same DialInfo objects as
		// data, with highName, highNumber and priority overwritten in place.
		if (StringUtil.isEmpty(key) || CommonUtil.isEmpty(data)) {
			return null;
		}
		
		List<DialInfo> result = null;
		
		// 含有0或1的关键字只能按号码匹配
		 if (key.indexOf("0") != -1 || key.indexOf("1") != -1) {
            // Letters only ever map to 2-9, so a key containing 0 or 1 could never match a spell
            // and goes straight to the phone numbers.
            result = searchByNumber(data, key);
        } else {
        	result = new ArrayList<DialInfo>();
        	int keySize = key.length();
            int spellSize = 0;
            StringBuffer spellBuilder = new StringBuffer();
			for (DialInfo info : data) {
				// Joins spell and last-name pinyin with a comma and lower-cases them, so letters
				// give offsets 0-25 below.
				String spell = new StringBuilder().append(info.getSpell()).append(",").
						append(info.getLastNamePy()).toString().toLowerCase();
				spellSize = spell.length();
				for (int i = 0; i < spellSize; i++) {
                	// Offsets -49 to -40 are '0' to '9' (48 to 57 minus 97). For example, spell
                	// "zs" and last name "zhang" give "zs,zhang", which becomes "97,94264".
                	int offset = spell.charAt(i) - 'a';
                	if (offset >= 0 && offset <= 25) {
                		spellBuilder.append(String.valueOf(NUMBERS.charAt(offset)));
                	// 数字保持原样
                	} else if (offset >= -49 && offset <= -40) {
                		spellBuilder.append(spell.charAt(i));
                	// 其他字符作为分隔符，分段重新匹配
                	} else {
                		spellBuilder.append(",");
                	}
                }
				// The key must fall inside one segment: "942" matches the second segment of
				// "97,94264", but "794" spans the comma and does not match.
				String[] splits = spellBuilder.toString().split(",");
				int start = 0;
				for (int i = 0; i < splits.length; i++) {
					start = splits[i].indexOf(key);
					if (start != -1) {
						StringBuffer name = new StringBuffer(info.getName());
						info.setHighName(name.toString());
						// Priority 1 when the key is as long as the whole joined spell string,
						// else 2; DialInfoSort puts lower priorities first.
						info.setPriority(keySize == spellSize ? 1 : 2);
						info.setHighNumber(info.getMainNumber());
						result.add(info);
						spellBuilder.setLength(0);
						break;
					}
				}
				
				// Cleared again here because the buffer is shared across items and the loop above
				// may end without a match.
				spellBuilder.setLength(0);
                // Numbers are checked even after a pinyin match. A main-number hit overrides the
                // highlight and sets priority 3, and contains() keeps the item from being added
                // twice.
                StringBuffer number = new StringBuffer(info.getMainNumber());
                start = number.indexOf(key);
                if (start != -1) {
                	// The closing tag goes in first, at start + key.length(), so start still
                	// points at the match. With number "13800138000" and key "800", start is 2 and
                	// the result is "13<font color = 'red'>800</font>138000".
                	number.insert(start + key.length(), HIGHTLIGHT_RIGHT).insert(start, HIGHTLIGHT_LEFT);
                	info.setHighName(info.getName());
                	info.setHighNumber(number.toString());
                	info.setPriority(3);
                	if (!result.contains(info)) result.add(info);
                 } else {
                	 // The second and third numbers are tried only when the earlier one missed,
                	 // and they leave priority unchanged.
                	 StringBuffer sencondNumber = new StringBuffer(info.getSencondNumber());
                     start = sencondNumber.indexOf(key);
                     if (start != -1) {
                    	 sencondNumber.insert(start + key.length(), HIGHTLIGHT_RIGHT).insert(start, HIGHTLIGHT_LEFT);
                    	 info.setHighName(info.getName());
                    	 info.setHighNumber(sencondNumber.toString());
                    	 if (!result.contains(info)) result.add(info);
                     } else {
                    	 StringBuffer thirdNumber = new StringBuffer(info.getThirdNumber());
                    	 start = thirdNumber.indexOf(key);
                    	 if (start != -1) {
                    		 thirdNumber.insert(start + key.length(), HIGHTLIGHT_RIGHT).insert(start, HIGHTLIGHT_LEFT);
                    		 info.setHighName(info.getName());
                    		 info.setHighNumber(thirdNumber.toString());
                    		 if (!result.contains(info)) result.add(info);
                    	 }
                     }
                 }
			}
			Collections.sort(result, new DialInfoSort());
        }
		 return result;
	}
	
	/**
	 * Dispatches to one matcher by type, then sorts with DialInfoSort; an unknown type returns the
	 * empty list created here.
	 */
	public List<DialInfo> searchContacts(List<DialInfo> data, String key, int type) {
		if (StringUtil.isEmpty(key) || CommonUtil.isEmpty(data)) {
			return null;
		}
		List<DialInfo> result = new ArrayList<DialInfo>();
		
		switch (type) {
		case TYPE_PINYIN:
			result = searchByPinyin(data, key);
			break;
			
		case TYPE_NUMBER:
			result = searchByNumber(data, key);
			break;
			
		case TYPE_ABC:
			result = searchByABC(data, key);
			break;

		default:
			break;
		}
		Collections.sort(result, new DialInfoSort());
		return result;
	}


	/**
	 * 通过拼音进行匹配,并且高亮显示查询结果
	 * @param data
	 * @param key
	 * @return
	 */
	private List<DialInfo> searchByPinyin(List<DialInfo> data, String key) {
		// Each spell letter becomes its dial digit and every other character becomes '$', which no
		// digit key can match, so matches stay within runs of letters.
		List<DialInfo> result = new ArrayList<DialInfo>();
		int keySize = key.length();
        int spellSize = 0;
        StringBuffer spellBuilder = new StringBuffer();
		for (DialInfo info : data) {
			StringBuffer name;
			String spell = info.getSpell();
			spellSize = spell.length();
			for (int i = 0; i < spellSize; i++ ) {
            	int offset = spell.charAt(i)-'a';
            	if (offset >= 0 && offset <= 25) {
            		spellBuilder.append(String.valueOf(NUMBERS.charAt(offset)));
            	} else {
            		spellBuilder.append("$");
            	}
            }
			// The match index in the digit string is used directly as the insert position in the
			// name. Priority is 1 only when the key is as long as the whole spell.
			int start = spellBuilder.indexOf(key);
			if (start != -1) {
				name = new StringBuffer(info.getName());
				name.insert(start + keySize, HIGHTLIGHT_RIGHT).insert(start, HIGHTLIGHT_LEFT);
				info.setHighName(name.toString());
				info.setPriority(spellSize == keySize ? 1 : 2);
				info.setHighNumber(info.getMainNumber());
				result.add(info);
			}
			// Reset so the next item starts from an empty buffer.
			spellBuilder.setLength(0);
		}
		return result;
	}
	
	/**
	 * 通过"数字键"进行匹配
	 * <p>Title: searchByNumber</p>
	 * @param data 数据
	 * @param key 关键字
	 * @return
	 */
	private List<DialInfo> searchByNumber(List<DialInfo> data, String key) {
		// Checks the main, second and then third number, stopping at the first that contains the
		// key. Only that number is highlighted; the name is left plain.
		List<DialInfo> result = new ArrayList<DialInfo>();
		for (DialInfo info : data) {
			StringBuffer number = new StringBuffer(info.getMainNumber());
	    	int start = number.indexOf(key);
	    	if (start != -1) {
	    		number.insert(start + key.length(), HIGHTLIGHT_RIGHT).insert(start, HIGHTLIGHT_LEFT);
	    		info.setHighName(info.getName());
	    		info.setHighNumber(number.toString());
	    		result.add(info);
	    	} else {
	    		StringBuffer sencondNumber = new StringBuffer(info.getSencondNumber());
		    	start = sencondNumber.indexOf(key);
		    	if (start != -1) {
		    		sencondNumber.insert(start + key.length(), HIGHTLIGHT_RIGHT).insert(start, HIGHTLIGHT_LEFT);
		    		info.setHighName(info.getName());
		    		info.setHighNumber(sencondNumber.toString());
		    		result.add(info);
		    	} else {
		    		StringBuffer thirdNumber = new StringBuffer(info.getThirdNumber());
		        	start = thirdNumber.indexOf(key);
		        	if (start != -1) {
		        		thirdNumber.insert(start + key.length(), HIGHTLIGHT_RIGHT).insert(start, HIGHTLIGHT_LEFT);
		        		info.setHighName(info.getName());
		        		info.setHighNumber(thirdNumber.toString());
		        		result.add(info);
		        	}
	    		}
	    	}
		}
		return result;
	}
	
	/**
	 * 通过26个英文字母去捕获
	 * <p>Title: searchByABC</p>
	 * @param data
	 * @param key
	 * @return
	 */
	private List<DialInfo> searchByABC(List<DialInfo> data, String key) {
		List<DialInfo> result = new ArrayList<DialInfo>();
		for (DialInfo info : data) {
			StringBuffer nameBuilder;
            // Writes one character per character of the lower-cased name, so a match index in
            // spellBuilder is also the index in the name used for highlighting.
            String name = info.getName().toLowerCase();
            StringBuffer spellBuilder = new StringBuffer();
            for (int i = 0; i < name.length(); i++ ) {
            	int offset = name.charAt(i) - 'a';
            	if (offset >= 0 && offset <= 25) {
            		spellBuilder.append(String.valueOf(NUMBERS.charAt(offset)));
            	// 数字替换为占位符
            	} else if (offset >= -49 && offset <= -40) {
            		// Digits in the name become '$', so a numeric key never matches digits written
            		// in the name itself. Other characters, such as Chinese ones, are copied
            		// unchanged.
            		spellBuilder.append("$");
            	} else {
            		spellBuilder.append(name.charAt(i));
            	}
            }
            int start = spellBuilder.indexOf(key);
            if (start != -1) {
                nameBuilder = new StringBuffer(info.getName());
                nameBuilder.insert(start + key.length(), HIGHTLIGHT_RIGHT).insert(start, HIGHTLIGHT_LEFT);
                info.setHighName(nameBuilder.toString());
                info.setHighNumber(info.getMainNumber());
                result.add(info);
            }
		}
        return result;
	}
	
	/**
	 * Orders by ascending priority, then by ascending type; it returns 0 only when both are equal.
	 */
	class DialInfoSort implements Comparator<DialInfo> {
		@Override
		public int compare(DialInfo object1, DialInfo object2) {
        	int priority1 = object1.getPriority();
            int priority2 = object2.getPriority();
            if (priority1 == priority2) {
                byte type1 = object1.getType();
                byte type2 = object2.getType();
                return (type1 > type2) ? 1 : (type1 < type2 ? -1 : 0);
            }
            return priority1 > priority2 ? 1 : -1;
        }
	}
	
	/**
	 * Gets a string array from PinyinUtil for each group's display name. It matches the keyword
	 * against the first entry, then the second, then the display name itself.
	 */
	public List<Group> searchGroup(List<Group> data, String keyword, Context context) {
		if (StringUtil.isEmpty(keyword) || CommonUtil.isEmpty(data)) {
			return null;
		}
		List<Group> result = new ArrayList<Group>();
		for (Group info : data) {
			String[] values = PinyinUtil.getInstance(context).getPinyins(info.getDisplayName());
			StringBuffer pinyin = new StringBuffer(values[0]);
			int start = pinyin.indexOf(keyword);
			
			if (start != -1) {
				result.add(info);
				continue;
			}
			StringBuffer quanSpell = new StringBuffer(values[1]);
			if (quanSpell.indexOf(keyword) != -1) {
				result.add(info);
				continue;
			}
			
			StringBuffer name = new StringBuffer(info.getDisplayName());
			start = name.indexOf(keyword);
			if (start != -1) {
				result.add(info);
				continue;
			}
		}
		return result;
	}
	
	
	/**
	 * Highlights the first occurrence of the keyword in each message's content and pairs it with
	 * the message; messages without a match are skipped. There is no empty check, so an empty
	 * keyword matches every message at index 0.
	 */
	public static List<SearchRecordActivity.SearhRecordInfo> searchRecordList(List<Message> list, String keyword) {
		List<SearchRecordActivity.SearhRecordInfo> result = new ArrayList<SearchRecordActivity.SearhRecordInfo>();
		SearchRecordActivity.SearhRecordInfo searchRecordInfo;
		for (int i = 0; i < list.size(); i++) {
			searchRecordInfo = new SearchRecordActivity.SearhRecordInfo();
			Message msg = list.get(i);
			String content = msg.getContent();
			StringBuffer sb;
			int start = content.indexOf(keyword);
			if (start != -1) {
				sb = new StringBuffer(content);
            	// The closing tag goes in first so that the opening tag's index is still valid.
            	sb.insert(start + keyword.length(), HIGHTLIGHT_RIGHT).insert(start, HIGHTLIGHT_LEFT);
            	searchRecordInfo.setMessage(msg);
            	searchRecordInfo.setShowContent(sb.toString());
            	result.add(searchRecordInfo);
			}
			
		}
		return result;
	}

	
}
