/*
 * Drives real levels through pollInput with chosen clocks and action bits, then checks the
 * engine's position, state, tiles and returned Message. Helpers centre the robot on a tile and
 * step time in 50 ms frames. A flood fill over each map checks that every gem and the one
 * transporter can be reached once reachable keys open their doors.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of a level, through a real LevelN and pollInput with made-up times and action bits.
 */
public class RulesTest 
{
	/**
	 * Positions are 16.16 fixed point: one tile is 65536 units, so x >> 16 is the column.
	 */
	private static final int TILE = 65536;
	private static final int EAST = 0;
	private static final int WEST = 1 << 23;
	
	@BeforeClass
	public static void startPhone() throws Exception 
	{
		// fonts and images need the emulator
		Phone.start();
	}
	
	/**
	 * Row 1, column 6 gives y = 98304 and x = 425984, the tile's centre.
	 */
	private static GameEngine at(GameEngine e, int row, int col, int angle) 
	{
		e.y = row * TILE + TILE / 2;
		e.x = col * TILE + TILE / 2;
		e.angle = angle;
		return e;
	}
	
	/**
	 * Runs ms of game time in 50 ms frames with the held bits; pressed reaches the first frame
	 * only. Returns the first message to post, or the last one.
	 */
	private static Message run(GameEngine e, int held, int pressed, int ms) 
	{
		Message m = null;
		
		// Each frame sets the clock 50 ms past the engine's own time, so 5000 ms is 100 frames. A
		// non-zero type ends the run early, and ms of 0 returns null.
		for(int t = 0; t < ms; t += 50) 
		{
			m = e.pollInput(held, t == 0 ? pressed : 0, e.time + 50);
			
			if(m.type != 0) 
			{
				break;
			}
		}
		
		return m;
	}
	
	@Test
	public void rollingAndRotatingStopAtWalls() throws Exception 
	{
		GameEngine e = new Level0(0);
		int y = e.y;
		// Held bit 1 rolls east with no message and collects two gems on the way.
		assertEquals(0, run(e, 1, 0, 5000).type);
		// stopped by the wall in column 11, a robot's radius away
		assertTrue(e.x < 11 * TILE - 19660 && e.x > 10 * TILE);
		assertEquals(y, e.y);
		assertEquals(2, e.gems);
		
		int x = e.x;
		// Held bit 2 moves back west by more than half a tile in 500 ms.
		run(e, 2, 0, 500);
		assertTrue(e.x < x - TILE / 2);
		
		// a quarter turn left faces north
		x = e.x;
		run(e, 4, 0, 500);
		run(e, 1, 0, 3000);
		assertTrue(e.y < y && e.y >= TILE + 19660);
		assertTrue(Math.abs(e.x - x) < 1000);
	}
	
	@Test
	public void crouchThenJumpUpForwardOrBackAndDrop() throws Exception 
	{
		GameEngine e = at(new Level3(3), 1, 6, EAST);
		run(e, 0, 4096, 50);
		assertEquals(GameEngine.CROUCHED, e.state);
		run(e, 0, 1, 400);
		assertEquals(GameEngine.JUMPING, e.state);
		assertTrue(e.height > 0);
		// over the water in column 7
		assertEquals(0, run(e, 0, 0, 500).type);
		assertEquals(GameEngine.ROLLING, e.state);
		assertEquals(8, e.x >> 16);
		
		run(e, 0, 16, 50);
		run(e, 0, 2, 1000);
		assertEquals(6, e.x >> 16);
		
		int x = e.x;
		// A second press of 16 with no direction leaves x unchanged.
		run(e, 0, 16, 50);
		run(e, 0, 16, 1000);
		assertEquals(x, e.x);
		
		// a drop comes straight down, short of the water
		run(e, 0, 16, 50);
		run(e, 0, 1, 100);
		run(e, 0, 16, 50);
		x = e.x;
		run(e, 0, 0, 200);
		assertEquals(GameEngine.ROLLING, e.state);
		assertEquals(x, e.x);
	}
	
	@Test
	public void rollingOrLandingOnWaterRusts() throws Exception 
	{
		// Rolling east from column 6 meets the water within 2000 ms and posts type 2 for level 3.
		Message m = run(at(new Level3(3), 1, 6, EAST), 1, 0, 2000);
		assertEquals(2, m.type);
		assertEquals("Rusted!", m.text);
		assertEquals(3, m.level);
		
		GameEngine e = at(new Level3(3), 1, 6, EAST);
		run(e, 0, 16, 50);
		run(e, 0, 1, 250);
		assertEquals(2, run(e, 0, 16, 1000).type);
	}
	
	@Test
	public void aKeyOpensOnlyTheDoorsOfItsColour() throws Exception 
	{
		GameEngine e = at(new Level8(8), 4, 5, WEST);
		run(e, 1, 0, 2000);
		assertEquals(5, e.x >> 16);
		
		// the red key leaves the green door shut
		at(e, 7, 15, WEST);
		// One still frame on the key's tile is enough to take the key.
		run(e, 0, 0, 50);
		assertEquals(' ', e.tiles[4][12]);
		at(e, 4, 5, WEST);
		run(e, 1, 0, 2000);
		assertEquals(5, e.x >> 16);
		
		at(e, 7, 2, WEST);
		run(e, 0, 0, 50);
		at(e, 4, 5, WEST);
		run(e, 1, 0, 2000);
		// With the second key taken, the robot rolls from column 5 to column 1.
		assertEquals(1, e.x >> 16);
	}
	
