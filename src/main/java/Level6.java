/**
 * Level 7: a maze.
 */
public class Level6 extends GameEngine {
    public Level6(int level) {
        // All five gems are needed; there are no keys or water, only the walls of the maze to roll
        // around.
        super(level, 5, new String[] {
            "#############",
            "#@#   #   # #",
            "# # # # # # #",
            "#   # * #   #",
            "##### ##### #",
            "#*  #   #  *#",
            "# # ### # ###",
            "# #   *   #T#",
            "# ##### ### #",
            "#   *       #",
            "#############"
        });
    }
}
