/*
 * Runs a full-screen game loop on a canvas: runLoop waits until the canvas is shown, paints once,
 * calls start and prepare, then repeats tick, update and a synchronous repaint until running is
 * cleared or a stop is requested, and ends with onRestart or release. Game time is built from
 * startTime, pausedAt and pausedTotal, which pause, deactivate, activate and resumeClock change
 * under one static lock, so paused periods are left out. Quit and menu keys are filtered by
 * keyFlags before keyDown sees them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public abstract class GameLoopCanvas extends Canvas 
{
	/**
	 * Shared by all instances: the first constructor creates it and shutdown clears it, so
	 * shutdown needs at least one instance to have been constructed.
	 */
	private static GameTicker ticker = null;

	public GameMidlet midlet;
	
	public volatile boolean running = true;
	
	public volatile boolean stopRequested = false;
	
	private boolean restartRequested;
	
	private boolean active = false;
	
	private boolean suspended = false;
	
	private boolean paused = false;
	
	private boolean stopped = false;
	
	private boolean pauseLatched = false;
	
	private int pausedAt = 0;
	
	/**
	 * Static, so every canvas uses the same monitor for its pause and clock changes.
	 */
	private static Boolean lock = new Boolean(true);
	
	public int frameCount = 1;
	
	public int framesThisSecond = 1;
	
	public int fps;
	
	public boolean fixedRate = true;
	
	public volatile boolean frameReady;
	
	private volatile long startTime;
	
	private volatile int lastTime = -1;
	
	private volatile int pausedTotal;
	
	private long fpsWindowStart;
	
	public volatile boolean painting = false;
	
	private static volatile int counter = 0;
	
	// bit 1: quit key exits, bit 2: menu key handled, bit 4: menu key toggles pause
	public int keyFlags = 3;

	public boolean exitOnQuit = true;

	private boolean toggled = false;
	
	private int lastKey = 0;
	
	public static void shutdown() 
	{
		ticker.stop();
		ticker = null;
	}
	
	public GameLoopCanvas() 
	{
		
		setFullScreenMode(true);
		
		if(ticker == null) 
		{
			ticker = new GameTicker(this, null);
		}
		
		restartRequested = false;
	}
	
	/**
	 * Does nothing when already active. A paused canvas resumes only when the pause came from
	 * deactivate, because pause() sets the latch that keeps it paused; if resume() pauses again,
	 * the clock stays stopped. An unpaused, inactive canvas gets a fresh clock.
	 */
	public void activate() 
	{
		synchronized(lock) 
		{
			if(!active) 
			{
				if(paused) 
				{
					if(!pauseLatched) 
					{
						paused = false;

						resume();
						
						if(!paused) 
						{
							resumeClock();
						}
					}
				} 
				else 
				{
					initTimer();
				}
				
				running = true;
				ticker.register(this);
				active = true;
			}
		}
	}
	
	public void pause() 
	{
		synchronized(lock) 
		{
			stopped = false;
			pauseLatched = true;
			
			// Only the first pause records the time, so a repeated pause or deactivate keeps the
			// original pausedAt.
			if(!paused) 
			{
				pausedAt = lastTime;
			}
			
			paused = true;
		}
	}
	
	public void resumeClock() 
	{
		synchronized(lock) 
		{
			paused = false;
			pauseLatched = false;
			// Adds this pause's length: with startTime 0, pausedAt 5000 and a resume at 8000 ms,
			// pausedTotal grows by 3000, so at 9000 ms tick receives 6000.
			pausedTotal += (int)(System.currentTimeMillis() - startTime) - pausedAt;
		}
	}
	
	public void requestRestart() 
	{
		restartRequested = true;
	}
	
	public void deactivate() 
	{
		synchronized(lock) 
		{
			running = false;
			stopRequested = true;
			active = false;
			stopped = true;
			
			if(!paused) 
			{
				pausedAt = lastTime;
			}
			
			paused = true;
		}
	}
	
	public void hideNotify() 
	{
		deactivate();
	}
	
	public void showNotify() 
	{
		activate();
	}
	
	public void initTimer() 
	{
		startTime = System.currentTimeMillis();
		fpsWindowStart = startTime;
		pausedTotal = 0;
		lastTime = -1;
	}
	
	public void start() {}
	
	public void runLoop() 
	{
		int width = getWidth();
		int height = getHeight();
		
		frameReady = true;
		
		while(Display.getDisplay(GameMidlet.instance).getCurrent() != this) 
		{
			Thread.yield();
		}
		
		painting = true;
		repaint();
		serviceRepaints();
	
		start();
		prepare();
		
		// lastTime is -1 only after initTimer; setting it here gives pause a time to record before
		// the first frame.
		if(!paused && lastTime == -1) 
		{
			lastTime = (int)(System.currentTimeMillis() - startTime);
		}

		while(running && !stopRequested) 
		{
			int gameTime;
			
			synchronized(lock) 
			{
				int ms = (int)(System.currentTimeMillis() - startTime);
				// Game time since initTimer minus pauses, not a per-frame delta. While paused it
				// stays fixed at pausedAt - pausedTotal.
				gameTime = (paused ? pausedAt : ms) - pausedTotal;
				lastTime = ms;
			}
			
			tick(gameTime);
			
			// A tick may deactivate the canvas, and the frame then ends without update or repaint.
			if(!running) 
			{
				break;
			}
			
			update();
			repaint(0, 0, width, height);
			serviceRepaints();
			frameReady = true;
			frameCount++;
			framesThisSecond++;
			
			// The window moves by exactly 1000 ms, so fps counts frames per whole second without
			// drift.
			if(System.currentTimeMillis() - fpsWindowStart > 1000L) 
			{		
				fps = framesThisSecond;
				framesThisSecond = 0;
				fpsWindowStart += 1000L;
			}
			
			// When pacing, frame n waits until startTime + pausedTotal + 100 * n ms, which is 10
			// frames per second of game time, so time spent paused is not caught up afterwards.
			if(fixedRate) 
			{
				// tick to ensure a given frame rate
				long tickTime = startTime + pausedTotal + 100 * frameCount;
				while(System.currentTimeMillis() < tickTime) 
				{
					Thread.yield();
				}
			} 
			else 
			{
				Thread.yield();
			}
		}
		
		stopRequested = false;
		
		if(restartRequested) 
		{
			onRestart();
		} 
		else 
		{
			release();
		}
	}
	
	public abstract void render(Graphics g);
	
	public void keyPressed(int keyCode) 
	{
		lastKey = keyCode;
		boolean eat = false;
		
		// Quit is handled here only when bit 1 of keyFlags is set, and keyDown then never sees it.
		if(keyCode == GameMidlet.KEY_QUIT) 
		{
			if(0 != (keyFlags & 1)) 
			{
				midlet.post(new Message("You quit", 4, 0, 0));
				deactivate();
				
				if(exitOnQuit) 
				{
					midlet.exit();
				}
				
				eat = true;
			}
		} 
		else if(keyCode == GameMidlet.KEY_MENU) 
		{
			if(0 != (keyFlags & 2)) 
			{
				if(0 == (keyFlags & 4)) 
				{
					midlet.openMenu();
					eat = true;
				} 
				else 
				{
					// With bit 4 set the menu key alternates between deactivate and activate, and
					// because eat stays false it still reaches keyDown.
					if(toggled) 
					{
						activate();
					} else 
					{
						deactivate();
					}
					toggled = !toggled;
				}
			}
		}
		
		if(!eat) 
		{
			keyDown(keyCode);
		}
	}
	
	public void keyReleased(int keyCode) 
	{
		keyUp(keyCode);
	}
	
	public void keyDown(int keyCode) {}
	
	public void keyUp(int keyCode) {}
	
	public abstract void tick(int elapsedTime);
	
	public abstract void prepare();
	
	public abstract void release();
	
	public abstract void resume();
	
	public void onRestart() {}
	
	// invoked by repaint()
	public final void paint(Graphics g) 
	{
		render(g);
	}
	
	public abstract void update();
}
