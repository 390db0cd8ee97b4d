/*
 * Tests drive Lumberjack as a user would: through its static main, the window's buttons and
 * fields, and the frame's package-visible fields. Paths that end in System.exit run in a child JVM
 * through lumberjack(), with the output read from a file. The game-rule tests use woods() to build
 * a bare Lumberjack with no window, then call look, move and Runner directly. Swing changes go
 * through edt, so they finish on the event thread before the next assert, and anything that
 * happens later is polled with await.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * One test for each job of the tester (J1 to J12), through Lumberjack.main and its window, then
 * the game rules the runs rest on. Needs a display (xvfb-run on a server).
 */
public class LumberjackTest {
	static final String PLAYER = "java stubs/Player.java";
	/**
	 * Matches the closing message; the groups are score, x and y, so "You marked 3 trees, and
	 * ended up at 4,1" yields 3, 4 and 1.
	 */
	static final Pattern END = Pattern.compile("You marked (\\d+) trees, and ended up at (\\d+),(\\d+)");
	/**
	 * Only open() adds to this list; windows that lumberjack() starts live in another JVM and
	 * close with it.
	 */
	final List<Lumberjack> opened = new ArrayList<>();

	@After
	public void close() {
		// Each window this test opened is stopped, then disposed, so no run or window carries into
		// the next test.
		for (Lumberjack frame : opened) {
			frame.stop();
			frame.dispose();
		}
	}

	// ---- the jobs ----

	@Test
	public void j1MainWindowShowsControlsAndMap() throws Exception {
		Lumberjack frame = open("-s", "2");
		assertTrue(frame.isShowing());
		for (String text : new String[] { "Generate Map", "New Parameters and Map", "Start Simulation",
				"Stop Simulation", "Select Executable" }) {
			button(frame, text);
		}
		for (String label : new String[] { "height: ", "width: ", "time: ", "M: ", "P: ", "density: ", "q: ",
				"q0: ", "seed: " }) {
			field(frame, label);
		}
		assertEquals("30", field(frame, "height: ").getText());
		assertEquals(1, find(frame, JSlider.class).size());
		assertTrue(frame.fileName.getText().startsWith("Enter your exec"));
		assertTrue(frame.err.getText().startsWith("Standard Error from your program"));
		// Drawing happens after main returns, so the image and its three colours are polled for
		// rather than asserted at once.
		await(() -> frame.vis.img != null && hasColor(frame, 0x00FF00) && hasColor(frame, 0xFF0000)
				&& hasColor(frame, 0x000000), "the map is drawn: healthy green, infected red, the corner black");
	}

	@Test
	public void j2GenerateMapRebuildsFromTheFields() throws Exception {
		Lumberjack frame = open("-s", "5", "-t", "100");
		// The map is copied so the later comparison is against the state before the click, whether
		// Generate Map replaces the arrays or rewrites them.
		boolean[][] fromMain = copy(frame.infected);
		click(frame, "Generate Map");
		assertTrue("same seed and fields, same map", Arrays.deepEquals(fromMain, frame.infected));
		edt(() -> {
			field(frame, "height: ").setText("25");
			field(frame, "width: ").setText("35");
		});
		click(frame, "Generate Map");
		assertEquals(25, frame.infected.length);
		assertEquals(35, frame.infected[0].length);
		boolean[][] seed5 = copy(frame.infected);
		edt(() -> field(frame, "seed: ").setText("6"));
		click(frame, "Generate Map");
		// The typed seed is parsed into frame.seed, and a different seed gives a different map of
		// the same size.
		assertEquals(6, frame.seed);
		assertFalse(Arrays.deepEquals(seed5, frame.infected));
	}

