import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class MScreen extends Canvas implements
PlayerListener {
	private boolean b_box;
	private boolean b_boxing;
	private int box_no;
	private int box_dir;
	private int x_h;
	private int y_h;
	private boolean role_b_walking;
	private boolean b_walk_lock;
	private boolean b_rollwood;
	
	private int max_x;
	private int min_x;
	private int max_y;
	private int min_y;
	private int MAP_W;
	private int MAP_H;
	private Image[] img_npc;
	private Image img_prop_box;
	private Image img_rollwood[];
	private Image img_c[];
	private byte[][] button;
	private byte[][] door;
	private byte[][] talk_trigger;
	private boolean[][] door_tick;
	private int[] box_tick;
	
	private int dim;
	
	private int block;
	
	private Image img_bg;
	private Image img_box;
	private int box[][];
	private int rollwood[][];
	
	public Font font;
	
	private int FONT_H;
	
	private byte mapData[][];
	
	Graphics g;
	
	private int dim_max;
	private int dim_min;
	
	public int task;
	private int money;
	private boolean[] vb;
	private int fight_money;
	private int fight_exp;
	
	private int upgrade_role;
	
	private int num_fight_enemy[][];
	private boolean skip_role[];
	private int role_attr[][];
	private int num_if_use[][];
	private int num_prop_use[][];
	
	private int state_rec;
	
	private String string;
	private int stringLength;
	private String substring_f;
	private String substring_s;
	private int curEndIndex;
	private int midEndIndex;
	private boolean nextSubstring;
	private boolean finishString;
	
	private final void attr_frame_draw(int x, int y, int color, int now, int MAX, int W, int H) {
		int color_now = 0;
		int color_max = 0;
		int color_frame = 0;
		// Any other color code leaves all three colors at 0.
		switch (color) {
		case 0:
			color_now = 0xf49fbc;
			color_max = 0xe2007b;
			color_frame = 0xff0000;
			break;
		case 1:
			color_now = 0x93f9f9;
			color_max = 0x29bbbb;
			color_frame = 0xffff;
			break;
		case 2: // 红色
			color_now = 0xf88d63;
			color_max = 0xf36731;
			color_frame = 0xfb4b06;
			break;
		case 3: // 蓝色
			color_now = 0x47ffc;
			color_max = 0x164ca;
			color_frame = 0xff;
			break;
		case 4:
			color_now = 0x83f98b;
			color_max = 0x34f942;
			color_frame = 0xff00;
			break;	
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffff00);
		g.drawLine(x, y + 1, x + W, y + 1);
		g.drawLine(x, y + H - 2, x + W, y + H - 2);
		g.setColor(0x858861);
		g.drawLine(x + 2, y + 2, x + W - 2, y + 2);
		g.drawLine(x + 2, y + 5, x + W - 2, y + 5);
		g.setColor(0xc3c495);
		g.drawLine(x + 2, y + 3, x + W - 2, y + 3);
		g.setColor(0xaeaf80);
		g.drawLine(x + 2, y + 4, x + W - 2, y + 4);
		g.setColor(color_now);
		// Fill length is now * (W - 4) / MAX. For example, now=30, MAX=60, W=54 gives 25 px. MAX
		// must not be 0, and now in 0..MAX keeps the fill inside the frame.
		g.drawLine(x + 2, y + 2, x + 2 + now * (W - 4) / MAX, y + 2);
		g.drawLine(x + 2, y + 5, x + 2 + now * (W - 4) / MAX, y + 5);
		g.setColor(color_max);
		g.drawLine(x + 2, y + 3, x + 2 + now * (W - 4) / MAX, y + 3);
		g.setColor(0xffffff);
		g.drawLine(x + 2, y + 4, x + 2 + now * (W - 4) / MAX, y + 4);
		g.setColor(color_frame);
		g.drawLine(x + 2, y + 1, x + W - 2, y + 1);
		g.drawLine(x + 2, y + H - 2, x + W - 2, y + H - 2);
		g.drawLine(x + 1, y + 2, x + 1, y + H - 3);
		g.drawLine(x + W - 1, y + 2, x + W - 1, y + H - 3);
		g.setColor(0xffff00);
		g.drawLine(x + 1, y, x + W - 1, y);
		g.drawLine(x + 1, y + H - 1, x + W - 1, y + H - 1);
		g.drawLine(x, y + 1, x, y + H - 2);
		g.drawLine(x + W, y + 1, x + W, y + H - 2);
	}
	private final void back_menu_run() {
		// Common images and the five NPC images are released before switching process.
		common_res_free();
		for (int i = 0; i < 5; i++) {
			img_npc[i] = null;
		}
		process_set(2, 3);
	}
	private final void benthal_init() {
		MAP_H = 320;
		MAP_W = 320;
		read_res_bag("map");
		// Images must be taken from the bag before free_bag_data releases it.
		img_bg = get_image(0);
		img_prop_box = get_image(9);
		free_bag_data();
		block = 11;
	}
	 

    private final void bg_draw() {
		for(int i = min_y; i < max_y; i++) {
			for(int j = min_x; j < max_x; j++) {
				g.setClip(240 - MAP_W + x_h + j * 16, 320 - MAP_H + y_h + i * 16, 16, 16);
				// Tile value t selects the t-th 16-px column of img_bg. The clip limits the
				// drawing to one cell.
				g.drawImage(img_bg, 240 - MAP_W + x_h + j * 16 - (mapData[i][j] - 1) * 16, 320 - MAP_H + y_h + i * 16, 0);
			}	
		}
		
		
	}
	private final void box_draw() {
		if (!b_box) {
			return;
		}
		// Insertion sort by y so boxes higher on the screen are drawn first and lower ones overlap
		// them.
		int boxPos[][] = new int[box.length][2];
		boxPos[0][0] = box[0][0];
		boxPos[0][1] = box[0][1];
		for(int i = 1; i < box.length; i ++) {
			int j= i;
			while (j > 0) {
				if (box[i][1] < boxPos[j - 1][1]) {
					int k =i;
					for(; k >= j; k--) {
						boxPos[k][0] = boxPos[k - 1][0];
						boxPos[k][1] = boxPos[k - 1][1];
					}
					boxPos[j - 1][0] = box[i][0];
					boxPos[j - 1][1] = box[i][1];
					break;
				} else {
					j--;
				}
			}
			if (j == 0) {
				boxPos[i][0] = box[i][0];
				boxPos[i][1] = box[i][1];
			}
		}
		
		g.setClip(0, 0, 240, 320);
		for(int i = 0; i < box.length; i++) {
			int x = boxPos[i][0] - MAP_W + 240+ x_h;
			// Each box image is drawn 8 px above its map position.
			int y = boxPos[i][1] - MAP_H + 320+ y_h - 8;
			g.drawImage(img_box, x, y, 0);
		}
		
		
		// Foreground tiles are redrawn after every box so they stay on top.
		for(int i = 0; i < box.length; i++) {			
			cover_draw(boxPos[i][0], boxPos[i][1], 16, 16);
		}
		
	}
	private final void box_init_set() {
		if (!b_box) {
			return;
		}
		for(int i = 0; i < box.length; i++) {
			if (box_tick[i] == -1) {
				return;
			}
			// Unpacks x from the high 16 bits and y from the low 16 bits, e.g. 0x00200040 gives
			// x=32, y=64. A value of -1 marks an unsaved slot and stops the restore, so the
			// remaining boxes keep their current values.
			box[i][0] = box_tick[i] >> 16;
			box[i][1] = box_tick[i] & 0xFFFF;
		}
	}
	private final void box_move() {
		int x_s = 0;
		int y_s = 0;
		int move = 4;
		switch (box_dir) {
		case 0:
			x_s = 0;
			// Directions 0 and 3 test the far edge one tile ahead (+16). The actual step is x_s %
			// 16 and y_s % 16, which is 4 px every time, so a box needs four calls to cross one
			// tile.
			y_s = move + 16;
			break;
		case 1:
			x_s = -move;
			y_s = 0;
			break;
		case 2:
			x_s = 0;
			y_s = -move;
			break;
		case 3:
			x_s = move + 16;
			y_s = 0;
			break;
		}
		boolean masked;
		masked = move_run(box[box_no][0], box[box_no][1], box[box_no][2] , box[box_no][3], x_s, y_s);
		// Collisions are only checked while the box sits on a tile boundary. Once it starts
		// moving, it runs to the next boundary unchecked.
		if (box[box_no][0] % 16 == 0 && box[box_no][1] % 16 == 0) {
			if (masked) {
				for(int i = 0; i < box.length; i++) {
				if (i == box_no) {
					continue;
				}
				if (judge_in_rec(box[box_no][0] + x_s % 16, box[box_no][1] + y_s % 16, box[i][0], box[i][1], box[box_no][2] , box[box_no][3], box[i][2] , box[i][3])) {
					masked = false;
					break;
				}
			  }
			}
			if (masked && b_rollwood) {
				for(int i = 0; i < rollwood.length; i++) {
					if (judge_in_rec(box[box_no][0] + x_s % 16,box[box_no][1] + y_s % 16, rollwood[i][0], rollwood[i][1], box[box_no][2] , box[box_no][3], rollwood[i][2] , rollwood[i][3])) {
						masked = false;
						break;
					}
				}	
			}		
		}
		if (!masked) {
			b_boxing = false;
			b_walk_lock = false;	
			return;
		}
		box[box_no][0] += x_s % 16;
		box[box_no][1] += y_s % 16;
		// The box is saved and the walk lock released only after it lands fully on the next tile.
		if (box[box_no][0] % 16 == 0 && box[box_no][1] % 16 == 0) {
			box_save();
			b_boxing = false;
			b_walk_lock = false;
		}
	}
	private final void box_run() {
		if (b_boxing) {
			box_move();
			return;
		}
		if (b_box) {
			if (role_b_walking) {
				// Converts the role's screen coordinates to map coordinates, the inverse of the
				// 240 - MAP_W + x_h mapping used for drawing.
				int x = role_attr[0][16] + MAP_W - 240;
				int y = role_attr[0][17] + MAP_H - 320;
				// Box contact is only tested when the role is at offset 4 within an 8-px step on
				// at least one axis.
				if (x % 8 != 4 && y % 8 != 4) {
					return;
				}
				for(int i = 0; i < box.length; i++) {
					if (judge_in_rec(x,	y, box[i][0], box[i][1], 16 ,16 , box[i][2] , box[i][3])) {
						b_boxing = true;
						box_no = i;
						box_dir = role_attr[0][19];
						cancle_role_walk();
						return;
					}
				}
			}
		}
	}
	private final void box_save() {
		if (!b_box) {
			return;
		}
		// x in the high 16 bits, y in the low 16 bits
		for(int i = 0; i < box.length; i++) {
			box_tick[i] = ((box[i][0] << 16) | box[i][1]);
		}
	}
	private final void button_free() {
		button[0][0] = 0;
	}
	private final void button_init_set() {
		if (task < 4 || task > 8) {
			return;
		}
		
		final byte[][][] button_data = { 
				{ { 12, 13, 21 }, { 0, 0, 0 } },
				{ { 12, 19, 17 }, { 12, 21, 17 }, { 12, 7, 18 }, { 0, 0, 0 } },
				{ { 12, 15, 9 }, { 12, 17, 9 }, { 12, 12, 19 }, { 12, 11, 21 } },
				{ { 12, 12, 17 }, { 12, 12, 19 }, { 0, 0, 0 } },
				{ { 12, 20, 21 }, { 0, 0, 0 } } 
	    };
			// Row 0 of a table whose first field is 0 marks the end of the list. The table for
			// task 6 fills four slots and has no end marker.
			System.arraycopy(button_data[task - 4], 0, button, 0, button_data[task - 4].length);
	}
	
	private final void button_run() {
		for(int i = 0; i < button.length; i++) {
			boolean masked = false;
			if (button[i][0] == 0) {
				return;
			}
			if (b_box) {
				for(int j = 0; j < box.length; j++) {
					masked = judge_in_rec(button[i][1] * 16, button[i][2] * 16, box[j][0], box[j][1], 16, 16, 16, 16);
					if (masked) {
						break;	
					}
				}
							
			}
			if (b_rollwood && !masked) {
				for(int j = 0; j < rollwood.length; j++) {
					masked = judge_in_rec(button[i][1] * 16, button[i][2] * 16, rollwood[j][0], rollwood[j][1], 16, 16, rollwood[j][2], rollwood[j][3]);
					if (masked) {
						break;	
					}
				}	
			}
			if (!masked) {
				masked = judge_in_rec(button[i][1] * 16, button[i][2] * 16, role_attr[0][16] + MAP_W - 240, role_attr[0][17] + MAP_H - 320, 16, 16, 16, 16);
			}
			// Tile and state are 13 when a box, a rollwood or the role stands on the button, and
			// 12 otherwise.
			mapData[button[i][2]][button[i][1]] = (byte) (masked ? 13 : 12);
		    button[i][0] = (byte) (masked ? 13 : 12);
	    }
	}
	 

    private final int cal_active_role() {
		int act_role = 0;
		
		for(int i = 0; i < 3; i++) {
			if (role_attr[i][15] == 1) {
				act_role++;
			}
		}
		return act_role;
	}
	private final void cal_fight_monster_dim() {
		dim_max = 2;
		// dim_max ends as 2 minus the number of empty slots, and dim and dim_min end at the lowest
		// live slot. If only slot 1 is alive, all three become 1.
		for(int i = dim_max; i >= 0; i--) {
			if (num_fight_enemy[i][4] < 1) {
				dim_max--;
			} else {
				dim_min = dim = i;
			}
		}
		if (dim_max == 0) {
			dim_max = dim;
		}
	}
	private final void cal_fight_role_dim() {
		dim_max = 2;
		for(int i = dim_max; i >= 0; i--) {
			if (role_attr[i][0] < 1 || role_attr[i][15] == 0) {
				dim_max--;
			} else {
				dim_min = dim = i;
			}
		}
		if (dim_max == 0) {
			dim_max = dim;
		}
	}
	private final int cal_first_active_role() {
		for(int i = 0; i < 3; i++) {
			if (role_attr[i][0] <= 0) {
				continue;
			}
			if (role_attr[i][15] == 1) {
				return i;
			}
		}
		// Returns -1 when no living active role exists.
		return -1;
	}
	private final int cal_next_active_monster(int index) {
		for(int i = index + 1; i < 3; i++) {
			if (num_fight_enemy[i][4] <= 0) {
				continue;
			}
			return i;
		}
		return -1;
	}
	private final int cal_next_active_role(int index) {
		for(int i = index + 1; i < 3; i++) {
			if (skip_role[i]) {
				continue;
			}
			if (role_attr[i][0] <= 0) {
				continue;
			}
			if (role_attr[i][15] != 1) {
				continue;
			}
			return i;
		}
		return -1;
	}
	private final int cal_sel_active_monster(int index, int k) {
		// Steps by k without wrapping. If no live slot is found, the current index is kept.
		for(int i = index + k; i >= 0 && i < 3; i = i + k) {
			if (num_fight_enemy[i][4] <= 0) {
				continue;
			}
			return i;
		}
		return index;
	}
	private final int cal_sel_active_role(int index, int k) {
		for(int i = index + k; i >= 0 && i < 3; i = i + k) {
			if (role_attr[i][0] <= 0) {
				continue;
			}
			if (role_attr[i][15] != 1) {
				continue;
			}
			return i;
		}
		return index;
	}
	private final void cal_success_result() {
		for(int i = 0; i < 3; i++) {
			if (num_fight_enemy[i][3] != -1) {
				// Accumulates onto fight_money and fight_exp without resetting them. Experience is
				// half of the money, rounded down (15 gives 7). Slot value -1 means no enemy.
				fight_money += fight_money_set(num_fight_enemy[i][3]);
				fight_exp += fight_money_set(num_fight_enemy[i][3]) / 2;
			}
		}
		money += fight_money;
		upgrade_role = 0;
		for(int i = 0; i < 3; i++) {
			if (role_attr[i][15] == 0) {
				continue;
			}
			if (role_attr[i][0] < 1) {
				continue;
			}
			
			role_attr[i][5] += fight_exp;
			if (role_attr[i][5] >= role_attr[i][8]) {
				role_upgrade_set(i, role_attr[i][9] + 1);
				// Sets bit i for each upgraded role, e.g. roles 0 and 2 give 5. A role rises at
				// most one level per call.
				upgrade_role += (1 << i);
			}
		}
	}
	private final void cancle_role_walk() {
		role_b_walking = false;
		b_walk_lock = true;
		int x_s = 0;
		int y_s = 0;
		int move = 4;
		// These offsets are the opposite of the facing direction, so the role backs off one 4-px
		// step.
		switch (role_attr[0][19]) {
		case 0:
			x_s = 0;
			y_s = -move;
			break;
		case 1:
			x_s = move;
			y_s = 0;
			break;
		case 2:
			x_s = 0;
			y_s = move;
			break;
		case 3:
			x_s = -move;
			y_s = 0;
			break;
		}
		
		role_attr[0][16] += x_s;
		role_attr[0][17] += y_s;
		
		// Rounds down to a multiple of 4, e.g. 7 becomes 4.
		role_attr[0][18] = role_attr[0][18] / 4 * 4;
	}
	 

    private final void cant_use_draw() {
		switch (state_rec) {
		case 22:
			if_draw();
			break;
		case 23:
			equip_draw();
			break;
		case 24:
			prop_draw();
			break;	
		}
		frame_draw(88, 146, 64, 28);
		g.setClip(0, 0, 240, 320);
		g.drawImage(img_c[11], 96, 154, 0);
	}
	private final void changle_init() {
		MAP_H = 320;
		MAP_W = 320;
		read_res_bag("map");
		img_bg = get_image(3);
		free_bag_data();
		block = 9;
		
		final byte[][] talk_data_changle = { 	
				{ 8, 11, 6, 0, 44 }, { 7, 15, 6, 1, 35 }, 
				{ 6, 11, 14, 2, 53 }, { 0, 3, 8, 8, 19 }, 
				{ 2, 6, 15, 9, 106 }, { 5, 4, 5, 10, 19 }, 
				{ 4, 17, 15, 11, 104 }, { -1, 0, 0, 0, 0 } 
		};
		// A row starting with -1 ends the trigger list.
		System.arraycopy(talk_data_changle, 0, talk_trigger, 0, talk_data_changle.length);
		if (!vb[0]) {
			// While vb[0] is false, trigger 3 uses 7 in field 3 instead of 8.
			talk_trigger[3][3] = 7;
		}
	}
	private final void clear_num_if_use() {
		for(int i = 0; i < 3; i++) {
			num_if_use[i][0] = 0;
			num_if_use[i][1] = 0;
		}
	}
	private final void clear_num_if_used() {
		for(int i = 0; i < 3; i++) {
			num_if_use[i][0] = 0;
			num_if_use[i][1] = 0;
		}
	}
	private final void clear_num_prop_use() {
		for(int i = 0; i < 2; i++) {
			num_prop_use[i][0] = 0;
			num_prop_use[i][1] = 0;	
		}
	}
	private final void common_res_free() {
		for(int i = 0; i < 22; i++) {
			img_c[i] = null;
		}
		System.gc();
	}
	 

    private final void common_res_load() {
		read_res_bag("c");
		for(int i = 0; i < 20; i++) {
			img_c[i] = get_image(i);
		}
		free_bag_data();
	}
	 

    private final void cover_block_draw(int block, int x, int y) {
		// Only tile values from 15 up to, but not including, block are redrawn as foreground.
		if (block < 15) {
			return;
		}
		if (block >= this.block) {
			return;
		}
		g.setClip(x, y, 16, 16);
		g.drawImage(img_bg, x - (block - 1) * 16, y, 0);
	}
	private final void cover_draw(int x, int y, int width, int height) {
		int base_y = 0;
		// For an unaligned y, covering starts one row below y/16 and spans one extra row. The same
		// extra column applies for x.
		if (y % 16 != 0) {
			base_y = 1;
		}
		int left_w = width / 16;
		int left_h = height / 16;
		if (x % 16 != 0) {
			left_w++;
		}
		if (y % 16 != 0) {
			left_h++;
		}
		int start_x = x / 16;
		int line = y / 16 + base_y;
		
		for(int j = 0; j < left_h; j++) {
			for(int i = 0; i < left_w; i++) {   
				if (start_x + i > -1 && start_x + i < MAP_W / 16 && line > -1 && line < MAP_H / 16) { 
					this.cover_block_draw(mapData[line][start_x + i], (start_x + i) * 16 - MAP_W + 240 + x_h, line * 16 - MAP_H + 320 + y_h);
				}
			}
			line++;
		}
		
	}
	private final void cunwai_init() {
		MAP_H = 400;
		MAP_W = 400;
		read_res_bag("map");
		img_bg = get_image(1);
		img_rollwood[0] = get_image(6);
		img_rollwood[1] = get_image(7);
		img_prop_box = get_image(9);
		free_bag_data();
		block = 8;
		b_rollwood = true;
		// Each rollwood row holds x, y, width and height in the first four fields.
		rollwood = new int[][] { { 32, 160, 48, 16, 0, 0 }, { 240, 320, 16, 48, 1, 0 } };
	}
	 

    private final void dialog_draw() {
		frame_draw(0, 320 - FONT_H * 2 - 12, 240, FONT_H * 2 + 12);
		g.setColor(0xffffff);
		g.setClip(0, 0, 240, 320);
		g.drawString(substring_f, 18, 320 - FONT_H * 2 - 6, 0);
		g.drawString(substring_s, 18, 320 - FONT_H  -6, 0);
	}
	private final void dialog_run() {
		if (nextSubstring) {
			nextSubstring = false;
			// A call after the last page reports completion and rewinds to the start.
			if (curEndIndex == stringLength) {
				curEndIndex = 0;
				finishString = true;
				nextSubstring = true;
			} else {
				int j = 0;
				int curRowLength = 0;
				do {
					if (curEndIndex + j == stringLength) {
					substring_f = string.substring(curEndIndex, curEndIndex + j);
					substring_s = "";			
					curEndIndex = stringLength;
					midEndIndex = curEndIndex;
					break;
					}
					curRowLength += font.charWidth(string.charAt(curEndIndex + j));
					// Lines wrap at 216 px so text starting at x=18 fits the 240-px screen. Each
					// page holds at most two lines.
					if (curRowLength > 216) {
						substring_f = string.substring(curEndIndex, curEndIndex + j);
						midEndIndex = curEndIndex + j;
						break;
					}
					j++;
				} while (true);
				
				int i = 0;
				int midRowLength = 0;
				while (midEndIndex < stringLength) {								
					if (midEndIndex + i == stringLength) {
						substring_s = string.substring(midEndIndex, midEndIndex + i);
						curEndIndex = stringLength;
						return;
					}
					midRowLength += font.charWidth(string.charAt(midEndIndex + i));
					if (midRowLength > 216) {
						substring_s = string.substring(midEndIndex, midEndIndex + i);
						curEndIndex = midEndIndex + i;
						break;
					}
					i++;
				}
			}
		}
	}
	 

    private final void door_free() {
		door[0][0] = 0;
	}
	private final void door_init_set() {
		if (task < 4 || task > 8) {
			return;
		}
		
		final byte[][][] door_data = { 
				{ { 2, 0, 14, 18 }, { 0, 0, 0, 0 } },
				{ { 2, 16, 19, 14 }, { 2, 2, 8, 15 } },
				{ { 2, 16, 15, 5 }, { 2, 50, 14, 20 } },
				{ { 2, 1, 6, 15 }, { 2, 16, 11, 15 } },
				{ { 2, 0, 21, 18 }, { 0, 0, 0, 0 } } 
	    };
			System.arraycopy(door_data[task - 4], 0, door, 0, door_data[task - 4].length);
			
			for(int i = 0; i < door.length; i++) {
				if (door[i][0] == 0) {
					return;
				}
				if (door_tick[task - 4][i]) {
					door[i][0] = 3;
					// A door stored as opened is put in state 3. Its tile and the tile above it
					// show as open, and door_run never re-evaluates it. The door row must
					// therefore be at least 1.
					mapData[door[i][3]][door[i][2]] = 14;
					mapData[door[i][3] - 1][door[i][2]] = 15;				
				} 	
			}
	}
	private final void door_run() {
		for(int i = 0; i < door.length; i++) {
			if (door[i][0] == 0) {
				return;
			}
			if (door[i][0] == 3) {
				continue;
			}
			// door[i][1] packs the indices of its buttons, 4 bits each
			boolean shut = true;
			int j = 0;
			int k = (door[i][1] >> (j * 4)) & 0xf;
			// Reads the 4-bit button indices from the low end and stops at the first zero after
			// the first one, so index 0 only works in the lowest nibble. For example, 0x32 (50)
			// means buttons 2 and 3.
			do {
				shut = shut && (button[k][0] == 13);
				j++;
				k = (door[i][1] >> (j * 4)) & 0xf;
			} while (k > 0);
			// The door opens (state 1) only when every linked button reads 13. Any button still at
			// 12 leaves it shut (state 2).
			if (shut) {
				door[i][0] = 1;
				mapData[door[i][3]][door[i][2]] = 14;
				mapData[door[i][3] - 1][door[i][2]] = 15;
			} else {
				door[i][0] = 2;
				mapData[door[i][3]][door[i][2]] = 22;
				mapData[door[i][3] - 1][door[i][2]] = 16;
			}
		}
	}
	private final void door_save() {
		if (task < 4 || task > 8) {
			return;
		}
		for(int i = 0; i < door.length; i++) {
			// Only states 1 and 3 persist as opened. The result is stored per task in slot task -
			// 4.
			door_tick[task - 4][i] = ((door[i][0] == 1 || door[i][0] == 3) ? true : false);
		}
	}
}
