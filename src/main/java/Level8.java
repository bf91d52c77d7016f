/**
 * Level 9: doors on both sides of a river.
 */
public class Level8 extends GameEngine {
    public Level8(int level) {
        // Fourteen of eighteen gems are needed; the wall above the transporter's row is broken
        // only by two water tiles, so reaching it takes a jump.
        super(level, 14, new String[] {
            "#################",
            "#@   *  ~  *    #",
            "#####   ~   ### #",
            "#  *#   ~   #*  #",
            "# * G ~~~~~ R * #",
            "#  *#   ~   #*  #",
            "#####   ~   ### #",
            "# g * * ~ * *  r#",
            "#####~#####~#####",
            "#  * *  T   * * #",
            "#################"
        });
    }
}
