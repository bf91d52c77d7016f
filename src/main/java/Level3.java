/**
 * Level 4: a river to jump.
 */
public class Level3 extends GameEngine {
    public Level3(int level) {
        // Six of the nine gems are needed; the water column runs wall to wall, so only a jump
        // reaches the transporter's side.
        super(level, 6, new String[] {
            "##############",
            "#@  *  ~ *   #",
            "#      ~     #",
            "# *    ~  *  #",
            "#      ~     #",
            "#  *   ~   * #",
            "#      ~  *  #",
            "# *    ~ *  T#",
            "##############"
        });
    }
}
