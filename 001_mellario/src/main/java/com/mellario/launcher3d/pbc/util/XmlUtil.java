/*
 * Loads text from assets, files or streams as UTF-8 and feeds it to a SAX ContentHandler, or hands
 * a stream to an XmlPullParser. The parseXML* methods read the whole source into a String and then
 * call parseXMLString, so each parse holds the full document in memory. Failures are not thrown:
 * readers return null and parsers return false or null, so callers must check the result.
 */
package com.mellario.launcher3d.pbc.util;

import android.content.res.Resources;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.EncodingUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtil {
	/**
	 * Opens fname in the assets of res and closes it in finally whatever happens. Returns null on
	 * any failure, including a missing asset.
	 */
	public static String getStringFromAssetFile(Resources res, String fname) {
		String buf = null;
		InputStream is = null;
		try {
			is = res.getAssets().open(fname);
			buf = getStringFromInputstream(is);

		} catch (Exception e) {
			buf = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return buf;
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, then decodes all bytes as
	 * UTF-8. The stream is not closed here; callers own it. An empty stream gives an empty string,
	 * but any exception gives null.
	 */
	public static String getStringFromInputstream(InputStream is) {
		String buf = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] bt = new byte[4096];
			int n;
			while ((n = is.read(bt)) != -1) {
				bos.write(bt, 0, n);
			}
			buf = EncodingUtils.getString(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			buf = null;
		}
		return buf;
	}
	
	public static String getStringFromFile(String filename) {
		String buf = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(filename);
			buf = getStringFromInputstream(is);

		} catch (Exception e) {
			buf = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return buf;
	}

	/**
	 * Returns true only when the parse runs to the end; the handler may already have received
	 * events from a document that later fails. A null buf returns false without parsing.
	 */
	public static boolean parseXMLString(String buf, ContentHandler ch) {
		boolean ret = false;
		if (buf != null) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xml = sp.getXMLReader();
				// resolve every external entity to empty content
				xml.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				xml.setContentHandler(ch);
				StringReader rd = new StringReader(buf);
				InputSource is = new InputSource(rd);
				xml.parse(is);
				ret = true;
			} catch (Exception e) {
				ret = false;
			}
		}
		return ret;
	}

	public static boolean parseXMLInputstream(InputStream is, ContentHandler ch) {
		boolean ret = false;
		String buf = getStringFromInputstream(is);
		if (buf != null) {
			ret = parseXMLString(buf, ch);
		}
		return ret;
	}

	public static boolean parseXMLAssetFile(Resources res, String af,
			ContentHandler ch) {
		boolean ret = false;
		String buf = getStringFromAssetFile(res, af);
		if (buf != null) {
			ret = parseXMLString(buf, ch);
		}
		return ret;
	}
	
	public static boolean parseXMLFile(String filename, ContentHandler ch) {
		boolean ret = false;
		String buf = getStringFromFile(filename);
		if (buf != null) {
			ret = parseXMLString(buf, ch);
		}
		return ret;
	}

	/**
	 * Prefers a factory-made parser and falls back to Android's Xml.newPullParser if the factory
	 * throws. Input is read as UTF-8, and if setInput fails the result is null. The parser reads
	 * the stream on demand, so the stream must stay open until parsing ends.
	 */
	public static XmlPullParser getXMLParserInputstream(InputStream is) {
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			parser = Xml.newPullParser();
		}
		try {
			parser.setInput(is, "utf-8");
		} catch (XmlPullParserException e) {
			parser = null;
		}
		return parser;
	}
	
	public static XmlPullParser getXMLParserFile(String filename) {
		XmlPullParser parser = null;
		try {
			// The stream opened here is handed to the parser and is not closed in this method; a
			// missing file returns null.
			InputStream is = new FileInputStream(filename);
			parser = getXMLParserInputstream(is);
		} catch (FileNotFoundException e) {
		}

		return parser;
	}
}
