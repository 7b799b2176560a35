/*
 * Runs one tower-defence game: a background loop aims turrets, moves bullets, spawns and steps the
 * current wave of invaders, settles hits and kills, and moves on to the next wave, while paint
 * composes the map and a side board into two off-screen images and copies them out. Key releases
 * move a selector over the board or a cursor over the map, and place or sell towers with coins.
 * The invaders array is shared by index with each turret's targetIndex, each bullet's targetIndex
 * and drawOrder, so any slot set to null must be treated as gone everywhere. grid holds the board
 * icons and world.occupancy the map cells. A wave starts when the player picks the start button or
 * after an idle countdown once the previous wave is cleared.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Tower-defence game canvas. The constructor starts its own thread, which runs the game loop until
 * running is false. The same fields are also changed from key callbacks and painting on the UI
 * thread, so those and each pass of the loop hold the screen's lock; the loop lets go of it while
 * it waits between passes.
 */
public final class GameScreen extends FullCn implements Runnable, CommandListener {

    /**
     * The game loop keeps going while this is true. endGame and the main-menu command set it to
     * false.
     */
    private boolean running = true;
    /**
     * Gates all game work in the loop. endGame clears it while the game-over panel shows, and
     * nextLevel sets it again.
     */
    private boolean playing = false;
    /**
     * The wave number, counted from 1, so level - 1 indexes the per-level GameState tables.
     * GameState.level, not this field, picks the background, the spawn points and the score bonus.
     */
    private int level = 1;
    /**
     * Slots for the current wave, sized from GameState.invaderCounts. A null slot is either not
     * spawned yet or removed after dying or when update reported true.
     */
    private ActorSprite[] invaders;
    private Vector turrets;
    private Image enemyImage;
    private Image sellImage;
    private Image hitImage;
    private Image stunImage;
    private Image flashImage;
    private Image boardImage;
    private Image lockImage;
    private Image cursorImage;
    private Image panelImage;
    private Image pointerImage;
    private Image selectorImage;
    private Assets world;
    private int spawnInterval = 15;
    private int spawnTicks;
    private int stepInterval;
    private int stepTicks;
    private int moveInterval;
    private int moveTicks;
    private int idleLimit = 300;
    private int idleTicks;
    private int introLimit = 400;
    private int introTicks;
    private int spawnIndex;
    private Image sceneBuffer;
    private Image panelBuffer;
    private Image[] towerImages;
    private Image[] introImages;
    /**
     * Board icons. 0 is an empty cell, -1 is drawn with the sell image, and any other value n
     * stands for tower type n - 1.
     */
    private int[][] grid;
    /**
     * The grid value of the board cell picked last. The fire key in placing mode calls
     * placeTower(heldItem - 1), so an empty pick (0) gives -1 and does nothing, and the sell icon
     * (-1) gives -2, which sells.
     */
    private int heldItem;
    private int pickRow;
    private int pickCol;
    private int cursorRow;
    private int cursorCol;
    /**
     * Board selector row. The keys keep it between 1 and 4, and row 4 stands for the start button
     * at buttonPositions[3].
     */
    private int selRow = 1;
    private int selCol = 0;
    private int coins = 200;
    private int score;
    private int kills;
    public int screenWidth;
    public int screenHeight;
    /**
     * A list of invader indexes that sortInvaders keeps in descending step order. The invaders
     * array itself is never reordered, so turret and bullet indexes stay valid.
     */
    private int[] drawOrder;
    private Image[] levelImages;
    /**
     * Explosion animations. paintBoard advances each one per paint and drops it when its frame
     * wraps back to 0.
     */
    private Vector effects;
    private boolean showingPanel;
    private int panelX;
    private int panelY;
    private boolean introShowing;
    private int introIndex;
    private Random rng;
    private Command mainMenuCommand;
    private Command soundOnCommand;
    private Command soundOffCommand;
    private MusicPlayer buildSound;
    private MusicPlayer bombSound;
    private MusicPlayer playSound;
    private MusicPlayer airSound;
    private MusicPlayer lineSound;
    /**
     * How many board towers can be placed. It grows to 3, 5, 6 and 7 when the level reaches 4, 8,
     * 13 and 16, and goes back to 2 on restart.
     */
    private int towerTypeCount;
    /**
     * Entries 0 to 2 give where the level name, lives and coins are drawn on the board image.
     * Entry 3 gives where, in screen coordinates, the pointer sits on the start button.
     */
    private int[][] buttonPositions;
    /**
     * Extra offset for the board pointer, used only when GameState.resourceId is 8800.
     */
    private int cursorOffsetX;
    private int cursorOffsetY;
    private int lives;
    /**
     * Set by each movement step when no invader is left and none are still to spawn. It drives the
     * idle countdown and lets nextLevel act.
     */
    private boolean roundCleared;
    private boolean spawning;
    /**
     * Set when a wave is started, so that the cleared round only advances the level once per wave.
     */
    private boolean nextWavePending;
    /**
     * When true the arrow keys move the map cursor (cursorRow, cursorCol) rather than the board
     * selector (selRow, selCol).
     */
    private boolean placingMode;

