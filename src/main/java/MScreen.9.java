import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class MScreen extends Canvas implements PlayerListener 
{
// 图片资源
	private Image[] img_c;
// 任务
    public int task;
// 主调度序
    private boolean b_walk_lock;
    private boolean b_key_enable;

    private byte[][] mapData;// 地图数据
    private int MAP_W;// 地图坐标
    private int MAP_H;

    private int[][] role_attr;// 主角属性
    private int[] role_equip;// 装备
    private int[] role_prop;// 道具
    private int equip_num;
    private int equip_who;
    private int prop_num;
    private int[] num_equip;
    private int[] num_prop;
    private int[][] num_if_use;
    private int[][] num_prop_use;
    private int[][] num_fight_action;

    private int dim;// 光标运动索引占位符,主要用来在x坐标上定位
    private int dim_max;// dim索引最大值
    private int state;// 光标运动状态占位符，

// 状态机变量
    private int id;// 状态机运动占位符,对象在y坐标上的定位
    private int id_max;// 状态机运动的op最大索引
    private int id_rec;
    private int state_rec;// 状态机让位,有些分支界面占用/只占用了一个状态存储单位

// 对话脚本
    private boolean nextSubstring;// 换行参数
    private int action;// 按键动作
    int command;// 脚本命令 
    private int speed;

// 和魔法相关的变量
    private int[][] magic_attr;

// 战斗
    private int active;
    private boolean b_cant_escape;

    private int keyCode;
    /**
     * The key handlers dispatch on enable. It usually equals state; where only state moves, key
     * handling stays on the old value.
     */
    private int enable;// 每次的状态值
    /**
     * While false, confirm presses in battle, trade and the main-game menus are ignored.
     */
    private boolean b_key_confirm;// 确认按键限制

    public boolean b_sound;// 音效开关参数
    public boolean exitapp;

    /**
     * Battle keys. A confirm is action 8 or keyCode 6, and keyCode 7 is back. Each active role
     * picks a command in turn, and execution starts after the last one.
     */
    private final void key_fight_execute() {
        if (action != 8 && keyCode != 6) {
            if (keyCode == 7) {// 返回键
                switch (state) {
                    // States 2, 3 and 4 leave the switch and fall into the reset below, which
                    // returns to the command menu; every other state returns on its own.
                    case 2:
                    case 3:
                        clear_num_if_use();
                        break;
                    case 4:
                        break;
                    case 9:
                        dim = active;
                        state = 13;
                        enable = 13;
                        return;
                    case 10:
                        state = 15;
                        enable = 15;
                        return;
                    case 11:
                        id = id_rec;
                        id_max = prop_num - 1;
                        state = 4;
                        enable = 4;
                        return;
                    case 12:
                        id_max = role_attr[active][4] - 1;
                        dim = active;
                        id = num_if_use[active][0];
                        state = 3;
                        enable = 3;
                        return;
                    case 13:
                        id = num_if_use[active][0];
                        id_max = role_attr[active][4] - 1;
                        dim = active;
                        // state_rec holds 3 or 4 here, set when the confirm dialog opened, so back
                        // returns to the magic or prop list.
                        enable = state = state_rec;
                        return;
                    case 14:
                        state = 13;
                        enable = 13;
                        return;
                    case 15:
                        id = num_prop_use[active][0];
                        id_max = prop_num - 1;
                        enable = state = state_rec;
                        return;
                    case 16:
                        state = 15;
                        enable = 15;
                        return;
                    case 22:
                        state = 28;
                        enable = 28;
                        return;
                    case 23:
                        active = 3;
                        turn_to_next_role();
                        return;
                    case 26:
                        state = 29;
                        enable = 29;
                        return;
                    case 27:
                        state = 28;
                        enable = 28;
                        return;
                    default:
                        return;
                }
                clear_num_prop_use();
                b_key_confirm = true;
                state = 1;
                enable = 1;
                id = 0;
                return;
            }
        } else {
            if (!b_key_confirm) {
                return;
            }
            switch (enable) {
                case 0:
                    id = 0;
                    active = cal_first_active_role();
                    clear_num_if_use();
                    clear_num_prop_use();
                    state = 1;
                    enable = 1;
                    return;
                case 1:
                    dim = 0;
                    // Command rows 0-3 map to states 2-5; state 5 is reverted to 1 when
                    // b_cant_escape is set.
                    enable = state = 2 + id;
                    switch (state) {
                        case 2:
                            magic_attr[active][2] = 0;
                            cal_fight_monster_dim();
                            return;
                        // The magic list has role_attr[active][4] entries; dim marks the casting
                        // role.
                        case 3:
                            id_max = role_attr[active][4] - 1;
                            dim = active;
                            id = 0;
                            return;
                        case 4:
                            id = 0;
                            id_rec = 0;
                            id_max = prop_num - 1;
                            num_prop_init();
                            return;
                        case 5:
                            if (b_cant_escape) {
                                state = 1;
                                enable = 1;
                            }
                            return;
                        default:
                            return;
                    }
                case 2:
                    num_fight_action[active][0] = 6;
                    num_fight_action[active][1] = dim;
                    num_fight_action[active][2] = 0;
                    // cal_next_active_role returns -1 once every role has an action. Turn order
                    // then restarts at the first active role, and state and enable jump to its
                    // stored action code (6 attack, 7 magic, 8 prop).
                    active = cal_next_active_role(active);
                    if (active != -1) {
                        state = 1;
                        enable = 1;
                        return;
                    }
                    // 所有角色都已选择行动,开始执行
                    active = cal_first_active_role();
                    enable = state = num_fight_action[active][0];
                    animation_script_set(num_fight_action[active][2]);
                    return;
                case 3:
                    {
                        // Each role owns five consecutive magic slots starting at 3, so role 1
                        // with cursor 2 gets slot 10.
                        magic_attr[active][0] = 3 + active * 5 + id;
                        magic_attr[active][2] = magic_use_set(active, id) >> 4;
                        int shift = magic_attr[active][2] > 0 ? 1 : 0;
                        // Precedence makes this (use >> shift*4) & 0xf: the low nibble when the
                        // high part is 0, otherwise bits 4-7. Example: 0x12 gives [2]=1 and [1]=1,
                        // then 0 after the decrement; 0x03 gives [2]=0 and [1]=3, then 2.
                        magic_attr[active][1] = magic_use_set(active, id) >> shift * 4 & 0xf;
                        magic_attr[active][1]--;
                        magic_attr[active][3] = magic_attack_set(active, id);
                        if (magic_attr[active][2] == 0) {
                            // Only magic aimed at monsters is scaled by role_attr[9] in tenths.
                            // The multiply comes before the divide, so attack 50 with a value of 5
                            // gives 50*15/10 = 75.
                            magic_attr[active][3] = magic_attr[active][3] * (10 + role_attr[active][9]) / 10;
                        }
                        magic_attr[active][4] = magic_consume_set(active, id);
                        if (magic_attr[active][4] > role_attr[active][1]) {
                            state = 12;
                            enable = 12;
                            return;
                        }
                        state = 13;
                        enable = 13;
                        id = 0;
                        id_max = 1;
                        state_rec = 3;
                        return;
                    }
                case 4:
                    // Only prop indices 0-8 are accepted in battle; higher ones show state 11.
                    if (num_prop_use[active][0] > 8) {
                        state = 11;
                        enable = 11;
                        break;
                    }
                    id = 0;
                    id_max = 1;
                    state = 15;
                    enable = 15;
                    state_rec = 4;
                    return;
                case 9:
                    num_fight_action[active][0] = 7;
                    num_fight_action[active][1] = dim;
                    num_fight_action[active][2] = magic_attr[active][0];
                    active = cal_next_active_role(active);
                    if (active != -1) {
                        state = 1;
                        enable = 1;
                        id = 0;
                        dim = 0;
                        // active already points at the next role here, so this resets that role's
                        // magic cursor, not the one just chosen.
                        num_if_use[active][0] = 0;
                        return;
                    }
                    active = cal_first_active_role();
                    enable = state = num_fight_action[active][0];
                    animation_script_set(num_fight_action[active][2]);
                    id = 0;
                    dim = 0;
                    num_if_use[active][0] = 0;
                    return;
                case 10:
                    // This reads (prop_use_set >> (24 - dim*4)) & 0xf, one nibble per target: dim
                    // 0 is bits 24-27 and dim 1 is bits 20-23. A zero nibble means the prop cannot
                    // be used on that role.
                    if ((prop_use_set(num_prop_use[active][0]) >> 24 - dim * 4 & 0xf) == 0) {
                        state = 11;
                        enable = 11;
                        return;
                    }
                    // Prop 8 is only accepted on a role whose role_attr[0] is 0 or less; the props
                    // below 8 only on a role at 1 or more.
                    if (num_prop_use[active][0] == 8 && role_attr[dim][0] > 0) {
                        state = 11;
                        enable = 11;
                        return;
                    }
                    if (num_prop_use[active][0] < 8 && role_attr[dim][0] < 1) {
                        state = 11;
                        enable = 11;
                        return;
                    }
                    num_fight_action[active][0] = 8;
                    num_fight_action[active][1] = dim;
                    num_fight_action[active][2] = 122;
                    // The prop leaves the stock when it is chosen, not when the action plays.
                    // prop_num counts kinds still held, so it drops only when a count reaches 0.
                    role_prop[num_prop_use[active][0]]--;
                    if (role_prop[num_prop_use[active][0]] == 0) {
                        prop_num--;
                    }
                    active = cal_next_active_role(active);
                    if (active != -1) {
                        state = 1;
                        enable = 1;
                        id = 0;
                        dim = 0;
                        return;
                    }
                    active = cal_first_active_role();
                    enable = state = num_fight_action[active][0];
                    animation_script_set(num_fight_action[active][2]);
                    id = 0;
                    dim = 0;
                    return;
                case 13:
                    if (id == 0) {
                        if (magic_attr[active][2] == 0) {
                            cal_fight_monster_dim();
                        } else {
                            cal_fight_role_dim();
                        }
                        state = 9;
                        enable = 9;
                    } else if (id == 1) {
                        state = 14;
                        enable = 14;
                    }
                    return;
                case 15:
                    if (id == 0) {
                        dim = 0;
                        // Prop targets are the active roles 0..count-1.
                        dim_max = cal_active_role() - 1;
                        state = 10;
                        enable = 10;
                    } else if (id == 1) {
                        state = 16;
                        enable = 16;
                    }
                    return;
                default:
                    break;
            }
        }
    }

    private final void key_fight_left_right() {
        if (magic_attr[active][2] == 0) {// 选择怪物目标
            switch (action) {
                case 2:
                    dim = cal_sel_active_monster(dim, -1);
                    break;
                case 5:
                    dim = cal_sel_active_monster(dim, 1);
                    break;
                default:
                    break;
            }
        } else {// 选择己方目标
            switch (action) {
                case 2:
                    dim = cal_sel_active_role(dim, -1);
                    break;
                case 5:
                    dim = cal_sel_active_role(dim, 1);
                    break;
                default:
                    break;
            }
        }
    }

    private final void key_free_talk() {
        if (action == 6 || action == 8 || keyCode == 6) {
            nextSubstring = true;
        }
    }

    private final void key_free_walk() {
        if (b_walk_lock) {
            return;
        }
        if (action != 8 && keyCode != 6) {
            if (keyCode == 7) {
                state = 20;
                enable = 20;
                id = 0;
                id_max = 4;
            }
        } else {
            // Keys are dropped while the trigger tests run, because key_maingame checks
            // b_key_enable first.
            b_key_enable = false;
            // The menu opens only when neither a talk nor a prop trigger fired; light_run then
            // runs with the menu already set.
            if (!talk_trigger_test() && !prop_trigger_test()) {
                state = 20;
                enable = 20;
                id = 0;
                id_max = 4;
                light_run();
            }
            b_key_enable = true;
        }
    }

    /**
     * Back sets state 12; any other key sets speed to 3.
     */
    private final void key_gameover() {
        if (keyCode == 7) {
            state = 12;
        } else {
            speed = 3;
        }
    }

    private final void key_left_right() {// 左右移动,到边界停止
        switch (action) {
            case 2:
                dim--;
                if (dim < 0) {
                    dim = 0;
                }
                break;
            case 5:
                dim++;
                if (dim > dim_max) {
                    dim = dim_max;
                }
                break;
            default:
                break;
        }
    }

    private final void key_left_right_cycle() {// 左右移动,循环
        switch (action) {
            case 2:
                dim--;
                if (dim < 0) {
                    dim = dim_max;
                }
                break;
            case 5:
                dim++;
                if (dim > dim_max) {
                    dim = 0;
                }
                break;
            default:
                break;
        }
    }

    private final void key_maingame() {
        if (!b_key_enable) {
            return;
        }
        // Cases that break go on to key_maingame_execute for confirm and back; cases that return
        // handle those keys themselves.
        switch (enable) {
            case 15:
            case 16:
                key_up_down();
                key_system_execute();
                return;
            case 19:
                key_free_walk();
                return;
            case 20:
                key_up_down_cycle();
                break;
            case 21:
                key_up_down();
                key_left_right_cycle();
                break;
            case 22:
                key_up_down_cycle();
                key_left_right_cycle();
                // This is compared before active is overwritten. Moving to another role resets the
                // cursor to 0, and each role keeps its cursor in num_if_use[active][0].
                if (active != dim) {
                    id = 0;
                }
                active = dim;
                num_if_use[active][0] = id;
                id_max = role_attr[active][4] - 1;
                break;
            case 23:
                key_up_down();
                id_rec = id;
                break;
            case 24:
                if (b_key_confirm) {
                    key_up_down();
                    // num_prop maps a list row to a prop entry; the cursor is frozen while
                    // b_key_confirm is false.
                    num_prop_use[active][0] = num_prop[id];
                    id_rec = id;
                }
                break;
            case 25:
                key_up_down_cycle();
                key_system_execute();
                return;
            case 26:
                key_up_down_cycle();
                break;
            case 27:
                key_up_down();
                break;
            case 35:
            case 44:
            case 53:
                key_left_right_cycle();
                key_trade_execute();
                return;
            case 38:
            case 41:
            case 47:
            case 50:
                key_up_down();
                id_rec = id;
                key_trade_execute();
                return;
            case 39:
            case 48:
                key_left_right();
                key_trade_execute();
                return;
            case 42:
            case 51:
                key_left_right_cycle();
                key_trade_execute();
                return;
            case 57:
            case 61:
            case 69:
                key_free_talk();
                return;
            case 59:
            case 62:
            case 63:
                key_system_execute();
                return;
            default:
                break;
        }
        key_maingame_execute();
    }

    private final void key_maingame_execute() {
        if (action != 8 && keyCode != 6) {
            if (keyCode == 7) {
                switch (enable) {
                    case 20:
                        enable = 19;
                        state = 19;
                        return;
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                        state = 20;
                        enable = 20;
                        b_key_confirm = true;
                        active = 0;
                        id = 0;
                        id_max = 4;
                        return;
                    case 26:
                    case 34:
                        // state_rec is the list (22-24) that opened the dialog; its cursor and
                        // limit are restored from the values kept for that list.
                        enable = state = state_rec;
                        switch (state) {
                            case 22:
                                id_max = role_attr[active][4] - 1;
                                dim_max = cal_active_role() - 1;
                                id = num_if_use[active][0];
                                break;
                            case 23:
                                id_max = equip_num - 1;
                                id = id_rec;
                                break;
                            case 24:
                                id_max = prop_num - 1;
                                id = id_rec;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        state = 26;
                        enable = 26;
                        id = 0;
                        id_max = 1;
                        return;
                    default:
                        break;
                }
            }
        } else {
            if (!b_key_confirm) {
                return;
            }
            switch (enable) {
                case 20:
                    // Main menu rows 0-4 map to states 21-25. Each case sets the limits for its
                    // list before id and id_rec are reset below.
                    enable = state = 21 + id;
                    switch (state) {
                        case 21:
                            id_max = 0;
                            dim = 0;
                            dim_max = cal_active_role() - 1;
                            break;
                        case 22:
                            active = 0;
                            dim = 0;
                            id_max = role_attr[0][4] - 1;
                            dim_max = cal_active_role() - 1;
                            clear_num_if_used();
                            break;
                        case 23:
                            id_max = equip_num - 1;
                            num_equip_init();
                            break;
                        case 24:
                            active = 0;
                            id_max = prop_num - 1;
                            num_prop_init();
                            clear_num_prop_use();
                            break;
                        case 25:
                            id_max = 5;
                            break;
                        default:
                            break;
                    }
                    id_rec = 0;
                    id = 0;
                    return;
                case 22:
                case 23:
                case 24:
                    state_rec = state;
                    state = 26;
                    enable = 26;
                    id = 0;
                    id_max = 1;
                    return;
                case 26:
                    if (id == 0) {
                        state = 27;
                        enable = 27;
                        id = 0;
                        id_max = cal_active_role() - 1;
                    } else {
                        // Declining the role choice goes to 28, 29 or 30 for state_rec 22, 23 or
                        // 24.
                        enable = state = 28 + (state_rec - 22);
                    }
                    return;
                case 27:
                    switch (state_rec) {
                        case 22:
                            num_if_use[active][1] = id;
                            break;
                        case 23:
                            equip_who = id;
                            break;
                        case 24:
                            num_prop_use[active][1] = id;
                            break;
                        default:
                            break;
                    }
                    // Only state moves to 31-33; enable stays at 27.
                    state = 31 + (state_rec - 22);
                    return;
                default:
                    break;
            }
        }
    }

    private final void key_mainmenu() {
        key_up_down();
        key_mainmenu_execute();
    }

    private final void key_mainmenu_execute() {
        if (action != 8 && keyCode != 6) {
            if (keyCode == 7) {// 返回主菜单,光标回到对应的选项
                // Back puts the cursor on the entry that opened the submenu: states 15, 16 and 17
                // are rows 2, 3 and 4.
                if (state == 15) {
                    id = 2;
                } else if (state == 16) {
                    id = 3;
                } else if (state == 17) {
                    id = 4;
                }
                state = 11;
                id_max = 5;
            }
        } else if (state == 11) {
            switch (id) {
                case 0:
                    state = 18;
                    break;
                case 1:
                    state = 14;
                    break;
                case 2:
                    state = 15;
                    id_max = 1;
                    // Sound row 0 is on and row 1 is off, so the cursor starts on the current
                    // setting.
                    id = b_sound ? 0 : 1;
                    break;
                case 3:
                    state = 16;
                    id = 0;
                    id_max = 1;
                    break;
                case 4:
                    state = 17;
                    id = 0;
                    id_max = 0;
                    break;
                case 5:
                    // Music is stopped before exitapp only if it is playing.
                    if (b_sound) {
                        stop_sound();
                    }
                    exitapp();
                    break;
                default:
                    break;
            }
        } else {
            if (state == 15) {
                // Input stays off while the sound is switched and saved; the cursor then returns
                // to the sound row 2.
                b_key_enable = false;
                switch (id) {
                    case 0:
                        if (!b_sound) {
                            b_sound = true;
                            play_sound("/res/bg.mid", -1);
                            save_sound_set();
                        }
                        break;
                    case 1:
                        if (b_sound) {
                            stop_sound();
                            b_sound = false;
                            save_sound_set();
                        }
                        break;
                    default:
                        break;
                }
                b_key_enable = true;
                id = 2;
            } else if (state == 16) {
                id = 3;
            } else if (state == 17) {
                id = 4;
            }
            state = 11;
            id_max = 5;
        }
    }

    private final void key_script() {
        switch (command) {
            case 21:
                key_free_talk();
                break;
            default:
                break;
        }
    }

    private final void key_system_execute() {
        // b_key_enable stays false until the end of the method, so key_maingame drops keys
        // meanwhile.
        b_key_enable = false;
        if (action != 8 && keyCode != 6) {
            if (keyCode == 7) {
                state = 19;
                enable = 19;
                // The two images loaded for state 16 are released on every back key from these
                // states, followed by a gc request.
                img_c[20] = null;
                img_c[21] = null;
                System.gc();
            }
        } else if (enable == 25) {
            switch (id) {
                case 0:
                    state = 19;
                    enable = 19;
                    break;
                case 1:
                    state = 13;
                    enable = 13;
                    break;
                case 2:
                    state = 14;
                    enable = 14;
                    break;
                case 3:
                    state = 15;
                    enable = 15;
                    id = b_sound ? 0 : 1;
                    id_max = 1;
                    break;
                case 4:
                    state = 16;
                    enable = 16;
                    // The images must be taken from the bag before free_bag_data releases it.
                    read_res_bag("m");
                    img_c[20] = get_image(5);
                    img_c[21] = get_image(6);
                    free_bag_data();
                    id = 0;
                    id_max = 1;
                    break;
                case 5:
                    state = 12;
                    enable = 12;
                    break;
                default:
                    break;
            }
        } else if (enable == 15) {
            b_key_enable = false;
            switch (id) {
                case 0:
                    if (!b_sound) {
                        b_sound = true;
                        save_sound_set();
                        play_sound("/res/bg.mid", -1);
                    }
                    break;
                case 1:
                    if (b_sound) {
                        stop_sound();
                        b_sound = false;
                        save_sound_set();
                    }
                    break;
                default:
                    break;
            }
            b_key_enable = true;
            state = 19;
            enable = 19;
        }
        b_key_enable = true;
    }

    private final void key_trade_execute() {
        if (action != 8 && keyCode != 6) {
            if (keyCode == 7) {
                switch (state) {
                    case 38:
                    case 41:
                    case 47:
                    case 50:
                        state = 19;
                        enable = 19;
                        b_key_confirm = true;
                        break;
                    case 39:
                    case 42:
                    case 48:
                    case 51:
                        // Steps back to the previous trade state, which also becomes the new
                        // enable value.
                        enable = --state;
                        dim = 0;
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (!b_key_confirm) {
                return;
            }
            switch (state) {
                case 35:
                case 44:
                case 53:
                    // Trade rows follow the menu state in order: state 35 with dim 0 gives 36 and
                    // dim 1 gives 37. The last row (dim_max) goes back to walking instead.
                    enable = state = state + dim + 1;
                    if (dim == dim_max) {// 最后一项为离开
                        state = 19;
                        enable = 19;
                    }
                    return;
                case 38:
                case 39:
                case 42:
                case 47:
                case 48:
                case 51:
                    enable = ++state;
                    break;
                case 41:
                    // num_prop entries carry the prop index in the upper 16 bits; the quantity
                    // limit becomes the count owned.
                    dim_max = role_prop[num_prop[id_rec] >> 16];
                    enable = ++state;
                    break;
                case 50:
                    // Equipment entries use the same packing; the limit is the number of that item
                    // held.
                    dim_max = role_equip[num_equip[id_rec] >> 16];
                    enable = ++state;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Action 1 moves up and 6 moves down; the index stays within 0..id_max.
     */
    private final void key_up_down() {// 上下移动,到边界停止
        switch (action) {
            case 1:
                id--;
                if (id < 0) {
                    id = 0;
                }
                break;
            case 6:
                id++;
                if (id > id_max) {
                    id = id_max;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same keys as key_up_down, but wrapping from 0 to id_max and back.
     */
    private final void key_up_down_cycle() {// 上下移动,循环
        switch (action) {
            case 1:
                id--;
                if (id < 0) {
                    id = id_max;
                }
                break;
            case 6:
                id++;
                if (id > id_max) {
                    id = 0;
                }
                break;
            default:
                break;
        }
    }

    private final void light_run() {// 任务8中,主角在指定位置面向指定方向按确认时修改地图图块
        if (task != 8) {
            return;
        }
        if (role_attr[0][19] == 3) {
            return;
        }
        // Only the fire action counts; a confirm through keyCode 6 leaves the map unchanged.
        if (action != 8) {
            return;
        }
        int dx = 0;
        int dy = 0;
        switch (role_attr[0][19]) {
            case 0:
                dy = 16;
                break;
            case 1:
                dx = -16;
                break;
            case 2:
                dy = -16;
                break;
            default:
                break;
        }
        // A sum of absolute differences is 0 only when x and y both match, so the probed spot must
        // be exactly (256,336) or else (240,288). Facing 0, 1 and 2 shift the probe 16 px down,
        // left and up; facing 3 never triggers.
        if (Math.abs(role_attr[0][16] + MAP_W - 240 + dx - 256) + Math.abs(role_attr[0][17] + MAP_H - 320 + dy - 336)
                != 0) {
            int offset = 0;
            if (Math.abs(role_attr[0][16] + MAP_W - 240 + dx - 240) + Math.abs(role_attr[0][17] + MAP_H - 320 + dy - 288)
                    != 0) {
                return;
            }
        }
        // Both spots write the same two tiles.
        mapData[19][17] = 14;
        mapData[18][17] = 15;
    }

}
