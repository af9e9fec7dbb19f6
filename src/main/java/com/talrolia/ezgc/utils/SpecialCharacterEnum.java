package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.utils.XmlSpecificSymbolParser.SpecificSymbolEnum;

/**
 * The protocol's words for special characters, as XmlSpecificSymbolParser.SpecificSymbolEnum
 * holds them.
 */
public final class SpecialCharacterEnum {
	public static final SpecificSymbolEnum SC_XIOYUHAO_LESS = SpecificSymbolEnum.SC_XIOYUHAO_LESS;
	public static final SpecificSymbolEnum SC_DAYUHAO_MORE = SpecificSymbolEnum.SC_DAYUHAO_MORE;

	private SpecialCharacterEnum() {
	}
}
