/*
 * Runs the game's main menu. It draws an animated background and the logo, then one of six pages:
 * level selection, three scrolling help texts, a sound toggle and a music toggle. It reacts to key
 * presses and builds the engine for the chosen level. Best times and the unlocked-level index go
 * to one record store, and the sound, music and selected-level settings go to another. One static
 * MIDI player loops background music, and the constructor, prepare, release, tick,
 * configureDisplay and the key handler start or stop it to match musicOn. onResult feeds a
 * finished level's outcome back in and returns to level selection.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Layout uses fixed coordinates, 128 pixels across with softkey labels at y 160, while the wave
 * background fills getWidth by getHeight.
 */
public class MainMenu extends GameLoopCanvas {
    /**
     * One row per level, indexed by level number. Column 2 is the best time shown as
     * minutes:seconds, starting at 599, which shows as 9:59 (599/60 = 9, 599%60 = 59). Column 1
     * keeps that starting value, and the time is drawn red while column 2 still equals it. Columns
     * 3 and 4 are gem counts shown over column 5, and onResult needs column 4 gems before it
     * stores a time. Only column 2 is saved and loaded.
     */
    private static int levelStats[][] =
    {
      { -1, 599, 599, 3, 5, 6 },
      { -1, 599, 599, 28, 28, 28 },
      { -1, 599, 599, 5, 5, 5 },
      { -1, 599, 599, 6, 9, 9 },
      { -1, 599, 599, 9, 9, 9 },
      { -1, 599, 599, 16, 18, 18 },
      { -1, 599, 599, 5, 5, 5 },
      { -1, 599, 599, 30, 33, 33 },
      { -1, 599, 599, 14, 16, 16 },
      { -1, 599, 599, 24, 28, 28 }
    };

    private static Image logoImage;

    static {
        try {
            // If the image cannot be loaded, the exception is swallowed and logoImage stays null.
            logoImage = Image.createImage("/rblogo.png");
        } catch (Exception e) {
        }
    }

    /**
     * musicOn and musicPlayer are static, so the setting and the player carry over to any later
     * MainMenu. musicFailed and musicPlaying start false in each new instance.
     */
    private static boolean musicOn = true;
    private static Player musicPlayer = null;

    /**
     * Set when creating or starting the player threw; tick and prepare use it to retry while
     * musicOn holds.
     */
    private boolean musicFailed = false;
    private boolean musicPlaying = false;

    /**
     * Creates and realizes the player only when none exists, then on every call prefetches it,
     * sets endless looping (-1) and starts it. Any exception drops the player reference so the
     * next call builds a new one, and sets musicFailed for the retries. Synchronized with
     * stopMusic.
     */
    private synchronized void startMusic() {
        musicFailed = false;
        if (null == musicPlayer) {
            try {
                musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/rb.mid"), "audio/midi");
                musicPlayer.realize();
                musicPlaying = true;
            } catch (Exception e) {
                musicPlayer = null;
                musicPlaying = false;
                musicFailed = true;
                System.out.println("Failed to start music [1] with " + e.getClass().getName() + ", msg=" + e.getMessage());
            }
        }
        try {
            // A reused player was deallocated by stopMusic, so prefetch must bring it back before
            // start.
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
            musicPlaying = true;
        } catch (Exception e) {
            musicPlayer = null;
            musicPlaying = false;
            musicFailed = true;
            System.out.println("Failed to start music [2] with " + e.getClass().getName() + ", msg=" + e.getMessage());
        }
    }

    /**
     * Stops and deallocates the player but keeps the object, so a later startMusic reuses it.
     * musicPlaying is cleared even when stopping threw.
     */
    private synchronized void stopMusic() {
        if (null != musicPlayer) {
            try {
                musicPlayer.stop();
                musicPlayer.deallocate();
            } catch (Exception e) {
                System.out.println("Failed to stop music with " + e.getClass().getName() + ", msg=" + e.getMessage());
            }
        }
        musicPlaying = false;
    }

