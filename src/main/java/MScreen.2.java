import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/*
 *程序流程处理
 * */
public class MScreen extends Canvas implements PlayerListener {
    /**
     * These constants are blank finals, so Java requires the constructor to assign each one
     * exactly once before it returns. A value can only change here, in the constructor, and never
     * at run time.
     */
    private final int ACTIVE;                                        //激活
    private final int ADD_AP;                                        //增加对方最大攻击力值
    private final int ADD_DP;                                        //增加对方最大防御力值
    private final int ALL;                                        //群体攻击
    private final int ALONE;                                        //单体攻击
    private final int ANI_COM;                                        //命令
    private final int ANI_COM_BACK;                                //还原层次
    private final int ANI_COM_END;                                //结束命令
    private final int ANI_COM_GOUP;                                //提升层次
    private final int ANI_COM_NULL;                                //空指令
    private final int ANI_COM_PLAY;                                //动画播放命令
    private final int ANI_COM_PLAY_CONTINUE;        //动画播放相对命令
    private final int ANI_COM_SET_FRAME;                //设置图片帧
    private final int ANI_COM_SET_FRAME_CONTINUE;        //设置图片帧相对命令
    private final int ANI_COM_SHAKE;                                //抖动命令
    private final int ANI_ENEMY_ATTACK;
    private final int ANI_FRAME;                                        //动画帧编号
    private final int ANI_IMG;                                        //图片编号
    private final int ANI_LAYER;                                        //显示层
    private final int ANI_MAGIC_BINGDONG;
    private final int ANI_MAGIC_BINGSHANG;
    private final int ANI_MAGIC_DIYU;
    private final int ANI_MAGIC_HUDUN;
    private final int ANI_MAGIC_HUIFU;
    private final int ANI_MAGIC_HUOFUJIA;
    private final int ANI_MAGIC_HUOPAOXIAO;
    private final int ANI_MAGIC_HUOQIU;
    private final int ANI_MAGIC_HUOYAN;
    private final int ANI_MAGIC_LEIMING;
    private final int ANI_MAGIC_LIGHT;
    private final int ANI_MAGIC_NULEI;
    private final int ANI_MAGIC_WULEI;
    private final int ANI_MAGIC_YADING;
    private final int ANI_MAGIC_ZHIYU;
    private final int ANI_PHISCL_ATTACK;
    private final int ANI_POSITION;                                //显示位置
    private final int ANI_PROP_EFFECT;
    private final int ANI_ROLE_ATTACK;
    private final int AP;                                                        //当前攻击力
    private final int BACK;
    private final int BENTHAL;                                //灾后本扇
    private final int BE_ACTIVE;
    private final int BODY;                                                //盔甲
    private final int BOTN1;
    private final int BOTN2;
    private final int BOTN3;
    private final int BTN_ATTR_NUM;                                //属性个数
    private final int BTN_TYPE;                                                //按键类型
    private final int BTN_TYPE_DOWN;                                        //下降
    private final int BTN_TYPE_NULL;                                        //空类型
    private final int BTN_TYPE_UP;                                        //上升
    private final int BTN_X;                                                        //信息点中心坐标 x
    private final int BTN_Y;                                                        //信息点中心坐标 y
    private final int B_GET_COREBODHI;                        //有否获得佛菩提
    private final int B_THROUGH;                                        //可通过
    private final int CHANGLE;                                //长乐城中央
    private final int COLOR_FRAME;
    private final int COLOR_WORD;
    private final int COVER_BLOCK;
    private final int CUNWAI;                                        //木城村村外
    private final int DIR;                                                        //人物方向
    private final int DOOR_ATTR_NUM;                //门属性个数
    private final int DOOR_CLOSE;                //关门桢
    private final int DOOR_CTRL;                        //门事件编号
    private final int DOOR_OPEN;                        //开门桢
    private final int DOOR_TYPE;                        //门类型
    private final int DOOR_TYPE_CLOSE;                //门类型为关
    private final int DOOR_TYPE_NULL;                        //门类型为空
    private final int DOOR_TYPE_OPEN;                        //门类型为开
    private final int DOOR_TYPE_OPENED;                //门类型为开过了
    private final int DOOR_X;                                //左上角X坐标
    private final int DOOR_Y;                                //左上角Y坐标
    private final int DP;                                                        //当前防御力
    private final int DW_ATTR_NUM;                //浮木属性个数
    private final int DW_FRAME;                //浮木动画桢编号
    private final int DW_H;                        //浮木H尺寸
    private final int DW_IMG;                        //浮木图片编号
    private final int DW_IMG_H;                //横向浮木编号
    private final int DW_IMG_V;                //纵向浮木编号
    private final int DW_W;                        //浮木W尺寸
    private final int DW_X;                        //当前X坐标,实际坐标
    private final int DW_Y;                        //当前Y坐标,实际坐标
    private final int DX;
    private final int DY;
    private final int EP;                                                        //当前经验
    private final int EP_UPGRADE;                                        //升级所需经验
    private final int EQUIP_ANCIENT;                                //远古战将之铠
    private final int EQUIP_CLOTHES_HOLY;                //水隐仙衣
    private final int EQUIP_HEADGEAR_SUNMOON;        //日月明环
    private final int EQUIP_SHOE_HOLY;                        //水步长靴
    private final int EQUIP_SWORD_CU;                                //初级战剑
    private final int EQUIP_WOND_HOLY;                        //神魔联手
    private final int FALSE;                                        //假
    private final int FENGHUANG;                                //凤凰城镇外
    private final int FIGHT_2_GAME;                        //场景转场景之战斗
    private final int FIGHT_2_MENU;                        //战斗转菜单
    private final int FIGHT_ATTACK;                        //开始攻击状态
    private final int FIGHT_ATTACK_SEL;                        //攻击时目标选择状态
    private final int FIGHT_CANT_USE_MAGIC;        //不可使用魔法状态
    private final int FIGHT_CANT_USE_PROP;        //无道具
    private final int FIGHT_ENEMY_INIT;                //敌人出场动画
    private final int FIGHT_ENEMY_MAGIC;        //敌人魔法
    private final int FIGHT_ESCAPE_FAILURE;        //逃跑失败
    private final int FIGHT_ESCAPE_OK;                //成功逃跑
    private final int FIGHT_ESCAPE_SEL;                //逃跑选择状态
    private final int FIGHT_FRAME;                                        //怪物动画帧信息
    private final int FIGHT_GAMEOVER;                //游戏结束
    private final int FIGHT_MAGIC;                        //开始魔法状态
    private final int FIGHT_MAGIC_INFO;                //魔法信息忠告状态
    private final int FIGHT_MAGIC_SEL;                        //魔法时目标选择状态
    private final int FIGHT_MAGIC_USE_INFO;        //使用忠告状态
    private final int FIGHT_MONSTER;                                //怪物编号
    private final int FIGHT_MONSTER_HP;                        //怪物体力值
    private final int FIGHT_MONSTER_HP_MAX;                        //怪物最大体力值
    private final int FIGHT_PROP;                        //开始道具状态
    private final int FIGHT_PROP_INFO;                //道具信息忠告状态
    private final int FIGHT_PROP_SEL;                        //道具时目标选择状态
    private final int FIGHT_PROP_USE_INFO;        //使用忠告状态
    private final int FIGHT_RESULT;                //战斗胜利
    private int keyCode;
    int loop;
    private int m_ScreenFade;
    private int[][] magic_attr;                        //法术信息
    Main main;
    private byte[][] mapData;          //地图数据
    private byte[][] map_exit_trigger;                //出口触发器
    private int max_x;                                //X方向最大值
    private int max_y;                  //Y方向最大值
    private int midEndIndex;
    private int min_x;                               //X方向最小值
    private int min_y;               //Y方向最小值
    private int money;
    private byte[][] mood;                  //人物心情
    private int[] move_d;    //角色移动距离
    private String name;
    private int nameWidth;
    private boolean nextSubstring;
    private int next_map;                                          //下一个地图编号
    private int[] num_equip;                                //装备信息
    private int[][] num_fight_action;                        //战斗人物行动信息
    private int[][] num_fight_enemy;                        //战斗怪物信息
    private int[][] num_fight_role;                        //战斗人物信息
    private int[] num_frame;                                        //常用桢信息数组
    private int[][] num_if_use;                         //能力对话时是否可使用状态
    private int[][] num_npc;                                        //存当前地图中的NPC信息
    private int[] num_prop;                                //当前道具个数
    private int[][] num_prop_use;                        //道具对话时是否可使用状态
    private int old_x, old_y;                 //旧的坐标点
    public Player p;
    PlayerListener pl;
    private boolean process_lock;
    private int prop_num;                                        //触发器道具编号
    private boolean[][] prop_tick;        //道具触发器标记数组
    private byte[][] prop_trigger;                        //道具触发器
    private int rate_enemy;                        //遇敌率
    /**
     * These are static, so every MScreen instance shares one copy of the resource bytes and their
     * position table.
     */
    private static byte[] resData = null;
    private static int[][] resNumPos = null;
    private static int resNumber;
    private int[] result;                        //战斗胜利结果
    private final String rms_name;
    private int[][] role_attr;
    private boolean role_b_walking;                //只对主角!!
    private int[] role_equip;                                //玩家所拥有的装备
    private int[] role_prop;                                //人物所拥有道具信息
    private int roll_dir;                                //滚动方向
    private int roll_no;                        //滚动编号
    private int[][] rollwood;
    private int[] rollwood_tick;        //滚木触发器标记数组
    public boolean running;
    private int screen;        //游戏屏幕
    private byte[] script;
    int script_index;        //脚本索引
    private int script_state;        //脚本状态
    private boolean[] skip_role;        //跳过死亡人物攻击循环
    String soundPath;
    private int speed;
    private int state;                //状态
    private int state_rec;                                //状态记录
    private int step;                //步骤
    private String string;
    private int stringLength;
    private String substring_f;
    private String substring_s;
    private int talk_figure;                        //主人物对话对象
    private int talk_index;                                //说话截断索引
    private int talk_length;                        //说话长度
    private byte[][] talk_trigger;
    public int task;
    private int timer;
    private byte[][] trigger;
    private int upgrade_role;                        //升级人物
    private boolean[] vb;
    private int x_h;                                //X方向按键时间
    private int y_h;                                //Y方向按键时间

