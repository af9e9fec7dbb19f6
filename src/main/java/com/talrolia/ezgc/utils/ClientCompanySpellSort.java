/*
 * Orders companies so that those with an empty spelling come first and the rest by the lower-cased
 * first character of getFirstLetter. Companies with the same initial compare as equal, as does any
 * pair with a null member.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.model.ClientCompany;

import java.util.Comparator;

public class ClientCompanySpellSort implements Comparator<ClientCompany>{

	@Override
	public int compare(ClientCompany object1, ClientCompany object2) {
		int i = 0;
		if(object1 != null && object2 != null){
			String spell1 = object1.getSpell();
			String spell2 = object2.getSpell();
			if(StringUtil.isEmpty(spell1)){
				if(StringUtil.isEmpty(spell2)){
					i=0;
				}else{
					i=-1;
				}
			}else{
				if(StringUtil.isEmpty(spell2)){
					i=1;
				}else{
					char p1 = object1.getFirstLetter().toLowerCase().charAt(0);
					char p2 = object2.getFirstLetter().toLowerCase().charAt(0);
					if (p1 < p2) {
						i = -1;
					}else if (p1 > p2) {
						i = 1;
					}
				}
			}
		}
		return i;
	}

}
