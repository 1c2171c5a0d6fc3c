/*
 * Pulls the XML text event by event and stops at the first start tag that has a total_score
 * attribute, so scores on later elements are never read.
 */
package cn.com.belterix.xiaona.utils;

import android.util.Xml;

import cn.com.belterix.xiaona.bean.Result;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads the XML text of a spoken-English evaluation: the total score is the total_score attribute
 * of the first element that carries one (the whole reading).
 */
public class XmlResultParser {

	public Result parse(String xml) {
		Result result = new Result();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					// A null namespace matches the attribute by its local name.
					String score = parser.getAttributeValue(null, "total_score");
					if (score != null) {
						// For example, total_score="3.6" yields 3.6; a value that Float cannot
						// parse lands in the catch and gives 0.
						result.total_score = Float.parseFloat(score);
						break;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// A reply that is not the expected XML scores 0.
			result.total_score = 0;
		}
		return result;
	}
}
