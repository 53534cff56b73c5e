package server.data;

import com.asprise.util.ui.progress.ProgressDialog;

import common.MSSError;
import common.Playlist;
import common.Song;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.basex.core.BaseXException;
import org.basex.core.Context;
import org.basex.core.Prop;
import org.basex.core.proc.Close;
import org.basex.core.proc.CreateFS;
import org.basex.core.proc.DropDB;
import org.basex.core.proc.Open;
import org.basex.data.Data;
import org.basex.query.QueryException;
import org.basex.query.QueryProcessor;
import org.basex.query.item.Item;
import org.basex.query.iter.Iter;
import org.deepfs.fsml.ParserRegistry;
import org.deepfs.util.FSImporter;
import org.jaudiotagger.audio.AudioFile;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import server.data.exceptions.NoDBException;
import server.data.exceptions.PlaylistExistsException;
import server.data.exceptions.PlaylistMissingException;
import server.data.in.BlackHoleParser;
import server.data.in.MP3Parser;

/**
 * Singleton class for acting as convenience API between other classes and BaseX-Storage.
 * This Class implements the Facade design pattern.
 *
 */
public final class MusicStore implements DataManagementInterface, DataRetrievalInterface {

	/** standard context for BaseX */
	private static final Context CTX = new Context();

	/** signleton instance */
	private static MusicStore instance;

	/** store path to mbo for convenience */
	static String mboPath;

	/**
	 * factory for resolving {@link Duration} content in xml
	 */
	private static final DatatypeFactory FACTORY;

	/**
	 * Cache for already created Song objects
	 */
	private final HashMap<String, Song> songCache = new HashMap<>();

	// initialize factory
	static {
		DatatypeFactory f = null;
		try {
			f = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
		}
		FACTORY = f;
	}

	/** constructor (use factory method to instantiate) */
	private MusicStore() throws NoDBException {
		try {
			// open db
			Data d = Open.open(CTX, "MSSData");
			CTX.openDB(d);

			// Read from the database itself, so a reopened store knows its MBO root without setMBO
			// being called.
			mboPath = getMBOPath();
		} catch (Exception e) {
			throw new NoDBException(e);
		}
	}

	/**
	 * Returns root path of the local music bank folder as absolute path
	 *
	 * @return root-path of MBO as string
	 * @throws QueryException
	 * 			if the query fails
	 * @throws IOException
	 * 			if the mbo path can't be resolved reasonably
	 */
	private String getMBOPath() throws QueryException, IOException {
		QueryProcessor qp = new QueryProcessor("data(//deepfs[1]/@backingstore)", CTX);
		// Removes the quotes from the serialized attribute value before the path is made
		// canonical.
		String path = qp.query().toString().replaceAll("\"", "");
		return new File(path).getCanonicalPath();
	}

	/**
	 * Factory. If needed, creates a new instance of the class, else returns the
	 * present instance.
	 *
	 * @return singleton instance, newly constructed
	 * @throws NoDBException
	 * 			if no BaseX database is found.
	 */
	public synchronized static MusicStore getInstance() throws NoDBException {
		// Lazy creation under the class lock. A failed open leaves instance null, so the next call
		// retries.
		if (instance == null) {
			instance = new MusicStore();
		}

		return instance;
	}

	/**
	 * Adds a new playlist to the application.
	 *
	 * <p>This addition shall be persistent.
	 *
	 * @param pl
	 * 			Playlist to add.
	 * @throws PlaylistExistsException
	 * 			if a playlist with the same name already exists.
	 * @throws NoDBException
	 * 			if no BaseX db is found.
	 */
	@Override
	public synchronized void addPlaylist(final Playlist pl) throws PlaylistExistsException, NoDBException {
		// create playlists node if necessary
		exec("let $pl := //playlists "
			+ "where empty($pl) "
			+ "return insert node <playlists/> after //deepfs");

		// The name is checked after the playlists node exists but before anything else is
		// inserted. A rejected name therefore leaves at most an empty playlists element behind.
		if (!playlistNameOK(pl.getName())) {
			throw new PlaylistExistsException();
		}

		// The name is trimmed and escaped the same way here and in playlistExists, so the stored
		// name matches later lookups.
		String name = FSImporter.escape(pl.getName().trim());
		exec("insert node <playlist name='" + name + "'/> as last "
			+ "into //playlists");

		for (Song s : pl) {
			try {
				exec("insert node <song id=\"" + getSongID(s) + "\"/> as last "
						+ "into //playlist[@name='" + name + "']");
			} catch (IOException e) {
				// skip songs whose files can't be resolved in the MBO
			}
		}
	}

