/*
 * Delegates every parser and feature call to the JDK's built-in factory set to be namespace aware,
 * so the parsers it hands out fill in localName for Config's handlers.
 */
package com.belvilor.android.vertical_ttfc;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's SAX parser. Android's parser reports each element's localName by default, the JDK's only
 * when namespace aware; Config's handlers read localName. Named by -Djavax.xml.parsers.SAXParserFactory.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance ignores the system property and returns the built-in implementation, so
	 * this factory never ends up delegating to itself.
	 */
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		jdk.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
