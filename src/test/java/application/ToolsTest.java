/*
 * Runs four standalone tools against inputs placed where they look: the .dat reader that writes
 * dtm.txt, which then feeds the combiner, the Oasis script writer, the KMZ template printer and
 * Earth's demo trace. Each test checks the files or printed text the tool leaves behind.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line tools, run in the working directory (inside target/) as their paths are written. */
class ToolsTest {
	@TempDir
	Path dir;

	@Test
	void airbeoSanitizerWritesTheDtmThatTheCombinerReads() throws Exception {
		// This is the fixed absolute path the tool reads, created here if it does not exist.
		Path dat = Path.of("U:/Geophysics/00 - COURSEWORK/2015-S1/GEOP4001 Advanced EM & Potential Field Methods in Geophysics/Airborne Data/2322_1_Final.dat");
		Files.createDirectories(dat.getParent());
		StringBuilder rows = new StringBuilder();
		for (int line : Survey.LINES)
			for (double e : Survey.EASTINGS)
				rows.append(line + " 0 2015 3 12 0.0 55.2 60.1 0.0 " + e + " " + Survey.northing(line) + " 120.5 80.3 " + (e - 350930) + " 1.5\n");
		Files.writeString(dat, rows);
		// Deleted first so the check cannot pass on a file left by an earlier run.
		Files.deleteIfExists(Path.of("dtm.txt"));

		AirbeoSanitizer.main(new String[0]);

		List<String> dtm = Survey.read(Path.of("dtm.txt"));
		assertEquals(List.of("line\teasting\tnorthing\tdtm", "1001.0\t351000.0\t6537600.0\t70.0"), dtm.subList(0, 2));
		assertEquals(1 + 6, dtm.size());
		Survey.write(dir);
		new AirbeoCombiner(dir.toFile(), "dtm.txt", 8, 1);
		// Record 2 transmits from 351150, and the DTM point at or before it is 351100, which gives
		// 170.
		assertTrue(Survey.read(dir.resolve("combined.txt")).get(2).endsWith("\t170.0"));
	}

	@Test
	void lineGenOasisWritesOneScriptPerLineFile() throws Exception {
		Path lines = Path.of(LineGenOasis.IN_PATH);
		Files.createDirectories(lines);
		for (String name : new String[] { "1001.txt", "1002.txt", "allLines.txt" })
			Files.writeString(lines.resolve(name), "dtm\n");

		new LineGenOasis();

		String script = Files.readString(Path.of("C:\\\\AEM\\\\Seed_1\\\\Line 25\\\\\\output.gs"));
		assertTrue(script.contains("\"C:\\AEM\\Seed_1\\Line 25\\1001.txt\""), script);
		assertTrue(script.contains("\"C:\\AEM\\Seed_1\\Line 25\\1002.txt\""), script);
		assertEquals(2, script.split("line 100").length - 1, script);
		assertFalse(script.contains("XXX") || script.contains("allLines"), script);
	}

	@Test
	void exportKmzPrintsTheTemplateOncePerKey() throws Exception {
		// The kmz template is copied in from two directories above the working one.
		Files.copy(Path.of("../../kmz"), Path.of("kmz"), StandardCopyOption.REPLACE_EXISTING);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			exportKMZ.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String kml = printed.toString();
		assertEquals(31, kml.split("<GroundOverlay>").length - 1);
		assertTrue(kml.contains("<name>cond_msei_m__410_0</name>") && kml.contains("<name>cond_msei_m_190_0</name>"));
		assertFalse(kml.contains("REPLACE_THIS_WITH_VALUE"));
	}

	@Test
	void earthMainWritesItsTrace() throws Exception {
		Files.deleteIfExists(Path.of("tst.txt"));
		Earth.main(new String[0]);

		// 100 down to -800 every metre; blank above ground (0) and 100 m below the 300 m of layers
		List<String> rows = Survey.read(Path.of("tst.txt"));
		// There are 901 rows, 100 + 800 + 1, one per metre and no header.
		assertEquals(901, rows.size());
		assertEquals("0.0\t0.0\t0.0\t1.0\t10.0\t*\t*\t*\t*\t*", rows.get(99));
		// The fifth column is ten times the elevation, and 0.5 is the reciprocal of the 2.0 in the
		// sixth.
		assertEquals("0.0\t0.0\t0.0\t-60.0\t-600.0\t2.0\t0.5\t500.0\t1.0\t1.0", rows.get(160));
		assertTrue(rows.get(500).startsWith("0.0\t0.0\t0.0\t-400.0\t-4000.0\t6.0"));
		assertTrue(rows.get(501).endsWith("*"));
	}
}
