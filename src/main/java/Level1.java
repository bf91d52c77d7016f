/**
 * Level 2: a hall of pillars.
 */
public class Level1 extends GameEngine {
    public Level1(int level) {
        // All 28 gems on the map are needed, so none may be skipped; the transporter sits in the
        // bottom right corner, beside the last gem row.
        super(level, 28, new String[] {
            "################",
            "#@ * * * * * * #",
            "#             *#",
            "# * ## * ## *  #",
            "# * ## * ## *  #",
            "# * * * * * *  #",
            "#              #",
            "# * ## * ## *  #",
            "#   ##   ##    #",
            "# * * * * * * T#",
            "################"
        });
    }
}
