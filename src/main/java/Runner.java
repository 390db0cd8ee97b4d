/*
 * Launches the command Lumberjack names as a child process and plays a line-based exchange with it
 * on this thread: it first writes height, width, time and density, then each turn reads an action
 * number and a token. A look is answered with the two strings from Lumberjack.look, and a move
 * string with the two ints from Lumberjack.move, redrawing when visuals are on. A second thread
 * copies the child's stderr into Lumberjack's messages. The game ends after time turns, on a null
 * look or move, or on an exception, then the score and final position are reported.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.InputMismatchException;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * The runner sets up the thread to run the other program, and handles all I/O
 * with the process, passing its looks and moves on to Lumberjack.
 */
class Runner extends Thread {
	final Lumberjack lumberjack;
	Process pr = null;

	public Runner(Lumberjack l) {
		lumberjack = l;
	}

	/**
	 * Both loops check this flag, so clearing it stops the turn loop and the stderr copier at
	 * their next check.
	 */
	boolean running;

	@Override
	public void run() {
		running = true;
		String command = lumberjack.getProcessName();
		try {
			pr = Runtime.getRuntime().exec(command);
			lumberjack.running = true;
			Scanner theirOutput = new Scanner(pr.getInputStream());
			final InputStream errorStream = pr.getErrorStream();
			final DataOutputStream input = new DataOutputStream(pr
					.getOutputStream());
			Thread t = new Thread(new Runnable() {
				String stderr = "";
				int MAX = 1000000;

				@Override
				public void run() {
					try {
						int len;
						byte[] b = new byte[50000];
						// read returns -1 once the child closes stderr, which ends the copy; a
						// newline is then added so later messages start on a fresh line.
						while ((len = errorStream.read(b)) > 0 && running) {
							lumberjack.addMessage(new String(b, 0, len));
						}
						lumberjack.addMessage("\n");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
			StringBuffer output = new StringBuffer(200);
			output.append(lumberjack.height).append(' ').append(lumberjack.width)
					.append(' ').append(lumberjack.time).append(' ').append(
							lumberjack.density).append('\n');
			input.write(output.toString().getBytes());
			input.flush();
			lumberjack.addMessage("Started...\n");
			// One pass is one turn, but a move string of n characters uses n turns.
			for (int i = 0; i < lumberjack.time && running; i++) {
				output.delete(0, output.length());
				int action = theirOutput.nextInt();
				String type = theirOutput.next();
				if (action == 0) { // look in a direction
					String[] in = lumberjack.look(type);
					if (in == null) {
						break;
					} else {
						// ldir is the index of the looked direction in "ESWN", or -1 when the
						// token is none of them.
						lumberjack.ldir = "ESWN".indexOf(type);
						output.append(in[0]).append(' ').append(in[1]).append('\n');
						input.write(output.toString().getBytes());
						input.flush();
						if (!lumberjack.novis) {
							lumberjack.vis.rep(false);
						}
					}
				} else {
					// Trims moves beyond the turn budget: with time 10, i 8 and type "NNE", i
					// becomes 10, so type is cut to "NN" for turns 8 and 9.
					i += type.length() - 1; // sequence of moves
					if (i >= lumberjack.time) {
						type = type.substring(0, type.length()
								- (i - lumberjack.time + 1));
					}
					lumberjack.ldir = -1;
					int[] o = null;
					if (lumberjack.showall && !lumberjack.novis) {
						// Steps through every move but the last one by one so each is drawn, then
						// the last move supplies the reply; a step that fails ends the string.
						o = new int[] { lumberjack.curX, lumberjack.curY };
						for (int j = 0; j + 1 < type.length() && o != null; j++) {
							o = lumberjack.move(type.substring(j, j + 1));
							lumberjack.vis.rep(false);
							try {
								Thread.sleep(Lumberjack.ST);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (o != null) {
							o = lumberjack.move(type.substring(type.length() - 1));
						}
					} else {
						o = lumberjack.move(type);
					}
					if (o == null) {
						break;
					} else {
						output.append(o[0]).append(" ").append(o[1]).append(
								'\n');
						input.write(output.toString().getBytes());
						input.flush();		
						if (!lumberjack.novis) {
							lumberjack.vis.rep(false);
						}
					}
				}
				// Pauses ST ms per turn so each drawn state stays visible.
				if (!lumberjack.novis) {			
					try {
						Thread.sleep(Lumberjack.ST); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (InputMismatchException e2) {
			// Reached when the child sends a non-integer action. This catch must stay before
			// NoSuchElementException's, since InputMismatchException extends it.
			lumberjack.addMessage("Game over because your program did not" +
					" follow the IO protocol\n");
			pr.destroy();
			lumberjack.running = false;
		} catch (NoSuchElementException e) {
			// No more tokens means the child's stdout ended; destroy and waitFor let exitValue
			// report its status.
			try {
				Thread.sleep(50);
				pr.destroy();
				pr.waitFor();
			} catch (Exception e2) {
			}
			lumberjack.addMessage("Game over because your program exited with"
					+ " status: " + pr.exitValue() + "\n");
			lumberjack.running = false;
		} catch (IOException e3) {
			lumberjack.running = false;
			lumberjack.addMessage("ERROR: " + e3.getMessage() + "\n", true);
			lumberjack.addMessage("Your program has"
					+" terminated (or failed to start).\n");
		} catch (Exception e) {
			e.printStackTrace();
			lumberjack.addMessage("Your program has terminated.\n");
		}
		lumberjack.addMessage("You marked " + lumberjack.score
				+ " trees, and ended up at " + lumberjack.curX + ","
				+ lumberjack.curY + "\n");
		// the process is null when it failed to start
		if (pr != null) {
			pr.destroy();
		}
	}

	/**
	 * Writes the length, then each element after a space, then a newline: {4,7} gives "2 4 7\n".
	 */
	static String ia(int[] a ) {
		StringBuffer out = new StringBuffer(100);
		out.append(a.length);
		for (int i = 0; i < a.length; i++) {
			out.append(' ').append(a[i]);
		}
		out.append('\n');
		return out.toString();
	}

	/**
	 * Follows each string with a space, then ends with a newline: {"a","b"} gives "a b \n".
	 */
	static String sa(String[] a) {
		StringBuffer out = new StringBuffer(100);
		for (int i = 0; i < a.length; i++) {
			out.append(a[i]).append(' ');
		}
		out.append('\n');
		return out.toString();
	}
}
