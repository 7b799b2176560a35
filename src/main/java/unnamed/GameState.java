package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import valmeRia.DefMidlet;

/**
 * The game's shared state, tables and helpers, all static. Layout values are for resource set
 * 8800: a 240x240 scene of 20 px cells on the left and an 80x240 side panel on the right.
 */
public final class GameState
{
public static DefMidlet   midlet;
public static Display     display;
public static int         resourceId = 8800;
/** The map the level picker chose, 1 to 3. */
public static int         level = 1;
public static boolean     soundEnabled = false;
public static boolean     soundFailed = false;
public static MusicPlayer selectSound;
public static MusicPlayer shootSound;
public static int         displayWidth;
public static int         displayHeight;

/**
 * Most name and score pairs the score table keeps; five pairs are ten entries in the Vector.
 */
public static int maxScores = 5;
private static final String SCORE_STORE = "scores";

// Scene and palette layout.
public static int cellSize      = 20;
public static int occupancyRows = 12;
public static int occupancyCols = 12;
public static int gridRows      = 5;
public static int gridCols      = 3;
public static int cellWidth     = 26;
public static int cellHeight    = 40;
/** Palette items: tower numbers 1 to 7, then -1, the sell icon. */
public static int[] initialGrid = {1, 2, 3, 4, 5, 6, 7, -1};
/**
 * The same array as initialGrid, not a copy, so a change through either name shows in both.
 */
public static int[] turretTypes = initialGrid;
public static int targetRange   = 50;
public static int splashRadius  = 30;

// Maps, index level - 1. cellRows[m][i] is a row whose columns cellCols[m][i] are buildable.
public static int[][] cellRows = {
    {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
    {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
    {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}};
/**
 * cellCols[m] holds one column list per entry of cellRows[m], so the two must stay the same
 * length: map 1 has 11 of each. A row missing from cellRows has no buildable cell.
 */
public static int[][][] cellCols = {
    {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {10}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 10}, {8, 10}, {8, 10}, {8, 10},
     {8, 10}, {2, 3, 4, 5, 6, 7, 8, 10}, {1, 10}, {1, 3, 4, 5, 6, 7, 8, 9}, {1, 3}},
    {{4, 6}, {4, 6}, {4, 6}, {4, 6}, {1, 2, 3, 4, 6}, {0, 6}, {0, 2, 3, 4, 5, 10, 11}, {0, 2, 9},
     {0, 2, 9, 11}, {0, 2, 3, 4, 5, 6, 7, 8, 9, 11}, {0, 11}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}},
    {{7, 8, 9, 10, 11}, {6}, {5, 9, 10, 11}, {4, 8}, {3, 7}, {3, 6}, {3, 5}, {3, 5}, {3, 6}, {3, 7},
     {4, 8}, {5, 8}}};
/** Where each map's path starts, as the invader's centre {x, y}, just off the scene. */
public static int[][] spawnPoints = {{-10, 50}, {110, -10}, {250, 30}};
/** One action a 4 px step for ground invaders, written as pairs of action and step count. */
public static int[][] smallSequences = {
    steps(new int[]{6, 50, 4, 35, 2, 35, 4, 15}),
    steps(new int[]{4, 30, 2, 20, 4, 25, 6, 45, 0, 15, 6, 10}),
    steps(new int[]{2, 20, 3, 20, 4, 15, 5, 15, 4, 5})};
/** Air invaders fall straight down from y = -40 until past the bottom. */
public static int[] smallFrames = steps(new int[]{4, 75});

// Resource set 9000 has no tables or art of its own; nothing selects it.
public static int[][]   altCellRows    = cellRows;
public static int[][][] altCellCols    = cellCols;
public static int[][]   altSpawnPoints = spawnPoints;
public static int[][]   largeSequences = smallSequences;
public static int[]     largeFrames    = smallFrames;

// Waves, index GameScreen's level - 1. Kind 101 walks the path, 100 flies.
public static int[] invaderCounts = {6, 8, 10, 10, 8, 12, 12, 14, 10, 14, 16, 12, 16, 18, 14, 20};
public static int[] invaderKinds  = {101, 101, 101, 101, 100, 101, 101, 101, 100, 101, 101, 100, 101, 101, 100, 101};
public static int[] invaderHitPoints = {8, 10, 12, 15, 10, 18, 20, 24, 16, 28, 32, 24, 36, 40, 30, 48};
public static int[] killReward    = {5, 5, 6, 6, 8, 7, 7, 8, 10, 9, 9, 12, 10, 11, 14, 12};
public static int[] stepIntervals = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0};
public static int[] enemyIndexes  = {0, 0, 1, 1, 3, 2, 0, 1, 3, 2, 0, 3, 1, 2, 3, 2};
/** One name more than there are waves: the side panel shows the level reached after the last. */
public static String[] levelNames = {"Wave 1", "Wave 2", "Wave 3", "Wave 4", "Wave 5", "Wave 6",
    "Wave 7", "Wave 8", "Wave 9", "Wave 10", "Wave 11", "Wave 12", "Wave 13", "Wave 14",
    "Wave 15", "Wave 16", "Wave 17"};
