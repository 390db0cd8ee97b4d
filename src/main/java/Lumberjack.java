/*
 * Builds a grid of trees, spreads an infection over it from random starting clusters, and lets a
 * caller explore it. look() returns noisy Y/N readings along the rows or columns beside the
 * current corner position, and move() walks that position; every infected cell met at distance
 * zero is marked and scored. main reads options, fills any parameter left at zero from a seeded
 * Random, and then either builds a Swing window (parameter fields, buttons, speed slider and
 * message area) or, with -novis, generates the map and starts a Runner at once. generate must run
 * before look, move or painting, since it allocates infected and marked and sets baseline; the
 * grid, position, score and curTime are fields shared by look, move and Vis.paint. For a given
 * seed, main and generate(true) draw parameters in the same order and both reseed before
 * generate(false), so the same seed yields the same map.
 */
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own window listener, so closing the window ends the current run before exiting, and
 * as the speed slider's listener, which sets ST.
 */
public class Lumberjack extends JFrame implements WindowListener, ChangeListener
{
  void swap (int a[], int i, int j)
  {
    int t = a[i]; a[i] = a[j]; a[j] = t;
  }
  
  public void windowActivated (WindowEvent e){}
  public void windowDeactivated (WindowEvent e){}
  public void windowOpened (WindowEvent e){}
  /**
   * Destroys the pr of the current Runner before System.exit; the null checks let the window close
   * when no run or no pr exists.
   */
  public void windowClosing (WindowEvent e)
  {
  	if (current != null && current.pr != null)
  		current.pr.destroy();
    System.exit (0);
  }
  public void windowClosed (WindowEvent e){}
  public void windowIconified (WindowEvent e){}
  public void windowDeiconified (WindowEvent e){}
  
  /**
   * Sends a message to the message area when a window exists and to standard output under -novis;
   * it does not stop anything itself, and the callers set failure.
   */
  void addFatalError (String message)
  {
    if (!novis)
      addMessage (message,false);
    else
      System.out.println (message);
  }
  void addMessage (String message)
  {
    if (!novis)
      addMessage (message,false);
    else
      System.out.println (message);
  }
  Object msg = new Object ();
  /**
   * Scroll value left by the last automatic scroll, or -1 once a message arrived while the user
   * had scrolled elsewhere, so auto-following stays off until the bar is back at the bottom.
   */
  int position;
  Random rand;
  /**
   * Appends to the text area and follows the newest line only while the scroll bar sits at the
   * bottom or where the last automatic scroll put it; isReturn also echoes the message to standard
   * output.
   */
  void addMessage (final String message, boolean isReturn)
  {
    if (isReturn)
    {
      System.out.println (message);
    }
    if (!novis)
    {
      final JScrollBar bar = scroll.getVerticalScrollBar ();
      // Follows only if the user is not dragging and the view is either at the very end (value
      // plus visible amount equals maximum) or exactly where the previous append left it.
      if (!bar.getValueIsAdjusting () && (bar.getValue ()+bar.getVisibleAmount () == bar.getMaximum () || bar.getValue() == position))
      {
        Runnable runnable = new Runnable ()
          {
            public void run ()
            {
              err.append (message);
              bar.setValue (position = bar.getMaximum()-bar.getVisibleAmount ());
            }
          };
        try
        {
          // Runs the append and scroll on the event thread and waits, so position holds the new
          // bottom before the next message is checked; exceptions from the wait are swallowed.
          SwingUtilities.invokeAndWait (runnable);
        }
        catch (Exception e)
        {
        }
      }
      else
      {
        // Turns auto-follow off; the text is still appended, but the view does not move.
        position = -1;
        err.append (message);
      }
    }
  }

