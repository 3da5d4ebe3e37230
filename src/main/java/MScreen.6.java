import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class MScreen extends Canvas implements PlayerListener
{
	Graphics g;
	public boolean exitapp;
	public boolean b_sound;
	public int task;

	private int FadeColor;
	private int FadeAlpha;
	private int m_ScreenFade;
	private int ani_sc_index;
	private int MAP_W;
	private int MAP_H;
	private int action;
	private int active;
	private boolean b_at_enemy;
	private boolean b_cant_escape;
	private boolean b_key_confirm;
	private int block;
	private int curEndIndex;
	private int dim;
	private int enable;
	private int equip_num;
	private int equip_who;
	private int fight_exp;
	private int fight_money;
	private boolean finishString;
	private int id_rec;
	private int id;
	private int id_max;
	private int cartoon;
	private byte[][] talk_trigger;	//位置触发,对话触发
	private int state;
	private int screen;
	private int script_state;
	private int step;
	private int money;
	private int old_x;
	private int old_y;
	private int[] result;
	private Image img_bg;
	private Image[] img_c;
	private Image img_f[];
	private Image[] img_fight;
	private int[] num_equip;
	private int[] num_frame;
	private int[][] magic_attr;
	private int[][] num_fight_action;
	private int[][] num_fight_enemy;
	private int[][] num_fight_role;
	private int[][] role_attr;
	private int[] role_equip;
	/**
	 * Equips the id_rec-th owned item on role equip_who, swapping out whatever sits in that item's
	 * slot and returning it to the bag.
	 */
	private final void equip_run()
	{
		int i=0, j=0, k=0;
		int use = 0;
		int tmp = 0;
		// id_rec counts only owned kinds, so walk the 37 slots and count nonzero ones. If none
		// matches, tmp stays 0.
		for(i=0; i<37; i++)
			if(role_equip[i] != 0)
			{
				if(k == id_rec)
				{
					tmp = i;
					break;
				}
				k++;
			}
		use = equip_use_set(tmp);
		// Minus binds tighter than shift, so role 0 reads bits 28-31, role 1 bits 24-27 and role 2
		// bits 20-23. Only a nibble of exactly 1 lets the role use the item.
		if(((use >> 28 - equip_who * 4) & 0xf) != 1)
		{
			state = 34;
			enable = state;
			return;
		}
		// The low nibble of use is the role_attr index holding the equipped item; -1 there means
		// the slot is empty.
		j = role_attr[equip_who][use & 0xf];
		if(j != -1)
		{
			// Packed bonus: byte 0 is the amount, byte 1 the attribute index, byte 2 a second
			// amount and byte 3 its attribute index. A second amount of 0 is skipped.
			k = equip_add_set(j);
			i = (k >> 8) & 0xff;
			role_attr[equip_who][i] -= k & 0xff;
			if(((k >> 16) & 0xff) > 0)
				role_attr[equip_who][k >> 24 & 0xff] -= (k >> 16) & 0xff;
		}
		i = tmp;
		k = equip_add_set(i);
		role_attr[equip_who][k >> 8 & 0xff] += k & 0xff;
		if((k >> 16 & 0xff) > 0)
			role_attr[equip_who][k >> 24 & 0xff] += k >> 16 & 0xff;
		// Cap attribute 1 at attribute 7 only after both bonuses are applied, since removing the
		// old item may lower 7.
		role_attr[equip_who][1] = role_attr[equip_who][1] > role_attr[equip_who][7] ? role_attr[equip_who][7] : role_attr[equip_who][1];
		if(j != -1)
		{
			// equip_num counts distinct owned kinds, so it changes only when a count moves between
			// 0 and 1.
			if(role_equip[j] == 0)
				equip_num++;
			role_equip[j]++;
		}
		role_equip[tmp]--;
		if(role_equip[tmp] == 0)
			equip_num--;
		role_attr[equip_who][use & 0xf] = i;
		state = 23;
		enable = state;
		num_equip_init();
		id = 0;
		id_max = equip_num - 1;
		id_rec = 0;
	}
	private final void equip_sale_info_run()
	{
		if(curEndIndex == 0)
		{
			// A quantity of 0 backs out to the list without a sale.
			if(dim == 0)
			{
				state = 50;
				enable = state;
				id = id_rec;
				dim = 0;
				return;
			}
			// Each entry packs the item index in the high 16 bits and the unit price in the low
			// 16. For example, dim 3 at price 20 adds 60.
			money += dim * (num_equip[id_rec] & 0xffff);
			role_equip[num_equip[id_rec] >> 16] -= dim;
			if(role_equip[num_equip[id_rec] >> 16] == 0)
				equip_num--;
			string_load("交易成功！");
			enable = 61;
		}
		dialog_run();
		if(finishString)
		{
			finishString = false;
			equip_sale_init();
		}
	}
	private final void equip_sale_init()
	{
		// With nothing owned the list is not built and confirm is cleared.
		if(equip_num == 0)
		{
			b_key_confirm = false;
			state = 50;
			enable = 50;
			return;
		}
		int i = 0, j = 0;
		for(j=0; j<37; j++)
		{
			if(role_equip[j] == 0)
				continue;
			num_equip[i++] = (j << 16) + equip_price_set(1, j);
		}
		// A -1 entry marks the end of a list shorter than 37 entries.
		if(i < 37)
			num_equip[i] = -1;
		id_rec = 0;
		id = 0;
		id_max = i - 1;
		dim = 0;
		state = 50;
		enable = 50;
	}
	private final void equip_trade_count_draw()
	{
		equip_trade_draw();
		info_string_load(equip_info_set(num_equip[id_rec] >> 16));
		info_word_draw();
		trade_count_draw();
	}
	private final void equip_trade_draw()
	{
		int i=0;
		frame_draw(0, 0, 240, 320);
		if(state == 50 && equip_num == 0)
		{
			g.setClip(0, 0, 240, 320);
			g.setColor(0xffffff);
			g.drawString("没有装备！", 16, 16, 0);
			return;
		}
		frame_draw(0, 288, 240, 32);
		// Shows pages of 8 rows. For example, id_rec 13 shows entries 8-15 and highlights row 13 %
		// 8 = 5.
		for(i=0; i<8; i++)
		{
			if(id_rec / 8 * 8 + i >= 37 || num_equip[id_rec / 8 * 8 + i] == -1)
				break;
			g.setClip(16, 16 + i * 20, 48, 12);
			// The icon strip has 12-pixel rows, so shifting it up by item index times 12 shows
			// that item's row in the clip.
			g.drawImage(img_c[15], 16, 16 + i * 20 - (num_equip[id_rec / 8 * 8 + i] >> 16) * 12, 0);
			number_draw(num_equip[id_rec / 8 * 8 + i] & 0xffff, 156, 20 + i * 20, 8, 8, 1, 1);
			g.setClip(64, 14 + i * 20, 16, 16);
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0xd9a974);
		g.drawRect(14, 14 + id_rec % 8 * 20, 152, 16);
		g.drawImage(img_c[4], 8, 296, 0);
		number_draw(money, 156, 300, 8, 8, 1, 0);
	}
	private final void equip_trade_info_draw()
	{
		dialog_draw();
		g.setClip(0, 0, 240, 320);
		g.drawImage(img_f[8], 3, 290, 0);
	}
	/**
	 * Index 0-36, one entry per equipment kind. Each value packs per-role usability nibbles and
	 * the slot index read by equip_run.
	 */
	private final int equip_use_set(int index)
	{
		return (new int[] {
			268505372, 268505372, 268505372, 269488412, 268439836, 269484316, 269484060, 268435468,
			17895708, 17895708, 17830172, 17826076, 17825820, 17825804, 286331163, 286331163,
			268505371, 17830171, 286265627, 268435739, 268435739, 286261275, 286261259, 286331162,
			17895706, 286265626, 268435738, 268435738, 286261274, 17825802, 286331165, 286331165,
			286331165, 268435741, 268435741, 286261277, 286261261
		})[index];
	}
	private final void escape_failure_draw()
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0xff0000);
		g.drawString("逃跑失败！", 0, 247, 0);
	}
	private final void escape_ok_draw()
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffff);
		g.drawString("逃跑成功！", 0, 247, 0);
	}
	public final void exitapp()
	{
		exitapp = true;
	}
	private final void fade_in_init()
	{
		// The top byte is the fade level, 0-15; the low 24 bits are the color.
		m_ScreenFade = 0x0f000000;
		FadeColor = m_ScreenFade & 0xffffff;
		FadeAlpha = m_ScreenFade >> 24;
	}
	private final void fade_in_out_draw()
	{
		int i = m_ScreenFade >> 24 & 0xff;
		if(i > 0)
			SemiTransparent(0, 0, 240, 320, (m_ScreenFade & 0xffffff) | 0xff000000, i); //淡入淡出图片
	}
	/**
	 * One fade out and back in takes 14 calls. The 14th call returns true and resets cartoon to 0.
	 */
	private final boolean fade_in_out_run()
	{
		if(cartoon == 0)
			fade_out_init();
		else if(cartoon == 7)
			fade_in_init();
		cartoon++;
		if(cartoon < 7)
			fade_out_run();
		else if(cartoon < 14)
			fade_in_run();
		else
		{
			cartoon = 0;
			return true;
		}
		return false;
	}
	private final boolean fade_in_run()
	{
		m_ScreenFade = FadeAlpha << 24 | FadeColor;
		FadeAlpha -= 2;
		if(FadeAlpha < 1)
			return true;
		else
			return false;
	}
	private final void fade_out_init()
	{
		m_ScreenFade = 0;
		FadeColor = 0;
		FadeAlpha = 0;
	}
	private final boolean fade_out_run()
	{
		m_ScreenFade = FadeAlpha << 24 | FadeColor;
		FadeAlpha += 2;
		if(FadeAlpha > 15)
			return true;
		else
			return false;
	}
	private final void fenghuang_init()
	{
		byte[][] trigger_data =
		{
			{  8 , 4 , 14, 0 , 44 ,},
			{  7 , 12, 14, 1 , 35 ,},
			{  6 , 4 , 5 , 2 , 53 ,},
			{  1 , 8 , 5 , 16, 19 ,},
			{  5 , 13, 5 , 17, 19 ,},
			{  4 , 2 , 15, 18, 106,},
			{  -1, 0 , 0 , 0 , 0  ,},
		};
		MAP_H = 320;
		MAP_W = 320;
		read_res_bag("map");			//3背景图片
		img_bg = get_image(3);
		free_bag_data();

		block = 9;
		System.arraycopy(trigger_data, 0, talk_trigger, 0, trigger_data.length);
	}
	private final void fight_2_game_run()
	{
		process_set(3, 4);
		state = 0x13;
		enable = state;
		old_x = role_attr[0][16];
		old_y = role_attr[0][17];
		step = 0;
		b_cant_escape = false;
		for(int i=0; i<3; i++)
			if(role_attr[i][15] != 0 && role_attr[i][0] == 0)
				role_attr[i][0] = 1;  //在场且生命为0者生命为1
		fight_money = 0;
		fight_exp = 0;
		b_at_enemy = false;
		if(script_state == 4)
			script_state = 1;
		if(b_sound)
		{
			stop_sound();
			play_sound("/res/bg.mid", -1);
		}
	}
	private final void fight_2_menu_run()
	{
		screen = 2;
		common_res_free();
		process_set(2, 4);
		fight_money = 0;
		fight_exp = 0;
		b_at_enemy = false;
		b_cant_escape = false;
		if(b_sound)
		{
			stop_sound();
			play_sound("/res/bg.mid", -1);
		}
	}
	private final void fight_attack_draw()
	{
		if(cartoon == 0)
			if(animation_draw())
				cartoon++;
	}
	private final void fight_attack_run()
	{
		if(cartoon == 1)
		{
			cartoon = 0;
			ani_sc_index = 0;
			state = 0x18;
			enable = state;
			fight_result_run();
		}
	}
	private final void fight_cant_use_magic_draw()
	{
		if_draw();
		frame_draw(88, 146, 64, 28);
		g.setClip(0, 0, 240, 320);
		g.drawImage(img_c[11], 96, 154, 0);
	}
	private final void fight_cant_use_prop_draw()
	{
		prop_draw();
		frame_draw(88, 146, 64, 28);
		g.setClip(0, 0, 240, 320);
		g.drawImage(img_c[11], 96, 154, 0);
	}
	private final void fight_data_init(int enemy0, int enemy1, int enemy2)
	{
		if(b_sound)
		{
			stop_sound();
			play_sound("/res/fbg.mid", -1);
		}
		// enemy0 of -1 means a random encounter. Any given enemy makes the fight fixed and
		// unescapable.
		int rand = get_random_number(8, System.currentTimeMillis() * 1000); //对方id个数
		if(enemy0 == -1)
		{
			int count = monster_count_set(rand / 3);
			for(int i=0; i<count; i++) //对方id个数
			{
				int num = get_random_number(5, System.currentTimeMillis() * 1000); //随机取各个id的id
				if(i == 0)
					enemy0 = monster_type_set(num / 3);
				else if(i == 1)
					enemy1 = monster_type_set(num / 3);
				else if(i == 2)
					enemy2 = monster_type_set(num / 3);
			}
		}
		else
			b_cant_escape = true;
		enemy_data_set(enemy0, enemy1, enemy2); //敌人数据初始化
		role_data_set(); //角色数据初始化
		state = 0;
		enable = state;
		b_at_enemy = false;
		cartoon = 0;
	}
	private final void fight_draw()
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// Everything draws 50 pixels lower. Overlays in full-screen coordinates translate back by
		// -50 and must restore it.
		g.translate(0, 50);
		g.drawImage(img_fight[26], 0, 48, 0);
		fight_monster_draw();
		fight_effect_before_draw();
		fight_role_draw();
		fight_effect_after_draw();
		g.translate(0, -50);
	}
	private final void fight_effect_after_draw()
	{
		switch(state)
		{
		case 1:
			sel_menu_draw();
			break;
		case 3:
			g.translate(0, -50);
			sel_magic_draw();
			g.translate(0, 50);
			break;
		case 4:
			g.translate(0, -50);
			sel_prop_draw();
			g.translate(0, 50);
			break;
		case 21:
		case 7:
			// This test is the exact negation of the one in fight_effect_before_draw, so each
			// magic is drawn once, either in front of or behind the roles.
			if(b_at_enemy ||
				magic_attr[active][0] == 5 ||
				magic_attr[active][0] == 8 ||
				magic_attr[active][0] == 11 ||
				magic_attr[active][0] == 14)
				fight_magic_draw();
			break;
		case 8:
			fight_prop_draw();
			break;
		case 11:
			g.translate(0, -50);
			fight_cant_use_prop_draw();
			g.translate(0, 50);
			break;
		case 12:
			g.translate(0, -50);
			fight_cant_use_magic_draw();
			g.translate(0, 50);
			break;
		case 13:
		case 15:
			g.translate(0, -50);
			use_or_info_draw();
			g.translate(0, 50);
			break;
		case 14:
			g.translate(0, -50);
			if_info_draw();
			g.translate(0, 50);
			break;
		case 16:
			g.translate(0, -50);
			prop_info_draw();
			g.translate(0, 50);
			break;
		case 22:
			escape_ok_draw();
			break;
		case 23:
			escape_failure_draw();
			break;
		case 24:
			fight_result_draw();
			break;
		case 26:
			g.translate(0, -50);
			fight_gameover_draw();
			g.translate(0, 50);
			break;
		case 27:
			g.translate(0, -50);
			success_draw();
			g.translate(0, 50);
			break;
		case 0:
		case 2:
		case 5:
		case 6:
		case 9:
		case 10:
		case 17:
		case 18:
		case 19:
		case 20:
		case 25:
		}
	}
	private final void fight_effect_before_draw()
	{
		switch(state)
		{
		case 2:
			sel_hit_target_draw();
			break;
		case 6:
			fight_attack_draw();
			break;
		case 7:
			if(!b_at_enemy &&
				magic_attr[active][0] != 5 &&
				magic_attr[active][0] != 8 &&
				magic_attr[active][0] != 11 &&
				magic_attr[active][0] != 14)
				fight_magic_draw();
			break;
		case 9:
			sel_magic_hit_draw();
			break;
		case 10:
			sel_prop_hit_draw();
			break;
		case 0:
		case 1:
		case 3:
		case 4:
		case 5:
		case 8:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		}
	}
	/**
	 * cartoon steps: the run sets a script at 0 and 2, the draw moves 1→2 and 3→4 when its
	 * animation ends, and 4 goes to the result state 24.
	 */
	private final void fight_enemy_magic_run()
	{
		if(cartoon == 0)
		{
			cartoon++;
			ani_sc_index = 0;
			animation_script_set(2);
		}
		else if(cartoon == 2)
		{
			cartoon++;
			ani_sc_index = 0;
			animation_script_set(magic_attr[active][0]);
		}
		else if(cartoon == 4)
		{
			cartoon = 0;
			ani_sc_index = 0;
			state = 0x18;
			enable = state;
			fight_result_run();
		}
	}
	private final void fight_escape_run()
	{
		// 22 and 23 match the escape success and failure cases in fight_effect_after_draw.
		if(get_random_number(100, System.currentTimeMillis()) < 50)
		{
			state = 0x16;
			enable = state;
		}
		else
		{
			state = 0x17;
			enable = state;
		}
	}
	private final void fight_gameover_draw()
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(img_fight[10], 0x9e, 0xe0, 0);
		g.setColor(0xff0000);
		g.drawString("胜败乃兵家常事，", 0, 230, 0);
		g.drawString("请大侠重新来过！", 0, 247, 0);
	}
	private final void fight_magic_draw()
	{
		if(cartoon == 1)
		{
			if(animation_draw())
				cartoon++;
		}
		else if(cartoon == 3)
			if(animation_draw())
				cartoon = 4;
	}
	private final void fight_magic_run()
	{
		if(cartoon == 0)
		{
			cartoon++;
			ani_sc_index = 0;
			animation_script_set(1);
		}
		else if(cartoon == 2)
		{
			cartoon++;
			ani_sc_index = 0;
			animation_script_set(num_fight_action[active][2]);
		}
		else if(cartoon == 4)
		{
			cartoon = 0;
			ani_sc_index = 0;
			state = 0x18;
			enable = state;
			fight_result_run();
		}
	}
	private final void fight_menu_id_round()
	{
		// Maps action codes to menu rows: 1→0, 2→1, 5→2, 6→3. Other codes leave id unchanged.
		if(action == 1)
			id = 0;
		else if(action == 6)
			id = 3;
		else if(action == 2)
			id = 1;
		else if(action == 5)
			id = 2;
	}
	private final byte fight_money_set(int level)
	{
		// Valid levels are 0x10-0x19; any other level indexes outside the table and throws.
		level -= 0x10;
		return (new byte[]
		{
			 8,  24,  40,  14,  12,  20,  16,  10,   6,   0,
		})[level];
	}
	private final void fight_monster_draw()
	{
		int farm = 0;
		int wheat = 0;
		for(int i=0; i<3; i++)
			if(num_fight_enemy[i][3] != -1 && num_fight_enemy[i][4] >= 1 && num_fight_enemy[i][2] != -1)
			{
				img_frame_set(num_fight_enemy[i][3], num_fight_enemy[i][2]);
				// Centers the frame on the enemy point: x minus half the frame width plus the
				// frame offset.
				farm = num_fight_enemy[i][0] - num_frame[4] / 2 + num_frame[0];
				wheat = num_fight_enemy[i][1] - num_frame[5] / 2 + num_frame[1];
				g.setClip(farm, wheat, num_frame[4], num_frame[5]);
				g.drawImage(img_fight[num_fight_enemy[i][3]], farm - num_frame[2], wheat - num_frame[3], 0);
				attr_frame_draw(num_fight_enemy[i][0] - 12, wheat - 6, 0, num_fight_enemy[i][4], num_fight_enemy[i][5], 24, 6);
			}
	}
	private final void fight_number_draw(int value, int x, int y, int sign)
	{
		int width = 6;
		int height = 5;
		int gap = 1;
		int digit = 0;
		// Draws digits right to left, 7 pixels apart. Value 123 at x 100 puts 3 at 100, 2 at 93, 1
		// at 86 and the sign at 79. A value of 0 still draws one digit. Callers pass non-negative
		// values.
		do
		{
			g.setClip(x - digit * (width + gap), y, width, height);
			g.drawImage(img_fight[8], x - (value % 10) * width - digit * (width + gap), y, 0);
			digit++;
			value /= 10;
		}
		while(value != 0);
		// Sign glyphs sit after the ten digits, at columns 11 and 10.
		if(sign == 2)
		{
			g.setClip(x - digit * (width + gap), y, width, height);
			g.drawImage(img_fight[8], x - width * 11 - digit * (width + gap), y, 0);
		}
		else if(sign == 1)
		{
			g.setClip(x - digit * (width + gap), y, width, height);
			g.drawImage(img_fight[8], x - width * 10 - digit * (width + gap), y, 0);
		}
	}
	private final void fight_prop_draw()
	{
		if(animation_draw())
			cartoon++;
	}
	private final void fight_prop_run()
	{
		if(cartoon == 1)
		{
			cartoon = 0;
			ani_sc_index = 0;
			state = 0x18;
			enable = state;
			fight_result_run();
		}
	}
	private final void fight_res_free()
	{
		// Clears slots 0-26.
		for(int i=0; i<27; i++)
			img_fight[i] = null;
	}
	private final void fight_res_init()
	{
		read_res_bag("pk");
		for(int i=0; i<16; i++)
			img_fight[i] = get_image(i);
		// Stops at the first empty enemy slot.
		for(int j=0; j<3; j++)
		{
			if(num_fight_enemy[j][3] == -1)
				break;
			img_fight[num_fight_enemy[j][3]] = get_image(num_fight_enemy[j][3]);
		}
		// Tasks 4-9 use image 27 as the background; all others use 26.
		img_fight[26] = task > 3 && task < 10 ? get_image(27) : get_image(26);
		free_bag_data();
	}
	private final void fight_result_draw()
	{
		// Positive results get sign 2 and others sign 1; the value drawn is always the magnitude.
		int sign = result[2] > 0 ? 2 : 1;
		int value = result[2] > 0 ? result[2] : -result[2];
		if(num_fight_action[active][0] == 6 || num_fight_action[active][0] == 8)
			fight_number_draw(value, result[0], result[1], sign);
		else if(num_fight_action[active][0] == 7)
			if(magic_attr[active][1] == 1)
			{
				if(b_at_enemy)
					for(int i=0; i<3; i++)
					{
						if(role_attr[i][0] >= 1 && role_attr[i][15] != 0)
							fight_number_draw(value, num_fight_role[i][0], result[1], sign);
					}
				else if(magic_attr[active][2] == 0)
				{
					for(int j=0; j<3; j++)
						if(num_fight_enemy[j][4] >= 1)
							fight_number_draw(value, num_fight_enemy[j][0], result[1], sign);
				}
				else
					for(int j=0; j<3; j++)
					{
						if(role_attr[j][0] >= 1 && role_attr[j][15] != 0)
							fight_number_draw(value, num_fight_role[j][0], result[1], sign);
					}
			}
			else
				fight_number_draw(value, result[0], result[1], sign);
	}
}
