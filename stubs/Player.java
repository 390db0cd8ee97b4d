import java.util.Scanner;

/**
 * A stand-in for a contestant's program; the real ones are the users' own. Run it as
 * "java stubs/Player.java". It walks the corners of the woods row by row, looking ahead and
 * then taking one step, turns at the edges from the position it is told, and stops when its
 * turns are spent.
 */
public class Player {
	public static void main(String[] args) {
		Scanner in = new Scanner(System.in);
		int height = in.nextInt();
		int width = in.nextInt();
		int time = in.nextInt();
		in.next(); // density
		int x = 0, y = 0, dx = 1, dy = 1;
		while (time > 0) {
			System.out.println("0 " + (dx > 0 ? "E" : "W"));
			in.next(); // left reading
			in.next(); // right reading
			if (--time == 0) {
				break;
			}
			String step;
			if (x + dx >= 0 && x + dx <= width) {
				step = dx > 0 ? "E" : "W";
			} else {
				if (y + dy < 0 || y + dy > height) {
					dy = -dy;
				}
				step = dy > 0 ? "S" : "N";
				dx = -dx;
			}
			System.out.println("1 " + step);
			x = in.nextInt();
			y = in.nextInt();
			time--;
		}
	}
}
