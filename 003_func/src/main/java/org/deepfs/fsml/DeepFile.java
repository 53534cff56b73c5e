package org.deepfs.fsml;

import static org.basex.util.Token.*;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file being read by a parser: its channel, its metadata and its file-system attributes.
 */
public final class DeepFile {
  /** Channel of the file. */
  private final BufferedFileChannel bfc;
  /** Size of the file. */
  private final long size;
  /** Metadata values, by element in the order they were first added. */
  private final LinkedHashMap<MetaElem, ArrayList<String>> meta = new LinkedHashMap<>();
  /** File-system attributes. */
  private final Atts fsAtts = new Atts();
  /** Whether the metadata extraction is finished. */
  private boolean finished;

  /**
   * Constructor for a whole file.
   * @param f file
   */
  public DeepFile(final File f) {
    bfc = new BufferedFileChannel(f);
    size = f.length();
  }

  /**
   * Returns the channel of the file.
   * @return channel
   */
  public BufferedFileChannel getBufferedFileChannel() {
    return bfc;
  }

  /**
   * Returns the offset of the read part in the file (always the whole file).
   * @return offset
   */
  public long getOffset() {
    return 0;
  }

  /**
   * Returns the size of the read part.
   * @return size
   */
  public long getSize() {
    return size;
  }

  /**
   * Returns the metadata.
   * @return metadata values by element
   */
  public Map<MetaElem, ArrayList<String>> getMeta() {
    return meta;
  }

  /**
   * Adds a metadata text.
   * @param e element
   * @param value value
   */
  public void addMeta(final MetaElem e, final String value) {
    if(finished) throw new IllegalStateException("Metadata extraction is finished.");
    meta.computeIfAbsent(e, k -> new ArrayList<>()).add(value);
  }

  /**
   * Adds a metadata number.
   * @param e element
   * @param value value
   */
  public void addMeta(final MetaElem e, final int value) {
    addMeta(e, Integer.toString(value));
  }

  /** Ends the metadata extraction: no more metadata may be added. */
  public void finishMetaExtraction() {
    finished = true;
  }

  /**
   * Returns the file-system attributes.
   * @return attributes
   */
  public Atts getFSAtts() {
    return fsAtts;
  }

  /** Attributes, in the order they were added. */
  public static final class Atts {
    /** Values by name. */
    private final LinkedHashMap<String, String> map = new LinkedHashMap<>();

    /**
     * Adds an attribute.
     * @param name name
     * @param value value
     */
    public void add(final byte[] name, final byte[] value) {
      map.put(string(name), string(value));
    }

    /**
     * Returns the attributes.
     * @return values by name
     */
    public Map<String, String> map() {
      return map;
    }
  }
}
