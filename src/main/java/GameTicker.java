import java.util.Vector;

/**
 * One thread that runs the runLoop of each registered canvas in turn, once per registration. The
 * canvas it is created with is only its first owner: it runs once registered, like any other.
 */
public class GameTicker implements Runnable 
{
	public GameLoopCanvas owner;
	
	public GameListener listener;
	
	private Vector queue = new Vector();
	
	private boolean stopped = false;
	
	public GameTicker(GameLoopCanvas owner, GameListener listener) 
	{
		this.owner = owner;
		this.listener = listener;
		new Thread(this).start();
	}
	
	public void register(GameLoopCanvas canvas) 
	{
		synchronized(queue) 
		{
			queue.addElement(canvas);
			queue.notify();
		}
	}
	
	/**
	 * A runLoop in progress ends on its own; none is started after this.
	 */
	public void stop() 
	{
		synchronized(queue) 
		{
			stopped = true;
			queue.notify();
		}
	}
	
	public void run() 
	{
		while(true) 
		{
			synchronized(queue) 
			{
				while(!stopped && queue.isEmpty()) 
				{
					try 
					{
						queue.wait();
					} 
					catch(InterruptedException e) {}
				}
				
				if(stopped) 
				{
					return;
				}
				
				owner = (GameLoopCanvas)queue.elementAt(0);
				queue.removeElementAt(0);
			}
			
			owner.runLoop();
		}
	}
}
