import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator's Headless, as a user starts it, and presses keys on the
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
			Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
			started = true;
		}
		
		return (MainMenu)waitFor(MainMenu.class);
	}
	
	/**
	 * Ends the MIDlet with the right soft key: in a level, that key goes back to the menu first.
	 */
	public static void exit() throws Exception 
	{
		if(current() instanceof GameScreen) 
		{
			press((GameScreen)current(), RIGHT_SOFT);
		}
		
		press(start(), RIGHT_SOFT);
		// lets the menu's loop end and save
		Thread.sleep(300);
	}
	
	/**
	 * Starts the MIDlet again in the same emulator, whose record stores stay.
	 */
	public static MainMenu launch() throws Exception 
	{
		GameMidlet old = GameMidlet.instance;
		((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
		
		for(int i = 0; i < 500 && GameMidlet.instance == old; i++) 
		{
			Thread.sleep(10);
		}
		
		return (MainMenu)waitFor(MainMenu.class);
	}
	
	public static MainMenu restart() throws Exception 
	{
		exit();
		return launch();
	}
	
	/**
	 * A first start: no record stores.
	 */
	public static MainMenu reset() throws Exception 
	{
		exit();
		MIDletBridge.getRecordStoreManager().deleteStores();
		return launch();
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
	
	public static void hold(GameLoopCanvas canvas, int key, int ms) throws InterruptedException 
	{
		canvas.keyPressed(key);
		Thread.sleep(ms);
		canvas.keyReleased(key);
	}
	
	/**
	 * The strings a canvas draws in one frame, each followed by '|'.
	 */
	public static String shown(GameLoopCanvas canvas) 
	{
		final StringBuffer text = new StringBuffer();
		// MicroEmulator's Graphics only stands for the display's, so each call the canvases make
		// is met here.
		canvas.render(new Graphics() 
		{
			public void drawString(String s, int x, int y, int anchor) 
			{
				text.append(s).append('|');
			}
			
			public void setColor(int rgb) {}
			
			public void setFont(Font font) {}
			
			public void drawImage(Image img, int x, int y, int anchor) {}
			
			public void drawLine(int x1, int y1, int x2, int y2) {}
			
			public void fillRect(int x, int y, int w, int h) {}
			
			public void fillArc(int x, int y, int w, int h, int start, int arc) {}
		});
		return text.toString();
	}
	
	public static Object get(Object owner, String name) throws Exception 
	{
		Field f = (owner instanceof Class ? (Class)owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
	
	public static void set(Object owner, String name, Object value) throws Exception 
	{
		Field f = (owner instanceof Class ? (Class)owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
	
	/**
	 * Threads now playing a tone through MicroEmulator's Manager.playTone.
	 */
	public static int tones() 
	{
		int n = 0;
		
		for(java.util.Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) 
		{
			StackTraceElement[] stack = (StackTraceElement[])it.next();
			
			for(int i = 0; i < stack.length; i++) 
			{
				if(stack[i].getClassName().indexOf("PCTone") != -1) 
				{
					n++;
					break;
				}
			}
		}
		
		return n;
	}
}