	@Test
	public void j3NewParametersTakesANewSeedOrTheTypedOne() throws Exception {
		Lumberjack frame = open("-s", "2", "-t", "100");
		click(frame, "New Parameters and Map");
		// The seed field still shows 2, the current seed, yet a fresh seed is drawn; after "3" is
		// typed below, that typed seed is used instead.
		assertTrue(frame.seed != 2);
		assertEquals("" + frame.seed, field(frame, "seed: ").getText());
		assertTrue(frame.height >= 50 && frame.height <= 100 && frame.width >= 50 && frame.width <= 100);
		assertTrue(frame.time >= 200 && frame.time <= 2500);
		assertTrue(frame.density >= 0.05 && frame.density <= 0.3);
		assertTrue(frame.M >= 40 && frame.M <= 60 && frame.P >= 10 && frame.P <= 15);
		assertTrue(frame.q0 >= 0.3 && frame.q0 <= 0.34 && frame.q >= 0.45 && frame.q <= 0.49);
		assertEquals("" + frame.time, field(frame, "time: ").getText());
		assertEquals(Lumberjack.df.format(frame.q), field(frame, "q: ").getText());
		assertEquals(frame.height, frame.infected.length);

		edt(() -> field(frame, "seed: ").setText("3"));
		click(frame, "New Parameters and Map");
		assertEquals(3, frame.seed);
		assertEquals("40", field(frame, "height: ").getText());
		assertEquals("40", field(frame, "width: ").getText());
		// The command line with this seed and no other option draws the same parameters and map.
		Lumberjack fromMain = open("-s", "3", "-t", "100");
		// Every value is compared as a double with zero tolerance; the int fields widen exactly,
		// so this checks all six values for equality.
		assertArrayEquals(new double[] { frame.time, frame.density, frame.M, frame.P, frame.q, frame.q0 },
				new double[] { fromMain.time, fromMain.density, fromMain.M, fromMain.P, fromMain.q, fromMain.q0 }, 0);
		assertTrue(Arrays.deepEquals(fromMain.infected, frame.infected));
	}

	@Test
	public void j4StartSimulationRunsTheProgramAndDrawsIt() throws Exception {
		Lumberjack frame = open("-s", "2", "-t", "100", "-exec", PLAYER);
		edt(() -> field(frame, "time: ").setText("301"));
		click(frame, "Start Simulation");
		Matcher end = awaitEnd(frame);
		// With 301 turns the player spends 150 look-and-step pairs (300 turns) plus one last look,
		// so every turn is used.
		assertEquals(301, frame.curTime);
		assertTrue("trees marked", frame.score > 0);
		assertEquals("" + frame.score, end.group(1));
		assertEquals(frame.curX + "," + frame.curY, end.group(2) + "," + end.group(3));
		assertTrue(frame.err.getText().startsWith("Started..."));
		assertTrue("marked trees blue", hasColor(frame, 0x0000FF));
		assertTrue("the last look cyan", hasColor(frame, 0x00FFFF));
		assertTrue("the corner black", hasColor(frame, 0x000000));

		// A map area fewer pixels tall than the map has rows still draws each step.
		Lumberjack small = open("-height", "100", "-time", "21", "-t", "100", "-windowHeight", "350", "-exec", PLAYER);
		click(small, "Start Simulation");
		awaitEnd(small);
	}

	@Test
	public void j5StopSimulationKillsTheProgram() throws Exception {
		// The "sleep 600" program never reads or writes, so only Stop Simulation ends this run.
		Lumberjack frame = open("-t", "100", "-exec", "sleep 600");
		click(frame, "Start Simulation");
		// The runner is saved before stopping, because stopping sets frame.current to null.
		Runner runner = frame.current;
		await(() -> runner.pr != null && frame.err.getText().contains("Started..."), "the program runs");
		click(frame, "Stop Simulation");
		// The process is checked right after the click returns, so the kill has already happened
		// inside the click handler.
		assertFalse(runner.pr.isAlive());
		assertNull(frame.current);
		// A stopped run still writes the end message, giving the exit status as the cause.
		awaitEnd(frame);
		assertTrue(frame.err.getText().contains("Game over because your program exited with status"));
	}

