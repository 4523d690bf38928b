/*
 * Checks Earth.average3 on two-layer models passed as its second and third arguments.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class EarthTest {
	@Test
	void average3BlendsTheTwoModelsLeftAndIsNullWithOnlyOne() {
		Earth a = new Earth(new Layer(100, 30, 1, 1), new Layer(20, -1, 1, 1));
		Earth b = new Earth(new Layer(300, 30, 1, 1), new Layer(60, -1, 1, 1));
		Earth avg = Earth.average3(Earth.NULL, a, b, 1, 1, 1);
		// 100 and 300 give 200, and 20 and 60 give 40, their means.
		assertEquals(200.0, avg.get(0).res);
		assertEquals(40.0, avg.get(1).res);
		// A NULL in either of those places makes the whole result NULL.
		assertSame(Earth.NULL, Earth.average3(Earth.NULL, a, Earth.NULL, 1, 1, 1));
		assertSame(Earth.NULL, Earth.average3(Earth.NULL, Earth.NULL, a, 1, 1, 1));
	}
}
