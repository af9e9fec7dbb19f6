/*
 * Plain JUnit tests, with no Android runtime, of three string helpers: the symbol words that
 * XmlSpecificSymbolParser writes into request text and that StringUtil.changeStringToSC turns
 * back, the readers that take a value between an opening and a closing tag, and SearchUtil's dial
 * pad contact search.
 */
package com.talrolia.ezgc.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.talrolia.ezgc.model.DialInfo;

/** The protocol's special-character words, the reading of a reply's tags, and the dial pad's contact search. */
public class StringUtilTest {

	@Test
	public void changeStringToSCUndoesTheWordsOfTheRequestEncoding() {
		String text = "<a>1 < 2 & 3 > 0, 50% $5 ^ ~ \\\\ </a>";
		// Only the characters between the tags are replaced and the tags stay; the two backslash
		// characters in the text become a single word.
		String sent = XmlSpecificSymbolParser.replaceSpecSymbol(text);
		assertEquals("<a>1 SC_XIOYUHAO_LESS 2 SC_YUHAO_AND 3 SC_DAYUHAO_MORE 0, 50SC_BAIFENHAO_PERCENT "
				+ "SC_MEIYUANFUHAO_DOLLAR5 SC_MICIHAO_POWER SC_BOLANGHAO_WAVE SC_ZHUANYIFUHAO_CHANGE </a>", sent);
		// Decoding the sent text gives back the original exactly, so that word turns back into
		// both backslashes.
		assertEquals(text, StringUtil.changeStringToSC(sent));
	}

	@Test
	public void tagValuesAreReadFromTheirBlockAndMissingOnesGiveDefaults() {
		String body = "<count>2</count><item><id>7</id><lat>31.5</lat></item><item><id>x</id></item>";
		String first = body.substring(body.indexOf("<item>"), body.indexOf("</item>"));
		// The block is cut from the first item's opening tag up to its closing tag, so only its
		// own id 7 and lat 31.5 can be found.
		assertEquals(7, StringUtil.string2Long(first, "<id>", "</id>"));
		assertEquals(31.5, StringUtil.string2Double(first, "<lat>", "</lat>"), 0);
		assertEquals(2, StringUtil.StrtoInt(body, "<count>", "</count>"));
		// The last item's id is x, which is not a number, so the result is 0.
		assertEquals(0, StringUtil.string2Long(body.substring(body.lastIndexOf("<item>")), "<id>", "</id>"));
		// A tag missing from the text gives an empty string.
		assertEquals("", StringUtil.replace(body, "<name>", "</name>"));
		// A null body gives 0 rather than an exception.
		assertEquals(0, StringUtil.StrtoInt(null, "<count>", "</count>"));
	}

	@Test
	public void aContactWhoseNameAndNumberBothMatchTheKeysIsListedOnce() {
		DialInfo li = new DialInfo();
		li.setName("李四");
		li.setSpell("lisi");
		li.setLastNamePy("li");
		li.setMainNumber("13954000000");
		// "54" is part of the main number only; the contact is counted once even though the name
		// and number fields are both searched.
		assertEquals(1, new SearchUtil().searchContacts(Arrays.asList(li), "54").size());
	}
}
