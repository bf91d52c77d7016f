import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen and back buffer sizes shared by the canvases. The back buffer and the status line keep to
 * a 128 by 160 area at drawX, drawY on any screen.
 */
public class GameConfig 
{
	public static int screenWidth;
	
	public static int screenHeight;
	
	public static int bufferWidth = 128;
	
	public static int bufferHeight = 128;
	
	public static int drawX = 0;
	
	public static int drawY = 0;
	
	// 0: a map tile is spacing pixels, 1: half that
	public static int scale = 0;
	
	// pixels a map tile at scale 0
	public static int spacing = 16;
	
	public static boolean fullscreen = false;
	
	public static void setWidth(int width) 
	{
		bufferWidth = width;
	}
	
	public static void setHeight(int height) 
	{
		bufferHeight = height;
	}
	
	/**
	 * Reads count big-endian ints from a resource. A missing or short resource leaves the rest 0.
	 */
	public static int[] loadTable(int count, String resource) 
	{
		int[] table = new int[count];
		InputStream in = GameConfig.class.getResourceAsStream(resource);
		
		if(in != null) 
		{
			DataInputStream dis = new DataInputStream(in);
			
			try 
			{
				for(int i = 0; i < count; i++) 
				{
					table[i] = dis.readInt();
				}
			} 
			catch(IOException e) {}
			
			try 
			{
				dis.close();
			} 
			catch(IOException e) {}
		}
		
		return table;
	}
}
