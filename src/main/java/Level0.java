/**
 * Level 1: a first room of gems.
 */
public class Level0 extends GameEngine {
    public Level0(int level) {
        // Three of the map's six gems open the transporter; the robot starts at '@', which becomes
        // floor once read.
        super(level, 3, new String[] {
            "############",
            "#@  *   *  #",
            "#   ####   #",
            "# *  #   * #",
            "#    #     #",
            "#  * #  *  #",
            "#    T     #",
            "############"
        });
    }
}
