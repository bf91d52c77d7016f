/*
 * Starts the emulated phone and checks that the logo image is loaded and that the title menu's
 * shown text holds each expected entry. It then checks that wavePhase has grown after a 300 ms
 * wait.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest 
{
	@Test
	public void opensOnTheTitleMenu() throws Exception 
	{
		MainMenu menu = Phone.start();
		assertNotNull(Phone.get(MainMenu.class, "logoImage"));
		String text = Phone.shown(menu);
		
		String[] expected = {"Welcome!|", "Level 1|", "3/6|", " 5/6 |", "9:59|", "Play|", "Exit|"};
		for(int i = 0; i < expected.length; i++) 
		{
			assertTrue(expected[i] + " in " + text, text.indexOf(expected[i]) != -1);
		}
		
		// the background wave moves on every frame
		int phase = ((Integer)Phone.get(menu, "wavePhase")).intValue();
		Thread.sleep(300);
		assertTrue(((Integer)Phone.get(menu, "wavePhase")).intValue() > phase);
	}
}