    private static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Height of the status line that page 0 reserves above the level title.
     */
    private static final int fontHeight = titleFont.getHeight();
    private static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static final Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * LEFT and RIGHT step it within 0 to 5, where 5 is the music on/off page, and onResult sets it
     * back to 0.
     */
    public int menuState = 0; // 0 = select level, 1 = instructions, 2 = how to play, 3 = about, 4 = sound on/off

    /**
     * Drawn above the level title on page 0. It is set from a result message and nulled by key
     * presses, but its line stays reserved when null.
     */
    public String statusText = "Welcome!";
    /**
     * newBestTime makes the time flash and belowTarget makes the qualifying gem figure flash red.
     * onResult sets them and key presses clear them.
     */
    public boolean newBestTime = false;
    public boolean belowTarget = false;
    public boolean blinkOn = false;
    /**
     * blinkCounter drops once per render, and at zero blinkOn flips and the counter reloads from
     * blinkPeriod, so with 4 the flashing text changes every fourth frame.
     */
    public int blinkCounter = 4; public int blinkPeriod = 4;

    public Message result; // result of last level

    /**
     * Kept by keyDown and loadRecords between 0 and unlockedLevels. It indexes levelStats and
     * selects the class in createLevel.
     */
    private int currentLevel = 0; // current level number
    /**
     * Highest selectable level index, not a count: 0 means only the first level can be chosen.
     */
    private int unlockedLevels = 0;

    /**
     * First visible line of each help text, indexed like helpTexts.
     */
    private int scrollOffset[] = new int[3];
    
    /**
     * '#' marks a forced line break; layoutHelpText wraps at spaces and at '#'.
     */
    private String helpTexts[] = new String[]
    {"Instructions:#Collect the yellow gems without getting rusted. When you have enough gems the blue transporter will appear. Enter the transporter to escape the level.#Pick up coloured keys to unlock doors of the same colour.#If you collect enough gems and escape then the next level will be unlocked. If you collect a greater number of gems and then esacpe your best time will be recorded.#The level selection menu shows how many gems you need to collect for both cases.",                
     "How to play:#In menus use LEFT and RIGHT to select different menus. Use UP and DOWN to scroll through available levels or instruction text. Use the left softkey to select an option and the right softkey to exit the game.#In the game use the stick to move. LEFT and RIGHT rotate RollerBot whilst UP and DOWN move RollerBot forward and back. Use FIRE or key '5' to crouch, then FIRE to jump upwards or UP to jump forwards or DOWN to jump backwards. When in the air, press FIRE or '5' again to drop straight down.#Use key '9' to change view.#The left softkey pauses the game and the right softkey exits back to the menu screen.",
     "About:#RollerBot was developed by Acme Example Games.#(c)2004"
    };
    /**
     * Per help text, the character range of each wrapped line, with the end exclusive as passed to
     * substring; there is room for 128 lines per text.
     */
    private int lineStart[][] = new int[3][128];
    private int lineEnd[][] = new int[3][128];
    private int lineCount[] = new int[3];
    /**
     * How many textFont lines fit in 128 pixels, e.g. 8 for a 16-pixel font; render and keyDown
     * use it to bound scrolling.
     */
    private int linesPerPage;

    /**
     * Shifts the background wave; tick adds 16 per frame.
     */
    private int wavePhase = 0;

    private int unused[] = new int[8];

    /**
     * Stats load before preferences so that loadRecords(true) can check the saved level against
     * unlockedLevels. soundOn is set true first so it stays on when no preferences record exists.
     * configureDisplay then starts music if the loaded setting wants it, and the help text is
     * wrapped once here.
     */
    public MainMenu(GameMidlet midlet) {
        this.midlet = midlet;
        fixedRate = true;
        loadRecords(false); // load data from previous gaming session
        this.midlet.soundOn = true;
        loadPrefs();
        
        configureDisplay();

        layoutHelpText();
    }

