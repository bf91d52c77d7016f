/*
 * Connects the game loop to a GameEngine and a Scene: start creates the scene and the off-screen
 * buffer once, update advances the scene and marks the frame dirty, and render draws the scene
 * through the buffer before letting the engine draw on the screen graphics. Key codes become
 * action bits; keyDown sets them in a one-shot pressed mask and a held mask, keyUp clears only the
 * held mask, and each tick passes both masks and the game time to engine.pollInput, posting the
 * result when its type is non-zero.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Action bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 32/64/128/256 game A-D,
// 512 menu, 1024 quit, 2048/4096 special keys.
public class GameScreen extends GameLoopCanvas implements GameListener 
{
	public Scene scene;
	/**
	 * Shared by all screens and reused as long as GameConfig's buffer size is unchanged.
	 */
	private static Image buffer;
	private static Graphics bufferGraphics;
	public GameEngine engine;
	
	private boolean dirty;

	private boolean started = false;

	/**
	 * Action bits currently down; keyDown sets them, keyUp clears them, and tick reads them.
	 */
	private volatile int heldKeys = 0;
	private volatile int pressedKeys = 0;	
	
	public GameScreen(GameEngine e, GameMidlet m) 
	{
		// The loop only yields between frames instead of pacing, and quit in keyPressed
		// deactivates without exiting the midlet.
		fixedRate = false;
		exitOnQuit = false;
		engine = e;
		midlet = m;
		// The engine's flags decide whether keyPressed handles quit and menu or passes them on to
		// keyDown.
		keyFlags = e.getKeyFlags();
		GameConfig.screenWidth = getWidth();
		GameConfig.screenHeight = getHeight();
	}

	public void initScene() 
	{
		scene = new Scene();
		engine.attach(scene);

		if(buffer == null 
				|| buffer.getWidth() != GameConfig.bufferWidth 
				|| buffer.getHeight() != GameConfig.bufferHeight) // not equal buffer
		{
			buffer = Image.createImage(GameConfig.bufferWidth, GameConfig.bufferHeight);
			bufferGraphics = buffer.getGraphics();
		}
	}

	public void update() 
	{
		Scene.update(this);
		dirty = true;
	}
	
	public void render(Graphics g) 
	{		
		try 
		{
			boolean draw = true;
			
			// When not dirty the scene is not redrawn, but engine.draw still runs on the screen
			// graphics.
			if(dirty) // need update
			{
				try 
				{
					if(Display.getDisplay(GameMidlet.instance).getCurrent() == 
						this) 
					{
						Scene.render(this, bufferGraphics);
						g.drawImage(buffer, GameConfig.drawX, GameConfig.drawY, 
								Graphics.LEFT | Graphics.TOP);
					}
				} 
				catch(Exception ex) 
				{
					// A failed scene draw skips engine.draw for this paint; dirty is still cleared
					// below.
					draw = false;
				} 
			}
			if(draw) 
			{
				engine.draw(g, frameReady | painting);
				painting = false;
			}

		} 
		catch (Exception e) {} 
		// Cleared on every path, exceptions included, so the scene is redrawn only after another
		// update.
		dirty = false;
	}

	public void tick(int time) 
	{
		int pressed;
		// Pressed bits are reported to exactly one pollInput: they are read and cleared under the
		// lock keyDown sets them under. Held bits persist until keyUp clears them.
		synchronized(this) 
		{
			pressed = pressedKeys;
			pressedKeys = 0;
		}
		Message msg = engine.pollInput(heldKeys, pressed, time);
		if(msg.type != 0) 
		{
			midlet.post(msg);
		}
	}

	public void start() 
	{
		// Guarded so a second runLoop, as after a restart, keeps the existing scene and does not
		// start the engine again.
		if(!started) 
		{
			started = true;
			initScene();
			engine.start();
		}
	}

	public void prepare() 
	{
		engine.prepare();
	}

	public void release() 
	{
		engine.release();
	}

	public void resume() 
	{
		engine.resume();
	}

	public void leaveScene()
	{
		engine.leave(scene);
	}
	
	public void enterScene()
	{
		engine.enter(scene);
	}
	
	/**
	 * Menu and quit arrive here only when keyPressed did not consume them, giving 512 or 1024.
	 * Without game actions, keys are matched against the midlet's constants, and an unmatched key
	 * tries getGameAction only if fallbackToActions is set. With game actions, getGameAction is
	 * used directly, so a key it reports as Canvas.FIRE gives 16.
	 */
	public void keyDown(int keyCode) 
	{
		// look for an action
		int action = 0;
		
		if(keyCode == GameMidlet.KEY_MENU) 
		{
			action = 512;
		} 
		else if(keyCode == GameMidlet.KEY_QUIT) 
		{
			action = 1024;
		} 
		else 
		{
			boolean special = true;
			
			if(!GameMidlet.hasGameActions) 
			{
				special = false;
				
				if(keyCode == GameMidlet.KEY_UP || keyCode == GameMidlet.KEY_UP_ALT) 
				{
					action = 1;
				} 
				else if(keyCode == GameMidlet.KEY_DOWN || keyCode == GameMidlet.KEY_DOWN_ALT) 
				{
					action = 2;
				} 
				else if(keyCode == GameMidlet.KEY_LEFT || keyCode == GameMidlet.KEY_LEFT_ALT) 
				{
					action = 4;
				} 
				else if(keyCode == GameMidlet.KEY_RIGHT || keyCode == GameMidlet.KEY_RIGHT_ALT) 
				{
					action = 8;
				} 
				else if(keyCode == GameMidlet.KEY_FIRE || keyCode == GameMidlet.KEY_FIRE_ALT) 
				{
					action = 16;
				} 
				else if(keyCode == GameMidlet.KEY_GAME_A || keyCode == GameMidlet.KEY_GAME_A_ALT) 
				{
					action = 32;
				} 
				else if(keyCode == GameMidlet.KEY_GAME_B || keyCode == GameMidlet.KEY_GAME_B_ALT) 
				{
					action = 64;
				} 
				else if(keyCode == GameMidlet.KEY_GAME_C || keyCode == GameMidlet.KEY_GAME_C_ALT) 
				{
					action = 128;
				} 
				else if(keyCode == GameMidlet.KEY_GAME_D || keyCode == GameMidlet.KEY_GAME_D_ALT) 
				{
					action = 256;
				} 
				else if(keyCode == GameMidlet.KEY_SPECIAL_1 || keyCode == GameMidlet.KEY_SPECIAL_1_ALT) 
				{
					action = 2048;
				} 
				else if(keyCode == GameMidlet.KEY_SPECIAL_2 || keyCode == GameMidlet.KEY_SPECIAL_2_ALT) 
				{
					action = 4096;
				} 
				else 
				{
					special = GameMidlet.fallbackToActions;
				}
			}
			
			if(special) 
			{
				// When digitsAreActions is set, digit, pound and star keys skip getGameAction and
				// keep action 0 unless they are a special key.
				boolean digitalAction = (keyCode >= Canvas.KEY_NUM0 
						&& keyCode <= Canvas.KEY_NUM9) 
						|| keyCode == Canvas.KEY_POUND 
						|| keyCode == Canvas.KEY_STAR;
				
				// soft keys never map to game actions
				if((!GameMidlet.digitsAreActions || !digitalAction) 
						&& keyCode != -6 && keyCode != -7 
						&& keyCode != -8 && keyCode != -11) 
				{
					
					switch(getGameAction(keyCode)) 	
					{
					case Canvas.LEFT:
						action = 4;
						break;
						
					case Canvas.RIGHT:
						action = 8;
						break;
						
					case Canvas.UP:
						action = 1;
						break;
						
					case Canvas.DOWN:
						action = 2;
						break;
						
					case Canvas.FIRE:
						action = 16;
						break;
						
					case Canvas.GAME_A:
						action = 32;
						break;
						
					case Canvas.GAME_B:
						action = 64;
						break;
						
					case Canvas.GAME_C:
						action = 128;
						break;
						
					case Canvas.GAME_D:
						action = 256;
						break;
					}
				}

				// Checked last so the special keys override any game action; on this path only the
				// primary constants are compared, not the alternates.
				if(keyCode == GameMidlet.KEY_SPECIAL_1) 
				{
					action = 2048;
				}
				
				if(keyCode == GameMidlet.KEY_SPECIAL_2) 
				{
					action = 4096;
				}
			}
		}

		// Shares tick's lock, so a press landing between tick's read and its clear cannot be lost.
		synchronized(this) 
		{
			pressedKeys |= action; // only one time
		}
        heldKeys |= action; 
	}

	/**
	 * Maps keys like keyDown but only removes bits from heldKeys, so a press and release between
	 * two ticks is still reported once: pressing and releasing left leaves pressed 4 and held 0 at
	 * the next tick. Unlike keyDown, digit, pound and star keys are not kept out of getGameAction
	 * here.
	 */
	public void keyUp(int keyCode) 
	{
		boolean special = true;
		int action = 0;
		
		if(!GameMidlet.hasGameActions) 
		{
			special = false;
			
			if(keyCode == GameMidlet.KEY_UP || keyCode == GameMidlet.KEY_UP_ALT) 
			{
				action = 1;
			} else if(keyCode == GameMidlet.KEY_DOWN || keyCode == GameMidlet.KEY_DOWN_ALT) 
			{
				action = 2;
			} 
			else if(keyCode == GameMidlet.KEY_LEFT || keyCode == GameMidlet.KEY_LEFT_ALT) 
			{
				action = 4;
			} 
			else if(keyCode == GameMidlet.KEY_RIGHT || keyCode == GameMidlet.KEY_RIGHT_ALT) 
			{
				action = 8;
			} 
			else if(keyCode == GameMidlet.KEY_FIRE || keyCode == GameMidlet.KEY_FIRE_ALT) 
			{
				action = 16;
			} 
			else if(keyCode == GameMidlet.KEY_GAME_A || keyCode == GameMidlet.KEY_GAME_A_ALT) 
			{
				action = 32;
			} 
			else if(keyCode == GameMidlet.KEY_GAME_B || keyCode == GameMidlet.KEY_GAME_B_ALT) 
			{
				action = 64;
			} 
			else if(keyCode == GameMidlet.KEY_GAME_C || keyCode == GameMidlet.KEY_GAME_C_ALT) 
			{
				action = 128;
			} 
			else if(keyCode == GameMidlet.KEY_GAME_D || keyCode == GameMidlet.KEY_GAME_D_ALT) 
			{
				action = 256;
			} 
			else if(keyCode == GameMidlet.KEY_SPECIAL_1 || keyCode == GameMidlet.KEY_SPECIAL_1_ALT) 
			{
				action = 2048;
			} 
			else if(keyCode == GameMidlet.KEY_SPECIAL_2 || keyCode == GameMidlet.KEY_SPECIAL_2_ALT) 
			{
				action = 4096;
			} 
			else 
			{
				special = GameMidlet.fallbackToActions;
			}
		}
		
		if(special) 
		{
			// soft keys never map to game actions
			if(keyCode != -6 && keyCode != -7 && keyCode != -8 && keyCode != -11) 
			{
				
				switch(getGameAction(keyCode)) 
				{
				case Canvas.LEFT:
					action = 4;
					break;
					
				case Canvas.RIGHT:
					action = 8;
					break;
					
				case Canvas.UP:
					action = 1;
					break;
					
				case Canvas.DOWN:
					action = 2;
					break;
					
				case Canvas.FIRE:
					action = 16;
					break;
					
				case Canvas.GAME_A:
					action = 32;
					break;
					
				case Canvas.GAME_B:
					action = 64;
					break;
					
				case Canvas.GAME_C:
					action = 128;
					break;
					
				case Canvas.GAME_D:
					action = 256;
					break;
				}
			}

			// ORed rather than assigned, so a special key that getGameAction also maps clears both
			// bits.
			if(keyCode == GameMidlet.KEY_SPECIAL_1) 
			{
				action |= 2048;
			}
			
			if(keyCode == GameMidlet.KEY_SPECIAL_2) 
			{
				action |= 4096;
			}
		}

		// As in keyDown, menu and quit give 512 and 1024 whatever the key mode.
		if(keyCode == GameMidlet.KEY_MENU) 
		{
			action = 512;
		} 
		else if(keyCode == GameMidlet.KEY_QUIT) 
		{
			action = 1024;
		}

		heldKeys &= ~action; // clean the held key
	}
}
