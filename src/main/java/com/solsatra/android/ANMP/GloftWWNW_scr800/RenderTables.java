/*
 * Holds constant lookup tables of integer ids, plus screen-size values derived from GameCore, all
 * fixed once the interface is initialized. Fields declared in an interface are implicitly public,
 * static and final, so an implementing class reads them unqualified. The one method,
 * buildIdRanges, supplies idRanges; every other table is a literal or a shift of GameCore's
 * dimensions. Many tables share shapes: several have ten entries or ten rows, and itemIds,
 * spriteFrames, rowIds and panelIds each have an outer length of eight.
 */
package com.solsatra.android.ANMP.GloftWWNW_scr800;

interface RenderTables
{
	/**
	 * Copied from GameCore when this interface is initialized, so a later change to
	 * GameCore.screenWidth is not reflected here.
	 */
	static final int screenBaseW = GameCore.screenWidth;
	static final int screenBaseH = GameCore.screenHeight;
	/**
	 * The >> 1 shift halves and rounds down for non-negative widths; for example, 800 gives 400
	 * and 801 also gives 400.
	 */
	static final int halfBaseW = screenBaseW >> 1;
	static final int halfBaseH = screenBaseH >> 1;

	/**
	 * Built once by buildIdRanges during interface initialization; final fixes the reference but
	 * not the array contents, so a write through it changes the table for every reader.
	 */
	static final int[][][] idRanges = buildIdRanges();

	/**
	 * Returns three groups of eleven two-value pairs. Each pair's first value is one more than the
	 * previous pair's second, across group boundaries too, so the pairs cover 36 through 338 with
	 * no gap or overlap; for example, {36, 51} is followed by {52, 65}, and group 0 ends at 163
	 * while group 1 starts at 164.
	 */
	static int[][][] buildIdRanges()
	{
		int width = GameCore.screenWidth;
		int[] offsets = { 0, 5, 3, 6 };
		return new int[][][] {
				{ { 36, 51 }, { 52, 65 }, { 66, 77 }, { 78, 89 }, { 90, 102 }, { 103, 111 }, { 112, 121 }, { 122, 133 },
						{ 134, 144 }, { 145, 153 }, { 154, 163 } },
				{ { 164, 169 }, { 170, 175 }, { 176, 181 }, { 182, 188 }, { 189, 194 }, { 195, 200 }, { 201, 206 }, { 207, 212 },
						{ 213, 221 }, { 222, 227 }, { 228, 232 } },
				{ { 233, 240 }, { 241, 246 }, { 247, 255 }, { 256, 266 }, { 267, 282 }, { 283, 294 }, { 295, 301 }, { 302, 314 },
						{ 315, 323 }, { 324, 329 }, { 330, 338 } } };
	}

	/**
	 * Twelve rows of three consecutive ids; rows 0, 4, 8, 9, 10 and 11 all hold {100, 101, 102},
	 * so different indexes can yield the same triple.
	 */
	static final int[][] comboIds = {

			new int[] { 100, 101, 102 },   // 0
			new int[] { 103, 104, 105 },   // 1
			new int[] { 106, 107, 108 },   // 2
			new int[] { 109, 110, 111 },   // 3
			new int[] { 100, 101, 102 },   // 4
			new int[] { 112, 113, 114 },   // 5
			new int[] { 118, 119, 120 },   // 6
			new int[] { 121, 122, 123 },   // 7
			new int[] { 100, 101, 102 },   // 8
			new int[] { 100, 101, 102 },   // 9
			new int[] { 100, 101, 102 },   // 10
			new int[] { 100, 101, 102 }    // 11

	};

	/**
	 * Ten values that rise by 5 from 50 at index 0 to 70 at index 4, then stay at 70 through index
	 * 9.
	 */
	static final int[] thresholds = {

			50, 55, 60, 65, 70, 70, 70, 70, 70, 70

	};

