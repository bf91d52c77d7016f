import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator's Headless once for all tests, and presses keys on the
 * current canvas with the device's key codes.
 */
public class Phone 
{
	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	
	private static boolean started = false;
	
	public static synchronized MainMenu start() throws Exception 
	{
		if(!started) 
		{
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
			started = true;
		}
		
		return (MainMenu)waitFor(MainMenu.class);
	}
	
	/**
	 * Ends the MIDlet with the right soft key on the menu and starts it again in the same
	 * emulator, whose record stores stay.
	 */
	public static MainMenu restart() throws Exception 
	{
		MainMenu menu = start();
		GameMidlet old = GameMidlet.instance;
		press(menu, RIGHT_SOFT);
		// Lets the menu's loop end and save.
		Thread.sleep(500);
		((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
		
		for(int i = 0; i < 200 && GameMidlet.instance == old; i++) 
		{
			Thread.sleep(10);
		}
		
		return (MainMenu)waitFor(MainMenu.class);
	}
	
	public static Displayable current() 
	{
		return GameMidlet.instance == null ? null : Display.getDisplay(GameMidlet.instance).getCurrent();
	}
	
	public static Displayable waitFor(Class type) throws Exception 
	{
		for(int i = 0; i < 500; i++) 
		{
			if(type.isInstance(current())) 
			{
				// gives the canvas time to start its loop
				Thread.sleep(100);
				return current();
			}
			
			Thread.sleep(10);
		}
		
		throw new AssertionError("no " + type.getName() + " shown, current: " + current());
	}
	
	public static void press(GameLoopCanvas canvas, int key) 
	{
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}
}
