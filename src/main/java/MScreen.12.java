import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MScreen extends Canvas implements PlayerListener {

    private Image[] img_c;
    private Image img_prop_box;
    private Image img_bg;
    Graphics g;
    public Font font;

    public boolean exitapp;				//退出应用程序标志
    private int screen;					//当前游戏所处画面

    //主自动控制量
    private int timer;					//计时器，每帧累加
    private static int interval = 50;				//游戏精灵基本动作间隔：50ms
    public boolean running;				//游戏线程运行标志

    //音乐控制量
    String soundPath; //声音文件路径
    int loop;         //播放次数
    public Player p;
    private boolean b_end;
    private boolean b_key_confirm;
    private boolean b_skip_free;
    private int id;
    private int id_rec;
    private int id_max;
    private int dim;
    private int dim_max;
    private int active;

    //通信量
    private int state;					//本状态准备状态
    private int enable;					//允许转入的状态

    //切换控制量
    private int x_h, y_h;				//无限场景图坐标参数
    private int MAP_W, MAP_H;
    private boolean process_lock;		//切换控制流锁定量

    //遇敌率
    private int rate_enemy;
    private byte prop_trigger[][];

    //游戏属性量
    private int[][] role_attr;
    private int[] role_equip;
    private int[] role_prop;
    private int[] num_equip, num_prop, num_prop_use[];
    private int money;
    private int equip_num, prop_num;

    private boolean finishString;
    private int curEndIndex;
    public int task;
    private int script_state;

    //////////////////////////////////////////////////////////////////////////////////
    //*********************************************************************************
    //////////////////////////////////////////////////////////////////////////////////

    //npc对话框内容
    private final String npc_talk_set(int npc_id) {
        String[] talk_c = {
                "各类物品，价格公道，童叟无欺！",
                "games.example购买分享",
                "旅途辛劳，仅需20文钱就在小店休息了？",
                "怪物再敢来，我不打的他满脸桃花开,他就不知道花儿为什么这样红！",
                "最近怪物多了起来啊，是不是怪物也发春？",
                "我好饿哦~~~~~~要是现在有一个包子就好了。",
                "你们看到过我的旺才么？我可怜的小心肝到底跑在哪去了？",
                "村长：取得菩提珠，我就让你们出村。",
                "村长：自古英雄多少年啊！我不服老也不行了，你们可以出村了。",
                "我的理想是：天上纷纷掉银票，天下美男都死掉。美女脑子都坏掉，哭着喊着让我抱。",
                "我的儿子到现在还没有回来，真担心！",
                "长大以后我也要象哥哥一样，每天都带着二个姐姐。",
                "冥思山就是从东门出去。",
                "前面那家伙不知在想些什么，每天都神神秘秘的。",
                "你身上一半的钱给我，那么就告诉你一个秘密.",
                "给你说个笑话：0碰见8说，胖就胖呗，还系什么裤腰带啊；2碰见5说，几天没见胸部居然大了这么多？",
                "南边就是魔窟了，村子里的人都因此离开了这个村子",
                "反正人也老了，死也要死在生我养我的地方",
                "郎中说，数到一千只羊可以治失眠。我就照做了，当我数到一百只羊的时候实在困的吃不消，就喝了一杯浓茶，结果我数到二千只羊也没睡着。原来郎中也骗人！",
                "大哥哥，你真好！",
                "哇，旺才！太谢谢你们了，这个给你们，一定要收下！",
                "汪……汪汪……",
                "我已经暗恋我身后的女人很多年！",
                "你没钱？我不告诉你！"};
        return talk_c[npc_id];
    }


    //////////////////////////////////////////////////////////////////////////////////
    //界面绘制区域
    //////////////////////////////////////////////////////////////////////////////////
    //**********************************************************************************
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * 画面显示工作区
     */
    protected void paint(Graphics g) {
        try {
            // Skips drawing while process_set is freeing and loading scene resources.
            if (process_lock) return;
            this.g = g;
            this.g.setFont(font);
            switch (screen) {
                case 1:
                    break;
                case 2:
                    break;
                default:

            }
            switch (screen) {
                case 1:
                    logo_draw();
                    break;
                case 2:
                    mainmenu_draw();
                    break;
                case 3:
                    bg_draw();
                    figure_draw();
                    driftwood_draw();
                    rollwood_draw();
                    prop_box_draw();
                    box_draw();
                    role_draw();
                    npc_draw();
                    mood_draw();
                    if (script_state == 1)
                        script_draw();
                    else
                        maingame_draw();
                    break;
                case 4:
                    fight_draw();
                    break;
                case 5:
                    gameover_draw();
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void play_sound(String path, int Loop) {
        soundPath = path;
        loop = Loop;
        new Thread() {
            public void run() {
                try {
                    // Stops the previous player before replacing it, so two tunes never play at
                    // once.
                    if (p != null) {
                        p.stop();
                    }

                    // Starting is deferred to playerUpdate. Any failure, such as a missing .mid
                    // resource, is swallowed, so there is no sound and no error.
                    p = Manager.createPlayer(MScreen.this.getClass().getResourceAsStream(soundPath + ".mid"), "audio/midi");
                    p.addPlayerListener(MScreen.this);
                    p.setLoopCount(loop);
                    p.realize();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    public void playerUpdate(Player player, String s, Object data) {
        // Starts playback only when the DEVICE_AVAILABLE event arrives.
        if (s == PlayerListener.DEVICE_AVAILABLE) {
            try {
                p.start();
            } catch (Exception e) {
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //程序控制区域
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * 游戏主二阶线程
     */
    public final boolean process() {

        running = true;
        long currentTime = 0, next_tick_time = 0;

        while (running && !exitapp) {
            if (exitapp) return true;
            //画面处理
            currentTime = System.currentTimeMillis();
            // Tick spacing is at least interval ms; next_tick_time is reset to now, so a late tick
            // is not caught up. The first pass ticks at once since next_tick_time starts at 0.
            if (currentTime >= next_tick_time + interval) {
                next_tick_time = currentTime;
                process_tick();            //游戏循环计算
            }
        }
        return exitapp;
    }


    /**
     * 画面转移处理
     * new_scr 目标场景
     * old_scr 原来场景
     */
    private final void process_set(int new_scr, int old_scr) {

        // Locks painting and ticking until the new scene is initialised.
        process_lock = true;

        //图形确定
        if (new_scr == 4) b_skip_free = true;

        //释放原场景资源
        switch (old_scr) {
            case 1:
                logo_free();
                break;
            case 2:
                mainmenu_free();
                break;
            case 3:
                maingame_free();
                break;
            case 4:
                fight_res_free();
                break;
            case 5:
                gameover_free();
                break;
            default:
        }

        // Frees the old scene's images before the new scene allocates its own.
        System.gc();
        try {
            Thread.sleep(30);
        } catch (Exception e) {
        }

        // screen is switched only after the old scene is freed, and before the new init runs.
        screen = new_scr;
        switch (new_scr) {
            case 1:
                logo_init();
                break;
            case 2:
                mainmenu_init();
                break;
            case 3:
                maingame_init();
                break;
            case 4:
                fight_res_init();
                break;
            case 5:
                gameover_init();
                break;
            default:
        }
        process_lock = false;
    }

    /**
     * 流程证换状态控制--与键盘对接
     */
    private final void process_tick() {
        if (b_end) return;
        if (process_lock) return;

        // Wraps to 0 before overflow so timer stays non-negative for the % checks used in drawing.
        timer = (timer < 99999999) ? timer + 1 : 0;
        switch (screen) {
            case 1:
                logo_run();
                break;
            case 2:
                mainmenu_run();
                break;
            case 3:
                if (script_state == 1)
                    script_run();
                else
                    maingame_run();
                break;
            case 4:
                fight_run();
                break;
            case 5:
                gameover_run();
                break;
            default:
        }
        // Forces a collection every 10 ticks, about every 500 ms at the 50 ms interval.
        if (timer % 10 == 0) System.gc();
        refresh();
    }


    //////////////////////////////////////////////////////////////////////////////////
    //***********************************************************************************
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * 道具与场景交流
     */
    private final void prop_box_draw() {
        int x, y;
        //打开箱子
        for (int i = 0; i < prop_trigger.length; i++) {
            // A row with type 0 ends the trigger list.
            if (prop_trigger[i][0] == 0) return;
            // Converts a 16-px tile coordinate to screen space using the map size, the 240x320
            // screen and the scroll offsets x_h/y_h.
            x = prop_trigger[i][1] * 16 - MAP_W + 240 + x_h;
            y = prop_trigger[i][2] * 16 - MAP_H + 320 + y_h;
            // An opened trigger ([4] == 1) shows the background tile column given by [5];
            // otherwise only type 4 draws the closed box.
            if (prop_trigger[i][4] == 1) {
                g.setClip(x, y, 16, 16);
                g.drawImage(img_bg, x - prop_trigger[i][5] * 16, y, 0);
            } else {
                if (prop_trigger[i][0] == 4) {
                    g.setClip(x, y, 16, 16);
                    g.drawImage(img_prop_box, x, y, 0);
                }
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////////
    //数据交换区域
    //////////////////////////////////////////////////////////////////////////////////
    //**********************************************************************************
    //////////////////////////////////////////////////////////////////////////////////

    //道具效果数值
    private final int prop_add_set(int prop_type) {
        // Each value packs up to two effects: the low byte is the amount and the next byte the
        // attribute index, with an optional second pair in the top two bytes. For example, 276 =
        // 0x114 gives attribute 1 +20, and 16712191 = 0xFF01FF gives attribute 1 +255 and then
        // attribute 0 +255.
        int[] prop_add_c = {50, 117, 255, 276, 306, 511, 16712191, 60, 50};
        return prop_add_c[prop_type];
    }

    //道具价格设定（买入价,卖出价）
    private final int prop_price_set(int type, int prop_type) {
        // Rows are indexed by item kind, columns by type (0 buy, 1 sell); sell is 70% of buy, e.g.
        // 20 -> 14. There are only 12 rows, so kind 12 has no price.
        int[][] prop_price_c = {{20, 14}, {60, 42}, {120, 84}, {40, 28}, {100, 70}, {200, 140}, {400, 280}, {30, 21}, {300, 210}, {80, 56}, {300, 210}, {300, 210}};
        return prop_price_c[prop_type][type];
    }

    //道具内容提示
    private final String prop_info_set(int prop_type) {
        String[] prop_info_c = {"体力+50",
                "体力+120",
                "体力加满",
                "内力+20",
                "内力+50",
                "内力加满",
                "体力和内力全部加满",
                "体力+60",
                "复活一位同伴并体力+50",
                "返回迷宫入口处",
                "降低遇敌率",
                "增加遇敌率",
                "重要道具"};
        return prop_info_c[prop_type];
    }

    //道具名称
    private final String prop_name_set(int prop_type) {
        String[] prop_c = {"草药",
                "金创药",
                "灵芝",
                "魔力药水",
                "超级魔水",
                "凝神丹",
                "奇迹丹",
                "包子",
                "复活丹",
                "引路蜂",
                "圣水",
                "魔石",
                "菩提珠"};
        return prop_c[prop_type];
    }

    //////////////////////////////////////////////////////////////////////////////////
    //代码生成--道具逻辑块
    //////////////////////////////////////////////////////////////////////////////////
    //**********************************************************************************
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * 道具逻辑体
     */
    private final void prop_run() {
        ////////////////////////////////////
        //不可用道具处理
        if (num_prop_use[active][0] == 8 || num_prop_use[active][0] == 12) {
            state = 34;
            enable = 34;
            return;
        }

        ////////////////////////////////////////////////////
        //引路蜂：返回迷宫入口
        if (num_prop_use[active][0] == 9) {
            //task在4到15之间才可使用
            if (3 < task && task < 16) {
                map_entry_set();
                state = 19;
                enable = 19;
                prop_subtract();
            } else {
                state = 34;
                enable = 34;
            }
        }
        /////////////////////////////////////////////////////////////
        //////////////////////////
        //遇敌率道具
        else if (num_prop_use[active][0] == 10) {
            rate_enemy += 5;
            prop_subtract();
            state = 19;
            enable = 19;
        } else if (num_prop_use[active][0] == 11) {
            // Never drops below 1, e.g. 8 -> 3, 6 -> 1.
            rate_enemy = rate_enemy > 6 ? rate_enemy - 5 : 1;
            prop_subtract();
            state = 19;
            enable = 19;
        } else {
            //////////////
            //判断是否可用
            if (((prop_use_set(num_prop_use[active][0]) >> (24 - num_prop_use[active][1] * 4)) & 0x000000000f) == 1) {
                prop_subtract();
                int addv = prop_add_set(num_prop_use[active][0]);
                int tt = num_prop_use[active][1];
                add_prop_effect(tt, (addv >> 8) & 0x000000ff, addv & 0x000000ff);
                if (((addv >> 16) & 0x000000ff) > 0) {
                    add_prop_effect(tt, (addv >> 24) & 0x000000ff, (addv >> 16) & 0x000000ff);
                }
                // Clamps current values ([0], [1]) to their maxima ([6], [7]) after the effect, so
                // a +255 item simply fills up.
                role_attr[tt][0] = (role_attr[tt][0] > role_attr[tt][6]) ? role_attr[tt][6] : role_attr[tt][0];
                role_attr[tt][1] = (role_attr[tt][1] > role_attr[tt][7]) ? role_attr[tt][7] : role_attr[tt][1];
            } else {
                state = 34;
                enable = 34;
                return;
            }

            //////////////
            //选项重新初始化

            //更新
            state = 24;
            enable = 24;

            id = 0;
            id_rec = 0;

            // The list is rebuilt because the used item may have been the last of its kind.
            id_max = prop_num - 1;
            num_prop_init();
            clear_num_prop_use();
        }
    }


    //////////////////////////////////////////////////////////////////////////////////
    //部分数据交换区域
    //////////////////////////////////////////////////////////////////////////////////
    //**********************************************************************************
    //////////////////////////////////////////////////////////////////////////////////

    //扣除使用道具
    private final void prop_subtract() {
        role_prop[num_prop_use[active][0]]--;
        if (role_prop[num_prop_use[active][0]] == 0) prop_num--;
    }

    //整理已有装备编号列表，空位填-1
    private final void num_equip_init() {
        if (equip_num == 0) {
            b_key_confirm = false;
            return;
        }
        int tt = 0;
        // Compacts held kind indices to the front (37 equipment kinds) and pads the rest with -1.
        // When nothing is held the array is left as is.
        for (int i = 0; i < 37; i++)
            if (role_equip[i] != 0)
                num_equip[tt++] = i;
        while (tt < 37) num_equip[tt++] = -1;
    }

    private final void num_prop_init() {
        if (prop_num == 0) {
            b_key_confirm = false;
            return;
        }
        int tt = 0;
        // Same compaction for the 13 item kinds.
        for (int i = 0; i < 13; i++)
            if (role_prop[i] != 0)
                num_prop[tt++] = i;
        while (tt < 13) num_prop[tt++] = -1;
    }

    private final void prop_buy_init() {
        int table_num = 0;
        int shift_bit;
        int prop_use = 0;
        // This local shadows the prop_num field, so building the shop list leaves the held-kind
        // count alone.
        int prop_num = 0;
        int arr_x = (3 - task + 17);
        // Selects the 4-bit field for the current task, (20 - task) * 4; a nonzero field means the
        // kind is on sale at this stage.
        shift_bit = arr_x * 4;
        for (int i = 0; i < 13; i++) {
            prop_use = prop_use_set(i);
            prop_num = (prop_use >> shift_bit) & 0x0000000f;
            if (prop_num != 0) {
                // Trade lists pack kind and unit price as (kind << 16) + price, e.g. kind 3 at 40
                // -> 196648; readers split it with >> 16 and & 0xffff.
                num_prop[table_num++] = (i << 16) + prop_price_set(0, i);
            }
        }
        if (table_num < 13) num_prop[table_num] = -1;
        id_rec = 0;
        id = 0;
        id_max = table_num - 1;
        dim = 0;
        dim_max = 999;
        state = 38;
        enable = 38;
    }


    //////////////////////////////////////////////////////////////////////////////////
    //界面绘制区域
    //////////////////////////////////////////////////////////////////////////////////
    //**********************************************************************************
    //////////////////////////////////////////////////////////////////////////////////

    //数字绘制：num数值，(x,y)个位位置，w/h字宽高，gap间距，mark附加符号(1:左侧,2:右侧)
    private final void number_draw(int num, int x, int y, int w, int h, int gap, int mark) {
        int digit = 0;
        // Draws digits right to left from the units position; do-while makes 0 draw as one digit.
        // Glyph n of img_c[1] sits at offset n*w.
        do {
            g.setClip(x - digit * (w + gap), y, w, h);
            g.drawImage(img_c[1], x - num % 10 * w - digit * (w + gap), y, 0);
            digit++;
            num /= 10;
        } while (num != 0);
        // Glyph 11 goes left of the leftmost digit; glyph 10 goes one slot right of the units
        // digit.
        if (mark == 1) {
            g.setClip(x - digit * (w + gap), y, w, h);
            g.drawImage(img_c[1], x - w * 11 - digit * (w + gap), y, 0);
        } else if (mark == 2) {
            g.setClip(x + (w + gap), y, w, h);
            g.drawImage(img_c[1], x - w * 10 + (w + gap), y, 0);
        }
    }

    private final void prop_draw() {

        frame_draw(0, 0, 240, 320);
        if (prop_num == 0) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0x00Ffffff);
            g.drawString("没有物品！", 16, 16, 0);
            return;
        } else {
            //物品清单区域公用y=16
            frame_draw(0, 288, 240, 32);
            // Shows the page of 8 that contains id_rec, stopping at index 13 or the first -1.
            for (int i = 0; i < 8 && ((id_rec / 8) * 8 + i != 13 && num_prop[(id_rec / 8) * 8 + i] != -1); i++) {
                g.setClip(16, 16 + i * 20, 48, 12);
                // Item icons are 12-px rows of img_c[14], indexed by kind.
                g.drawImage(img_c[14], 16, 16 + i * 20 - (num_prop[(id_rec / 8) * 8 + i]) * 12, 0);
                number_draw(role_prop[num_prop[(id_rec / 8) * 8 + i]], 156, 20 + i * 20, 8, 8, 1, 1);
            }

            //选择框
            g.setClip(0, 0, 240, 320);
            g.setColor(0x00D9A974);
            g.drawRect(14, 14 + id_rec % 8 * 20, 152, 16);

            //文钱钱袋
            g.drawImage(img_c[4], 8, 296, 0);
            number_draw(money, 156, 300, 8, 8, 1, 0);

            //光标控制——动效
            g.setClip(117, 284 + timer % 4, 6, 4);
            g.drawImage(img_c[3], 117 - (id / 8) * 6, 284 + timer % 4, 0);

            if (id > 7 && id < 8) {
                g.setClip(117, 280 - timer % 4, 6, 4);
                g.drawImage(img_c[3], 117 - 6, 280 - timer % 4, 0);
            }
        }

    }

    private final void prop_info_draw() {
        prop_draw();
        info_string_load(prop_info_set(num_prop_use[active][0]));
        info_word_draw();
    }


    private final void prop_sale_init() {
        if (prop_num == 0) {
            b_key_confirm = false;
            state = 41;
            enable = 41;
            return;
        }

        int table_num = 0;
        // Only kinds 0..11 are listed because the price table has 12 rows; kind 12 is never
        // offered for sale.
        for (int i = 0; i < 12; i++)
            if (role_prop[i] != 0)
                num_prop[table_num++] = (i << 16) + prop_price_set(1, i);
        if (table_num < 12) num_prop[table_num] = -1;
        id_rec = 0;
        id = 0;
        id_max = table_num - 1;
        dim = 0;
        // With no sellable kinds id_max is -1, and confirm is disabled.
        if (id_max == -1) {
            b_key_confirm = false;
            state = 41;
            enable = 41;
            return;
        }
        state = 41;
        enable = 41;
    }

    private final void prop_sale_info_run() {
        // curEndIndex == 0 means the result dialog has not started, so the sale is applied once,
        // before the text runs.
        if (curEndIndex == 0) {
            // A quantity of 0 cancels and returns to the sale list at the same row.
            if (dim == 0) {
                state = 41;
                enable = 41;
                id = id_rec;
                dim = 0;
                return;
            }

            int price = dim * (num_prop[id_rec] & 0x0000ffff);
            money += price;
            role_prop[num_prop[id_rec] >> 16] -= dim;
            // prop_num counts distinct kinds held, so it drops only when this kind reaches zero.
            if (role_prop[num_prop[id_rec] >> 16] == 0) prop_num--;
            string_load("交易成功！");
            enable = 61;
        }
        dialog_run();
        if (finishString) {
            finishString = false;
            prop_sale_init();
        }

    }

    private final void prop_buy_info_run() {
        if (curEndIndex == 0) {
            if (dim == 0) {
                state = 38;
                enable = 38;
                id = id_rec;
                dim = 0;
                return;
            }

            int val = dim * (num_prop[id_rec] & 0x0000ffff);
            if (val <= money) {
                // A kind going from 0 to held adds one to the distinct-kind count.
                if (role_prop[num_prop[id_rec] >> 16] == 0) prop_num++;
                money -= val;
                role_prop[num_prop[id_rec] >> 16] += dim;
                string_load("交易成功！");
            } else {
                string_load("银两不足！");
            }
            enable = 61;
        }

        dialog_run();
        if (finishString) {
            finishString = false;
            state = 38;
            enable = 38;
            id_rec = 0;
            id = 0;
            dim = 0;
        }

    }

    private final void prop_trade_count_draw() {
        prop_trade_draw();
        info_string_load(prop_info_set(num_prop[id_rec] >> 16));
        info_word_draw();
        trade_count_draw();
    }
}
