/*
 * Stand-in for ksoap2-android (org.ksoap2), not the real library, which no registry here serves:
 * a small SOAP 1.1 client with only the members this project calls. It writes the envelope,
 * POSTs it and parses the reply.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes bodyOut as a SOAP-encoded request (each property typed with xsi:type) and reads a reply
 * body into a SoapObject: element children become nested SoapObjects, text children strings.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request document. */
	public String createRequest() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header /><v:Body>");
		writeObject(sb, (SoapObject) bodyOut, true);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	private void writeObject(StringBuilder sb, SoapObject obj, boolean root) {
		sb.append("<n0:").append(obj.getName()).append(" xmlns:n0=\"").append(escape(obj.getNamespace())).append("\"");
		sb.append(root ? " c:root=\"1\">" : ">");
		for (int i = 0; i < obj.getPropertyCount(); i++) {
			String name = obj.getPropertyName(i);
			Object value = obj.getProperty(i);
			if (value instanceof SoapObject) {
				writeObject(sb, (SoapObject) value, false);
			} else if (value == null) {
				sb.append("<").append(name).append(" i:null=\"true\" />");
			} else {
				sb.append("<").append(name).append(" i:type=\"d:").append(typeOf(value)).append("\">")
						.append(escape(value.toString())).append("</").append(name).append(">");
			}
		}
		sb.append("</n0:").append(obj.getName()).append(">");
	}

	private static String typeOf(Object value) {
		if (value instanceof Integer) {
			return "int";
		} else if (value instanceof Long) {
			return "long";
		} else if (value instanceof Boolean) {
			return "boolean";
		}
		return "string";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads the reply; a SOAP fault becomes an IOException with the fault string. */
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		Element envelope;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element body = firstChild(envelope, "Body");
		Element content = body == null ? null : firstChild(body, null);
		if (content == null) {
			throw new XmlPullParserException("no SOAP body in reply");
		}
		if ("Fault".equals(content.getLocalName())) {
			Element fault = firstChild(content, "faultstring");
			throw new IOException("SOAP fault: " + (fault == null ? "" : fault.getTextContent()));
		}
		bodyIn = readObject(content);
	}

	private static SoapObject readObject(Element element) {
		SoapObject obj = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element child = (Element) n;
				obj.addProperty(child.getLocalName(), firstChild(child, null) != null ? readObject(child) : child.getTextContent());
			}
		}
		return obj;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}
}
