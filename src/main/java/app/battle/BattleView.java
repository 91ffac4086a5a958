/*
 * Holds the battle screen's progression state and draws it with MIDP Graphics. The try methods
 * take a seven-entry array of item counts and test it against rows of the requirements table. When
 * a row passes they advance phase, form, upgradeLevels, stageUnlocked or the group arrays, and
 * raise show flags. drawStage, drawOverlay and the character and item methods read that same state
 * and those flags to choose images, frames and shine effects. loadImages must run before any
 * drawing, and it picks the vehicle picture from upgradeLevels[0] at that moment. animTick and
 * shineTick are counters that every matching draw call advances.
 */
package app.battle;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Works on the GameCanvas passed in: onSlotHit and resetSlot write into it, and the draw methods
 * read its static screen size and line height. Requirement rows are split among the try methods:
 * 0–4 phase, 5–8 vehicle, 9–10 stage unlocks, 11–16 stage upgrades, 17–19 group unlocks, 20–22
 * group upgrades, 23–25 form and 26 mode.
 */
public final class BattleView {
    private GameCanvas game;

    /**
     * These values are filled in when the object is created, so GameCanvas.screenWidth must already hold
     * the screen width by then; a later change of width does not move them. Entry 0 is the
     * horizontal centre, and entry 2 is the right edge, used with a right anchor.
     */
    private int[] anchorX = {
        GameCanvas.screenWidth / 2,
        0,
        GameCanvas.screenWidth,
        400,
        192,
        0
    };
    /**
     * Vertical anchors matching anchorX. drawStage adds 20 to entries 0 to 2, so the vehicle
     * starts at y 32 and both side frames at y 105.
     */
    private int[] anchorY = {
        12,
        85,
        85,
        96,
        80,
        0
    };
    /**
     * Top-left positions of the eight slots. drawStage adds 16 to x and 20 to y before drawing, so
     * slot 0 at (7, 135) is drawn at (23, 155).
     */
    private int[] slotX = {
        7,
        142,
        18,
        133,
        7,
        142,
        43,
        108
    };
    /**
     * Paired entry by entry with slotX. Index i here and in slotX, slotOccupied, slotLevel,
     * slotImages and slotMarked all refer to the same slot.
     */
    private int[] slotY = {
        135,
        135,
        65,
        65,
        35,
        35,
        150,
        150
    };
    /**
     * Set by onSlotHit. drawStage shows a unit only on occupied slots and a bare frame on the
     * rest.
     */
    boolean[] slotOccupied;
    boolean[] slotReserved;
    /**
     * Six entries. tryUnlockStages sets entries 1 and 2, and drawStage reads entries 0 to 2.
     */
    boolean[] stageUnlocked;
    /**
     * Entry 0 is the vehicle level, 1 to 5, raised by tryUpgradeVehicle. Entries 1 and 2 are the
     * side frame levels, 1 to 4, raised by tryUpgradeStages; minus one, they are used as indexes
     * into the four frameImages.
     */
    int[] upgradeLevels = {1, 1, 1, 1, 1};
    /**
     * For an occupied slot, drawStage draws emptySlotImage at level 1 and slotImageAlt at level 2
     * under the unit.
     */
    int[] slotLevel = {1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * drawStage draws effectImage only while this is 1 to 5.
     */
    int effectIndex = 0;
    /**
     * Set by tryUnlockGroups from rows 17 to 19. drawOverlay draws a group's art only once its
     * entry is true.
     */
    boolean[] groupDone = {false, false, false};
    /**
     * Holds 0 or 1. tryUpgradeGroups sets an entry to 1 from rows 20 to 22 without checking
     * groupDone, but drawOverlay shows the upgraded art only when the matching groupDone entry is
     * also true.
     */
    int[] groupUpgraded = {0, 0, 0};

    /**
     * Becomes 2 through tryUnlockMode, after which that method returns false at once.
     */
    int statusLevel = 1;
    /**
     * Runs 0 to 3, raised one step per satisfied row 23 to 25. drawCharacter maps animation frames
     * 4 and above to sheet frame 4 + form, and drawItemIcons picks face 3 + form.
     */
    public int form = 0;
    /**
     * Runs 1 to 6, advanced by tryAdvancePhase through rows 0 to 4.
     */
    int phase = 1;

    // Requirement table: each row gives the counts needed of the seven items; a 0 is not checked.
    int[][] requirements = {
        {0, 0, 0, 15, 0, 0, 0},
        {0, 0, 0, 40, 0, 0, 0},
        {0, 0, 0, 120, 0, 0, 0},
        {0, 0, 0, 270, 0, 0, 0},
        {0, 0, 0, 470, 0, 5, 5},
        {10, 10, 10, 10, 0, 0, 0},
        {60, 60, 60, 60, 5, 5, 0},
        {160, 160, 160, 160, 15, 15, 0},
        {410, 410, 410, 410, 25, 25, 50},
        {25, 0, 0, 0, 0, 0, 0},
        {75, 0, 0, 0, 0, 0, 0},
        {130, 0, 105, 0, 0, 0, 0},
        {195, 0, 120, 0, 0, 0, 0},
        {270, 120, 245, 120, 5, 0, 0},
        {355, 130, 280, 130, 0, 5, 0},
        {450, 260, 425, 260, 15, 10, 10},
        {555, 280, 480, 280, 5, 10, 20},
        {0, 60, 0, 0, 0, 0, 0},
        {0, 160, 0, 0, 0, 0, 0},
        {0, 310, 0, 0, 0, 0, 0},
        {0, 530, 190, 0, 30, 30, 0},
        {0, 750, 380, 0, 30, 30, 25},
        {0, 970, 570, 0, 30, 30, 75},
        {0, 0, 0, 0, 5, 0, 0},
        {0, 0, 0, 0, 5, 25, 0},
        {0, 0, 0, 0, 105, 125, 0},
        {999, 999, 999, 999, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0}
    };

    int[] priceTable = {5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000};

    /**
     * Raised by the try methods when a step succeeds, and read by drawStage to add shine squares.
     * No method in this class lowers them.
     */
    boolean showAttackIcons = false;
    boolean showDefendIcons = false;
    boolean showSkillIcons = false;
    boolean showMagicIcons = false;
    /**
     * onSlotHit sets a slot's entry on its first hit. drawStage then draws two shine squares above
     * that slot while it is occupied.
     */
    boolean[] slotAttacked = new boolean[9];
    /**
     * Read by drawStage to draw a shine square on the slot frame.
     */
    boolean[] slotMarked = new boolean[9];
    /**
     * Raised by both group methods. drawOverlay draws one block of shine squares for each raised
     * flag.
     */
    boolean showGroupA = false;
    boolean showGroupB = false;
    boolean showGroupC = false;
    boolean showModeFlag = false;
    /**
     * When raised, drawCharacter and drawCharacterRegion add a shine over sheet frames 4 to 7.
     */
    boolean showFormFlag = false;
    /**
     * When raised, the same two methods add a shine over sheet frames 2 and 3.
     */
    boolean showPhaseFlag = false;

    // --- Images ---
    Image[] frameImages = new Image[4];
    /**
     * Loaded as /vh<level>.png from upgradeLevels[0] when loadImages runs. Raising the level later
     * does not reload it.
     */
    Image vehicleImage;
    Image effectImage;
    /**
     * One unit picture per slot, loaded from /unit1.png to /unit8.png.
     */
    Image[] slotImages = new Image[8];

    Image emptySlotImage;
    Image slotImageAlt;
    Image backgroundImage;
    Image characterImage;
    /**
     * Treated as a strip of three 24-pixel-wide frames. drawShine shifts it left by 0, 24 or 48
     * inside a 24 by 24 clip.
     */
    Image shineImage;
    Image selectImage;
    /**
     * drawOverlay shows two different parts of it: from y 19 for group 1 and from y 0 for group 2.
     */
    Image buttonImage;
    Image selectImageAlt;
    Image buttonImageAlt;
    Image spareImageA;
    Image spareImageB;

    // --- Animation ---
    private int animTick = 0;
    /**
     * Either 0 or 19, the x offset of the sheet column shown. Each frame is 19 pixels wide.
     */
    private int animOffset;
    /**
     * Top of each of the eight frame rows in the character sheet; clipHeight gives each row's
     * height. Example: frame 2 starts at y 48 and is 20 high.
     */
    private int[] clipOffsetY = {0, 25, 48, 73, 93, 117, 139, 162};
    private int[] clipHeight = {21, 20, 20, 20, 21, 21, 23, 24};

    // --- Item list ---
    Vector items;

    // --- Drawing ---
    private int drawY;
    /**
     * Loop state for the two item-drawing methods. It is kept in fields, so each call overwrites
     * what the other left.
     */
    private int drawIndex;
    private int itemCount;
    /**
     * Shared by every drawShine call; drawShine explains the cycle.
     */
    private int shineTick = 0;

    /**
     * Only stores the canvas and sizes the slot and stage arrays. Images come later from
     * loadImages.
     */
    public BattleView(GameCanvas canvas) {
        this.game = canvas;
        this.slotOccupied = new boolean[8];
        this.slotReserved = new boolean[8];
        this.stageUnlocked = new boolean[6];
        
        // All eight slots start unoccupied and unreserved, and all six stages start locked.
        for (int i = 0; i < slotOccupied.length; i++) {
            slotOccupied[i] = false;
            slotReserved[i] = false;
        }
        
        for (int j = 0; j < stageUnlocked.length; j++) {
            stageUnlocked[j] = false;
        }
    }

    /**
     * Each of the three groups is tested on its own, gated by its groupDone entry, so one call can
     * unlock all three. Inside a block, each non-zero requirement column must satisfy values[col]
     * ≥ requirement. The first failing column sets met to false and stops the scan. Rows 17 to 19
     * each check only values[1], against 60, 160 and 310. Example: values[1] = 200 unlocks groups
     * 0 and 1 but not 2, and the call returns true.
     */
    public final boolean tryUnlockGroups(int[] values) {
        // met is not reset between blocks, so when a block is skipped its results entry repeats
        // the previous one. The returned OR is therefore true only if some block that ran passed
        // all its columns.
        boolean met = false;
        boolean[] results = new boolean[]{false, false, false, false, false};
        // count totals passing columns across all blocks, so the count != 0 tests below also see
        // columns from earlier blocks.
        int count = 0;
        int col;
        if (!this.groupDone[0]) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[17][col] != 0) {
                    if (values[col] >= this.requirements[17][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.groupDone[0] = true;
                this.showGroupA = true;
            }
        }

        results[0] = met;
        if (!this.groupDone[1]) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[18][col] != 0) {
                    if (values[col] >= this.requirements[18][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.groupDone[1] = true;
                this.showGroupB = true;
            }
        }

        results[1] = met;
        if (!this.groupDone[2]) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[19][col] != 0) {
                    if (values[col] >= this.requirements[19][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.groupDone[2] = true;
                this.showGroupC = true;
            }
        }

        results[2] = met;
        // count is zero when no column passed in any block that ran, including when all three
        // groups are already done.
        if (count == 0) {
            return false;
        } else {
            return results[0] || results[1] || results[2];
        }
    }

    /**
     * Same scan as tryUnlockGroups, over rows 20 to 22, gated by groupUpgraded being 0 rather than
     * by groupDone, and it raises the same showGroup flags. Row 20 needs values[1] ≥ 530,
     * values[2] ≥ 190, and values[4] and values[5] ≥ 30. Rows 21 and 22 raise the first two and
     * add values[6] minimums of 25 and 75. The blocks are independent, so one call can upgrade any
     * subset.
     */
    public final boolean tryUpgradeGroups(int[] values) {
        boolean met = false;
        boolean[] results = new boolean[]{false, false, false, false, false};
        int count = 0;
        int col;
        if (this.groupUpgraded[0] == 0) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[20][col] != 0) {
                    if (values[col] >= this.requirements[20][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.groupUpgraded[0] = 1;
                this.showGroupA = true;
            }
        }

        results[0] = met;
        if (this.groupUpgraded[1] == 0) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[21][col] != 0) {
                    if (values[col] >= this.requirements[21][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.groupUpgraded[1] = 1;
                this.showGroupB = true;
            }
        }

        results[1] = met;
        if (this.groupUpgraded[2] == 0) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[22][col] != 0) {
                    if (values[col] >= this.requirements[22][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.groupUpgraded[2] = 1;
                this.showGroupC = true;
            }
        }

        results[2] = met;
        // Returns true only when at least one of the three rows was fully met in this call.
        if (count == 0) {
            return false;
        } else if (results[0] || results[1] || results[2]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Steps form from 0 towards 3. Each block tests the form value the previous block may just
     * have set, so one call can advance several steps. Row 23 needs values[4] ≥ 5. Row 24 needs
     * values[4] ≥ 5 and values[5] ≥ 25. Row 25 needs values[4] ≥ 105 and values[5] ≥ 125. Example:
     * values[4] = 5 and values[5] = 30 move form from 0 to 1 to 2 in one call; row 25 then fails,
     * and the call returns true.
     */
    public final boolean tryAdvanceForm(int[] values) {
        boolean met = false;
        boolean[] results = new boolean[]{false, false, false, false, false};
        int count = 0;
        int col;
        if (this.form == 0) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[23][col] != 0) {
                    if (values[col] >= this.requirements[23][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.form = 1;
                this.showFormFlag = true;
            }
        }

        results[0] = met;
        if (this.form == 1) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[24][col] != 0) {
                    if (values[col] >= this.requirements[24][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.form = 2;
                this.showFormFlag = true;
            }
        }

        results[1] = met;
        if (this.form == 2) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[25][col] != 0) {
                    if (values[col] >= this.requirements[25][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.form = 3;
                this.showFormFlag = true;
            }
        }

        results[2] = met;
        if (count == 0) {
            return false;
        } else if (results[0] || results[1] || results[2]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks requirement rows 0 to 4, one row per phase step from 1 up to 6. Phase is updated
     * before the next block tests it, so one call can advance several steps. Example: with
     * values[3] = 130, phase goes 1→2 (needs 15), 2→3 (40) and 3→4 (120), then stops at row 3,
     * which needs 270. values must hold at least seven entries, because columns up to 6 are read.
     * Returns false when no non-zero column passed in this call, as when phase is already 6.
     */
    public final boolean tryAdvancePhase(int[] values) {
        boolean met = false;
        boolean[] results = new boolean[]{false, false, false, false, false};
        int count = 0;
        int col;
        if (this.phase == 1) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[0][col] != 0) {
                    if (values[col] >= this.requirements[0][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.phase = 2;
                this.showPhaseFlag = true;
            }
        }

        results[0] = met;
        if (this.phase == 2) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[1][col] != 0) {
                    if (values[col] >= this.requirements[1][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.phase = 3;
                this.showPhaseFlag = true;
            }
        }

        results[1] = met;
        if (this.phase == 3) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[2][col] != 0) {
                    if (values[col] >= this.requirements[2][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.phase = 4;
                this.showPhaseFlag = true;
            }
        }

        results[2] = met;
        if (this.phase == 4) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[3][col] != 0) {
                    if (values[col] >= this.requirements[3][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.phase = 5;
                this.showPhaseFlag = true;
            }
        }

        results[3] = met;
        // Row 4 is the only phase row with more than one column: it needs values[3] ≥ 470, and
        // values[5] and values[6] ≥ 5.
        if (this.phase == 5) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[4][col] != 0) {
                    if (values[col] >= this.requirements[4][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.phase = 6;
                this.showPhaseFlag = true;
            }
        }

        results[4] = met;
        if (count == 0) {
            return false;
        } else if (results[0] || results[1] || results[2] || results[3] || results[4]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A single test of row 26, which needs at least 999 of each of the first four items. If the
     * first column fails, count stays 0 and the method returns false. If a later column fails, met
     * is false and it also returns false. Only a full pass returns true and sets statusLevel to 2.
     */
    public final boolean tryUnlockMode(int[] values) {
        boolean met = false;
        boolean[] results = new boolean[]{false, false, false, false, false};
        int count = 0;
        if (this.statusLevel == 2) {
            return false;
        } else {
            for (int col = 0; col <= 6; ++col) {
                if (this.requirements[26][col] != 0) {
                    if (values[col] >= this.requirements[26][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.statusLevel = 2;
                this.showModeFlag = true;
            }

            if (count == 0) {
                return false;
            } else {
                return met;
            }
        }
    }

    /**
     * Raises upgradeLevels[0] from 1 towards 5 through rows 5 to 8, which need the first four
     * items at 10, 60, 160 and 410 each, plus the extra columns of rows 6 to 8. Blocks test the
     * level just set, so enough items can jump several levels in one call. Example: 100 of each of
     * the first four items, with values[4] and values[5] at 5, passes rows 5 and 6 and stops at
     * row 7's 160, leaving level 3.
     */
    public final boolean tryUpgradeVehicle(int[] values) {
        int count = 0;
        boolean met = false;
        boolean[] results = new boolean[]{false, false, false, false, false};

        int col;
        if (this.upgradeLevels[0] == 1) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[5][col] != 0) {
                    if (values[col] >= this.requirements[5][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.upgradeLevels[0] = 2;
                this.showAttackIcons = true;
            }
        }

        results[0] = met;
        if (this.upgradeLevels[0] == 2) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[6][col] != 0) {
                    if (values[col] >= this.requirements[6][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.upgradeLevels[0] = 3;
                this.showAttackIcons = true;
            }
        }

        results[1] = met;
        if (this.upgradeLevels[0] == 3) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[7][col] != 0) {
                    if (values[col] >= this.requirements[7][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met) {
                this.upgradeLevels[0] = 4;
                this.showAttackIcons = true;
            }
        }

        results[2] = met;
        if (this.upgradeLevels[0] == 4) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[8][col] != 0) {
                    if (values[col] >= this.requirements[8][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.upgradeLevels[0] = 5;
                this.showAttackIcons = true;
            }
        }

        results[3] = met;
        // Prints the four block results and the passing-column count to standard output on every
        // call.
        System.out.println(results[0] + "-" + results[1] + "-" + results[2] + "-" + results[3] + "--" + count);
        if (count == 0) {
            return false;
        } else if (!results[0] && !results[1] && !results[2] && !results[3]) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlocks stageUnlocked[1] when values[0] ≥ 25 (row 9) and stageUnlocked[2] when values[0] ≥
     * 75 (row 10). Each is tested independently and raises showDefendIcons or showSkillIcons.
     * Example: values[0] = 80 unlocks both in one call. Stage 0, which drawStage also reads, is
     * not touched here.
     */
    public final boolean tryUnlockStages(int[] values) {
        int count = 0;
        boolean met = false;
        boolean[] results = new boolean[]{false, false, false, false, false};
        int col;
        if (!this.stageUnlocked[1]) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[9][col] != 0) {
                    if (values[col] >= this.requirements[9][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.stageUnlocked[1] = true;
                this.showDefendIcons = true;
            }
        }

        results[0] = met;
        if (!this.stageUnlocked[2]) {
            for (col = 0; col <= 6; ++col) {
                if (this.requirements[10][col] != 0) {
                    if (values[col] >= this.requirements[10][col]) {
                        met = true;
                        ++count;
                    } else {
                        met = false;
                        break;
                    }
                }
            }

            if (met && count != 0) {
                this.stageUnlocked[2] = true;
                this.showSkillIcons = true;
            }
        }

        results[1] = met;
        if (count == 0) {
            return false;
        } else if (!results[0] && !results[1]) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Moves upgradeLevels[1] and upgradeLevels[2] in a leapfrog: entry 1 goes up first, and entry
     * 2 may follow only when entry 1 is exactly one level ahead. The first step needs only stage 1
     * unlocked; every later step also needs stage 2. With every row passing, one call moves the
     * pair from (1,1) to (2,2), the next to (3,3) and the third to (4,4).
     */
    public final boolean tryUpgradeStages(int[] values) {
        int count = 0;
        boolean met = false;
        boolean[] results = new boolean[]{false, false, false, false, false, false};
        int col;
        // When stage 1 is locked no block runs, count stays 0 and the call returns false.
        if (this.stageUnlocked[1]) {
            // Row 11 needs values[0] ≥ 130 and values[2] ≥ 105.
            if (this.upgradeLevels[1] == 1 && this.upgradeLevels[2] == 1) {
                for (col = 0; col <= 6; ++col) {
                    if (this.requirements[11][col] != 0) {
                        if (values[col] >= this.requirements[11][col]) {
                            met = true;
                            ++count;
                        } else {
                            met = false;
                            break;
                        }
                    }
                }

                if (met && count != 0) {
                    this.upgradeLevels[1] = 2;
                    this.showDefendIcons = true;
                }
            }

            results[0] = met;
            // Row 13 needs values[0] ≥ 270, values[1] and values[3] ≥ 120, values[2] ≥ 245 and
            // values[4] ≥ 5.
            if (this.upgradeLevels[1] == 2 && this.upgradeLevels[2] == 2 && this.stageUnlocked[2]) {
                for (col = 0; col <= 6; ++col) {
                    if (this.requirements[13][col] != 0) {
                        if (values[col] >= this.requirements[13][col]) {
                            met = true;
                            ++count;
                        } else {
                            met = false;
                            break;
                        }
                    }
                }

                if (met && count != 0) {
                    this.upgradeLevels[1] = 3;
                    this.showDefendIcons = true;
                }
            }

            results[1] = met;
            if (this.upgradeLevels[1] == 3 && this.upgradeLevels[2] == 3 && this.stageUnlocked[2]) {
                for (col = 0; col <= 6; ++col) {
                    if (this.requirements[15][col] != 0) {
                        if (values[col] >= this.requirements[15][col]) {
                            met = true;
                            ++count;
                        } else {
                            met = false;
                            break;
                        }
                    }
                }

                if (met && count != 0) {
                    this.upgradeLevels[1] = 4;
                    this.showDefendIcons = true;
                }
            }

            results[2] = met;
            // The blocks for entry 2 come after those for entry 1, so entry 1's step earlier in
            // this call is what makes these conditions true. With the order swapped, only one of
            // the two entries could rise per call.
            if (this.upgradeLevels[2] == 1 && this.upgradeLevels[1] == 2 && this.stageUnlocked[2]) {
                for (col = 0; col <= 6; ++col) {
                    if (this.requirements[12][col] != 0) {
                        if (values[col] >= this.requirements[12][col]) {
                            met = true;
                            ++count;
                        } else {
                            met = false;
                            break;
                        }
                    }
                }

                if (met && count != 0) {
                    this.upgradeLevels[2] = 2;
                    this.showSkillIcons = true;
                }
            }

            results[3] = met;
            if (this.upgradeLevels[2] == 2 && this.upgradeLevels[1] == 3 && this.stageUnlocked[2]) {
                for (col = 0; col <= 6; ++col) {
                    if (this.requirements[14][col] != 0) {
                        if (values[col] >= this.requirements[14][col]) {
                            met = true;
                            ++count;
                        } else {
                            met = false;
                            break;
                        }
                    }
                }

                if (met && count != 0) {
                    this.upgradeLevels[2] = 3;
                    this.showSkillIcons = true;
                }
            }

            results[4] = met;
            if (this.upgradeLevels[2] == 3 && this.upgradeLevels[1] == 4 && this.stageUnlocked[2]) {
                for (col = 0; col <= 6; ++col) {
                    if (this.requirements[16][col] != 0) {
                        if (values[col] >= this.requirements[16][col]) {
                            met = true;
                            ++count;
                        } else {
                            met = false;
                            break;
                        }
                    }
                }

                if (met && count != 0) {
                    this.upgradeLevels[2] = 4;
                    this.showSkillIcons = true;
                }
            }

            results[5] = met;
        }

        if (count == 0) {
            return false;
        } else if (!results[0] && !results[1] && !results[2] && !results[3] && !results[4] && !results[5]) {
            return false;
        } else {
            return true;
        }
    }

    // --- Slot reset ---
    public final void resetSlot(int index, boolean reset) {
        // Does nothing when reset is false. Otherwise it zeroes the slot's count and flag in the
        // canvas view. Index 8 also clears counts 0 to 9, so slotCounts must hold at least ten
        // entries. clearCount rises once per reset call, whatever the index.
        if (reset) {
            this.game.view.slotCounts[index] = 0;
            this.game.view.slotFlags[index] = false;
            
            if (index == 8) {
                this.game.view.slotCounts[9] = 0;
                this.game.view.slotCounts[8] = 0;
                this.game.view.slotCounts[7] = 0;
                this.game.view.slotCounts[6] = 0;
                this.game.view.slotCounts[5] = 0;
                this.game.view.slotCounts[4] = 0;
                this.game.view.slotCounts[3] = 0;
                this.game.view.slotCounts[2] = 0;
                this.game.view.slotCounts[1] = 0;
                this.game.view.slotCounts[0] = 0;
            }
            
            this.game.view.clearCount++;
        }
    }

    // --- Slot hit ---
    public final void onSlotHit(int slotIndex, boolean occupied, int unused) {
        // slotIndex is 1-based and must be at least 1, because entry slotIndex − 1 is used. Values
        // 1 to 7 are handled; 8 or more, or occupied false, do nothing.
        if (occupied) {
            if (slotIndex < 8) {
                // First hit on a free slot switches the canvas to state 45 and marks the slot
                // occupied and attacked. The return keeps the second case from also running.
                if (!this.slotOccupied[slotIndex - 1]) {
                    System.out.println("Battle Case 1");
                    this.game.setState(45);
                    this.game.resetState();
                    this.game.waitTicks = 0;
                    this.game.mode = 2;
                    this.slotOccupied[slotIndex - 1] = occupied;
                    this.slotAttacked[slotIndex - 1] = true;
                    return;
                }

                // Reached only when the slot is already occupied. It switches to state 67 instead
                // and leaves slotAttacked as it was.
                if (this.slotOccupied[slotIndex - 1]) {
                    System.out.println("Battle Case 2");
                    this.game.setState(67);
                    this.game.resetState();
                    this.game.waitTicks = 0;
                    this.game.mode = 2;
                    this.slotOccupied[slotIndex - 1] = occupied;
                    return;
                }
            }
        }
    }

    public final void loadImages() {
        // All loads share one try block, so the first missing resource stops the rest and leaves
        // those fields null; the error is only printed. The 1-based loop below fills frameImages
        // from /f1.png to /f4.png.
        try {
            this.backgroundImage = Image.createImage("/pbg.png");

            for (int i = 1; i < this.frameImages.length + 1; ++i) {
                this.frameImages[i - 1] = Image.createImage("/f" + i + ".png");
            }

            this.vehicleImage = Image.createImage("/vh" + this.upgradeLevels[0] + ".png");
            this.characterImage = Image.createImage("/char1.png");
            this.shineImage = Image.createImage("/shine1.png");

            // What drawStage and drawOverlay draw for the slots and groups.
            this.emptySlotImage = Image.createImage("/slot.png");
            this.slotImageAlt = Image.createImage("/slot2.png");
            for (int i = 0; i < this.slotImages.length; ++i) {
                this.slotImages[i] = Image.createImage("/unit" + (i + 1) + ".png");
            }
            this.selectImage = Image.createImage("/select.png");
            this.selectImageAlt = Image.createImage("/select2.png");
            this.buttonImage = Image.createImage("/button.png");
            this.buttonImageAlt = Image.createImage("/button2.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * index is the caller's animFrame and must be 0 to 7, since it indexes clipHeight to set the
     * vertical margin. Example: frame 7 is 24 high, so y from −24 to screenHeight + 24 passes,
     * with x from −20 to screenWidth + 20.
     */
    private boolean isOnScreen(int index, int x, int y) {
        if (x >= -20 && x <= GameCanvas.screenWidth + 20 && y >= -this.clipHeight[index] && y <= GameCanvas.screenHeight + this.clipHeight[index]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns before touching animTick when the character is off screen. Every call from this
     * method or drawCharacterRegion advances the same animTick. The clip is set inside the
     * translated origin and stays narrowed when no shine is drawn, so later drawing must set its
     * own clip.
     */
    public final void drawCharacter(Graphics graphics, int animFrame, int xPos, int yPos) {
        if (!this.isOnScreen(animFrame, xPos, yPos)) {
            return;
        }

        ++this.animTick;
        if (this.animTick >= 50) {
            this.animTick = 0;
        }

        if (this.animTick >= 0 && this.animTick <= 25) {
            this.animOffset = 0;
        }

        // After the wrap above, animTick only reaches 49. Over 50 calls, ticks 0 to 25 give 26
        // draws at offset 0 and ticks 26 to 49 give 24 draws at offset 19.
        if (this.animTick >= 26 && this.animTick <= 50) {
            this.animOffset = 19;
        }

        graphics.translate(xPos, yPos);

        int drawFrame = animFrame;
        // Frames 4 and up share one row per form. Example: form 2 draws row 6, at y 139 in the
        // sheet. A form outside 0 to 3 leaves animFrame unchanged.
        if (animFrame >= 4) {
            switch (this.form) {
                case 0:
                    drawFrame = 4;
                    break;
                case 1:
                    drawFrame = 5;
                    break;
                case 2:
                    drawFrame = 6;
                    break;
                case 3:
                    drawFrame = 7;
                    break;
            }
        }

        // A 19-pixel-wide window onto one frame. The image is moved up by the row's clipOffsetY
        // and left by animOffset, so that frame lands at the origin.
        graphics.setClip(0, 0, 19, this.clipHeight[drawFrame]);
        graphics.drawImage(this.characterImage, 0 - this.animOffset, 0 - this.clipOffsetY[drawFrame], 0);

        // drawShine draws at the translated origin (0, 0), so the shine sits on the character's
        // top-left corner. It also resets the clip to full screen.
        if (this.showFormFlag && (drawFrame == 4 || drawFrame == 5 || drawFrame == 6 || drawFrame == 7)) {
            this.drawShine(graphics, 0, 0);
        }

        if (this.showPhaseFlag && (drawFrame == 2 || drawFrame == 3)) {
            this.drawShine(graphics, 0, 0);
        }

        graphics.translate(-xPos, -yPos);
    }

    /**
     * Same flow as drawCharacter, sharing animTick, animOffset and the clip behaviour, but it
     * draws the character sheet mirrored.
     */
    public final void drawCharacterRegion(Graphics graphics, int animFrame, int xPos, int yPos) {
        if (!this.isOnScreen(animFrame, xPos, yPos)) {
            return;
        }

        ++this.animTick;
        if (this.animTick >= 50) {
            this.animTick = 0;
        }

        if (this.animTick >= 0 && this.animTick <= 25) {
            this.animOffset = 0;
        }

        if (this.animTick >= 26 && this.animTick <= 50) {
            this.animOffset = 19;
        }

        graphics.translate(xPos, yPos);

        int drawFrame = animFrame;
        if (animFrame >= 4) {
            switch (this.form) {
                case 0:
                    drawFrame = 4;
                    break;
                case 1:
                    drawFrame = 5;
                    break;
                case 2:
                    drawFrame = 6;
                    break;
                case 3:
                    drawFrame = 7;
                    break;
            }
        }

        graphics.setClip(0, 0, 19, this.clipHeight[drawFrame]);
        // The whole sheet is mirrored horizontally before
        // the offsets apply. The column picked by animOffset is therefore taken from the mirrored
        // sheet.
        graphics.drawRegion(this.characterImage, 0, 0,
                this.characterImage.getWidth(), this.characterImage.getHeight(),
                Sprite.TRANS_MIRROR, 0 - this.animOffset, 0 - this.clipOffsetY[drawFrame], 0);

        if (this.showFormFlag && (drawFrame == 4 || drawFrame == 5 || drawFrame == 6 || drawFrame == 7)) {
            this.drawShine(graphics, 0, 0);
        }

        if (this.showPhaseFlag && (drawFrame == 2 || drawFrame == 3)) {
            this.drawShine(graphics, 0, 0);
        }

        graphics.translate(-xPos, -yPos);
    }

    /**
     * items must hold StringTable entries. Any exception, such as a null items vector or an index
     * out of range, is swallowed and ends the drawing without notice. A header of −1, or outside 0
     * to 4, draws no face. Header 2 draws faces 0 and 1 at y 125 and 150, and header 3 draws face
     * 3 + form.
     */
    public final void drawItemIcons(Graphics graphics, int itemIndex) {
        try {
            StringTable itemData = (StringTable) this.items.elementAt(itemIndex);
            this.drawY = 135;
            this.drawIndex = 0;
            this.itemCount = itemData.getCount();

            if (itemData.getHeader() != -1) {
                switch (itemData.getHeader()) {
                    case 0:
                        // The full-screen clip undoes any narrow clip left by an earlier character
                        // or button draw.
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        Effects.drawFace(graphics, 0, 30, 140);
                        break;
                    case 1:
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        Effects.drawFace(graphics, 1, 30, 140);
                        break;
                    case 2:
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        Effects.drawFace(graphics, 0, 30, 125);
                        Effects.drawFace(graphics, 1, 30, 150);
                        break;
                    case 3:
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        if (this.form == 0) {
                            Effects.drawFace(graphics, 3, 30, 140);
                        } else if (this.form == 1) {
                            Effects.drawFace(graphics, 4, 30, 140);
                        } else if (this.form == 2) {
                            Effects.drawFace(graphics, 5, 30, 140);
                        } else if (this.form == 3) {
                            Effects.drawFace(graphics, 6, 30, 140);
                        }
                        break;
                    case 4:
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        Effects.drawFace(graphics, 2, 30, 140);
                        break;
                    default:
                        break;
                }
            }

            // Always draws four rows at x 63, starting at y 135 and one lineHeight apart.
            while (this.drawIndex < 4) {
                TextRenderer.drawText(graphics, itemData.getString(this.drawIndex), 63, this.drawY, 0);
                this.drawY += GameCanvas.lineHeight;
                this.drawIndex++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws every row the table reports, centred horizontally, starting at y 125 and one
     * lineHeight apart.
     */
    public final void drawItemText(Graphics graphics, int itemIndex) {
        // Unlike drawItemIcons, it sets no clip, so any narrow clip left by an earlier draw call
        // still limits the text. Exceptions are swallowed the same way.
        try {
            StringTable itemData = (StringTable) this.items.elementAt(itemIndex);
            this.drawY = 125;
            this.drawIndex = 0;
            this.itemCount = itemData.getCount();

            while (this.drawIndex < this.itemCount) {
                TextRenderer.drawText(graphics, itemData.getString(this.drawIndex), GameCanvas.screenWidth / 2, this.drawY, Graphics.HCENTER | Graphics.TOP);
                this.drawY += GameCanvas.lineHeight;
                this.drawIndex++;
            }
        } catch (Exception e) {
        }
    }

    /**
     * shineTick is shared by every call, so each call in a frame sees the next tick and
     * neighbouring squares are out of step. Ticks 0 to 29 draw nothing, 30 to 59 the first frame
     * and 60 to 89 the second. Ticks 90 to 99 draw the third, so it shows for only ten ticks.
     * Example: tick 65 gives 65 / 30 = 2 and shifts the strip left 24. The clip is full screen on
     * return.
     */
    public final void drawShine(Graphics graphics, int x, int y) {
        ++this.shineTick;
        if (this.shineTick >= 100) {
            this.shineTick = 0;
        }

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        if (this.shineTick / 30 == 1) {
            graphics.setClip(x, y, 24, 24);
            graphics.drawImage(this.shineImage, x, y, 0);
        } else if (this.shineTick / 30 == 2) {
            graphics.setClip(x, y, 24, 24);
            graphics.drawImage(this.shineImage, x - 24, y, 0);
        } else if (this.shineTick / 30 == 3) {
            graphics.setClip(x, y, 24, 24);
            graphics.drawImage(this.shineImage, x - 48, y, 0);
        }

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * The background is centred. The select image is anchored at its bottom centre at
     * bgH + (H − bgH) / 2, which is the bottom edge of the centred background. Example: H 200 and
     * bgH 160 give y 180.
     */
    public final void drawOverlay(Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(this.backgroundImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        // Group 0 shows selectImage until upgraded and selectImageAlt after. With groupDone[0]
        // false neither is drawn, even if groupUpgraded[0] is 1.
        if (this.groupDone[0] && this.groupUpgraded[0] == 0) {
            graphics.drawImage(this.selectImage, GameCanvas.screenWidth / 2,
                    this.backgroundImage.getHeight() + (GameCanvas.screenHeight - this.backgroundImage.getHeight()) / 2, Graphics.HCENTER | Graphics.BOTTOM);
        } else if (this.groupDone[0] && this.groupUpgraded[0] == 1) {
            graphics.drawImage(this.selectImageAlt, GameCanvas.screenWidth / 2,
                    this.backgroundImage.getHeight() + (GameCanvas.screenHeight - this.backgroundImage.getHeight()) / 2, Graphics.HCENTER | Graphics.BOTTOM);
        }

        if (this.groupDone[1]) {
            if (this.groupUpgraded[1] == 0) {
                // The clip is set after the translate, so it covers 61 by 14 pixels from (121,
                // 118). Drawing at y −19 shows the button image from its row 19 in that window.
                graphics.translate(121, 118);
                graphics.setClip(0, 0, 61, 14);
                graphics.drawImage(this.buttonImage, 0, -19, Graphics.TOP | Graphics.LEFT);
                graphics.translate(-121, -118);
            } else {
                graphics.translate(120, 118);
                graphics.setClip(0, 0, 61, 15);
                graphics.drawImage(this.buttonImageAlt, 0, -18, Graphics.TOP | Graphics.LEFT);
                graphics.translate(-120, -118);
            }
        }

        if (this.groupDone[2]) {
            if (this.groupUpgraded[2] == 0) {
                // Group 2 shows the top-left 52 by 19 pixels of the button image at (42, 127).
                graphics.translate(42, 127);
                graphics.setClip(0, 0, 52, 19);
                graphics.drawImage(this.buttonImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.translate(-42, -127);
            } else {
                graphics.translate(41, 129);
                graphics.setClip(0, 0, 51, 18);
                graphics.drawImage(this.buttonImageAlt, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.translate(-41, -129);
            }
        }

        // Two columns by four rows of 24-pixel shine squares starting at (86, 100), covering up to
        // (134, 196).
        if (this.showGroupA) {
            this.drawShine(graphics, 86, 100);
            this.drawShine(graphics, 86, 100 + 24);
            this.drawShine(graphics, 86, 100 + 24 + 24);
            this.drawShine(graphics, 86, 100 + 24 + 24 + 24);
            this.drawShine(graphics, 86 + 24, 100);
            this.drawShine(graphics, 86 + 24, 100 + 24);
            this.drawShine(graphics, 86 + 24, 100 + 24 + 24);
            this.drawShine(graphics, 86 + 24, 100 + 24 + 24 + 24);
        }

        // Three squares in a row at y 132, covering x 41 to 113.
        if (this.showGroupC) {
            this.drawShine(graphics, 41, 132);
            this.drawShine(graphics, 41 + 24, 132);
            this.drawShine(graphics, 41 + 24 + 24, 132);
        }

        // Three squares in a row at y 120, covering x 121 to 193.
        if (this.showGroupB) {
            this.drawShine(graphics, 121, 120);
            this.drawShine(graphics, 121 + 24, 120);
            this.drawShine(graphics, 121 + 24 + 24, 120);
        }
    }

    public final void drawStage(Graphics graphics) {
        // The clip is set to full screen once. Every drawShine call also leaves it full screen, so
        // no image below is clipped.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Stage 0 is the vehicle, centred horizontally, with its top at y 32.
        if (this.stageUnlocked[0]) {
            graphics.drawImage(this.vehicleImage, this.anchorX[0], this.anchorY[0] + 20, Graphics.HCENTER | Graphics.TOP);

            // A grid of four columns by three rows of shine squares, 24 apart, starting 47 pixels
            // left of centre at y 34. Example: a 176-pixel-wide screen gives columns at x 41, 65,
            // 89 and 113.
            if (this.showAttackIcons) {
                this.drawShine(graphics, this.anchorX[0] - 25 - 22, this.anchorY[0] + 22);
                this.drawShine(graphics, this.anchorX[0] - 25 - 22, this.anchorY[0] + 22 + 24);
                this.drawShine(graphics, this.anchorX[0] - 25 - 22, this.anchorY[0] + 22 + 24 + 24);
                this.drawShine(graphics, this.anchorX[0] - 25 + 24 - 22, this.anchorY[0] + 22);
                this.drawShine(graphics, this.anchorX[0] - 25 + 24 - 22, this.anchorY[0] + 22 + 24);
                this.drawShine(graphics, this.anchorX[0] - 25 + 24 - 22, this.anchorY[0] + 22 + 24 + 24);
                this.drawShine(graphics, this.anchorX[0] - 25 + 24 + 24 - 22, this.anchorY[0] + 22);
                this.drawShine(graphics, this.anchorX[0] - 25 + 24 + 24 - 22, this.anchorY[0] + 22 + 24);
                this.drawShine(graphics, this.anchorX[0] - 25 + 24 + 24 - 22, this.anchorY[0] + 22 + 24 + 24);
                this.drawShine(graphics, this.anchorX[0] - 25 + 24 + 24 + 24 - 22, this.anchorY[0] + 22);
                this.drawShine(graphics, this.anchorX[0] - 25 + 24 + 24 + 24 - 22, this.anchorY[0] + 22 + 24);
                this.drawShine(graphics, this.anchorX[0] - 25 + 24 + 24 + 24 - 22, this.anchorY[0] + 22 + 24 + 24);
            }
        }

        if (this.stageUnlocked[1]) {
            // upgradeLevels[1] must stay within 1..4 to index the four frames. The top-left
            // anchor places it at the left edge.
            graphics.drawImage(this.frameImages[this.upgradeLevels[1] - 1], this.anchorX[1], this.anchorY[1] + 20, Graphics.TOP | Graphics.LEFT);

            // Two by two shine squares over the left frame, starting at (0, 104).
            if (this.showDefendIcons) {
                this.drawShine(graphics, this.anchorX[1], this.anchorY[1] + 19);
                this.drawShine(graphics, this.anchorX[1], this.anchorY[1] + 19 + 24);
                this.drawShine(graphics, this.anchorX[1] + 24, this.anchorY[1] + 19);
                this.drawShine(graphics, this.anchorX[1] + 24, this.anchorY[1] + 19 + 24);
            }
        }

        if (this.stageUnlocked[2]) {
            // With the top-right anchor and anchorX[2] equal to the screen width the frame sits
            // flush against the right edge. The mirrored drawRegion copy uses the same anchor and
            // is drawn over the plain one.
            graphics.drawImage(this.frameImages[this.upgradeLevels[2] - 1], this.anchorX[2], this.anchorY[2] + 20, Graphics.TOP | Graphics.RIGHT);
            graphics.drawRegion(this.frameImages[this.upgradeLevels[2] - 1], 0, 0,
                    this.frameImages[this.upgradeLevels[2] - 1].getWidth(),
                    this.frameImages[this.upgradeLevels[2] - 1].getHeight(),
                    Sprite.TRANS_MIRROR, this.anchorX[2], this.anchorY[2] + 20, Graphics.TOP | Graphics.RIGHT);

            // Two by two squares starting 60 pixels left of the right edge, at y 104.
            if (this.showSkillIcons) {
                this.drawShine(graphics, this.anchorX[2] - 60, this.anchorY[2] + 19);
                this.drawShine(graphics, this.anchorX[2] - 60, this.anchorY[2] + 19 + 24);
                this.drawShine(graphics, this.anchorX[2] - 60 + 24, this.anchorY[2] + 19);
                this.drawShine(graphics, this.anchorX[2] - 60 + 24, this.anchorY[2] + 19 + 24);
            }
        }

        // effectImage is centred on the vehicle with its top at y 35, three pixels lower than the
        // vehicle's.
        if (this.effectIndex > 0 && this.effectIndex < 6) {
            graphics.drawImage(this.effectImage, this.anchorX[0], this.anchorY[0] + 23, Graphics.HCENTER | Graphics.TOP);
        }

        // Three squares across, starting 32 pixels left of centre at y 32.
        if (this.showMagicIcons) {
            this.drawShine(graphics, this.anchorX[0] - 32, this.anchorY[0] + 20);
            this.drawShine(graphics, this.anchorX[0] - 32 + 24, this.anchorY[0] + 20);
            this.drawShine(graphics, this.anchorX[0] - 32 + 24 + 24, this.anchorY[0] + 20);
        }

        // Slots are drawn in reverse order, so lower-numbered slots come last and overlap higher
        // ones. An occupied slot whose slotLevel is neither 1 nor 2 draws nothing. The slot image
        // is anchored bottom-centre, 12 pixels right of and 4 pixels below the frame's
        // top-left corner.
        for (int i = this.slotOccupied.length - 1; i >= 0; --i) {
            if (this.slotOccupied[i]) {
                if (this.slotLevel[i] == 1) {
                    // Example for slot 0 at (7, 135): the frame's top-left goes to (23, 155) and
                    // the unit's bottom centre to (35, 159).
                    graphics.drawImage(this.emptySlotImage, this.slotX[i] + 16, this.slotY[i] + 20, 0);
                    graphics.drawImage(this.slotImages[i], this.slotX[i] + 12 + 16, this.slotY[i] + 20 + 4, Graphics.HCENTER | Graphics.BOTTOM);
                } else if (this.slotLevel[i] == 2) {
                    graphics.drawImage(this.slotImageAlt, this.slotX[i] + 16, this.slotY[i] + 20, 0);
                    graphics.drawImage(this.slotImages[i], this.slotX[i] + 12 + 16, this.slotY[i] + 20 + 4, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else {
                // A free slot shows only the frame.
                graphics.drawImage(this.emptySlotImage, this.slotX[i] + 16, this.slotY[i] + 20, 0);
            }
        }

        // Highlights are drawn after every slot, so they lie on top of all the frames and units.
        for (int i = 0; i <= this.slotOccupied.length - 1; ++i) {
            if (this.slotMarked[i]) {
                this.drawShine(graphics, this.slotX[i] + 16, this.slotY[i] + 20);
            }

            // An attacked, occupied slot gets two stacked squares starting 20 pixels above slotY.
            // For slot 2 at (18, 65) they land at (34, 45) and (34, 69).
            if (this.slotOccupied[i] && this.slotAttacked[i]) {
                this.drawShine(graphics, this.slotX[i] + 16, this.slotY[i] - 20);
                this.drawShine(graphics, this.slotX[i] + 16, this.slotY[i] - 20 + 24);
            }
        }
    }
}
