import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * For LumberjackTest's J12: starts the window with a program that waits, says "running" once
 * that program runs, and closes the window when a line arrives on standard input.
 */
public class ClosingMain {
	public static void main(String[] args) throws Exception {
		Lumberjack.main(new String[] { "-go", "-t", "100", "-exec", "sleep 600" });
		Lumberjack frame = (Lumberjack) Frame.getFrames()[0];
		// Waits until the program has a process, so "running" tells the test there is something
		// for the close to kill.
		while (frame.current.pr == null) {
			Thread.sleep(10);
		}
		System.out.println("running");
		System.in.read();
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
	}
}
