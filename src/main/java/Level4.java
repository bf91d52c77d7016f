/**
 * Level 5: a green door behind water.
 */
public class Level4 extends GameEngine {
    public Level4(int level) {
        // All nine gems are needed; the green key lies below the one gap in the water row and
        // opens both green doors on the way to the transporter.
        super(level, 9, new String[] {
            "###############",
            "#@ *   #  *   #",
            "#      #      #",
            "#  *   G   *  #",
            "#      #      #",
            "#~~~ ~~#####G##",
            "#   g  # *    #",
            "#  *   #   *  #",
            "#*     #T    *#",
            "###############"
        });
    }
}
