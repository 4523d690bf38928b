/*
 * Runs the combiner on the small survey from Survey and reads back combined.txt. It checks that
 * records at or above the noise setting are dropped, that the last argument keeps every nth
 * record, and where channels, errors, layer conductivity and the DTM land in each tab-separated
 * row.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AirbeoCombinerTest {
	@TempDir
	Path dir;

	@Test
	void combinesKeptRecordsWithTheirChannelsAndDtm() throws Exception {
		Path dtm = Survey.write(dir, 1.0, 9.0, 2.0, 8.0);
		new AirbeoCombiner(dir.toFile(), dtm.toString(), 8, 1);

		List<String> rows = Survey.read(dir.resolve("combined.txt"));
		List<String> header = List.of(rows.get(0).split("\t"));
		assertEquals("rms", header.get(0));
		assertEquals("dtm", header.get(header.size() - 1));
		// rms 9 and 8 are not below the noise setting 8
		assertEquals(1 + 4, rows.size());
		String[] first = rows.get(1).split("\t");
		assertEquals(header.size(), first.length);
		assertEquals("1.0", first[0]);
		assertEquals("40.0", first[first.length - 1]);
		// Each record's CHX, CHY and CHZ pairs hold 11 12, 21 22 and 31 32, and its first WEY
		// value is 3.
		assertEquals("11.0", first[header.indexOf("ch001_x")]);
		assertEquals("22.0", first[header.indexOf("ch002_y")]);
		assertEquals("31.0", first[header.indexOf("ch001_z")]);
		assertEquals("3.0", first[header.indexOf("ch_err001_y")]);
		// 10 mS/m is the first layer's 100 ohm m inverted: 1000 / 100.
		assertEquals("10.0", first[header.indexOf("l_1_cond_ms")]);
		// Record 2, with rms 9, is dropped, so the second row is record 3, with rms 2.
		assertTrue(rows.get(2).startsWith("2.0\t"), rows.get(2));
		// station 351250 takes the DTM point at or before it: 351200 of its line
		assertTrue(rows.get(2).endsWith("\t42.0"), rows.get(2));
	}

	@Test
	void skipKeepsEveryOtherRecord() throws Exception {
		Path dtm = Survey.write(dir);
		new AirbeoCombiner(dir.toFile(), dtm.toString(), 8, 2);

		List<String> rows = Survey.read(dir.resolve("combined.txt"));
		assertEquals(1 + 3, rows.size());
		assertTrue(rows.get(2).contains("\t1001.0\t3.0\t"), rows.get(2));
	}
}