	/**
	 * Eight rows of ten ids; in rows 1 to 7 the first entry is one of 468 to 474, each used
	 * exactly once, while row 0 follows no such pattern.
	 */
	static final int[][] itemIds = {

			new int[] { 86, 87, 258, 370, 305, 306, 363, 307, 308, 309 },  // 0
			new int[] { 474, 318, 325, 332, 344, 350, 359, 367, 374, 381 }, // 1
			new int[] { 473, 317, 335, 331, 343, 349, 358, 366, 373, 380 }, // 2
			new int[] { 472, 316, 324, 330, 341, 384, 357, 365, 372, 379 }, // 3
			new int[] { 470, 336, 322, 328, 339, 347, 353, 361, 371, 377 }, // 4
			new int[] { 468, 313, 319, 326, 333, 345, 351, 383, 368, 375 }, // 5
			new int[] { 469, 314, 321, 327, 334, 346, 352, 360, 369, 376 }, // 6
			new int[] { 471, 315, 323, 329, 340, 348, 356, 364, 382, 378 }  // 7

	};

	/**
	 * Eight groups of ten four-value rows; in every group the fourth value depends only on the row
	 * index: 0 for rows 0 to 2, 394 for rows 3 to 5 and 207 for rows 6 to 9. Some rows repeat
	 * between groups; for example, groups 3 and 4 agree on rows 5 to 9.
	 */
	static final int[][][] spriteFrames = {

			{
					{ 28, 30, 29, 0 },     // 0
					{ 734, 736, 735, 0 },  // 1
					{ 712, 714, 713, 0 },  // 2
					{ 730, 732, 731, 394 }, // 3
					{ 510, 512, 511, 394 }, // 4
					{ 715, 717, 716, 394 }, // 5
					{ 718, 720, 719, 207 }, // 6
					{ 721, 723, 722, 207 }, // 7
					{ 724, 726, 725, 207 }, // 8
					{ 727, 729, 728, 207 }  // 9
			},
			{
					{ 643, 645, 644, 0 },  // 0
					{ 272, 274, 273, 0 },  // 1
					{ 287, 290, 289, 0 },  // 2
					{ 338, 386, 385, 394 }, // 3
					{ 153, 155, 154, 394 }, // 4
					{ 174, 176, 175, 394 }, // 5
					{ 198, 200, 199, 207 }, // 6
					{ 221, 223, 222, 207 }, // 7
					{ 408, 410, 409, 207 }, // 8
					{ 447, 449, 448, 207 }  // 9
			},
			{
					{ 640, 642, 641, 0 },  // 0
					{ 269, 271, 270, 0 },  // 1
					{ 399, 401, 400, 0 },  // 2
					{ 311, 337, 312, 394 }, // 3
					{ 150, 152, 151, 394 }, // 4
					{ 171, 173, 172, 394 }, // 5
					{ 192, 197, 196, 207 }, // 6
					{ 218, 220, 219, 207 }, // 7
					{ 254, 256, 255, 207 }, // 8
					{ 444, 446, 445, 207 }  // 9
			},
			{
					{ 637, 639, 638, 0 },  // 0
					{ 264, 266, 265, 0 },  // 1
					{ 395, 397, 396, 0 },  // 2
					{ 303, 310, 304, 394 }, // 3
					{ 147, 149, 148, 394 }, // 4
					{ 162, 164, 163, 394 }, // 5
					{ 183, 185, 184, 207 }, // 6
					{ 208, 210, 209, 207 }, // 7
					{ 233, 235, 234, 207 }, // 8
					{ 417, 437, 418, 207 }  // 9
			},
			{
					{ 631, 633, 632, 0 },  // 0
					{ 405, 407, 406, 0 },  // 1
					{ 281, 283, 282, 0 },  // 2
					{ 297, 299, 298, 394 }, // 3
					{ 141, 143, 142, 394 }, // 4
					{ 162, 164, 163, 394 }, // 5
					{ 183, 185, 184, 207 }, // 6
					{ 208, 210, 209, 207 }, // 7
					{ 233, 235, 234, 207 }, // 8
					{ 417, 437, 418, 207 }  // 9
			},
			{
					{ 193, 195, 194, 0 },  // 0
					{ 257, 260, 259, 0 },  // 1
					{ 275, 277, 276, 0 },  // 2
					{ 291, 293, 292, 394 }, // 3
					{ 387, 390, 389, 394 }, // 4
					{ 156, 158, 157, 394 }, // 5
					{ 177, 179, 178, 207 }, // 6
					{ 201, 203, 202, 207 }, // 7
					{ 224, 229, 228, 207 }, // 8
					{ 411, 413, 412, 207 }  // 9
			},
			{
					{ 628, 630, 629, 0 },  // 0
					{ 261, 263, 262, 0 },  // 1
					{ 284, 286, 285, 0 },  // 2
					{ 303, 310, 304, 394 }, // 3
					{ 147, 149, 148, 394 }, // 4
					{ 168, 149, 169, 394 }, // 5
					{ 189, 191, 190, 207 }, // 6
					{ 214, 217, 216, 207 }, // 7
					{ 239, 253, 240, 207 }, // 8
					{ 441, 443, 442, 207 }  // 9
			},
			{
					{ 634, 636, 635, 0 },  // 0
					{ 261, 263, 262, 0 },  // 1
					{ 284, 286, 285, 0 },  // 2
					{ 300, 302, 301, 394 }, // 3
					{ 144, 146, 145, 394 }, // 4
					{ 165, 167, 166, 394 }, // 5
					{ 186, 188, 187, 207 }, // 6
					{ 211, 213, 212, 207 }, // 7
					{ 236, 238, 237, 207 }, // 8
					{ 438, 440, 439, 207 }  // 9
			}
	};

