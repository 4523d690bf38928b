/*
 * Drives the Sanitizer window on the JavaFX thread through Fx. Each test starts with no settings
 * file, sets fields or fires buttons, and then checks the saved sanitizer.properties, the output
 * pane and the files written into a temp folder. Execute works on a worker thread, so tests poll
 * the output pane for a closing message. Settings reach the file before the parameters are
 * checked.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Callable;

import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SanitizerTest {
	/**
	 * The path is relative, so the settings live in the working directory and every test shares
	 * them, which is why each test deletes them first.
	 */
	static final Path PROPS = Path.of("sanitizer.properties");
	/**
	 * Captured for each test instance before start routes System.out into the output pane, so
	 * close can put both streams back.
	 */
	final PrintStream out = System.out, err = System.err;
	@TempDir
	Path dir;
	Sanitizer app;
	Stage stage;

	@BeforeEach
	void noSettings() throws Exception {
		Files.deleteIfExists(PROPS);
	}

	@AfterEach
	void close() throws Exception {
		System.setOut(out);
		System.setErr(err);
		// The stage is hidden on the JavaFX thread, and the toolkit stays up for the next test.
		if (stage != null)
			Fx.call(() -> { stage.hide(); return null; });
	}

	void start() throws Exception {
		// The window is built and started on the JavaFX thread, as its controls require.
		stage = Fx.call(() -> {
			Stage s = new Stage();
			app = new Sanitizer();
			app.start(s);
			return s;
		});
	}

	String output() throws Exception {
		// The first node with the text-area style class is taken as the output pane.
		return Fx.call(() -> ((TextArea) stage.getScene().lookup(".text-area")).getText());
	}

	/** Waits until the output pane holds this text, as the worker thread prints it. */
	void awaitOutput(String text) throws Exception {
		// Polls every 100 ms, and after 60 seconds the assertion fails with the pane's text as its
		// message.
		for (long end = System.currentTimeMillis() + 60000; !output().contains(text); Thread.sleep(100))
			assertTrue(System.currentTimeMillis() < end, output());
	}

	static Properties saved() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(PROPS.toFile())) {
			p.load(in);
		}
		return p;
	}

	/** Survey in dir, chosen in the window with Combine INV and Enable Lines checked. */
	void chooseSurvey(String nth) throws Exception {
		Path dtm = Survey.write(dir);
		Fx.call((Callable<Void>) () -> {
			app.directory.setText(dir + "/");
			app.dtmFile.setText(dtm.toString());
			app.nthText.setText(nth);
			app.enableCombine.setSelected(true);
			app.enableExportStations.setSelected(false);
			app.enableLines.setSelected(true);
			app.enableGrids.setSelected(false);
			app.enableSEG3D.setSelected(false);
			return null;
		});
	}

	@Test
	void startShowsTheWindowAndPrintsToItsOutputPane() throws Exception {
		start();
		System.out.println("printed after start");
		assertTrue(Fx.call(stage::isShowing));
		assertEquals(Sanitizer.FULL_TITLE, Fx.call(stage::getTitle));
		assertTrue(output().contains("printed after start"), output());
	}

	@Test
	void settingsLoadOnStartAndExecuteSavesThem() throws Exception {
		Properties p = new Properties();
		p.setProperty("directory", dir + "/");
		p.setProperty("noise", "5.5");
		p.setProperty("nth", "3.7");
		p.setProperty("combine", "false");
		p.setProperty("export.lines", "true");
		try (FileOutputStream o = new FileOutputStream(PROPS.toFile())) {
			p.store(o, null);
		}
		start();
		assertEquals("5.5", Fx.call(app.noiseThresholdText::getText));
		// The stored 3.7 comes back as 3, while dtmfile, absent from the file, keeps its default.
		assertEquals("3", Fx.call(app.nthText::getText));
		assertEquals("./dtm.txt", Fx.call(app.dtmFile::getText));
		assertFalse(Fx.call(app.enableCombine::isSelected));
		assertTrue(Fx.call(app.enableLines::isSelected));
		assertTrue(Fx.call(app.enableGrids::isSelected));

		Fx.call((Callable<Void>) () -> {
			app.noiseThresholdText.setText("6.5");
			app.enableLines.setSelected(false);
			app.enableGrids.setSelected(false);
			app.enableExportStations.setSelected(false);
			app.enableSEG3D.setSelected(false);
			// The saved file is read right after fire returns, with no wait for output.
			app.execute.fire();
			return null;
		});
		assertEquals("6.5", saved().getProperty("noise"));
		assertEquals("3", saved().getProperty("nth"));
		assertEquals("false", saved().getProperty("export.lines"));
		assertEquals(dir + "/", saved().getProperty("directory"));
	}

	@Test
	void firstStartCreatesTheSettingsFromTheFields() throws Exception {
		start();
		// With no settings file, start writes out the field defaults at once.
		assertEquals("./dtm.txt", saved().getProperty("dtmfile"));
		assertEquals("8.0", saved().getProperty("noise"));
		assertEquals("./", saved().getProperty("directory"));
	}

	@Test
	void executeCombinesAndExportsLines() throws Exception {
		start();
		chooseSurvey("1");
		Fx.call(() -> { app.execute.fire(); return null; });
		awaitOutput("...Exported!");
		// All six records have rms 1, below the default noise of 8, so all of them are combined.
		assertEquals(1 + 6, Survey.read(dir.resolve("combined.txt")).size());
		assertTrue(Files.exists(dir.resolve("lines/1001.txt")));
		assertTrue(Files.exists(dir.resolve("lines/1002.txt")));
	}

	@Test
	void executeStopsAtAFractionalNthAfterSaving() throws Exception {
		start();
		chooseSurvey("2.5");
		Fx.call(() -> {
			try {
				// Fire rethrows the NumberFormatException from parsing 2.5, and catching it lets
				// Fx.call return normally.
				app.execute.fire();
			} catch (NumberFormatException expected) {
			}
			return null;
		});
		assertEquals("2.5", saved().getProperty("nth"));
		assertFalse(output().contains("..Parameters ok!"));
		assertFalse(Files.exists(dir.resolve("combined.txt")));
	}

	@Test
	void automaticExtentsCombinesTheChosenFolder() throws Exception {
		start();
		chooseSurvey("1");
		Fx.call(() -> { app.automaticExtents.fire(); return null; });
		// This is checked without any wait, so the combine finishes before fire returns.
		assertEquals(1 + 6, Survey.read(dir.resolve("combined.txt")).size());
	}
}