  /**
   * Set by look and move when they are given a direction or letter they do not accept.
   */
  boolean failure = false;
  /**
   * Position is a corner between cells: curX runs 0..width and curY 0..height inclusive, as move()
   * allows, so the four cells touching it are columns curX-1 and curX in rows curY-1 and curY.
   */
  int curX = 0, curY = 0;
  /**
   * Goes up by one per look call and by one per step of move.
   */
  int curTime = 0;
  int height, width; // size of woods
  int time; // time allowed for run
  double density; // how fast the reliability of look() fades with distance
  int K; // starting clusters
  int M; // spreading stops at this time
  int P; // delay before a newly infected tree spreads further
  double q; // factor by which spread probability falls per unit of distance
  double q0; // spread probability at distance 0
  boolean[][] infected; // if true, that site is infected
  /**
   * Infected cells already scored; getLook sets them so each cell adds to score only once.
   */
  boolean[][] marked;
  int score = 0;
  /**
   * Fraction of all cells infected after generation; getLook uses it as the chance of a Y from a
   * distant cell. Example: 200 infected of a 50x50 grid gives 0.08.
   */
  double baseline;
  /**
   * Builds a new map from the current parameters and rand. Either branch first takes exactly eight
   * values from rand. So with the same seed, the clusters and spread that follow come out the same
   * whether the parameters were drawn here or kept from the fields.
   */
  private void generate (boolean randomize)
  {
    if (randomize) // random parameters
    {
		height = rand.nextInt(51) + 50; //An integer between 50 and 100 (inclusive)
		width = rand.nextInt(51) + 50; //An integer between 50 and 100 (inclusive)
		time = rand.nextInt(2301) + 200; //An integer between 200 and 2500 (inclusive)
		density = rand.nextDouble() * 0.25 + 0.05; //A double between 0.05 and 0.30
		M = 40 + rand.nextInt(21); //An integer between 40 and 60 (inclusive)
		P = 10 + rand.nextInt(6); //An integer between 10 and 15 (inclusive)
		q0 = rand.nextDouble() * 0.04 + 0.3; //A double between 0.3 and 0.34
		q = rand.nextDouble() * 0.04 + 0.45; //A double between 0.45 and 0.49
		// Seeds 1 to 4 force a fixed small square only after all eight draws, so the random stream
		// is unchanged.
		if(seed == 1){
			height = 20;
			width = 20;
		}
		else if(seed == 2){
			height = 30;
			width = 30;
		}
		else if(seed == 3){
			height = 40;
			width = 40;
		}
		else if(seed == 4){
			height = 50;
			width = 50;
		}
    }
    else
    {
    	// Discards the same eight draws the randomize branch makes, to keep the stream aligned.
    	rand.nextInt(51);
    	rand.nextInt(51);
		rand.nextInt(2301);
		rand.nextDouble();
		rand.nextInt(21);
		rand.nextInt(6);
		rand.nextDouble();
		rand.nextDouble();
    }
    // Resets the run state so a new map starts at corner (0,0) with no score and no time used.
    score = 0;
    curTime = 0;
    curY = 0;
    curX = 0;
    ldir = -1;
    
    int i, j;
    
    // One starting cluster per 200 cells, rounded down: 100x100 gives 50 and 20x20 gives 2, while
    // a grid under 200 cells gets none and stays healthy.
    K = width * height / 200;
    infected = new boolean[height][width];
    marked = new boolean[height][width];
    
    PriorityQueue<InfectedTree> spread = new PriorityQueue<InfectedTree>();
    for (i=0; i<K; i++)
    {
      int x = rand.nextInt(width);
      int y = rand.nextInt(height);
      // Start time lies in [0, M); a tree adds spreaders only while its time plus P stays below M.
      int time = rand.nextInt(M);
      // A cell drawn twice is drawn again, so exactly K distinct cells start infected; K is far
      // below the cell count, so this ends.
      if (infected[y][x])
      {
        i--;
      }
      else
      {
        infected[y][x] = true;
        spread.add(new InfectedTree(x,y,time));
      }
    }
    // probs[d] = q0 * q^d is the chance of infecting a cell at Manhattan distance d. With q0 = 0.3
    // and q = 0.45, d = 1 gives 0.135 and d = 2 about 0.061. The table covers distances below
    // 1000.
    double probs[] = new double[1000];
    probs[0] = q0;
    for(i= 1 ; i < probs.length; i++)
    {
      probs[i] = probs[i-1] * q;
    }
    // Trees are processed in compareTo order, earliest first. Each one tries every still healthy
    // cell once, so this order also fixes which random number each cell receives.
    while(spread.size() > 0)
    {
      InfectedTree tree = spread.poll();
      for(i = 0; i < height; i++)
      {
        for(j = 0; j < width; j++)
        {
          if(infected[i][j])
            continue;
          if(rand.nextDouble() < probs[Math.abs(tree.x - j) + Math.abs(tree.y - i)])
          {
            infected[i][j] = true;
            // A newly infected tree spreads P later, and only if that is still before M. Example
            // with P = 12 and M = 50: a cluster at time 30 yields spreaders at 42, whose own
            // victims are infected but never spread.
            if(tree.time + P < M)
            {
              spread.add(new InfectedTree(j,i,tree.time + P));
            }
          }
        }
      }
    }
    // Counts infected cells to derive baseline.
    int bl = 0;
    for(i= 0; i < height; i++)
        {
          for(j= 0; j < width; j++)
          {
            if(infected[i][j])
              bl++;
          }
        }
    baseline = 1.0*bl/width/height;
  }
  
  int ldir = -1;
  JTextArea err;
  JTextField fileName;
  /**
   * Draws the grid, current position and score into an offscreen image and copies it to the
   * screen; rep and paint meet on the painting lock so a caller can wait until a frame has been
   * shown.
   */
  public class Vis extends JPanel
  {
    BufferedImage bi;
    
