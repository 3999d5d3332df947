package com.solsatra.android.ANMP.GloftWWNW_scr480;

/**
 * All constants are computed once, when the interface is first initialized. GameCanvas must report
 * the real screen size before any field here is read, and later size changes are not picked up.
 */
interface LayoutTables {

    int centerX = GameCanvas.getScreenWidth() ;
    int centerY = GameCanvas.getScreenHeight();
    /**
     * Half the width by shift: for a 480-wide screen this is 240.
     */
    int halfCenterX = centerX >> 1;
    int halfCenterY = centerY >> 1;
    int FULL_WIDTH = GameCanvas.getScreenWidth() ;
    int RAISED_CENTER_X = centerX >> 1;
    /**
     * Eighty pixels above the vertical centre: for a 320-high screen, 160 - 80 = 80.
     */
    int RAISED_CENTER_Y = (centerY >> 1) - 80;
    int[] ROWS = new int[]{0, 5, 3, 6};
    /**
     * stageGoals, stageLayouts, RECTS, TRAIN_BARRIER_SPRITE, levelIds, RECT_TABLE, INDEX_TABLE and QUAD_TABLE
     * each hold ten rows.
     */
    int[] stageGoals = new int[]{37, 41, 45, 48, 52, 52, 52, 52, 52, 52};
    int[] stageLayouts = new int[]{86, 87, 176, 259, 215, 216, 251, 217, 218, 219};
    int[][] RECTS = new int[][]{{28, 30, 29, 0}, {453, 455, 454, 0}, {432, 434, 433, 0}, {450, 452, 451, 355}, {241, 246, 243, 355}, {435, 437, 436, 355}, {438, 440, 439, 174}, {441, 443, 442, 174}, {444, 446, 445, 174}, {447, 449, 448, 174}};
    /**
     * Rows differ in length, from 13 to 15 values, so a reader cannot assume a fixed row width.
     */
    int[][] TRAIN_BARRIER_SPRITE = new int[][]{{3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82}, {3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82}, {3, 14, 54, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82}, {3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82, 30}, {3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82}, {3, 14, 54, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 30}, {3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82, 54}, {3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 54}, {3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82, 85, 54}, {3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 85, 54}};
    int[] phTable = new int[]{600, 600};
    int[] piTable = new int[]{150, 112};
    int[] levelIds = new int[]{288, 340, 88, 341, 89, 342, 90, 343, 93, 231};
    /**
     * Each row holds twelve values, laid out as three groups of four.
     */
    int[][] RECT_TABLE = new int[][]{{308, 310, 309, 9, 311, 313, 312, 10, 305, 307, 306, 4}, {318, 320, 319, 9, 321, 323, 322, 10, 315, 317, 316, 4}, {276, 279, 277, 9, 280, 282, 281, 10, 269, 275, 274, 4}, {327, 329, 328, 9, 330, 332, 331, 10, 324, 326, 325, 4}, {290, 292, 291, 9, 293, 295, 294, 10, 286, 289, 287, 4}, {336, 338, 337, 9, 339, 357, 356, 10, 333, 335, 334, 4}, {314, 383, 382, 9, 384, 386, 385, 10, 299, 301, 300, 4}, {361, 363, 362, 9, 364, 366, 365, 10, 358, 360, 359, 4}, {390, 395, 394, 9, 396, 398, 397, 10, 387, 389, 388, 4}, {391, 393, 392, 9, 302, 304, 303, 10, 296, 298, 297, 4}};
    int[] INDEX_TABLE = new int[]{91, 95, 278, 244, 252, 350, 351, 352, 353, 354};
    int[][] QUAD_TABLE = new int[][]{{31, 33, 32, 1}, {171, 173, 172, 1}, {253, 255, 254, 1}, {270, 272, 271, 1}, {283, 285, 284, 1}, {367, 369, 368, 1}, {370, 372, 371, 1}, {373, 375, 374, 1}, {376, 378, 377, 1}, {379, 381, 380, 1}};
    int[] preloadSprites = new int[]{67, 41, 46};
    /**
     * Three groups of {start, end} pairs. In every pair start is below end.
     */
    int[][][] poTable = new int[][][]{{{34, 49}, {81, 92}, {67, 80}, {93, 104}, {105, 117}, {118, 126}, {127, 136}, {137, 147}, {148, 158}, {159, 167}, {168, 177}}, {{178, 183}, {196, 201}, {190, 195}, {202, 207}, {209, 214}, {215, 220}, {221, 226}, {227, 232}}, {{253, 260}, {275, 283}, {269, 274}, {284, 294}, {295, 309}, {310, 321}, {322, 328}, {329, 336}, {342, 350}, {351, 356}, {357, 365}}};
    int[] SINGLE_ENTRY = new int[]{13};

    /*
     * The game's own tables below stand nowhere in the tree: placeholder data, shaped by how the
     * game indexes them.
     */
    /**
     * Per level 1..10 of modes 10 and 13: the level's extra sprite ids, and mode 13's background.
     */
    int[][] LEVEL_SPRITES_MODE_10 = new int[][]{{}, {}, {}, {}, {}, {}, {}, {}, {}, {}};
    int[][] LEVEL_SPRITES_MODE_13 = new int[][]{{}, {}, {}, {}, {}, {}, {}, {}, {}, {}};
    int[] LEVEL_BACKGROUND_MODE_13 = new int[]{61, 61, 61, 61, 61, 61, 61, 61, 61, 61};
    /**
     * Per training level 0..9 of state 12 (rows of TRAIN_BARRIER_SPRITE): the level's sprites.
     */
    int[][] TRAIN_LEVEL_SPRITES = new int[][]{{}, {}, {}, {}, {}, {}, {}, {}, {}, {}};
    /**
     * Pixels the head of the flow may run past the camera before the view scrolls on by as much.
     */
    int scrollMargin = halfCenterX;
    /**
     * Sprites whose palettes get colour 0 cleared after loading.
     */
    int[] palettedSpriteIds = new int[]{};
    int boxWidth = 0;
    int boxHeight = 0;
}
