package server.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import common.Song;
import common.Song.Tag;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import server.TestData;

/**
 * Reading a music base folder, searching it and counting plays, through the MusicStore.
 */
public class MusicStoreTest {
	/** the store */
	private static MusicStore store;

	/** Reads the test music. */
	@BeforeClass
	public static void read() throws Exception {
		TestData.readMBO();
		store = MusicStore.getInstance();
	}

	/** titles of the songs found */
	private static String[] search(String text, Object... tagTerms) throws Exception {
		final Map<Tag, String> terms = new EnumMap<>(Tag.class);
		for(int i = 0; i < tagTerms.length; i += 2)
			terms.put((Tag) tagTerms[i], (String) tagTerms[i + 1]);
		return titles(store.search(text, terms));
	}

	/** titles of songs */
	private static String[] titles(Song[] songs) {
		return Arrays.stream(songs).map(s -> s.getTag(Tag.TITLE)).toArray(String[]::new);
	}

	/** Every mp3 becomes a song with its tags and duration; other files are dropped. */
	@Test
	public void importReadsTagsAndDurations() throws Exception {
		final Song[] all = store.search("", new EnumMap<>(Tag.class));
		assertEquals(3, all.length);
		Song morning = null, evening = null;
		for(Song s : all) {
			if(s.getTag(Tag.TITLE).equals("Morning Light")) morning = s;
			if(s.getTag(Tag.TITLE).equals("Evening Rain")) evening = s;
		}
		assertEquals("Anna Berg", morning.getTag(Tag.ARTIST));
		assertEquals("Daybreak", morning.getTag(Tag.ALBUM));
		assertEquals("1", morning.getTag(Tag.TRACK));
		assertEquals("Jazz", morning.getTag(Tag.GENRE));
		assertEquals("2001", morning.getTag(Tag.YEAR));
		assertEquals("0:02", morning.getTag(Tag.LENGTH));
		assertEquals("0:01", evening.getTag(Tag.LENGTH));
		morning.readImage();
		evening.readImage();
		assertNotNull(morning.getCoverArt());
		assertNull(evening.getCoverArt());
	}

	/** Free text matches word prefixes, any word; tag terms must all match. */
	@Test
	public void searchByWordAndTag() throws Exception {
		assertArrayEquals(new String[] { "Morning Light" }, search("morn"));
		assertEquals(2, search("stone evenin").length);
		assertEquals(0, search("orning").length);
		assertArrayEquals(new String[] { "Stone Road" }, search("", Tag.ARTIST, "Carl"));
		assertArrayEquals(new String[] { "Evening Rain" }, search("anna", Tag.TRACK, "2"));
		assertArrayEquals(new String[] { "Stone Road" }, search("", Tag.GENRE, "rock", Tag.YEAR, "1999"));
	}

	/** Length takes minutes, or minutes and seconds; a malformed length finds nothing. */
	@Test
	public void searchByLength() throws Exception {
		assertArrayEquals(new String[] { "Stone Road" }, search("", Tag.LENGTH, "0:03"));
		assertEquals(3, search("", Tag.LENGTH, "0").length);
		assertEquals(0, search("", Tag.LENGTH, "0:3x").length);
	}

	/** A song played more often than the others heads "Most Popular". */
	@Test
	public void notifyPlayedMovesSongToTop() throws Exception {
		int plays = 1;
		for(String title : new String[] { "Evening Rain", "Stone Road" }) {
			final Song s = store.search(title, new EnumMap<>(Tag.class))[0];
			plays++;
			for(int i = 0; i < plays; i++)
				store.notifyPlayed(s);
			final common.Playlist top = store.getPlaylists()[0];
			assertEquals("Most Popular", top.getName());
			assertEquals(3, top.getLength());
			assertEquals(title, top.getSong(0).getTag(Tag.TITLE));
		}
	}
}
