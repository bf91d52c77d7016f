/*
 * Drives the midlet in the emulator through Phone: it starts levels from the menu, presses keys on
 * the game screen and checks the engine's fields and the strings the status line draws. The
 * helpers start the selected level, place the robot on the transporter so that the screen's own
 * loop ends the level, and read private fields by reflection. Sleeps give the loop time to run
 * frames between a key press and a check.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameTest 
{
	/**
	 * The left soft key on the menu opens a GameScreen, and waitFor then gives its loop 100 ms to
	 * start.
	 */
	private static GameScreen play(MainMenu menu) throws Exception 
	{
		Phone.press(menu, Phone.LEFT_SOFT);
		return (GameScreen)Phone.waitFor(GameScreen.class);
	}
	
	/**
	 * Puts the robot on the transporter with the given gems taken; the next frame ends the level.
	 */
	private static MainMenu finish(GameEngine engine, int gems) throws Exception 
	{
		// Gems are set before the move, so the first frame that reads 'T' already finds gems >=
		// needed and posts type 3.
		engine.gems = gems;
		
		for(int row = 0; row < engine.tiles.length; row++) 
		{
			int col = new String(engine.tiles[row]).indexOf('T');
			if(col != -1) 
			{
				// This uses the same centre-of-tile formula as the engine's constructor, so touch
				// reads 'T' at tiles[y >> 16][x >> 16].
				engine.y = (row << 16) + 32768;
				engine.x = (col << 16) + 32768;
			}
		}
		
		// No frame is called here; this waits up to about five seconds for the menu to come back.
		return (MainMenu)Phone.waitFor(MainMenu.class);
	}
	
	private static int unlocked(MainMenu menu) throws Exception 
	{
		return ((Integer)Phone.get(menu, "unlockedLevels")).intValue();
	}
	
	@Test
	public void playShowsTheLevelAndMovesTheRobot() throws Exception 
	{
		GameScreen screen = play(Phone.reset());
		GameEngine engine = screen.engine;
		// A fresh store opens with the first level, which Level0 builds.
		assertTrue(engine instanceof Level0);
		assertSame(engine.tiles, screen.scene.tiles);
		String text = Phone.shown(screen);
		// Under a second has passed since the level began, so the clock still reads 0:00.
		assertTrue(text, text.indexOf("Gems 0/3|0:00|") != -1);
		
		int x = engine.x;
		// The start tile has floor to its right, so this roll is not stopped by a wall.
		Phone.hold(screen, Phone.UP, 300);
		assertTrue(engine.x > x);
		// show copies the position to the scene at the end of each frame.
		assertEquals(engine.x, screen.scene.robotX);
		
		// From ROLLING, the 5 key crouches the robot; the sleep lets a frame run.
		Phone.press(screen, Canvas.KEY_NUM5);
		Thread.sleep(100);
		assertEquals(GameEngine.CROUCHED, engine.state);
		// Fire on a crouched robot starts a jump; JUMP_TIME is 800 ms, so 100 ms later the robot
		// is still in the air.
		Phone.press(screen, Phone.FIRE);
		Thread.sleep(100);
		assertEquals(GameEngine.JUMPING, engine.state);
	}
	
	@Test
	public void nineChangesTheView() throws Exception 
	{
		GameScreen screen = play(Phone.reset());
		// Bit 2048 flips scale with XOR, so two presses return it to 0.
		Phone.press(screen, Canvas.KEY_NUM9);
		Thread.sleep(100);
		assertEquals(1, GameConfig.scale);
		Phone.press(screen, Canvas.KEY_NUM9);
		Thread.sleep(100);
		assertEquals(0, GameConfig.scale);
	}
	
	@Test
	public void leftSoftKeyPausesTheLevelAndItsClock() throws Exception 
	{
		GameScreen screen = play(Phone.reset());
		Thread.sleep(300);
		Phone.press(screen, Phone.LEFT_SOFT);
		Thread.sleep(100);
		// The clock is read once the pause has taken hold, and it must not move while paused.
		int time = screen.engine.time;
		Thread.sleep(500);
		assertEquals(time, screen.engine.time);
		
		Phone.press(screen, Phone.LEFT_SOFT);
		Thread.sleep(100);
		assertTrue(screen.engine.time > time);
		// After resuming, the clock goes on from where it stopped, without counting the 500 ms
		// paused.
		assertTrue(screen.engine.time < time + 400);
		// the menu key's bit is not left held once released
		assertEquals(0, ((Integer)Phone.get(screen, "heldKeys")).intValue());
	}
	
	@Test
	public void rightSoftKeyQuitsToTheMenu() throws Exception 
	{
		GameScreen screen = play(Phone.reset());
		Phone.press(screen, Phone.RIGHT_SOFT);
		// The right soft key quits, and the menu shows the text of the message it got.
		assertEquals("You quit", ((MainMenu)Phone.waitFor(MainMenu.class)).statusText);
	}
	
	@Test
	public void rustingReturnsToTheMenuWithNothingUnlocked() throws Exception 
	{
		GameScreen screen = play(Phone.reset());
		GameEngine engine = screen.engine;
		// water under the robot
		engine.tiles[engine.y >> 16][engine.x >> 16] = '~';
		// The next frame finds water under the grounded robot, posts type 2 and returns to the
		// menu.
		MainMenu menu = (MainMenu)Phone.waitFor(MainMenu.class);
		assertEquals("Rusted!", menu.statusText);
		assertEquals(0, unlocked(menu));
	}
	
	@Test
	public void finishingRecordsTheBestTimeAndUnlocksTheNextLevel() throws Exception 
	{
		GameEngine engine = play(Phone.reset()).engine;
		// levelStats is static, so this array is the one the menu updates; index 2 of each row
		// holds the best time.
		int[][] stats = (int[][])Phone.get(MainMenu.class, "levelStats");
		// no best time yet, as in a new process
		stats[0][2] = 599;
		MainMenu menu = finish(engine, 6);
		assertEquals("Escaped!", menu.statusText);
		assertTrue(menu.newBestTime);
		// The run took under a second, so time / 1000 gave 0, which beats 599.
		assertEquals(0, stats[0][2]);
		// The next level stays open after a relaunch, so it was saved.
		assertEquals(1, unlocked(Phone.restart()));
	}
	
	@Test
	public void everyLevelStartsFromTheMenuOnceUnlocked() throws Exception 
	{
		MainMenu menu = Phone.reset();
		
		// The ten levels come in menu order; finishing each one opens the next, and up then
		// selects it.
		for(int n = 0; n < 10; n++) 
		{
			GameEngine engine = play(menu).engine;
			assertEquals("Level" + n, engine.getClass().getName());
			assertEquals(n, engine.level);
			// 99 gems meets the needed count of every level.
			menu = finish(engine, 99);
			Phone.press(menu, Phone.UP);
		}
	}
	
	@Test
	public void takingAGemPlaysAToneOnlyWithSoundOn() throws Exception 
	{
		Phone.reset();
		// The engine is built by hand with no scene, so show does nothing and only the engine's
		// fields change.
		GameEngine engine = new Level0(0);
		engine.attach(GameMidlet.instance);
		
		GameMidlet.instance.soundOn = false;
		// Column 4 of the start row holds a gem; with no keys held, the frame does not move the
		// robot and touches that tile.
		engine.x = (4 << 16) + 32768;
		engine.pollInput(0, 0, 50);
		assertEquals(1, engine.gems);
		Thread.sleep(200);
		// Phone.tones counts threads that are inside the emulator's tone code.
		assertEquals(0, Phone.tones());
		
		GameMidlet.instance.soundOn = true;
		engine.x = (8 << 16) + 32768;
		// Column 8 holds the row's second gem; time 100 gives a 50 ms step.
		engine.pollInput(0, 0, 100);
		assertEquals(2, engine.gems);
		Thread.sleep(100);
		assertEquals(1, Phone.tones());
	}
}
