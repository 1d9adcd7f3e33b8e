// Stand-in for the video data feed, which can't be had here: a small HTTP server on
// this machine that answers the top-rated standard feeds that DomFeedParser.generatePage
// asks for (.../top_rated[_Category]?time=today|this_week|this_month|all_time&max-results=N)
// in Atom, from the videos of a data file. The data file holds one video a line,
// tab-separated: id, title, category, upload time in hours before now, rating, views.
package videofeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFeedServer implements HttpHandler {

	private static final Map<String, Double> WINDOW_HOURS = Map.of("today", 24.0,
			"this_week", 24.0 * 7, "this_month", 24.0 * 30, "all_time", Double.MAX_VALUE);

	private final File data;

	private VideoFeedServer(File data) {
		this.data = data;
	}

	// starts the feed on a free port of 127.0.0.1; its standard feeds are at
	// http://127.0.0.1:PORT/feeds/api/standardfeeds
	public static HttpServer start(File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feeds/api/standardfeeds/", new VideoFeedServer(data));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String feed = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(eq == -1 ? pair : pair.substring(0, eq), eq == -1 ? "" : pair.substring(eq + 1));
		}
		Double hours = WINDOW_HOURS.get(query.getOrDefault("time", "all_time"));
		if (!feed.startsWith("top_rated") || hours == null) {
			exchange.sendResponseHeaders(feed.startsWith("top_rated") ? 400 : 404, -1);
			exchange.close();
			return;
		}
		String category = feed.startsWith("top_rated_") ? feed.substring("top_rated_".length()) : null;
		// Any max-results value is taken here, whereas the YouTube data API refused values above
		// 50.
		int max = Integer.parseInt(query.getOrDefault("max-results", "25"));

		List<String[]> videos = new ArrayList<>();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] video = line.split("\t");
			if (video.length == 6 && (category == null || category.equals(video[2]))
					&& Double.parseDouble(video[3]) <= hours) {
				videos.add(video);
			}
		}
		videos.sort(Comparator.comparingDouble((String[] video) -> Double.parseDouble(video[4])).reversed());

		StringBuilder atom = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
				+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
				+ " xmlns:yt='http://gdata.youtube.com/schemas/2007' xmlns:gd='http://schemas.google.com/g/2005'>"
				+ "<title>Top Rated</title>");
		for (String[] video : videos.subList(0, Math.min(max, videos.size()))) {
			atom.append("<entry><title>").append(escape(video[1])).append("</title><media:group>")
					.append("<media:thumbnail url='http://i.ytimg.com/vi/").append(escape(video[0]))
					.append("/default.jpg'/><yt:videoid>").append(escape(video[0]))
					.append("</yt:videoid></media:group><gd:rating average='").append(video[4])
					.append("'/><yt:statistics viewCount='").append(video[5]).append("'/></entry>");
		}
		byte[] body = atom.append("</feed>").toString().getBytes(StandardCharsets.UTF_8);

		exchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
	}
}
