import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class MScreen extends Canvas implements PlayerListener {
	private int FONT_H;
	private int FONT_W;
	private int MAP_H;
	private int MAP_W;
	private boolean b_box;
	boolean b_draw_black;
	private boolean b_drifting;
	private boolean b_on_drift;
	boolean b_read_command;
	private boolean b_rolling;
	private boolean b_rollwood;
	private boolean b_skip_free;
	private int block;
	private int[][] box;
	private int[] box_tick;
	private byte[][] button;
	private byte[][] door;
	private boolean[][] door_tick;
	private int driftwood_length;
	private int[][] driftwood_tick;
	private int equip_num;
	Graphics g;
	private Image img_bg;
	private Image img_box;
	private Image[] img_c;
	private Image[] img_npc;
	private Image img_prop_box;
	private Image[] img_rollwood;
	private byte[][] mapData;
	private byte[][] map_exit_trigger;
	private int money;
	private boolean nextSubstring;
	private int[] num_frame;
	private int prop_num;
	private boolean[][] prop_tick;
	private byte[][] prop_trigger;
	private int rate_enemy;
	private int[][] role_attr;
	private boolean role_b_walking;
	private int[] role_equip;
	private int[] role_prop;
	private int[][] rollwood;
	private int[] rollwood_tick;
	int script_index;
	private int state;
	private byte[][] talk_trigger;
	public int task;
	private boolean[] vb;
	private int x_h;
	private int y_h;
	private int enable;
	private int cartoon;
	private int next_map;
	private int[][] num_npc;
	private byte[][] mood;
	private int script_state; // 剧本状态
	private boolean b_key_confirm;
	private boolean b_walk_lock; // 漫步锁定
	private boolean b_key_enable; // 按键允许
	private final void map_exit_set(final int which) {
		/* 1 类型(1入口 0对话 -1结束) 2 对话 3 角色X 4 角色Y 5目标地图高16位 6目标地图低16位 7触发区宽 8触发区高 */
		final byte[][][] huichu = { // 地图出入口触发数据—角色扮演类
			{
				{1, 0, 2, 0, 16, 0, 32, 16},
				{1, 0, 17, 24, 2, 1, 32, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 21, 0, 3, 1, 32, 16},
				{1, 0, 0, 18, 1, 1, 16, 32},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 4, 0, 17, 1, 32, 16},
				{1, 0, 11, 24, 2, 0, 32, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 7, 2, 5, 3, 16, 16},
				{1, 0, 3, 21, 18, 2, 16, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 17, 2, 5, 1, 16, 16},
				{1, 0, 21, 4, 5, 0, 16, 16},
				{1, 0, 21, 11, 6, 3, 16, 16},
				{1, 0, 21, 21, 4, 0, 16, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 3, 3, 6, 1, 16, 16},
				{1, 0, 3, 14, 6, 0, 16, 16},
				{1, 0, 14, 15, 6, 4, 16, 16},
				{1, 0, 21, 19, 5, 2, 16, 16},
				{1, 0, 7, 21, 6, 2, 16, 16}},
			{
				{1, 0, 21, 8, 8, 1, 16, 16},
				{1, 0, 21, 13, 20, 1, 16, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 19, 3, 9, 3, 16, 16},
				{1, 0, 13, 21, 7, 0, 16, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 21, 2, 9, 1, 16, 16},
				{1, 0, 22, 12, 9, 0, 16, 16},
				{1, 0, 17, 16, 9, 4, 16, 16},
				{1, 0, 3, 21, 8, 0, 16, 16},
				{1, 0, 21, 21, 9, 2, 16, 16}},
			{
				{1, 0, 0, 21, 17, 0, 16, 32},
				{1, 0, 20, 24, 18, 0, 48, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 24, 10, 19, 0, 16, 48},
				{1, 0, 0, 21, 18, 1, 16, 32},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 8, 0, 13, 0, 64, 16},
				{1, 0, 8, 19, 19, 1, 64, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 0, 21, 12, 0, 16, 32},
				{1, 0, 16, 24, 14, 0, 48, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 0, 13, 13, 1, 16, 64},
				{1, 0, 4, 24, 15, 0, 48, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 21, 0, 14, 1, 32, 16},
				{1, 0, 24, 18, 20, 0, 16, 32},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 8, 19, 1, 0, 64, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 19, 9, 10, 0, 16, 32},
				{1, 0, 8, 19, 3, 0, 32, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 0, 9, 10, 1, 16, 32},
				{1, 7, 19, 9, 11, 1, 16, 32},
				{1, 0, 8, 19, 4, 1, 32, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 0, 9, 11, 0, 16, 32},
				{1, 0, 19, 9, 12, 1, 16, 32},
				{-1, 0, 0, 0, 0, 0, 0, 0}},
			{
				{1, 0, 0, 9, 15, 1, 16, 32},
				{1, 0, 8, 19, 7, 1, 32, 16},
				{-1, 0, 0, 0, 0, 0, 0, 0}}
		};
		// Only row references are copied, so the row edits below change huichu's rows, which are
		// rebuilt on every call. Rows left from a larger earlier map stay in map_exit_trigger, so
		// every list shorter than five rows must end with a -1 row.
		System.arraycopy(huichu[which], 0, map_exit_trigger, 0, huichu[which].length);
		if (task == 18 && !vb[0]) { // 任务18未完成重要对话时，出口1改为对话
			map_exit_trigger[1][0] = 0;
		}
	}
	private final void map_trigger_test() { // 出入口及对话触发侦测—角色扮演类
		int a = 0;
		int b = 0;
		int c = 0;
		int d = 0;
		// The i < 5 bound stops lists that fill all five rows and have no -1 row.
		for (int i = 0; i < 5 && map_exit_trigger[i][0] != -1; i++) {
			// Converts tiles to the role's coordinate frame, in which the map's bottom-right
			// corner sits at (240, 320). With MAP_W 320, tile 17 gives 17*16 - 320 + 240 = 192.
			a = map_exit_trigger[i][2] * 16 - MAP_W + 240;
			b = map_exit_trigger[i][3] * 16 - MAP_H + 320;
			c = map_exit_trigger[i][6];
			d = map_exit_trigger[i][7];
			if (judge_in_rec(role_attr[0][16], role_attr[0][17], a, b, 16, 16, c, d) == true) {
				if (map_exit_trigger[i][0] == 0) { // 1入口 0对话
					enable = state = 57;
					string_load(npc_talk_set(map_exit_trigger[i][1]));
					role_b_walking = false;
					// Directions 0 to 3 each shift the role 4 pixels on one axis. Any other value
					// leaves the position unchanged.
					role_attr[0][18] = role_attr[0][19] * 4;
					switch (role_attr[0][19]) {
						case 0:
							role_attr[0][17] -= 4;
							break;
						case 1:
							role_attr[0][16] += 4;
							break;
						case 2:
							role_attr[0][17] += 4;
							break;
						case 3:
							role_attr[0][16] -= 4;
							break;
						default:
							break;
					}
					return;
				} else {
					enable = state = 58;
					// Packs field 5 into the high 16 bits and field 6 into the low bits. {.., 2,
					// 1, ..} gives 0x20001, and new_game_init's 0x100000 is 16 and 0.
					next_map = map_exit_trigger[i][4] << 16 | map_exit_trigger[i][5];
					return;
				}
			}
		}
	}
	private final void mingsi_init() { // 明思库镇
		MAP_H = 320;
		MAP_W = 320;
		// Images must be taken before free_bag_data releases the bag.
		read_res_bag("map");
		img_bg = get_image(1);
		img_rollwood[0] = get_image(6);
		img_rollwood[1] = get_image(7);
		img_box = get_image(8);
		img_prop_box = get_image(9);
		free_bag_data();
		// Tiles numbered 8 and above block movement on this map.
		block = 8;
		b_rollwood = true;
		// In these tables the fifth field is 1 for the 16x48 logs and 0 for the 48x16 ones.
		rollwood = new int[][]{{80, 144, 16, 48, 1, 0}};
		b_box = true;
		box = new int[][]{{224, 160, 16, 16, 0, 0}};
	}
	private final void moku_0_init() {
		MAP_H = 400;
		MAP_W = 400;
		read_res_bag("map");
		img_bg = get_image(2);
		img_rollwood[0] = get_image(6);
		img_rollwood[1] = get_image(7);
		img_box = get_image(8);
		img_prop_box = get_image(9);
		free_bag_data();
		block = 21;
		b_rollwood = true;
		rollwood = new int[][]{
				{192, 288, 48, 16, 0, 0},
				{208, 304, 48, 16, 0, 0}};
		b_box = true;
		box = new int[][]{
				{224, 320, 16, 16, 0, 0},
				{192, 336, 16, 16, 0, 0}};
	}
	private final void moku_1_init() {
		MAP_H = 400;
		MAP_W = 400;
		read_res_bag("map");
		img_bg = get_image(2);
		img_rollwood[0] = get_image(6);
		img_rollwood[1] = get_image(7);
		img_box = get_image(8);
		img_prop_box = get_image(9);
		free_bag_data();
		block = 21;
		b_rollwood = true;
		rollwood = new int[][]{
				{32, 176, 48, 16, 0, 0},
				{96, 160, 48, 16, 0, 0},
				{80, 160, 16, 48, 1, 0},
				{144, 128, 16, 48, 1, 0},
				{144, 176, 16, 48, 1, 0}};
		b_box = true;
		box = new int[][]{
				{272, 240, 16, 16, 0, 0}};
	}
	private final void moku_2_init() {
		MAP_H = 400;
		MAP_W = 400;
		read_res_bag("map");
		img_bg = get_image(2);
		img_prop_box = get_image(9);
		free_bag_data();
		block = 21;
	}
	private final int monster_count_set(final int which) {
		final int[][] shu = {
				{1, 1, 2},
				{1, 1, 2},
				{1, 2, 2},
				{1, 2, 3},
				{2, 2, 3},
				{2, 3, 3},
				{1, 2, 3},
				{2, 2, 3},
				{2, 3, 3},
				{1, 2, 3},
				{1, 2, 2},
				{1, 1, 1},
				{1, 2, 3},
				{1, 2, 3},
				{1, 2, 3}};
		// Task must be 1 to 15 and which 0 to 2, or the index is out of bounds.
		return shu[task - 1][which];
	}
	private final int monster_hp_set(int which) {
		// Expects which from 16 to 25: 16 gives 150 and 25 gives 600.
		which -= 16;
		final int[] shu = {150, 450, 990, 270, 240, 380, 350, 180, 100, 600};
		return shu[which];
	}
	private final int monster_type_set(final int which) {
		final int[][] shu = {
				{24, 16},
				{19, 21},
				{21, 17},
				{23, 20},
				{19, 21}};
		// Tasks are grouped in threes, from 4 to 6 as row 1 up to 13 to 15 as row 4. Every other
		// task uses row 0.
		int xia = 0;
		switch (task) {
			case 4:
			case 5:
			case 6:
				xia = 1;
				break;
			case 7:
			case 8:
			case 9:
				xia = 2;
				break;
			case 10:
			case 11:
			case 12:
				xia = 3;
				break;
			case 13:
			case 14:
			case 15:
				xia = 4;
				break;
			default:
				break;
		}
		return shu[xia][which];
	}
	private final void mood_add(final int bian, final int h, final int v) { // 感情状态压入堆栈
		for (int i = 0; i < 4; i++) {
			// Takes the first free slot. With all four slots in use the bubble is dropped and the
			// lock and state stay as they were.
			if (mood[i][0] == 0) {
				mood[i][0] = (byte) bian;
				mood[i][1] = (byte) h;
				mood[i][2] = (byte) v;
				b_walk_lock = true;
				state = enable = 0;
				break;
			}
		}
	}
	private final void mood_draw() {
		if (mood[0][0] == 0) {
			return;
		}
		int a = 0;
		int b = 0;
		for (int i = 0; i < 4; i++) {
			a = mood[i][1] * 16 - MAP_W + 240 + x_h;
			b = mood[i][2] * 16 - MAP_H + 320 + y_h;
			g.setClip(a, b, 16, 16);
			// The bubble kind picks a 16-pixel column of img_c[19]. Kind 3 shifts the image 32
			// pixels left.
			g.drawImage(img_c[19], a - mood[i][0] * 16 + 16, b, 0);
		}
	}
	private final void mood_run() {
		if (mood[0][0] != 0) {
			// Slots are kept packed from slot 0, which is why this loop and mood_draw's check of
			// slot 0 may stop at the first empty slot.
			for (int i = 0, j; i < 4 && mood[i][0] != 0; i++) {
				mood[i][3]++;
				// Each bubble lasts 10 ticks. The last occupied slot moves into the freed one, and
				// i-- reruns the moved entry so it still gets this tick.
				if (mood[i][3] == 10) {
					mood[i][3] = 0;
					mood[i][0] = 0;
					for (j = 3; j > i; j--) {
						if (mood[j][0] != 0) {
							for (int k = 0; k < 4; k++) {
								mood[i][k] = mood[j][k];
							}
							mood[j][0] = 0;
							mood[j][3] = 0;
							i--;
							break;
						}
					}
				}
			}
			// Once every bubble is gone, script state 4 resumes as 1, otherwise state 19 is set,
			// and walking is unlocked.
			if (mood[0][0] == 0) {
				if (script_state == 4) {
					script_state = 1;
				} else {
					enable = state = 19;
				}
				b_walk_lock = false;
			}
		}
	}
	private final boolean move_run(int x, int y, final int w, final int h, final int velo_h, final int velo_v) { // 地图移动
		// Blocking is tested only on the 16-pixel grid, so a step already under way always
		// finishes.
		if (x % 16 != 0 || y % 16 != 0) {
			return true;
		}
		if (x + velo_h < 0 || x + velo_h > MAP_W) {
			return false;
		}
		if (y + velo_v < 0 || y + velo_v > MAP_H) {
			return false;
		}
		y += velo_v;
		x += velo_h;
		y /= 16;
		x /= 16;
		// 至少检测一格
		for (int i = 0; x + i < MAP_W / 16; ) {
			if (mapData[y][x + i] >= block) {
				return false;
			}
			if (++i >= w / 16) {
				break;
			}
		}
		for (int i = 0; y + i < MAP_H / 16; ) {
			if (mapData[y + i][x] >= block) {
				return false;
			}
			if (++i >= h / 16) {
				break;
			}
		}
		return true;
	}
	private final void new_game_init() {
		next_map = 0x100000;
		MAP_H = 320;
		MAP_W = 320;
		role_attr = new int[3][20];
		for (int i = 0; i < 3; i++) {
			role_attr[i][14] = 0;
			role_attr[i][15] = 0; // 初期技能 0
		}
		role_upgrade_set(0, 0); // 初期化角色 0
		role_upgrade_set(1, 0); // 初期化角色 1
		role_upgrade_set(2, 0);
		enable = state = 19;
		role_attr[0][16] = 64;
		role_attr[0][17] = 96;
		role_attr[0][14] = 1;
		role_attr[0][15] = 1;
		role_attr[1][16] = 80;
		role_attr[1][17] = 96;
		role_attr[1][14] = 1;
		role_attr[1][15] = 1;
		role_attr[1][18] = 4;
		role_attr[1][19] = 1;
		role_attr[2][16] = 224;
		role_attr[2][17] = 144;
		equip_num = 0;
		for (int i = 0; i < role_equip.length; i++) {
			role_equip[i] = 0;
		}
		for (int i = 0; i < role_prop.length; i++) {
			role_prop[i] = 0;
		}
		prop_num = 1;
		role_prop[0] = 5;
		money = 100; // 初始金钱
		rate_enemy = 20;
		b_walk_lock = false;
		nextSubstring = true;
		b_key_confirm = true;
		b_key_enable = true;
		cartoon = 0; // 卡通状态
		driftwood_length = 0; // 漂流活动浮木
		b_drifting = false; // 漂流成功
		b_on_drift = false; // 在浮木上
		b_rollwood = false; // 滚木
		b_rolling = false; // 滚动中
		b_box = false; // 箱子
		// Only resets arrays allocated elsewhere, so they must exist before a new game.
		for (int i = 0; i < prop_tick.length; i++) {
			for (int j = 0; j < prop_tick[0].length; j++) {
				prop_tick[i][j] = false;
			}
		}
		for (int i = 0; i < door_tick.length; i++) {
			for (int j = 0; j < door_tick[0].length; j++) {
				door_tick[i][j] = false;
			}
		}
		for (int i = 0; i < driftwood_tick.length; i++) {
			for (int j = 0; j < driftwood_tick[0].length; j++) {
				driftwood_tick[i][j] = -1;
			}
		}
		// Lists are emptied by clearing only their first entry, because readers stop at the first
		// 0 (or -1 for talk_trigger).
		door[0][0] = 0;
		button[0][0] = 0;
		prop_trigger[0][0] = 0; // 宝箱装载数据初始无
		for (int i = 0; i < 5; i++) {
			num_npc[i][0] = 0;
		}
		talk_trigger[0][0] = -1;
		for (int i = 0; i < 4; i++) {
			vb[i] = false; // 重要对话触发标记
		}
		for (int i = 0; i < 4; i++) {
			mood[i][0] = 0; // 感情气泡
			mood[i][3] = 0;
		}
		skip_role_clear();
		script_index = 0;
		b_read_command = true;
		script_state = 1;
		b_draw_black = true;
		b_skip_free = false;
		box_tick[0] = -1;
		rollwood_tick[0] = -1;
		get_h(role_attr[0][16], role_attr[0][17]);
		get_current_screen(role_attr[0][16], role_attr[0][17]);
	}
	private final void no_data_draw() {
		// Sized for the five-character message plus 8 pixels of margin on each side.
		frame_draw(0, 0, FONT_W * 5 + 16, FONT_H + 16);
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffffff);
		g.drawString("没有记录！", 8, 8, 0);
	}
	private final void npc_draw() {
		if (num_npc[0][0] == 0) {
			return;
		}
		int a = 0;
		int b = 0;
		for (int i = 0; i < 5; i++) {
			if (num_npc[i][0] == 0) {
				break;
			}
			if (num_npc[i][5] == task) { // 按当前任务显示NPC
				a = num_npc[i][1] * 16 - MAP_W + 240;
				b = num_npc[i][2] * 16 - MAP_H + 320;
				switch (num_npc[i][0]) {
					case 1:
						g.setClip(0, 0, 240, 320);
						// Whole-image NPCs are drawn 8 pixels above their tile.
						g.drawImage(img_npc[i], a + x_h, b + y_h - 8, 0);
						break;
					case 2:
						img_frame_set(num_npc[i][3], num_npc[i][4]);
						// Centres the frame on the 16-pixel tile: a 24-wide frame moves 8 - 12 =
						// -4 pixels, plus the frame's own offset.
						a += 8 + x_h - num_frame[4] / 2 + num_frame[0];
						b += 8 + y_h - num_frame[5] / 2 + num_frame[1];
						g.setClip(a, b, num_frame[4], num_frame[5]);
						g.drawImage(img_npc[i], a - num_frame[2], b - num_frame[3], 0);
						break;
					default:
						break;
				}
			}
		}
	}
}
