package com.dorraria.mobile.ecp.dto;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of a reply document: subclasses read the text of the element named by
 * getTagName().
 */
public class XMLBaseHandler extends DefaultHandler {

	private String tagName = null;

	/**
	 * @return false for a null document or any failure while parsing it
	 */
	public boolean parse(String xml) {
		if (xml == null) {
			return false;
		}
		try {
			SAXParserFactory.newInstance().newSAXParser()
					.parse(new InputSource(new StringReader(xml)), this);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = qName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}

	public String getTagName() {
		return tagName;
	}
}
