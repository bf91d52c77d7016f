/*
 * Checks the title menu through Phone: level selection, the help pages and their scrolling, the
 * sound and music switches, saved records and exit. Results reach the menu directly through
 * onResult, built by completed in the shape of the engine's type 3 message. Private fields are
 * read by reflection, and Phone.restart or Phone.launch relaunches the midlet in the same emulator
 * so the tests can see what the record store keeps.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest 
{
	private static int level(MainMenu menu) throws Exception 
	{
		// This is the index of the selected level, read by reflection.
		return ((Integer)Phone.get(menu, "currentLevel")).intValue();
	}
	
	private static Message completed(int level, int time, int gems) 
	{
		// It has the same shape as the engine's escape message: text, type 3, whole seconds and
		// gems, with level set afterwards.
		Message m = new Message("Escaped!", 3, time, gems);
		m.level = level;
		return m;
	}
	
	@Test
	public void levelSelectionMovesOnlyThroughUnlockedLevels() throws Exception 
	{
		MainMenu menu = Phone.reset();
		// With only the first level open, up cannot move past level 0.
		Phone.press(menu, Phone.UP);
		assertEquals(0, level(menu));
		
		// Even with 0 gems and 700 s, a completed level 0 opens level 1.
		menu.onResult(completed(0, 700, 0));
		Phone.press(menu, Phone.UP);
		// The second up is ignored at the last open level.
		Phone.press(menu, Phone.UP);
		assertEquals(1, level(menu));
		// The menu numbers levels from 1, so index 1 reads Level 2.
		assertTrue(Phone.shown(menu).indexOf("Level 2|") != -1);
		
		Phone.press(menu, Phone.DOWN);
		Phone.press(menu, Phone.DOWN);
		assertEquals(0, level(menu));
	}
	
	@Test
	public void helpPagesStopAtBothEndsAndScrollWithinTheirText() throws Exception 
	{
		MainMenu menu = Phone.reset();
		// Left in state 0 stays at 0, because the pages stop at the first.
		Phone.press(menu, Phone.LEFT);
		assertEquals(0, menu.menuState);
		
		for(int i = 0; i < 7; i++) 
		{
			Phone.press(menu, Phone.RIGHT);
		}
		// Seven presses of right end at 5, the last state.
		assertEquals(5, menu.menuState);
		
		for(int i = 0; i < 4; i++) 
		{
			Phone.press(menu, Phone.LEFT);
		}
		// Four presses of left from 5 give 1, the instructions page.
		assertEquals(1, menu.menuState);
		assertTrue(Phone.shown(menu).indexOf("|Instructions:|") != -1);
		
		// scrollOffset is an array, so this reference sees later changes.
		int[] scroll = (int[])Phone.get(menu, "scrollOffset");
		Phone.press(menu, Phone.UP);
		assertEquals(0, scroll[0]);
		
		for(int i = 0; i < 100; i++) 
		{
			Phone.press(menu, Phone.DOWN);
		}
		// The last offset is lineCount[0] minus linesPerPage, so the last page is full and
		// scrolling never goes past it.
		int last = ((int[])Phone.get(menu, "lineCount"))[0] - ((Integer)Phone.get(menu, "linesPerPage")).intValue();
		assertTrue(last > 0);
		assertEquals(last, scroll[0]);
		// The heading has scrolled out of view.
		assertFalse(Phone.shown(menu).indexOf("|Instructions:|") != -1);
		
		for(int i = 0; i < 100; i++) 
		{
			Phone.press(menu, Phone.UP);
		}
		assertEquals(0, scroll[0]);
	}
	
	@Test
	public void soundIsSwitchedAndSaved() throws Exception 
	{
		MainMenu menu = Phone.reset();
		
		for(int i = 0; i < 4; i++) 
		{
			// Four presses of right reach the sound page, where down switches sound off.
			Phone.press(menu, Phone.RIGHT);
		}
		Phone.press(menu, Phone.DOWN);
		assertFalse(GameMidlet.instance.soundOn);
		
		// The relaunch reads the saved choice, so soundOn stays false.
		menu = Phone.restart();
		assertFalse(GameMidlet.instance.soundOn);
		
		for(int i = 0; i < 4; i++) 
		{
			Phone.press(menu, Phone.RIGHT);
		}
		Phone.press(menu, Phone.UP);
		Phone.restart();
		assertTrue(GameMidlet.instance.soundOn);
	}
	
	@Test
	public void musicStopsStartsAndStaysOffAfterARestart() throws Exception 
	{
		MainMenu menu = Phone.reset();
		// Music plays on a first start.
		assertEquals(Player.STARTED, ((Player)Phone.get(MainMenu.class, "musicPlayer")).getState());
		
		for(int i = 0; i < 5; i++) 
		{
			// Five presses of right reach the music page, where down stops the music.
			Phone.press(menu, Phone.RIGHT);
		}
		Phone.press(menu, Phone.DOWN);
		Player player = (Player)Phone.get(MainMenu.class, "musicPlayer");
		assertTrue(player.getState() != Player.STARTED);
		
		Phone.exit();
		// as in a new process, where music starts on until the saved choice is read
		Phone.set(MainMenu.class, "musicOn", Boolean.TRUE);
		// The launch must read the saved choice and leave the music off, even though musicOn was
		// set true.
		menu = Phone.launch();
		assertEquals(Boolean.FALSE, Phone.get(MainMenu.class, "musicOn"));
		assertTrue(player.getState() != Player.STARTED);
		
		for(int i = 0; i < 5; i++) 
		{
			Phone.press(menu, Phone.RIGHT);
		}
		Phone.press(menu, Phone.UP);
		// Up on the music page starts a player again.
		assertEquals(Player.STARTED, ((Player)Phone.get(MainMenu.class, "musicPlayer")).getState());
	}
	
	@Test
	public void recordsOutlastARestart() throws Exception 
	{
		MainMenu menu = Phone.reset();
		// The 42 s run with 6 gems sets level 0's best time.
		menu.onResult(completed(0, 42, 6));
		menu.onResult(completed(1, 700, 28));
		// a faster run short of the gems records no time, and a replay locks no level again
		menu.onResult(completed(0, 30, 4));
		assertTrue(menu.belowTarget);
		
		int[][] stats = (int[][])Phone.get(MainMenu.class, "levelStats");
		// The faster 30 s run did not replace 42.
		assertEquals(42, stats[0][2]);
		Phone.exit();
		// as in a new process, before the saved times are read
		stats[0][2] = 599;
		menu = Phone.launch();
		// The launch reloads 42 from the record store over the 599.
		assertEquals(42, stats[0][2]);
		// The count reached 2 after levels 0 and 1 were completed, and the replay of level 0 did
		// not lower it.
		assertEquals(2, ((Integer)Phone.get(menu, "unlockedLevels")).intValue());
	}
	
	@Test
	public void exitSavesAndEndsTheMidlet() throws Exception 
	{
		MainMenu menu = Phone.reset();
		menu.onResult(completed(0, 700, 0));
		// This opens level 1 and selects it, so the save must keep the selection.
		Phone.press(menu, Phone.UP);
		
		GameMidlet midlet = GameMidlet.instance;
		Phone.exit();
		// After the exit, the emulator no longer runs that midlet instance.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		// The new launch restores the selected level 1 from storage.
		assertEquals(1, level(Phone.launch()));
	}
}
