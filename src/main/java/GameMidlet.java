import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the title menu, starts a level from it and takes the level's result back.
 */
public class GameMidlet extends MIDlet 
{
	public static GameMidlet instance;
	
	// soft keys
	public static final int KEY_MENU = -6;
	public static final int KEY_QUIT = -7;
	
	// change view and crouch or drop
	public static final int KEY_SPECIAL_1 = Canvas.KEY_NUM9;
	public static final int KEY_SPECIAL_1_ALT = Canvas.KEY_POUND;
	public static final int KEY_SPECIAL_2 = Canvas.KEY_NUM5;
	public static final int KEY_SPECIAL_2_ALT = Canvas.KEY_NUM5;
	
	// The explicit key table, used only on devices without game actions.
	public static final int KEY_UP = -1;
	public static final int KEY_UP_ALT = Canvas.KEY_NUM2;
	public static final int KEY_DOWN = -2;
	public static final int KEY_DOWN_ALT = Canvas.KEY_NUM8;
	public static final int KEY_LEFT = -3;
	public static final int KEY_LEFT_ALT = Canvas.KEY_NUM4;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_RIGHT_ALT = Canvas.KEY_NUM6;
	public static final int KEY_FIRE = -5;
	public static final int KEY_FIRE_ALT = Canvas.KEY_NUM0;
	public static final int KEY_GAME_A = Canvas.KEY_NUM1;
	public static final int KEY_GAME_A_ALT = Canvas.KEY_NUM1;
	public static final int KEY_GAME_B = Canvas.KEY_NUM3;
	public static final int KEY_GAME_B_ALT = Canvas.KEY_NUM3;
	public static final int KEY_GAME_C = Canvas.KEY_NUM7;
	public static final int KEY_GAME_C_ALT = Canvas.KEY_NUM7;
	public static final int KEY_GAME_D = Canvas.KEY_STAR;
	public static final int KEY_GAME_D_ALT = Canvas.KEY_STAR;
	
	public static boolean hasGameActions = true;
	
	public static boolean fallbackToActions = true;
	
	public static boolean digitsAreActions = false;
	
	public boolean soundOn = true;
	
	private MainMenu menu;
	
	public GameMidlet() 
	{
		instance = this;
	}
	
	public void startApp() 
	{
		if(menu == null) 
		{
			menu = new MainMenu(this);
		}
		
		Display.getDisplay(this).setCurrent(menu);
	}
	
	public void pauseApp() {}
	
	public void destroyApp(boolean unconditional) {}
	
	/**
	 * Starts the level selected on the menu.
	 */
	public void openMenu() 
	{
		Display.getDisplay(this).setCurrent(new GameScreen(menu.createLevel(this), this));
	}
	
	public void post(Message msg) 
	{
		Displayable current = Display.getDisplay(this).getCurrent();
		
		if(current instanceof GameScreen) 
		{
			((GameScreen)current).deactivate();
		}
		
		menu.onResult(msg);
		
		// Showing the menu while it is current would hide and show it once more, after exit has
		// stopped the ticker.
		if(current != menu) 
		{
			Display.getDisplay(this).setCurrent(menu);
		}
	}
	
	public void exit() 
	{
		GameLoopCanvas.shutdown();
		notifyDestroyed();
	}
}