public static int enemyTypeCount = 4;

// Towers, index palette number - 1. Shot kinds: 50 bullet, 51 slows, 52 splash, 53 line.
// Target kinds: 101 ground, 100 air with the area shot, 102 both.
public static int[] towerCost         = {30, 60, 50, 60, 90, 140, 200};
public static int[] towerCellsWide    = {1, 2, 1, 1, 1, 2, 2};
public static int[] towerShotKinds    = {50, 52, 50, 51, 53, 52, 53};
public static int[] towerDamage       = {3, 4, 6, 2, 8, 10, 16};
public static int[] towerTargetKinds  = {101, 101, 100, 102, 101, 102, 102};
public static int[] towerReloadTimes  = {8, 16, 12, 10, 12, 18, 10};
public static int shootTypeCount      = 7;

/**
 * Expands pairs of value and count into a flat array, e.g. {6, 2, 4, 1} gives {6, 6, 4}. The runs
 * array must have an even length; a count of zero adds nothing.
 */
private static int[] steps(int[] runs)
{
int length = 0;
for (int i = 1; i < runs.length; i += 2)
    length += runs[i];
int[] sequence = new int[length];
int k = 0;
for (int i = 0; i < runs.length; i += 2)
    for (int j = 0; j < runs[i + 1]; j++)
        sequence[k++] = runs[i];
return sequence;
}

public static void playSelect()
{
if (soundEnabled && selectSound != null)
    selectSound.play();
}

/**
 * Heading 0..7 from the first point toward the second (0 up, 2 left, 4 down, 6 right, odd ones
 * the diagonals between), y growing downward; -1 when the points are the same.
 */
public static int angleTo(int x1, int y1, int x2, int y2)
{
// Worked example: from (0, 0) to (30, 10), 10 * 12 = 120 is at most 30 * 5 = 150, so the heading
// is 6.
int dx = x2 - x1;
int dy = y2 - y1;
if (dx == 0 && dy == 0)
    return -1;
int ax = Math.abs(dx);
int ay = Math.abs(dy);
// Within 22.5 degrees of an axis counts as straight; tan(22.5) is about 5/12.
if (ay * 12 <= ax * 5)
    return dx < 0 ? 2 : 6;
if (ax * 12 <= ay * 5)
    return dy < 0 ? 0 : 4;
// Neither axis dominates, so the heading is a diagonal.
if (dy < 0)
    return dx < 0 ? 1 : 7;
return dx < 0 ? 3 : 5;
}

/** Name, score, name, score, ... as strings; empty when none are stored. */
public static Vector loadScores()
{
Vector scores = new Vector();
try
    {
    RecordStore store = RecordStore.openRecordStore(SCORE_STORE, true);
    // Record IDs run from 1 with no gaps, because saveScores recreates the store and adds the
    // records in order.
    for (int id = 1; id < store.getNextRecordID(); id++)
        {
        byte[] data = store.getRecord(id);
        // A record stored with no bytes can read back as null, so an empty name comes back as "".
        scores.addElement(data == null ? "" : new String(data, "UTF-8"));
        }
    store.closeRecordStore();
    }
catch (Exception ex) {System.out.println(ex.toString());}
return scores;
}

public static void saveScores(Vector scores)
{
try
    {
    try
        {
        // Deleting first makes the store hold exactly this Vector, in its order; no store yet is
        // not an error.
        RecordStore.deleteRecordStore(SCORE_STORE);
        }
    catch (RecordStoreNotFoundException ex) {}
    RecordStore store = RecordStore.openRecordStore(SCORE_STORE, true);
    for (int i = 0; i < scores.size(); i++)
        {
        // Each element is stored as its toString text.
        byte[] data = scores.elementAt(i).toString().getBytes("UTF-8");
        store.addRecord(data, 0, data.length);
        }
    store.closeRecordStore();
    }
catch (Exception ex) {System.out.println(ex.toString());}
}
}
