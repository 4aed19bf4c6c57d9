/*
 * Parses a configuration XML stream with SAX while the object is being built, then exposes the
 * parsed values. The constructor wires in a SaxContentHandler that fills the LayerXmlParser held
 * in data. The getters read straight from that holder, so they return what the handler stored
 * before any error ended the parse. Parser configuration, SAX and IO exceptions are swallowed, so
 * a bad stream still yields an object.
 */
package com.galvonex.lab.augmentedreality;

import android.util.Log;

import com.galvonex.lab.ar.model.MenuNode;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SaxConfigParser {
	/**
	 * Filled by SaxContentHandler, which receives this parser instance.
	 */
	LayerXmlParser data;
	/**
	 * Set from the constructor's second argument; the one-argument constructor passes an empty
	 * string.
	 */
	String defaultValue;

	private static final String TAG = SaxConfigParser.class.getSimpleName();

	public SaxConfigParser(InputStream ins) {
		this(ins, "");
	}

	public SaxConfigParser(InputStream content, String number) {
		this.defaultValue = number;
		this.data = new LayerXmlParser();
		SAXParserFactory factory = SAXParserFactory.newInstance();// 取得SAXParserFactory实例
		try {
			SAXParser parser = factory.newSAXParser();// 從factory取得SAXParser實例
			XMLReader reader = parser.getXMLReader();
			// Do not resolve external entities
			try {
				// Each feature is set in its own try, so a parser that rejects one still gets the
				// other, and parsing goes ahead either way.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (SAXException e) {
			}
			try {
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
			}
			ContentHandler cHandler = new SaxContentHandler(this);
			reader.setContentHandler(cHandler);
			// Timestamps bracket the parse in the debug log; the SS in the pattern prints
			// milliseconds with at least two digits.
			SimpleDateFormat fmt = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss.SS");
			Date d1 = new Date();
			Log.d(TAG, "start sax parse time=" + fmt.format(d1));
			// Blocks until the stream is consumed or an exception stops it, so the constructor
			// returns only after parsing ends.
			reader.parse(new InputSource(content));
			Date d2 = new Date();
			Log.d(TAG, "end sax parse time=" + fmt.format(d2));
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
	}

	public MenuNode getRootNode() {
		return data.getRootLayer();
	}

	/**
	 * The first, second and third text getters return the update time, the search server URL and
	 * its backup.
	 */
	public String getFirstText() {
		return this.data.getUpdateTime();
	}

	public String getSecondText() {
		return this.data.getSearchServerUrl();
	}

	public String getThirdText() {
		return this.data.getSearchServerUrlBackup();
	}

	public String getIconUpdateTime() {
		return this.data.getIconUpdateTime();
	}

	public String getFileServerUrl() {
		return this.data.getFileServerUrl();
	}

	public String getFileServerUrlBackup() {
		return this.data.getFileServerUrlBackup();
	}

	public String getAndroidAppVer() {
		return this.data.getAndroidAppVer();
	}

	public String getAndroidAppDesc() {
		return this.data.getAndroidAppDesc();
	}

	public String getApServerUrl() {
		return this.data.getApServerUrl();
	}
	
	public String getApServerUrlBackup() {
		return this.data.getApServerUrlBackup();
	}
	

	public String getAndroidNewInfo() {
		return this.data.getAndroidNewInfo();
	}

	public String getDetailServerUrl() {
		return this.data.getDetailServerUrl();
	}

	public String getHintServerUrl() {
		return this.data.getHintServerUrl();
	}

	public String getAppCode() {
		return this.data.getAppCode();
	}
	public String getTimeStampUrl() {
		return this.data.getTimeStampUrl();
	}
	public String getTimeStampUrlBackup() {
		return this.data.getTimeStampUrlBackup();
	}
}
