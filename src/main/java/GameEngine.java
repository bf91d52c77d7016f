import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * The rules of a level. A level is a map of tiles: '#' wall, ' ' floor, '*' gem, '~' water, 'r'
 * and 'g' keys, 'R' and 'G' doors of their colours, '@' the robot's start and 'T' the
 * transporter, which appears once enough gems are taken. Positions are in tiles with 16 fraction
 * bits, angles in TrigTable units and times in ms of game time.
 */
public class GameEngine 
{
	public static final int ROLLING = 0;
	public static final int CROUCHED = 1;
	public static final int JUMPING = 2;
	
	// quit key goes back to the menu, menu key toggles pause
	private static final int KEY_FLAGS = 7;
	
	// half a turn a second
	private static final int TURN_SPEED = 8389;
	
	// two tiles a second
	private static final int ROLL_SPEED = 131;
	
	// A forward jump covers two tiles, enough to clear one water tile.
	private static final int JUMP_SPEED = 164;
	
	private static final int JUMP_TIME = 800;
	
	// half a tile at the top of a jump
	private static final int JUMP_HEIGHT = 32768;
	
	private static final int RADIUS = 19660;
	
	// Longer frames are cut, so a slow frame cannot carry the robot through a wall.
	private static final int MAX_STEP = 100;
	
	private static final Message NONE = new Message(null, 0, 0, 0);
	
	private static final Font statusFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	public int level;
	
	public int needed;
	
	public char[][] tiles;
	
	public int gems = 0;
	
	public int x;
	
	public int y;
	
	public int angle = 0;
	
	public int height = 0;
	
	public int state = ROLLING;
	
	// -1 back, 0 up, 1 forward
	private int jumpDirection;
	
	private int jumpAngle;
	
	private int airTime;
	
	public int time = 0;
	
	public Scene scene;
	
	public GameMidlet midlet;
	
	public GameEngine(int level, int needed, String[] map) 
	{
		this.level = level;
		this.needed = needed;
		tiles = new char[map.length][];
		
		for(int row = 0; row < map.length; row++) 
		{
			tiles[row] = map[row].toCharArray();
			
			int col = map[row].indexOf('@');
			if(col != -1) 
			{
				tiles[row][col] = ' ';
				// the centre of the start tile
				x = (col << 16) + 32768;
				y = (row << 16) + 32768;
			}
		}
	}
	
	public int getKeyFlags() 
	{
		return KEY_FLAGS;
	}
	
	public void attach(Scene s) 
	{
		scene = s;
		enter(s);
	}
	
	public void attach(GameMidlet m) 
	{
		midlet = m;
	}
	
	public void start() 
	{
		// A level starts in the near view, whatever view the last one ended in.
		GameConfig.scale = 0;
	}
	
	public void prepare() {}
	
	public void release() {}
	
	public void resume() {}
	
	public void enter(Scene s) 
	{
		s.tiles = tiles;
		show(s);
	}
	
	public void leave(Scene s) 
	{
		s.tiles = null;
	}
	
	/**
	 * One frame: held and pressed are action bits, time is game time. Returns a message of type
	 * 3 when the robot enters the open transporter, 2 when it rusts, and of type 0 otherwise.
	 */
	public Message pollInput(int held, int pressed, int time) 
	{
		int step = Math.min(Math.max(time - this.time, 0), MAX_STEP);
		this.time = time;
		
		if(0 != (pressed & 2048)) 
		{
			GameConfig.scale ^= 1;
		}
		
		if(0 != (held & 4)) 
		{
			angle -= TURN_SPEED * step;
		}
		
		if(0 != (held & 8)) 
		{
			angle += TURN_SPEED * step;
		}
		
		if(state == ROLLING) 
		{
			if(0 != (pressed & (16 | 4096))) 
			{
				state = CROUCHED;
			} 
			else 
			{
				int speed = (0 != (held & 1) ? ROLL_SPEED : 0) - (0 != (held & 2) ? ROLL_SPEED : 0);
				move(TrigTable.cos(angle) * speed * step >> 16, TrigTable.sin(angle) * speed * step >> 16);
			}
		} 
		else if(state == CROUCHED) 
		{
			if(0 != (pressed & 16)) 
			{
				jump(0);
			} 
			else if(0 != (pressed & 1)) 
			{
				jump(1);
			} 
			else if(0 != (pressed & 2)) 
			{
				jump(-1);
			}
		} 
		else 
		{
			if(0 != (pressed & (16 | 4096))) 
			{
				// Drops from the same height, straight down.
				jumpDirection = 0;
				if(airTime < JUMP_TIME / 2) 
				{
					airTime = JUMP_TIME - airTime;
				}
			}
			
			airTime += step;
			int speed = jumpDirection * JUMP_SPEED;
			move(TrigTable.cos(jumpAngle) * speed * step >> 16, TrigTable.sin(jumpAngle) * speed * step >> 16);
			
			if(airTime >= JUMP_TIME) 
			{
				state = ROLLING;
				height = 0;
			} 
			else 
			{
				height = airTime * (JUMP_TIME - airTime) / JUMP_TIME * (4 * JUMP_HEIGHT / JUMP_TIME);
			}
		}
		
		Message msg = NONE;
		
		if(state != JUMPING) 
		{
			msg = touch(tiles[y >> 16][x >> 16]);
		}
		
		show(scene);
		
		return msg;
	}
	