    public GameScreen() {
        towerTypeCount = 2;
        effects = new Vector(1, 1);
        lives = 9;
        nextWavePending = false;
        placingMode = false;
        mainMenuCommand = new Command("Main Menu", Command.OK, 0);
        soundOnCommand = new Command("Sound on", Command.OK, 1);
        soundOffCommand = new Command("Sound off", Command.OK, 1);
        buttonPositions = (new int[][]{
            new int[]{14, 168}, new int[]{52, 198}, new int[]{40, 214}, new int[]{244, 207}
        });
        cursorOffsetX = 21;
        cursorOffsetY = 27;
        introShowing = true;
        introIndex = 0;
        setFullScreenMode(true);
        // Resource id 9000 uses its own text and button positions and a wider pointer offset.
        // Every other id keeps the defaults above.
        if (GameState.resourceId == 9000) {
            buttonPositions[0][0] = 43;
            buttonPositions[0][1] = 222;
            buttonPositions[1][0] = 98;
            buttonPositions[1][1] = 262;
            buttonPositions[2][0] = 85;
            buttonPositions[2][1] = 278;
            buttonPositions[3][0] = 325;
            buttonPositions[3][1] = 259;
            cursorOffsetX = 25;
        }
        // The map cursor starts in the last column, next to the board, since the right key returns
        // from the map to the board from that column.
        cursorCol = GameState.occupancyCols - 1;
        addCommand(mainMenuCommand);
        addCommand(soundOnCommand);
        setCommandListener(this);
        moveInterval = 1;
        rng = new Random();
        setFullScreenMode(true);
        world = new Assets();
        grid = new int[GameState.gridRows][GameState.gridCols];
        turrets = new Vector(1, 1);
        screenWidth = getWidth();
        screenHeight = getHeight();
        GameState.displayWidth = getWidth();
        GameState.displayHeight = getHeight();
        sellImage = world.getSellImage();
        levelImages = world.getBackgroundImages();
        hitImage = world.getAirShootImage();
        stunImage = world.getSlowImage();
        flashImage = world.getBloodImage();
        boardImage = world.getControlImage();
        lockImage = world.getLockImage();
        cursorImage = world.getSelectImage();
        panelImage = world.getGameOverImage();
        pointerImage = world.getMouseImage();
        selectorImage = world.getBsImage();
        introImages = world.getReadImages();
        // The scene buffer takes the size of the current background. paint places the board buffer
        // just right of it, so the background must be loaded before this line.
        sceneBuffer = Image.createImage(levelImages[GameState.level - 1].getWidth(), levelImages[GameState.level - 1].getHeight());
        panelBuffer = Image.createImage(boardImage.getWidth(), boardImage.getHeight());
        towerImages = world.getTurretImages();
        panelX = (getWidth() - panelImage.getWidth()) / 2;
        panelY = (getHeight() - panelImage.getHeight()) / 2;
        // k starts at gridCols, so the first value lands in row 1 and board row 0 stays empty.
        // Example with gridCols 3: initialGrid[0] goes to [1][0] and initialGrid[3] to [2][0].
        // Copying stops before the last row, and any values left over are ignored.
        int k = GameState.gridCols;
        for (int i = 0; i < GameState.initialGrid.length; i++) {
            int j = k / GameState.gridCols;
            int l = k % GameState.gridCols;
            if (j < GameState.gridRows - 1) {
                grid[j][l] = GameState.initialGrid[i];
                k++;
            } else {
                break;
            }
        }

        buildSound = new MusicPlayer("sound/build_mp3.mp3");
        bombSound = new MusicPlayer("sound/bomb_mp3.mp3");
        playSound = new MusicPlayer("sound/play_mp3.mp3");
        airSound = new MusicPlayer("sound/air_mp3.mp3");
        lineSound = new MusicPlayer("sound/line_mp3.mp3");
        GameState.shootSound = new MusicPlayer("sound/shoot_mp3.mp3");
        // playing must be true before the thread starts, or the loop would only wait.
        startGame();
        // The thread starts last, so run sees every field already set. run holds this object's
        // lock, which it lets go of only inside wait.
        Thread gameThread = new Thread(this);
        gameThread.start();
    }

    private void startGame() {
        playing = true;
    }

    private Graphics getSceneGraphics() {
        return sceneBuffer.getGraphics();
    }

    private Graphics getPanelGraphics() {
        return panelBuffer.getGraphics();
    }

