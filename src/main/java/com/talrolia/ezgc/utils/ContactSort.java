/*
 * Orders DialInfo entries by serial number, then by the first character of the spelling, then by
 * the full spelling, and finally by the first character of the name. Neither entry may be null,
 * and getSpell must not return null.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.DialInfo;

import java.util.Comparator;

public class ContactSort implements Comparator<DialInfo> {
	public int compare(DialInfo object1, DialInfo object2) {
		int i = 0;
		int s1=object1.getSerialNum();
		int s2=object2.getSerialNum();
		if (s1 < s2) {
			i = -1;
		} else if(s1>s2){
			i=1;
		}else{
			// An empty spelling maps to char 0, so it sorts before any entry whose spelling starts
			// with a real character.
			char p1 = (object1.getSpell().equals("")) ? 0 : object1.getSpell().charAt(0);
			char p2 = (object2.getSpell().equals("")) ? 0 : object2.getSpell().charAt(0);
            if(p1<p2){
                i=-1;
            }else if(p1>p2){
                i=1;
            }else{
                String pinyin1 = object1.getSpell();
                String pinyin2 = object2.getSpell();
                int len1 = pinyin1.length();
                int len2 = pinyin2.length();
                if(len1==0){
                    if(len2==0){
                        return 0;
                    }else{
                        return -1;
                    }
                }else if(len2==0){
                    return 1;
                }else{
                    i=pinyin1.compareTo(pinyin2);
                    if(i==0){
                        // Reached only when the spellings are identical; the name initials then
                        // decide, e.g. a name starting with 'A' comes before one starting with
                        // 'B'.
                        char tempP1=(object1.getName().equals(""))? 0 : object1.getName().charAt(0);
                        char tempP2=(object2.getName().equals(""))? 0 : object2.getName().charAt(0);
                        if(tempP1<tempP2){
                            i=-1;
                        }else if(tempP1>tempP2){
                            i=1;
                        }else{
                            i=object1.getSpell().compareTo(object2.getSpell());
                        }
                    }
                }
                }
		}
		return i;
	}

}
