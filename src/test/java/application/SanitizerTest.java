package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;

import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class SanitizerTest {

	@Test
	void startShowsTheWindowAndPrintsToItsOutputPane() throws Exception {
		PrintStream out = System.out, err = System.err;
		try {
			Stage stage = Fx.call(() -> {
				Stage s = new Stage();
				new Sanitizer().start(s);
				return s;
			});
			System.out.println("printed after start");
			TextArea pane = Fx.call(() -> (TextArea) stage.getScene().lookup(".text-area"));
			String text = Fx.call(pane::getText);
			assertTrue(Fx.call(stage::isShowing));
			assertEquals(Sanitizer.FULL_TITLE, Fx.call(stage::getTitle));
			assertTrue(text.contains("printed after start"), text);
			Fx.call(() -> { stage.hide(); return null; });
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}
}
