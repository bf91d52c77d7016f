/**
 * Level 8: a long corridor round a locked room.
 */
public class Level7 extends GameEngine {
    public Level7(int level) {
        // Thirty of the thirty-three gems are needed; the middle room, which holds the red key, is
        // closed off above by a row of water, so it is entered by a jump.
        super(level, 30, new String[] {
            "####################",
            "#@ * * * * * * * * #",
            "#  ~~~~~~~~~~~~~~  #",
            "# *#  *  *  *   #* #",
            "#  #  ######### #  #",
            "# *#  *       * #* #",
            "#  #   ~~~ ~~~  #  #",
            "# *#  *   r   * #* #",
            "#  #############R  #",
            "# *  *  *  *  * #  #",
            "# * * * * * * * # T#",
            "####################"
        });
    }
}
