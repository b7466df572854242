/*
 * Holds app-wide settings as static fields with built-in defaults, which init overwrites from the
 * asset files config.xml and partner.xml, parsed with SAX. Each element's attributes are copied
 * into the matching fields as the parser meets them. A read or parse error is logged and ends the
 * parse of that file, leaving the remaining fields at their current values. init needs the
 * Application instance to exist, so it runs from Application.init.
 */
package com.belvilor.android.framework;

import android.content.res.AssetManager;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Config {

	public static String CLIENT_TAG = "awkward";
	public static String PACKAGE_ID = "000000";

	public static String PARTNER_ID = "000000";
	
	public static String WEIXIN_ID = "";
	
	public static boolean LOG_ERR_FEED = false;
	public static boolean LOG_CLOSED = true;
	
	/**
	 * LOG_TAG and DEFAULT_DATABASE are computed from the default CLIENT_TAG when the class loads.
	 * A client-tag from config.xml changes them only through the log and database elements.
	 */
	public static String LOG_TAG = CLIENT_TAG;

	public static String DEFAULT_DATABASE = CLIENT_TAG + ".db";
	
	public static String ALARM_POLLING_NAME;
	public static long POLLING_INTERVAL;
	
	/**
	 * Size in bytes, 200 MB by default.
	 */
	public static int DEFAULT_ZEROM_SPACE = 200 * 1024 * 1024;
	
	public static void init() {
		AssetManager am = Application.getInstance().getAssets();
		try {
			// If closing config.xml throws, the exception lands in the catch below and partner.xml
			// is not read.
			readConfigXml(am);
			readPartnerXml(am);
		} catch (IOException e) {
			LogUtil.e(e);
		}
	}

	private static void readConfigXml(AssetManager am) throws IOException {
		InputStream in = null;
		try {
			in = am.open("config.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			ConfigXmlHandler configXmlHandler = new ConfigXmlHandler();
			sp.parse(in, configXmlHandler);
		} catch (IOException e) {
			LogUtil.e(e);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private static void readPartnerXml(AssetManager am) throws IOException {
		InputStream in = null;
		try {
			in = am.open("partner.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			PartnerXmlHandler partnerXmlHandler = new PartnerXmlHandler();
			sp.parse(in, partnerXmlHandler);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private static class ConfigXmlHandler extends DefaultHandler {
		String preTag;
		String externalParserTag;
		IExternalSaxParser externalSaxParser;

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			if ("config".equalsIgnoreCase(localName)) {
				CLIENT_TAG = StringUtil.getValueOrDefault(attributes.getValue("client-tag"), CLIENT_TAG);
				// A missing package-suffix falls back to CLIENT_TAG as set on the line above, not
				// to the previous PACKAGE_ID.
				PACKAGE_ID = StringUtil.getValueOrDefault(attributes.getValue("package-suffix"), CLIENT_TAG);
			} else if ("database".equalsIgnoreCase(localName)) {
				DEFAULT_DATABASE = StringUtil.getValueOrDefault(attributes.getValue("name"), DEFAULT_DATABASE);
			} else if ("share".equalsIgnoreCase(localName)) {
				WEIXIN_ID = StringUtil.getValueOrDefault(attributes.getValue("weixin-id"), "");
			} else if ("space".equalsIgnoreCase(localName)) {
				String space = StringUtil.getValueOrDefault(attributes.getValue("zerom"), "");
				if(!StringUtil.isNull(space)){
					// The attribute is in megabytes, so "300" gives 314572800 bytes. The int
					// arithmetic keeps values below 2048. A non-numeric value throws and ends the
					// whole parse.
					DEFAULT_ZEROM_SPACE = Integer.parseInt(space) * 1024 * 1024;
				}
				
			} else if ("log".equalsIgnoreCase(localName)) {
				LOG_TAG = StringUtil.getValueOrDefault(attributes.getValue("tag"), CLIENT_TAG);
				// Logging is opened only by closed="false", and error feeds are turned on only by
				// feed="true"; any other value leaves the flags unchanged.
				if("false".equalsIgnoreCase(attributes.getValue("closed"))){
					LOG_CLOSED = false;
				}
				if("true".equalsIgnoreCase(attributes.getValue("feed"))){
					LOG_ERR_FEED = true;
				}
			} else if("alarm-push".equalsIgnoreCase(localName)){
				ALARM_POLLING_NAME = attributes.getValue("push-polling");
				// A missing or non-numeric interval throws NumberFormatException, which
				// readConfigXml logs, stopping the parse.
				POLLING_INTERVAL = Long.parseLong(attributes.getValue("interval"));
			}
			// Any element may name an IExternalSaxParser class that has a no-argument constructor.
			// That parser then receives this start tag and every later one until the end tag with
			// the same name.
			String externalParserClassName = attributes.getValue("external-parser");
			if (!StringUtil.isNull(externalParserClassName)) {
				externalParserTag = localName;
				try {
					Class<?> externalSaxParserClass = Class.forName(externalParserClassName);
					externalSaxParser = (IExternalSaxParser) externalSaxParserClass.newInstance();
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
			if (externalSaxParser != null) {
				externalSaxParser.parseTag(uri, localName, name, attributes);
			}
			preTag = localName;
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			preTag = null;
			// Drops the external parser when its owning element closes, so later tags get only the
			// built-in handling.
			if (!StringUtil.isNull(externalParserTag) && externalParserTag.equalsIgnoreCase(localName)) {
				externalParserTag = null;
				externalSaxParser = null;
			}
		}

	}

	private static class PartnerXmlHandler extends DefaultHandler {
		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			if ("partner".equalsIgnoreCase(localName)) {
				PARTNER_ID = StringUtil.getValueOrDefault(attributes.getValue("id"), PARTNER_ID);
			}
		}
	}

	public static interface IExternalSaxParser {
		void parseTag(String uri, String localName, String name, Attributes attributes);
	}
}
