package server.data.in;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.basex.util.Token;
import org.deepfs.fsml.BufferedFileChannel;
import org.deepfs.fsml.DeepFile;
import org.deepfs.fsml.MetaElem;
import org.deepfs.fsml.parsers.IFileParser;
import org.deepfs.fsml.util.ParserUtil;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.reference.GenreTypes;

/**
 * <p> A basic MP3 file recognizer.
 */
public class MP3Parser implements IFileParser {
  /** Counting the parsed files to provide an Id. */
  private static int idCounter;
  /** A mapping of tag-names to MetaElements. */
  private static final HashMap<FieldKey, MetaElem> TAG_NAMES = new HashMap<>();
  /** A parsing pattern for extracting the genre id. */
  private static final Pattern GENRE_PAT = Pattern.compile(".*\\((\\d+)\\).*");

  static {
    // initialize the tag-names mapping
    TAG_NAMES.put(FieldKey.ARTIST, MetaElem.ARTIST);
    TAG_NAMES.put(FieldKey.TITLE,   MetaElem.TITLE);
    TAG_NAMES.put(FieldKey.ALBUM,   MetaElem.ALBUM);
    TAG_NAMES.put(FieldKey.TRACK,   MetaElem.TRACK);
    TAG_NAMES.put(FieldKey.DISC_NO, MetaElem.SET);
    TAG_NAMES.put(FieldKey.GENRE,       MetaElem.GENRE);
    TAG_NAMES.put(FieldKey.COMMENT,     MetaElem.COMMENT);
    TAG_NAMES.put(FieldKey.YEAR,        MetaElem.YEAR);
    TAG_NAMES.put(FieldKey.IS_COMPILATION, MetaElem.ITUNES_COMPILATION);
  }

  @Override
  public boolean check(final DeepFile deepFile) {
    final BufferedFileChannel bfc = deepFile.getBufferedFileChannel();
    final File f = new File(bfc.getFileName());
    if(!f.isFile() || deepFile.getOffset() != 0 || deepFile.getSize() != f.length()) return false;

    // the file signature is not checked
	  return true;
  }

  @Override
  public void extract(final DeepFile deepFile) throws IOException {
    final BufferedFileChannel bfc = deepFile.getBufferedFileChannel();
    final File f = new File(bfc.getFileName());

    // try reading with the JAudioTagger lib, ignoring any kind of exception
    try { readTagsJAudioTagger(deepFile,f); } catch(Exception e) {}

    // if no song details available, create information manually
    final Map<MetaElem,ArrayList<String>> meta = deepFile.getMeta();
    if(!meta.containsKey(MetaElem.TITLE) && !meta.containsKey(MetaElem.ALBUM)) {
      String name = f.getName();
      deepFile.addMeta(MetaElem.TITLE, name.substring(0, name.length()-4));
      deepFile.addMeta(MetaElem.ALBUM, f.getAbsoluteFile().getParentFile().getName());
    }

    deepFile.finishMetaExtraction();
    deepFile.getFSAtts().add(Token.token("path"), Token.token(f.getCanonicalPath()));
    deepFile.getFSAtts().add(Token.token("counter"), Token.ZERO);
    deepFile.getFSAtts().add(Token.token("id"), Token.token(++idCounter));
  }

  /**
   * Read the meta information using the jar library JAudioTagger.
   * This library is also used by the Streaming Server itself.
   * @param deepFile the file containing the indexer's meta information
   * @param f the handle of the file on the file system.
   * @throws Exception any exception caused by JAudioTagger
   */
  private void readTagsJAudioTagger(final DeepFile deepFile, final File f) throws Exception {
    final MP3File mp3 = new MP3File(f, MP3File.LOAD_ALL, true);

    // Read basic file information from the General container.
    final MP3AudioHeader header = mp3.getMP3AudioHeader();

    deepFile.addMeta(MetaElem.BITRATE_KBIT, (int)header.getBitRateAsNumber());
    deepFile.addMeta(MetaElem.SAMPLE_RATE, header.getSampleRateAsNumber());
    deepFile.addMeta(MetaElem.DURATION,
        ParserUtil.convertMsDuration((int)Math.round(header.getPreciseTrackLength() * 1000)));
    final String encoder = header.getEncoder();
    if(!encoder.isEmpty())
      deepFile.addMeta(MetaElem.ENCODER, encoder);

    final ID3v1Tag id3v1 = mp3.getID3v1Tag();
    final AbstractID3v2Tag id3v2 = mp3.getID3v2Tag();

    for(final Map.Entry<FieldKey,MetaElem> e : TAG_NAMES.entrySet()) {
      String val = null;

      // first search in the ID3v2Tag
      if(id3v2 != null) {
        val = id3v2.getFirst(e.getKey());
        if(val != null && e.getValue() == MetaElem.GENRE) {
          // Deal with the encoded, id-coded genre designation
          final Matcher m = GENRE_PAT.matcher(val);
          if(m.matches()) {
            // replace the id with the related genre name
            final String genre = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(m.group(1)));
            if(genre != null) val = genre;
          }
        }
      // secondly, search in the ID3v1Tag
      } else if(id3v1 != null)
        // the GENRE tag-name is an exception - so handle it first
        if(e.getValue() == MetaElem.GENRE) val = id3v1.getFirstGenre();
        else {
          try { val = id3v1.getFirst(e.getKey()); }
          catch(final UnsupportedOperationException ex) { /* not implemented */ }
        }
      // if no tag found, continue
      if(val == null || val.isEmpty()) continue;

      // some meta information needs to be integer-typed *shrug*
      if(e.getValue().getType().num){
        try { deepFile.addMeta(e.getValue(), Integer.parseInt(val)); }
        catch(final NumberFormatException ex) { /* not an integer, skipped */ }
      } else if(e.getValue() == MetaElem.YEAR) {
        try { deepFile.addMeta(e.getValue(), ParserUtil.convertYear(Integer.parseInt(val))); }
        catch(final NumberFormatException ex) { /* not an integer, skipped */ }
      // finally, do add the meta information to the file in the index
      } else deepFile.addMeta(e.getValue(), val);
    }
  }

  @Override
  public void propagate(final DeepFile deepFile) {
    throw new UnsupportedOperationException();
  }
}
