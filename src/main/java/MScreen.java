import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;


/**
 * A full-screen Canvas that also receives media player events through PlayerListener. Its
 * playerUpdate callbacks may arrive on a different thread from the one running paint and key
 * handling, so any state both sides touch is shared between threads.
 */
public class MScreen extends Canvas implements PlayerListener {

    /**
     * Each blank final below has no initializer. The language requires it to be assigned exactly
     * once in every constructor, and it can never change after that. Adding a constructor means
     * assigning all of them again.
     */
    private final int ACTIVE;
    private final int ADD_AP;
    private final int ADD_DP;
    private final int ALL;
    private final int ALONE;
    private final int ANI_COM;
    private final int ANI_COM_BACK;
    private final int ANI_COM_END;
    private final int ANI_COM_GOUP;
    private final int ANI_COM_NULL;
    private final int ANI_COM_PLAY;
    private final int ANI_COM_PLAY_CONTINUE;
    private final int ANI_COM_SET_FRAME;
    private final int ANI_COM_SET_FRAME_CONTINUE;
    private final int ANI_COM_SHAKE;
    private final int ANI_ENEMY_ATTACK;
    private final int ANI_FRAME;
    private final int ANI_IMG;
    private final int ANI_LAYER;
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
    private final int ANI_POSITION;
    private final int ANI_PROP_EFFECT;
    private final int ANI_ROLE_ATTACK;
    private final int AP;
    private final int BACK;
    private final int BENTHAL;
    private final int BE_ACTIVE;
    private final int BODY;
    private final int BOTN1;
    private final int BOTN2;
    private final int BOTN3;
    private final int BTN_ATTR_NUM;
    private final int BTN_TYPE;
    private final int BTN_TYPE_DOWN;
    private final int BTN_TYPE_NULL;
    private final int BTN_TYPE_UP;
    private final int BTN_X;
    private final int BTN_Y;
    private final int B_GET_COREBODHI;
    private final int B_THROUGH;
    private final int CHANGLE;
    private final int COLOR_FRAME;
    private final int COLOR_WORD;
    private final int COVER_BLOCK;
    private final int CUNWAI;
    private final int DIR;

    /**
     * These are public compile-time constants, so other classes copy the values in when they are
     * compiled. Changing a value means recompiling every class that uses it. The order runs down,
     * left, up, right, so (d + 2) % 4 gives the opposite direction. For example, DIR_LEFT 1 gives
     * 3, which is DIR_RIGHT.
     */
    public static final int DIR_DOWN  = 0;
    public static final int DIR_LEFT  = 1;
    public static final int DIR_UP    = 2;
    public static final int DIR_RIGHT = 3;

