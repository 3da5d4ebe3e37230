import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class MScreen extends Canvas implements PlayerListener {
    private int MAP_H;
    private int MAP_W;
    private boolean b_box;
    boolean b_draw_black;
    private boolean b_drifting;
    private boolean b_on_drift;
    boolean b_read_command;
    private boolean b_rollwood;
    private boolean b_skip_free;
    public boolean b_sound;
    private Image bbxImage;
    private int[][] box;
    private int[] box_tick;
    int command;
    private boolean[][] door_tick;
    private int drift_dir;
    private int drift_no;
    private int[][] driftwood_tick;
    private int enable;
    private int equip_num;
    Graphics g;
    public boolean haveGameData;
    private int id;
    private int id_max;
    private Image img_bg;
    private Image img_box;
    private Image[] img_driftwood;
    private Image[] img_f;
    private Image[] img_m;
    private Image[] img_npc;
    private Image img_prop_box;
    private Image[] img_rollwood;
    private byte[][] mapData;
    private int money;
    private int next_map;
    private int[][] num_npc;
    private int old_x;
    private int old_y;
    private int prop_num;
    private boolean[][] prop_tick;
    private static byte[] resData = null;
    private static int[][] resNumPos = null;
    private int[][] role_attr;
    private boolean role_b_walking;
    private int[] role_equip;
    private int[] role_prop;
    private int[][] rollwood;
    private int[] rollwood_tick;
    private int screen;
    int script_index;
    private int script_state;
    private int state;
    private byte[][] talk_trigger;
    public int task;
    private int timer;
    private byte[][] trigger;
    private boolean[] vb;

    /**
     * Restores the game from record 2 of store "pa2". Fields are read in one fixed sequence, so
     * each read must match the order and type of the matching write. Any exception, such as a
     * missing store or a short record, is only printed, and the fields already read stay
     * overwritten.
     */
    private final void load_game() {
        try {
            RecordStore store = RecordStore.openRecordStore("pa2", false);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(2));
            DataInputStream dataStream = new DataInputStream(byteStream);

            int i;
            int j;
            // Every row is read with the length of row 0, so driftwood_tick, door_tick and
            // prop_tick must be rectangular.
            for (i = 0; i < driftwood_tick.length; ++i) {
                for (j = 0; j < driftwood_tick[0].length; ++j) {
                    driftwood_tick[i][j] = dataStream.readInt();
                }
            }

            for (i = 0; i < door_tick.length; ++i) {
                for (j = 0; j < door_tick[0].length; ++j) {
                    door_tick[i][j] = dataStream.readBoolean();
                }
            }

            for (i = 0; i < prop_tick.length; ++i) {
                for (j = 0; j < prop_tick[0].length; ++j) {
                    prop_tick[i][j] = dataStream.readBoolean();
                }
            }

            for (i = 0; i < 4; ++i) {
                vb[i] = dataStream.readBoolean();
            }

            this.b_draw_black = dataStream.readBoolean();
            this.screen = dataStream.readInt();
            this.task = dataStream.readInt();
            this.next_map = dataStream.readInt();
            this.prop_num = dataStream.readInt();
            this.equip_num = dataStream.readInt();

            for (i = 0; i < 3; ++i) {
                for (j = 0; j < 20; ++j) {
                    this.role_attr[i][j] = dataStream.readInt();
                }
            }

            for (i = 0; i < 37; ++i) {
                this.role_equip[i] = dataStream.readInt();
            }

            for (i = 0; i < 13; ++i) {
                this.role_prop[i] = dataStream.readInt();
            }

            // Runs between the role_prop reads and the role_b_walking read; the remaining fields
            // are read after it.
            this.process_set(3, 0);
            this.role_b_walking = dataStream.readBoolean();
            this.b_read_command = dataStream.readBoolean();
            this.b_drifting = dataStream.readBoolean();
            this.b_on_drift = dataStream.readBoolean();
            this.script_state = dataStream.readInt();
            this.command = dataStream.readInt();
            this.script_index = dataStream.readInt();
            this.state = dataStream.readInt();
            this.enable = dataStream.readInt();
            this.money = dataStream.readInt();
            this.drift_no = dataStream.readInt();
            this.drift_dir = dataStream.readInt();

            for (i = 0; i < 5; ++i) {
                for (j = 0; j < 7; ++j) {
                    this.trigger[i][j] = dataStream.readByte();
                }
            }

            for (i = 0; i < 5; ++i) {
                for (j = 0; j < 7; ++j) {
                    this.num_npc[i][j] = dataStream.readInt();
                }
            }

            for (i = 0; i < 6; ++i) {
                this.box_tick[i] = dataStream.readInt();
            }

            for (i = 0; i < 8; ++i) {
                this.rollwood_tick[i] = dataStream.readInt();
            }

            // These run only after box_tick and rollwood_tick are restored, so they see the saved
            // values.
            this.box_init_set();
            this.rollwood_init_set();

            // The scan stops at the first slot whose num_npc[i][0] is 0, so NPC slots must be
            // filled from 0 with no gaps. A value of 2 loads the image from bag "pk"; anything
            // else loads it from "f".
            for (i = 0; i < 5 && this.num_npc[i][0] != 0; ++i) {
                if (this.num_npc[i][0] == 2) {
                    this.read_res_bag("pk");
                } else {
                    this.read_res_bag("f");
                }

                this.img_npc[i] = this.get_image(this.num_npc[i][3]);
                // get_image is only valid while a bag is loaded, so each slot reads and frees its
                // own bag.
                this.free_bag_data();
            }

            this.read_res_bag("f");

            for (i = 0; i < 5 && this.num_npc[i][0] != 0; ++i) {
                // -1 marks a slot with no "f" image. Any other value is both the img_f slot and
                // the image number within bag "f".
                if (this.num_npc[i][6] != -1) {
                    this.img_f[this.num_npc[i][6]] = this.get_image(this.num_npc[i][6]);
                }
            }

            this.free_bag_data();
            byteStream.close();
            byteStream = null;
            dataStream.close();
            dataStream = null;
            store.closeRecordStore();
            store = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final void load_game_run() {
        // enable is cleared before the branch so no earlier value survives if load_game throws.
        this.enable = 0;
        if (!this.haveGameData) {
            // Without a save, state 59 shows no_data_draw instead of loading.
            this.state = 59;
            this.enable = 59;
        } else {
            this.process_set(0, 3);
            this.load_game();
            // Play resumes in state 19 even if load_game failed part way.
            this.state = 19;
            this.enable = 19;
        }

    }

    /**
     * Reads the sound flag from record 1 of "pa2".
     */
    private final void load_sound_set() {
        try {
            RecordStore store = RecordStore.openRecordStore("pa2", false);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dataStream = new DataInputStream(byteStream);
            this.b_sound = dataStream.readBoolean();
            dataStream.close();
            dataStream = null;
            byteStream.close();
            byteStream = null;
            store.closeRecordStore();
            store = null;
            System.gc();
        } catch (Exception e) {
            // no stored setting yet: write the current one
            this.save_sound_set();
        }

    }

    private final void logo_draw() {
        // 16777215 is 0xFFFFFF, white. The clip covers the full 240x320 screen.
        this.g.setColor(16777215);
        this.g.setClip(0, 0, 240, 320);
        this.g.fillRect(0, 0, 240, 320);
        // For the first 20 ticks only img_m[0] shows. After that, bbxImage is drawn with img_m[8]
        // on top.
        if (this.timer < 20) {
            this.g.setColor(255, 255, 255);
            this.g.fillRect(0, 0, 240, 320);
            // Anchor 1|2 is HCENTER|HCENTER's vertical pair, HCENTER|VCENTER, so (120,160) centres
            // the image on the screen.
            this.g.drawImage(this.img_m[0], 120, 160, 1 | 2);
        } else {
            this.g.setColor(255, 255, 255);
            this.g.fillRect(0, 0, 240, 320);
            this.g.drawImage(this.bbxImage, 0, 0, 0);
            this.g.drawImage(this.img_m[8], 120, 160, 1 | 2);
        }

    }

    /**
     * Releases exactly the three images loaded by logo_init.
     */
    private final void logo_free() {
        this.img_m[0] = null;
        this.img_m[8] = null;
        this.bbxImage = null;
    }

    private final void logo_init() {
        this.read_res_bag("m");
        this.img_m[0] = this.get_image(0);
        // img_m[8] takes bag image 9, and bbxImage takes image 8.
        this.img_m[8] = this.get_image(9);
        this.bbxImage = this.get_image(8);
        this.free_bag_data();
    }

    private final void logo_run() {
        // The logo stays up for 41 ticks. The sound flag must be loaded before the music check, so
        // load_sound_set comes first.
        if (this.timer > 40) {
            this.process_set(2, 1);
            this.judge_game_data();
            this.load_sound_set();
            if (this.b_sound) {
                this.play_sound("/res/bg.mid", -1);
            }
        }

    }

    /**
     * Tables are indexed [role][magic] with role 0..2 and magic 0..4. Other values throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int magic_attack_set(int role, int magic) {
        short[][] table = new short[][]{{50, 55, 20, 40, 45}, {50, 53, 57, 70, 47}, {55, 20, 60, 46, 50}};
        return table[role][magic];
    }

    private final int magic_consume_set(int role, int magic) {
        short[][] table = new short[][]{{6, 8, 15, 12, 15}, {5, 8, 10, 12, 16}, {7, 15, 9, 13, 17}};
        return table[role][magic];
    }

    /**
     * index is role*5 + magic. The cost in each text must match magic_consume_set: role 1, magic 3
     * gives index 8, "内力-12", and the cost is 12.
     */
    private final String magic_info_set(int index) {
        String[] infos = new String[]{"对单个敌人攻击,内力-6", "对单个敌人攻击,内力-8", "防御+20%,内力-15", "对全体敌人攻击,内力-12", "对全体敌人攻击,内力-15", "体力+50,内力-5", "对单个敌人攻击,内力-8", "对单个敌人攻击,内力-10", "体力+70,内力-12", "对全体敌人攻击,内力-16", "对单个敌人攻击,内力-7", "攻击+20%,内力-15", "对单个敌人攻击,内力-9", "对全体敌人攻击,内力-13", "对多个敌人攻击,内力-17"};
        return infos[index];
    }

    private final int magic_use_set(int role, int magic) {
        short[][] table = new short[][]{{1, 1, 64, 2, 2}, {16, 1, 1, 32, 2}, {1, 48, 1, 2, 2}};
        return table[role][magic];
    }

    private final void maingame_draw() {
        // State 19 and unlisted states draw nothing here. Paired states share one draw method
        // while their run methods differ: 40 and 43 both use prop_trade_info_draw, but run
        // prop_buy_info_run and prop_sale_info_run.
        switch (this.state) {
            case 15:
                this.game_sound_set_draw();
                break;
            case 16:
                this.game_helpinfo_draw();
                break;
            case 20:
                this.gamemenu_draw();
                break;
            case 21:
                this.state_draw();
                break;
            case 22:
                this.if_draw();
                break;
            case 23:
                this.equip_draw();
                break;
            case 24:
                this.prop_draw();
                break;
            case 25:
                this.system_draw();
                break;
            case 26:
                this.use_or_info_draw();
                break;
            case 27:
                this.select_role_draw();
                break;
            case 28:
                this.if_info_draw();
                break;
            case 29:
                this.equip_info_draw();
                break;
            case 30:
                this.prop_info_draw();
                break;
            case 34:
                this.cant_use_draw();
                break;
            case 35:
            case 44:
            case 53:
                this.trade_need_draw();
                break;
            case 38:
            case 41:
                this.prop_trade_draw();
                break;
            case 39:
            case 42:
                this.prop_trade_count_draw();
                break;
            case 40:
            case 43:
                this.prop_trade_info_draw();
                break;
            case 47:
            case 50:
                this.equip_trade_draw();
                break;
            case 48:
            case 51:
                this.equip_trade_count_draw();
                break;
            case 49:
            case 52:
                this.equip_trade_info_draw();
                break;
            case 55:
                this.hotel_trade_info_draw();
                break;
            case 56:
                this.hotel_trade_cartoon_draw();
                break;
            case 57:
                this.system_prompt_draw();
                break;
            case 58:
                this.fade_in_out_draw();
                break;
            case 59:
                this.no_data_draw();
                break;
            case 61:
                this.free_talk_draw();
                break;
            case 62:
                this.save_ok_draw();
                break;
            case 63:
                this.save_failure_draw();
                break;
            case 66:
                this.trade_patty_draw();
                break;
            case 68:
                this.want_secret_draw();
                break;
            case 69:
                this.dialog_draw();
                break;
            default:
                break;
        }

    }

    private final void maingame_free() {
        // Door and driftwood state is saved before door_free and driftwood_free release it.
        this.door_save();
        this.driftwood_save();
        this.figure_img_free();
        this.talk_trigger[0][0] = -1;
        this.b_box = false;
        this.b_rollwood = false;
        this.box = null;
        this.rollwood = null;
        this.door_free();
        this.button_free();
        this.driftwood_free();
        this.prop_trigger_free();
        this.img_bg = null;
        this.img_driftwood[0] = null;
        this.img_driftwood[1] = null;
        this.img_rollwood[0] = null;
        this.img_rollwood[1] = null;
        this.img_box = null;
        this.img_prop_box = null;
        // b_skip_free spares box_tick[0] and rollwood_tick[0] for one free only, because it is
        // always reset below.
        if (!this.b_skip_free) {
            this.box_tick[0] = -1;
            this.rollwood_tick[0] = -1;
        }

        this.b_skip_free = false;
    }

    private final void maingame_init() {
        // the map number is kept in the high 16 bits of next_map
        this.task = this.next_map >> 16;
        // Tasks 1 to 3 share wuchang_init.
        switch (this.task) {
            case 1:
            case 2:
            case 3:
                this.wuchang_init();
                break;
            case 4:
                this.puti_0_init();
                break;
            case 5:
                this.puti_1_init();
                break;
            case 6:
                this.puti_2_init();
                break;
            case 7:
                this.moku_0_init();
                break;
            case 8:
                this.moku_1_init();
                break;
            case 9:
                this.moku_2_init();
                break;
            case 10:
                this.wangfan_init();
                break;
            case 11:
                this.cunwai_init();
                break;
            case 12:
                this.mingsi_init();
                break;
            case 13:
                this.shanggu_0_init();
                break;
            case 14:
                this.shanggu_1_init();
                break;
            case 15:
                this.shanggu_2_init();
                break;
            case 16:
                this.benthal_init();
                break;
            case 17:
                this.yucun_init();
                break;
            case 18:
                this.changle_init();
                break;
            case 19:
                this.taian_init();
                break;
            case 20:
                this.fenghuang_init();
                break;
            default:
                break;
        }

        // make_map and map_exit_set take a zero-based index, so task 1 uses map 0. Box and
        // rollwood setup runs last, after the figure images are loaded.
        this.make_map(this.task - 1);
        this.map_exit_set(this.task - 1);
        this.door_init_set();
        this.button_init_set();
        this.driftwood_init_set();
        this.prop_trigger_init_set();
        this.figure_img_load();
        this.box_init_set();
        this.rollwood_init_set();
    }

    private final void maingame_run() {
        switch (this.state) {
            case 12:
                this.back_menu_run();
                return;
            case 13:
                this.save_game_run();
                return;
            case 14:
                this.load_game_run();
                return;
            // In state 19, the screen position is taken from the role's coordinates before the
            // walk step. The trigger and fight tests run last, so they see positions after every
            // object has moved.
            case 19:
                this.get_h(this.role_attr[0][16], this.role_attr[0][17]);
                this.get_current_screen(this.role_attr[0][16], this.role_attr[0][17]);
                this.role_walk_run();
                this.driftwood_run();
                this.rollwood_run();
                this.box_run();
                this.button_run();
                this.door_run();
                this.map_trigger_test();
                this.fight_test();
                this.trigger_test();
                return;
            case 31:
                this.if_run();
                return;
            case 32:
                this.equip_run();
                return;
            case 33:
                this.prop_run();
                return;
            case 36:
                this.prop_buy_init();
                return;
            case 37:
                this.prop_sale_init();
                return;
            case 40:
                this.prop_buy_info_run();
                return;
            case 43:
                this.prop_sale_info_run();
                return;
            case 45:
                this.equip_buy_init();
                return;
            case 46:
                this.equip_sale_init();
                return;
            case 49:
                this.equip_buy_info_run();
                return;
            case 52:
                this.equip_sale_info_run();
                return;
            case 54:
                this.hotel_trade_run();
                return;
            case 55:
                this.hotel_trade_info_run();
                return;
            case 56:
                this.hotel_trade_cartoon_run();
                return;
            case 57:
                this.system_prompt_run();
                return;
            case 58:
                this.goto_next_map_run();
                return;
            case 61:
                this.free_talk_run();
                return;
            case 65:
                this.judge_patty_run();
                return;
            case 66:
                this.trade_patty_run();
                return;
            case 67:
                this.judge_money();
                return;
            case 68:
                this.want_secret_run();
                return;
            case 69:
                this.secret_info_run();
                return;
            // Any state not listed falls to mood_run.
            default:
                this.mood_run();
                return;
        }
    }

    private final void mainmenu_draw() {
        this.g.setClip(0, 0, 240, 320);
        this.g.drawImage(this.img_m[1], 0, 0, 0);
        int menuX;
        int menuY;
        if (this.state == 11) {
            menuX = 154;
            menuY = 130;
            this.g.drawImage(this.img_m[2], menuX, menuY, 0);
            // the load entry is marked red when there is no saved game
            if (!this.haveGameData && this.id == 1) {
                // 16711680 is 0xFF0000, red. 16776960 is 0xFFFF00, yellow.
                this.g.setColor(16711680);
            } else {
                this.g.setColor(16776960);
            }

            this.g.drawRect(menuX + 4, menuY + 4 + this.id * 20, 80, 22);
        } else if (this.state == 15) {
            this.sound_set_draw();
        } else if (this.state == 16) {
            this.helpinfo_draw();
        } else if (this.state == 17) {
            this.about_draw();
        }

    }

    private final void mainmenu_free() {
        for (int i = 1; i < 7; ++i) {
            this.img_m[i] = null;
        }

    }

    private final void mainmenu_init() {
        this.read_res_bag("m");

        for (int i = 1; i < 8; ++i) {
            this.img_m[i] = this.get_image(i);
        }

        this.free_bag_data();
        this.state = 11;
        this.id = 0;
        // id_max is 5.
        this.id_max = 5;
        this.enable = 11;
    }

    private final void mainmenu_run() {
        switch (this.state) {
            case 14:
                // Without a save, the load choice returns to the menu in state 11.
                if (!this.haveGameData) {
                    this.state = 11;
                    this.enable = 11;
                } else {
                    this.process_set(0, 2);
                    this.common_res_load();
                    // new_game_init comes before load_game so every field outside the record keeps
                    // its new-game value.
                    this.new_game_init();
                    this.load_game();
                }
                break;
            case 18:
                this.process_set(0, 2);
                this.screen = 3;
                this.new_game_init();
                this.common_res_load();
                this.process_set(3, 0);
                break;
            default:
                break;
        }

    }

    /**
     * Copies one map's tile bytes from bag "md", row by row, starting at resNumPos[mapIndex][0].
     * With MAP_W 384 there are 24 columns, so row 2, column 5 is read at start + 2*24 + 5 = start
     * + 53.
     */
    public final void make_map(int mapIndex) {
        int columns = this.MAP_W / 16;
        int rows = this.MAP_H / 16;
        this.read_res_bag("md");

        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                this.mapData[row][col] = resData[resNumPos[mapIndex][0] + row * columns + col];
            }
        }

        this.free_bag_data();
    }

    private final void map_entry_set() {
        // per map: triples of (tile x, tile y, facing direction) for each entry point
        byte[][] entries = new byte[][]{{2, 1, 0, 17, 23, 2}, {21, 1, 0, 1, 18, 3}, {4, 1, 0, 11, 23, 2}, {7, 3, 0, 3, 22, 0}, {17, 3, 0, 21, 5, 0, 21, 12, 0, 21, 22, 0}, {3, 4, 0, 3, 15, 0, 14, 16, 0, 21, 20, 0, 7, 22, 0}, {21, 9, 0, 21, 14, 0}, {19, 4, 0, 13, 22, 0}, {21, 3, 0, 22, 13, 0, 17, 17, 0, 3, 22, 0, 21, 22, 0}, {1, 21, 3, 20, 23, 2}, {23, 11, 1, 1, 21, 3}, {8, 1, 0, 8, 18, 2}, {1, 21, 3, 17, 23, 2}, {1, 14, 3, 4, 23, 2}, {21, 1, 0, 23, 18, 1}, {9, 18, 2}, {18, 9, 1, 8, 18, 2}, {1, 9, 3, 18, 9, 1, 8, 18, 2}, {1, 9, 3, 18, 9, 1}, {1, 9, 3, 8, 18, 2}};
        // next_map 0x00050001 gives mapIndex 4 and entryOffset 3. That selects (21, 5, 0): tile x
        // 21, tile y 5, facing down.
        int mapIndex = (this.next_map >> 16) - 1;
        int entryOffset = (this.next_map & 0xffff) * 3;
        // The tile is scaled by 16 and offset by the map size less the 240x320 screen. Tile x 17
        // with MAP_W 384 gives 272 - 384 + 240 = 128.
        this.role_attr[0][16] = entries[mapIndex][entryOffset] * 16 - this.MAP_W + 240;
        this.role_attr[0][17] = entries[mapIndex][entryOffset + 1] * 16 - this.MAP_H + 320;
        // old_x and old_y start equal to the new position, so the role has not moved yet.
        this.old_x = this.role_attr[0][16];
        this.old_y = this.role_attr[0][17];
        // The direction codes are 0 down, 1 left, 2 up, 3 right.
        switch (entries[mapIndex][entryOffset + 2]) {
            case 0:
                this.set_role_down();
                break;
            case 1:
                this.set_role_left();
                break;
            case 2:
                this.set_role_up();
                break;
            case 3:
                this.set_role_right();
                break;
            default:
                break;
        }

    }
}
