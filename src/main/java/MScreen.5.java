import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class MScreen extends Canvas implements PlayerListener {

	private int curEndIndex = 0;
	private boolean b_drifting;
	private boolean b_on_drift;

	private int MAP_W, MAP_H;
	private byte[][] mapData;
	private int drift_dir;
	private int drift_no;
	// 关于在水面的状态
	private int block;

	private int[] num_equip;

	// 在任务系统当前任务
	public int task;
	private int equip_num;
	private int dim;
	private int dim_max;
	private int money;
	private int[][] num_fight_enemy;

	private int enable;

	private int[][] role_attr;
	private int[] role_equip;
	private boolean finishString;
	private int state, id, id_max;

	private int x_h, y_h;
	private int timer;
	private Image[] img_c;
	// 游戏内的漂浮物
	private int[][] driftwood;
	// 游戏内漂浮物数量
	private int driftwood_length;
	private Image[] img_driftwood;
	private int[][] driftwood_tick;
	Graphics g;

	private int id_rec;

	// 检查木头移动后所占的格子是否都在可漂流的水面上
	private final boolean drift_move_run(int x1_passenger, int y1_passenger, int x2_passenger, int y2_passenger,
			int x2_rate, int y2_rate) {
		// Positions off the grid are accepted without a check. Tiles are tested only when the
		// piece sits exactly on a 16 px boundary, which a 4 px step reaches every fourth step.
		if (x1_passenger % 16 != 0 || y1_passenger % 16 != 0) {
			return true;
		}
		if (x1_passenger + x2_rate < 0 || x1_passenger + x2_rate > MAP_W || y1_passenger + y2_rate < 0
				|| y1_passenger + y2_rate > MAP_H) {
			return false;
		}
		x1_passenger += x2_rate;
		y1_passenger += y2_rate;
		int x1_target = x1_passenger / 16;
		int y1_target = y1_passenger / 16;
		// Sizes become tile counts; a 32x16 piece spans 2 tiles across and 1 down. Each loop
		// checks at least one tile and stops after that many.
		x2_passenger /= 16;
		y2_passenger /= 16;

		for (int a_rate_vertival_i = 0; x1_target + a_rate_vertival_i < MAP_W / 16; a_rate_vertival_i++) {
			// Every covered tile must hold block or block + 1 to count as drift water.
			if (mapData[y1_passenger / 16][x1_target + a_rate_vertival_i] < block
					|| mapData[y1_passenger / 16][x1_target + a_rate_vertival_i] > block + 1) {
				return false;
			}
			if (a_rate_vertival_i + 1 >= x2_passenger) {
				break;
			}
		}
		for (int a_rate_horizontal_i = 0; y1_target + a_rate_horizontal_i < MAP_H / 16; a_rate_horizontal_i++) {
			if (mapData[y1_target + a_rate_horizontal_i][x1_passenger / 16] < block
					|| mapData[y1_target + a_rate_horizontal_i][x1_passenger / 16] > block + 1) {
				return false;
			}
			if (a_rate_horizontal_i + 1 >= y2_passenger) {
				break;
			}
		}
		return true;
	}

	// 浮在水面上的腕图层
	private final void driftwood_draw() {
		if (driftwood_length == 0) {
			return;
		}

		for (int i = 0; i < driftwood_length; i++) {
			int x_rate = driftwood[i][0] - MAP_W + 240 + x_h;
			int y_rate = driftwood[i][1] - MAP_H + 320 + y_h;
			// Field 4 picks the orientation: 0 clips a 30x15 frame and 1 a 15x30 frame. Field 5
			// picks one of three frames laid 15 px apart.
			g.setClip(x_rate, y_rate, 30 - driftwood[i][4] * 15, 15 + driftwood[i][4] * 15);
			g.drawImage(img_driftwood[driftwood[i][4]], x_rate - 15 * driftwood[i][5] * driftwood[i][4],
					y_rate - 15 * driftwood[i][5] * (1 - driftwood[i][4]), 0);
			// Drawing also advances the animation frame, cycling 0, 1, 2.
			driftwood[i][5] = (driftwood[i][5] + 1) % 3;
		}
	}

	private final void driftwood_free() {
		driftwood_length = 0;
	}

	private final void driftwood_init_set() {
		if (task > 3) {
			return;
		}
		int[][][] driftwood_org = { { { 80, 320, 32, 16, 0, 0 }, { 208, 272, 32, 16, 0, 2 } },

				{ { 112, 80, 16, 32, 1, 0 }, { 96, 176, 16, 32, 1, 1 }, { 144, 176, 16, 32, 1, 2 },
						{ 256, 144, 32, 16, 0, 0 }, { 288, 144, 32, 16, 0, 1 } },

				{ { 64, 144, 16, 32, 1, 0 }, { 96, 256, 16, 32, 1, 1 }, { 96, 320, 32, 16, 0, 0 },
						{ 176, 208, 32, 16, 0, 1 }, { 240, 304, 32, 16, 0, 2 }, { 240, 144, 32, 16, 0, 0 }, } };
		// task must be 1 to 3 here. The table literal is rebuilt on each call, so moving pieces
		// never changes the defaults.
		System.arraycopy(driftwood_org[task - 1], 0, driftwood, 0, driftwood_org[task - 1].length);
		driftwood_length = driftwood_org[task - 1].length;
		for (int i = 0; i < driftwood_length; i++) {
			// A -1 slot means no saved positions, so the loop stops there and the table defaults
			// stay.
			if (driftwood_tick[task - 1][i] == -1) {
				return;
			}
			// x is packed in the high 16 bits and y in the low 16; x 80, y 320 gives 5243200. y
			// must stay within 0 to 65535.
			driftwood[i][0] = driftwood_tick[task - 1][i] >> 16;
			driftwood[i][1] = driftwood_tick[task - 1][i] & 0xffff;
		}

	}

	private final void driftwood_run() {
		if (!b_drifting) {
			return;
		}
		boolean a_is_vertical = false;
		int x_temp = 0;
		int y_temp = 0;
		int drift_rate = 4;
		switch (drift_dir) {
		case 0:
			// Forward moves probe 20 px so the check lands in the next tile. The step actually
			// taken is x_temp % 16 or y_temp % 16: 4 here, and -4 for backward moves, since Java's
			// % keeps the sign.
			y_temp = 16 + drift_rate;
			a_is_vertical = true;
			break;
		case 1:
			x_temp = -drift_rate;
			a_is_vertical = false;
			break;
		case 2:
			y_temp = -drift_rate;
			a_is_vertical = true;
			break;
		case 3:
			x_temp = 16 + drift_rate;
			a_is_vertical = false;
			break;
		}
		// A piece may drift vertically only if it is wider than tall, and horizontally only if it
		// is taller than wide; any other move is refused at once.
		boolean a_b_is_valid = a_is_vertical == (driftwood[drift_no][2] > driftwood[drift_no][3]);
		if (a_b_is_valid) {
			a_b_is_valid = drift_move_run(driftwood[drift_no][0], driftwood[drift_no][1], driftwood[drift_no][2],
					driftwood[drift_no][3], x_temp, y_temp);
		}
		// Overlap with other pieces is tested only at grid positions, using the 4 px step rather
		// than the 20 px probe.
		if (a_b_is_valid && (driftwood[drift_no][0] % 16 == 0 && driftwood[drift_no][1] % 16 == 0)) {
			for (int i = 0; i < driftwood_length; i++) {
				if (i != drift_no && judge_in_rec(driftwood[drift_no][0] + x_temp % 16,
						driftwood[drift_no][1] + y_temp % 16, driftwood[i][0], driftwood[i][1], driftwood[drift_no][2],
						driftwood[drift_no][3], driftwood[i][2], driftwood[i][3])) {
					a_b_is_valid = false;
					break;
				}
			}
		}
		// A blocked move ends the drift and sets b_on_drift.
		if (!a_b_is_valid) {
			b_on_drift = true;
			b_drifting = false;
			return;
		}
		driftwood[drift_no][0] += x_temp % 16;
		driftwood[drift_no][1] += y_temp % 16;
		// The passenger moves by the same step, so it rides along with the piece.
		role_attr[0][16] += x_temp % 16;
		role_attr[0][17] += y_temp % 16;
	}

	private final void driftwood_save() {
		if (task > 3) {
			return;
		}
		for (int i = 0; i < driftwood_length; i++) {
			driftwood_tick[task - 1][i] = (driftwood[i][0] << 16) | (driftwood[i][1]);
		}
	}

	private final void enemy_data_set(int a_8_1, int a_8_2, int a_8_3) {
		// 第一个参数 x 第二个参数 y
		// 第三个参数 当前状态 第四个参数 id
		// 第五个参数 当前hp 第六个参数 满hp
		num_fight_enemy[0][0] = 20;
		num_fight_enemy[0][1] = 104;
		num_fight_enemy[0][2] = 0;
		num_fight_enemy[0][3] = a_8_1;
		num_fight_enemy[0][4] = monster_hp_set(a_8_1);
		num_fight_enemy[0][5] = num_fight_enemy[0][4];
		// 第二个怪物的是否存活状态

		num_fight_enemy[1][3] = a_8_2;
		num_fight_enemy[1][4] = 0;
		if (a_8_2 != -1) {
			num_fight_enemy[1][0] = 60;
			num_fight_enemy[1][1] = 96;
			num_fight_enemy[1][2] = 0;
			num_fight_enemy[1][4] = monster_hp_set(a_8_2);
			num_fight_enemy[1][5] = num_fight_enemy[1][4];
		}
		// 第三个怪物的是否存活状态

		num_fight_enemy[2][3] = a_8_3;
		num_fight_enemy[2][4] = 0;
		if (a_8_3 != -1) {
			num_fight_enemy[2][0] = 100;
			num_fight_enemy[2][1] = 88;
			num_fight_enemy[2][2] = 0;
			num_fight_enemy[2][4] = monster_hp_set(a_8_3);
			num_fight_enemy[2][5] = num_fight_enemy[2][4];
		}

		// Only tasks 4 to 9 shift all three enemies 16 px lower.
		if (task > 9 || task < 4) {
			return;
		}

		num_fight_enemy[0][1] += 16;
		num_fight_enemy[1][1] += 16;
		num_fight_enemy[2][1] += 16;
	}

	private final int enemy_magic_effect_set(int a_m_id, int a_int_i) {
		// 敌人属性的特效

		a_m_id -= 16;
		int[] num = { 21, 32, 40, 25, 23, 30, 27, 22, 20, 35 };
		return num[a_m_id];
	}

	private final int enemy_magic_range_set(int a_m_id) {
		// 单体作用还是全体作用

		int a_int_result = 0;
		// Id 16 falls through into 17, so both give 1; every other id gives 0.
		switch (a_m_id) {
		case 16:
			a_int_result = 1;
		case 17:
			a_int_result = 1;
			break;
		}

		return a_int_result;
	}

	private final int enemy_magic_rate_set(int a_magic_id, int a_magic_rate_i) {
		a_magic_id -= 16;
		// Valid ids are 16 to 25. Only ids 18 and 25 have a second entry, so index 1 is valid only
		// for them.
		int[][] num = { { 100 }, { 100 }, { 50, 100 }, { 100 }, { 100 }, { 100 }, { 100 }, { 100 }, { 100 },
				{ 50, 100 } };
		return num[a_magic_id][a_magic_rate_i];
	}

	private final int enemy_magic_set(int a_magic_id, int a_magic_id_i) {
		a_magic_id -= 16;
		int[][] num = { { 9 }, { 15 }, { 17, 16 }, { 9 }, { 4 }, { 4 }, { 13 }, { 3 }, { 9 }, { 17, 16 } };
		return num[a_magic_id][a_magic_id_i];
	}

	private final int equip_add_set(int a_8_3) {
		int temp[] = { 513, 514, 516, 518, 521, 526, 530, 532, 33621761, 33687298, 33752836, 33883909, 34080518,
				34211592, 769, 770, 772, 774, 776, 780, 783, 786, 788, 769, 770, 771, 773, 774, 776, 50988802, 769, 770,
				771, 773, 774, 776, 778 };
		return temp[a_8_3];
	}

	private final void equip_buy_info_run() {
		if (curEndIndex == 0) {
			// A quantity of 0 cancels and returns to the list with no message.
			if (dim == 0) {
				state = enable = 47;
				id = id_rec;
				dim = 0;
				return;
			}
			// The high 16 bits hold the item index and the low 16 the unit price. Price 200 with
			// dim 3 costs 600, and 1200 × 999 still fits in an int.
			int a_total_cast = ((num_equip[id_rec] & 0xffff) * dim);
			if (a_total_cast <= money) {
				// equip_num counts kinds owned, so it grows only when a count rises from zero.
				if (role_equip[num_equip[id_rec] >> 16] == 0) {
					equip_num++;
				}
				money -= a_total_cast;
				role_equip[num_equip[id_rec] >> 16] += dim;
				string_load("交易成功！");
			} else {
				string_load("银两不足！");
			}
			enable = 61;
		}
		// The message stays up in state 61 until dialog_run finishes; then the list resets to its
		// first entry.
		dialog_run();
		if (finishString) {
			finishString = false;
			state = enable = 47;
			id_rec = 0;
			id = 0;
			dim = 0;
		}

	}

	private final void equip_buy_init() {
		int a_equip_black_list = 0;
		int a_equip_id_rec = 0;
		int a_equip_id = 0;
		// Each task reads its own 4-bit field from equip_use_set; a zero field keeps the item out
		// of the shop.
		int a_int_interger = (4 - task + 17) * 4;
		for (int i = 0; i < 37; i++) {
			if(((equip_use_set(i)>>a_int_interger)&0xf)==0){
				continue;
			}
			num_equip[a_equip_id_rec++] = (i << 16) + equip_price_set(0, i);
		}
		// The -1 terminator is written only when fewer than 37 items are listed; id_max is -1 when
		// nothing is for sale.
		if (a_equip_id_rec < 37) {
			num_equip[a_equip_id_rec] = -1;
		}
		id = id_rec = 0;
		id_max = a_equip_id_rec - 1;
		dim = 0;
		dim_max = 999;
		state = enable = 47;

	}

	private final void equip_draw() {

		frame_draw(0, 0, 240, 320);
		if (equip_num == 0) {
			g.setClip(0, 0, 240, 320);
			g.setColor(0xffffff);
			// 若未装备装备
			g.drawString("没有装备！", 16, 16, 0);
			return;
		}
		frame_draw(0, 288, 240, 32);
		for (int i = 0; i < 8; i++) {
			// Pages hold 8 entries and stop at entry 37 or at the -1 terminator.
			if (id_rec / 8 * 8 + i == 37) {
				break;
			}
			if (num_equip[(id_rec / 8) * 8 + i] == -1) {
				break;
			}
			g.setClip(16, 16 + i * 20, 48, 12);
			g.drawImage(img_c[15], 16, 16 + i * 20 - num_equip[(id_rec / 8) * 8 + i] * 12, 0);
			number_draw(role_equip[num_equip[(id_rec / 8) * 8 + i]], 156, 20 + i * 20, 8, 8, 1, 1);
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0xd9a974);
		g.drawRect(14, 14 + id_rec % 8 * 20, 152, 16);
		g.drawImage(img_c[4], 8, 296, 0);
		number_draw(money, 156, 300, 8, 8, 1, 0);

		g.setClip(117, 284 + timer % 4, 6, 4);
		g.drawImage(img_c[3], 117 - (id / 32) * 6, 284 + timer % 4, 0);
		// The upper arrow shows only for ids 8 to 31.
		if (id <= 7 || id >= 32) {
			return;
		}
		g.setClip(117, 280 - timer % 4, 6, 4);
		g.drawImage(img_c[3], 111, 280 - timer % 4, 0);

	}

	private final void equip_info_draw() {
		equip_draw();
		info_string_load(equip_info_set(num_equip[id_rec]));
		info_word_draw();
	}

	private final String equip_info_set(int a_equip_id) {
		String[] a_equip_info = { "具有龙型雕刻的木剑。攻击力+1", "使用很厚青铜制成的剑。攻击力+2", "古代使用的经典铁制剑。攻击力+4",
				"使用万年玄冰所制成的剑。攻击力+6", "具有龙型雕刻的宝剑。攻击力+9", "在烈火中锻炼千年的剑。攻击力+14", "使用女娲补天余下的五色石制成的剑。攻击力+18",
				"古代神制造的一种威力无比的兵器。攻击力+20", "一种简易的木杖。攻击力+1,内力+1", "使用有魔力木料制成的法杖。攻击力+2,内力+2",
				"镶有水晶的魔杖。攻击力+3,内力+4", "镶有骨玉的魔杖。攻击力+5,内力+5", "会吸附灵魂的法杖。攻击力+8,内力+6",
				"被赋予神圣力量的法杖。攻击力+10，内力+8", "一种简易的布制长袍。防御力+1", "为士兵制造的很轻的皮革铠甲。防御力+2",
				"使用很多金属环扣成的铠甲。防御力+4", "使用有魔力布料制成的长袍。防御力+6", "使用爬行动物鳞片制成的铠甲。防御力+8",
				"使用很厚青铜制成的铠甲。防御力+12", "古代使用的经典铁制铠甲。防御力+15", "使用金丝制成的铠甲。防御力+18",
				"被赋予神圣力量的长袍。防御力+20", "使用皮革制成的帽子。防御力+1", "使用彩色羽毛装饰的一种帽子。防御力+2",
				"使用链条制造的小头巾。防御力+3", "使用很厚青铜制成的头盔。防御力+5", "古代使用的经典铁制头盔。防御力+6",
				"使用金丝制成的头盔。防御力+8", "具有不可思议力量的头饰。防御力+10，内力+2", "一种很轻的布制鞋子。防御力+1",
				"使用皮革制成的鞋子。防御力+2", "为战斗而特制的靴子。防御力+3", "使用很厚青铜制成的靴子。防御力+5",
				"古代使用的经典铁制靴子。防御力+6", "使用金丝制成的靴子。防御力+8", "被赋予神圣力量的靴子。防御力+10" };
		return a_equip_info[a_equip_id];
	}

	private final String equip_name_set(int a_equip_id) {
		String[] a_equip_name = { "木剑", "铜剑", "铁剑", "玄冰剑", "神龙剑", "火焰剑", "五色剑", "上古神器", "法杖", "魔杖",
				"水晶魔杖", "骨玉权杖", "嗜魂法杖", "圣杖", "长袍", "皮铠", "锁链甲", "魔法袍", "鳞甲", "铜铠", "铁铠", "金丝宝甲",
				"圣袍", "皮帽", "羽毛帽", "链条头巾", "铜盔", "铁盔", "金丝宝盔", "日月头饰", "布鞋", "皮鞋", "战靴", "铜靴",
				"铁靴", "金丝宝靴", "圣靴" };
		return a_equip_name[a_equip_id];
	}

	private final int equip_price_set(int a_price_id, int a_equip_id) {
		// The second column is 70% of the first, so 60 gives 42. Rows whose first column is 0
		// carry 999 or 499 instead.
		int[][] a_total_id = { { 60, 42 }, { 100, 70 }, { 200, 140 }, { 420, 294 }, { 700, 490 }, { 900, 630 },
				{ 1200, 840 }, { 0, 999 }, { 100, 70 }, { 180, 126 }, { 400, 280 }, { 600, 420 }, { 900, 630 },
				{ 0, 999 }, { 60, 42 }, { 100, 70 }, { 160, 112 }, { 260, 182 }, { 400, 280 }, { 500, 350 },
				{ 600, 420 }, { 800, 560 }, { 0, 999 }, { 40, 28 }, { 80, 56 }, { 140, 98 }, { 220, 154 },
				{ 320, 224 }, { 460, 322 }, { 0, 499 }, { 40, 28 }, { 80, 56 }, { 140, 98 }, { 220, 154 },
				{ 320, 224 }, { 460, 322 }, { 0, 499 }, };
		return a_total_id[a_equip_id][a_price_id];
	}

}