	/**
	 * Ten rows of 13 to 15 ids, so code must use each row's own length rather than a fixed one;
	 * every row starts with 3, 14, and the rows differ in whether and where 30, 42 and 54 appear.
	 * Rows 6 and 8 are identical, as are rows 7 and 9.
	 */
	static final int[][] menuItems = {

			new int[] { 3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82, 85 },
			new int[] { 3, 14, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 85 },
			new int[] { 3, 14, 54, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 85 },
			new int[] { 3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82, 85,
							30 },
			new int[] { 3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 85 },
			new int[] { 3, 14, 54, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 85,
							30 },
			new int[] { 3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82, 85,
							54 },
			new int[] { 3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 85,
							54 },
			new int[] { 3, 14, 34, 37, 40, 45, 48, 50, 42, 35, 79, 72, 82, 85,
							54 },
			new int[] { 3, 14, 30, 34, 37, 40, 45, 48, 50, 35, 79, 72, 82, 85,
							54 } };

	/**
	 * Equal to halfBaseW, half the GameCore screen width rounded down.
	 */
	static final int halfSpacing = halfBaseW;

	/**
	 * A literal pair {800, 800}, not derived from GameCore's screen size as screenBaseW and
	 * screenBaseH are.
	 */
	static final int[] canvasSize = new int[] { 800, 800 };

	static final int[] thumbSize = new int[] { 200, 150 };

	static final int[] buttonIds = new int[] { 398, 450, 88, 451, 89, 452, 90, 453, 93, 342 };

