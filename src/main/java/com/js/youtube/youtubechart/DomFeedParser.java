/*
 * Builds an HTML ranking page from the top-rated video feed. generatePage takes the category from
 * the path after CHART_URL and the time window from the t parameter, then fetches the matching
 * top_rated feed under feedUrl. It parses the Atom reply with a namespace-aware DOM and writes one
 * numbered table row per entry, picking each value out with child. feedUrl is a mutable static, so
 * another feed base can be set before the call.
 */
package com.js.youtube.youtubechart;

import android.net.Uri;
import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class DomFeedParser {

	// address of the video data feed's standard feeds
	public static String feedUrl = "http://gdata.youtube.com/feeds/api/standardfeeds";

	static final String ATOM = "http://www.w3.org/2005/Atom";
	static final String MEDIA = "http://search.yahoo.com/mrss/";
	static final String YT = "http://gdata.youtube.com/schemas/2007";
	static final String GD = "http://schemas.google.com/g/2005";

	// builds the chart page of a chart address: "" when the feed can't be
	// read or lists nothing
	public static String generatePage(String url, int layoutIndex,
			int maxResults, String allWord) {

		// Example: CHART_URL + "/Music?t=w" leaves rest "/Music?t=w". That gives category "Music",
		// window this_week and feed .../top_rated_Music?time=this_week&max-results=N&v=2.
		String rest = url.substring(url.indexOf(BaseActivity.CHART_URL)
				+ BaseActivity.CHART_URL.length());
		int query = rest.indexOf('?');
		String category = (query == -1 ? rest : rest.substring(0, query))
				.replace("/", "");

		String time = Uri.parse(url).getQueryParameter("t");
		String window = "all_time";
		// A missing t, or any other value such as "a", keeps all_time.
		if ("t".equals(time)) {
			window = "today";
		} else if ("w".equals(time)) {
			window = "this_week";
		} else if ("m".equals(time)) {
			window = "this_month";
		}

		String feed = feedUrl + "/top_rated";
		// An empty category, or the caller's allWord, selects the plain top_rated feed, which
		// covers every category.
		if (!category.equals("") && !category.equals(allWord)) {
			feed = feed + "_" + category;
		}
		feed = feed + "?time=" + window + "&max-results=" + maxResults + "&v=2";

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The entries are looked up by namespace and local name, and getElementsByTagNameNS
			// matches nothing unless the parser is namespace-aware.
			factory.setNamespaceAware(true);

			InputStream in = new URL(feed).openStream();
			Document doc;
			try {
				doc = factory.newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}

			NodeList entries = doc.getElementsByTagNameNS(ATOM, "entry");
			if (entries.getLength() == 0) {
				return "";
			}

			StringBuilder page = new StringBuilder(
					"<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body><table>");
			for (int i = 0; i < entries.getLength(); i++) {
				Element entry = (Element) entries.item(i);
				// child gives null when an entry lacks one of these elements. The
				// NullPointerException then falls to the catch, and the whole page becomes "".
				String id = child(entry, YT, "videoid").getTextContent();

				page.append("<tr><td>").append(i + 1)
						.append("</td><td><a href=\"youtube://").append(id)
						.append("\"><img src=\"")
						.append(child(entry, MEDIA, "thumbnail").getAttribute("url"))
						.append("\"/></a></td><td><a href=\"https://m.youtube.com/watch?v=")
						.append(id).append("\">")
						.append(TextUtils.htmlEncode(child(entry, ATOM, "title").getTextContent()))
						.append("</a><br/>Views: ")
						.append(child(entry, YT, "statistics").getAttribute("viewCount"))
						.append("<br/>Rating: ")
						.append(child(entry, GD, "rating").getAttribute("average"))
						.append("</td></tr>");
			}
			return page.append("</table></body></html>").toString();
		} catch (Exception ex) {
			// Network errors, HTTP errors and malformed XML all end here as "", the same result as
			// a feed with no entries.
			return "";
		}
	}

	private static Element child(Element entry, String namespace, String name) {
		return (Element) entry.getElementsByTagNameNS(namespace, name).item(0);
	}
}
