/**
 * A result that a canvas posts to the midlet. Type 0 means nothing to post, 3 a level completed
 * and 4 a quit; a lost level posts its own type. The engine sets level.
 */
public class Message 
{
	public String text;
	
	public int type;
	
	// whole seconds of game time
	public int time;
	
	public int gems;
	
	public int level;
	
	public Message(String text, int type, int time, int gems) 
	{
		this.text = text;
		this.type = type;
		this.time = time;
		this.gems = gems;
	}
}
