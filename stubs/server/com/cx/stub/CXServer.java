package com.cx.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the CX content server, on localhost:8089 (the app's app.xml points there). It serves
 * the files under stubs/server/cx: RSS feeds page by page (/feeds/news.xml?page=2 is
 * feeds/news-2.xml; a page that does not exist is a 404), images, the video, HTML pages and a
 * newer app.xml for the remote config update; /search?q=... answers an RSS feed of the news and
 * opinion items whose title or description contains the query.
 */
public class CXServer extends Dispatcher {

	public static final int PORT = 8089;

	private static final String[] SEARCHED_FEEDS = { "news", "opinion" };

	public static MockWebServer start() throws IOException {
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new CXServer());
		server.start(PORT);
		return server;
	}

	@Override
	public MockResponse dispatch(RecordedRequest request) {
		HttpUrl url = request.getRequestUrl();
		String path = url.encodedPath();
		try {
			if (path.equals("/search")) {
				return new MockResponse().setHeader("Content-Type", "application/rss+xml; charset=utf-8")
						.setBody(search(url.queryParameter("q")));
			}
			String file = path.substring(1);
			if (path.startsWith("/feeds/") && path.endsWith(".xml")) {
				String page = url.queryParameter("page");
				file = file.replace(".xml", "-" + (page != null ? page : "1") + ".xml");
			}
			byte[] data = read(file);
			if (data == null) {
				return new MockResponse().setResponseCode(404);
			}
			return new MockResponse().setHeader("Content-Type", contentType(file)).setBody(new Buffer().write(data));
		} catch (Exception e) {
			return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
		}
	}

	/** Every page of the searched feeds, with only the items that contain the query */
	private String search(String query) throws Exception {
		String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
		Document result = null;
		Element channel = null;
		for (String feed : SEARCHED_FEEDS) {
			byte[] data;
			for (int page = 1; (data = read("feeds/" + feed + "-" + page + ".xml")) != null; page++) {
				Document doc = parse(data);
				if (result == null) {
					result = doc;
					channel = (Element) doc.getElementsByTagName("channel").item(0);
					channel.getElementsByTagName("title").item(0).setTextContent("Search: " + query);
				}
				NodeList items = doc.getElementsByTagName("item");
				for (int i = items.getLength() - 1; i >= 0; i--) {
					Node item = items.item(i);
					boolean match = text(item, "title").contains(q) || text(item, "description").contains(q);
					if (doc == result && !match) {
						channel.removeChild(item);
					} else if (doc != result && match) {
						channel.appendChild(result.importNode(item, true));
					}
				}
			}
		}
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(result), new StreamResult(out));
		return out.toString();
	}

	private static String text(Node item, String name) {
		NodeList nodes = ((Element) item).getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().toLowerCase(Locale.ROOT) : "";
	}

	private static Document parse(byte[] data) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
	}

	/** A data file under stubs/server/cx (on the test class path), or null */
	private static byte[] read(String file) throws IOException {
		InputStream in = CXServer.class.getResourceAsStream("/cx/" + file);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String contentType(String file) {
		return file.endsWith(".png") ? "image/png"
				: file.endsWith(".mp4") ? "video/mp4"
				: file.endsWith(".html") ? "text/html; charset=utf-8"
				: "application/xml; charset=utf-8";
	}
}
