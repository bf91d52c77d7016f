import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest 
{
	@Test
	public void startShowsTheTitleMenu() throws Exception 
	{
		MainMenu menu = Phone.start();
		assertEquals(0, menu.menuState);
		assertEquals("Welcome!", menu.statusText);
		int frames = menu.frameCount;
		Thread.sleep(500);
		assertTrue(menu.frameCount > frames);
	}
}