    /**
     * Restarts music that should be playing but is not. stopMusic runs first so the shared player
     * is reset before startMusic prefetches it again.
     */
    public void prepare() {
        if(musicOn && (musicFailed || !musicPlaying)) {
            stopMusic();
            startMusic();
        }
    }

    /**
     * Stops music when it is enabled and always saves preferences, so the sound, music and level
     * choices persist.
     */
    public void release() {
        if(musicOn) {
            stopMusic();
        }
        savePrefs();
    }

    /**
     * Word-wraps each help text into lines under 104 pixels (128 minus 12 on each side), measured
     * with titleFont. A line grows word by word to the next space or '#', and the first word that
     * would overflow ends it. If even the first word is too wide, it is cut one character at a
     * time until it fits, and the next line resumes at the cut. Otherwise the next line starts one
     * past the end, skipping the space or '#'.
     */
    private void layoutHelpText() {
        int maxWidth = 128-12-12;
        for (int i = 0; i < 3; i++) {
            // find carriage returns ('#') and spaces in the text
            int startSegment = 0, endSegment = 0;
            boolean loop = true;
            boolean failed = false;
            int line=0;
            while(startSegment < helpTexts[i].length()) {
                // failed stays true until one word fits, which marks a line that has to be cut
                // mid-word.
                failed = true;
                loop = true;
                // A '#' at the start of a line is skipped rather than shown.
                if(helpTexts[i].charAt(startSegment)=='#') {
                    startSegment++;
                }
                endSegment = startSegment;
                lineStart[i][line] = startSegment;
                while(loop) {
                    // Searching from endSegment+1 avoids finding the break that ends the text
                    // accepted so far.
                    int space = helpTexts[i].indexOf(' ', endSegment+1);
                    int hash = helpTexts[i].indexOf('#', endSegment+1);
                    // Whichever of the next space and the next '#' comes first becomes the
                    // candidate break.
                    if(space != -1 && hash != -1 && hash < space) {
                        space = hash;
                    }
                    // With no space left, the candidate runs to the end of the text and this is
                    // the last pass.
                    if(space == -1) {
                        space = helpTexts[i].length();
                        loop = false;
                    }
                    // Width of the text from the line start up to, but not including, the
                    // candidate break.
                    int width = titleFont.substringWidth(helpTexts[i], startSegment, space-startSegment);
                    if(width < maxWidth) {
                        failed = false;
                        endSegment = space;
                    } else {
                        if(failed) { // shorten the line until it fits
                            // For example, a 120-pixel word loses characters from its end until it
                            // measures under 104.
                            while(width >= maxWidth) {
                                space--;
                                width = titleFont.substringWidth(helpTexts[i], startSegment, space-startSegment);
                            }
                            endSegment = space;
                        }
                        break;
                    }
                }

                // check for # symbol
                int loc = helpTexts[i].indexOf('#', startSegment);
                // When no space remained, the candidate ran past any later '#', so the line is cut
                // at the first '#' after its start.
                if (loc != -1 && loc < endSegment) {
                    endSegment = loc;
                }

                lineEnd[i][line] = endSegment;
                // A mid-word cut skips nothing; otherwise the single space or '#' at endSegment is
                // dropped.
                if(failed) {
                    startSegment = endSegment;
                } else {
                    startSegment = endSegment + 1;
                }
                line++;
            }
            lineCount[i] = line;
        }
        // Page height is a fixed 128 pixels divided by the line height of textFont, the font the
        // text is drawn in.
        linesPerPage = 128 / textFont.getHeight();
    }

    private void loadPrefs() {
        loadRecords(true);
    }

    public void savePrefs() {
        saveRecords(true);
    }

