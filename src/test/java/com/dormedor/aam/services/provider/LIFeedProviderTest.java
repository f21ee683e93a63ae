/*
 * Runs LIFeedProvider.parse on one inline RSS document and one inline Atom document, then checks
 * fields of the resulting LIFeed and its LIFeedItems. The parse helper encodes each string as
 * UTF-8 and hands the parser a byte stream. The time helper turns each expected UTC instant into
 * epoch milliseconds. Dates are therefore compared as absolute instants, whatever offset the feed
 * wrote them in.
 */
package com.dormedor.aam.services.provider;

import static org.junit.Assert.assertEquals;

import com.dormedor.aam.model.list.feed.LIFeed;
import com.dormedor.aam.model.list.feed.LIFeedItem;

import java.io.ByteArrayInputStream;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feed parser: RSS items and Atom entries, with Media RSS. */
@RunWith(RobolectricTestRunner.class)
public class LIFeedProviderTest {

    /**
     * Every test passes null as parse's second argument.
     */
    private static LIFeed parse(String xml) throws Exception {
        return LIFeedProvider.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
    }

    /**
     * Instant.parse takes ISO-8601 instants, so every expected time below is written in UTC with a
     * trailing Z.
     */
    private static long time(String iso) {
        return Instant.parse(iso).toEpochMilli();
    }

    @Test
    public void rss() throws Exception {
        LIFeed feed = parse("<rss xmlns:media='http://search.yahoo.com/mrss/' xmlns:dc='http://purl.org/dc/elements/1.1/'"
                + " xmlns:content='http://purl.org/rss/1.0/modules/content/'><channel><title>T</title>"
                + "<pubDate>Mon, 14 Dec 2026 09:00:00 +0100</pubDate>"
                + "<item><title>A</title><link>http://x/a</link><description>d</description><content:encoded>c</content:encoded>"
                + "<pubDate>Mon, 14 Dec 2026 08:30:00 +0100</pubDate><category>One</category><category>Two</category><dc:creator>W</dc:creator>"
                + "<media:group><media:content url='http://x/v.mp4' type='video/mp4' duration='95'/><media:thumbnail url='http://x/vt.png'/></media:group>"
                + "<media:content url='http://x/i.png' medium='image'><media:thumbnail url='http://x/it.png'/></media:content>"
                + "<enclosure url='http://x/e.mp3' type='audio/mpeg'/><customItem><columns><team> Bears </team></columns></customItem></item>"
                + "<item><title>B</title><guid>g</guid><dc:date>2026-12-13T10:00:00Z</dc:date><media:thumbnail url='http://x/b.png'/>"
                + "<media:content url='http://x/bi.png' medium='image'/><enclosure url='http://x/b.jpg' type='image/jpeg'/></item>"
                + "</channel></rss>");
        assertEquals("T", feed.getTitle());
        // The channel pubDate of 09:00 at +0100 is 08:00 UTC. The feed date must be shifted by its
        // offset, not read as local time.
        assertEquals(time("2026-12-14T08:00:00Z"), feed.getPubDate().getTime());
        LIFeedItem a = feed.getFeedItems().get(0);
        // no guid: the link; the first category; description and content:encoded
        assertEquals("A|http://x/a|One|W|d|c|Mon, 14 Dec 2026 08:30:00 +0100", a.getTitle() + "|" + a.getGuid() + "|" + a.getCategory()
                + "|" + a.getCreator() + "|" + a.getDescription() + "|" + a.getContent() + "|" + a.getPubDateString());
        // Item A's 08:30 at +0100 becomes 07:30 UTC. getPubDateString, asserted above, still
        // returns the feed's raw text unchanged.
        assertEquals(time("2026-12-14T07:30:00Z"), a.getPubDate().getTime());
        // a medium from the MIME type; the image group's thumbnail, not the video's; the audio enclosure
        assertEquals(2, a.getMediaGroups().size());
        // The duration attribute '95' comes back as the float 95.0, which is why the joined string
        // shows a decimal. The image wins the thumbnail even though the video group lists its own
        // thumbnail first.
        assertEquals("video|http://x/v.mp4|95.0|http://x/it.png|http://x/i.png|http://x/e.mp3", a.getMediaGroups().get(0).getContentMedium()
                + "|" + a.getVideo() + "|" + a.getDuration() + "|" + a.getThumbnail() + "|" + a.getImage() + "|" + a.getAudio());
        // The unknown customItem element is kept as a tree of named children, and the text ' Bears
        // ' comes back trimmed.
        assertEquals("Bears", a.getCustomItem().getChildWithName("columns").getChildWithName("team").getValue());

        LIFeedItem b = feed.getFeedItems().get(1);
        // the item's own thumbnail; an image enclosure is the image; an ISO date
        assertEquals("g|http://x/b.png|http://x/b.jpg|null", b.getGuid() + "|" + b.getThumbnail() + "|" + b.getImage() + "|" + b.getVideo());
        // A dc:date in ISO form stands in for pubDate when the item has none.
        assertEquals(time("2026-12-13T10:00:00Z"), b.getPubDate().getTime());
    }

    @Test
    public void atom() throws Exception {
        // The feed's updated value of 09:00+01:00 is again 08:00 UTC, asserted below.
        LIFeed feed = parse("<feed xmlns='http://www.w3.org/2005/Atom'><title>AT</title><updated>2026-12-14T09:00:00+01:00</updated>"
                + "<entry><title>E</title><id>urn:e</id><link rel='alternate' href='http://x/e'/>"
                + "<link rel='enclosure' type='video/mp4' href='http://x/e.mp4'/><updated>2026-12-14T08:00:00Z</updated>"
                + "<summary>s</summary><content>full</content><author><name>N</name></author><category term='Tech'/></entry></feed>");
        assertEquals("AT", feed.getTitle());
        assertEquals(time("2026-12-14T08:00:00Z"), feed.getPubDate().getTime());
        LIFeedItem e = feed.getFeedItems().get(0);
        // Atom fields map onto the RSS getters. id becomes the guid and the rel='alternate' link
        // becomes the link URL. The video-typed rel='enclosure' link becomes the video. summary
        // becomes the description, content the content, author/name the creator, and category's
        // term attribute the category.
        assertEquals("E|urn:e|http://x/e|http://x/e.mp4|s|full|N|Tech", e.getTitle() + "|" + e.getGuid() + "|" + e.getLinkURL()
                + "|" + e.getVideo() + "|" + e.getDescription() + "|" + e.getContent() + "|" + e.getCreator() + "|" + e.getCategory());
        // The entry's updated element serves as its publication date.
        assertEquals(time("2026-12-14T08:00:00Z"), e.getPubDate().getTime());
    }
}
