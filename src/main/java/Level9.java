/**
 * Level 10: a pool, two doors and a moat.
 */
public class Level9 extends GameEngine {
    public Level9(int level) {
        // Twenty-four of twenty-eight gems are needed; until the red door opens, the start room's
        // only way out is a jump over the water tile in its lower wall.
        super(level, 24, new String[] {
            "######################",
            "#@ *  *  #  *  *  *  #",
            "#  ~~~~  #  ######   #",
            "# *~  ~* # *#  * #*  #",
            "#  ~ * ~ R  #    G   #",
            "# *~  ~* #  # *  # * #",
            "#  ~~ ~  #  ######   #",
            "#     g  #  *  *  *  #",
            "##~######## ##########",
            "# *   *   *  ~ r   * #",
            "# * *   * * T~ * *   #",
            "######################"
        });
    }
}
