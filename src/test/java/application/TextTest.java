package application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TextTest {
	@Test
	void splitPullsNumbersOutOfText() {
		assertEquals(List.of(1.04, 0.01), Text.split(" PERCENT_RMS_ERROR:     1.04   RSVT:   0.010"));
		// a digit next to letters is a number; a lone E is dropped
		assertEquals(List.of(1.0, -0.002, 1e9), Text.split("LAYER1 -2e-3\t1E9"));
		assertEquals(List.of(1.0, 2.5), Text.split("1\tx\t2.5", "\t"));
		assertEquals(List.of(3.3, 1e9, 1.01e-3), Text.splitFastDouble("3.3\t1E9\t\t1.01E-3"));
		// a lone E that fails to parse does not swallow the numbers after it
		assertEquals(List.of(1.0, 2.0), Text.splitFastDouble("E 1 2"));
	}

	@Test
	void getDoubleArrayExpandsSeries() {
		assertEquals(List.of(7.0, 10.0, 100.0, 1000.0), Text.getDoubleArray("7,10^1:1:3"));
		assertEquals(List.of(1.0, 10.0, 100.0, 1000.0), Text.getDoubleArray("1:*10:1000"));
		assertEquals(List.of(2.5, 0.0, 5.0, 10.0), Text.getDoubleArray("2.5,0:5:10"));
		// a non-positive power step discards the whole list; a zero arithmetic step only its series
		assertEquals(List.of(), Text.getDoubleArray("7,10^1:0:3"));
		assertEquals(List.of(7.0), Text.getDoubleArray("7,0:0:10"));
		// brackets are dropped, and the base's digits may recur in the exponent
		assertEquals(List.of(0.0, 5.0, 10.0), Text.getDoubleArray("[0:5:10]"));
		assertEquals(List.of(4.0, 8.0, 16.0), Text.getDoubleArray("2^2:1:4"));
		// a series that never passes max is skipped
		assertEquals(List.of(7.0), Text.getDoubleArray("7,0:-1:10,0:*10:100,1:*0.5:100"));
	}
}