	@Test
	public void theTransporterOpensAtTheGemTargetAndEndsTheLevel() throws Exception 
	{
		GameEngine e = at(new Level0(0), 6, 5, EAST);
		assertEquals(0, run(e, 0, 0, 50).type);
		
		int[][] gems = {{1, 4}, {1, 8}, {3, 2}};
		for(int i = 0; i < gems.length; i++) 
		{
			run(at(e, gems[i][0], gems[i][1], EAST), 0, 0, 50);
		}
		assertEquals(3, e.gems);
		
		// The clock is set to 65000 ms, so the next frame runs at 65050 ms and is expected to
		// report 65.
		e.pollInput(0, 0, 65000);
		Message m = run(at(e, 6, 5, EAST), 0, 0, 50);
		assertEquals(3, m.type);
		assertEquals(65, m.time);
		assertEquals(3, m.gems);
		assertEquals(0, m.level);
	}
	
	@Test
	public void everyLevelHoldsItsGemsAndTargetAndAllCanBeReached() throws Exception 
	{
		// Column 5 of each row must match the level's '*' count, and column 3 its needed value.
		int[][] stats = (int[][])Phone.get(MainMenu.class, "levelStats");
		String seen = "";
		
		for(int n = 0; n < 10; n++) 
		{
			// Level0 to Level9 are built by reflection, each given its own number.
			GameEngine e = (GameEngine)Class.forName("Level" + n).getConstructor(new Class[] {int.class}).newInstance(new Object[] {new Integer(n)});
			String map = "";
			for(int row = 0; row < e.tiles.length; row++) 
			{
				map += new String(e.tiles[row]) + "\n";
			}
			
			assertEquals(stats[n][5], count(map, '*'));
			assertEquals(stats[n][3], e.needed);
			assertEquals(1, count(map, 'T'));
			seen += map;
			
			String reached = reachable(e);
			// The failure text includes the map, so an unreachable gem can be found by eye.
			assertEquals("level " + n + "\n" + map, count(map, '*'), count(reached, '*'));
			assertEquals(1, count(reached, 'T'));
		}
		
		assertTrue(count(seen, '~') > 0 && count(seen, 'r') > 0 && count(seen, 'G') > 0);
	}
	
	private static int count(String s, char c) 
	{
		int n = 0;
		for(int i = s.indexOf(c); i != -1; i = s.indexOf(c, i + 1)) 
		{
			n++;
		}
		return n;
	}
	
	/**
	 * The tiles the robot can reach from its start by rolling and by jumping one water tile, with
	 * the doors of each key it reaches opened.
	 */
	private static String reachable(GameEngine e) 
	{
		char[][] t = e.tiles;
		String open = "";
		
		// Each pass redoes the fill with the letters in open made passable. The loop stops once
		// every 'R' or 'G' among the upper-cased reached tiles is already open.
		while(true) 
		{
			boolean[][] seen = new boolean[t.length][t[0].length];
			java.util.Stack todo = new java.util.Stack();
			// The search is depth first. A tile is marked when it is pushed, so it is appended
			// only once.
			todo.push(new int[] {e.y >> 16, e.x >> 16});
			seen[e.y >> 16][e.x >> 16] = true;
			StringBuffer reached = new StringBuffer();
			
			while(!todo.isEmpty()) 
			{
				int[] p = (int[])todo.pop();
				reached.append(t[p[0]][p[1]]);
				int[][] steps = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}};
				
				for(int i = 0; i < 4; i++) 
				{
					// k = 2 is tried only past a water tile, which models jumping one tile of
					// water.
					for(int k = 1; k <= 2; k++) 
					{
						int r = p[0] + k * steps[i][0];
						int c = p[1] + k * steps[i][1];
						if(r < 0 || c < 0 || r >= t.length || c >= t[r].length || seen[r][c]) 
						{
							break;
						}
						
						char tile = t[r][c];
						// && binds tighter than ||: a tile is entered if it is not wall, water or
						// door, or if its letter is in open.
						if(tile != '#' && tile != '~' && !(tile == 'R' || tile == 'G') || open.indexOf(tile) != -1) 
						{
							seen[r][c] = true;
							todo.push(new int[] {r, c});
						}
						
						if(tile != '~') 
						{
							break;
						}
					}
				}
			}
			
			// Upper-casing turns a reached 'r' into 'R', so the next pass opens that door.
			String keys = reached.toString().toUpperCase();
			if((keys.indexOf('R') == -1 || open.indexOf('R') != -1) && (keys.indexOf('G') == -1 || open.indexOf('G') != -1)) 
			{
				return reached.toString();
			}
			
			open = keys;
		}
	}
}
