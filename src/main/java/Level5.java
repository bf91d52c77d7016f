/**
 * Level 6: two keys and two pools.
 */
public class Level5 extends GameEngine {
    public Level5(int level) {
        // Sixteen of eighteen gems are needed; the keys lie among the two pools, and the
        // transporter sits behind the green door or the lower red door.
        super(level, 16, new String[] {
            "##################",
            "#@ *  *  #  *  * #",
            "#        R       #",
            "# *  ~~~~#  ~~~~ #",
            "#    ~ r~#  ~g * #",
            "# *  ~   #  ~  * #",
            "#    ~~ ~#  ~~ ~~#",
            "# *  *   #   *  *#",
            "#####G####       #",
            "#  *  *  #  *  * #",
            "# T    * R *     #",
            "##################"
        });
    }
}
