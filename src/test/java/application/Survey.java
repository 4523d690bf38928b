package application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Writes a small survey: dir/flight/lines.mv1 with X, Y and Z channels, and dir/dtm.txt. */
final class Survey {
	/** Lines 1001 (northing 6537600) and 1002 (6537800), stations at eastings 351000, 351100, 351200. */
	static final int[] LINES = { 1001, 1002 };
	static final double[] EASTINGS = { 351000, 351100, 351200 };

	/** One record per station, each with the given rms; the model is 100 ohm m over 30 m, then 20 ohm m. */
	static Path write(Path dir, double... rms) throws IOException {
		StringBuilder mv1 = new StringBuilder("AIRBEO FINAL MODELS\n 3213:LINE_HEADER\n"
				+ "  EVENT  TXE  TXN  TXZ  DUM  RXE  RXN  RXZ  CHX  CHX  CHY  CHY  CHZ  CHZ  WEX  WEX  WEY  WEY  WEZ  WEZ\n");
		StringBuilder dtm = new StringBuilder("line\teasting\tnorthing\tdtm\n");
		int n = 0;
		for (int line : LINES) {
			for (int s = 0; s < EASTINGS.length; s++, n++) {
				double e = EASTINGS[s], north = northing(line);
				mv1.append(" FINAL_ITERATION\n PERCENT_RMS_ERROR: ").append(n < rms.length ? rms[n] : 1.0).append("  RSVT: 0.010\n")
						.append(" RES: 100.0 20.0 THK: 30.0\n IMPORTANCE: 0.9 0.8 0.7\n FOOTPRINT: 120.0\n")
						.append(" LINE ").append(line).append(" STAT ").append(s + 1).append('\n')
						.append(' ').append(n + 1).append(' ').append(e + 50).append(' ').append(north).append(" 30.0 0 ")
						.append(e + 30).append(' ').append(north).append(" 30.0 11 12 21 22 31 32 1 2 3 4 5 6\n");
				dtm.append(line).append('\t').append(e).append('\t').append(north).append('\t').append(40 + s).append('\n');
			}
		}
		Files.createDirectories(dir.resolve("flight"));
		Files.writeString(dir.resolve("flight/lines.mv1"), mv1);
		return Files.writeString(dir.resolve("dtm.txt"), dtm);
	}

	static double northing(int line) {
		return 6537600 + 200 * (line - 1001);
	}

	/** Writes the survey and combines it into dir/combined.txt. */
	static void combine(Path dir) throws Exception {
		new AirbeoCombiner(dir.toFile(), write(dir).toString(), 8, 1);
	}

	static List<String> read(Path file) throws IOException {
		return Files.readAllLines(file);
	}
}
