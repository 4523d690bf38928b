package application;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AirbeoEarthCreatorTest {
	@TempDir
	Path dir;
	String d, dtm;

	@BeforeEach
	void combine() throws Exception {
		Survey.combine(dir);
		d = dir + "/";
		dtm = dir.resolve("dtm.txt").toString();
	}

	/** Runs mode with dz 10, bid 50, max 100, min -200, dx 50, dy 50, dzVolume 20, nth, nthLine 1. */
	void run(int mode, int nth) throws Exception {
		new AirbeoEarthCreator(d, dtm, mode, 10, 50, 100, -200, 50, 50, 20, nth, 1);
	}

	/** The columns of the first station's row at this depth, in lines/1001.txt. */
	String[] row(double depth) throws Exception {
		for (String r : Survey.read(dir.resolve("lines/1001.txt")))
			if (r.split("\t")[3].equals("" + depth))
				return r.split("\t");
		throw new AssertionError("no row at " + depth);
	}

	@Test
	void commandWritesLinesWithoutDtm() throws Exception {
		AirbeoEarthCreator.main(new String[] { d, dtm, "1", "10" });

		// 0 down to 100 m below the 30 m layer, every 10 m: 14 rows for each of 3 stations
		assertEquals(1 + 3 * 14, Survey.read(dir.resolve("lines/1001.txt")).size());
		assertEquals(2 * (1 + 3 * 14), Survey.read(dir.resolve("lines/allLines.txt")).size());
		assertEquals("100.0", row(-30)[5]);
		assertEquals("20.0", row(-40)[5]);
	}

	@Test
	void wrongParameterCountPrintsUsageAndWritesNothing() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			AirbeoEarthCreator.main(new String[] { d, dtm, "2", "1", "100", "300", "-400" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("Example : 1 100 300 -400"), printed.toString());
		assertFalse(Files.exists(dir.resolve("lines")));
	}

	@Test
	void lineDtmBlanksAboveGroundAndBelowBasement() throws Exception {
		run(AirbeoEarthCreator.LINE_DTM, 1);

		// 100 down to -200 every 10 m for each station
		assertEquals(1 + 3 * 31, Survey.read(dir.resolve("lines/1001.txt")).size());
		// one header, then the rows of both lines
		assertEquals(1 + 2 * 3 * 31, Survey.read(dir.resolve("lines/allLines.txt")).size());
		// ground at 40, the 100 ohm m layer down to 10, then 20 ohm m, blanked 50 m below 10
		assertEquals("*", row(50)[5]);
		assertArrayEquals(new String[] { "100.0", "0.01" }, Arrays.copyOfRange(row(20), 5, 7));
		assertArrayEquals(new String[] { "20.0", "0.05" }, Arrays.copyOfRange(row(0), 5, 7));
		assertEquals("20.0", row(-40)[5]);
		assertEquals("*", row(-50)[5]);
	}

	@Test
	void gridWritesOneRowPerStation() throws Exception {
		run(AirbeoEarthCreator.GRID, 1);

		List<String> rows = Survey.read(dir.resolve("grids/elevations.txt"));
		assertEquals(1 + 6, rows.size());
		int column = Arrays.asList(rows.get(0).split("\t")).indexOf("res_ohm_m_20.0");
		assertEquals("100.0", rows.get(1).split("\t")[column]);
	}

	@Test
	void volumeWritesOneTracePerGridNode() throws Exception {
		run(AirbeoEarthCreator.VOLUME_SIMPLE_ASCII_3D, 1);

		for (String name : new String[] { "resistivity_ohm_m", "conductivity_mS_m", "resistivity_importance", "thickness_importance" }) {
			List<String> rows = Survey.read(dir.resolve("volumes/" + name + ".txt"));
			assertEquals("-100.0 20.0 16", rows.get(0));
			// eastings 350900 to 351300 and northings 6537500 to 6537900, every 50 m
			assertEquals(1 + 9 * 9, rows.size(), name);
			assertEquals(2 + 16, rows.get(1).split(" ").length);
		}
		// between the two lines, at elevation 20, inside the 100 ohm m layer of both
		assertEquals(100.0, resistivityAt20(Survey.read(dir.resolve("volumes/resistivity_ohm_m.txt")), "351100 6537700 "), 1e-9);
	}

	@Test
	void volumeInterpolatesFromTheNearestStationsAndLines() throws Exception {
		// a line 1003, 200 m north of 1002, and the stations at easting 351250 with 300 ohm m on top
		Path combined = dir.resolve("combined.txt");
		List<String> rows = new ArrayList<String>(Survey.read(combined));
		for (String r : Survey.read(combined))
			if (r.contains("\t1002.0\t"))
				rows.add(r.replace("\t1002.0\t", "\t1003.0\t").replace("\t6537800.0\t", "\t6538000.0\t"));
		for (int i = 1; i < rows.size(); i++)
			if (rows.get(i).contains("\t1003.0\t") || rows.get(i).contains("\t351250.0\t"))
				rows.set(i, rows.get(i).replaceFirst("^([^\t]*\t[^\t]*\t)100.0\t", "$1300.0\t"));
		Files.write(combined, rows);
		new AirbeoEarthCreator(d, dtm, AirbeoEarthCreator.VOLUME_SIMPLE_ASCII_3D, 10, 50, 100, -200, 10, 20, 20, 1, 1);

		List<String> traces = Survey.read(dir.resolve("volumes/resistivity_ohm_m.txt"));
		// 20 m west of the 300 ohm m stations, on line 1001: those stations, not the ones 180 m away
		assertEquals(300.0, resistivityAt20(traces, "351230 6537600 "), 1e-9);
		// 120 m north of line 1001: lines 1002 (80 m), 1001 (120 m) and 1003 (280 m), weighted 1 - d / 480
		assertEquals(100 + 200 * (1 - 280 / 480.0) / 2, resistivityAt20(traces, "351150 6537720 "), 1e-9);
	}

	static double resistivityAt20(List<String> traces, String node) {
		String trace = traces.stream().filter(r -> r.startsWith(node)).findFirst().get();
		return Double.parseDouble(trace.split(" ")[2 + 4]);
	}

	@Test
	void decaysDrawOnePngPerKeptStation() throws Exception {
		run(AirbeoEarthCreator.EXPORT_DECAYS, 2);

		String[] names = { "L00001001_0351050_6537600_000040.png", "L00001001_0351250_6537600_000042.png",
				"L00001002_0351150_6537800_000041.png" };
		File details = dir.resolve("details").toFile();
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
			if (Arrays.stream(names).allMatch(n -> new File(details, n).exists()))
				break;
			Thread.sleep(200);
		}
		Fx.call(() -> null); // the PNG being written when it appeared is complete after this
		String[] written = details.list();
		Arrays.sort(written);
		assertArrayEquals(names, written);
		assertNotNull(ImageIO.read(new File(details, names[0])));
	}
}
