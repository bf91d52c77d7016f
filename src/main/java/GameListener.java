/**
 * Implemented by the game screen; handed to the ticker.
 */
public interface GameListener 
{
}