	/**
	 * Gets the id of the Song handed in
	 *
	 * @param s Song to look up
	 * @return ID of Song; -1 if ID doesn't exist
	 * @throws IOException if Song hasn't a valid path (e.g. not in MBO)
	 * @throws NoDBException if query fails
	 */
	private int getSongID(Song s) throws IOException, NoDBException {
		String query = "let $id := " + fileToXPath(new File(s.getPath())) + "/@id "
				+ "return if (exists($id)) then data($id) else -1";
		QueryProcessor qp = new QueryProcessor(query, CTX);
		try {
			// The query yields the stored id, or -1 when the file node has no id attribute.
			return (int) qp.query().get(0).itr();
		} catch (Exception e) {
			throw new NoDBException(e);
		}
	}

	/**
	 * Validates a given name for a playlist.
	 *
	 * <p>A playlist name is valid if
	 * <ol>
	 * <li>not blank
	 * <li>unique
	 * <li>not "Most Popular"
	 * </ol>
	 *
	 * @param name
	 * 			name to check
	 * @return <code>trimmed != null && trimmed.length() > 0 && !trimmed.equals("Most Popular") && !playlistExists(name)</code>
	 * @throws NoDBException
	 * 			if no BaseX db is found.
	 */
	@Override
	public synchronized boolean playlistNameOK(String name) throws NoDBException {
		// Throws NullPointerException on a null name, before any database access.
		String trimmed = name.trim();
		if (trimmed != null && trimmed.length() > 0
				&& !trimmed.equals("Most Popular")
				&& !playlistExists(name)) //only check if other conditions have been passed
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks uniqueness of playlist in BaseX
	 *
	 * @param name
	 * 			name to check
	 * @return true if a playlist with that name already exists
	 * @throws NoDBException
	 * 			if no BaseX db is found.
	 */
	private boolean playlistExists(String name) throws NoDBException {
		String query = String.format("exists(//playlist[@name eq '%s'])",
				FSImporter.escape(name.trim()));
		QueryProcessor qp = new QueryProcessor(query, CTX);
		try {
			return qp.iter().get(0).bool();
		} catch (Exception e) {
			throw new NoDBException(e);
		}
	}

	/**
	 * Deletes playlist with the given name from the DataRetrievalInterface.
	 *
	 * <p>Delets a playlist persistently.
	 *
	 * @param name
	 * 			name of the playlist to delete.
	 * @throws NoDBException
	 * 			if no BaseX db is found.
	 */
	@Override
	public synchronized void deletePlaylist(String name) throws NoDBException {
		// Deleting a name that does not exist selects nothing and changes nothing.
		exec("delete node //playlist[@name='" + FSImporter.escape(name) + "']");
	}

	/**
	 * Returns all playlists known by the DatBaseX database,
	 * starting with the "Most Popular" list.
	 *
	 * @return
	 * 			an array with all known playlists
	 * @throws NoDBException
	 * 			if no BaseX db is found.
	 */
	@Override
	public synchronized Playlist[] getPlaylists() throws NoDBException {
		Iter iter;
		try {
			iter = new QueryProcessor("data(//playlist/@name)", CTX).iter();
		} catch (Exception e1) {
			throw new NoDBException(e1);
		}

		ArrayList<Playlist> list = new ArrayList<>();
		// "Most Popular" is always computed and always first. It is never stored, since
		// addPlaylist rejects that name.
		list.add(mostPopular());

		try {
			Item item;
			while ((item = iter.next()) != null) {
				try {
					list.add(getPlaylist((String)item.java()));
				} catch (PlaylistMissingException e) {
					throw new MSSError("Playlist was there but vanished...", e);
				}
			}
		} catch (Exception e) {
			throw new NoDBException(e);
		}
		return list.toArray(new Playlist[list.size()]);
	}

	/**
	 * Reads playlist with the given name from the MusicManagementInterface.
	 *
	 * <p>Note that songs described in the playlist and cannot be
	 * read are not returned.
	 *
	 * @param name
	 * 			name of playlist to load.
	 * @return playlist with the given name
	 * @throws PlaylistMissingException
	 * 			if no playlist with the given name is found.
	 * @throws NoDBException
	 * 			if no BaseX db is found.
	 */
	private Playlist getPlaylist(String name) throws PlaylistMissingException, NoDBException {
		// The reserved name is served from play counts, not from a playlist node.
		if ("Most Popular".equals(name))
			return mostPopular();

		if (!playlistExists(name))
			throw new PlaylistMissingException(name);

		Song[] songs = execSongQuery("for $id in //playlist[@name = '"
				+ FSImporter.escape(name)
				+ "']/song/@id return //file[@id = $id]");

		return new Playlist(name, songs);
	}

	/**
	 * Creates the list of most popular songs controlled by the LibraryManager
	 * @return List of Songs having the highes popularity count
	 * @throws NoDBException if no BaseX db is found.
	 */
	private Playlist mostPopular() throws NoDBException {
		// Adding 0 forces a numeric sort on the counter attribute. basex:random() orders songs
		// with equal counts randomly, and the result is capped at the first 20.
		Song[] songs = execSongQuery("(for $f in //file order by $f/@counter + 0 descending, basex:random() return $f)[position() <= " + "20" + "]");
		return new Playlist("Most Popular", songs);
	}

	/**
	 * Increments popularity count of the given Song.
	 *
	 * <p>A song's popularity count equals the number of times it has been
	 * played.
	 *
	 * @param s
	 * 			the song that was just played.
	 */
	@Override
	public synchronized void notifyPlayed(Song s) {
		// Also locks the class so this cannot interleave with the static setMBO, which replaces
		// mboPath and the shared context. A file that cannot be resolved is silently not counted.
		synchronized (MusicStore.class) { // synchronized just because of MBO
			File f = new File(s.getPath());

			try {
				String query = "let $file := " + fileToXPath(f) + " "
						+ "return if ($file) "
						+ "then replace value of node $file/@counter "
						+ "with ($file/@counter + 1) else ()";

				new QueryProcessor(query, CTX).query();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns xpath to the given local file.
	 *
	 * @param f java file to convert to path
	 * @return xpath to <code>f</code>
	 * @throws IOException
	 * 			if <code>f</code> isn't in MBO.
	 */
	private String fileToXPath(File f) throws IOException {
		if (!f.isFile()) {
			 throw new FileNotFoundException(f + " is not a file.");
		}

		// The canonical form resolves links and "..", so the prefix test against the canonical
		// mboPath compares like with like.
		String path = f.getCanonicalPath();

		if (!path.startsWith(mboPath)) {
			throw new FileNotFoundException(f + " is not in MBO");
		}

		// create path
		String[] steps = path.substring(mboPath.length() + 1)
				.split(File.separatorChar == '\\' ? "\\\\" : File.separator);
		StringBuilder sb = new StringBuilder("//deepfs");

		// Every step but the last is a directory. For example, with root /music the file
		// /music/a/b.mp3 becomes //deepfs/dir[@name = 'a']/file[@name = 'b.mp3'].
		for (int i = 0; i < steps.length - 1; i++) {
			sb.append("/dir[@name = '")
					.append(FSImporter.escape(steps[i]))
					.append("']");
		}

		sb.append("/file[@name = '")
				.append(FSImporter.escape(steps[steps.length - 1]))
				.append("']");

		return sb.toString();
	}

	/** flag to indicate init of parsers */
	private static boolean setMBOInitialized = false;

	/**
	 * Sets initial parser and flags only once
	 */
	private static void initSetMBO() {
		if (setMBOInitialized) {
			return; // do stuff that's to be done only once
		} else {
			// Register all formats using the BlackHoleParser, mp3 using the MP3Parser
			for (String[] parser : new ParserRegistry().availableParsers()) {
				// Only mp3 gets a real parser. Every other registered format, and any unregistered
				// one through the fallback, goes to BlackHoleParser.
				ParserRegistry.register(parser[0], "mp3".equals(parser[0])
						? MP3Parser.class : BlackHoleParser.class);
			}
			ParserRegistry.registerFallback(BlackHoleParser.class);
		}

		// Not thread-safe by itself. It relies on its only caller, setMBO, being static
		// synchronized.
		setMBOInitialized = true; // next time this is to be skipped
	}

	/**
	 * Sets Music Bank Online to the given directory.
	 *
	 * <p>If not already existing, this creates a new database.
	 *
	 * @param dir
	 * 			new music library location.
	 * @param pd
	 * 			the ProgressDialog to display while loading.
	 * 			set it to <code>null</code> if you want the process done
	 * 			without any progress display.
	 * @throws NoDBException
	 * 			if no BaseX db can be found or created.
	 */
	public synchronized static void setMBO(File dir, final ProgressDialog pd)
			throws NoDBException {

		// error if mbo is no dir
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("Can only read directories");
		}

		// store path to mbo for convienience
		 try {
			mboPath = dir.getCanonicalPath();
		} catch (IOException e) {
			throw new NoDBException(e);
		}

		// variable to indicate canceled dialog
		canceled = false;

		// lets PARSe!
		initSetMBO();

		// jaudiotagger is so verbose...
		AudioFile.logger.getParent().setLevel(Level.OFF);

		// create db in BaseX
		// enable index to make fn:contains find partial words
		CTX.prop.set(Prop.FTINDEX, true);
		// Full-text options must be set before CreateFS runs so the index is built with them.
		CTX.prop.set(Prop.WILDCARDS, true);
		CTX.prop.set(Prop.DIACRITICS, true);
		final CreateFS cfs = new CreateFS(mboPath, "MSSData");

		// start thread for observing progress
		Thread prog = null;
		if (pd != null) {
			pd.beginTask("MBO einlesen", 100, true);
			prog = new Thread() {
				@Override
				public void run() {
					boolean isDead = false;

					try {
						sleep(50L);
					} catch (InterruptedException ie) {
						isDead = true;
					}

					while (!isDead && !isInterrupted()) {
						if (pd.isCanceled()) {
							canceled = true;
							cfs.stop();
							pd.finished();
							break;
						}

						try {
							sleep(100L);
							// progress() is taken as a fraction; 0.423 becomes 43 percent.
							pd.worked((int)Math.ceil(100 * cfs.progress()));
							String detail = cfs.detail();
							if (detail != null)
								pd.setTaskName(detail.replace(mboPath + File.separator, ""));
						} catch (InterruptedException e) {
							break; // just in case it happens outside of sleep
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					pd.finished();
				}
			};
			prog.setDaemon(true);
			prog.start();
		}

		// DAS PARSING
		try {
			// A pinned MSSData must be released before CreateFS can rebuild it.
			if (CTX.pinned("MSSData")) {
				CTX.unpin(CTX.data);
			}
			cfs.execute(CTX);

			// Reopens the freshly built database in the shared context that instance methods
			// query.
			new Open("MSSData").execute(CTX);

			// remove all non-audio files
			QueryProcessor qp = new QueryProcessor(
					"delete node //file[@suffix != 'mp3']", CTX);
			// Non-mp3 files must go before the empty-directory pass, otherwise directories holding
			// only other files would survive.
			qp.query();

			// remove all directories with no mp3 files in them (emptyish)
			QueryProcessor qp2 = new QueryProcessor(
					"delete node //dir[empty(.//file)]", CTX);
			try {
				qp2.query();
			} catch (Exception e) {
			}

		} catch (Exception ex) { // too difficult to catch exceptions below
			// if user canceled, the db will already have been closed
			if (canceled)
				return;
			try {
				// A failed build is closed and deleted so a half-created MSSData is not opened
				// later.
				new Close().execute(CTX);
				new DropDB("MSSData").execute(CTX);
			} catch (BaseXException e) {
				// couldn't close/delete DB. seems it wasn't there anyway
			}
			throw new NoDBException("DB couldn't be created", ex);
		} finally {
			// ensure prog-thread end
			if (prog != null)
				prog.interrupt();
		}
	}

	/** user canceled? */
	public static boolean canceled;

	/**
	 * Executes the given XPath Query.
	 *
	 * <p>The Query must return a set of XML file nodes; no additional computation
	 * is done. Attributes will be used read the songs persisted in the database.
	 *
	 * <p>If the query selects any songs that could not be read, these are
	 * not returned. If any attribute exists multiple times in the database,
	 * only one of them is taken over to the song object.
	 *
	 * @param query
	 * 			a valid xPath expression describing a set of songs from the database.
	 * @return
	 * 			any songs described in the query.
	 * @throws NoDBException
	 * 			if no BaseX db is found.
	 */
	private Song[] execSongQuery(String query) throws NoDBException {
		ArrayList<Song> songs = new ArrayList<Song>();
		QueryProcessor qp = new QueryProcessor(query, CTX);
		try {
			Iter iter = qp.iter();
			Item item = null;

			while ((item = iter.next()) != null) {
				Element elem = (Element)item.java();
				String path = elem.getAttribute("path");

				// The cache is keyed by the file's path attribute. A Song that fails to construct
				// is not cached, so it is tried again on the next query.
				if (!songCache.containsKey(path)) {
					HashMap<String, String> atts = new HashMap<String, String>();
					NodeList attNodes = elem.getChildNodes();
					int l = attNodes.getLength();

					for (int i = 0; i < l; i++) {
						Node n = attNodes.item(i);
						String val = n.getTextContent();
						// FACTORY is null if the static initializer failed, and durations are then
						// kept as raw text.
						if (FACTORY != null && n.getNodeName().equals("duration")) {
							try {
								// Durations can hold months or years, so converting to millis
								// needs a start date. Example: PT3M25.4S gives 205400 ms, which
								// rounds to 205 s and formats as "3:25".
								long s = Math.round(
										FACTORY.newDuration(val).getTimeInMillis(Calendar.getInstance())
										/ 1000.0);
								val = String.format("%d:%02d", s / 60, s % 60);
							} catch (IllegalArgumentException iae) {
							}
						}
						// A child element name that repeats overwrites the earlier value, so the
						// last one wins.
						atts.put(n.getNodeName(), val);
					}

					try {
						songCache.put(path, new Song(path, atts));
					} catch (FileNotFoundException fe) {
						continue;
					}
				}
				songs.add(songCache.get(path));
			}
		} catch (Exception e) {
			throw new NoDBException(e);
		}
		return songs.toArray(new Song[songs.size()]);
	}

	/** executes the given query, ignoring its result */
	private void exec(String query) throws NoDBException {
		try {
			new QueryProcessor(query, CTX).query();
		} catch (Exception e) {
			throw new NoDBException(e);
		}
	}

	/** duration as minutes with optional seconds, e.g. "3" or "3:25" */
	private static final Pattern DUR_PATTERN = Pattern.compile(
			"(\\d+)(?::(\\d{1,2}))?");

	/**
	 * Builds one FLWOR query. Free-text tokens are OR-ed prefix matches, each tag filter is a
	 * further predicate (so they AND together), and hits are ordered by full-text score. A
	 * malformed LENGTH returns an empty result instead of throwing.
	 */
	@Override
	public synchronized Song[] search(String query, Map<Song.Tag, String> atts)
			throws NoDBException {

		StringBuilder sb = new StringBuilder("for $f score $s in //file");

		// add general query
		String[] tokens = tokenize(query);
		if (tokens.length > 0) {
			sb.append("[.//text() contains text (");
			for (int i = 0; i < tokens.length; i++) {
				sb.append("'")
					.append(FSImporter.escape(tokens[i]))
					.append(".*'");
				if (i < tokens.length - 1)
					sb.append(" ftor ");
			}
			sb.append(") using wildcards]");
		}

		// add tag queries
		for (Map.Entry<Song.Tag, String> entry : atts.entrySet()) {
			String val = entry.getValue();
			switch (entry.getKey()) {
				case LENGTH:
					Matcher m = DUR_PATTERN.matcher(val);
					if (m.matches()) {
						sb.append("[minutes-from-duration(duration) = ")
								.append(m.group(1));
						String secs = m.group(2);
						// One seconds digit is read as tens: "3:5" matches 3 minutes 50 seconds.
						// "3:25" matches minutes 3 and rounded seconds 25.
						if (secs != null) {
							sb.append(" and round(seconds-from-duration(duration)) = ")
									.append(secs.length() == 1 ? secs + "0" : secs);
						}
						sb.append("]");
					} else {
						// a malformed length finds nothing
						return new Song[]{};
					}
					break;
				default:
					// normal string comparison
					sb.append("[")
							.append(entry.getKey().getKey())
							.append(" contains text '")
							.append(FSImporter.escape(val.trim()))
							.append(".*' using wildcards]");
			}
		}

		sb.append(" order by $s descending return $f");

		return execSongQuery(sb.toString());
	}

	/**
	 * tokenizes string as integrated BaseX FT processor
	 * <br/>(splits it at whitespace)
	 * @param str string to tokenize
	 * @return array of tokens
	 */
	private static String[] tokenize(String str) {
		// Trimming first keeps split from yielding an empty leading token.
		return str.trim().split("\\s+");
	}
}
