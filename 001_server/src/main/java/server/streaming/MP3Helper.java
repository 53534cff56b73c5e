package server.streaming;

import common.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.mp3.MP3File;

/**<p>This class helps to allow streaming mp3 files.
 * 
 * <p>To do that properly, the only clean solution is to
 * wrap your streamed mp3 in the AudioFormat you wanna use.
 * 
 * <p /><q><i>Because there's no way to tell the decoder how much data it expects or
 * knows you are at the end of the file/stream. A straight MP3 stream
 * doesn't have any markers to indicate that it's at the end of the stream - it's meant to continue
 * until the connection is interrupted or until the playback program is closed,
 * so there's really no way to explicitly terminate an MP3 stream properly that I
 * know of.
 * </i></q>
 * 
 */
public final class MP3Helper {
  private MP3Helper() {}
  
  public static final MP3File MP3 = new MP3File();
  static{ Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF); }

  /** returned einen in das Transferformat konvertierten audioInputstream der MP3-File, oder null */
  public static AudioInputStream audioInputStream(final File mp3) {
    FileInputStream fis = null;
    try {
      fis = inputStream(mp3);
      final AudioInputStream in= AudioSystem.getAudioInputStream(fis);
      return AudioSystem.getAudioInputStream(Settings.TRANSFER_FORMAT, in);
    } catch(Exception ignored) {
      try { if(fis != null) fis.close(); } catch(IOException e) { }
      return null;
    }
  }

  /** 'überspringt' den header des Mp3 */
  public static FileInputStream inputStream(final File mp3) throws IOException, InvalidAudioFrameException {
    final long start = MP3.getMP3StartByte(mp3);
    final FileInputStream fis = new FileInputStream(mp3);
    fis.skip(start);
    return fis;
  }
}
