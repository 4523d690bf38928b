package application;

import java.io.OutputStream;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

/**
 * Output stream that appends all that is written to it to a text area. The steps print from
 * worker threads, so the text is appended on the JavaFX thread.
 */
public class Console extends OutputStream {
	private final TextArea output;

	public Console(TextArea output) {
		this.output = output;
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		final String text = new String(b, off, len);
		Platform.runLater(new Runnable() {
			public void run() {
				output.appendText(text);
			}
		});
	}
}
