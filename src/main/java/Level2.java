/**
 * Level 3: a red door.
 */
public class Level2 extends GameEngine {
    public Level2(int level) {
        // All five gems are needed; four lie behind the red door, and the key and the transporter
        // are on the start side.
        super(level, 5, new String[] {
            "##########",
            "#@   #  *#",
            "#  r #   #",
            "#    R * #",
            "#  * #   #",
            "#    #*  #",
            "#T   #  *#",
            "##########"
        });
    }
}