    private final int DOOR_ATTR_NUM;
    private final int DOOR_CLOSE;
    private final int DOOR_CTRL;
    private final int DOOR_OPEN;
    private final int DOOR_TYPE;
    private final int DOOR_TYPE_CLOSE;
    private final int DOOR_TYPE_NULL;
    private final int DOOR_TYPE_OPEN;
    private final int DOOR_TYPE_OPENED;
    private final int DOOR_X;
    private final int DOOR_Y;
    private final int DP;
    private final int DW_ATTR_NUM;
    private final int DW_FRAME;
    private final int DW_H;
    private final int DW_IMG;
    private final int DW_IMG_H;
    private final int DW_IMG_V;
    private final int DW_W;
    private final int DW_X;
    private final int DW_Y;
    private final int DX;
    private final int DY;
    private final int EP;
    private final int EP_UPGRADE;
    private final int EQUIP_ANCIENT;
    private final int EQUIP_CLOTHES_HOLY;
    private final int EQUIP_HEADGEAR_SUNMOON;
    private final int EQUIP_SHOE_HOLY;
    private final int EQUIP_SWORD_CU;
    private final int EQUIP_WOND_HOLY;
    private final int FALSE;
    private final int FENGHUANG;
    private final int FIGHT_2_GAME;
    private final int FIGHT_2_MENU;
    final private int FIGHT_ATTACK;
    final private int FIGHT_ATTACK_SEL;
    final private int FIGHT_CANT_USE_MAGIC;
    final private int FIGHT_CANT_USE_PROP;
    final private int FIGHT_ENEMY_INIT;
    final private int FIGHT_ENEMY_MAGIC;
    final private int FIGHT_ESCAPE_FAILURE;
    final private int FIGHT_ESCAPE_OK;
    final private int FIGHT_ESCAPE_SEL;
    private final int FIGHT_FRAME;
    final private int FIGHT_GAMEOVER;
    final private int FIGHT_MAGIC;
    final private int FIGHT_MAGIC_INFO;
    final private int FIGHT_MAGIC_SEL;
    final private int FIGHT_MAGIC_USE_INFO;
    private final int FIGHT_MONSTER;
    final private int FIGHT_MONSTER_HP;
    final private int FIGHT_MONSTER_HP_MAX;
    final private int FIGHT_PROP;
    final private int FIGHT_PROP_INFO;
    final private int FIGHT_PROP_SEL;
    final private int FIGHT_PROP_USE_INFO;
    final private int FIGHT_RESULT;
    final private int FIGHT_SEL_MAGIC_HIT;
    final private int FIGHT_SEL_MENU;
    final private int FIGHT_SEL_PROP_HIT;
    final private int FIGHT_SUCCESS;
    final private int FIGHT_WAIT;
    private final int FIGHT_X;
    private final int FIGHT_Y;
    private final int FIGURE_BOSS;
    private final int FIGURE_CARLIN;
    private final int FIGURE_CHILDREN;
    private final int FIGURE_COUNTRY_LEADER;
    private final int FIGURE_EQUIP_BOSS;
    private final int FIGURE_FLOWER;
    private final int FIGURE_HOTEL_BOSS;
    private final int FIGURE_MAN;
    private final int FIGURE_OLDSTER;
    private final int FIGURE_PROP_BOSS;
    private final int FIGURE_RABBIT;
    private final int FIGURE_ROLE_GG;
    private final int FIGURE_ROLE_MM;
    private final int FIGURE_ROLE_SM;
    private final int FIGURE_WOMAN;
    private final int FIGURE_XIULUO;
    private final int FLAG_ABOUT;
    private final int FLAG_BACKMENU;
    private final int FLAG_CANT_USE;
    private final int FLAG_EQUIP;
    private final int FLAG_EQUIP_BUY;
    private final int FLAG_EQUIP_BUY_COUNT;
    private final int FLAG_EQUIP_BUY_INFO;
    private final int FLAG_EQUIP_BUY_INIT;
    private final int FLAG_EQUIP_INFO;
    private final int FLAG_EQUIP_RUN;
    private final int FLAG_EQUIP_SALE;
    private final int FLAG_EQUIP_SALE_COUNT;
    private final int FLAG_EQUIP_SALE_INFO;
    private final int FLAG_EQUIP_SALE_INIT;
    private final int FLAG_EQUIP_TRADE_NEED;
    private final int FLAG_FREE_TALK;
    private final int FLAG_GAMEMENU;
    private final int FLAG_HELPINFO;
    private final int FLAG_HOTEL_TRADE;
    private final int FLAG_HOTEL_TRADE_CARTOON;
    private final int FLAG_HOTEL_TRADE_INFO;
    private final int FLAG_HOTEL_TRADE_NEED;
    private final int FLAG_IF;
    private final int FLAG_IF_INFO;
    private final int FLAG_IF_RUN;
    private final int FLAG_IF_TRADE_PATTY;
    private final int FLAG_IF_WANT_SECRET;
    private final int FLAG_JUDGE_MONEY;
    private final int FLAG_JUDGE_PATTY;
    private final int FLAG_LOADGAME;
    private final int FLAG_MAINMENU;
    private final int FLAG_MOOD_NOTALK;
    private final int FLAG_MOOD_NULL;
    private final int FLAG_MOOD_SHY;
    private final int FLAG_NEWGAME;
    private final int FLAG_NO_DATA;
    private final int FLAG_PROP;
    private final int FLAG_PROP_BUY;
    private final int FLAG_PROP_BUY_COUNT;
    private final int FLAG_PROP_BUY_INFO;
    private final int FLAG_PROP_BUY_INIT;
    private final int FLAG_PROP_INF0;
    private final int FLAG_PROP_RUN;
    private final int FLAG_PROP_SALE;
    private final int FLAG_PROP_SALE_COUNT;
    private final int FLAG_PROP_SALE_INFO;
    private final int FLAG_PROP_SALE_INIT;
    private final int FLAG_PROP_TRADE_NEED;
    private final int FLAG_SAVEGAME;
    private final int FLAG_SAVE_FAILURE;
    private final int FLAG_SAVE_OK;
    private final int FLAG_SECRET_INFO;
    private final int FLAG_SELECT_ROLE;
    private final int FLAG_SOUND_SET;
    private final int FLAG_STATE;
    private final int FLAG_SYSTEM;
    private final int FLAG_USE_OR_INFO;
    /**
     * Unlike the constants around it, this is not final despite its upper-case name. It can be
     * reassigned at any time, for example after a font is chosen.
     */
    private int FONT_H;
    private int FONT_W;
    private final int FOOT;
    private final int FRAME;
    private final int FRAME_BUTTON_H;
    private final int FRAME_CLIP_X;
    private final int FRAME_CLIP_Y;
    private final int FRAME_CLOSE;
    private final int FRAME_DX;
    private final int FRAME_DY;
    private final int FRAME_H;
    private final int FRAME_OPEN;
    private final int FRAME_W;
    private final int FREE_WALK;
    private final int FRONT;
    final private int F_H;
    /**
     * Both fields are ordinary mutable state that starts at 0 until something assigns it.
     */
    private int   FadeAlpha;
    private int   FadeColor;
    private final int GOTO_NEXT_MAP;
    private final int H;
    private final int HAND;
    private final int HEAD;
    private final int HIDE;
    private final int HP;
    private final int HP_MAX;
    private final int IF;
    private final int IF_MAX;
    private final int IMG_ABOUT;
    private final int IMG_ARROW;
    private final int IMG_BENTHAL;
    private final int IMG_BOX;
    private final int IMG_DRIFTWOOD_0;
    private final int IMG_DRIFTWOOD_1;
    private final int IMG_FIGHT_ARROW;
    private final int IMG_FIGHT_BG;
    private final int IMG_FIGHT_BOMB;
    private final int IMG_FIGHT_BOSS;
    private final int IMG_FIGHT_CURE;
    private final int IMG_FIGHT_DRAGON;
    private final int IMG_FIGHT_ENHANCE;
    private final int IMG_FIGHT_FIRE;
    private final int IMG_FIGHT_FLOWER;
    private final int IMG_FIGHT_ICE;
    private final int IMG_FIGHT_LIGHT;
    private final int IMG_FIGHT_MENU;
    private final int IMG_FIGHT_NINETRAIL;
    private final int IMG_FIGHT_NUMBER;
    private final int IMG_FIGHT_PIG;
    private final int IMG_FIGHT_RABBIT;
    private final int IMG_FIGHT_ROLE_0;
    private final int IMG_FIGHT_ROLE_1;
    private final int IMG_FIGHT_ROLE_2;
    private final int IMG_FIGHT_SEL_ARROW;
    private final int IMG_FIGHT_SHRIMP;
    private final int IMG_FIGHT_SK;
    private final int IMG_FIGHT_THUNDER;
    private final int IMG_FIGHT_TORTOISE;
    private final int IMG_FIGHT_WORD_WIN;
    private final int IMG_FIGHT_XIULUO;
    private final int IMG_FIGHT_YANER;
    private final int IMG_FOREST;
    private final int IMG_FRAME;
    private final int IMG_GAME_HELP_0;
    private final int IMG_GAME_HELP_1;
    private final int IMG_GAME_SET;
    private final int IMG_HEAD;
    private final int IMG_HELP_0;
    private final int IMG_HELP_1;
    private final int IMG_LOGO_0;
    private final int IMG_LOGO_1;
    private final int IMG_MENU_0;
    private final int IMG_MENU_1;
    private final int IMG_MENU_2;
    private final int IMG_MONEY;
    private final int IMG_MOOD;
    private final int IMG_NUMBER;
    private final int IMG_OVER_0;
    private final int IMG_OVER_NUM;
    private final int IMG_PALACE;
    private final int IMG_PROP_BOX;
    private final int IMG_ROLE_0;
    private final int IMG_ROLE_1;
    private final int IMG_ROLE_2;
    private final int IMG_ROLLWOOD_0;
    private final int IMG_ROLLWOOD_1;
    private final int IMG_SET;
    private final int IMG_VILLAGE;
    private final int IMG_WORD;
    private final int IMG_WORD_CANT_USE;
    private final int IMG_WORD_EQUIP;
    private final int IMG_WORD_LV;
    private final int IMG_WORD_MAGIC;
    private final int IMG_WORD_NAME;
    private final int IMG_WORD_PROP;
    private final int IMG_WORD_STATE;
    private final int IMG_WORD_SYSTEM;
    private final int IMG_WORD_USE_INFO;
    private final int LV;
    private final int MAGIC_ACTION;
    private final int MAGIC_EFFECT;
    private final int MAPEXIT_DX;
    private final int MAPEXIT_DY;
    private final int MAPEXIT_NEXTMAP;
    private final int MAPEXIT_NEXTPOINT;
    private final int MAPEXIT_X;
    private final int MAPEXIT_Y;
    /**
     * Not final, so the map size can change whenever a different map is set up. Anything cached
     * from an earlier value is not updated automatically.
     */
    private int MAP_H;
    private int MAP_W;
    final private int MAX_BOX;
    final private int MAX_DRIFTWOOD;
    private final int MAX_EQUIP;
    private final int MAX_FIGURE;
    private final int MAX_IMG_C;
    private final int MAX_IMG_FIGHT;
    private final int MAX_MONSTER;
    private final int MAX_MOOD;
    private final int MAX_NPC;
    private final int MAX_OBJ;
    private final int MAX_PROP;
    private final int MAX_ROLE;
    final private int MAX_ROLLWOOD;
    private final int MAX_TALK_TRIGR;
    private final int MAX_TALK_TRIGR_P;
    private final int MID1;
    private final int MID2;
    private final int MID3;
    private final int MINGSI;
    private final int MN;
    private final int MOKU_0;
    private final int MOKU_1;
    private final int MOKU_2;
    private final int MONSTER_NULL;
    private final int MOOD_ATTR_NUM;
    private final int MOOD_TIME;
    private final int MOOD_TYPE;
    private final int MOOD_TYPE_ANGRY;
    private final int MOOD_TYPE_DOUBT;
    private final int MOOD_TYPE_HAPPY;
    private final int MOOD_TYPE_NOTALK;
    private final int MOOD_TYPE_NULL;
    private final int MOOD_TYPE_SHY;
    private final int MOOD_TYPE_SURPRICE;
    private final int MOOD_X;
    private final int MOOD_Y;
    private final int M_CONSUME;
    private final int M_EFFECT;
    private final int M_INDEX;
    private final int M_RANGE;
    private final int M_TYPE;
    private final int NON_ACTIVE;
    private final int NO_RECORD;
    private final int NO_THROUGH_TALK;
    private final int NPC_ATTR_NUM;
    private final int NPC_FRAME_NO;
    private final int NPC_IMG_NO;
    private final int NPC_MAP_NO;
    private final int NPC_TALK_IMG;
    private final int NPC_TYPE;
    private final int NPC_TYPE_FIGHT;
    private final int NPC_TYPE_FIGURE;
    private final int NPC_X;
    private final int NPC_Y;
    private final int NULL;
    private final int ONMAP;
    private final int PROP_ATTR_NUM;
    private final int PROP_CORE_BODHI;
    private final int PROP_COVER_BLOCK;
    private final int PROP_DRAW;
    private final int PROP_DRAW_BOX;
    private final int PROP_DRAW_COVER;
    final private int PROP_DRUG_CURE;
    final private int PROP_DRUG_HURB;
    final private int PROP_DRUG_LINGZHI;
    final private int PROP_DRUG_MAGIC;
    final private int PROP_DRUG_REVIVE;
    final private int PROP_DRUG_SPIRIT;
    final private int PROP_DRUG_SUPER;
    final private int PROP_DRUG_WONDER;
    private final int PROP_ID;
    private final int PROP_LEVEL_1;
    private final int PROP_LEVEL_2;
    private final int PROP_LEVEL_3;
    private final int PROP_LEVEL_4;
    private final int PROP_PATTY;
    final private int PROP_STONE_MAGIC;
    private final int PROP_TYPE;
    private final int PROP_TYPE_EQUIP;
    private final int PROP_TYPE_FOUND;
    private final int PROP_TYPE_NULL;
    private final int PROP_TYPE_PROP;
    private final int PROP_TYPE_RANDOM;
    final private int PROP_WASP;
    final private int PROP_WATER_HOLY;
    private final int PROP_X;
    private final int PROP_Y;
    private final int PUTI_0;
    private final int PUTI_1;
    private final int PUTI_2;
    private final int REAL_H;
    private final int REAL_W;
    private final int RESULT;
    final private int RESULT_X;
    final private int RESULT_Y;
    private final int ROLE_ATTR_NUM;
    private final int ROLE_GG;
    private final int ROLE_H;
    private final int ROLE_MM;
    private final int ROLE_SM;
    private final int ROLE_W;
    private final int SCREEN_FIGHT;
    private final int SCREEN_GAMEOVER;
    private final int SCREEN_H;
    private final int SCREEN_LOGO;
    private final int SCREEN_MAINGAME;
    private final int SCREEN_MAINMENU;
    private final int SCREEN_W;
    /**
     * Like every blank final here, these command codes are not compile-time constants. Code that
     * dispatches on them has to compare with if/else, because they cannot be used as case labels.
     */
    private final int SC_COM_ACTIVEROLE;
    private final int SC_COM_ADDMOOD;
    private final int SC_COM_ADDNPC;
    private final int SC_COM_ADDTRIGGER;
    private final int SC_COM_CAMERAIN;
    private final int SC_COM_CAMERAINIT;
    private final int SC_COM_CAMERAOUT;
    private final int SC_COM_CLEARBLACK;
    private final int SC_COM_DISACTIVEROLE;
    private final int SC_COM_DRAWBLACK;
    private final int SC_COM_END;
    private final int SC_COM_FADEIN;
    private final int SC_COM_FADEOUT;
    private final int SC_COM_FIGHT;
    private final int SC_COM_FREEWALK;
    private final int SC_COM_LOADSTRING;
    private final int SC_COM_NULL;
    private final int SC_COM_REMOVENPC;
    private final int SC_COM_REMOVEPROP;
    private final int SC_COM_REMOVETRIGGER;
    private final int SC_COM_ROLEIN;
    private final int SC_COM_ROLEOUTINIT;
    private final int SC_COM_ROLEWALK;
    private final int SC_COM_SAY;
    private final int SC_COM_SETNPCFRAME;
    private final int SC_COM_SETROLEATTR;
    private final int SC_COM_SETROLEDIR;
    private final int SC_COM_SETROLEONMAP;
    private final int SC_COM_SETROLEPOINT;
    private final int SC_COM_TOOTHERMAPPOINT;
    private final int SC_COM_WAITING;