    Object painting = new Object ();
    /**
     * Requests a repaint. In drop mode it never waits and only raises firstTime for a full redraw.
     * Otherwise it holds the painting lock and, for an incremental repaint, waits until paint
     * calls notify, which holds the caller to the screen's pace; a full-redraw request does not
     * wait.
     */
    public void rep (boolean firstTime)
    {
      if (drop)
      {
        if (firstTime)
          synchronized(painting){this.firstTime=true;}
        repaint ();
      }
      else
      synchronized (painting)
      {
        this.firstTime = firstTime;
        try
        {
          repaint ();
          // wait releases the lock so paint can take it, and paint's notify ends the wait.
          if (!this.firstTime)
            painting.wait ();
        }
        catch (InterruptedException e){}
        catch (Exception e)
        {
          e.printStackTrace ();
        }
      }
    }
    
    /**
     * True makes paint clear and redraw every cell; after one such paint it drops to false, and
     * later paints only touch the areas around the old and new position.
     */
    boolean firstTime = true;
    /**
     * Values from the previous paint: marker direction, marker top-left pixel, image size and
     * score.
     */
    int pldir, px, py, pH, pW, pScore;
    /**
     * Corner drawn by the last incremental paint; the next incremental paint clears its row and
     * column bands.
     */
    int pcurx, pcury;
    Image img;
    public void paint (Graphics g)
    {
      if (novis)
        return;
      synchronized (painting)
      {
        // Reads the position and direction once, so a move during painting cannot mix old and new
        // coordinates.
        int ox = curX, oy = curY, old=ldir;
        
        // With no map there is nothing to draw, but notify is still needed so a waiting rep
        // returns.
        if (infected == null)
        {
          painting.notify ();
          return;
        }
        
        // Pixel size of one cell, chosen so the whole grid fits, and at least 1 when the area is
        // smaller than the grid; the grid is centred on (W/2, H/2).
        int cell = Math.max (1,Math.min (getWidth()/width,getHeight()/height));
        
        int W = getWidth ();
        int H = getHeight ();
        // A resize gets a new image, and that blank image needs a full redraw.
        if (W != pW || H != pH)
        {
          img = new BufferedImage (W,H,BufferedImage.TYPE_INT_RGB);
          firstTime = true;
        }
        pW = W;
        pH = H;
        
        // Grid centre in pixels: cell (j,i) is drawn at minx+(j-width/2)*cell,
        // miny+(i-height/2)*cell. Example: with cell 10 and width 50, column 0 sits 250 pixels
        // left of the centre.
        int minx = W/2;
        int miny = H/2;
        
        Graphics2D g2 = (Graphics2D)img.getGraphics ();
        g2.setColor (Color.white);
        g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Pixel of the current corner: the corner's column and row times cell, pulled back by
        // about half a dot, so it falls in the gap between the dots around it.
        int startx= minx+(ox-infected[0].length/2)*cell-(cell+1)/4;
        int starty= miny+(oy-infected.length/2)*cell-(cell+1)/4;
        
        // A full redraw wipes the whole image; otherwise only the square around the previous
        // marker is blanked.
        if (firstTime)
          g2.fillRect (0,0,getWidth(), getHeight());
        else
          g2.fillRect (px-cell, py-cell, 2*cell, 2*cell);
        
        pldir = old;
        px = startx;
        py = starty;
        
        g2.setFont (new Font (g2.getFont ().getName (), Font.PLAIN, 40));
        FontMetrics fm = g2.getFontMetrics ();
        // Score and time, shown as "score / curTime" over the centre of the grid.
        String st = ""+score+" / "+curTime;
        int w = fm.stringWidth (st);
        int h = fm.getAscent ();
        pScore = score;
        g2.setColor (Color.white);
        // Clears the box under the text and then redraws the cells it covered, so the
        // half-transparent text drawn at the end sits over fresh dots.
        g2.fillRect (minx-w/2, miny-h/2, w, h);
        
        // Rows and columns near the grid centre that the text box can overlap. Example: with
        // ascent 40 and cell 10, h/2/cell is 2, giving rows from centre-3 up to centre+2.
        for (int i = Math.max(0,infected.length/2 - h/2/cell-1);
							 i < Math.min(infected.length,infected.length/2 + h/2/cell+1); i++)
          for (int j = Math.max(0,infected[0].length/2 - w/2/cell-1);
								 j < Math.min(infected[0].length,infected[0].length/2 + w/2/cell+1); j++)
          {
            // Colour rule used in every redraw: blue for a scored cell, red for infected, green
            // for healthy.
            if (marked[i][j])
              g2.setColor (Color.blue);
            else if (infected[i][j])
              g2.setColor (Color.red);
            else
              g2.setColor (Color.green);
            // Dots are half a cell across, (cell+1)/2, leaving gaps where the direction line and
            // marker show.
            g2.fillOval (minx+(j-infected[0].length/2)*cell,miny+(i-infected.length/2)*cell, (cell+1)/2,(cell+1)/2);
          }
        
        if (firstTime)
        {
          g2.setColor (Color.cyan);
          // Direction line from the marker: 0 runs to the right edge, 1 to the bottom, 2 from the
          // left edge and 3 from the top; -1 draws none.
          if (old != -1)
          {
            if (old == 0)
              g2.fillRect (startx,starty-1,getWidth(),2);
            else if (old == 1)
              g2.fillRect (startx-1,starty,2,getHeight());
            else if (old == 2)
              g2.fillRect (0,starty-1,startx,2);
            else if (old == 3)
              g2.fillRect (startx-1,0,2,starty);
          }
          g2.setColor (Color.black);
          // Black marker one and a half cells across, centred near the current corner.
          g2.fillOval (minx+(ox-infected[0].length/2)*cell-cell,miny+(oy-infected.length/2)*cell-cell,(3*cell+1)/2,(3*cell+1)/2);
          // Cells are drawn after the marker, so the dots stay visible on top of it.
          for (int i = 0; i < infected.length; i++)
            for (int j = 0; j < infected[0].length; j++)
            {
              if (marked[i][j])
                g2.setColor (Color.blue);
              else if (infected[i][j])
                g2.setColor (Color.red);
              else
                g2.setColor (Color.green);
              g2.fillOval (minx+(j-infected[0].length/2)*cell,miny+(i-infected.length/2)*cell, (cell+1)/2,(cell+1)/2);
            }
        }
        else
        {
          g2.setColor (Color.white);
          // Blanks a four-cell-high band over rows pcury-2..pcury+1 and a four-cell-wide band over
          // columns pcurx-2..pcurx+1, removing the old marker and direction line; the loops below
          // redraw those rows and columns.
          g2.fillRect (0,miny+(pcury-2-infected.length/2)*cell,getWidth(),cell*4);
          g2.fillRect (minx+(pcurx-2-infected[0].length/2)*cell,0,cell*4,getHeight());
          
          
          g2.setColor (Color.cyan);
          if (old != -1)
          {
            if (old == 0)
              g2.fillRect (startx,starty-1,getWidth(),2);
            else if (old == 1)
              g2.fillRect (startx-1,starty,2,getHeight());
            else if (old == 2)
              g2.fillRect (0,starty-1,startx,2);
            else if (old == 3)
              g2.fillRect (startx-1,0,2,starty);
          }
          g2.setColor (Color.black);
          g2.fillOval (minx+(ox-infected[0].length/2)*cell-cell,miny+(oy-infected.length/2)*cell-cell,(3*cell+1)/2,(3*cell+1)/2);
          
          for (int i = Math.max(0,pcury-2); i < Math.min(infected.length, pcury+2); i++)
            for (int j = 0; j < infected[0].length; j++)
            {
              if (marked[i][j])
                g2.setColor (Color.blue);
              else if (infected[i][j])
                g2.setColor (Color.red);
              else
                g2.setColor (Color.green);
              g2.fillOval (minx+(j-infected[0].length/2)*cell,miny+(i-infected.length/2)*cell, (cell+1)/2,(cell+1)/2);
            }
          for (int i = 0; i < infected.length; i++)
            for (int j = Math.max(0,pcurx-2); j < Math.min(infected[0].length,pcurx+2); j++)
            {
              if (marked[i][j])
                g2.setColor (Color.blue);
              else if (infected[i][j])
                g2.setColor (Color.red);
              else
                g2.setColor (Color.green);
              g2.fillOval (minx+(j-infected[0].length/2)*cell,miny+(i-infected.length/2)*cell, (cell+1)/2,(cell+1)/2);
            }
          
          // Remembers this corner so the next incremental paint knows which bands to clear.
          pcurx = ox;
          pcury = oy;
        }
        
        g2.setColor (Color.gray);
        // Draws the score text at half opacity over the dots, then restores full opacity.
        g2.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.5f));
        g2.drawString (st, minx-w/2, miny+h/2);
        g2.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 1.0f));
        
        if (firstTime)
          firstTime = false;
        
        // Copies the finished frame to the screen and releases any rep waiting on the lock.
        g.drawImage (img,0,0,null);
        painting.notify ();
      }
    }
  }
  /**
   * Gives one noisy reading of cell (x,y). The 0.5 offsets measure from the corner: columns curX-1
   * and curX both count as distance 0, and curX-2 and curX+1 as 1. At distance 0 the answer is
   * exact, and an infected cell there is marked and scored once.
   */
  private char getLook(int x, int y){
	  boolean currInfected = infected[y][x];
	  int manhattanDistance = (int) Math.abs(-0.5 + curX - x) + (int) Math.abs(-0.5 + curY - y);
	  if(manhattanDistance == 0){
		  if(currInfected && !marked[y][x]){
			  score++;
			  marked[y][x] = true;
		  }
	  }
	  //Now we need to calculate the probability
	  double percentage = Math.pow(1 - density, manhattanDistance);
	  // Chance of Y is (1-density)^d if the cell is infected, plus (1-(1-density)^d) times
	  // baseline for any cell. With density 0.1, d = 2 and baseline 0.08, that is about 0.825 if
	  // infected and 0.015 if healthy. At d = 0 it is exactly 1 or 0.
	  double probability = (percentage)*(currInfected? 1 : 0);
	  probability += (1- percentage) * baseline;
	  // Each reading takes one rand draw, so readings depend on every call made since generate.
	  if(rand.nextDouble() < probability)
		  return 'Y';
	  return 'N';
  }
  /**
   * Reads each cell of the two lines beside the path from the corner to the edge in the given
   * direction. ret[0] is the line on the left when facing that way and ret[1] the one on the
   * right, each listed nearest first. The whole call costs one time unit, and the cells touching
   * the corner are at distance 0, so a look can score them.
   */
  public String[] look (String dir)
  {
    curTime++;
    String ret[] = new String[] {"",""};
    int x,y;
    if(dir.equals("E")){
      // Facing east, the row above the corner (curY-1) is on the left and row curY on the right; a
      // row outside the grid is skipped.
      if(curY > 0) for(x = curX; x < width; x++) ret[0] += getLook(x, curY - 1);
      if(curY < height) for(x = curX; x < width; x++) ret[1] += getLook(x, curY);
    }
    else if(dir.equals("W")){
      // Facing west the sides swap: row curY is on the left and row curY-1 on the right.
      if(curY > 0) for(x = curX - 1; x >= 0; x--) ret[1] += getLook(x, curY - 1);
      if(curY < height) for(x = curX - 1; x >= 0; x--) ret[0] += getLook(x, curY);
    }
    else if(dir.equals("N")){
      // Facing north, column curX-1 is on the left and column curX on the right; facing south the
      // two swap.
      if(curX > 0) for(y = curY - 1; y >= 0; y--) ret[0] += getLook(curX - 1, y);
      if(curX < width) for(y = curY - 1; y >= 0; y--) ret[1] += getLook(curX, y);
    }
    else if(dir.equals("S")){
      if(curX > 0) for(y = curY; y < height; y++) ret[1] += getLook(curX - 1, y);
      if(curX < width) for(y = curY; y < height; y++) ret[0] += getLook(curX, y);
    }
    else
    {
      // An unknown direction still returns "^" for both sides, after setting failure.
      failure = true;
      addFatalError ("look() was called with an invalid parameter.");
    }
    // "^" marks a side with no cells, e.g. looking north from curY = 0, so callers never get an
    // empty string.
    if(ret[0].length() == 0)
      ret[0] = "^";
    if(ret[1].length() == 0)
      ret[1] = "^";
    return ret;
  }
  /**
   * Walks the corner one step per letter, charging one time unit per step, and returns the new
   * {curX, curY}. When it returns null for a bad letter or for leaving the grid, the steps already
   * taken stay applied.
   */
  public int[] move (String str)
  {
    int i;
    for(i = 0; i < str.length(); i++)
    {
      curTime++;
      switch(str.charAt(i))
      {
        case 'E':
          curX++;
          break;
        case 'N':
          curY--;
          break;
        case 'S':
          curY++;
          break;
        case 'W':
          curX--;
          break;
        default:
          failure = true;
          addFatalError ("move() was called with an invalid parameter.");
          return null;
      }
      // Corners run 0..width and 0..height inclusive: on a 20-wide grid curX = 20 is allowed and
      // 21 is outside.
      if(curX < 0 || curX > width || curY < 0 || curY > height)
      {
        addFatalError ("You moved outside the woods.");
        return null;
      }
    }
    return new int[] {curX,curY};
  }
  
  /**
   * A spreading event: cell (x,y) infects other cells at the given time.
   */
  private class InfectedTree implements Comparable<InfectedTree>
  {
    public int x,y, time;
    public InfectedTree(int x, int y, int time)
    {
      this.x = x;
      this.y = y;
      this.time = time;
    }
    /**
     * Orders by time, then y, then x, so the priority queue polls in a fixed order and a seed
     * reproduces the same spread. Two trees compare equal only for the same cell and time.
     */
    public int compareTo(InfectedTree other)
    {
      if(time < other.time)
        return -1;
      if(time > other.time)
        return 1;
      //if you reach here, times are equal
      if(y < other.y)
        return -1;
      if(y > other.y)
        return 1;
      if(x < other.x)
        return -1;
      if(x > other.x)
        return 1;
      return 0;
    }
  }
  
  /**
   * Slider values 80..100 map linearly to ST 20..0; below 80 the map is exponential, from 5000 at
   * 0 to 21 at 79, so the two branches meet near 20.
   */
  public void stateChanged (ChangeEvent e)
  {
    JSlider slider = (JSlider)e.getSource ();
    if (slider.getValue() >= 80)
      ST = 100-slider.getValue();
    else
      ST = (int)(5000*Math.pow (0.9333096363135965,slider.getValue()));
  }
  
  /**
   * Default seed; main replaces it with a random int or the -s value before anything reads it.
   */
  int seed = 1;
  
  
  /**
   * Formats doubles with at most seven decimals and a dot separator regardless of the default
   * locale, so the fields parse back with Double.parseDouble.
   */
  static DecimalFormat df = new DecimalFormat("0.#######",new DecimalFormatSymbols(Locale.US));
  Runner current;
  /**
   * Ends the current run: clears both running flags, destroys current's pr and waits for it,
   * interrupts current and drops the reference. Every button calls this first, so a new run is
   * started only after the old one has been told to end.
   */
  void stop ()
  {
    running = false;
    if (current != null)
    {
      current.running = false;
      try
      {
      if (current.pr != null)
      {
	     current.pr.destroy ();
	     current.pr.waitFor ();
      }
      current.interrupt ();
      }
      catch (Exception e){e.printStackTrace ();}
      current = null;
    }
  }
  /**
   * Parses options, fills unset parameters, then builds the window or, with -novis, starts a run
   * directly.
   */
  public static void main (String args[])
  {
    Lumberjack frame = new Lumberjack ();
    
    // A fresh random seed unless -s replaces it; frame.rand follows that seed when drawing
    // defaults.
    frame.seed = new Random ().nextInt();
    frame.rand = new Random (frame.seed);
    
    boolean go=false;
    frame.procname = "Enter your executable and its arguments here";
    int speed = 80, W = 600, H = 800;
    
    
    try
    {
    // Each option reads its value from args[i+1]; a missing or malformed value throws, and the
    // program exits with code 1.
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals ("-M"))
        frame.M = Integer.parseInt (args[i+1]);
      else if (args[i].equals ("-height"))
        frame.height = Integer.parseInt (args[i+1]);
      else if (args[i].equals ("-width"))
        frame.width = Integer.parseInt (args[i+1]);
      else if (args[i].equals ("-time"))
        frame.time = Integer.parseInt (args[i+1]);
      else if (args[i].equals ("-P"))
        frame.P = Integer.parseInt (args[i+1]);
      else if (args[i].equals ("-density"))
        frame.density = Double.parseDouble (args[i+1]);
      else if (args[i].equals ("-q"))
        frame.q = Double.parseDouble (args[i+1]);
      else if (args[i].equals ("-q0"))
        frame.q0 = Double.parseDouble (args[i+1]);
      else if (args[i].equals ("-s"))
      {
        frame.seed = Integer.parseInt (args[i+1]);
        frame.rand = new Random (frame.seed);
      }
      else if (args[i].equals ("-t"))
      {
        speed = Integer.parseInt(args[i+1]);
        // Speed is clamped to 0..100 and mapped to ST the same way as in stateChanged.
        if (speed > 100) speed = 100;
        else if (speed < 0) speed = 0;
        
        if (speed >= 80)
          ST = 100-speed;
        else
          ST = (int)(5000*Math.pow (0.9333096363135965,speed));
      }
      else if (args[i].equals ("-exec"))
        frame.procname = args[i+1];
      else if (args[i].equals ("-novis"))
      {
        // -novis implies -go, no drawing and drop mode.
        go= true;
        frame.novis = true;
        frame.showall = false;
        frame.drop = true;
      }
      else if (args[i].equals ("-drop"))
        frame.drop = true;
      else if (args[i].equals ("-showall"))
        frame.showall = true;
      else if (args[i].equals ("-go"))
      {
        go = true;
      }
      else if (args[i].equals ("-windowWidth"))
        W = Integer.parseInt (args[i+1]);
      else if (args[i].equals ("-windowHeight"))
        H = Integer.parseInt (args[i+1]);
    }
    }
    catch (Exception e)
    {
      e.printStackTrace ();
      System.err.println ("Your command line parameters are invalid.");
      System.exit (1);
    }
    
    // A run needs an executable name other than the placeholder: without one, -novis exits and -go
    // is dropped.
    if ((frame.novis || go) && frame.procname.startsWith ("Enter your exec"))
    {
      System.err.println ("You must specify an executable when using the -novis or -go options");
      if (frame.novis)
        System.exit (1);
      else
        go = false;
    }
    
    // Seeds 1 to 4 fix the grid size but still make the draw each fixed value replaces, keeping
    // later draws in step with generate(true).
    if (frame.seed == 1)
    {
      if (frame.height == 0)
      {
    	  frame.height = 20; 
    	  frame.rand.nextInt(51);
      }
      if (frame.width == 0)
      {
    	  frame.width = 20; 
    	  frame.rand.nextInt(51);
      }
    }
    else if (frame.seed == 2)
    {
      if (frame.height == 0)
      {
    	frame.height = 30; 
        frame.rand.nextInt(51);
      }
      if (frame.width == 0)
      {
    	frame.width = 30;
        frame.rand.nextInt(51);
      }
    }
    else if (frame.seed == 3)
    {
      if (frame.height == 0)
      {
    	frame.height = 40; 
        frame.rand.nextInt(51);
      }
      if (frame.width == 0)
      {
    	frame.width = 40;
        frame.rand.nextInt(51);
      }
    }
    else if (frame.seed == 4)
    {
      if (frame.height == 0)
      {
    	frame.height = 50; 
        frame.rand.nextInt(51);
      }
      if (frame.width == 0)
      {
    	frame.width = 50;
        frame.rand.nextInt(51);
      }
    }
    // Any parameter still 0 is drawn in the same order and ranges as generate(true), so a seed's
    // defaults match the New Parameters button; a 0 given on the command line counts as unset.
    if (frame.height == 0)
      frame.height = frame.rand.nextInt(51) + 50;
    if (frame.width == 0)
      frame.width = frame.rand.nextInt(51) + 50;
    if (frame.time == 0)
      frame.time = frame.rand.nextInt(2301) + 200;
    if (frame.density == 0)
      frame.density = frame.rand.nextDouble() * 0.25 + 0.05;
    if (frame.M == 0)
      frame.M = 40 + frame.rand.nextInt(21);
    if (frame.P == 0)
      frame.P = 10 + frame.rand.nextInt(6);
    if (frame.q0 == 0)
      frame.q0 = frame.rand.nextDouble() * 0.04 + 0.3;
    if (frame.q == 0)
      frame.q = frame.rand.nextDouble() * 0.04 + 0.45;
    
    
    if (!frame.novis)
    {
      // Reseeded so the map does not depend on how many draws were made above; generate(false)
      // then skips the eight parameter draws.
      frame.rand = new Random (frame.seed);
      frame.generate (false);
      frame.vis = frame.new Vis ();
      
      
      
      JSlider slider = new JSlider (0,0,100,speed);
      slider.addChangeListener (frame);
      slider.setMajorTickSpacing (20);
      slider.setMinorTickSpacing (5);
      slider.setPaintTicks (true);
      slider.setPaintLabels (true);
      slider.setBorder(BorderFactory.createEmptyBorder (0,0,10,0));
      
      frame.err = new JTextArea ();
      if (!go)
    	  frame.err.setText ("Standard Error from your program, as well as other messages will appear here");
      
      frame.scroll = new JScrollPane (frame.err);
      
      JSplitPane splitter = new JSplitPane (JSplitPane.VERTICAL_SPLIT, frame.vis, frame.scroll);
      splitter.setDividerLocation (H-300);
      
      JPanel panel = new JPanel ();
      panel.setLayout (new BoxLayout (panel,BoxLayout.PAGE_AXIS));
      JLabel label = new JLabel ("Speed");
      label.setAlignmentX (javax.swing.JComponent.CENTER_ALIGNMENT);
      splitter.setAlignmentX (javax.swing.JComponent.CENTER_ALIGNMENT);
      panel.add (label);
      panel.add (slider);
      
      frame.err.setEditable (false);
      
      JPanel panel1 = new JPanel ();
      panel1.setLayout (new BoxLayout (panel1,BoxLayout.LINE_AXIS));
      JPanel panel2 = new JPanel ();
      panel2.setLayout (new BoxLayout (panel2,BoxLayout.LINE_AXIS));
      
      // Fields start from the final parameters, and the buttons read them back.
      final JTextField seed = new JTextField (frame.seed+"");
      final JTextField heightf = new JTextField (frame.height+"");
      final JTextField widthf = new JTextField (frame.width+"");
      final JTextField time = new JTextField (frame.time+"");
      final JTextField density = new JTextField (df.format(frame.density));
      final JTextField M = new JTextField (frame.M+"");
      final JTextField P = new JTextField (frame.P+"");
      final JTextField q = new JTextField (df.format(frame.q));
      final JTextField q0 = new JTextField (df.format(frame.q0));
      
      panel1.add (new Label ("height: "));
      panel1.add (heightf);
      panel1.add (new Label ("width: "));
      panel1.add (widthf);
      panel1.add (new Label ("time: "));
      panel1.add (time);
      panel1.add (new Label ("M: "));
      panel1.add (M);
      panel1.add (new Label ("P: "));
      panel1.add (P);
      
      panel2.add (new Label ("density: "));
      panel2.add (density);
      panel2.add (new Label ("q: "));
      panel2.add (q);
      panel2.add (new Label ("q0: "));
      panel2.add (q0);
      panel2.add (new Label ("seed: "));
      panel2.add (seed);
      
      
      panel1.setAlignmentX (javax.swing.JComponent.CENTER_ALIGNMENT);
      panel2.setAlignmentX (javax.swing.JComponent.CENTER_ALIGNMENT);
      
      JPanel panel3 = new JPanel ();
      panel3.setLayout (new BoxLayout (panel3,BoxLayout.LINE_AXIS));
      JButton button = new JButton ("Generate Map");
      JButton newmap = new JButton ("New Parameters and Map");
      JButton button1 = new JButton ("Start Simulation");
      JButton button2 = new JButton ("Stop Simulation");
      panel3.add (button);
      panel3.add (newmap);
      panel3.add (button1);
      panel3.add (button2);
      
      
      button.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent ae)
        {
          frame.stop ();
          // Reads every field; a non-numeric entry throws before generate runs, so the old map
          // stays.
          frame.seed = Integer.parseInt (seed.getText ());
          frame.height = Integer.parseInt (heightf.getText ());
          frame.width = Integer.parseInt (widthf.getText ());
          frame.time = Integer.parseInt (time.getText ());
          frame.density = Double.parseDouble (density.getText ());
          frame.M = Integer.parseInt (M.getText ());
          frame.P = Integer.parseInt (P.getText ());
          frame.q = Double.parseDouble (q.getText ());
          frame.q0 = Double.parseDouble (q0.getText ());
          frame.rand = new Random (frame.seed);
          frame.generate (false);
          frame.vis.rep (true);
        }
      }
                                  );
      
      newmap.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent ae)
        {
          frame.stop ();
          // An unchanged seed field asks for a new seed drawn from rand; a seed typed into the
          // field is used as given.
          if (frame.seed == Integer.parseInt (seed.getText ()))
            frame.seed = frame.rand.nextInt ();
          else
            frame.seed = Integer.parseInt (seed.getText ());
          
          frame.rand = new Random (frame.seed);
          // generate(true) draws new parameters, which are then written back to the fields.
          frame.generate (true);
          
          seed.setText ("" + frame.seed);
          heightf.setText ("" + frame.height);
          widthf.setText ("" + frame.width);
          time.setText ("" + frame.time);
          density.setText (df.format (frame.density));
          M.setText ("" + frame.M);
          P.setText ("" + frame.P);
          q.setText (df.format (frame.q));
          q0.setText (df.format (frame.q0));
          frame.vis.rep (true);
        }
      }
                                     );
      button1.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent ae)
        {
          frame.stop ();
          frame.seed = Integer.parseInt (seed.getText ());
          frame.rand = new Random (frame.seed);
          frame.height = Integer.parseInt (heightf.getText ());
          frame.width = Integer.parseInt (widthf.getText ());
          frame.time = Integer.parseInt (time.getText ());
          frame.density = Double.parseDouble (density.getText ());
          frame.M = Integer.parseInt (M.getText ());
          frame.P = Integer.parseInt (P.getText ());
          frame.q = Double.parseDouble (q.getText ());
          frame.q0 = Double.parseDouble (q0.getText ());
          
          // Same steps as Generate Map, then a new Runner starts with the executable named in the
          // text field and an empty message area.
          frame.rand = new Random (frame.seed);
          frame.generate (false);
          frame.vis.rep (true);
          
          frame.procname = frame.fileName.getText ();
          frame.current = new Runner (frame);
          frame.err.setText ("");
          frame.current.start ();
        }
      }
                                   );
      
      button2.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent ae)
        {
          frame.stop ();
        }
      }
                                   );
      
      
      JPanel panel4 = new JPanel ();
      JButton exe = new JButton ("Select Executable");
      frame.fileName = new JTextField (frame.procname);
      panel4.add (exe);
      panel4.add (frame.fileName);
      panel4.setLayout (new BoxLayout (panel4,BoxLayout.LINE_AXIS));
      
      exe.addActionListener (new ActionListener ()
      {
        public void actionPerformed (ActionEvent ae)
        {
          JFileChooser chooser = new JFileChooser ();
          // Only an approved choice changes procname and the field.
          if (chooser.showOpenDialog (frame) == JFileChooser.APPROVE_OPTION)
            frame.fileName.setText (frame.procname = chooser.getSelectedFile ().getPath ());
        }
      }
                               );
      
      JPanel topPanel = new JPanel ();
      topPanel.setLayout (new BoxLayout (topPanel,BoxLayout.PAGE_AXIS));
      topPanel.add (panel1);
      topPanel.add (panel2);
      topPanel.add (panel3);
      topPanel.add (panel4);
      
      // Slider on top, map and messages in the resizable middle, parameters and buttons at the
      // bottom.
      frame.add (panel,BorderLayout.NORTH);
      frame.add (splitter,BorderLayout.CENTER);
      frame.add (topPanel,BorderLayout.SOUTH);
      
      frame.addWindowListener (frame);
      frame.setSize (W,H);
      frame.setVisible (true);
      
      if (go)
      {
        frame.procname = frame.fileName.getText ();
        frame.current = new Runner (frame);
        frame.current.start ();
      }
    }
    else
    {
      // Without a window, the map is built from the command-line or default parameters and the run
      // starts directly.
      frame.rand = new Random (frame.seed);
      frame.generate (false);
      frame.current = new Runner (frame);
      frame.current.start ();
    }
  }
  boolean running;
  /**
   * Shared by all frames; the default 20 matches speed 80.
   */
  static int ST = 20;
  
  
  
  /**
   * Name of the executable for the next Runner, as typed or chosen.
   */
  String procname = "";
  String getProcessName()
  {
    return procname;
  }
  
  JScrollPane scroll;
  Vis vis;
  /**
   * novis means no window at all, and drop makes rep never wait for painting; showall is only set
   * by the options shown here.
   */
  boolean novis;
  boolean showall = false;
  boolean drop = false;
  }
