package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import server.data.MusicStore;
import server.data.exceptions.NoDBException;

/**
 * Test music: the mp3 folder of the test resources, read as music base folder.
 */
public final class TestData {
	private TestData() {}

	/**
	 * Copies the test music folder to target/music and reads it as the music base folder.
	 * @return the music base folder
	 * @throws IOException if copying fails
	 * @throws NoDBException if reading fails
	 */
	public static synchronized File readMBO() throws IOException, NoDBException {
		final Path src = Paths.get("src/test/resources/music"), dst = Paths.get("target/music");
		try(Stream<Path> files = Files.walk(src)) {
			for(Path p : (Iterable<Path>) files::iterator) {
				final Path t = dst.resolve(src.relativize(p).toString());
				if(Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		final File dir = dst.toFile();
		MusicStore.setMBO(dir, null);
		return dir;
	}
}