	/**
	 * Ten rows of twelve ids, read as three blocks of four; whatever the row, the fourth entry of
	 * the blocks is 9, 10 and 4 in turn.
	 */
	static final int[][] menuLayouts = new int[][] {

			new int[] { 559, 561, 560, 9, 562, 564, 563, 10, 556, 558, 557, 4 }, // 0
			new int[] { 569, 571, 570, 9, 572, 574, 573, 10, 566, 568, 567, 4 }, // 1
			new int[] { 565, 618, 617, 9, 619, 621, 620, 10, 550, 552, 551, 4 }, // 2
			new int[] { 578, 580, 579, 9, 581, 583, 582, 10, 575, 577, 576, 4 }, // 3
			new int[] { 625, 648, 647, 9, 649, 651, 650, 10, 622, 624, 623, 4 }, // 4
			new int[] { 587, 589, 588, 9, 590, 592, 591, 10, 584, 586, 585, 4 }, // 5
			new int[] { 655, 657, 656, 9, 658, 660, 659, 10, 652, 654, 653, 4 }, // 6
			new int[] { 611, 613, 612, 9, 614, 616, 615, 10, 593, 595, 594, 4 }, // 7
			new int[] { 664, 666, 665, 9, 667, 669, 668, 10, 661, 663, 662, 4 }, // 8
			new int[] { 626, 646, 627, 9, 553, 555, 554, 10, 547, 549, 548, 4 }  // 9

	};

	/**
	 * Ten ids, matching the ten entries of buttonIds and the ten rows of menuLayouts and
	 * iconFrames.
	 */
	static final int[] soundIds = new int[] { 91, 95, 388, 354, 362, 459, 460, 461, 462, 463 };

	/**
	 * Ten rows of four values; the last value is 1 in every row.
	 */
	static final int[][] iconFrames = new int[][] {

			new int[] { 31, 33, 32, 1 },    // 0
			new int[] { 465, 467, 466, 1 },  // 1
			new int[] { 523, 528, 527, 1 },  // 2
			new int[] { 524, 526, 525, 1 },  // 3
			new int[] { 535, 537, 536, 1 },  // 4
			new int[] { 596, 598, 597, 1 },  // 5
			new int[] { 599, 601, 600, 1 },  // 6
			new int[] { 602, 604, 603, 1 },  // 7
			new int[] { 605, 607, 606, 1 },  // 8
			new int[] { 608, 610, 609, 1 }   // 9

	};

	// last valid index
	static final int lastIndex = DataTable.entryCount - 1;

	static final int[] keyCodes = new int[] { 67, 41, 46, 91 };

	/**
	 * Eight rows of ten ids; rows 5 and 6 are identical, so those two indexes give the same ids.
	 */
	static final int[][] rowIds = {

	new int[] { 82, 464, 454, 84, 455, 456, 85, 457, 458, 355 },
			new int[] { 741, 746, 752, 757, 793, 768, 773, 779, 784, 790 },
			new int[] { 740, 745, 751, 756, 762, 767, 772, 778, 783, 789 },
			new int[] { 739, 795, 750, 755, 761, 766, 792, 777, 782, 788 },
			new int[] { 737, 743, 748, 794, 759, 764, 770, 775, 791, 786 },
			new int[] { 733, 742, 747, 753, 758, 763, 769, 774, 780, 785 },
			new int[] { 733, 742, 747, 753, 758, 763, 769, 774, 780, 785 },
			new int[] { 738, 744, 749, 754, 760, 765, 771, 776, 781, 787 }
	};

	/**
	 * Eight rows of eight values; positions 3 and 7 hold 226 and 227 in every row, and rows 5 and
	 * 6 are identical, as rows 5 and 6 of rowIds are.
	 */
	static final int[][] panelIds = {

			new int[] { 516, 518, 517, 226, 519, 521, 520, 227 },
			new int[] { 826, 828, 827, 226, 829, 831, 830, 227 },
			new int[] { 820, 822, 821, 226, 823, 825, 824, 227 },
			new int[] { 814, 816, 815, 226, 817, 819, 818, 227 },
			new int[] { 802, 804, 803, 226, 805, 807, 806, 227 },
			new int[] { 796, 798, 797, 226, 799, 801, 800, 227 },
			new int[] { 796, 798, 797, 226, 799, 801, 800, 227 },
			new int[] { 808, 810, 809, 226, 811, 813, 812, 227 }

	};
}