    // Script interpreter states
    private static final int SC_STATE_NULL = 3;
    /**
     * No state uses 0, which is the default value of an unassigned int field. A state field that
     * was never set matches none of these constants, not even SC_STATE_NULL (3). These static
     * constants can be used as switch case labels, but the instance blank finals above cannot.
     */
    private static final int SC_STATE_RUNNING = 1;
    private static final int SC_STATE_STOP = 2;
    private static final int SC_STATE_WAITING = 4;

    private final int SEL_ACTION;
    private final int SEL_ANI;
    private final int SEL_HIT;
    private final int SHANGGU_0;
    private final int SHANGGU_1;
    private final int SHANGGU_2;
    final private int SOFT_KEY_1;
    final private int SOFT_KEY_2;
    private final int STEP;
    private final int SYSTEM_PROMPT;
    private final int TAIAN;
    private final int TALK_TRIGR_FIGURE;
    private final int TALK_TRIGR_ID;
    private final int TALK_TRIGR_STATE;
    private final int TALK_TRIGR_X;
    private final int TALK_TRIGR_Y;
    private final int TOP1;
    private final int TOP2;
    private final int TOP3;
    private final int TRIGGER_MODE_MAPPOINT;
    private final int TRIGGER_MODE_NULL;
    private final int TRIGGER_MODE_TOUCH;
    private final int TRIGGER_NUM;
    private final int TRIGGER_P_H;
    private final int TRIGGER_P_MAPNO;
    private final int TRIGGER_P_MODE;
    private final int TRIGGER_P_NUM;
    private final int TRIGGER_P_TASKNO;
    private final int TRIGGER_P_W;
    private final int TRIGGER_P_X;
    private final int TRIGGER_P_Y;
    private final int TRUE;
    final private int VB_NUM;
    private final int W;
    private final int WANGFAN;
    private final int WHICH;
    private final int WHO;
    private final int WUCHANG_0;
    private final int WUCHANG_1;
    private final int WUCHANG_2;
    private final int X;
    private final int Y;
    private final int YUCUN;

