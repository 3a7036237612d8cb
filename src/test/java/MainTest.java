/*
 * Runs console scripts through the stubs server and checks the chat that the ping command sends.
 * The @Before step deletes plugins/Ping/config.yml so each test starts with no saved config,
 * unless the test writes one itself. run feeds the script to System.in and captures System.out
 * around Server.main, restoring only the output stream.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;

import stubs.Server;

public class MainTest {
	private final Path config = Path.of("plugins/Ping/config.yml");

	@Before
	public void deleteConfig() throws Exception {
		Files.deleteIfExists(config);
	}

	// What the stand-in server prints for these console lines.
	private static String run(String... lines) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// With no "stop" line, the server loop ends when the input runs out and still calls
		// onDisable.
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			Server.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void pingAveragesReadingsWithCurrentPing() throws Exception {
		// Red expects 50, the mean of the 40 ms it had during 30 ticks and the current 60. Blue
		// has had no ticks since joining, so it expects its own current 70.
		assertEquals("[red] \u00a7aYour latency is 50 ms\n[blue] \u00a7aYour latency is 70 ms\n"
				+ "\u00a74You need to be a player\n",
				run("join red 40", "tick 30", "lag red 60", "as red ping", "join blue 70", "as blue ping", "ping"));
	}

	@Test
	public void realLatencyAnswersCurrentPing() throws Exception {
		Files.createDirectories(config.getParent());
		Files.writeString(config, "real-latency: true\nlatency-message: '{0}'\n");
		// With real-latency on, the current 60 is sent as it is through the '{0}' message, and the
		// earlier 40 plays no part.
		assertEquals("[red] 60\n", run("join red 40", "tick 30", "lag red 60", "as red ping"));
	}

	@Test
	public void pingOtherPlayer() throws Exception {
		// BLUE finds blue because the stubs look player names up ignoring case.
		assertEquals("[red] \u00a7ablue's latency is 80 ms\n[red] \u00a74Target is not online\n",
				run("join red 40", "join blue 80", "tick 30", "as red ping BLUE", "as red ping green"));
	}

	@Test
	public void quitDropsReadingsAndTimers() throws Exception {
		// Blue rejoins at 90 and the answer is 90, so none of its 80 ms readings survive the quit.
		assertEquals("[red] \u00a74Target is not online\n[red] \u00a7ablue's latency is 90 ms\n",
				run("join red 40", "join blue 80", "tick 30", "quit blue", "tick 30", "as red ping blue",
						"join blue 90", "as red ping blue"));
	}

	@Test
	public void helpForTooManyWordsAndConsoleTarget() throws Exception {
		assertEquals("[red] \u00a7cUsage: /ping [player]\nUsage: /ping [player]\n",
				run("join red 40", "as red ping a b", "ping red"));
	}

	@Test
	public void reloadCancelsTimers() throws Exception {
		assertEquals("[red] \u00a74Please re-log\n[red] \u00a74Target must re-log\n",
				run("join red 40", "tick 30", "reload", "tick 30", "as red ping", "as red ping red"));
	}

	@Test
	public void readingsAreClearedEvery600Ticks() throws Exception {
		// The 40 ms readings from the first 600 ticks are gone, so only 80 ms ones remain to
		// average.
		assertEquals("[red] \u00a7aYour latency is 80 ms\n",
				run("join red 40", "tick 600", "lag red 80", "tick 50", "as red ping"));
	}
}