	@Test
	public void j6SelectExecutablePutsTheChosenPathInTheField() throws Exception {
		Lumberjack frame = open("-t", "100");
		File chosen = new File("stubs/Player.java").getAbsoluteFile();
		// invokeLater returns at once, leaving this thread free to find the chooser and approve it
		// while the click is still being handled.
		SwingUtilities.invokeLater(button(frame, "Select Executable")::doClick);
		JFileChooser[] chooser = new JFileChooser[1];
		// Searches every showing window for a JFileChooser, including the one nested inside a
		// dialog.
		await(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && !find(window, JFileChooser.class).isEmpty()) {
					chooser[0] = find(window, JFileChooser.class).get(0);
				}
			}
			return chooser[0] != null;
		}, "the file chooser opens");
		edt(() -> {
			chooser[0].setSelectedFile(chosen);
			chooser[0].approveSelection();
		});
		// The path reaches the field only after the dialog closes, so it is awaited.
		await(() -> frame.fileName.getText().equals(chosen.getPath()), "the path goes into the field");
		assertEquals(chosen.getPath(), frame.procname);
	}

	@Test
	public void j7SpeedShowallAndDrop() throws Exception {
		Lumberjack frame = open("-t", "0");
		assertEquals(5000, Lumberjack.ST);
		// ST is static, so a slider in any window sets the delay for all of them; the values
		// asserted are those produced for slider positions 90 and 40.
		JSlider slider = find(frame, JSlider.class).get(0);
		edt(() -> slider.setValue(90));
		assertEquals(10, Lumberjack.ST);
		edt(() -> slider.setValue(40));
		assertEquals(316, Lumberjack.ST);

		// -showall: each step of a move string is taken, drawn and waited on in turn.
		Lumberjack showall = open("-showall", "-t", "50", "-exec", program("read l; echo '1 EEEEE'; read p"));
		click(showall, "Start Simulation");
		List<Integer> seen = new ArrayList<>(Arrays.asList(0));
		// Only changes in curX are appended, so seeing 0 through 5 shows that every step was
		// applied and drawn separately rather than in one jump to 5.
		await(() -> {
			if (seen.get(seen.size() - 1) != showall.curX) {
				seen.add(showall.curX);
			}
			return showall.err.getText().contains("You marked");
		}, "the run ends");
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), seen);

		// A step that leaves the woods ends the run, as without -showall.
		Lumberjack out = open("-showall", "-t", "100", "-exec", program("read l; echo '1 WE'; read p; echo '0 E'; read a"));
		click(out, "Start Simulation");
		await(() -> out.err.getText().contains("You marked"), "the run ends");
		assertTrue(out.err.getText(), out.err.getText().contains("You moved outside the woods."));
		assertTrue(out.err.getText(), out.err.getText().contains("ended up at -1,0"));

		// -drop: the run goes on without waiting for frames, even when none are painted.
		Lumberjack drop = open("-drop", "-t", "100", "-time", "21", "-exec", PLAYER);
		edt(() -> drop.setVisible(false));
		click(drop, "Start Simulation");
		awaitEnd(drop);
		assertEquals(21, drop.curTime);
	}

	@Test
	public void j8OptionsPresetValuesAndRejectBadOnes() throws Exception {
		Lumberjack frame = open("-s", "4", "-t", "100", "-height", "12", "-time", "77", "-M", "45", "-q0",
				"0.31", "-windowWidth", "700", "-windowHeight", "650");
		assertEquals(12, frame.height);
		// Width was not given on the command line and stays at 50.
		assertEquals(50, frame.width);
		assertEquals(77, frame.time);
		assertEquals(45, frame.M);
		assertEquals(0.31, frame.q0, 0);
		assertEquals("77", field(frame, "time: ").getText());
		assertEquals(12, frame.infected.length);
		assertEquals(700, frame.getWidth());
		assertEquals(650, frame.getHeight());

		Lumberjack idle = open("-go", "-t", "100");
		assertNull("-go without -exec opens the window idle", idle.current);

		// A missing value and a non-number both make main exit with status 1, so each case runs in
		// its own JVM.
		for (String[] bad : new String[][] { { "-height" }, { "-time", "x" } }) {
			Result result = lumberjack(bad);
			assertEquals(1, result.status);
			assertTrue(result.output.contains("Your command line parameters are invalid."));
		}
		Result noExec = lumberjack("-novis");
		assertEquals(1, noExec.status);
		assertTrue(noExec.output.contains("You must specify an executable when using the -novis or -go options"));
	}

	@Test
	public void j9BatchRunPrintsTheOutcome() throws Exception {
		// The child's standard error is merged into the same file, so "Started..." and the end
		// message are both in result.output.
		Result result = lumberjack("-novis", "-s", "2", "-time", "301", "-exec", PLAYER);
		assertEquals(0, result.status);
		assertTrue(result.output.contains("Started..."));
		Matcher end = END.matcher(result.output);
		assertTrue(result.output, end.find());
		assertTrue(Integer.parseInt(end.group(1)) > 0);

		// -showall after -novis draws nothing either.
		Result showall = lumberjack("-novis", "-showall", "-exec", program("read l; echo '1 EE'; read p"));
		// Two east steps from 0,0 end at 2,0 with no look, so no tree is marked.
		assertTrue(showall.output, showall.output.contains("You marked 0 trees, and ended up at 2,0"));
		assertFalse(showall.output, showall.output.contains("terminated"));
	}

	@Test
	public void j11RunEndings() throws Exception {
		Lumberjack frame = open("-t", "100");
		// "yes" floods the program's output with lines that are not commands.
		runAndEnd(frame, "yes abc");
		assertTrue(frame.err.getText().contains("Game over because your program did not follow the IO protocol"));

		// The script writes to standard error, reads the opening line, then exits with status 0.
		runAndEnd(frame, program("echo 'to standard error' >&2; head -n 1 >/dev/null"));
		assertTrue(frame.err.getText().contains("Game over because your program exited with status: 0"));
		await(() -> frame.err.getText().contains("to standard error"), "standard error in the message area");

		runAndEnd(frame, "/no/such/program");
		String text = frame.err.getText();
		assertTrue(text.contains("ERROR: "));
		// For a program that cannot start, the termination notice must come before the score line.
		assertTrue(text.indexOf("Your program has terminated (or failed to start).") < text.indexOf("You marked 0"));
	}

	@Test
	public void j12ClosingTheWindowKillsTheProgramAndExits() throws Exception {
		// ClosingMain runs in its own JVM, because closing the window must end the whole JVM.
		Process child = new ProcessBuilder("java", "-cp", classPath(), "ClosingMain").start();
		try {
			assertEquals("running", new BufferedReader(new InputStreamReader(child.getInputStream())).readLine());
			ProcessHandle[] sleep = new ProcessHandle[1];
			// The handle is written into an array because a lambda can assign only to an element
			// of an effectively final variable.
			await(() -> (sleep[0] = child.descendants().filter(p -> p.info().command().orElse("").endsWith("sleep"))
					.findFirst().orElse(null)) != null, "the program runs");
			// The newline wakes ClosingMain, which sends WINDOW_CLOSING; the child must then exit
			// with status 0 within 30 s, and its sleep process must die.
			child.getOutputStream().write('\n');
			child.getOutputStream().flush();
			assertTrue(child.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, child.exitValue());
			await(() -> !sleep[0].isAlive(), "the program is killed");
		} finally {
			// If an assert failed, this kills the child and its program so they do not outlive the
			// test.
			child.descendants().forEach(ProcessHandle::destroy);
			child.destroy();
		}
	}

	// ---- J10, the game rules ----

	@Test
	public void lookReadsEachSideNearestFirstAndMarksOnce() throws Exception {
		// The lumberjack stands on grid corners. Facing E from 1,1, the left side is row 0 from
		// column 1 ("NNY") and the right side is row 1 from column 1 ("YNN"). The nearest cells,
		// 0,1 (N) and 1,1 (Y), are marked, so the score becomes 1.
		Lumberjack woods = woods("YNNY", "NYNN", "YYNY");
		woods.curX = 1;
		woods.curY = 1;
		assertArrayEquals(new String[] { "NNY", "YNN" }, woods.look("E"));
		assertEquals(1, woods.score);
		// Facing W, the nearest cell 0,0 is infected, so the score becomes 2; the later N and S
		// looks reach only 0,0 and 1,1 again, so the score stays 2. Four looks cost four turns.
		assertArrayEquals(new String[] { "N", "Y" }, woods.look("W"));
		assertArrayEquals(new String[] { "Y", "N" }, woods.look("N"));
		assertArrayEquals(new String[] { "YY", "NY" }, woods.look("S"));
		assertEquals("each tree at distance 0 scores once", 2, woods.score);
		assertTrue(woods.marked[0][0] && woods.marked[1][1] && !woods.marked[2][0]);
		assertEquals(4, woods.curTime);

		woods.curX = 0;
		woods.curY = 0;
		// At 0,0 facing W, neither side has cells; "^" stands for the edge.
		assertArrayEquals(new String[] { "^", "^" }, woods.look("W"));
		assertArrayEquals(new String[] { "^", "YNNY" }, woods.look("E"));
		woods.curX = 4;
		woods.curY = 3;
		assertArrayEquals(new String[] { "^", "^" }, woods.look("S"));
		assertFalse(woods.failure);
		// An invalid direction still costs a turn, which brings curTime from 4 to 8.
		assertArrayEquals(new String[] { "^", "^" }, woods.look("X"));
		assertTrue(woods.failure);
		assertTrue(woods.err.getText().contains("look() was called with an invalid parameter."));
		assertEquals(8, woods.curTime);
	}

	@Test
	public void lookNoiseFollowsDensityAndTheInfectedShare() throws Exception {
		Lumberjack woods = woods("YYYY", "NNNN");
		woods.curY = 1;
		woods.baseline = 1;
		// Facing E from 0,1, the left side is the YYYY row and the right side is the NNNN row.
		assertArrayEquals("density 0 reads exactly", new String[] { "YYYY", "NNNN" }, woods.look("E"));
		woods.density = 1;
		// At density 1 every reading past distance 0 follows the baseline: 1 gives all Y, 0 gives
		// all N. The distance-0 cells stay exact.
		assertArrayEquals("beyond distance 0, the infected share", new String[] { "YYYY", "NYYY" }, woods.look("E"));
		woods.baseline = 0;
		assertArrayEquals(new String[] { "YNNN", "NNNN" }, woods.look("E"));

		Lumberjack generated = new Lumberjack();
		generated.rand = new Random(1);
		generated.height = 30;
		generated.width = 40;
		generated.M = 50;
		generated.P = 12;
		generated.q = 0.47;
		generated.q0 = 0.32;
		// generate is private and is reached through reflection, with the map only; no window is
		// involved.
		Method generate = Lumberjack.class.getDeclaredMethod("generate", boolean.class);
		generate.setAccessible(true);
		generate.invoke(generated, false);
		int count = 0;
		for (boolean[] row : generated.infected) {
			for (boolean tree : row) {
				count += tree ? 1 : 0;
			}
		}
		assertTrue(count >= 6);
		// baseline is the infected share: count over 30×40 = 1200 cells.
		assertEquals(count / 1200.0, generated.baseline, 1e-12);
	}

	@Test
	public void moveTakesATurnAStepAndEndsOutsideOrOnABadLetter() throws Exception {
		Lumberjack woods = woods("NNNN", "NNNN");
		// From 0,0, E then S then S gives 1,2 and costs three turns.
		assertArrayEquals(new int[] { 1, 2 }, woods.move("ESS"));
		assertEquals(3, woods.curTime);
		// From 1,2, E reaches 2,2, then S reaches row 3, past the last row of 2, so the move fails
		// after two more turns.
		assertNull(woods.move("ES"));
		assertTrue(woods.err.getText().contains("You moved outside the woods."));
		assertEquals(5, woods.curTime);
		woods.curX = 0;
		woods.curY = 2;
		assertNull(woods.move("NX"));
		assertTrue(woods.failure);
		assertTrue(woods.err.getText().contains("move() was called with an invalid parameter."));
		// N was applied before the bad letter X stopped the move, which leaves y at 1.
		assertEquals(1, woods.curY);
	}

	@Test
	public void runnerCutsAMoveStringAtTheTurnLimit() throws Exception {
		Lumberjack woods = woods("NYNNN", "NNNNN");
		woods.novis = true;
		woods.time = 3;
		File read = File.createTempFile("read", ".txt");
		read.deleteOnExit();
		// The script looks east, saves the first line it read and the readings it got back into
		// the temp file, then asks for four steps.
		woods.procname = program("read l; echo '0 E'; read r; echo \"$l/$r\" >" + read + "; echo '1 EEEE'; read p");
		new Runner(woods).run();
		// The opening line is height, width, time and density. Looking east from 0,0 returns "^"
		// for the missing row above and "NYNNN" for the row below.
		assertEquals("2 5 3 0.0/^ NYNNN\n", new String(Files.readAllBytes(read.toPath())));
		// The look used one of three turns, so only two of the four E steps are taken, which
		// leaves x at 2.
		assertEquals(3, woods.curTime);
		assertEquals(2, woods.curX);
	}

	// ---- helpers ----

	/** Starts the program as a user does and returns its window. */
	Lumberjack open(String... args) {
		// main returns after creating its window, so the new frame is the one missing from the
		// snapshot taken before.
		Set<Frame> before = new HashSet<>(Arrays.asList(Frame.getFrames()));
		Lumberjack.main(args);
		for (Frame frame : Frame.getFrames()) {
			if (!before.contains(frame)) {
				opened.add((Lumberjack) frame);
				return (Lumberjack) frame;
			}
		}
		throw new AssertionError("no window");
	}

	/** Woods whose rows are given as Y (infected) and N, read exactly (density 0, no noise). */
	static Lumberjack woods(String... rows) {
		Lumberjack woods = new Lumberjack();
		woods.height = rows.length;
		woods.width = rows[0].length();
		woods.infected = new boolean[woods.height][woods.width];
		woods.marked = new boolean[woods.height][woods.width];
		for (int y = 0; y < woods.height; y++) {
			for (int x = 0; x < woods.width; x++) {
				woods.infected[y][x] = rows[y].charAt(x) == 'Y';
			}
		}
		// The fixed seed makes any random reading repeat on every run.
		woods.rand = new Random(1);
		// look and move write their messages to err, so a bare frame still needs it and its scroll
		// pane.
		woods.err = new JTextArea();
		woods.scroll = new JScrollPane(woods.err);
		return woods;
	}

	static String program(String body) throws IOException {
		File file = File.createTempFile("program", ".sh");
		file.deleteOnExit();
		Files.write(file.toPath(), body.getBytes());
		// The script is run by sh; the returned string is the command line that goes into -exec or
		// the file field.
		return "sh " + file.getPath();
	}

	void runAndEnd(Lumberjack frame, String program) throws Exception {
		edt(() -> frame.fileName.setText(program));
		click(frame, "Start Simulation");
		awaitEnd(frame);
	}

	static Matcher awaitEnd(Lumberjack frame) throws InterruptedException {
		await(() -> END.matcher(frame.err.getText()).find(), "the run ends");
		// The lambda's matcher is discarded, so a fresh one is matched and returned with its
		// groups ready.
		Matcher end = END.matcher(frame.err.getText());
		end.find();
		return end;
	}

	static void click(Lumberjack frame, String text) throws Exception {
		// The click runs on the event thread, and this returns only after its handler has
		// finished.
		edt(button(frame, text)::doClick);
	}

	static JButton button(Container frame, String text) {
		for (JButton button : find(frame, JButton.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The text field right after the label with this text. */
	static JTextField field(Container frame, String label) {
		for (Label l : find(frame, Label.class)) {
			List<Component> row = Arrays.asList(l.getParent().getComponents());
			if (l.getText().equals(label)) {
				// Throws ClassCastException if the component after the label is not a JTextField.
				return (JTextField) row.get(row.indexOf(l) + 1);
			}
		}
		throw new AssertionError("no field " + label);
	}

	/**
	 * Depth-first, so nested panels and dialogs are searched too, and the results follow component
	 * order.
	 */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	static boolean hasColor(Lumberjack frame, int rgb) {
		BufferedImage img = (BufferedImage) frame.vis.img;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				// Alpha is masked off so only RGB is compared.
				if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean[][] copy(boolean[][] map) {
		boolean[][] copy = new boolean[map.length][];
		for (int i = 0; i < map.length; i++) {
			// clone of the outer array alone would share its rows, so each row is cloned.
			copy[i] = map[i].clone();
		}
		return copy;
	}

	static void edt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	static void await(BooleanSupplier condition, String what) throws InterruptedException {
		// The condition is polled every 2 ms for up to 60 s, then the test fails, naming what it
		// was waiting for.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			Thread.sleep(2);
		}
	}

	static String classPath() {
		// The paths are relative to the working directory.
		return "target/classes" + File.pathSeparator + "target/test-classes";
	}

	static class Result {
		int status;
		String output;
	}

	/** Runs Lumberjack in a JVM of its own, for the paths that end in System.exit. */
	static Result lumberjack(String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList("java", "-cp", classPath(), "Lumberjack"));
		command.addAll(Arrays.asList(args));
		File output = File.createTempFile("output", ".txt");
		output.deleteOnExit();
		// Output goes to a file rather than a pipe, so a child that writes a lot never blocks on
		// an unread pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		process.destroy();
		// The assert comes before exitValue, which would throw on a process that has not ended.
		assertTrue("Lumberjack " + args[0] + " ends", ended);
		Result result = new Result();
		result.status = process.exitValue();
		result.output = new String(Files.readAllBytes(output.toPath()));
		return result;
	}
}