    /**
     * Writes either the preferences (soundOn, musicOn, currentLevel) or the stats (column 2 of
     * every levelStats row, then unlockedLevels) as one record. It overwrites the store's first
     * record, or adds one when the store is empty. The field order must match loadRecords. I/O and
     * record-store errors are swallowed, and the store is closed in every case.
     */
    private void saveRecords(boolean prefs) {
        RecordStore rs = null;
        try {
            // Passing true creates the store on the first save.
            rs = RecordStore.openRecordStore(prefs ? "RBStorePrefs" : "RBStore", true);

            int id = 0;
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            boolean newRec = !re.hasNextElement();
            if(!newRec) {
                id = re.nextRecordId();
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                if(prefs) {
                    dos.writeBoolean(midlet.soundOn);
                    dos.writeBoolean(musicOn);
                    dos.writeInt(currentLevel);
                } else {
                    for(int i=0; i < levelStats.length; i++) {
                        dos.writeInt(levelStats[i][2]);
                    }
                    dos.writeInt(unlockedLevels);
                }
                if(!newRec) {
                    rs.setRecord(id, baos.toByteArray(), 0, baos.size());
                } else {
                    rs.addRecord(baos.toByteArray(), 0, baos.size());
                }
            } catch (IOException io) {
            } finally {
                try {
                    if (dos != null) {
                        // Closing the data stream also closes the byte stream beneath it.
                        dos.close();
                    } else if (baos != null) {
                        baos.close();
                    }
                } catch (IOException ie) {
                }
            }
        } catch (RecordStoreException r) {
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException r) {
            }
        }
    }

    /**
     * Reads the record written by saveRecords, in the same field order. With create false, a
     * missing store throws, and an empty store makes nextRecordId throw. Both are
     * RecordStoreExceptions and are caught, leaving the fields at their defaults. Preference
     * values are applied only after all three reads succeed. Stats rows are overwritten as they
     * are read, so a short record updates only the leading levels.
     */
    private void loadRecords(boolean prefs) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(prefs ? "RBStorePrefs" : "RBStore", false);
            int id = rs.enumerateRecords(null, null, false).nextRecordId();
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(id));
            DataInputStream dis = new DataInputStream(bais);
            try {
                if(prefs) {
                    boolean sound = dis.readBoolean();
                    boolean music = dis.readBoolean();
                    int level = dis.readInt();
                    midlet.soundOn = sound;
                    musicOn = music;
                    // A saved level outside 1 to unlockedLevels is ignored; level 0 needs no
                    // assignment because it is the default.
                    if(0 < level && level <= unlockedLevels) {
                        currentLevel = level;
                    }
                } else {
                    for(int i=0; i < levelStats.length; i++) {
                        levelStats[i][2] = dis.readInt();
                    }
                    unlockedLevels = dis.readInt();
                }
            } catch (IOException ie) {
            } finally {
                try {
                    if (dis != null) {
                        dis.close();
                    } else if (bais != null) {
                        bais.close();
                    }
                } catch (IOException ie) {
                }
            }
        } catch (RecordStoreException r) {
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException r) {
            }
        }
    }

    /**
     * Advances the background wave by 16 each frame.
     */
    public final void tick(int elapsedTime) {
        wavePhase += 16;
        // A failed start is retried on every frame while music is on.
        if (musicOn && musicFailed) startMusic();
    }

    public final void update() {
    }

    /**
     * Draws the frame in layers: the wave background, the logo on pages 0, 4 and 5, the softkey
     * labels, the current page, then the arrows, and last the blink timer step. y is the pen
     * moving down the screen, while offset keeps the top of the content area for the arrows.
     */
    public final void render(Graphics g) {
        int top = 0, right = getWidth();
        int left = 0, bottom = getHeight();
        for(int y=top; y<bottom; y++) {
            // Addition binds before the shift, so this is (wavePhase + y) << 16. Each row samples
            // the wave one step further along, and tick moves the phase on by 16 per frame.
            int t = TrigTable.sin(wavePhase + y << 16);
            // move t one step towards zero:
            if(t<0) t++;
            if(t>0) t--;
            t = ( (t >> 9) + 128);
            // & binds before |, so red is t and green is bits 8 to 15 of t<<7, which is t/2: t =
            // 200 gives 0xC86400.
            g.setColor(t << 16 | t<<7 & 0x0000ff00);
            g.drawLine(left, y, right, y);
        }
        
        int offset = 0;
        // The help pages leave out the logo so their text has the full height.
        if(menuState != 1 /* INSTRUCTIONS */ && menuState != 2 /* How to play */ && menuState != 3 /* about */) {
            g.drawImage(logoImage, 128/2, 4, Graphics.HCENTER | Graphics.TOP);
            // Reserves a 48-pixel band for the logo.
            offset = 96/2;
        }

        int y = offset; // 'pen' position

        if(menuState == 0 ) {
            if(null != statusText) {
                g.setFont(titleFont);
                drawOutlinedText(g, 0xffffff, 0xff2020, statusText, getWidth()>>1, y, Graphics.TOP | Graphics.HCENTER);
            }
            // The status line is reserved even when statusText is null, so the level title does
            // not move.
            offset += fontHeight;
            y = offset;
        }

        g.setFont(headerFont);
        g.setColor(0xffffff);
        g.drawString("Play", 0, 160, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Exit", 128, 160, Graphics.BOTTOM | Graphics.RIGHT);

        // level selection screen
        boolean above = false, below = false;
        // Stays -1 so the fall-through below can pick the help text.
        int scroll = -1;

        g.setFont(boldFont);
        y+=12;
        int increase = boldFont.getHeight();
        switch(menuState) {
            case 0:
                drawOutlinedText(g, 0xffffff, 0xf08020, "Level " + (currentLevel+1), getWidth()>>1, y, Graphics.TOP | Graphics.HCENTER);
                y+=increase;

                g.setFont(textFont);
                String subtitle = levelStats[currentLevel][3] + "/" + levelStats[currentLevel][5];
                String bsubtitle = " " + levelStats[currentLevel][4] + "/" + levelStats[currentLevel][5] + " ";
                // Best time as m:ss, e.g. 125 gives 125/60 = 2 and (125%60)/10 = 0 and 125%10 = 5,
                // so "2:05".
                String tsubtitle = ""+(levelStats[currentLevel][2]/60)+":"+((levelStats[currentLevel][2]%60)/10)+""+levelStats[currentLevel][2]%10;

                // The centre string is measured in boldFont, and the two side strings are anchored
                // to its left and right edges.
                int bestTimeWidth = boldFont.stringWidth(bsubtitle);
                // While belowTarget holds, the qualifying gem figure alternates red and white with
                // the blink.
                int bstc = belowTarget ? (blinkOn ? 0xff0000 : 0xffffff) : 0xffff00;
                drawOutlinedText(g, 0xffffff, bstc, bsubtitle, getWidth()>>1, y, Graphics.TOP | Graphics.HCENTER);

                drawOutlinedText(g, 0xffffff, 0xffff00, subtitle, (getWidth()-bestTimeWidth)>>1, y, Graphics.TOP | Graphics.RIGHT);

                // Red while column 2 still equals column 1 (both 599 at start), green once it
                // differs.
                int bttc = levelStats[currentLevel][1] == levelStats[currentLevel][2] ? 0xff0000 : 0x00ff00;
                int tstc = newBestTime ? (blinkOn ? bttc : 0xffffff) : bttc;
                drawOutlinedText(g, 0xffffff, tstc, tsubtitle, (getWidth()+bestTimeWidth)>>1, y, Graphics.TOP | Graphics.LEFT);

                // The down arrow shows when a lower level exists, and the up arrow when a higher
                // level is unlocked.
                below = 0 < currentLevel;
                above = currentLevel < unlockedLevels;

                break;
            // Fall-through: case 1 sets scroll to 0, case 2 sets it to 1 if unset, and case 3 sets
            // it to 2 if unset, then all share the drawing code.
            case 1: // INSTRUCTIONS
                scroll = 0;
            case 2: // HOW TO PLAY
                if(scroll == -1) scroll = 1;
            case 3: // ABOUT
                if(scroll == -1) scroll = 2;
                g.setFont(textFont);
                int lineHeight = textFont.getHeight();
                int line = scrollOffset[scroll];
                // Draws at most one page, starting at this text's scroll offset.
                int end = Math.min(lineCount[scroll], line + linesPerPage);
                while(line < end) {
                    drawOutlinedText(g, 0x404040, 0xffffff, helpTexts[scroll].substring(lineStart[scroll][line], lineEnd[scroll][line]), getWidth()>>1, y, Graphics.TOP | Graphics.HCENTER);
                    y+=lineHeight;
                    line++;
                }
                above = scrollOffset[scroll] > 0;
                below = scrollOffset[scroll] + linesPerPage < lineCount[scroll];
                break;
            case 4: // SOUND
                // Centres the two options around the middle of the content area. With offset 48
                // and a 16-pixel bold font this is 48 + (96>>1) - 16 = 80.
                y = offset + ((160-(16+offset))>>1) - increase;
                // The options are spaced one and a half lines apart, e.g. 24 pixels for a 16-pixel
                // font.
                increase += increase>>1;
                
                int c1, bc1;
                if(midlet.soundOn) {
                    c1 = 0xffffff;
                    bc1 = 0x00ff00;
                } else {
                    c1 = 0x808080;
                    bc1 = 0xc04040;
                }
                drawOutlinedText(g, c1, bc1, "Sound on", getWidth()>>1, y, Graphics.TOP | Graphics.HCENTER);
                int c2, bc2;
                y+=increase;
                if(!midlet.soundOn) {
                    c2 = 0xffffff;
                    bc2 = 0x00ff00;
                } else {
                    c2 = 0x808080;
                    bc2 = 0xc04040;
                }
                drawOutlinedText(g, c2, bc2, "Sound off", getWidth()>>1, y, Graphics.TOP | Graphics.HCENTER);
                y+=increase;
                // Only the arrow toward the unselected option shows: UP turns sound on and DOWN
                // turns it off.
                above = !midlet.soundOn;
                below = midlet.soundOn;
                break;
            case 5: // MUSIC
                y = offset + ((160-(16+offset))>>1) - increase;
                increase += increase>>1;

                if(musicOn) {
                    c1 = 0xffffff;
                    bc1 = 0x00ff00;
                } else {
                    c1 = 0x808080;
                    bc1 = 0xc04040;
                }
                drawOutlinedText(g, c1, bc1, "Music on", getWidth()>>1, y, Graphics.TOP | Graphics.HCENTER);
                y+=increase;
                if(!musicOn) {
                    c2 = 0xffffff;
                    bc2 = 0x00ff00;
                } else {
                    c2 = 0x808080;
                    bc2 = 0xc04040;
                }
                drawOutlinedText(g, c2, bc2, "Music off", getWidth()>>1, y, Graphics.TOP | Graphics.HCENTER);
                y+=increase;
                above = !musicOn;
                below = musicOn;
                break;
            default:
        }

        // Page arrows: left on every page after 0, right on every page before 5.
        drawArrows(g, offset, above, below, 0 < menuState, menuState < 5);

        --blinkCounter;
        if(blinkCounter == 0) {
            blinkOn = !blinkOn;
            blinkCounter = blinkPeriod;
        }
    }

    /**
     * Draws each requested arrow as a white triangle of eight one-pixel lines widening from the
     * tip, then an orange triangle one pixel smaller on top, leaving a white outline. Up sits at
     * offset, down at y 148, and left and right at x 2 and 125, midway between offset and y 144.
     */
    private void drawArrows(Graphics g, int offset, boolean up, boolean down, boolean left, boolean right) {
        final int width = 128;
        if(up) {
            int y = offset;
            g.setColor(0xffffff);
            for(int i = 0;i<8;i++) {
                g.drawLine((width >> 1) - i, y + i, (width >> 1) + i, y + i);
            }
            g.setColor(0xf08020);
            for(int i = 1;i<7;i++) {
                g.drawLine((width >> 1) - (i-1), y + i, (width >> 1) + (i-1), y + i);
            }
        }

        if(down) {
            int y = 160-12;
            g.setColor(0xffffff);
            for(int i = 0;i<8;i++) {
                g.drawLine((width >> 1) - i, y - i, (width >> 1) + i, y - i);
            }
            g.setColor(0xf08020);
            for(int i = 1;i<7;i++) {
                g.drawLine((width >> 1) - (i-1), y - i, (width >> 1) + (i-1), y - i);
            }
        }

        if(left) {
            int x = 2;
            int y = offset + ((160-(16+offset))>>1);
            g.setColor(0xffffff);
            for(int i = 0;i<8;i++) {
                g.drawLine(x + i, y - i, x + i, y + i);
            }
            g.setColor(0xf08020);
            for(int i = 1;i<7;i++) {
                g.drawLine(x + i, y - (i-1), x + i, y + (i-1));
            }
        }

        if(right) {
            int x = 128-3;
            int y = offset + ((160-(16+offset))>>1);
            g.setColor(0xffffff);
            for(int i = 0;i<8;i++) {
                g.drawLine(x - i, y - i, x - i, y + i);
            }
            g.setColor(0xf08020);
            for(int i = 1;i<7;i++) {
                g.drawLine(x - i, y - (i-1), x - i, y + (i-1));
            }
        }
    }

    /**
     * Draws the text four times in outlineColor at the diagonal one-pixel offsets, then once in
     * color on top, so the outline rims the glyphs. The current font and the vh anchor apply to
     * every pass.
     */
    private void drawOutlinedText(Graphics g, int outlineColor, int color, String text, int x, int y, int vh) {
        g.setColor(outlineColor);
        for(int i=-1; i<2; i+=2) {
          for(int j=-1; j<2; j+=2) {
            g.drawString(text, x+i, y+j, vh);
          }
        }
      
        g.setColor(color);
        g.drawString(text, x, y, vh);
    }

    /**
     * Records the outcome of a finished level. For type 3 messages, a faster time is stored only
     * if the gem count reaches column 4. A faster time with too few gems sets belowTarget instead,
     * and a slower time leaves both flags unchanged. Stats are saved for every message type, and
     * the menu returns to level selection.
     */
    public void onResult(Message m) {
        result = m;
        statusText = m.text;
        if(m.type == 3) {
            if(m.time < levelStats[result.level][2]) { // 2 = best time
                if(m.gems >= levelStats[result.level][4]) { // 4 = gems needed to qualify
                    levelStats[result.level][2] = m.time;
                    newBestTime = true;
                    belowTarget = false;
                } else {
                    newBestTime = false;
                    belowTarget = true;
                }
            }
            // With unlockedLevels 2, finishing level 2 unlocks level 3, finishing level 1 unlocks
            // nothing, and level 9 is the ceiling.
            if(result.level == unlockedLevels && unlockedLevels < levelStats.length-1) {
                unlockedLevels = result.level+1;
            }
        }
        saveRecords(false);
        menuState = 0;
    }

    /**
     * UP and DOWN act within the current page and always clear the highlights and status text.
     * LEFT and RIGHT clear them only when the page actually changes. Every key, even one with no
     * game action, then runs configureDisplay to bring music in line with musicOn. Preferences are
     * saved only after a sound or music change.
     */
    public void keyDown(int k) {
        int list = -1;
        boolean savePrefs = false;
        switch(getGameAction(k)) {
            case UP:
                switch (menuState) {
                    case 0: // level selection
                        // UP raises the level, matching the up arrow in render, up to
                        // unlockedLevels.
                        if(currentLevel < unlockedLevels) {
                            currentLevel++;
                        }
                        break;
                    // Same fall-through as in render: menu states 1 to 3 select help texts 0 to 2.
                    case 1: // instructions
                        list = 0;
                    case 2: // how to play
                        if(list == -1) list = 1;
                    case 3: // about
                        if(list == -1) list = 2;
                        if(scrollOffset[list] > 0) {
                            scrollOffset[list]--;
                        }
                        break;
                    case 4: // sound
                        midlet.soundOn = true;
                        savePrefs = true;
                        break;
                    case 5: // music
                        // The guard starts music and saves only when the setting actually changes.
                        if(!musicOn) {
                            musicOn = true;
                            startMusic();
                            savePrefs = true;
                        }
                        break;
                    default:
                        break;
                }
                newBestTime = false;
                belowTarget = false;
                statusText = null;
                break;
            case LEFT:
                if(menuState > 0) {
                    menuState--;
                    newBestTime = false;
                    belowTarget = false;
                    statusText = null;
                }
                break;
            case RIGHT:
                if(menuState < 5) {
                    menuState++;
                    newBestTime = false;
                    belowTarget = false;
                    statusText = null;
                }
                break;
            case DOWN:
                switch (menuState) {
                    case 0: // level selection
                        if(currentLevel > 0) {
                            currentLevel--;
                        }
                        break;
                    case 1: // instructions
                        list = 0;
                    case 2: // how to play
                        if(list == -1) list = 1;
                    case 3: // about
                        if(list == -1) list = 2;
                        // Scrolling stops once the last line is on screen.
                        if(scrollOffset[list] + linesPerPage < lineCount[list]) {
                            scrollOffset[list]++;
                        }
                        break;
                    case 4: // sound
                        midlet.soundOn = false;
                        savePrefs = true;
                        break;
                    case 5: // music
                        if(musicOn) {
                            musicOn = false;
                            savePrefs = true;
                            stopMusic();
                        }
                        break;
                    default:
                        break;
                }
                newBestTime = false;
                belowTarget = false;
                statusText = null;
                break;
        }
        configureDisplay();
        if(savePrefs) {
            this.savePrefs();
        }
    }

    public void keyReleased(int k) {
    }

    /**
     * Sets the GameConfig values used by the menu, then starts or stops music so that musicPlaying
     * agrees with musicOn.
     */
    private void configureDisplay() {
        GameConfig.setWidth(128);
        GameConfig.scale = 0;
        GameConfig.spacing = 16;
        GameConfig.setHeight(128);
        GameConfig.fullscreen = false;
        
        if(musicOn) {
            if(!musicPlaying) {
                startMusic();
            }
        } else {
            if(musicPlaying) {
                stopMusic();
            }
        }
    }

    /**
     * Builds the engine class for currentLevel from 0 to 9, passing it the level number, and
     * attaches it to midlet. Any other value returns null and attaches nothing.
     */
    public GameEngine createLevel(GameMidlet midlet) {
        GameEngine engine = null;
        switch(currentLevel) {
            case 0:
                engine = new Level0(0); // 0 = level number
                break;
            case 1:
                engine = new Level1(1);
                break;
            case 2:
                engine = new Level2(2);
                break;
            case 3:
                engine = new Level3(3);
                break;
            case 4:
                engine = new Level4(4);
                break;
            case 5:
                engine = new Level5(5);
                break;
            case 6:
                engine = new Level6(6);
                break;
            case 7:
                engine = new Level7(7);
                break;
            case 8:
                engine = new Level8(8);
                break;
            case 9:
                engine = new Level9(9);
                break;
            default:
        }                                        
        if(null != engine) {
            engine.attach(midlet);
        }

        return engine;
    }

    public void resume() {
    }
}