    /**
     * Redraws the board into panelBuffer and then the scene into sceneBuffer. Special turret shots
     * are also resolved here, during painting, with damage, coins and kills. Any exception is
     * printed and the rest of the frame is skipped.
     */
    private void paintBoard() {
        try {
            Graphics boardGraphics = getPanelGraphics();
            boardGraphics.drawImage(boardImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            boardGraphics.setColor(90, 220, 120);
            // Counts the tower cells in row-major order. Only the first towerTypeCount of them
            // show their tower image, and the rest show the lock.
            int shownTowers = 0;
            for (int gridRow = 0; gridRow < grid.length; gridRow++) {
                for (int gridCol = 0; gridCol < grid[gridRow].length; gridCol++) {
                    int cellValue = grid[gridRow][gridCol];
                    if (cellValue == 0) {
                        continue;
                    }
                    if (cellValue == -1) {
                        boardGraphics.drawImage(sellImage, gridCol * GameState.cellWidth, gridRow * GameState.cellHeight, Graphics.TOP | Graphics.LEFT);
                        continue;
                    }
                    shownTowers++;
                    if (shownTowers <= towerTypeCount) {
                        boardGraphics.drawImage(towerImages[cellValue - 1], gridCol * GameState.cellWidth, gridRow * GameState.cellHeight, Graphics.TOP | Graphics.LEFT);
                    } else {
                        boardGraphics.drawImage(lockImage, gridCol * GameState.cellWidth, gridRow * GameState.cellHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // The highlight goes on the picked board cell only when that cell is not empty.
            if (grid[pickRow][pickCol] != 0) {
                boardGraphics.drawImage(cursorImage, pickCol * GameState.cellWidth, pickRow * GameState.cellHeight, Graphics.TOP | Graphics.LEFT);
            }
            boardGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            boardGraphics.drawString(GameState.levelNames[level - 1], buttonPositions[0][0], buttonPositions[0][1], Graphics.TOP | Graphics.LEFT);
            boardGraphics.drawString(String.valueOf(lives), buttonPositions[1][0], buttonPositions[1][1], Graphics.TOP | Graphics.LEFT);
            boardGraphics.drawString(String.valueOf(coins), buttonPositions[2][0], buttonPositions[2][1], Graphics.TOP | Graphics.LEFT);
            Graphics sceneGraphics = getSceneGraphics();
            // The background is drawn first so that turrets, invaders, shots and effects paint
            // over it.
            if (levelImages[GameState.level - 1] != null) {
                sceneGraphics.drawImage(levelImages[GameState.level - 1], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            for (int turretIdx = 0; turretIdx < turrets.size(); turretIdx++) {
                Turret turret = (Turret) turrets.elementAt(turretIdx);
                turret.paint(sceneGraphics);
            }

            if (invaders != null) {
                for (int kk = 0; kk < invaders.length; kk++) {
                    if (invaders[kk] == null) {
                        continue;
                    }
                    // The health bar is drawn at the sprite's top-left corner, found from its
                    // centred reference pixel, with the invader's current hit points.
                    invaders[kk].healthBar.draw(sceneGraphics, invaders[kk].getRefPixelX() - invaders[kk].getWidth() / 2,
                            invaders[kk].getRefPixelY() - invaders[kk].getHeight() / 2, invaders[kk].hitPoints);
                    // Before each invader is painted, the clip is set back to the whole scene.
                    sceneGraphics.setClip(0, 0, levelImages[GameState.level - 1].getWidth(), levelImages[GameState.level - 1].getHeight());
                    invaders[kk].paint(sceneGraphics);
                    if (invaders[kk].slowed) {
                        sceneGraphics.drawImage(stunImage, invaders[kk].getRefPixelX() - stunImage.getWidth() / 2, invaders[kk].getRefPixelY() - stunImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                    // areaHit marks a hit for a single frame. It is cleared here so the hit image
                    // shows only once.
                    if (invaders[kk].areaHit) {
                        invaders[kk].areaHit = false;
                        sceneGraphics.drawImage(hitImage, invaders[kk].getRefPixelX() - hitImage.getWidth() / 2, invaders[kk].getRefPixelY() - hitImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    }
                }

            }
            // A turret with a bullet in flight only paints the bullet. The two kinds of special
            // shot are handled only when no bullet is out.
            for (int turretIdx = 0; turretIdx < turrets.size(); turretIdx++) {
                Turret turret = (Turret) turrets.elementAt(turretIdx);
                if (turret.bullet != null) {
                    turret.bullet.paint(sceneGraphics);
                    continue;
                }
                // specialFireReady is a one-shot flag. Clearing it before the checks below makes
                // sure each shot plays its sound and draws its hit image only once.
                if (turret.specialFireReady) {
                    if (GameState.soundEnabled) {
                        airSound.play();
                    }

                    turret.specialFireReady = false;
                    sceneGraphics.drawImage(hitImage, turret.specialTargetCoords[0] - hitImage.getWidth() / 2, turret.specialTargetCoords[1] - hitImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    // The target may already be dead or dropped. The flag is still consumed, so
                    // the shot is not replayed.
                    if (turret.targetIndex == -1 || invaders[turret.targetIndex] == null) {
                        continue;
                    }
                    // Each shot takes damage off hitPoints, and the invader dies at 0 or below.
                    // Example: killReward 5 on map 3 adds 5 coins and 5 + 20 = 25 points.
                    invaders[turret.targetIndex].hitPoints -= turret.damage;
                    if (invaders[turret.targetIndex].hitPoints <= 0) {
                        coins += GameState.killReward[level - 1];
                        score += GameState.killReward[level - 1] + (GameState.level - 1) * 10;
                        kills++;
                        spawnEffect(invaders[turret.targetIndex].getRefPixelX(), invaders[turret.targetIndex].getRefPixelY());
                        invaders[turret.targetIndex] = null;
                        turret.targetIndex = -1;
                    }

                    continue;
                }
                // The charged shot draws a red line from the turret's shoot point to the target
                // and deals damage the same way as the special fire above. The flag is cleared
                // first so the shot fires only once.
                if (turret.specialChargeCompleted) {
                    if (GameState.soundEnabled) {
                        lineSound.play();
                    }

                    turret.specialChargeCompleted = false;
                    sceneGraphics.setColor(255, 0, 0);
                    if (turret.targetIndex == -1 || invaders[turret.targetIndex] == null) {
                        continue;
                    }
                    sceneGraphics.drawLine(turret.shootTargetCoords[0], turret.shootTargetCoords[1], invaders[turret.targetIndex].getRefPixelX(), invaders[turret.targetIndex].getRefPixelY());
                    invaders[turret.targetIndex].hitPoints -= turret.damage;
                    if (invaders[turret.targetIndex].hitPoints <= 0) {
                        coins += GameState.killReward[level - 1];
                        score += GameState.killReward[level - 1] + (GameState.level - 1) * 10;
                        kills++;
                        spawnEffect(invaders[turret.targetIndex].getRefPixelX(), invaders[turret.targetIndex].getRefPixelY());
                        invaders[turret.targetIndex] = null;
                        turret.targetIndex = -1;
                    }
                }
            }

            // Each effect has three frames. Frame 0 is painted, then 1 with the bomb sound, then
            // 2, and the effect is removed when nextFrame wraps it back to 0.
            for (int k3 = 0; k3 < effects.size(); k3++) {
                FlippedSprite effect = (FlippedSprite) effects.elementAt(k3);
                effect.paint(sceneGraphics);
                effect.nextFrame();
                if (effect.getFrame() == 1 && GameState.soundEnabled) {
                    bombSound.play();
                }

                if (effect.getFrame() == 0) {
                    effects.removeElementAt(k3);
                }
            }

        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Composes the frame: the scene at the left, the board just right of it, then the pointer, the
     * game-over panel and the intro page on top. It runs under the same lock as the game loop, so
     * paintBoard's damage changes never overlap a loop pass.
     */
    public final synchronized void paint(Graphics graphics) {
        try {
            paintBoard();
            graphics.drawImage(sceneBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(panelBuffer, sceneBuffer.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(255, 0, 0);
            // In placing mode the selector sits on the map cell under the cursor. Otherwise the
            // pointer sits on the selected board cell, which is shifted right by the scene width,
            // or on the start button when selRow is 4.
            if (placingMode) {
                graphics.drawImage(selectorImage, cursorCol * GameState.cellSize, cursorRow * GameState.cellSize, Graphics.TOP | Graphics.LEFT);
            } else if (selRow < 4) {
                if (GameState.resourceId == 8800) {
                    graphics.drawImage(pointerImage, (selCol + 1) * GameState.cellWidth + sceneBuffer.getWidth() - cursorOffsetX, (selRow + 1) * GameState.cellHeight - cursorOffsetY, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(pointerImage, selCol * GameState.cellWidth + sceneBuffer.getWidth(), selRow * GameState.cellHeight, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                graphics.drawImage(pointerImage, buttonPositions[3][0], buttonPositions[3][1], Graphics.TOP | Graphics.LEFT);
            }
            if (showingPanel) {
                graphics.setColor(255, 0, 0);
                graphics.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
                // The numbers are placed at fixed offsets inside the panel image, so they follow
                // wherever the panel is centred.
                graphics.drawString(String.valueOf(level), 130 + panelX, 77 + panelY, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(String.valueOf(kills), 130 + panelX, 103 + panelY, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(String.valueOf(score), 130 + panelX, 137 + panelY, Graphics.TOP | Graphics.LEFT);
            }
            // The intro page is drawn last and centred, so it covers everything until it is
            // dismissed.
            if (introShowing) {
                graphics.drawImage(introImages[introIndex], (getWidth() - introImages[introIndex].getWidth()) / 2, (getHeight() - introImages[introIndex].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                return;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Each pass does the work for one tick and then waits 50 ms. That wait is also where the lock
     * is let go, which lets key and paint callbacks run.
     */
    public final synchronized void run() {
        try {
            while (running) {
                // While the intro shows, only its timer runs. After introLimit passes, about 400 ×
                // 50 ms, it closes by itself.
                if (introShowing) {
                    introTicks++;
                    if (introTicks >= introLimit) {
                        introTicks = 0;
                        introShowing = false;
                    }
                    try {
                        synchronized (this) {
                            wait(50L);
                        }
                    } catch (InterruptedException ex) {
                        System.out.println(ex.toString());
                    }
                    continue;
                }

                if (playing) {
                    moveTicks++;
                    // moveInterval is 1, so turrets are updated on every playing pass.
                    if (moveTicks >= moveInterval) {
                        moveTicks = 0;
                        for (int turretIdx = 0; turretIdx < turrets.size(); turretIdx++) {
                            Turret turret = (Turret) turrets.elementAt(turretIdx);
                            turret.updateCooldown();
                            if (turret.targetIndex == -1) {
                                if (invaders != null) {
                                    for (int kk = 0; kk < invaders.length; kk++) {
                                        // Targets are tried in drawOrder, which sortInvaders keeps
                                        // in descending step order, so the invader with the
                                        // highest step is picked first. A turret takes an invader
                                        // only if the invader's kind matches the turret's
                                        // targetKind, or if targetKind is 102, which hits every
                                        // kind.
                                        int orderedIdx = drawOrder[kk];
                                        if (invaders[orderedIdx] == null) {
                                            continue;
                                        }
                                        if ((invaders[orderedIdx].kind == turret.targetKind || turret.targetKind == 102) && Math.abs(invaders[orderedIdx].getRefPixelX() - turret.getRefPixelX()) < GameState.targetRange && Math.abs(invaders[orderedIdx].getRefPixelY() - turret.getRefPixelY()) < GameState.targetRange) {
                                            turret.targetIndex = orderedIdx;
                                            turret.updateTargeting(invaders);
                                            break;
                                        }

                                    }

                                }
                            } else if (invaders != null) {
                                // drop a target that is gone or has left the range
                                if (invaders[turret.targetIndex] == null || Math.abs(invaders[turret.targetIndex].getRefPixelX() - turret.getRefPixelX()) > GameState.targetRange || Math.abs(invaders[turret.targetIndex].getRefPixelY() - turret.getRefPixelY()) > GameState.targetRange) {
                                    turret.targetIndex = -1;
                                } else {
                                    turret.updateTargeting(invaders);
                                }
                            }

                            // A bullet whose target slot is null, or any bullet while invaders is
                            // null, skips the continue below and reaches clearTarget.
                            if (turret.bullet != null) {
                                if (invaders != null) {
                                    // bullet.targetIndex holds the index of the invader the bullet is
                                    // flying at.
                                    if (invaders[turret.bullet.targetIndex] != null) {
                                        turret.aimAt(invaders[turret.bullet.targetIndex].getRefPixelX(), invaders[turret.bullet.targetIndex].getRefPixelY());
                                        // Bounding boxes: MicroEmulator's pixel test throws for frames past a sheet's first row.
                                        if (turret.bullet != null && invaders[turret.bullet.targetIndex] != null && turret.bullet.collidesWith(invaders[turret.bullet.targetIndex], false)) {
                                            // Shot kind 52 explodes at the target. It damages
                                            // every live invader whose x and y are each within
                                            // splashRadius of that point, the target included.
                                            // Example: splashRadius 20, bomb at (100, 50), so an
                                            // invader at (115, 68) is hit and one at (121, 50) is
                                            // not.
                                            if (turret.shootKind == 52) {
                                                int bombX = invaders[turret.bullet.targetIndex].getRefPixelX();
                                                int bombY = invaders[turret.bullet.targetIndex].getRefPixelY();
                                                spawnEffect(bombX, bombY);
                                                for (int k1 = 0; k1 < invaders.length; k1++) {
                                                    if (invaders[k1] == null) {
                                                        continue;
                                                    }
                                                    int targetX = invaders[k1].getRefPixelX();
                                                    int targetY = invaders[k1].getRefPixelY();
                                                    if (Math.abs(bombX - targetX) <= GameState.splashRadius && Math.abs(bombY - targetY) <= GameState.splashRadius) {
                                                        invaders[k1].hitPoints -= turret.damage;
                                                        if (invaders[k1].hitPoints <= 0) {
                                                            coins += GameState.killReward[level - 1];
                                                            score += GameState.killReward[level - 1] + (GameState.level - 1) * 10;
                                                            kills++;
                                                            spawnEffect(invaders[k1].getRefPixelX(), invaders[k1].getRefPixelY());
                                                            invaders[k1] = null;
                                                            // Any kill from the splash resets the firing
                                                            // turret's target, even when the dead invader was
                                                            // not that target.
                                                            turret.targetIndex = -1;
                                                        }
                                                    }
                                                }

                                            } else {
                                                invaders[turret.bullet.targetIndex].hitPoints -= turret.damage;
                                                // Shot kind 51 also calls slowDown on the invader
                                                // it hits. Invaders with slowed set are drawn with
                                                // the slow image.
                                                if (turret.shootKind == 51) {
                                                    invaders[turret.bullet.targetIndex].slowDown();
                                                }

                                                if (invaders[turret.bullet.targetIndex].hitPoints <= 0) {
                                                    coins += GameState.killReward[level - 1];
                                                    score += GameState.killReward[level - 1] + (GameState.level - 1) * 10;
                                                    kills++;
                                                    spawnEffect(invaders[turret.bullet.targetIndex].getRefPixelX(), invaders[turret.bullet.targetIndex].getRefPixelY());
                                                    invaders[turret.bullet.targetIndex] = null;
                                                    turret.targetIndex = -1;
                                                }
                                            }

                                            // The bullet is dropped only after it hits. Until then
                                            // the continue skips clearTarget, so it keeps flying.
                                            turret.bullet = null;
                                        }
                                        continue;
                                    }

                                }
                                turret.clearTarget();
                            }
                        }

                    }
                    // stepInterval is 0 before the first wave is loaded, so until then this block
                    // runs on every pass.
                    stepTicks++;
                    if (stepTicks >= stepInterval) {
                        stepTicks = 0;
                        // Spawning is counted in movement steps, not passes. Example: stepInterval
                        // 2 and spawnInterval 15 give a new invader every 30 passes.
                        if (spawning) {
                            spawnTicks++;
                            if (spawnTicks >= spawnInterval) {
                                spawnTicks = 0;
                                spawnInvader();
                            }
                        }

                        // roundCleared is set to true first unless invaders are still to spawn,
                        // and any surviving invader sets it back to false in the loop below. It
                        // therefore ends up true only when the whole wave is gone.
                        roundCleared = !spawning;

                        boolean foundSlowed = false;

                        if (invaders != null) {
                            for (int kk = 0; kk < invaders.length; kk++) {
                                if (invaders[kk] == null) {
                                    continue;
                                }
                                roundCleared = false;
                                if (invaders[kk].slowed) {
                                    foundSlowed = true;
                                }
                                // When update reports true the invader is removed and a life is
                                // lost. Lives never drop below 0.
                                if (invaders[kk].update()) {
                                    invaders[kk] = null;
                                    if (lives > 0) {
                                        lives--;
                                    }
                                }
                            }

                        }
                        // Running out of lives is checked only once the wave is fully cleared, and
                        // only for a wave started by nextLevel.
                        if (roundCleared && nextWavePending) {
                            if (lives <= 0) {
                                endGame();
                            } else {
                                nextWavePending = false;
                                level++;
                                // Past the last level endGame is called, but the tower unlock
                                // checks below still run for that pass.
                                if (level > GameState.invaderCounts.length) {
                                    endGame();
                                }

                                if (level == 4) {
                                    towerTypeCount = 3;
                                } else if (level == 8) {
                                    towerTypeCount = 5;
                                } else if (level == 13) {
                                    towerTypeCount = 6;
                                } else if (level == 16) {
                                    towerTypeCount = 7;
                                }
                            }

                        }
                        
                        // drawOrder is re-sorted only on steps where at least one slowed invader
                        // is alive.
                        if (foundSlowed) {
                            sortInvaders();
                        }

                    }
                    // Once the round is clear, the next wave starts by itself after idleLimit
                    // passes, about 300 × 50 ms, unless the player starts it sooner.
                    if (roundCleared) {
                        idleTicks++;
                        if (idleTicks >= idleLimit) {
                            idleTicks = 0;
                            nextLevel();
                        }
                    }

                    try {
                        synchronized (this) {
                            // The wait releases the lock, so repaint's paint and key callbacks can
                            // run between passes.
                            System.gc();
                            wait(50L);
                        }
                    } catch (InterruptedException ex) {
                        System.out.println(ex.toString());
                    }

                    repaint();
                    continue;
                }

                // When not playing, for example while the game-over panel shows, the loop only
                // waits. The panel's fire key restarts play.
                try {
                    synchronized (this) {
                        wait(50L);
                    }
                } catch (InterruptedException ex) {
                    System.out.println(ex.toString());
                }
            }

        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * The flash image holds three frames side by side. The effect is centred on (x, y) and
     * animated by paintBoard.
     */
    private void spawnEffect(int x, int y) {
        FlippedSprite bomb = new FlippedSprite(flashImage, flashImage.getWidth() / 3, flashImage.getHeight());
        bomb.defineReferencePixel(bomb.getWidth() / 2, bomb.getHeight() / 2);
        bomb.setRefPixelPosition(x, y);
        effects.addElement(bomb);
    }

    /**
     * Bullets and targets hold indexes into the old invaders array, so they are cleared before a
     * new wave builds a new array.
     */
    private void resetLevel() {
        invaders = null;
        for (int kk = 0; kk < turrets.size(); kk++) {
            Turret t = (Turret) turrets.elementAt(kk);
            t.bullet = null;
            t.targetIndex = -1;
        }

        loadLevel();
    }

    /**
     * Starts the wave for the current level. With resource id 8800 each movement step takes one
     * pass more, so invaders move more slowly. The first invader is spawned at once, and the rest
     * follow on the spawn timer.
     */
    private void loadLevel() {
        int idx = level - 1;
        invaders = null;
        spawnIndex = 0;
        spawnTicks = 0;
        spawning = true;
        stepInterval = GameState.stepIntervals[idx];
        if (GameState.resourceId == 8800) {
            stepInterval++;
        }
        enemyImage = world.getEnemyImage(GameState.enemyIndexes[idx]);
        spawnInvader();
    }

    /**
     * Bubble-sorts a copy of the invaders taken in drawOrder order, by step from high to low. Null
     * slots stay in place and each live one is compared with the next live one. Only drawOrder
     * keeps the result. Example: steps 3, null, 7 with drawOrder [0,1,2] compares slot 0 with slot
     * 2 and swaps, giving drawOrder [2,1,0]. Any exception is printed and the sort stops.
     */
    private void sortInvaders() {
        try {
            ActorSprite[] sorted = new ActorSprite[invaders.length];
            for (int kk = 0; kk < invaders.length; kk++) {
                sorted[kk] = invaders[drawOrder[kk]];
            }
            for (int k1 = 1; k1 < sorted.length; k1++) {
                for (int k2 = 0; k2 < sorted.length - k1; k2++) {
                    if (sorted[k2] == null) {
                        continue;
                    }
                    int idxOffset = 1;
                    while (sorted[k2 + idxOffset] == null && k2 + idxOffset < sorted.length - k1) {
                        idxOffset++;
                    }
                    if (sorted[k2 + idxOffset] != null && sorted[k2].step < sorted[k2 + idxOffset].step) {
                        swapInvaders(k2, k2 + idxOffset, sorted);
                    }
                }

            }

        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Swaps the same two positions in the sorted copy and in drawOrder, so the two stay in step
     * with each other.
     */
    private void swapInvaders(int i, int j, ActorSprite[] sorted) {
        ActorSprite invader = sorted[i];
        sorted[i] = sorted[j];
        sorted[j] = invader;
        int k = drawOrder[i];
        drawOrder[i] = drawOrder[j];
        drawOrder[j] = k;
    }

    /**
     * Fills the next slot of the wave. The first call sizes the array for the level and sets
     * drawOrder to 0, 1, 2 and so on. Once spawnIndex has passed the end it clears spawning, and
     * that is what lets the round count as cleared.
     */
    private void spawnInvader() {
        try {
            if (invaders == null) {
                invaders = new ActorSprite[GameState.invaderCounts[level - 1]];
                drawOrder = new int[invaders.length];
                for (int kk = 0; kk < drawOrder.length; kk++) {
                    drawOrder[kk] = kk;
                }

            }
            if (spawnIndex >= invaders.length) {
                spawning = false;
                return;
            }
            if (invaders[spawnIndex] == null) {
                int spawnX = 0;
                int spawnY = 0;
                // The enemy sheet is cut into two columns. Kind 101 uses three rows of frames and
                // any other kind one row.
                int frameCount = GameState.invaderKinds[level - 1] == 101 ? 3 : 1;
                invaders[spawnIndex] = new ActorSprite(world, enemyImage, enemyImage.getWidth() / 2, enemyImage.getHeight() / frameCount);
                invaders[spawnIndex].defineReferencePixel(invaders[spawnIndex].getWidth() / 2, invaders[spawnIndex].getHeight() / 2);
                invaders[spawnIndex].kind = GameState.invaderKinds[level - 1];
                if (invaders[spawnIndex].kind == 101) {
                    if (GameState.resourceId == 9000) {
                        spawnX = GameState.altSpawnPoints[GameState.level - 1][0];
                        spawnY = GameState.altSpawnPoints[GameState.level - 1][1];
                        invaders[spawnIndex].setRefPixelPosition(spawnX, spawnY);
                    } else {
                        spawnX = GameState.spawnPoints[GameState.level - 1][0];
                        spawnY = GameState.spawnPoints[GameState.level - 1][1];
                        invaders[spawnIndex].setRefPixelPosition(spawnX, spawnY);
                    }
                } else {
                    // Other kinds start 40 pixels above the scene at a random x within the
                    // background's width. Any x below 30 is moved to 35.
                    spawnX = rng.nextInt(levelImages[GameState.level - 1].getWidth() - invaders[spawnIndex].getWidth());
                    if (spawnX < 30) {
                        spawnX = 35;
                    }
                    invaders[spawnIndex].setRefPixelPosition(spawnX, -40);
                }
                invaders[spawnIndex].setHitPoints(GameState.invaderHitPoints[level - 1]);
            }
            spawnIndex++;
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Builds tower type towerIdx at the map cursor, or sells the tower there when towerIdx is -2.
     * Types at or past towerTypeCount are ignored. A cell of 10 counts as free, and building marks
     * the cells 11.
     */
    private void placeTower(int towerIdx) {
        if (towerIdx < towerTypeCount) {
            int row = cursorRow;
            int col = cursorCol;
            // The cursor is clamped to the occupancy table so that indexing never goes past its
            // last row or column.
            if (row >= GameState.occupancyRows) {
                row = GameState.occupancyRows - 1;
            }
            if (col >= GameState.occupancyCols) {
                col = GameState.occupancyCols - 1;
            }
            int buildable = 0;
            int pairSide = 0;
            if (towerIdx >= 0) {
                // A tower two cells wide needs two free cells (value 10). It
                // tries the cell to the right first, then the one to the left. The side used is
                // kept in turret.pairSide as +1 or -1.
                if (GameState.towerCellsWide[towerIdx] == 2) {
                    if (col + 1 < GameState.occupancyCols && world.occupancy[row][col] == 10 && world.occupancy[row][col + 1] == 10) {
                        buildable = 1;
                        pairSide = 1;
                    }
                    
                    if (col - 1 >= 0 && buildable == 0 && world.occupancy[row][col] == 10 && world.occupancy[row][col - 1] == 10) {
                        buildable = 1;
                        pairSide = -1;
                    }
                    
                } else if (world.occupancy[row][col] == 10) {
                    buildable = 1;
                }
            }
            // buildable is set only when the needed cells are free. Without enough coins, nothing
            // is charged and nothing is built.
            if (buildable != 0) {
                if (coins < GameState.towerCost[towerIdx]) {
                    return;
                }
                
                if (GameState.soundEnabled) {
                    buildSound.play();
                }

                coins -= GameState.towerCost[towerIdx];
                Image tdImage = world.getTdImage(towerIdx);
                Turret turret = new Turret(tdImage, tdImage.getWidth() / 2, tdImage.getHeight(), world);
                turret.shootType = towerIdx;
                turret.cellsWide = GameState.towerCellsWide[towerIdx];
                turret.pairSide = pairSide;
                turret.shootKind = GameState.towerShotKinds[towerIdx];
                turret.cost = GameState.towerCost[towerIdx];
                turret.damage = GameState.towerDamage[towerIdx];
                turret.targetKind = GameState.towerTargetKinds[towerIdx];
                turret.shootReload = GameState.towerReloadTimes[towerIdx];
                turret.defineReferencePixel(turret.getWidth() / 2, turret.getHeight() / 2);
                // A wide tower is centred on the border between its two cells. Example with
                // cellSize 20 and col 3: a single tower gets x 70, a pair to the right 80, and a
                // pair to the left 60.
                int xOffset;
                if (turret.cellsWide == 2) {
                    if (turret.pairSide == -1) {
                        xOffset = col * GameState.cellSize;
                    } else {
                        xOffset = col * GameState.cellSize + GameState.cellSize;
                    }
                } else {
                    xOffset = col * GameState.cellSize + GameState.cellSize / 2;
                }
                turret.setRefPixelPosition(xOffset, row * GameState.cellSize + GameState.cellSize / 2);
                turrets.addElement(turret);
                world.occupancy[row][col] = 11;
                if (turret.cellsWide == 2) {
                    world.occupancy[row][col + turret.pairSide] = 11;    
                }
            } else if (towerIdx == -2 && world.occupancy[row][col] == 11) {
                for (int ii = 0; ii < turrets.size(); ii++) {
                    Turret turret = (Turret) turrets.elementAt(ii);
                    if (turret.cellsWide == 2) {
                        // A wide tower's centre lies on the left edge of its right cell, so idx is
                        // that right cell. The tower matches when the cursor is on idx or on idx -
                        // 1. The refund is half the cost, rounded down, so a cost of 75 gives 37.
                        int idx = turret.getRefPixelX() / GameState.cellSize;
                        if (idx == col && turret.getRefPixelY() / GameState.cellSize == row || idx - 1 == col && turret.getRefPixelY() / GameState.cellSize == row) {
                            coins += turret.cost / 2;
                            turrets.removeElementAt(ii);
                            world.occupancy[row][idx] = 10;
                            world.occupancy[row][idx - 1] = 10;
                            return;
                        }
                    } else if (turret.getRefPixelX() / GameState.cellSize == col && turret.getRefPixelY() / GameState.cellSize == row) {
                        coins += turret.cost / 2;
                        turrets.removeElementAt(ii);
                        world.occupancy[row][col] = 10;
                        return;
                    }
                }

            }
        }
    }

    /**
     * Handles key releases. While the intro shows, the key code -5 closes it and other keys step
     * through four pages. On the game-over panel only -5 acts and restarts the game. Otherwise -1
     * and -2 move up and down, -3 and -4 move left and right, and -5 places, sells or selects.
     */
    public final synchronized void KEYRELEASED(int keyCode) {
        if (introShowing) {
            if (keyCode == -5) {
                introShowing = false;
                return;
            }
            introIndex = introIndex < 3 ? introIndex + 1 : 0;
            repaint();
            return;
        }

        if (showingPanel) {
            if (keyCode == -5) {
                nextLevel();
            }
            return;
        }

        if (keyCode == -1) {
            if (placingMode) {
                if (cursorRow > 0) {
                    cursorRow--;
                }
            } else if (selRow > 1) {
                selRow--;
            }
        } else if (keyCode == -2) {
            if (placingMode) {
                if (cursorRow < GameState.occupancyRows - 1) {
                    cursorRow++;
                }
            } else if (selRow < 4) {
                selRow++;
                if (selRow == 4) {
                    selCol = 0;
                }
            }
        } else if (keyCode == -3) {
            // At the board's left column the left key switches to the map, which is drawn to the
            // left of the board.
            if (!placingMode) {
                if (selCol > 0) {
                    selCol--;
                } else {
                    placingMode = !placingMode;
                }
            } else if (cursorCol > 0) {
                cursorCol--;
            }
        } else if (keyCode == -4) {
            if (placingMode) {
                if (cursorCol < GameState.occupancyCols - 1) {
                    cursorCol++;
                } else {
                    // At the map's last column the right key goes back to the board selector.
                    placingMode = !placingMode;
                }
            } else if (selCol < 2 && selRow < 4) {
                selCol++;
            }
        } else if (keyCode == -5) {
            if (placingMode) {
                placeTower(heldItem - 1);
            } else {
                selectCell();
            }
        }
    }

    /**
     * Stops the game and opens name entry when the score table has fewer than maxScores * 2
     * entries, or when the score beats the table's last entry, which is parsed as a number.
     * Otherwise it shows the game-over panel, with roundCleared set so that nextLevel can restart.
     */
    private void endGame() {
        Vector scores = GameState.loadScores();
        if (scores.size() < GameState.maxScores * 2) {
            running = false;
            GameState.display.setCurrent(new NameEntryForm(score));
            return;
        }
        
        int lowestScore = Integer.parseInt(scores.elementAt(scores.size() - 1).toString());
        if (score > lowestScore) {
            running = false;
            GameState.display.setCurrent(new NameEntryForm(score));
            return;
        }
        
        nextWavePending = false;
        showingPanel = true;
        playing = false;
        roundCleared = true;
        
        repaint();
    }

    /**
     * Does nothing unless the round is cleared. From the game-over panel it first resets coins,
     * score, kills, lives, unlocked towers, placed turrets and the map occupancy to their start
     * values. It then loads the wave for the current level and marks it so that the loop advances
     * the level once the wave is cleared.
     */
    private void nextLevel() {
        idleTicks = 0;
        if (roundCleared) {
            if (showingPanel) {
                level = 1;
                showingPanel = false;
                coins = 200;
                score = 0;
                kills = 0;
                lives = 9;
                playing = true;
                towerTypeCount = 2;
                turrets.removeAllElements();
                world.occupancy = new Assets().occupancy;
            }

            if (GameState.soundEnabled) {
                playSound.play();
            }

            resetLevel();
            nextWavePending = true;
        }
    }

    /**
     * Row 4 starts the next wave. Any other row picks that board cell, and its grid value decides
     * what the fire key does in placing mode.
     */
    private void selectCell() {
        if (selRow == 4) {
            nextLevel();
        } else {
            pickRow = selRow;
            pickCol = selCol;
            heldItem = grid[pickRow][pickCol];
        }
    }

    /**
     * Only the stored size changes. The off-screen buffers and the panel position keep the values
     * set in the constructor.
     */
    public final void sizeChanged(int w, int h) {
        if (h == screenHeight && w == screenWidth) {
            return;
        }
        screenWidth = w;
        screenHeight = h;
    }

    /**
     * Main Menu stops the game loop before switching screens. The sound commands swap with each
     * other, so only one of them is offered at any time.
     */
    public final void commandAction(Command c, Displayable d) {
        
        if (c == mainMenuCommand) {
            running = false;
            GameState.display.setCurrent(new MainMenu());
            return;
        }
        
        if (c == soundOffCommand) {
            GameState.soundEnabled = false;
            removeCommand(soundOffCommand);
            addCommand(soundOnCommand);
        } else if (c == soundOnCommand){
            GameState.soundEnabled = true;
            removeCommand(soundOnCommand);
            addCommand(soundOffCommand);
        }
        
    }
}
