import javax.microedition.lcdui.Graphics;

/**
 * What a level shows: the tiles and the robot that the engine puts here, drawn into the back
 * buffer with the view following the robot.
 */
public class Scene 
{
	public char[][] tiles;
	
	// in tiles with 16 fraction bits, as in GameEngine
	public int robotX;
	
	public int robotY;
	
	public int angle;
	
	public int height;
	
	public boolean crouched;
	
	public boolean transporterOpen;
	
	// top left corner of the view, in pixels of the map
	public int viewX;
	
	public int viewY;
	
	/**
	 * Centres the view on the robot.
	 */
	public static void update(GameScreen screen) 
	{
		Scene s = screen.scene;
		int size = GameConfig.spacing >> GameConfig.scale;
		s.viewX = (s.robotX * size >> 16) - (GameConfig.bufferWidth >> 1);
		s.viewY = (s.robotY * size >> 16) - (GameConfig.bufferHeight >> 1);
	}
	
	public static void render(GameScreen screen, Graphics g) 
	{
		Scene s = screen.scene;
		int size = GameConfig.spacing >> GameConfig.scale;
		
		g.setColor(0x000000);
		g.fillRect(0, 0, GameConfig.bufferWidth, GameConfig.bufferHeight);
		
		int firstRow = Math.max(0, s.viewY / size);
		int lastRow = Math.min(s.tiles.length - 1, (s.viewY + GameConfig.bufferHeight) / size);
		
		for(int row = firstRow; row <= lastRow; row++) 
		{
			int firstCol = Math.max(0, s.viewX / size);
			int lastCol = Math.min(s.tiles[row].length - 1, (s.viewX + GameConfig.bufferWidth) / size);
			
			for(int col = firstCol; col <= lastCol; col++) 
			{
				drawTile(g, s, s.tiles[row][col], col * size - s.viewX, row * size - s.viewY, size);
			}
		}
		
		// The robot stands in the middle of the view, raised by its height, over its shadow.
		int cx = (s.robotX * size >> 16) - s.viewX;
		int cy = (s.robotY * size >> 16) - s.viewY;
		int r = size * 3 / 8;
		
		if(s.height > 0) 
		{
			g.setColor(0x101010);
			g.fillArc(cx - r, cy - r / 2, 2 * r, r, 0, 360);
			cy -= s.height * size >> 16;
		}
		
		int top = s.crouched ? cy - r / 2 : cy - r;
		int h = s.crouched ? r + r / 2 : 2 * r;
		g.setColor(0xc0c0c0);
		g.fillArc(cx - r, top, 2 * r, h, 0, 360);
		g.setColor(0xff4000);
		g.drawLine(cx, cy, cx + (TrigTable.cos(s.angle) * r >> 16), cy + (TrigTable.sin(s.angle) * r >> 16));
	}
	
	private static void drawTile(Graphics g, Scene s, char c, int px, int py, int size) 
	{
		int q = size / 4;
		
		if(c == '#') 
		{
			g.setColor(0x404040);
			g.fillRect(px, py, size, size);
			g.setColor(0x808080);
			g.fillRect(px + 1, py + 1, size - 2, size - 2);
			return;
		}
		
		if(c == '~') 
		{
			g.setColor(0x2050e0);
			g.fillRect(px, py, size, size);
			return;
		}
		
		if(c == 'R' || c == 'G') 
		{
			g.setColor(c == 'R' ? 0x801010 : 0x108010);
			g.fillRect(px, py, size, size);
			g.setColor(c == 'R' ? 0xe02020 : 0x20c020);
			g.fillRect(px + q, py + 1, size - 2 * q, size - 2);
			return;
		}
		
		g.setColor(0x303048);
		g.fillRect(px, py, size, size);
		
		if(c == '*') 
		{
			g.setColor(0xffff00);
			g.fillArc(px + q, py + q, 2 * q, 2 * q, 0, 360);
		} 
		else if(c == 'r' || c == 'g') 
		{
			g.setColor(c == 'r' ? 0xe02020 : 0x20c020);
			g.fillRect(px + q, py + q + q / 2, 2 * q, q);
		} 
		else if(c == 'T' && s.transporterOpen) 
		{
			g.setColor(0x0080ff);
			g.fillArc(px + 1, py + 1, size - 2, size - 2, 0, 360);
			g.setColor(0x80c0ff);
			g.fillArc(px + q, py + q, 2 * q, 2 * q, 0, 360);
		}
	}
}