    /**
     * The constructor does all setup. It fixes the indices, ids and limits, allocates every
     * fixed-size table, sets up full-screen drawing and the font metrics, and enters the logo
     * screen last.
     */
    public MScreen(Main main) {
        // The logical screen is fixed at 240x320. It is not read from getWidth or getHeight, so
        // drawing assumes this size on every device.
        SCREEN_W = 240;
        SCREEN_H = 320;
        REAL_W = SCREEN_W;
        REAL_H = SCREEN_H;
        // The shift by one halves the spare space to centre the drawn area. Because REAL_W equals
        // SCREEN_W, DX and DY are both 0 here. If REAL_W were 176, DX would be (240 - 176) >> 1 =
        // 32.
        DX = (SCREEN_W - REAL_W) >> 1;
        DY = (SCREEN_H - REAL_H) >> 1;
        W = REAL_W;
        H = REAL_H;
        SOFT_KEY_1 = 6;
        SOFT_KEY_2 = 7;
        COLOR_FRAME = 0xD9A974;
        COLOR_WORD = 0xFFFFFF;
        COVER_BLOCK = 0x0F;
        // Truth values are kept as ints, so they can sit in the same int tables as other
        // attributes.
        TRUE = 1;
        FALSE = 0;
        NULL = 0;
        SCREEN_LOGO = 1;
        SCREEN_MAINMENU = 2;
        SCREEN_MAINGAME = 3;
        SCREEN_FIGHT = 4;
        SCREEN_GAMEOVER = 5;
        FLAG_MAINMENU = 11;
        FLAG_BACKMENU = 12;
        FLAG_SAVEGAME = 13;
        FLAG_LOADGAME = 14;
        FLAG_SOUND_SET = 15;
        FLAG_HELPINFO = 16;
        FLAG_ABOUT = 17;
        FLAG_NEWGAME = 18;
        FREE_WALK = 19;
        FLAG_GAMEMENU = 20;
        FLAG_STATE = 21;
        FLAG_IF = 22;
        FLAG_EQUIP = 23;
        FLAG_PROP = 24;
        FLAG_SYSTEM = 25;
        FLAG_USE_OR_INFO = 26;
        FLAG_SELECT_ROLE = 27;
        FLAG_IF_INFO = 28;
        FLAG_EQUIP_INFO = 29;
        FLAG_PROP_INF0 = 30;
        FLAG_IF_RUN = 31;
        FLAG_EQUIP_RUN = 32;
        FLAG_PROP_RUN = 33;
        FLAG_CANT_USE = 34;
        FLAG_PROP_TRADE_NEED = 35;
        FLAG_PROP_BUY_INIT = 36;
        FLAG_PROP_SALE_INIT = 37;
        FLAG_PROP_BUY = 38;
        FLAG_PROP_BUY_COUNT = 39;
        FLAG_PROP_BUY_INFO = 40;
        FLAG_PROP_SALE = 41;
        FLAG_PROP_SALE_COUNT = 42;
        FLAG_PROP_SALE_INFO = 43;
        FLAG_EQUIP_TRADE_NEED = 44;
        FLAG_EQUIP_BUY_INIT = 45;
        FLAG_EQUIP_SALE_INIT = 46;
        FLAG_EQUIP_BUY = 47;
        FLAG_EQUIP_BUY_COUNT = 48;
        FLAG_EQUIP_BUY_INFO = 49;
        FLAG_EQUIP_SALE = 50;
        FLAG_EQUIP_SALE_COUNT = 51;
        FLAG_EQUIP_SALE_INFO = 52;
        FLAG_HOTEL_TRADE_NEED = 53;
        FLAG_HOTEL_TRADE = 54;
        FLAG_HOTEL_TRADE_INFO = 55;
        FLAG_HOTEL_TRADE_CARTOON = 56;
        SYSTEM_PROMPT = 57;
        GOTO_NEXT_MAP = 58;
        FLAG_NO_DATA = 59;
        FLAG_FREE_TALK = 61;
        FLAG_SAVE_OK = 62;
        FLAG_SAVE_FAILURE = 63;
        FLAG_JUDGE_PATTY = 65;
        FLAG_IF_TRADE_PATTY = 66;
        FLAG_JUDGE_MONEY = 67;
        FLAG_IF_WANT_SECRET = 68;
        FLAG_SECRET_INFO = 69;
        B_GET_COREBODHI = 0;
        VB_NUM = 4;
        // The literal 4 has to match VB_NUM.
        vb = new boolean[4];
        HP = 0;
        IF = 1;
        AP = 2;
        DP = 3;
        MN = 4;
        EP = 5;
        HP_MAX = 6;
        IF_MAX = 7;
        EP_UPGRADE = 8;
        LV = 9;
        HEAD = 10;
        BODY = 11;
        HAND = 12;
        FOOT = 13;
        ONMAP = 14;
        ACTIVE = 15;
        X = 16;
        Y = 17;
        FRAME = 18;
        DIR = 19;
        // ROLE_ATTR_NUM is the count of the role attribute indices 0 to 19 above. A new attribute
        // needs the next free index, and this count must grow with it.
        ROLE_ATTR_NUM = 20;
        MAX_ROLE = 3;
        ROLE_W = 16;
        ROLE_H = 16;
        STEP = 4;
        ROLE_GG = 0;
        ROLE_MM = 1;
        ROLE_SM = 2;
        NPC_TYPE = 0;
        NPC_X = 1;
        NPC_Y = 2;
        NPC_IMG_NO = 3;
        NPC_FRAME_NO = 4;
        NPC_MAP_NO = 5;
        NPC_TALK_IMG = 6;
        NPC_ATTR_NUM = 7;
        MAX_NPC = 5;
        // Tables throughout this constructor are sized with literals rather than with their MAX_
        // or _ATTR_NUM constants. Here 5 is MAX_NPC and 7 is NPC_ATTR_NUM. Changing either
        // constant without changing the literal leaves the array the wrong size.
        num_npc = new int[5][7];
        img_npc = new Image[5];
        NPC_TYPE_FIGURE = 1;
        NPC_TYPE_FIGHT = 2;
        num_if_use = new int[3][2];
        MAX_EQUIP = 37;
        // 37 is MAX_EQUIP. The highest equipment id set below is EQUIP_SHOE_HOLY = 36, the last
        // valid index.
        role_equip = new int[37];
        num_equip = new int[37];
        EQUIP_SWORD_CU = 1;
        EQUIP_ANCIENT = 7;
        EQUIP_WOND_HOLY = 13;
        EQUIP_CLOTHES_HOLY = 22;
        EQUIP_HEADGEAR_SUNMOON = 29;
        EQUIP_SHOE_HOLY = 36;
        MAX_PROP = 13;
        // 13 is MAX_PROP, which covers the item ids PROP_DRUG_HURB = 0 through PROP_CORE_BODHI =
        // 12.
        role_prop = new int[13];
        PROP_DRUG_HURB = 0;
        PROP_DRUG_CURE = 1;
        PROP_DRUG_LINGZHI = 2;
        PROP_DRUG_MAGIC = 3;
        PROP_DRUG_SUPER = 4;
        PROP_DRUG_SPIRIT = 5;
        PROP_DRUG_WONDER = 6;
        PROP_PATTY = 7;
        PROP_DRUG_REVIVE = 8;
        PROP_WASP = 9;
        PROP_WATER_HOLY = 10;
        PROP_STONE_MAGIC = 11;
        PROP_CORE_BODHI = 12;
        WHICH = 0;
        WHO = 1;
        num_prop_use = new int[3][2];
        num_prop = new int[13];
        WUCHANG_0 = 1;
        WUCHANG_1 = 2;
        WUCHANG_2 = 3;
        PUTI_0 = 4;
        PUTI_1 = 5;
        PUTI_2 = 6;
        MOKU_0 = 7;
        MOKU_1 = 8;
        MOKU_2 = 9;
        WANGFAN = 10;
        CUNWAI = 11;
        MINGSI = 12;
        SHANGGU_0 = 13;
        SHANGGU_1 = 14;
        SHANGGU_2 = 15;
        BENTHAL = 16;
        YUCUN = 17;
        CHANGLE = 18;
        TAIAN = 19;
        FENGHUANG = 20;
        PROP_TYPE = 0;
        PROP_X = 1;
        PROP_Y = 2;
        PROP_ID = 3;
        PROP_DRAW = 4;
        PROP_COVER_BLOCK = 5;
        PROP_ATTR_NUM = 6;
        // Each prop trigger row holds the six fields PROP_TYPE to PROP_COVER_BLOCK. The column
        // count is PROP_ATTR_NUM = 6.
        prop_trigger = new byte[5][6];
        PROP_TYPE_NULL = 0;
        PROP_TYPE_RANDOM = 1;
        PROP_TYPE_EQUIP = 2;
        PROP_TYPE_PROP = 3;
        PROP_TYPE_FOUND = 4;
        PROP_DRAW_BOX = 0;
        PROP_DRAW_COVER = 1;
        PROP_LEVEL_1 = 0;
        PROP_LEVEL_2 = 1;
        PROP_LEVEL_3 = 2;
        PROP_LEVEL_4 = 3;
        DOOR_TYPE = 0;
        DOOR_CTRL = 1;
        DOOR_X = 2;
        DOOR_Y = 3;
        DOOR_ATTR_NUM = 4;
        // There are two door rows, each of DOOR_ATTR_NUM = 4 bytes: type, event number, and the X
        // and Y of the top-left corner.
        door = new byte[2][4];
        DOOR_TYPE_NULL = 0;
        DOOR_TYPE_OPEN = 1;
        DOOR_TYPE_CLOSE = 2;
        DOOR_TYPE_OPENED = 3;
        DOOR_OPEN = 14;
        FRAME_OPEN = 15;
        DOOR_CLOSE = 22;
        FRAME_CLOSE = 16;
        DW_X = 0;
        DW_Y = 1;
        DW_W = 2;
        DW_H = 3;
        DW_IMG = 4;
        DW_FRAME = 5;
        DW_ATTR_NUM = 6;
        DW_IMG_V = 0;
        DW_IMG_H = 1;
        MAX_DRIFTWOOD = 6;
        // The table is MAX_DRIFTWOOD rows by DW_ATTR_NUM columns, 6 by 6. DW_X and DW_Y hold real
        // coordinates, not tile coordinates.
        driftwood = new int[6][6];
        // NO_RECORD is -1, so it can never equal a valid array index.
        NO_RECORD = -1;
        prop_tick = new boolean[17][5];
        door_tick = new boolean[5][2];
        driftwood_tick = new int[3][6];
        MAX_BOX = 6;
        // The lengths are MAX_BOX = 6 and MAX_ROLLWOOD = 8, one flag for each box or rolling log.
        box_tick = new int[6];
        MAX_ROLLWOOD = 8;
        rollwood_tick = new int[8];
        BTN_TYPE = 0;
        BTN_X = 1;
        BTN_Y = 2;
        BTN_ATTR_NUM = 3;
        // Each button row holds BTN_ATTR_NUM = 3 bytes, indexed by BTN_TYPE, BTN_X and BTN_Y.
        button = new byte[4][3];
        BTN_TYPE_NULL = 0;
        BTN_TYPE_UP = 12;
        BTN_TYPE_DOWN = 13;
        // Each exit row has 8 columns, indexed by the constants from B_THROUGH = 0 to MAPEXIT_DY =
        // 7 below.
        map_exit_trigger = new byte[5][8];
        B_THROUGH = 0;
        NO_THROUGH_TALK = 1;
        MAPEXIT_X = 2;
        MAPEXIT_Y = 3;
        MAPEXIT_NEXTMAP = 4;
        MAPEXIT_NEXTPOINT = 5;
        MAPEXIT_DX = 6;
        MAPEXIT_DY = 7;
        img_m = new Image[9];
        IMG_LOGO_0 = 0;
        IMG_MENU_0 = 1;
        IMG_MENU_1 = 2;
        IMG_MENU_2 = 3;
        IMG_SET = 4;
        IMG_HELP_0 = 5;
        IMG_HELP_1 = 6;
        IMG_ABOUT = 7;
        IMG_LOGO_1 = 8;
        IMG_FRAME = 0;
        IMG_NUMBER = 1;
        IMG_HEAD = 2;
        IMG_ARROW = 3;
        IMG_MONEY = 4;
        IMG_ROLE_0 = 5;
        IMG_ROLE_1 = 6;
        IMG_ROLE_2 = 7;
        IMG_WORD_LV = 8;
        IMG_WORD_USE_INFO = 9;
        IMG_WORD = 10;
        IMG_WORD_CANT_USE = 11;
        IMG_WORD_NAME = 12;
        IMG_WORD_STATE = 13;
        IMG_WORD_PROP = 14;
        IMG_WORD_EQUIP = 15;
        IMG_WORD_MAGIC = 16;
        IMG_WORD_SYSTEM = 17;
        IMG_GAME_SET = 18;
        IMG_MOOD = 19;
        IMG_GAME_HELP_0 = 20;
        IMG_GAME_HELP_1 = 21;
        // MAX_IMG_C is one past the last index, IMG_GAME_HELP_1 = 21. A new image needs its own
        // index and a larger count.
        MAX_IMG_C = 22;
        img_c = new Image[22];
        IMG_BENTHAL = 0;
        IMG_FOREST = 1;
        IMG_PALACE = 2;
        IMG_VILLAGE = 3;
        // The two driftwood and two rollwood images have their own arrays. The IMG_DRIFTWOOD_ and
        // IMG_ROLLWOOD_ values 4 to 7 continue the scene numbering from 0 to 9, so they are not
        // indices into these two-slot arrays.
        img_driftwood = new Image[2];
        IMG_DRIFTWOOD_0 = 4;
        IMG_DRIFTWOOD_1 = 5;
        img_rollwood = new Image[2];
        IMG_ROLLWOOD_0 = 6;
        IMG_ROLLWOOD_1 = 7;
        IMG_BOX = 8;
        IMG_PROP_BOX = 9;
        IMG_FIGHT_ARROW = 0;
        IMG_FIGHT_BOMB = 1;
        IMG_FIGHT_CURE = 2;
        IMG_FIGHT_ENHANCE = 3;
        IMG_FIGHT_FIRE = 4;
        IMG_FIGHT_ICE = 5;
        IMG_FIGHT_LIGHT = 6;
        IMG_FIGHT_MENU = 7;
        IMG_FIGHT_NUMBER = 8;
        IMG_FIGHT_SEL_ARROW = 9;
        IMG_FIGHT_SK = 10;
        IMG_FIGHT_THUNDER = 11;
        IMG_FIGHT_WORD_WIN = 12;
        IMG_FIGHT_ROLE_0 = 13;
        IMG_FIGHT_ROLE_1 = 14;
        IMG_FIGHT_ROLE_2 = 15;
        IMG_FIGHT_TORTOISE = 16;
        IMG_FIGHT_XIULUO = 17;
        IMG_FIGHT_BOSS = 18;
        IMG_FIGHT_DRAGON = 19;
        IMG_FIGHT_FLOWER = 20;
        IMG_FIGHT_NINETRAIL = 21;
        IMG_FIGHT_PIG = 22;
        IMG_FIGHT_RABBIT = 23;
        IMG_FIGHT_SHRIMP = 24;
        IMG_FIGHT_YANER = 25;
        IMG_FIGHT_BG = 26;
        // MAX_IMG_FIGHT = 27 sizes img_fight, covering IMG_FIGHT_ARROW = 0 through IMG_FIGHT_BG =
        // 26.
        MAX_IMG_FIGHT = 27;
        img_fight = new Image[27];
        // The six slots match the FRAME_DX to FRAME_H indices. They hold a draw offset, a clip
        // origin and a frame size.
        num_frame = new int[6];
        FRAME_DX = 0;
        FRAME_DY = 1;
        FRAME_CLIP_X = 2;
        FRAME_CLIP_Y = 3;
        FRAME_W = 4;
        FRAME_H = 5;
        num_fight_role = new int[3][3];
        skip_role = new boolean[3];
        MAX_MONSTER = 3;
        MAX_OBJ = 3;
        // The table is MAX_MONSTER rows by six fields. The fields are position, frame, monster id,
        // current HP and maximum HP, indexed by the FIGHT_ constants 0 to 5.
        num_fight_enemy = new int[3][6];
        FIGHT_X = 0;
        FIGHT_Y = 1;
        FIGHT_FRAME = 2;
        FIGHT_MONSTER = 3;
        FIGHT_MONSTER_HP = 4;
        FIGHT_MONSTER_HP_MAX = 5;
        result = new int[3];
        RESULT_X = 0;
        RESULT_Y = 1;
        RESULT = 2;
        num_fight_action = new int[3][3];
        SEL_ACTION = 0;
        SEL_HIT = 1;
        SEL_ANI = 2;
        // Each of the three magic rows holds five fields, indexed M_INDEX to M_CONSUME.
        magic_attr = new int[3][5];
        M_INDEX = 0;
        M_RANGE = 1;
        M_TYPE = 2;
        M_EFFECT = 3;
        M_CONSUME = 4;
        MAGIC_EFFECT = 0;
        MAGIC_ACTION = 1;
        ani_script = new byte[121];
        ani_p = new int[3][2];
        ANI_COM = 0;
        ANI_IMG = 1;
        ANI_FRAME = 2;
        ANI_LAYER = 3;
        ANI_POSITION = 4;
        ANI_COM_NULL = 0;
        // Each _CONTINUE command is its base command with bit 0x20 set. 0x01 | 0x20 = 0x21 for
        // PLAY, and 0x04 | 0x20 = 0x24 for SET_FRAME. New commands must keep that bit clear on the
        // base value.
        ANI_COM_PLAY = 0x01;
        ANI_COM_PLAY_CONTINUE = 0x21;
        ANI_COM_SET_FRAME = 0x04;
        ANI_COM_SET_FRAME_CONTINUE = 0x24;
        ANI_COM_GOUP = 0x05;
        ANI_COM_BACK = 0x06;
        ANI_COM_SHAKE = 0x07;
        ANI_COM_END = 0x08;
        // FRONT and BACK are opposite signs, -1 and 1, not indices.
        FRONT = -1;
        BACK = 1;
        BE_ACTIVE = 0;
        NON_ACTIVE = 1;
        ALONE = 0;
        ALL = 1;
        ADD_AP = 2;
        ADD_DP = 3;
        HIDE = -1;
        F_H = 48;
        FIGHT_WAIT = 0;
        FIGHT_SEL_MENU = 1;
        FIGHT_ATTACK_SEL = 2;
        FIGHT_MAGIC_SEL = 3;
        FIGHT_PROP_SEL = 4;
        FIGHT_ESCAPE_SEL = 5;
        FIGHT_ATTACK = 6;
        FIGHT_MAGIC = 7;
        FIGHT_PROP = 8;
        FIGHT_SEL_MAGIC_HIT = 9;
        FIGHT_SEL_PROP_HIT = 10;
        FIGHT_CANT_USE_PROP = 11;
        FIGHT_CANT_USE_MAGIC = 12;
        FIGHT_MAGIC_USE_INFO = 13;
        FIGHT_MAGIC_INFO = 14;
        FIGHT_PROP_USE_INFO = 15;
        FIGHT_PROP_INFO = 16;
        // The fight state values jump from 16 to 21, so values 17 to 20 are not used by any state
        // here.
        FIGHT_ENEMY_MAGIC = 21;
        FIGHT_ESCAPE_OK = 22;
        FIGHT_ESCAPE_FAILURE = 23;
        FIGHT_RESULT = 24;
        FIGHT_ENEMY_INIT = 25;
        FIGHT_GAMEOVER = 26;
        FIGHT_SUCCESS = 27;
        FIGHT_2_GAME = 28;
        FIGHT_2_MENU = 29;
        // MONSTER_NULL and HIDE are -1, which lies outside every valid monster or index value set
        // here.
        MONSTER_NULL = -1;
        TALK_TRIGR_FIGURE = 0;
        TALK_TRIGR_X = 1;
        TALK_TRIGR_Y = 2;
        TALK_TRIGR_ID = 3;
        TALK_TRIGR_STATE = 4;
        MAX_TALK_TRIGR_P = 5;
        MAX_TALK_TRIGR = 8;
        // The table is MAX_TALK_TRIGR rows by MAX_TALK_TRIGR_P columns, 8 by 5.
        talk_trigger = new byte[8][5];
        // The player figures are numbered 30 to 32. This is above MAX_FIGURE = 13, so they do not
        // index img_f, which only holds FIGURE_COUNTRY_LEADER = 0 to FIGURE_BOSS = 12.
        FIGURE_ROLE_GG = 30;
        FIGURE_ROLE_MM = 31;
        FIGURE_ROLE_SM = 32;
        FIGURE_COUNTRY_LEADER = 0;
        FIGURE_OLDSTER = 1;
        FIGURE_MAN = 2;
        FIGURE_WOMAN = 3;
        FIGURE_CHILDREN = 4;
        FIGURE_CARLIN = 5;
        FIGURE_HOTEL_BOSS = 6;
        FIGURE_PROP_BOSS = 7;
        FIGURE_EQUIP_BOSS = 8;
        FIGURE_RABBIT = 9;
        FIGURE_FLOWER = 10;
        FIGURE_XIULUO = 11;
        FIGURE_BOSS = 12;
        MAX_FIGURE = 13;
        img_f = new Image[13];
        IMG_OVER_0 = 0;
        IMG_OVER_NUM = 1;
        img_o = new Image[1];
        MAX_MOOD = 4;
        MOOD_TYPE = 0;
        MOOD_X = 1;
        MOOD_Y = 2;
        MOOD_TIME = 3;
        MOOD_ATTR_NUM = 4;
        MOOD_TYPE_NULL = 0;
        MOOD_TYPE_HAPPY = 1;
        MOOD_TYPE_ANGRY = 2;
        MOOD_TYPE_DOUBT = 3;
        MOOD_TYPE_NOTALK = 4;
        MOOD_TYPE_SURPRICE = 5;
        MOOD_TYPE_SHY = 6;
        // The table is MAX_MOOD rows by MOOD_ATTR_NUM fields, 4 by 4. The fields are type,
        // position and remaining time.
        mood = new byte[4][4];
        // Each FLAG_MOOD_ value is 100 plus its MOOD_TYPE_ value. NULL is 100 + 0, NOTALK is 100 +
        // 4 and SHY is 100 + 6.
        FLAG_MOOD_NULL = 100;
        FLAG_MOOD_NOTALK = 104;
        FLAG_MOOD_SHY = 106;
        TRIGGER_P_TASKNO = 0;
        TRIGGER_P_MODE = 1;
        TRIGGER_P_MAPNO = 2;
        TRIGGER_P_X = 3;
        TRIGGER_P_Y = 4;
        TRIGGER_P_W = 5;
        TRIGGER_P_H = 6;
        TRIGGER_P_NUM = 7;
        TRIGGER_MODE_NULL = 0;
        TRIGGER_MODE_MAPPOINT = 1;
        TRIGGER_MODE_TOUCH = 2;
        TRIGGER_NUM = 5;
        // Each of the TRIGGER_NUM = 5 rows has 7 columns, indexed by TRIGGER_P_TASKNO through
        // TRIGGER_P_H. TRIGGER_P_NUM = 7 is that column count.
        trigger = new byte[5][7];
        move_d = new int[2];
        // Script opcodes run from 19 to 49. They are stored directly as bytes of the script array,
        // so new opcodes must stay within the signed byte range. Each opcode's parameters follow
        // it in place, and script_index steps through them.
        SC_COM_NULL = 19;
        SC_COM_LOADSTRING = 20;
        SC_COM_SAY = 21;
        SC_COM_DRAWBLACK = 22;
        SC_COM_CLEARBLACK = 23;
        SC_COM_FREEWALK = 24;
        SC_COM_ROLEIN = 25;
        SC_COM_ROLEOUTINIT = 26;
        SC_COM_ROLEWALK = 27;
        SC_COM_SETROLEDIR = 28;
        SC_COM_ADDTRIGGER = 29;
        SC_COM_REMOVETRIGGER = 30;
        SC_COM_FADEIN = 31;
        SC_COM_FADEOUT = 32;
        SC_COM_CAMERAOUT = 33;
        SC_COM_CAMERAIN = 34;
        SC_COM_CAMERAINIT = 35;
        SC_COM_SETROLEONMAP = 36;
        SC_COM_ACTIVEROLE = 37;
        SC_COM_DISACTIVEROLE = 38;
        SC_COM_FIGHT = 39;
        SC_COM_SETROLEPOINT = 40;
        SC_COM_REMOVEPROP = 41;
        SC_COM_ADDNPC = 42;
        SC_COM_REMOVENPC = 43;
        SC_COM_SETNPCFRAME = 44;
        SC_COM_TOOTHERMAPPOINT = 45;
        SC_COM_SETROLEATTR = 46;
        SC_COM_ADDMOOD = 47;
        SC_COM_WAITING = 48;
        // SC_COM_END closes the script. The parameters inside it must match exactly what each
        // opcode reads, or every command after the mismatch is read from the wrong offset.
        SC_COM_END = 49;
        // 剧情脚本,由 SC_COM_* 指令及其参数组成
        script = new byte[]{22, 20, 0, 3, 21, 23, 20, 3, 1, 21, 47, 1, 10, 4, 48, 20, 4, 3, 21, 47, 1, 9, 4, 48, 20, 7,
                3, 21, 47, 5, 9, 4, 48, 20, 10, 1, 21, 25, 1, 29, 0, 2, 17, 8, 13, 2, 1, 42, 2, 7, 6, 20, 0, 17, 10, 42,
                2, 8, 6, 23, 0, 17, 9, 24, 27, 0, 8, 12, 30, 0, 2, 17, 8, 13, 2, 1, 35, 33, 8, 8, 36, 2, 1, 27, 2, 7, 8,
                20, 11, 4, 21, 47, 1, 8, 5, 48, 20, 15, 1, 21, 47, 2, 8, 10, 48, 34, 27, 0, 8, 8, 26, 1, 27, 1, 8, 9,
                28, 1, 2, 43, 2, 20, 10, 43, 2, 23, 9, 39, 20, 23, -1, 28, 2, 0, 20, 16, 3, 21, 47, 1, 8, 7, 48, 20, 19,
                7, 21, 25, 1, 25, 2, 37, 2, 29, 0, 1, 18, 2, 9, 0, 0, 24, 30, 0, 1, 18, 2, 9, 0, 0, 26, 1, 27, 1, 2, 10,
                28, 1, 3, 20, 26, 6, 21, 47, 5, 2, 8, 48, 20, 32, 4, 21, 25, 1, 29, 0, 2, 12, 8, 16, 4, 1, 42, 1, 9, 10,
                1, -1, 12, 1, 24, 30, 0, 2, 12, 8, 16, 4, 1, 27, 0, 9, 12, 20, 36, 1, 21, 47, 4, 9, 10, 48, 42, 2, 10,
                10, 17, 0, 12, 11, 20, 37, 1, 21, 47, 5, 9, 10, 48, 43, 2, 17, 11, 39, 17, -1, -1, 42, 2, 10, 10, 17, 0,
                12, 11, 40, 1, 8, 12, 36, 1, 1, 28, 1, 2, 42, 2, 10, 12, 15, 0, 12, -1, 20, 38, 1, 21, 47, 5, 9, 9, 48,
                20, 39, 3, 21, 47, 1, 10, 9, 48, 20, 42, 7, 21, 44, 2, 15, 1, 42, 2, 10, 10, 4, 0, 12, -1, 19, 44, 2,
                15, 2, 44, 2, 4, 1, 19, 44, 2, 17, 3, 43, 2, 4, -1, 19, 42, 2, 9, 12, 4, 0, 12, -1, 44, 2, 15, 1, 19,
                44, 2, 15, 2, 44, 2, 4, 1, 19, 43, 2, 4, -1, 44, 2, 15, 0, 42, 2, 9, 12, 13, 4, 12, -1, 36, 0, 0, 20,
                49, 1, 21, 47, 1, 10, 11, 48, 38, 2, 32, 43, 2, 15, -1, 36, 1, 0, 42, 2, 8, 12, 14, 2, 12, -1, 31, 44,
                2, 14, 3, 42, 2, 10, 10, 2, 0, 12, -1, 19, 44, 2, 14, 2, 44, 2, 2, 1, 19, 44, 2, 14, 0, 43, 2, 2, -1,
                19, 20, 50, 2, 21, 44, 2, 14, 2, 42, 2, 10, 10, 2, 0, 12, -1, 19, 44, 2, 14, 2, 44, 2, 2, 1, 19, 44, 2,
                14, 4, 43, 2, 2, -1, 32, 43, 2, 17, 11, 43, 2, 13, -1, 43, 2, 14, -1, 43, 1, 1, -1, 45, 19, 6, 16, 2,
                40, 0, 6, 16, 40, 1, 7, 16, 42, 2, 6, 16, 13, 4, 19, -1, 42, 2, 7, 16, 14, 4, 19, -1, 42, 1, 6, 14, 1,
                -1, 19, 1, 31, 20, 52, 1, 21, 43, 2, 13, -1, 36, 0, 1, 20, 53, 2, 21, 43, 2, 14, -1, 36, 1, 1, 20, 55,
                3, 21, 47, 3, 7, 14, 48, 20, 58, 6, 21, 32, 43, 1, 1, 1, 31, 25, 1, 41, 12, 29, 0, 2, 9, 4, 8, 2, 1, 42,
                2, 3, 5, 25, 0, 9, -1, 24, 30, 0, 2, 9, 4, 8, 2, 1, 27, 0, 4, 8, 28, 0, 2, 26, 1, 27, 1, 5, 6, 20, 64,
                3, 21, 47, 2, 4, 6, 48, 20, 67, 5, 21, 47, 2, 4, 6, 48, 43, 2, 25, -1, 39, 25, -1, -1, 42, 2, 3, 5, 25,
                0, 9, -1, 20, 72, 2, 21, 47, 4, 5, 4, 48, 20, 74, 1, 21, 47, 4, 4, 6, 48, 20, 75, 10, 21, 42, 2, 4, 2,
                18, 0, 9, 12, 20, 85, 1, 21, 47, 4, 3, 4, 48, 20, 86, 1, 21, 42, 2, 5, 5, 6, 1, 9, -1, 44, 2, 18, 1, 19,
                44, 2, 6, 2, 44, 2, 18, 0, 19, 44, 2, 6, 3, 44, 2, 18, 1, 19, 44, 2, 18, 0, 43, 2, 6, -1, 20, 87, 3, 21,
                47, 4, 3, 4, 48, 20, 90, 2, 21, 47, 5, 4, 1, 48, 46, 0, 4, 5, 46, 1, 4, 5, 46, 2, 4, 5, 46, 0, 0, 0, 46,
                1, 0, 50, 46, 2, 0, 0, 37, 2, 39, 18, -1, -1, 20, 92, 1, 21, 47, 2, 3, 4, 48, 44, 2, 25, 1, 42, 2, 4, 2,
                6, 0, 9, -1, 19, 44, 2, 25, 2, 44, 2, 6, 1, 19, 44, 2, 25, 1, 44, 2, 6, 2, 19, 44, 2, 25, 0, 44, 2, 6,
                3, 19, 43, 2, 18, 12, 43, 2, 6, -1, 32, 49};
        ANI_PHISCL_ATTACK = 0;
        ANI_ROLE_ATTACK = 1;
        ANI_ENEMY_ATTACK = 2;
        ANI_MAGIC_LIGHT = 3;
        ANI_MAGIC_LEIMING = 4;
        ANI_MAGIC_HUDUN = 5;
        ANI_MAGIC_NULEI = 6;
        ANI_MAGIC_WULEI = 7;
        ANI_MAGIC_ZHIYU = 8;
        ANI_MAGIC_BINGDONG = 9;
        ANI_MAGIC_BINGSHANG = 10;
        ANI_MAGIC_HUIFU = 11;
        ANI_MAGIC_YADING = 12;
        ANI_MAGIC_HUOYAN = 13;
        ANI_MAGIC_HUOFUJIA = 14;
        ANI_MAGIC_HUOQIU = 15;
        ANI_MAGIC_DIYU = 16;
        ANI_MAGIC_HUOPAOXIAO = 17;
        ANI_PROP_EFFECT = 122;
        TOP1 = 0;
        TOP2 = 1;
        TOP3 = 2;
        MID1 = 6;
        MID2 = 7;
        MID3 = 8;
        BOTN1 = 3;
        BOTN2 = 4;
        BOTN3 = 5;
        // The name is fixed in code. Save data stored under it is only found again while the name
        // stays "pa2".
        rms_name = "pa2";
        FRAME_BUTTON_H = 6;
        mapData = new byte[25][25];
        // The listener reference is this canvas itself, which implements PlayerListener.
        pl = this;
        b_sound = true;
        this.main = main;
        // Full-screen mode lets the canvas draw into the soft-key area too, which the fixed
        // 240x320 layout relies on.
        setFullScreenMode( true );
        font = Font.getDefaultFont();
        FONT_H = font.getHeight();
        // The glyph width is measured on one CJK character, so text layout uses one fixed width
        // per Chinese character.
        FONT_W = font.stringWidth("字");
        // This runs last, so every constant, table and font metric above is already assigned when
        // the logo screen is entered.
        process_set(SCREEN_LOGO, 0);
    }
}