    private int action;
    private int active;
    /**
     * Package-private, so other classes in the same package can read and replace this array
     * directly.
     */
    int ani_p [][];
    private int ani_sc_index;
    private byte [] ani_script;
    /**
     * Instance booleans start as false until set.
     */
    private boolean b_at_enemy;
    private boolean b_box;
    private boolean b_boxing;
    private boolean b_cant_escape;
    boolean b_draw_black;
    private boolean b_drifting;
    private boolean b_end;
    private boolean b_key_confirm;
    private boolean b_key_enable;
    private boolean b_on_drift;
    boolean b_read_command;
    private boolean b_rolling;
    private boolean b_rollwood;
    private boolean b_skip_free;
    /**
     * Public and mutable from outside the class. It starts as false, so until something sets it,
     * sound counts as off.
     */
    public boolean b_sound;
    private boolean b_walk_lock;
    private Image bbxImage;
    private int block;
    private int [][] box;
    private int box_dir;
    private int box_no;
    private int [] box_tick;
    /**
     * Entries are bytes, so each holds -128 to 127. A larger value stored here wraps around
     * instead of failing.
     */
    private byte button [][];
    private int    camera_x;
    private int    camera_y;
    private int cartoon;
    int command;
    private int curEndIndex;
    private int cur_talk_figure;
    private int dim;
    private int dim_max;
    private int dim_min;
    /**
     * Also stored as bytes, with the same -128 to 127 limit on every entry, including any
     * coordinates.
     */
    private byte [][] door;
    private boolean [][] door_tick;
    private int drift_dir;
    private int drift_no;
    private int [][] driftwood;
    private int driftwood_length;
    private int [][] driftwood_tick;
    private int enable;
    private int equip_num;
    private int equip_who;
    /**
     * Public flag, false until set. Other classes can read it and set it.
     */
    public boolean exitapp;
    private int fight_exp;
    private int fight_money;
    private boolean finishString;
    public Font font;
    /**
     * A Graphics passed into paint is only valid during that call. A reference kept here stays
     * usable only if it came from an off-screen Image, or if it is used only while paint is
     * running.
     */
    Graphics g;
    public boolean haveGameData;
    private int id;
    private int id_max;
    private int id_rec;
    private Image img_bg;
    private Image img_bg_frame;
    private Image img_box;
    /**
     * Image array fields stay null until assigned, so they must be created before anything indexes
     * into them.
     */
    private Image[] img_c;
    private Image[] img_driftwood;
    private Image[] img_f;
    private Image[] img_fight;
    private Image[] img_m;
    private Image[] img_npc;
    private Image[] img_o;
    private Image img_prop_box;
    private Image[] img_rollwood;
    /**
     * Static and not final, so one value is shared by every MScreen instance. Changing it on one
     * instance affects all of them. It starts at 50.
     */
    private static int interval = 50;
}