	private void jump(int direction) 
	{
		state = JUMPING;
		jumpDirection = direction;
		jumpAngle = angle;
		airTime = 0;
	}
	
	/**
	 * Moves each axis on its own, so the robot slides along a wall it meets at an angle.
	 */
	private void move(int dx, int dy) 
	{
		if(dx != 0 && free(x + dx, y)) 
		{
			x += dx;
		}
		
		if(dy != 0 && free(x, y + dy)) 
		{
			y += dy;
		}
	}
	
	private boolean free(int px, int py) 
	{
		return open(px - RADIUS, py - RADIUS) && open(px + RADIUS, py - RADIUS) 
				&& open(px - RADIUS, py + RADIUS) && open(px + RADIUS, py + RADIUS);
	}
	
	private boolean open(int px, int py) 
	{
		char c = tiles[py >> 16][px >> 16];
		return c != '#' && c != 'R' && c != 'G';
	}
	
	/**
	 * What the tile under the robot does when the robot is on the ground.
	 */
	private Message touch(char c) 
	{
		Message msg = NONE;
		
		if(c == '~') 
		{
			msg = new Message("Rusted!", 2, time / 1000, gems);
			msg.level = level;
		} 
		else if(c == '*') 
		{
			tiles[y >> 16][x >> 16] = ' ';
			gems++;
			
			if(midlet != null && midlet.soundOn) 
			{
				try 
				{
					Manager.playTone(84, 100, 80);
				} 
				catch(Exception e) {}
			}
		} 
		else if(c == 'r' || c == 'g') 
		{
			tiles[y >> 16][x >> 16] = ' ';
			
			// Opens every door of the key's colour.
			char door = Character.toUpperCase(c);
			for(int row = 0; row < tiles.length; row++) 
			{
				for(int col = 0; col < tiles[row].length; col++) 
				{
					if(tiles[row][col] == door) 
					{
						tiles[row][col] = ' ';
					}
				}
			}
		} 
		else if(c == 'T' && gems >= needed) 
		{
			msg = new Message("Escaped!", 3, time / 1000, gems);
			msg.level = level;
		}
		
		return msg;
	}
	
	private void show(Scene s) 
	{
		if(s != null) 
		{
			s.robotX = x;
			s.robotY = y;
			s.angle = angle;
			s.height = height;
			s.crouched = state == CROUCHED;
			s.transporterOpen = gems >= needed;
		}
	}
	
	/**
	 * The status line under the view: gems taken and needed, and the time. full also clears the
	 * screen outside the 128 by 160 area.
	 */
	public void draw(Graphics g, boolean full) 
	{
		int left = GameConfig.drawX;
		int top = GameConfig.drawY + GameConfig.bufferHeight;
		
		g.setColor(0x000000);
		
		if(full) 
		{
			g.fillRect(left + 128, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.fillRect(0, GameConfig.drawY + 160, GameConfig.screenWidth, GameConfig.screenHeight);
		}
		
		g.fillRect(left, top, 128, 160 - GameConfig.bufferHeight);
		g.setFont(statusFont);
		g.setColor(gems >= needed ? 0x00ff00 : 0xffff00);
		g.drawString("Gems " + gems + "/" + needed, left + 2, top + 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		int seconds = time / 1000;
		g.drawString(seconds / 60 + ":" + (seconds % 60) / 10 + seconds % 10, left + 126, top + 2, Graphics.TOP | Graphics.RIGHT);
	}
}
