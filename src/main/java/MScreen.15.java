import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MScreen extends Canvas implements PlayerListener {
    private int FONT_H;
    private int MAP_H;
    private int MAP_W;
    private int action;
    private int active;
    private int ani_sc_index;
    private boolean b_at_enemy;
    private boolean b_box;
    private boolean b_rollwood;
    public boolean b_sound;
    private int block;
    private int[][] box;
    private int cartoon;
    private int cur_talk_figure;
    private int dim;
    private int enable;
    private int fight_exp;
    private int fight_money;
    private boolean finishString;
    Graphics g;
    private int id;
    private Image img_bg;
    private Image img_box;
    private Image[] img_c;
    private Image[] img_driftwood;
    private Image[] img_f;
    private Image[] img_fight;
    private Image[] img_m;
    private Image img_prop_box;
    private Image[] img_rollwood;
    private int keyCode;
    private int[][] magic_attr;
    private int money;
    private int[][] num_fight_action;
    private int[][] num_fight_enemy;
    public Player p;
    private int prop_num;
    private int[][] role_attr;
    private boolean role_b_walking;
    private int[] role_prop;
    private int[][] rollwood;
    public boolean running;
    private int screen;
    private int script_state;
    private boolean[] skip_role;
    private int state;
    private int state_rec;
    private String string;
    private int stringLength;
    private byte[][] talk_trigger;
    public int task;
    private int timer;
    private byte[][] trigger;
    private int upgrade_role;

    private final void select_role_draw() {
        frame_draw(0, 0, 240, 320);
        // Two roles fit on one page of 95-pixel rows, so ids 0 and 1 give an offset of 0 and ids 2
        // and 3 give 2*95 = 190.
        int yn=id/2;
		yn=yn*2*95;
		// Rows are drawn only until the first slot whose role_attr[i][0] or role_attr[i][15] is 0,
		// so any later slots are not shown.
		for (int i = 0; i < 3 && role_attr[i][0]!=0&&role_attr[i][15]!=0; i++) {		
			g.setClip(10, 20+i*95-yn, 32, 32);
			g.drawImage(img_c[2], 10-i*32, 20+i*95-yn, 0);
			for (int j = 0; j < 2; j++) 
				{
				g.setClip(10, 60+j*16+i*95-yn, 24, 12);
				// The clip shows one 12-pixel row of the icon strip. Shifting by j*12 picks the
				// j-th row: for j = 1 the image is drawn at 64 while the clip starts at 76.
				g.drawImage(img_c[13], 10, 60+j*16-j*12+i*95-yn, 0);
				}

			attr_frame_draw(44, 64+i*95-yn, 0, role_attr[i][0], role_attr[i][6], 50, 8);
			number_draw(role_attr[i][0], 120, 64+i*95-yn, 8, 8, 1, 2);
			number_draw(role_attr[i][6], 156, 64+i*95-yn, 8, 8, 1, 0);
			attr_frame_draw(44, 80+i*95-yn, 1, role_attr[i][1], role_attr[i][7], 50, 8);
			number_draw(role_attr[i][1], 120, 80+i*95-yn, 8, 8, 1, 2);
			number_draw(role_attr[i][7], 156, 80+i*95-yn, 8, 8, 1, 0);
		}

        g.setClip(0, 0, 240, 320);
        g.setColor(0xd9a974);
        g.drawRect(8, 18 + id%2 * 95, 158, 72);
        g.setClip(117, 308+timer%4, 6, 4);
        // id/8 is 0 for ids below 8, so the arrow uses the first 6-pixel column while timer%4
        // makes it bob.
        g.drawImage(img_c[3], 117-id/8*6, 308+timer%4, 0);
    }

    private final void set_role_down() {
        role_b_walking = true;
        role_attr[0][17] += 4;
        // Starts on the second frame of the direction block (1, 5, 9 or 13) and sets the facing
        // that talk_trigger_test reads in role_attr[0][19].
        role_attr[0][18] = 1;
        role_attr[0][19] = 0;
    }

    private final void set_role_left() {
        role_b_walking = true;
        role_attr[0][16] -= 4;
        role_attr[0][18] = 5;
        role_attr[0][19] = 1;
    }

    private final void set_role_right() {
        role_b_walking = true;
        role_attr[0][16] += 4;
        role_attr[0][18] = 13;
        role_attr[0][19] = 3;
    }

    private final void set_role_up() {
        role_b_walking = true;
        role_attr[0][17] -= 4;
        role_attr[0][18] = 9;
        role_attr[0][19] = 2;
    }

    private final void shanggu_0_init() {
        MAP_W = MAP_H = 400;
        // Every get_image call sits between read_res_bag and free_bag_data. MAP_W and MAP_H must
        // be set, because position maths subtracts the 240x320 screen from them.
        read_res_bag("map");
        img_bg = get_image(1);
        img_rollwood[0] = get_image(6);
        img_rollwood[1] = get_image(7);
        img_prop_box = get_image(9);
        free_bag_data();
        block = 8;
        b_rollwood = true;
        // Each row has six values. The 16x48 pieces carry 1 in column 4 and the 48x16 pieces carry
        // 0.
        rollwood = new int[][]{
                {64, 176, 16, 48, 1, 0},
                {224, 48, 16,48, 1, 0},
                {320, 80,48, 16, 0, 0}
        };
    }
   private final void shanggu_1_init() {
        MAP_W = MAP_H = 400;
        read_res_bag("map");
        img_bg = get_image(1);
        img_rollwood[0] = get_image(6);
        img_rollwood[1] = get_image(7);
        img_prop_box = get_image(9);
        free_bag_data();
        block = 8;
        b_rollwood = true;
        rollwood = new int[][]{
                {256, 96, 16, 48, 1, 0},
                {208, 160, 48,16, 0, 0},  
				{320, 96,48, 16, 0, 0}
        };
    }
	
	private final void shanggu_2_init() {
        MAP_W = MAP_H = 400;
        read_res_bag("map");
        img_bg = get_image(1);
        img_rollwood[0] = get_image(6);
        img_rollwood[1] = get_image(7);
        img_prop_box = get_image(9);
        free_bag_data();
        block = 8;
        b_rollwood = true;
        rollwood = new int[][]{
                {288, 48, 16, 48, 1, 0},
                {160, 128, 16, 48, 1, 0},
				{240, 288, 16, 48, 1, 0},
                {144, 320, 16, 48, 1, 0},
				{128, 112,48, 16, 0, 0},
                {256, 112, 48,16, 0, 0},
				{224, 160, 48, 16, 0, 0},
                {192, 304,48, 16,0, 0}
        };
    }

   



   
    protected void showNotify() {
        if (b_sound) {
            // Restarts the looping background music for the current screen whenever the canvas is
            // shown again: map screens 2 and 3, fight screen 4.
            switch (screen) {
                case 3:
                case 2:
                    play_sound("/res/bg.mid", -1);
                    break;
                case 4:
                    play_sound("/res/fbg.mid", -1);
                    break;
            }
        }
    }

    private final void skip_role_clear() {
        for (int i = 0; i < 3; i++)
            skip_role[i] = false;
    }


    private final void sound_set_draw() {
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_m[4], 94, 240, 0);
        g.fillRect(103, 266 + id * 17, 3, 3);
    }



	private final void state_draw() {
        frame_draw(0, 0, 240, 320);
        head_draw();//画头像
        g.setClip(65, 30, 100, 12);
        g.drawImage(img_c[12], 65, 30-dim*12, 0);
        g.drawImage(img_c[8], 108, 30, 0);
        number_draw(role_attr[dim][9]+11, 146, 34, 8, 8, 0, 0);
        for (int i = 0; i < 9; i++) {
            g.setClip(10, 48 + i * 16, 24, 12);			
            g.drawImage(img_c[13], 10, 48 + i * 16-i*12, 0);
        }

        attr_frame_draw(44, 52, 0, role_attr[dim][0], role_attr[dim][6], 50, 8);
        number_draw(role_attr[dim][0], 120, 52, 8, 8, 1, 2);//数字
        number_draw(role_attr[dim][6], 156, 52, 8, 8, 1, 0);


        attr_frame_draw(44, 68, 1, role_attr[dim][1], role_attr[dim][7], 50, 8);
         number_draw(role_attr[dim][1], 120, 68, 8, 8, 1, 2);
         number_draw(role_attr[dim][7], 156, 68, 8, 8, 1, 0);
        
        attr_frame_draw(44, 84, 2, role_attr[dim][2], role_attr[dim][2], 50, 8);
        number_draw(role_attr[dim][2], 156, 84, 8, 8, 1, 0);
        attr_frame_draw(44, 100, 3, role_attr[dim][3], role_attr[dim][3], 50, 8);
        number_draw(role_attr[dim][3], 156, 100, 8, 8, 1, 0);
        attr_frame_draw(44, 116, 4, role_attr[dim][5], role_attr[dim][8], 50, 8);
        number_draw(role_attr[dim][5], 156, 116, 8, 8, 1, 0);
        g.setColor(0xd9a974);
        for(int i=0;i<4;i++){
       		g.setClip(0, 0, 240, 320);
        	g.drawRect(44, 47 + (5+i) * 16, 120, 14);
            // Skill slots hold -1 when empty; any other value selects a 12-pixel row of img_c[15].
            if(role_attr[dim][10+i]!=-1){
            	g.setClip(86, 48 + (5+i) * 16, 48, 12);
            	g.drawImage(img_c[15], 86, 48 + (5+i) * 16-role_attr[dim][10+i]*12, 0);
            }
        }
    }

   
    public final void stayapp() {
        running = false;
    }

   

    public final void stop_sound() {
        // p is null until a sound has been made, and any exception from stop is ignored so that
        // stopping never interrupts the caller.
        try {
            if (p != null)
                p.stop();
        } catch (Exception e) {
        }

    }

   

    private final void string_load(String string) {
        this.string = string;
        stringLength = this.string.length();
        dialog_run();
    }
	
	private final void success_draw() {
        int x = 80, y = 120, n = 0, d;
        // Counts bits 0..2 of upgrade_role to size the box. For example, upgrade_role = 5 gives n
        // = 2 and a height of 37 + 24 = 61.
        for (d = 0; d != 3; d++) {
            n += upgrade_role >> d & 1;
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0xc8a46d);
        g.fillRect(x, y, 81, 37 + n * 12);
        g.setColor(0);
        g.drawRect(x - 1, y - 1, 82, 38 + n * 12);
        g.setClip(x + 16, y, 48, 12);
        g.drawImage(img_fight[12], x + 16, y, 0);
        g.setClip(x, y + 12, 48, 24);
        g.drawImage(img_fight[12], x, y, 0);
        number_draw(fight_money, x + 70, y + 16, 8, 8, 1, 0);
        number_draw(fight_exp, x + 70, y + 28, 8, 8, 1, 0);

        for (d = 0, n = 0; d != 3; d++) {
            if ((upgrade_role >> d & 1) == 1) {
                g.setClip(x, y + 36 + n * 12, 72, 12);
                // Shows strip row 3 + d of img_fight[12]. The visible row sits at 36 + d*12 inside
                // the image, whatever n is.
                g.drawImage(img_fight[12], x, y + 36 + n * 12-d*12-36, 0);
                n++;
            }
        }
    }

    private final void system_draw() {
        frame_draw(0, 0, 64, 96);
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_c[17], 0, 0, 0);
        g.setColor(0xd9a974);
        g.drawRect(6, 5 + id * 14, 51, 14);
    }


    private final void system_prompt_draw() {
        dialog_draw();
    }


    private final void system_prompt_run() {
        dialog_run();
        // Once the prompt text has been fully shown, control returns to state 19. state and enable
        // are always set together.
        if (finishString) {
            finishString = false;
            state = 19;
            enable = 19;
        }
    }



    private final void taian_init() {
        MAP_W = MAP_H = 320;
        read_res_bag("map");
        img_bg = get_image(3);
        free_bag_data();
        block = 9;
        
        byte[][] tmp={
            {8,16,14,0,44},
                {7,12,14,1,35},
                {6,4,14,2,53},
                {0,5,8,12,19},
                {3,13,5,13,19},
                {2,15,8,14,67},
                {5,7,15,15,19},
                {-1,0,0,0,0},
            };
            // This copies row references into talk_trigger, which needs at least 8 rows. The -1
            // row must stay last so talk_trigger_test stops before rows left over from an earlier
            // map.
            System.arraycopy(tmp,0,talk_trigger,0,tmp.length);
    }

    private final boolean talk_trigger_test() {
        // Converts screen-relative position to a 16-pixel map tile, then steps one tile in the
        // facing direction from role_attr[0][19] (0 down, 1 left, 2 up, 3 right). This finds the
        // tile in front of the role.
        int x = (role_attr[0][16] + MAP_W - 240)/ 16;
        int y = (role_attr[0][17] + MAP_H - 320)/ 16;
        switch(role_attr[0][19]){
            case 0:
                y++;
                break;
            case 1:
                x--;
                break;
            case 2:
                y--;
                break;
            case 3:
                x++;
                break;

        }
        
        // At most 8 rows are scanned, and a row with -1 in column 0 ends the table early. Column 3
        // is a talk index, or -1 to jump straight to the state in column 4.
        for (int i = 0; i < 8; i++) {
        	if (talk_trigger[i][0] == -1) {
                    break;
            	}
            if (x == talk_trigger[i][1] && y == talk_trigger[i][2]) {
                if (talk_trigger[i][3] == -1) {
                        state = talk_trigger[i][4];
                        enable = state;
                } else {
                        string_load(npc_talk_set(talk_trigger[i][3])); //获取人物对白信息
                        cur_talk_figure = i;			//记录人物在表格中对应的位置
                        state = 61;
                        enable = state;
                }
                return true;
            }
        }
        return false;
    }


   

    private final void trade_count_draw() {
        frame_draw(0, 320 - FONT_H * 5 - 32, 240, FONT_H + 16);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("数量", 8, 320 - FONT_H * 5 - 32 + 8, 0);
        // The two arrows move in opposite directions with timer%4, and each shows a different
        // 4-pixel column of img_c[3].
        g.setClip(110 - timer%4, 320 - FONT_H * 5 - 32 + 13, 4, 6);
        g.drawImage(img_c[3], 94 - timer%4, 320 - FONT_H * 5 - 32 + 13, 0);
        g.setClip(156 +timer%4, 320 - FONT_H * 5 - 32 + 13, 4, 6);
        g.drawImage(img_c[3], 144 +timer%4, 320 - FONT_H * 5 - 32 + 13, 0);
        number_draw(dim, 140, 320 - FONT_H * 5 - 32 + 12, 8, 8, 1, 0);
    }

    private final void trade_need_draw() {
        frame_draw(0, 320 - FONT_H * 2 - 12, 240, FONT_H * 2 + 12);
        int id1 = 0;
        String[] s1 = new String[3];
        // Only states 35, 44 and 53 fill s1 and pick a portrait; state 53 leaves the third choice
        // empty.
        switch (state) {
            case 35:
                id1 = 7;
                s1[0] = "买";
                s1[1] = "卖";
                s1[2] = "完成";
                break;
            case 44:
                id1 = 8;
                s1[0] = "买";
                s1[1] = "卖";
                s1[2] = "完成";
                break;
            case 53:
                id1 = 6;
                s1[0] = "好";
                s1[1] = "不好";
                s1[2] = "";
                break;
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_f[id1], 3, 290, 0);
        g.setColor(0xffffff);
        for (int i = 0; i < 3; i++) {
            g.drawString(s1[i], 42 + i * 34, 290, 0);
        }
        g.setClip(42 + dim * 34, 285, 6, 4);
        g.drawImage(img_c[3], 42 + dim * 34, 285, 0);
    }

    private final void trade_patty_draw() {
        frame_draw(0, 320 - FONT_H * 3 - 12, 240, FONT_H * 3 + 12);
        String[] s1 = {"好", "不好"};
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_f[4], 3, 290, 0);
        g.setColor(0xffffff);
        g.drawString("给我个包子？", 3, 314 - FONT_H * 3, 0);
        for (int i = 0; i < 2; i++) {
            g.drawString(s1[i], 42 + i * 34, 314 - FONT_H, 0);
        }
        g.setClip(42 + dim * 34, 285, 6, 4);
        g.drawImage(img_c[3], 42 + dim * 34, 285, 0);
    }

    private final void trade_patty_run() {
        key_left_right_cycle();
        // Either confirm input accepts the highlighted choice: 0 gives the item, 1 returns to
        // state 19.
        if (action == 8 || keyCode == 6) {
            switch (dim) {
                case 0:
                    role_prop[7]--;
                    // prop_num counts item kinds held. It drops when item 7 reaches 0, and rises
                    // only if item 0 was at 0 before this increment, so the check must stay ahead
                    // of the ++.
                    if (role_prop[7] == 0)
                        prop_num--;
                    if (role_prop[0] == 0)
                        prop_num++;
                    role_prop[0]++;
                    string_load("大哥哥，你真好！给你一根草药！");
                    state = 57;
                    enable = 57;
                    break;
                case 1:
                    state = 19;
                    enable = 19;
                    break;
            }
        }

    }

    private final void trigger_test() {
        // Triggers are checked only while the role is not walking, so positions are compared after
        // a step has finished.
        if (role_b_walking)
            return;
        int px = role_attr[0][16] + MAP_W - 240,
                py = role_attr[0][17] + MAP_H - 320;
        // At most 5 triggers are checked, and a row with type 0 ends the whole check. Rows whose
        // column 2 differs from task are skipped. Type 1 needs an exact tile, and type 2 a tile
        // rectangle; both are scaled by 16.
        for (int i = 0; i < 5; i++) {
            if (trigger[i][1] == 0)
                return;
            if (trigger[i][2] != task) {
                continue;
            }
            switch (trigger[i][1]) {
                case 1:
                    if (px == trigger[i][3] * 16 && py == trigger[i][4] * 16) {
                        script_state = 1;
                        script_run();
                    }
                    break;
                case 2:
                    if (judge_in_rec(px, py, trigger[i][3] * 16, trigger[i][4] * 16, 16, 16, trigger[i][5] * 16, trigger[i][6] * 16)) {
                        script_state = 1;
                        script_run();
                    }
                    break;
            }
        }
    }

    private final void turn_to_next_enemy() {
        cartoon = 0;
        int id;
        // Finds the first role that is present (column 15 not 0) and still has HP in column 0. If
        // none is found, id stays 3 and the fight is lost.
        for (id = 0; id < 3; id++) {
            if (role_attr[id][15] != 0) {
                if (role_attr[id][0] > 0) {
                    break;
                }
            }
        }
        if (id == 3) {
            state = 26;
            enable = 26;
        } else {
            active = cal_next_active_monster(active);
            if (active != -1) {
                // If the monster's target role is dead or absent, it switches to the first living
                // role found above.
                if (role_attr[num_fight_action[active][1]][0] < 1 || role_attr[num_fight_action[active][1]][15] == 0)
                    num_fight_action[active][1] = id;
                state = 21;
                enable = 21;
            } else {
                active = cal_first_active_role();
                b_at_enemy = false;
                ani_sc_index = 0;
                state = 0;
                enable = 0;
            }
        }
    }

    private final void turn_to_next_role() {
        cartoon = 0;
        ani_sc_index = 0;
        int id;
        // Finds the first enemy with HP left in column 4. If id reaches 3, every enemy is down and
        // the fight is won.
        for (id = 0; id < 3; id++) {
            if (num_fight_enemy[id][4] > 0)
                break;
        }
        if (id == 3) {
            state = 27;
            enable = 27;
            cal_success_result();
            skip_role_clear();
        } else {
            active = cal_next_active_role(active);
            if (active != -1) {
                if (num_fight_action[active][0] == 6) {
                    if (num_fight_enemy[num_fight_action[active][1]][4] < 1)
                        num_fight_action[active][1] = id;
                    state = 6;
                    enable = 6;
                    animation_script_set(num_fight_action[active][2]);
                } else if (num_fight_action[active][0] == 7) {
                    // A magic action keeps its dead target when magic_attr[active][2] is not 0.
                    if (magic_attr[active][2] == 0 && num_fight_enemy[num_fight_action[active][1]][4] < 1) {
                        num_fight_action[active][1] = id;
                    }
                    state = 7;
                    enable = 7;
                } else if (num_fight_action[active][0] == 8) {
                    state = 8;
                    enable = 8;
                    animation_script_set(num_fight_action[active][2]);
                }
            } else {
                state = 25;
                enable = 25;
                skip_role_clear();
            }
        }
    }

 

  
    private final void use_or_info_draw() {
        // Redraws the screen stored in state_rec first, so the two-choice box appears on top of
        // it.
        switch (state_rec) {
            case 3:
                if_draw();
                break;
            case 4:
                prop_draw();
                break;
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
        frame_draw(100, 136, 40, 48);
        g.setClip(108, 144, 24, 12);
        g.drawImage(img_c[9], 108, 144, 0);
        g.setClip(108, 164, 24, 12);
        g.drawImage(img_c[9], 108, 164-12, 0);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xd9a974);
        g.drawRect(106, 142 + id * 20, 28, 15);
    }
  

    private final void walking_down() {
        // The frame cycles within a block of four. Down uses 0..3, left 4..7, up 8..11 and right
        // 12..15. For example, frame 5 becomes (5+1)%4+4 = 6.
        role_attr[0][18] = (role_attr[0][18] + 1) % 4;
        role_attr[0][17] += 4;
    }

    private final void walking_left() {
        role_attr[0][18] = (role_attr[0][18] + 1) % 4 + 4;
        role_attr[0][16] -= 4;
    }

    private final void walking_right() {
        role_attr[0][18] = (role_attr[0][18] + 1) % 4 + 12;
        role_attr[0][16] += 4;
    }

    private final void walking_up() {
        role_attr[0][18] = (role_attr[0][18] + 1) % 4 + 8;
        role_attr[0][17] -= 4;
    }

    private final void wangfan_init() {
        MAP_W = MAP_H = 400;
        read_res_bag("map");
        img_bg = get_image(1);
        img_box = get_image(8);
        img_prop_box= get_image(9);
        free_bag_data();
        block = 8;
        b_box = true;
        box = new int[][]{
                {176, 96, 16, 16, 0, 0},
                {192, 352, 16, 16, 0, 0}
        };
    }

    private final void want_secret_draw() {
        frame_draw(0, 320 - FONT_H * 2 - 12, 240, FONT_H * 2 + 12);
        String[] s1 = {"好", "不好"};
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_f[2], 3, 290, 0);
        g.setColor(0xffffff);
        for (int i = 0; i < 2; i++) {
            g.drawString(s1[i], 42 + i * 34, 314 - FONT_H, 0);
        }
        g.setClip(42 + dim * 34, 285, 6, 4);
        g.drawImage(img_c[3], 42 + dim * 34, 285, 0);
    }

    private final void want_secret_run() {
        key_left_right_cycle();
        if (action == 8 || keyCode == 6) {
            switch (dim) {
                case 0:
                    // Halving needs more than 1 money. Integer division rounds down, so 7 becomes
                    // 3.
                    if (money > 1) {
                        money /=2;
                        string_load("我已经暗恋我身后的女人很多年！");
                        state = 69;
                        enable = 69;
                    } else {
                        string_load("穷鬼！我不告诉你！");
                        state = 57;
                        enable = 57;
                    }
                    break;
                case 1:
                    state = 19;
                    enable = 19;
                    break;
            }
        }

    }

    private final void wuchang_init() {
        MAP_W = MAP_H = 400;
        read_res_bag("map");
        img_bg = get_image(0);
        img_prop_box= get_image(9);
        img_driftwood[0] = get_image(4);
        img_driftwood[1] = get_image(5);
        free_bag_data();
        block = 11;
    }

  
    private final void yucun_init() {
        MAP_W = MAP_H = 320;
        read_res_bag("map");
        img_bg = get_image(3);
        free_bag_data();
        block = 9;
        byte[][] tmp={
                {2,10,4,3,19},
                {1,3,7,4,106},
                {3,13,5,6,19},
                {4,2,14,5,65},
                {8,11,14,0,44},
                {7,15,14,1,35},
                {6,4,14,2,53},
                {-1,0,0,0,0},
            };
            System.arraycopy(tmp,0,talk_trigger,0,tmp.length);
    }
}
