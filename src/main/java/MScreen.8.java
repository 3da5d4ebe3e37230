import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class MScreen extends Canvas implements PlayerListener
{
    Graphics g;
    public Font font;

	private Image[] img_c;
    private Image[] img_f;
    private byte[][] mapData;
    private int MAP_W;
    private int MAP_H;
    private int FONT_H;

    private int state;      //程序状态

    private int active;     //活动脚色
    private int dim;        //页面索引
    private int dim_max;    //页面大小
    private int id;         //选项索引
    private int id_rec;
    private int id_max;     //选项大小
    private int block;      //阻碍的地图元素
    private int screen;     //游戏Screen
    private int script_state;   //脚本状态
    private int speed;
    private int money;
    
	private boolean process_lock;
	private boolean b_key_enable;

    private int[] role_prop;

    private int[] num_frame;
    private int[][] role_attr;
    private int[][] num_if_use;
    private int[] num_prop;
    private int[][] num_prop_use;

	public boolean haveGameData;

	private int keyCode;
	private int action;
	private int enable;
	
	private boolean b_key_confirm;

	
	//浮木块，每项依次为横坐标、纵坐标、宽度、高度
	private int[][] driftwood;	
	//浮木当前数量
	private int driftwood_length;
	//脚色所在浮木的序号
	private int drift_no;
	//脚色是否在浮木上
	private boolean b_on_drift;
	//浮木是否开始漂浮
	private boolean b_drifting;
	//浮木移动方向
	private int drift_dir;
    
	private int stringLength;
	private String string;
	private boolean finishString;	//结束用文字框显示文字
    
    
    
    private final void hotel_trade_info_draw()
    {
        dialog_draw();
        // Resets the clip to the full 240x320 screen so the image at (3, 290) is not cut off by a
        // clip set earlier.
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_f[6], 3, 290, 0);
    }
    
    private final void hotel_trade_info_run()
    {
        dialog_run();
        // When the dialog text finishes, control returns to state 19.
        if (finishString)
        {
            finishString = false;
            state = 19;
            enable = 19;
        }
    }
	private final void hotel_trade_run()
	{
		// A stay costs 20, so money > 19 means the balance never goes negative.
		if (money > 19)
		{
			money = money - 20;
			for(int i = 0;i < 3;i++)
			{
				// Only slots with a nonzero [15] are restored: [0] is set to [6] and [1] to [7].
				if(role_attr[i][15] != 0)
				{
					role_attr[i][0] = role_attr[i][6];
					role_attr[i][1] = role_attr[i][7];
				}
			}
            state = 56;
            enable = 56;
		} else
		{
            string_load("银两不足！");
            // Shows the message in state 55 while key handling follows enable 61.
            state = 55;
            enable = 61;
		}
	}

    private final void if_draw()
    {
        frame_draw(0, 0, 240, 320);
        head_draw();
        g.setClip(65, 10, 100, 12);
        // The clip shows one 12 px row of the strip image. Shifting the image up by 12 * dim
        // selects the name row for dim.
        g.drawImage(img_c[12], 65, 10 - 12 * dim, 0);
        g.drawImage(img_c[8], 108, 10, 0);
        number_draw(role_attr[dim][9] + 11, 146, 14, 8, 8, 0, 0);
        //"MP"
        g.setClip(65, 30, 24, 12);
        g.drawImage(img_c[13], 65, 18, 0);
        attr_frame_draw(94, 34, 1, role_attr[dim][1], role_attr[dim][7], 50, 8);
        //"MP"具体指数
        number_draw(role_attr[dim][1], 120, 26, 8, 8, 1, 2);
        number_draw(role_attr[dim][7], 156, 26, 8, 8, 1, 0);
        for (int i = 0; i < role_attr[active][4]; i++)
        {
            g.setClip(96, 60 + 20 * i, 48, 12);
            //12:每个技能名称在图片中的高度
            g.drawImage(img_c[16], 96, 60 + 20 * i - 12 * role_magic_set(dim,i), 0);
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0xD9A974);
        //92:矩形宽度
        //20:每行间距
        //16:矩形高度
        g.drawRect(74, 60 + 20 * num_if_use[active][0] - 2, 92, 16);
    }

    private final void if_info_draw()
    {

        if_draw();
        // Skill descriptions are laid out five per role. For example, role 1 and skill 2 give
        // index 7.
        info_string_load(magic_info_set(num_if_use[active][0] + active * 5));
        info_word_draw();
    }

    private final void if_run()
    {
        int val = 0;
        int ext = 0;
        int magic = 0;
        //攻击/效果
        int multi = (magic_use_set(active, num_if_use[active][0]) >> 4) & 0x0F;
        if (multi > 0)
        {
            magic = magic_consume_set(active, num_if_use[active][0]);
            //判断消耗是否满足
            if (magic <= role_attr[active][1])
            {
                role_attr[active][1] = role_attr[active][1] - magic;
                //该技能的实际攻击/效果
                magic = magic_attack_set(active, num_if_use[active][0]);
                //普通
                if (multi == 1)
                {
                    role_attr[num_if_use[active][1]][0] += magic;
                    // Healing is clamped to the maximum in [6].
                    if (role_attr[num_if_use[active][1]][0] > role_attr[num_if_use[active][1]][6])
                        role_attr[num_if_use[active][1]][0] = role_attr[num_if_use[active][1]][6];
                }
                //群体
                else if (multi == 2)
                {
                    for (int i = 0; i < 3; i++)
                    {
                        role_attr[i][0] += magic;
                        if (role_attr[i][0] > role_attr[i][6])
                            role_attr[i][0] = role_attr[i][6];
                    }
                }
                //攻击
                else if (multi == 3)
                {
                    // Integer percent boost, truncated. For example, attack 50 with magic 20 gives
                    // 50 * 120 / 100 = 60.
                    role_attr[num_if_use[active][1]][2] = role_attr[num_if_use[active][1]][2] * (100 + magic) / 100;
                }
                //防御
                else if (multi == 4)
                {
                    role_attr[num_if_use[active][1]][3] = role_attr[num_if_use[active][1]][3] * (100 + magic) / 100;
                }
                // On success, returns to the skill list for the acting role with the cursor reset.
                // id_max and dim_max are last indices, not counts.
                state = 22;
                enable = 22;
                id = 0;
                dim = active;
                id_max = role_attr[active][4] - 1;
                dim_max = cal_active_role() - 1;
                clear_num_if_use();
                return;
            }
        }
        state = 34;
        enable = 34;
    }

    /**
     * Each frame record holds six ints: draw offset x, draw offset y, source x, source y, width
     * and height. The record for an action starts at index 6 * action. For example, frame 3 with
     * action 2 reads tmp[12..17] = 0, 0, 76, 0, 38, 38.
     */
    private final void img_frame_set(int frame_no, int action)
    {
        // Room for seven records. A frame_no with no case, or an action past the listed records,
        // leaves all six values at zero. An action above 6 indexes past the array.
        int tmp[] = new int[42];
        switch (frame_no)
        {
            case 1:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 16, 16, 0, 0, 16, 0, 21, 21, 0, 0, 0, 21, 32, 27, 0, 0, 85, 0, 38, 37,
                        0, 0, 37, 0, 48, 22, 0, 0, 33, 22, 48, 22
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 2:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 31, 27, 0, 0, 31, 0, 24, 27, 0, 0, 55, 0, 22, 27
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 3:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 38, 38, 0, 0, 38, 0, 38, 38, 0, 0, 76, 0, 38, 38, 0, 0, 114, 0, 38, 38
                    };

                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 4:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 25, 26, 0, 0, 25, 0, 26, 26, 0, 0, 51, 0, 29, 26, 0, 0, 82, 0, 30, 26, 0, 0, 112, 0, 32, 26
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 5:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 19, 19, 0, 0, 0, 19, 16, 14, 0, 0, 0, 32, 16, 16, 0, 0, 19, 0, 11, 12, 0, 0, 19, 12, 18, 26,
                        0, 0, 37, 0, 31, 48, 0, 0, 68, 0, 33, 48
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 6:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 26, 64, 0, 0, 32, 0, 32, 32, 0, 0, 64, 0, 32, 32, 0, 0, 32, 32, 32, 32
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 11:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 39, 40, 0, 0, 39, 0, 39, 40, 0, 0, 78, 0, 39, 40, 0, 0, 117, 0, 39, 40
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 13:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 17, 40, 6, 0, 18, 0, 31, 40, 9, 0, 50, 0, 36, 40, 0, 0, 86, 0, 22, 40, 0, 0, 109, 15, 18, 23
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 14:
            // Frames 14 and 15 share one table.
            case 15:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 16, 35, 5, 0, 16, 0, 28, 35, 0, 0, 45, 0, 22, 35, -5, 0, 67, 0, 26, 35, 0, 0, 95, 11, 13, 22
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 16:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 21, 19, 0, 0, 21, 0, 21, 19, 0, 0, 0, 0, 21, 19
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 17:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 31, 28, 0, 0, 31, 0, 33, 28, 0, 0, 64, 0, 29, 28, 0, 0, 93, 0, 28, 28
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 18:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 31, 34, 0, 0, 31, 0, 31, 34, 0, 0, 0, 0, 31, 34
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 19:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 29, 30, 0, 0, 29, 0, 29, 30, 0, 0, 58, 0, 29, 30
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 20:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 24, 17, 0, 0, 24, 0, 24, 17, 0, 0, 0, 0, 24, 17
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 21:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 23, 26, 0, 0, 23, 0, 23, 26, 0, 0, 0, 0, 23, 26
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 22:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 25, 37, 0, 0, 25, 0, 25, 37, 0, 0, 0, 0, 25, 37
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 23:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 19, 19, 0, 0, 19, 0, 19, 19, 0, 0, 0, 0, 19, 19
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 24:
                {
                    int val[] =
                    {
                        0, 0, 0, 0, 27, 31, 0, 0, 27, 0, 27, 31, 0, 0, 0, 0, 27, 31
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
            case 25:
                {
                    int val[] =
                    {
                        5, 0, 0, 0, 27, 33, 0, 0, 28, 0, 21, 33, -3, 0, 51, 0, 25, 33
                    };
                    System.arraycopy(val, 0, tmp, 0, val.length);
                    break;
                }
        }
        //绘制偏移x
        num_frame[0] = tmp[6 * action];
        //绘制偏移y
        num_frame[1] = tmp[6 * action + 1];
        //图片中x坐标
        num_frame[2] = tmp[6 * action + 2];
        //图片中y坐标
        num_frame[3] = tmp[6 * action + 3];
        //宽度
        num_frame[4] = tmp[6 * action + 4];
        //高度
        num_frame[5] = tmp[6 * action + 5];
    }
    private final void info_string_load( String s)
    {
        string = s;
        // The length is cached because info_word_draw loops until pos equals it exactly.
        stringLength = string.length();
    }

    //在屏幕下方的信息框中按宽度自动换行显示文字
    private final void info_word_draw()
    {
        // Fits four text rows plus 16 px of padding against the bottom of the 320 px screen. With
        // FONT_H = 16 the box starts at y = 240 and is 80 px high, and the first row is drawn at y
        // = 248.
        frame_draw(0, 320 - FONT_H * 4 - 16, 240, FONT_H * 4 + 16);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        int row = 0;
        int pos = 0;
        // 3 px margin on each side of the 240 px screen: 3 + 234 + 3 = 240.
        int max_width = 234;
        while (pos != stringLength)
        {
            int width = 0;
            int len;
            // Adds character widths until the running width passes 234 px. The line is then cut
            // short of the character that overflowed, and the next row starts where this one
            // ended.
            for (len = 0; pos + len != stringLength; len++)
            {
                width += font.charWidth(string.charAt(pos + len));
                if (width > max_width)
                {
                    len--;
                    break;
                }
            }
            // Each row is drawn FONT_H lower than the previous one. Nothing stops a long string
            // from running past the fourth row.
            g.drawString(string.substring(pos, pos + len), 3, 320 - FONT_H * 4 - 16 + 8 + row * FONT_H, 0);
            pos += len;
            row++;
        }
    }

    //RMS:记录保存数据
    private final void judge_game_data()
    {
        RecordStore rs;
        //判断档记录是否存在
        try
        {
            rs = RecordStore.openRecordStore("pa2", false);
            // Only a store holding exactly two records counts as saved data. With false,
            // openRecordStore does not create the store. A missing store throws, the exception is
            // swallowed, and haveGameData is left unchanged.
            if (rs.getNumRecords() == 2)
                haveGameData = true;
            rs.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
    }




    /**
     * The test is strict, so rectangles that only touch do not count as overlapping. For example,
     * x = 0 with width 8 against xa = 8 gives 8 > 8, which is false.
     */
    private final boolean judge_in_rec(int x, int y, int xa, int ya, int wtha, int htha, int wthb, int hthb)
    {
        if ((x + wtha) > xa && x < (xa + wthb) &&
            (y + htha) > ya && y < (ya + hthb))
            return true;
        return false;
    }


    private final void judge_money()
    {
            // money is not read here. The method only opens the two-choice state 68.
            state = 68;
			enable = 68;
			dim = 0;
			dim_max = 1;
    }









	//持有7号道具时进入选择，否则返回
	private final void judge_patty_run()
	{
		if (role_prop[7] > 0)
		{
            state = 66;
			enable = 66;
			dim = 0;
			dim_max = 1;
		} else
		{
            state = 19;
            enable = 19;
		}
	}
	//脚色向下转换时，检测坐标是否能向下移动，向下浮木等情况
	private final void judge_role_down()
	{
	    // The first press in a new direction only turns the role, setting facing [18] and [19].
	    // The move happens on the next press in the same direction. The tile check uses 16 px
	    // tiles, and any value below block is passable. No step is taken while b_drifting is set.
	    if(role_attr[0][18] != 0)
		{
			role_attr[0][18] = 0;
			role_attr[0][19] = 0;
		}
		else
		{
			//检测脚色所在格下方一格是否可通行
			if(mapData[(role_attr[0][17] + MAP_H - 320) / 16 + 1][(role_attr[0][16] + MAP_W - 240) / 16] < block && !b_drifting)
			{
				set_role_down();
				b_on_drift = false;
			}
			//检测下方是否有浮木
			else if(driftwood_length > 0 && !b_drifting)
			{
				for(int i = 0;i < driftwood_length;i++)
				{
					// Probes an 8x4 strip starting 28 px below the role's y for overlap with each
					// driftwood piece. The first match wins and returns, so the drift-off step
					// below is skipped.
					if(
						judge_in_rec(
						role_attr[0][16] + MAP_W - 240,
						role_attr[0][17] + MAP_H - 320 + 24 + 4, 
						driftwood[i][0],
						driftwood[i][1], 
						8,
						4,
						driftwood[i][2],
						driftwood[i][3]
						)
					)
					{
						set_role_down();
						b_on_drift = true;
						drift_no = i;
						return;
					}
				}
			}
			// Reached when the role was on driftwood but the step hit neither an open tile nor a
			// driftwood piece. The driftwood then starts drifting. drift_dir uses the same codes
			// as [19]: down 0, left 1, up 2, right 3.
			if(b_on_drift)
			{
				b_on_drift = false;
				b_drifting = true;
				drift_dir = 0;
			}
		}
	}
	//脚色向左转换时，检测坐标是否能向左移动，向左浮木等情况
	private final void judge_role_left()
	{
		if(role_attr[0][18] != 4)
		{
			role_attr[0][18] = 4;
			role_attr[0][19] = 1;
		}else
		{
			// Checks the tile one column left of the role's tile. It is the same test as moving
			// down, but sideways.
			if(mapData[(role_attr[0][17] + MAP_H - 320) / 16][(role_attr[0][16] + MAP_W - 240) / 16 - 1] < block && !b_drifting)
			{
				set_role_left();
				b_on_drift = false;
			}else if(driftwood_length > 0 && !b_drifting)
			{
				for(int i = 0;i < driftwood_length;i++)
				{
					// The probe strip is 4x8 and starts 12 px left of the role's x.
					if(
						judge_in_rec(
						role_attr[0][16] + MAP_W - 240 - 8 - 4,
						role_attr[0][17] + MAP_H - 320,
						driftwood[i][0],
						driftwood[i][1], 
						4,
						8,
						driftwood[i][2],
						driftwood[i][3]
						)
					)
					{
						set_role_left();
						b_on_drift = true;
						drift_no = i;
						return;
					}
				}
			}
			if(b_on_drift)
			{
				b_on_drift = false;
				b_drifting = true;
				drift_dir = 1;
			}
		}
	}
	//脚色向右转换时，检测坐标是否能向右移动，向右浮木等情况
	private final void judge_role_right()
	{
		if(role_attr[0][18] != 12)
		{
			role_attr[0][18] = 12;
			role_attr[0][19] = 3;
		}else
		{
			if(mapData[(role_attr[0][17] + MAP_H - 320) / 16][(role_attr[0][16] + MAP_W - 240) / 16 + 1] < block && !b_drifting)
			{
				set_role_right();
				b_on_drift = false;
			}else if(driftwood_length > 0 && !b_drifting)
			{
				for(int i = 0;i < driftwood_length;i++)
				{
					// The probe strip is 4x8 and starts 28 px right of the role's x.
					if(
						judge_in_rec(
						role_attr[0][16] + MAP_W - 240 + 24 + 4,
						role_attr[0][17] + MAP_H - 320,
						driftwood[i][0],
						driftwood[i][1], 
						4,
						8,
						driftwood[i][2],
						driftwood[i][3]
						)
					)
					{
						set_role_right();
						b_on_drift = true;
						drift_no = i;
						return;
					}
				}
			}
			if(b_on_drift)
			{
				b_on_drift = false;
				b_drifting = true;
				drift_dir = 3;
			}
		}
	}
	//脚色向上转换时，检测坐标是否能向上移动，向上浮木等情况
	private final void judge_role_up()
	{
		if(role_attr[0][18] != 8)
		{
			role_attr[0][18] = 8;
			role_attr[0][19] = 2;
		}else
		{
			if(mapData[(role_attr[0][17] + MAP_H - 320) / 16 - 1][(role_attr[0][16] + MAP_W - 240) / 16] < block && !b_drifting)
			{
				set_role_up();
				b_on_drift = false;
			}else if(driftwood_length > 0 && !b_drifting)
			{
				for(int i = 0;i < driftwood_length;i++)
				{
					// The probe strip is 8x4 and starts 12 px above the role's y.
					if(
						judge_in_rec(
						role_attr[0][16] + MAP_W - 240,
						role_attr[0][17] + MAP_H - 320 - 8 - 4,
						driftwood[i][0],
						driftwood[i][1], 
						8,
						4,
						driftwood[i][2],
						driftwood[i][3]
						)
					)
					{
						set_role_up();
						b_on_drift = true;
						drift_no = i;
						return;
					}
				}
			}
			if(b_on_drift)
			{
				b_on_drift = false;
				b_drifting = true;
				drift_dir = 2;
			}
		}
	}
    protected void keyPressed(int keyCode)
    {
        try
        {
            // Presses are dropped entirely while process_lock is set.
            if (process_lock)
            return;

            //缓存按键动作
            action = getGameAction(keyCode);
            //缓存按键具体值
            this.keyCode = Math.abs(keyCode);


            // Dispatches by screen: 3 is the main game or a script, 4 is a fight, 2 is the main
            // menu and 5 is game over. Any other screen ignores keys.
            if (screen == 3)
            {
                //判断脚本状态
                if (script_state == 1)
                    key_script();
				//主游戏按键处理
                else
                    key_maingame();
            }
            else if (screen == 4)
            key_fight();
            else if (screen == 2)
            //主菜单
            key_mainmenu();
            else if (screen == 5)
            //游戏结束
            key_gameover();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

    protected void keyReleased(int keyCode)
    {
        // 0xFFFFFF marks "no key" for both keyCode and action. It must not equal any real key code
        // or game action.
        this.keyCode = 0xFFFFFF;
        action = 0xFFFFFF;
        speed = 0;
    }





    private final void key_fight()
    {
        // 战斗按键处理
        switch (enable)
        {
            case 1:
                {
                    fight_menu_id_round();
                    break;
                }
            case 9:
            case 2:
                {
                    key_fight_left_right();
                    break;
                }
            case 3:
                {
                    key_up_down_cycle();
                    // Keeps the highlighted skill row in sync with the cursor.
                    num_if_use[active][0] = id;
                    break;
                }
            case 4:
                {
                	// Scrolling the item list only works once b_key_confirm is set. id_rec
                	// remembers the cursor position.
                	if (b_key_confirm)
                	{
                        key_up_down();
	                    num_prop_use[active][0] = num_prop[id];
	                    id_rec = id;
                	}
                    break;
                }
            case 10:
                {
                    key_left_right_cycle();
                    break;
                }
            case 15:
            case 13:
                {
                    key_up_down_cycle();
                    break;
                }
        }
    	// b_key_enable stays false while key_fight_execute runs. If that call throws, it is not
    	// set back to true.
    	b_key_enable = false;
        key_fight_execute();
    	b_key_enable = true;
    }


}
