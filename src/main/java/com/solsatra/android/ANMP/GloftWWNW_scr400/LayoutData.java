/*
 * Screen-layout constants and lookup tables, evaluated once when the interface is first used, so
 * the screen values keep the canvas size read at that moment. Most tables are parallel arrays
 * indexed by the same tier, from 0 to 9: tierValues, tierIds, tierFrameIds, tierSequences,
 * tierFrameSets, tierIconIds and tierAltFrameIds each have ten rows, and extraIds also has ten
 * entries. maxSizes and percentValues are a parallel pair of two entries each, and groupIds has
 * one entry for each of the three groups in idRanges.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr400;

interface LayoutData
{
	int screenW = GameEngine.canvasWidth;
	int screenH = GameEngine.canvasHeight;
	int halfScreenW = screenW >> 1;
	int halfScreenH = screenH >> 1;
	int fullWidth = GameEngine.canvasWidth;
	int centerX = screenW >> 1;
	/**
	 * For a canvas 480 pixels high this is 240 - 80 = 160.
	 */
	int raisedCenterY = (screenH >> 1) - 80;
	int[] baseOffsets = { 0, 5, 3, 6 };
	int[] tierValues = { 25, 27, 30, 32, 35, 35, 35, 35, 35, 35 };
	int[] tierIds = { 86, 87, 176, 259, 215, 216, 251, 217, 218, 219 };
	int[][] tierFrameIds = { {28, 30, 29, 0}, {453, 455, 454, 0}, {432, 434, 433, 0}, {450, 452, 451, 355}, {241, 246, 243, 355}, {435, 437, 436, 355}, {438, 440, 439, 174}, {441, 443, 442, 174}, {444, 446, 445, 174}, {447, 449, 448, 174} };
	/**
	 * Rows differ in length, from 13 to 15 entries, so readers must use each row's own length.
	 */
	int[][] tierSequences = { {3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82}, {3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82}, {3, 14, 54, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82}, {3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82, 30}, {3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82}, {3, 14, 54, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 30}, {3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82, 54}, {3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 54}, {3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82, 85, 54}, {3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 85, 54} };
	int[] maxSizes = { 400, 400 };
	int[] percentValues = { 100, 75 };
	int[] extraIds = { 288, 340, 88, 341, 89, 342, 90, 343, 93, 231 };
	/**
	 * Each row holds three groups of four values, and every fourth value is 9, 10 or 4.
	 */
	int[][] tierFrameSets = { {308, 310, 309, 9, 311, 313, 312, 10, 305, 307, 306, 4}, {318, 320, 319, 9, 321, 323, 322, 10, 315, 317, 316, 4}, {276, 279, 277, 9, 280, 282, 281, 10, 269, 275, 274, 4}, {327, 329, 328, 9, 330, 332, 331, 10, 324, 326, 325, 4}, {290, 292, 291, 9, 293, 295, 294, 10, 286, 289, 287, 4}, {336, 338, 337, 9, 339, 357, 356, 10, 333, 335, 334, 4}, {314, 383, 382, 9, 384, 386, 385, 10, 299, 301, 300, 4}, {361, 363, 362, 9, 364, 366, 365, 10, 358, 360, 359, 4}, {390, 395, 394, 9, 396, 398, 397, 10, 387, 389, 388, 4}, {391, 393, 392, 9, 302, 304, 303, 10, 296, 298, 297, 4} };
	int[] tierIconIds = { 91, 95, 278, 244, 252, 350, 351, 352, 353, 354 };
	int[][] tierAltFrameIds = { {31, 33, 32, 1}, {171, 173, 172, 1}, {253, 255, 254, 1}, {270, 272, 271, 1}, {283, 285, 284, 1}, {367, 369, 368, 1}, {370, 372, 371, 1}, {373, 375, 374, 1}, {376, 378, 377, 1}, {379, 381, 380, 1} };
	int[] groupIds = { 67, 41, 46 };
	/**
	 * Three groups of two-value pairs, with 11, 8 and 11 pairs respectively.
	 */
	int[][][] idRanges = { { {34, 49}, {67, 78}, {79, 92}, {93, 104}, {105, 117}, {118, 126}, {127, 136}, {137, 147}, {149, 159}, {160, 168}, {169, 178} }, { {179, 184}, {191, 196}, {197, 202}, {203, 208}, {210, 215}, {216, 221}, {222, 227}, {228, 233} }, { {254, 261}, {270, 278}, {279, 284}, {285, 295}, {296, 310}, {312, 323}, {324, 330}, {331, 338}, {344, 352}, {353, 358}, {359, 367} } };
}
