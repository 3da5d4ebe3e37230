import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.Player;
import com.nokia.mid.ui.DirectUtils;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.rms.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;


/*
 *程序流程处理
 * */
/**
 * Game canvas that runs and draws the current state; it also receives media player events.
 */
/**
 * Canvas that draws and steps the event script and saves game state to the "pa2" record store.
 */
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
    final private int FIGHT_ATTACK;                        //开始攻击状态
    final private int FIGHT_ATTACK_SEL;                        //攻击时目标选择状态
    final private int FIGHT_CANT_USE_MAGIC;        //不可使用魔法状态
    final private int FIGHT_CANT_USE_PROP;        //无道具
    final private int FIGHT_ENEMY_INIT;                //敌人出场动画
    final private int FIGHT_ENEMY_MAGIC;        //敌人魔法
    final private int FIGHT_ESCAPE_FAILURE;        //逃跑失败
    final private int FIGHT_ESCAPE_OK;                //成功逃跑
    final private int FIGHT_ESCAPE_SEL;                //逃跑选择状态
    private final int FIGHT_FRAME;                                        //怪物动画帧信息
    final private int FIGHT_GAMEOVER;                //游戏结束
    final private int FIGHT_MAGIC;                        //开始魔法状态
    final private int FIGHT_MAGIC_INFO;                //魔法信息忠告状态
    final private int FIGHT_MAGIC_SEL;                        //魔法时目标选择状态
    final private int FIGHT_MAGIC_USE_INFO;        //使用忠告状态
    private final int FIGHT_MONSTER;                                //怪物编号
    final private int FIGHT_MONSTER_HP;                        //怪物体力值
    final private int FIGHT_MONSTER_HP_MAX;                        //怪物最大体力值
    final private int FIGHT_PROP;                        //开始道具状态
    final private int FIGHT_PROP_INFO;                //道具信息忠告状态
    final private int FIGHT_PROP_SEL;                        //道具时目标选择状态
    final private int FIGHT_PROP_USE_INFO;        //使用忠告状态
    final private int FIGHT_RESULT;                //战斗胜利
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
    private final int FLAG_PROP_INFO;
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
    //字符高
    private int FONT_H;
    //字符宽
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
    private int MAP_W;// 地图坐标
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

    private int action;// 按键动作 //操作参数
// 战斗
    private int active;     //活动脚色
    /**
     * Package-private, so other classes in the same package can read and replace this array
     * directly.
     */
	/**
	 * Up to three effect anchor points, with [i][0] as x and [i][1] as y. An x of -1 marks an
	 * unused slot.
	 */
    int ani_p [][];
    private int ani_sc_index;
    private byte [] ani_script;
    /**
     * Instance booleans start as false until set.
     */
	/**
	 * True while an enemy is acting. active then indexes num_fight_enemy instead of
	 * num_fight_role.
	 */
    private boolean b_at_enemy;
    private boolean b_box;
    private boolean b_boxing;
    private boolean b_cant_escape;
    boolean b_draw_black;
	//浮木是否开始漂浮
    private boolean b_drifting;
    private boolean b_end;
    /**
     * While false, confirm presses in battle, trade and the main-game menus are ignored.
     */
    private boolean b_key_confirm;// 确认按键限制
    private boolean b_key_enable; // 按键允许
	//脚色是否在浮木上
    private boolean b_on_drift;
    boolean b_read_command;
    private boolean b_rolling;
    private boolean b_rollwood;
    private boolean b_skip_free;
    /**
     * Public and mutable from outside the class. It starts as false, so until something sets it,
     * sound counts as off.
     */
    public boolean b_sound;  //声音状态. // 音效开关参数
// 主调度序
    private boolean b_walk_lock; // 漫步锁定
    private Image bbxImage;
	// 关于在水面的状态
    private int block;      //阻碍的地图元素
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
    int command;// 脚本命令 
    private int curEndIndex;
    private int cur_talk_figure;
    private int dim;        //页面索引 // 光标运动索引占位符,主要用来在x坐标上定位
    private int dim_max;    //页面大小 // dim索引最大值
    private int dim_min;
    /**
     * Also stored as bytes, with the same -128 to 127 limit on every entry, including any
     * coordinates.
     */
    private byte [][] door;
    private boolean [][] door_tick;
	//浮木移动方向
    private int drift_dir;
	//脚色所在浮木的序号
    private int drift_no;
	// 游戏内的漂浮物
	
	//浮木块，每项依次为横坐标、纵坐标、宽度、高度
    private int [][] driftwood;
	// 游戏内漂浮物数量
	
	//浮木当前数量
    private int driftwood_length;
    private int [][] driftwood_tick;
    /**
     * The key handlers dispatch on enable. It usually equals state; where only state moves, key
     * handling stays on the old value.
     */
    private int enable;// 每次的状态值 //允许转入的状态
    private int equip_num;
    private int equip_who;
    /**
     * Public flag, false until set. Other classes can read it and set it.
     */
    public volatile boolean exitapp;				//退出应用程序标志
    private int fight_exp;
    private int fight_money;
    private boolean finishString;	//结束用文字框显示文字
    public Font font;
    /**
     * A Graphics passed into paint is only valid during that call. A reference kept here stays
     * usable only if it came from an off-screen Image, or if it is used only while paint is
     * running.
     */
    //绘图环境Graphics
    Graphics g;
    public boolean haveGameData;
// 状态机变量
    private int id;         //选项索引 // 状态机运动占位符,对象在y坐标上的定位
    private int id_max;     //选项大小 // 状态机运动的op最大索引
    private int id_rec;
    private Image img_bg;
    private Image img_bg_frame;
    private Image img_box;
    /**
     * Image array fields stay null until assigned, so they must be created before anything indexes
     * into them.
     */
// 图片资源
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
    private static int interval = 50;				//游戏精灵基本动作间隔：50ms
    private int keyCode;
    int loop;         //播放次数
    private int m_ScreenFade;
// 和魔法相关的变量
    private int[][] magic_attr;                        //法术信息
    Main main;
    private byte[][] mapData;          //地图数据 // 地图数据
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
// 对话脚本
    private boolean nextSubstring;// 换行参数
    private int next_map;                                          //下一个地图编号
    private int[] num_equip;                                //装备信息
    private int[][] num_fight_action;                        //战斗人物行动信息
    private int[][] num_fight_enemy;                        //战斗怪物信息
    private int[][] num_fight_role;                        //战斗人物信息
    private int[] num_frame;                                        //常用桢信息数组
    private int[][] num_if_use;                         //能力对话时是否可使用状态
   /**
    * Five NPC slots of seven values each; a [0] of 0 marks a free slot.
    */
    private int[][] num_npc;                                        //存当前地图中的NPC信息
    private int[] num_prop;                                //当前道具个数
    private int[][] num_prop_use;                        //道具对话时是否可使用状态
	/**
	 * Position of the attacker before command 5 moved it, restored by command 6.
	 */
    private int old_x, old_y;                 //旧的坐标点
    public Player p;
    PlayerListener pl;
    private boolean process_lock;		//切换控制流锁定量
    private int prop_num;                                        //触发器道具编号
    private boolean[][] prop_tick;        //道具触发器标记数组
    private byte[][] prop_trigger;                        //道具触发器
    //遇敌率
    private int rate_enemy;                        //遇敌率
    /**
     * These are static, so every MScreen instance shares one copy of the resource bytes and their
     * position table.
     */
    /**
     * Static resource bag shared by every load, so only one bag is held at a time.
     */
    private static byte[] resData = null;
    private static int[][] resNumPos = null;
    private static int resNumber;
    private int[] result;                        //战斗胜利结果
    private final String rms_name;
    //游戏属性量
    private int[][] role_attr;// 主角属性
    private boolean role_b_walking;                //只对主角!!
    private int[] role_equip;                                //玩家所拥有的装备 // 装备
    private int[] role_prop;                                //人物所拥有道具信息 // 道具
    private int roll_dir;                                //滚动方向
    private int roll_no;                        //滚动编号
    private int[][] rollwood;
    private int[] rollwood_tick;        //滚木触发器标记数组
    public volatile boolean running;				//游戏线程运行标志
    private int screen;        //游戏屏幕 //游戏Screen //当前游戏所处画面
    private byte[] script;
    int script_index;        //脚本索引
    private int script_state;        //脚本状态 // 剧本状态
    private boolean[] skip_role;        //跳过死亡人物攻击循环
    //音乐控制量
    String soundPath; //声音文件路径
    private int speed;
    //通信量
    private int state;                //状态 //程序状态 // 光标运动状态占位符， //本状态准备状态 //状态参数
    private int state_rec;                                //状态记录 // 状态机让位,有些分支界面占用/只占用了一个状态存储单位
    private int step;                //步骤
    private String string;
    private int stringLength;
    private String substring_f;
    private String substring_s;
    private int talk_figure;                        //主人物对话对象
    private int talk_index;                                //说话截断索引
    private int talk_length;                        //说话长度
    private byte[][] talk_trigger;	//位置触发,对话触发
	// 在任务系统当前任务
// 任务
    public int task;
    //主自动控制量
    private int timer;					//计时器，每帧累加
   /**
    * Five trigger slots of seven bytes each; a byte 1 of 0 marks a free slot.
    */
    private byte[][] trigger;
    private int upgrade_role;                        //升级人物
    private boolean[] vb;
    //切换控制量
    private int x_h;                                //X方向按键时间 //无限场景图坐标参数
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
        FLAG_PROP_INFO = 30;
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
        vb = new boolean[VB_NUM];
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
        num_npc = new int[MAX_NPC][NPC_ATTR_NUM];
        img_npc = new Image[MAX_NPC];
        NPC_TYPE_FIGURE = 1;
        NPC_TYPE_FIGHT = 2;
        num_if_use = new int[3][2];
        MAX_EQUIP = 37;
        // The highest equipment id set below is EQUIP_SHOE_HOLY = 36, the last valid index.
        role_equip = new int[MAX_EQUIP];
        num_equip = new int[MAX_EQUIP];
        EQUIP_SWORD_CU = 1;
        EQUIP_ANCIENT = 7;
        EQUIP_WOND_HOLY = 13;
        EQUIP_CLOTHES_HOLY = 22;
        EQUIP_HEADGEAR_SUNMOON = 29;
        EQUIP_SHOE_HOLY = 36;
        MAX_PROP = 13;
        // MAX_PROP covers the item ids PROP_DRUG_HURB = 0 through PROP_CORE_BODHI = 12.
        role_prop = new int[MAX_PROP];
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
        num_prop = new int[MAX_PROP];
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
        prop_trigger = new byte[5][PROP_ATTR_NUM];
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
        door = new byte[2][DOOR_ATTR_NUM];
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
        driftwood = new int[MAX_DRIFTWOOD][DW_ATTR_NUM];
        // NO_RECORD is -1, so it can never equal a valid array index.
        NO_RECORD = -1;
        prop_tick = new boolean[17][5];
        door_tick = new boolean[5][2];
        driftwood_tick = new int[3][6];
        MAX_BOX = 6;
        // The lengths are MAX_BOX = 6 and MAX_ROLLWOOD = 8, one flag for each box or rolling log.
        box_tick = new int[MAX_BOX];
        MAX_ROLLWOOD = 8;
        rollwood_tick = new int[MAX_ROLLWOOD];
        BTN_TYPE = 0;
        BTN_X = 1;
        BTN_Y = 2;
        BTN_ATTR_NUM = 3;
        // Each button row holds BTN_ATTR_NUM = 3 bytes, indexed by BTN_TYPE, BTN_X and BTN_Y.
        button = new byte[4][BTN_ATTR_NUM];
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
        img_c = new Image[MAX_IMG_C];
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
        img_fight = new Image[MAX_IMG_FIGHT];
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
        num_fight_enemy = new int[MAX_MONSTER][6];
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
        talk_trigger = new byte[MAX_TALK_TRIGR][MAX_TALK_TRIGR_P];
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
        img_f = new Image[MAX_FIGURE];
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
        mood = new byte[MAX_MOOD][MOOD_ATTR_NUM];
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
        trigger = new byte[TRIGGER_NUM][TRIGGER_P_NUM];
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

	private final void about_draw() {
		// Clears the whole 240x320 screen to black and centers img_m[7] on it.
		g.setClip(0, 0, 240, 320);
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(img_m[IMG_ABOUT], 240 / 2, 320 / 2,
				Graphics.HCENTER | Graphics.VCENTER);
	}
	
	/**
	 * Fills a w x h area by drawing one row of w pixels h times, which avoids a w*h buffer.
	 */
	private final void SemiTransparent(int x, int y, int w, int h, int color,
			int level) {
		// one row of ARGB 4444 pixels, drawn h times
		short[] text = new short[w];
		for (int i = 0; i < w; i++)
			text[i] = (short) (level << 12 | color & 0xfff);
		// This resets any clip left by earlier drawing so the fill is not cut off.
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < h; i++)
			DirectUtils.getDirectGraphics(g).drawPixels(text, true, 0, w, x,
					y + i, w, 1, 0, 4444);

		text = null;
	}

	private final void add_prop_effect(int role, int attr, int value) {
		// 255 restores the attribute to its maximum, stored six slots further
		if (value == 255) {
			role_attr[role][attr] = role_attr[role][attr + 6];
			return;
		}
		// Other values are added with no clamp to the maximum or to zero.
		role_attr[role][attr] += value;
	}

	private final void ani_p_clear(int index) {
		// Marks slots index through 2 as empty. An index of 3 or more changes nothing.
		for (; index < 3; index++)
			ani_p[index][0] = -1;
	}

	/**
	 * Runs script commands from ani_sc_index until one without the continue bit has run. It
	 * returns false when that frame is done, with ani_sc_index kept for the next call, and true
	 * once the end byte 8 is read.
	 */
	private final boolean animation_draw() {
		boolean b_draw = true;
		int img = 0, side = 0, frame = 0, dx = 0;
		byte get;
		do {
			if (!b_draw)
				return false;
			// 8 ends the script
			if ((get = ani_script[ani_sc_index++]) == 8)
				return true;
			// bit 5 set: keep running commands in this frame
			b_draw = get >> 5 == 1;
			// Any other opcode uses up only its own byte. Opcodes 1 and 4 read 7 and 3 argument
			// bytes, which the script must supply.
			switch (get & 0xf) {
			case 1:
				// draw an effect frame on one or all targets
				img = ani_script[ani_sc_index++];
				// Arguments in order: image img, all-targets flag get, side, frame, x offset dx, y
				// offset dy and actor selector actor.
				get = ani_script[ani_sc_index++];
				side = ani_script[ani_sc_index++];
				frame = ani_script[ani_sc_index++];
				dx = ani_script[ani_sc_index++];
				int dy = ani_script[ani_sc_index++];
				int actor = ani_script[ani_sc_index++];

				// side == 0 means the actor's own side. When b_at_enemy is true, the actor is an
				// enemy, so roles and enemies swap places.
				if (!b_at_enemy) {
					if (get == 1)
						if (side == 0) {
							// Roles with attribute 0 below 1 or attribute 15 equal to 0 get no
							// effect. So do enemies with attribute 4 below 1.
							for (int i = 0; i < 3; i++)
								if (role_attr[i][0] < 1
										|| role_attr[i][15] == 0) {
									ani_p[i][0] = -1;
								} else {
									ani_p[i][0] = num_fight_role[i][0];
									ani_p[i][1] = num_fight_role[i][1];
								}

						} else {
							for (int i = 0; i < 3; i++)
								if (num_fight_enemy[i][4] < 1) {
									ani_p[i][0] = -1;
								} else {
									ani_p[i][0] = num_fight_enemy[i][0];
									ani_p[i][1] = num_fight_enemy[i][1];
								}

						}
					else if (side == 0) {
						// actor == 0 aims at the actor's target, and any other value aims at the actor
						// itself.
						if (actor == 0) {
							ani_p[0][0] = num_fight_role[num_fight_action[active][1]][0];
							ani_p[0][1] = num_fight_role[num_fight_action[active][1]][1];
							ani_p_clear(1);
						} else {
							ani_p[0][0] = num_fight_role[active][0];
							ani_p[0][1] = num_fight_role[active][1];
							ani_p_clear(1);
						}
					} else {
						ani_p[0][0] = num_fight_enemy[num_fight_action[active][1]][0];
						ani_p[0][1] = num_fight_enemy[num_fight_action[active][1]][1];
						ani_p_clear(1);
					}
				} else if (get == 1)
					if (side == 0) {
						for (int i = 0; i < 3; i++)
							if (num_fight_enemy[i][4] < 1) {
								ani_p[i][0] = -1;
							} else {
								ani_p[i][0] = num_fight_enemy[i][0];
								ani_p[i][1] = num_fight_enemy[i][1];
							}

					} else {
						for (int i = 0; i < 3; i++)
							if (role_attr[i][0] < 1
									|| role_attr[i][15] == 0) {
								ani_p[i][0] = -1;
							} else {
								ani_p[i][0] = num_fight_role[i][0];
								ani_p[i][1] = num_fight_role[i][1];
							}
					}
				else if (side == 0) {
					// On this side only actor == 1 picks the actor, and every other value picks its
					// target.
					if (actor == 1) {
						ani_p[0][0] = num_fight_enemy[active][0];
						ani_p[0][1] = num_fight_enemy[active][1];
						ani_p_clear(1);
					} else {
						ani_p[0][0] = num_fight_enemy[num_fight_action[active][1]][0];
						ani_p[0][1] = num_fight_enemy[num_fight_action[active][1]][1];
						ani_p_clear(1);
					}
				} else {
					ani_p[0][0] = num_fight_role[num_fight_action[active][1]][0];
					ani_p[0][1] = num_fight_role[num_fight_action[active][1]][1];
					ani_p_clear(1);
				}
				// num_frame is used as follows: [2] and [3] are the frame's offset inside image img,
				// and [4] and [5] are its width and height.
				img_frame_set(img, frame);
				for (int i = 0; i < 3; i++)
					if (ani_p[i][0] != -1) {
						int x = ani_p[i][0] - num_frame[4] / 2
								+ dx;
						int y = ani_p[i][1] - num_frame[5] / 2
								+ dy;
						// The clip keeps only the one frame of the sheet. Drawing the whole image
						// shifted back by the frame offset puts that frame at (x, y).
						g.setClip(x, y, num_frame[4], num_frame[5]);
						g.drawImage(img_fight[img], x - num_frame[2],
								y - num_frame[3], 0);
					}

				break;

			case 4:
				// set the pose frame of one or all fighters
				get = ani_script[ani_sc_index++];
				side = ani_script[ani_sc_index++];
				frame = ani_script[ani_sc_index++];
				if (!b_at_enemy) {
					if (get == 1) {
						if (side == 0) {
							for (int i = 0; i < 3; i++)
								num_fight_role[i][2] = frame;
						} else {
							for (int i = 0; i < 3; i++)
								num_fight_enemy[i][2] = frame;
						}
					} else if (side == 0) {
						num_fight_role[active][2] = frame;
					} else {
						num_fight_enemy[num_fight_action[active][1]][2] = frame;
					}
				} else if (get == 1)
					if (side == 0) {
						for (int i = 0; i < 3; i++) {
							num_fight_enemy[i][2] = frame;
						}

					} else {
						for (int i = 0; i < 3; i++) {
							num_fight_role[i][2] = frame;
						}
					}
				else if (side == 0) {
					num_fight_enemy[active][2] = frame;
				} else {
					num_fight_role[num_fight_action[active][1]][2] = frame;
				}
				break;

			case 5:
				// move the attacker in front of its target
				if (!b_at_enemy) {
					// Only one position is saved, so every 5 must be followed by a 6 before the
					// next 5.
					old_x = num_fight_role[active][0];
					old_y = num_fight_role[active][1];
					// The size of the attacker's own frame is used to place it in front of the
					// target. For example, with a target at (100, 80) and a 20x30 frame, it goes
					// to (90, 85).
					img_frame_set(IMG_FIGHT_ROLE_0 + active, num_fight_role[active][2]);
					num_fight_role[active][0] = num_fight_enemy[num_fight_action[active][1]][0]
							- num_frame[4] / 2;
					num_fight_role[active][1] = (num_fight_enemy[num_fight_action[active][1]][1] - num_frame[5] / 2)
							+ 20;
				} else {
					old_x = num_fight_enemy[active][0];
					old_y = num_fight_enemy[active][1];
					img_frame_set(num_fight_enemy[active][3],
							num_fight_enemy[active][2]);
					num_fight_enemy[active][0] = num_fight_role[num_fight_action[active][1]][0]
							- num_frame[4] / 2;
					num_fight_enemy[active][1] = (num_fight_role[num_fight_action[active][1]][1] - num_frame[5] / 2)
							+ 20;
				}
				break;

			case 6:
				// move the attacker back
				if (!b_at_enemy) {
					num_fight_role[active][0] = old_x;
					num_fight_role[active][1] = old_y;
				} else {
					num_fight_enemy[active][0] = old_x;
					num_fight_enemy[active][1] = old_y;
				}
				break;

			case 7:
				// shake the hit enemy
				if (!b_at_enemy) {
					// This moves the target 2 pixels up or down by timer parity and never restores
					// it. It ends where it started only if timer parity alternates between calls.
					int sign = timer % 2 != 0 ? -1 : 1;
					num_fight_enemy[num_fight_action[active][1]][1] += 2 * sign;
				}
				break;
			}
		} while (true);
	}
	
	/**
	 * Copies script index into ani_script from position 0. ani_sc_index is not reset here. Bytes
	 * past the new script stay, but the 8 at its end stops the reader first.
	 */
	private final void animation_script_set(int index) {
		switch (index) {
		case 0:
		case 1:
		case 2:
			byte attack[];
			if (index == 0)
				attack = new byte[] { 5, 4, 0, 0, 1, 4, 0, 0, 2, 4, 0, 0, 3, 4,
						0, 0, 0, 7, 7, 7, 7, 6, 8 };
			else if (index == 1)
				attack = new byte[] { 4, 0, 0, 1, 4, 0, 0, 2, 4, 0, 0, 3, 4, 0,
						0, 0, 8 };
			else
				attack = new byte[] { 4, 0, 0, 1, 4, 0, 0, 2, 4, 0, 0, 1, 4, 0,
						0, 0, 8 };
			System.arraycopy(attack, 0, ani_script, 0, attack.length);
			break;

		case 3:
			byte magic_light[] = new byte[] { 33, 6, 0, 1, 1, 0, 0, 0, 4, 0, 0, 1,
					1, 6, 0, 1, 2, 0, 0, 0, 1, 6, 0, 1, 3, 0, 0, 0, 1, 6, 0, 1,
					1, 0, 0, 0, 1, 6, 0, 1, 2, 0, 0, 0, 1, 6, 0, 1, 3, 0, 0, 0,
					4, 0, 0, 0, 8 };
			System.arraycopy(magic_light, 0, ani_script, 0, magic_light.length);
			break;

		case 4:
			byte magic_leiming[] = new byte[] { 33, 11, 0, 1, 0, 0, -36, 0, 4, 0, 0,
					1, 1, 11, 0, 1, 1, 0, -36, 0, 1, 11, 0, 1, 0, 0, -36, 0, 1,
					11, 0, 1, 1, 0, -36, 0, 1, 11, 0, 1, 2, 0, -36, 0, 1, 11, 0,
					1, 3, 0, -36, 0, 4, 0, 0, 0, 8 };
			System.arraycopy(magic_leiming, 0, ani_script, 0, magic_leiming.length);
			break;

		case 5:
		// 5 and 14 play the same script.
		case 14:
			byte magic_hudun[] = new byte[] { 33, 3, 0, 0, 0, 0, 0, 0, 4, 0, 0, 1,
					1, 3, 0, 0, 1, 0, 0, 0, 1, 3, 0, 0, 2, 0, 0, 0, 1, 3, 0, 0,
					3, 0, 0, 0, 1, 3, 0, 0, 2, 0, 0, 0, 1, 3, 0, 0, 1, 0, 0, 0,
					1, 3, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 8 };
			System.arraycopy(magic_hudun, 0, ani_script, 0, magic_hudun.length);
			break;

		case 6:
			byte magic_nulei[] = new byte[] { 33, 6, 1, 1, 0, 0, -32, 0, 4, 0, 0, 1,
					0, 1, 6, 1, 1, 0, 0, -32, 0, 0, 1, 6, 1, 1, 0, 0, -32, 0, 1,
					6, 1, 1, 2, 0, 0, 0, 1, 6, 1, 1, 3, 0, 0, 0, 1, 6, 1, 1, 1,
					0, 0, 0, 1, 6, 1, 1, 2, 0, 0, 0, 1, 6, 1, 1, 3, 0, 0, 0, 1,
					6, 1, 1, 1, 0, 0, 0, 4, 0, 0, 0, 8 };
			System.arraycopy(magic_nulei, 0, ani_script, 0, magic_nulei.length);
			break;

		case 7:
			byte magic_wulei[] = new byte[] { 33, 11, 1, 1, 0, 0, -36, 0, 4, 0, 0,
					1, 1, 11, 1, 1, 1, 0, -36, 0, 1, 11, 1, 1, 0, 0, -36, 0, 1,
					11, 1, 1, 1, 0, -36, 0, 1, 11, 1, 1, 2, 0, -36, 0, 1, 11, 1,
					1, 3, 0, -36, 0, 4, 0, 0, 0, 4, 1, 1, -1, 4, 1, 1, 0, 4, 1,
					1, -1, 4, 1, 1, 0, 8 };
			System.arraycopy(magic_wulei, 0, ani_script, 0, magic_wulei.length);
			break;

		case 8:
			byte magic_zhiyu[] = new byte[] { 33, 2, 0, 0, 0, 0, 0, 0, 4, 0, 0, 1,
					33, 2, 0, 0, 1, 0, 0, 0, 4, 0, 0, 2, 33, 2, 0, 0, 2, 0, 0,
					0, 4, 0, 0, 3, 36, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 1, 2, 0,
					0, 1, 0, 0, 0, 1, 2, 0, 0, 2, 0, 0, 0, 8 };
			System.arraycopy(magic_zhiyu, 0, ani_script, 0, magic_zhiyu.length);
			break;

		case 9:
			byte magic_bingdong[] = new byte[] { 33, 5, 0, 1, 0, 0, 0, 0, 4, 0, 0, 1,
					1, 5, 0, 1, 1, 0, 0, 0, 1, 5, 0, 1, 2, 0, 0, 0, 1, 5, 0, 1,
					3, 0, 22, 0, 1, 5, 0, 1, 4, 0, 8, 0, 1, 5, 0, 1, 5, 0, 0, 0,
					1, 5, 0, 1, 6, 0, 0, 0, 1, 5, 0, 1, 5, 0, 0, 0, 1, 5, 0, 1,
					6, 0, 0, 0, 1, 5, 0, 1, 5, 0, 0, 0, 1, 5, 0, 1, 6, 0, 0, 0,
					4, 0, 0, 0, 8 };
			System.arraycopy(magic_bingdong, 0, ani_script, 0, magic_bingdong.length);
			break;

		case 10:
			byte magic_bingshang[] = new byte[] { 33, 5, 0, 1, 4, 0, -40, 0, 4, 0, 0,
					1, 1, 5, 0, 1, 5, 0, -24, 0, 1, 5, 0, 1, 5, 0, -8, 0, 1, 5,
					0, 1, 6, 0, -8, 0, 1, 5, 0, 1, 5, 0, -8, 0, 1, 5, 0, 1, 6,
					0, -8, 0, 1, 5, 0, 1, 5, 0, -8, 0, 1, 5, 0, 1, 6, 0, -8, 0,
					4, 0, 0, 0, 8 };
			System.arraycopy(magic_bingshang, 0, ani_script, 0, magic_bingshang.length);
			break;

		case 11:
			byte magic_huifu[] = new byte[] { 33, 2, 1, 0, 0, 0, 0, 0, 4, 0, 0, 1,
					33, 2, 1, 0, 1, 0, 0, 0, 4, 0, 0, 2, 33, 2, 1, 0, 2, 0, 0,
					0, 4, 0, 0, 3, 36, 0, 0, 0, 1, 2, 1, 0, 0, 0, 0, 0, 1, 2, 1,
					0, 1, 0, 0, 0, 1, 2, 1, 0, 2, 0, 0, 0, 8 };
			System.arraycopy(magic_huifu, 0, ani_script, 0, magic_huifu.length);
			break;

		case 12:
			byte magic_yading[] = new byte[] { 33, 5, 1, 1, 4, 0, -40, 0, 4, 0, 0,
					1, 1, 5, 1, 1, 5, 0, -24, 0, 1, 5, 1, 1, 5, 0, -8, 0, 1, 5,
					1, 1, 6, 0, -8, 0, 1, 5, 1, 1, 5, 0, -8, 0, 1, 5, 1, 1, 6,
					0, -8, 0, 1, 5, 1, 1, 5, 0, -8, 0, 1, 5, 1, 1, 6, 0, -8, 0,
					4, 0, 0, 0, 8 };
			System.arraycopy(magic_yading, 0, ani_script, 0, magic_yading.length);
			break;

		case 13:
			byte magic_huoyan[] = new byte[] { 33, 4, 0, 1, 0, 0, 0, 0, 4, 0, 0, 1,
					1, 4, 0, 1, 1, 0, 0, 0, 1, 4, 0, 1, 0, 0, 0, 0, 1, 4, 0, 1,
					1, 0, 0, 0, 1, 4, 0, 1, 0, 0, 0, 0, 1, 4, 0, 1, 1, 0, 0, 0,
					1, 4, 0, 1, 2, 0, 3, 0, 1, 4, 0, 1, 3, 0, 3, 0, 1, 4, 0, 1,
					4, 0, 3, 0, 1, 4, 0, 1, 2, 0, 3, 0, 1, 4, 0, 1, 3, 0, 3, 0,
					1, 4, 0, 1, 4, 0, 3, 0, 4, 0, 0, 0, 8 };
			System.arraycopy(magic_huoyan, 0, ani_script, 0, magic_huoyan.length);
			break;

		case 15:
			byte magic_huoqiu[] = new byte[] { 33, 1, 0, 0, 0, 0, -30, 1, 4, 0, 0,
					1, 1, 1, 0, 0, 0, 0, -40, 1, 1, 1, 0, 0, 0, 0, -50, 1, 1, 1,
					0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 8, 0, 1, 1, 0, 1, 1, 0,
					6, 0, 1, 1, 0, 1, 2, 0, 3, 0, 1, 1, 0, 1, 3, 0, -2, 0, 1, 1,
					0, 1, 4, 0, -10, 0, 1, 1, 0, 1, 5, 0, -12, 0, 4, 0, 0, 0, 8 };
			System.arraycopy(magic_huoqiu, 0, ani_script, 0, magic_huoqiu.length);
			break;

		case 16:
			byte magic_diyu[] = new byte[] { 33, 4, 1, 1, 0, 0, 0, 0, 4, 0, 0, 1,
					1, 4, 1, 1, 1, 0, 0, 0, 1, 4, 1, 1, 0, 0, 0, 0, 1, 4, 1, 1,
					1, 0, 0, 0, 1, 4, 1, 1, 0, 0, 0, 0, 1, 4, 1, 1, 1, 0, 0, 0,
					1, 4, 1, 1, 2, 0, 3, 0, 1, 4, 1, 1, 3, 0, 3, 0, 1, 4, 1, 1,
					4, 0, 3, 0, 1, 4, 1, 1, 2, 0, 3, 0, 1, 4, 1, 1, 3, 0, 3, 0,
					1, 4, 1, 1, 4, 0, 3, 0, 4, 0, 0, 0, 8 };
			System.arraycopy(magic_diyu, 0, ani_script, 0, magic_diyu.length);
			break;

		case 17:
			byte magic_huopaoxiao[] = new byte[] { 33, 1, 0, 0, 0, 0, -30, 1, 4, 0, 0,
					1, 1, 1, 0, 0, 0, 0, -40, 1, 1, 1, 0, 0, 0, 0, -50, 1, 1, 1,
					1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 8, 0, 1, 1, 1, 1, 1, 0,
					6, 0, 1, 1, 1, 1, 2, 0, 3, 0, 1, 1, 1, 1, 3, 0, -2, 0, 1, 1,
					1, 1, 4, 0, -10, 0, 1, 1, 1, 1, 5, 0, -12, 0, 4, 0, 0, 0, 8 };
			System.arraycopy(magic_huopaoxiao, 0, ani_script, 0, magic_huopaoxiao.length);
			break;

		case 122:
			byte prop_effect[] = new byte[] { 1, 2, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0,
					1, 0, 0, 0, 1, 2, 0, 0, 2, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0,
					1, 2, 0, 0, 1, 0, 0, 0, 1, 2, 0, 0, 2, 0, 0, 0, 8 };
			System.arraycopy(prop_effect, 0, ani_script, 0, prop_effect.length);
			break;

		// Unknown indices leave the previous script in place.
		default:
			break;
		}
	}
	
	private final void attr_frame_draw(int x, int y, int color, int now, int MAX, int W, int H) {
		int color_now = 0;
		int color_max = 0;
		int color_frame = 0;
		// Any other color code leaves all three colors at 0.
		switch (color) {
		case 0:
			color_now = 0xf49fbc;
			color_max = 0xe2007b;
			color_frame = 0xff0000;
			break;
		case 1:
			color_now = 0x93f9f9;
			color_max = 0x29bbbb;
			color_frame = 0xffff;
			break;
		case 2: // 红色
			color_now = 0xf88d63;
			color_max = 0xf36731;
			color_frame = 0xfb4b06;
			break;
		case 3: // 蓝色
			color_now = 0x47ffc;
			color_max = 0x164ca;
			color_frame = 0xff;
			break;
		case 4:
			color_now = 0x83f98b;
			color_max = 0x34f942;
			color_frame = 0xff00;
			break;	
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0xffff00);
		g.drawLine(x, y + 1, x + W, y + 1);
		g.drawLine(x, y + H - 2, x + W, y + H - 2);
		g.setColor(0x858861);
		g.drawLine(x + 2, y + 2, x + W - 2, y + 2);
		g.drawLine(x + 2, y + 5, x + W - 2, y + 5);
		g.setColor(0xc3c495);
		g.drawLine(x + 2, y + 3, x + W - 2, y + 3);
		g.setColor(0xaeaf80);
		g.drawLine(x + 2, y + 4, x + W - 2, y + 4);
		g.setColor(color_now);
		// Fill length is now * (W - 4) / MAX. For example, now=30, MAX=60, W=54 gives 25 px. MAX
		// must not be 0, and now in 0..MAX keeps the fill inside the frame.
		g.drawLine(x + 2, y + 2, x + 2 + now * (W - 4) / MAX, y + 2);
		g.drawLine(x + 2, y + 5, x + 2 + now * (W - 4) / MAX, y + 5);
		g.setColor(color_max);
		g.drawLine(x + 2, y + 3, x + 2 + now * (W - 4) / MAX, y + 3);
		g.setColor(0xffffff);
		g.drawLine(x + 2, y + 4, x + 2 + now * (W - 4) / MAX, y + 4);
		g.setColor(color_frame);
		g.drawLine(x + 2, y + 1, x + W - 2, y + 1);
		g.drawLine(x + 2, y + H - 2, x + W - 2, y + H - 2);
		g.drawLine(x + 1, y + 2, x + 1, y + H - 3);
		g.drawLine(x + W - 1, y + 2, x + W - 1, y + H - 3);
		g.setColor(0xffff00);
		g.drawLine(x + 1, y, x + W - 1, y);
		g.drawLine(x + 1, y + H - 1, x + W - 1, y + H - 1);
		g.drawLine(x, y + 1, x, y + H - 2);
		g.drawLine(x + W, y + 1, x + W, y + H - 2);
	}
	private final void back_menu_run() {
		// Common images and the five NPC images are released before switching process.
		common_res_free();
		for (int i = 0; i < 5; i++) {
			img_npc[i] = null;
		}
		process_set(2, 3);
	}
	private final void benthal_init() {
		MAP_H = 320;
		MAP_W = 320;
		read_res_bag("map");
		// Images must be taken from the bag before free_bag_data releases it.
		img_bg = get_image(0);
		img_prop_box = get_image(9);
		free_bag_data();
		block = 11;
	}
	 

    private final void bg_draw() {
		for(int i = min_y; i < max_y; i++) {
			for(int j = min_x; j < max_x; j++) {
				g.setClip(240 - MAP_W + x_h + j * 16, 320 - MAP_H + y_h + i * 16, 16, 16);
				// Tile value t selects the t-th 16-px column of img_bg. The clip limits the
				// drawing to one cell.
				g.drawImage(img_bg, 240 - MAP_W + x_h + j * 16 - (mapData[i][j] - 1) * 16, 320 - MAP_H + y_h + i * 16, 0);
			}	
		}
		
		
	}
	private final void box_draw() {
		if (!b_box) {
			return;
		}
		// Insertion sort by y so boxes higher on the screen are drawn first and lower ones overlap
		// them.
		int boxPos[][] = new int[box.length][2];
		boxPos[0][0] = box[0][0];
		boxPos[0][1] = box[0][1];
		for(int i = 1; i < box.length; i ++) {
			int j= i;
			while (j > 0) {
				if (box[i][1] < boxPos[j - 1][1] && (j == 1 || box[i][1] >= boxPos[j - 2][1])) {
					int k =i;
					for(; k >= j; k--) {
						boxPos[k][0] = boxPos[k - 1][0];
						boxPos[k][1] = boxPos[k - 1][1];
					}
					boxPos[j - 1][0] = box[i][0];
					boxPos[j - 1][1] = box[i][1];
					break;
				} else {
					j--;
				}
			}
			if (j == 0) {
				boxPos[i][0] = box[i][0];
				boxPos[i][1] = box[i][1];
			}
		}
		
		g.setClip(0, 0, 240, 320);
		for(int i = 0; i < box.length; i++) {
			int x = boxPos[i][0] - MAP_W + 240+ x_h;
			// Each box image is drawn 8 px above its map position.
			int y = boxPos[i][1] - MAP_H + 320+ y_h - 8;
			g.drawImage(img_box, x, y, 0);
		}
		
		
		// Foreground tiles are redrawn after every box so they stay on top.
		for(int i = 0; i < box.length; i++) {			
			cover_draw(boxPos[i][0], boxPos[i][1], 16, 16);
		}
		
	}
	private final void box_init_set() {
		if (!b_box) {
			return;
		}
		for(int i = 0; i < box.length; i++) {
			if (box_tick[i] == -1) {
				return;
			}
			// Unpacks x from the high 16 bits and y from the low 16 bits, e.g. 0x00200040 gives
			// x=32, y=64. A value of -1 marks an unsaved slot and stops the restore, so the
			// remaining boxes keep their current values.
			box[i][0] = box_tick[i] >> 16;
			box[i][1] = box_tick[i] & 0xFFFF;
		}
	}
	private final void box_move() {
		int x_s = 0;
		int y_s = 0;
		int move = 4;
		switch (box_dir) {
		case 0:
			x_s = 0;
			// Directions 0 and 3 test the far edge one tile ahead (+16). The actual step is x_s %
			// 16 and y_s % 16, which is 4 px every time, so a box needs four calls to cross one
			// tile.
			y_s = move + 16;
			break;
		case 1:
			x_s = -move;
			y_s = 0;
			break;
		case 2:
			x_s = 0;
			y_s = -move;
			break;
		case 3:
			x_s = move + 16;
			y_s = 0;
			break;
		}
		boolean masked;
		masked = move_run(box[box_no][0], box[box_no][1], box[box_no][2] , box[box_no][3], x_s, y_s);
		// Collisions are only checked while the box sits on a tile boundary. Once it starts
		// moving, it runs to the next boundary unchecked.
		if (box[box_no][0] % 16 == 0 && box[box_no][1] % 16 == 0) {
			if (masked) {
				for(int i = 0; i < box.length; i++) {
				if (i == box_no) {
					continue;
				}
				if (judge_in_rec(box[box_no][0] + x_s % 16, box[box_no][1] + y_s % 16, box[i][0], box[i][1], box[box_no][2] , box[box_no][3], box[i][2] , box[i][3])) {
					masked = false;
					break;
				}
			  }
			}
			if (masked && b_rollwood) {
				for(int i = 0; i < rollwood.length; i++) {
					if (judge_in_rec(box[box_no][0] + x_s % 16,box[box_no][1] + y_s % 16, rollwood[i][0], rollwood[i][1], box[box_no][2] , box[box_no][3], rollwood[i][2] , rollwood[i][3])) {
						masked = false;
						break;
					}
				}	
			}		
		}
		if (!masked) {
			b_boxing = false;
			b_walk_lock = false;	
			return;
		}
		box[box_no][0] += x_s % 16;
		box[box_no][1] += y_s % 16;
		// The box is saved and the walk lock released only after it lands fully on the next tile.
		if (box[box_no][0] % 16 == 0 && box[box_no][1] % 16 == 0) {
			box_save();
			b_boxing = false;
			b_walk_lock = false;
		}
	}
	private final void box_run() {
		if (b_boxing) {
			box_move();
			return;
		}
		if (b_box) {
			if (role_b_walking) {
				// Converts the role's screen coordinates to map coordinates, the inverse of the
				// 240 - MAP_W + x_h mapping used for drawing.
				int x = role_attr[0][16] + MAP_W - 240;
				int y = role_attr[0][17] + MAP_H - 320;
				// Box contact is only tested when the role is at offset 4 within an 8-px step on
				// at least one axis.
				if (x % 8 != 4 && y % 8 != 4) {
					return;
				}
				for(int i = 0; i < box.length; i++) {
					if (judge_in_rec(x,	y, box[i][0], box[i][1], 16 ,16 , box[i][2] , box[i][3])) {
						b_boxing = true;
						box_no = i;
						box_dir = role_attr[0][19];
						cancle_role_walk();
						return;
					}
				}
			}
		}
	}
	private final void box_save() {
		if (!b_box) {
			return;
		}
		// x in the high 16 bits, y in the low 16 bits
		for(int i = 0; i < box.length; i++) {
			box_tick[i] = ((box[i][0] << 16) | box[i][1]);
		}
	}
	private final void button_free() {
		button[0][0] = 0;
	}
	private final void button_init_set() {
		if (task < 4 || task > 8) {
			return;
		}
		
		final byte[][][] button_data = { 
				{ { 12, 13, 21 }, { 0, 0, 0 } },
				{ { 12, 19, 17 }, { 12, 21, 17 }, { 12, 7, 18 }, { 0, 0, 0 } },
				{ { 12, 15, 9 }, { 12, 17, 9 }, { 12, 12, 19 }, { 12, 11, 21 } },
				{ { 12, 12, 17 }, { 12, 12, 19 }, { 0, 0, 0 } },
				{ { 12, 20, 21 }, { 0, 0, 0 } } 
	    };
			// Row 0 of a table whose first field is 0 marks the end of the list. The table for
			// task 6 fills four slots and has no end marker.
			System.arraycopy(button_data[task - 4], 0, button, 0, button_data[task - 4].length);
	}
	
	private final void button_run() {
		for(int i = 0; i < button.length; i++) {
			boolean masked = false;
			if (button[i][0] == 0) {
				return;
			}
			if (b_box) {
				for(int j = 0; j < box.length; j++) {
					masked = judge_in_rec(button[i][1] * 16, button[i][2] * 16, box[j][0], box[j][1], 16, 16, 16, 16);
					if (masked) {
						break;	
					}
				}
							
			}
			if (b_rollwood && !masked) {
				for(int j = 0; j < rollwood.length; j++) {
					masked = judge_in_rec(button[i][1] * 16, button[i][2] * 16, rollwood[j][0], rollwood[j][1], 16, 16, rollwood[j][2], rollwood[j][3]);
					if (masked) {
						break;	
					}
				}	
			}
			if (!masked) {
				masked = judge_in_rec(button[i][1] * 16, button[i][2] * 16, role_attr[0][16] + MAP_W - 240, role_attr[0][17] + MAP_H - 320, 16, 16, 16, 16);
			}
			// Tile and state are 13 when a box, a rollwood or the role stands on the button, and
			// 12 otherwise.
			mapData[button[i][2]][button[i][1]] = (byte) (masked ? 13 : 12);
		    button[i][0] = (byte) (masked ? 13 : 12);
	    }
	}
	 

    private final int cal_active_role() {
		int act_role = 0;
		
		for(int i = 0; i < 3; i++) {
			if (role_attr[i][15] == 1) {
				act_role++;
			}
		}
		return act_role;
	}
	private final void cal_fight_monster_dim() {
		dim_max = 2;
		// dim_max ends as 2 minus the number of empty slots, and dim and dim_min end at the lowest
		// live slot. If only slot 1 is alive, all three become 1.
		for(int i = dim_max; i >= 0; i--) {
			if (num_fight_enemy[i][4] < 1) {
				dim_max--;
			} else {
				dim_min = dim = i;
			}
		}
		if (dim_max == 0) {
			dim_max = dim;
		}
	}
	private final void cal_fight_role_dim() {
		dim_max = 2;
		for(int i = dim_max; i >= 0; i--) {
			if (role_attr[i][0] < 1 || role_attr[i][15] == 0) {
				dim_max--;
			} else {
				dim_min = dim = i;
			}
		}
		if (dim_max == 0) {
			dim_max = dim;
		}
	}
	private final int cal_first_active_role() {
		for(int i = 0; i < 3; i++) {
			if (role_attr[i][0] <= 0) {
				continue;
			}
			if (role_attr[i][15] == 1) {
				return i;
			}
		}
		// Returns -1 when no living active role exists.
		return -1;
	}
	private final int cal_next_active_monster(int index) {
		for(int i = index + 1; i < 3; i++) {
			if (num_fight_enemy[i][4] <= 0) {
				continue;
			}
			return i;
		}
		return -1;
	}
	private final int cal_next_active_role(int index) {
		for(int i = index + 1; i < 3; i++) {
			if (skip_role[i]) {
				continue;
			}
			if (role_attr[i][0] <= 0) {
				continue;
			}
			if (role_attr[i][15] != 1) {
				continue;
			}
			return i;
		}
		return -1;
	}
	private final int cal_sel_active_monster(int index, int k) {
		// Steps by k without wrapping. If no live slot is found, the current index is kept.
		for(int i = index + k; i >= 0 && i < 3; i = i + k) {
			if (num_fight_enemy[i][4] <= 0) {
				continue;
			}
			return i;
		}
		return index;
	}
	private final int cal_sel_active_role(int index, int k) {
		for(int i = index + k; i >= 0 && i < 3; i = i + k) {
			if (role_attr[i][0] <= 0) {
				continue;
			}
			if (role_attr[i][15] != 1) {
				continue;
			}
			return i;
		}
		return index;
	}
	private final void cal_success_result() {
		for(int i = 0; i < 3; i++) {
			if (num_fight_enemy[i][3] != -1) {
				// Accumulates onto fight_money and fight_exp without resetting them. Experience is
				// half of the money, rounded down (15 gives 7). Slot value -1 means no enemy.
				fight_money += fight_money_set(num_fight_enemy[i][3]);
				fight_exp += fight_money_set(num_fight_enemy[i][3]) / 2;
			}
		}
		money += fight_money;
		upgrade_role = 0;
		for(int i = 0; i < 3; i++) {
			if (role_attr[i][15] == 0) {
				continue;
			}
			if (role_attr[i][0] < 1) {
				continue;
			}
			
			role_attr[i][5] += fight_exp;
			if (role_attr[i][5] >= role_attr[i][8]) {
				role_upgrade_set(i, role_attr[i][9] + 1);
				// Sets bit i for each upgraded role, e.g. roles 0 and 2 give 5. A role rises at
				// most one level per call.
				upgrade_role += (1 << i);
			}
		}
	}
	private final void cancle_role_walk() {
		role_b_walking = false;
		b_walk_lock = true;
		int x_s = 0;
		int y_s = 0;
		int move = 4;
		// These offsets are the opposite of the facing direction, so the role backs off one 4-px
		// step.
		switch (role_attr[0][19]) {
		case 0:
			x_s = 0;
			y_s = -move;
			break;
		case 1:
			x_s = move;
			y_s = 0;
			break;
		case 2:
			x_s = 0;
			y_s = move;
			break;
		case 3:
			x_s = -move;
			y_s = 0;
			break;
		}
		
		role_attr[0][16] += x_s;
		role_attr[0][17] += y_s;
		
		// Rounds down to a multiple of 4, e.g. 7 becomes 4.
		role_attr[0][18] = role_attr[0][18] / 4 * 4;
	}
	 

    private final void cant_use_draw() {
		switch (state_rec) {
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
		frame_draw(88, 146, 64, 28);
		g.setClip(0, 0, 240, 320);
		g.drawImage(img_c[IMG_WORD_CANT_USE], 96, 154, 0);
	}
	private final void changle_init() {
		MAP_H = 320;
		MAP_W = 320;
		read_res_bag("map");
		img_bg = get_image(3);
		free_bag_data();
		block = 9;
		
		final byte[][] talk_data_changle = { 	
				{ 8, 11, 6, 0, 44 }, { 7, 15, 6, 1, 35 }, 
				{ 6, 11, 14, 2, 53 }, { 0, 3, 8, 8, 19 }, 
				{ 2, 6, 15, 9, 106 }, { 5, 4, 5, 10, 19 }, 
				{ 4, 17, 15, 11, 104 }, { -1, 0, 0, 0, 0 } 
		};
		// A row starting with -1 ends the trigger list.
		System.arraycopy(talk_data_changle, 0, talk_trigger, 0, talk_data_changle.length);
		if (!vb[0]) {
			// While vb[0] is false, trigger 3 uses 7 in field 3 instead of 8.
			talk_trigger[3][3] = 7;
		}
	}
	private final void clear_num_if_use() {
		for(int i = 0; i < 3; i++) {
			num_if_use[i][0] = 0;
			num_if_use[i][1] = 0;
		}
	}
	private final void clear_num_if_used() {
		for(int i = 0; i < 3; i++) {
			num_if_use[i][0] = 0;
			num_if_use[i][1] = 0;
		}
	}
	private final void clear_num_prop_use() {
		for(int i = 0; i < 2; i++) {
			num_prop_use[i][0] = 0;
			num_prop_use[i][1] = 0;	
		}
	}
	private final void common_res_free() {
		for(int i = 0; i < 22; i++) {
			img_c[i] = null;
		}
		System.gc();
	}
	 

    private final void common_res_load() {
		read_res_bag("c");
		for(int i = 0; i < 20; i++) {
			img_c[i] = get_image(i);
		}
		free_bag_data();
	}
	 

    private final void cover_block_draw(int block, int x, int y) {
		// Only tile values from 15 up to, but not including, block are redrawn as foreground.
		if (block < 15) {
			return;
		}
		if (block >= this.block) {
			return;
		}
		g.setClip(x, y, 16, 16);
		g.drawImage(img_bg, x - (block - 1) * 16, y, 0);
	}
	private final void cover_draw(int x, int y, int width, int height) {
		int base_y = 0;
		// For an unaligned y, covering starts one row below y/16 and spans one extra row. The same
		// extra column applies for x.
		if (y % 16 != 0) {
			base_y = 1;
		}
		int left_w = width / 16;
		int left_h = height / 16;
		if (x % 16 != 0) {
			left_w++;
		}
		if (y % 16 != 0) {
			left_h++;
		}
		int start_x = x / 16;
		int line = y / 16 + base_y;
		
		for(int j = 0; j < left_h; j++) {
			for(int i = 0; i < left_w; i++) {   
				if (start_x + i > -1 && start_x + i < MAP_W / 16 && line > -1 && line < MAP_H / 16) { 
					this.cover_block_draw(mapData[line][start_x + i], (start_x + i) * 16 - MAP_W + 240 + x_h, line * 16 - MAP_H + 320 + y_h);
				}
			}
			line++;
		}
		
	}
	private final void cunwai_init() {
		MAP_H = 400;
		MAP_W = 400;
		read_res_bag("map");
		img_bg = get_image(1);
		img_rollwood[0] = get_image(6);
		img_rollwood[1] = get_image(7);
		img_prop_box = get_image(9);
		free_bag_data();
		block = 8;
		b_rollwood = true;
		// Each rollwood row holds x, y, width and height in the first four fields.
		rollwood = new int[][] { { 32, 160, 48, 16, 0, 0 }, { 240, 320, 16, 48, 1, 0 } };
	}
	 

    private final void dialog_draw() {
		frame_draw(0, 320 - FONT_H * 2 - 12, 240, FONT_H * 2 + 12);
		g.setColor(0xffffff);
		g.setClip(0, 0, 240, 320);
		g.drawString(substring_f, 18, 320 - FONT_H * 2 - 6, 0);
		g.drawString(substring_s, 18, 320 - FONT_H  -6, 0);
	}
	private final void dialog_run() {
		if (nextSubstring) {
			nextSubstring = false;
			// A call after the last page reports completion and rewinds to the start.
			if (curEndIndex == stringLength) {
				curEndIndex = 0;
				finishString = true;
				nextSubstring = true;
			} else {
				int j = 0;
				int curRowLength = 0;
				do {
					if (curEndIndex + j == stringLength) {
					substring_f = string.substring(curEndIndex, curEndIndex + j);
					substring_s = "";			
					curEndIndex = stringLength;
					midEndIndex = curEndIndex;
					break;
					}
					curRowLength += font.charWidth(string.charAt(curEndIndex + j));
					// Lines wrap at 216 px so text starting at x=18 fits the 240-px screen. Each
					// page holds at most two lines.
					if (curRowLength > 216) {
						substring_f = string.substring(curEndIndex, curEndIndex + j);
						midEndIndex = curEndIndex + j;
						break;
					}
					j++;
				} while (true);
				
				int i = 0;
				int midRowLength = 0;
				while (midEndIndex < stringLength) {								
					if (midEndIndex + i == stringLength) {
						substring_s = string.substring(midEndIndex, midEndIndex + i);
						curEndIndex = stringLength;
						return;
					}
					midRowLength += font.charWidth(string.charAt(midEndIndex + i));
					if (midRowLength > 216) {
						substring_s = string.substring(midEndIndex, midEndIndex + i);
						curEndIndex = midEndIndex + i;
						break;
					}
					i++;
				}
			}
		}
	}
	 

    private final void door_free() {
		door[0][0] = 0;
	}
	private final void door_init_set() {
		if (task < 4 || task > 8) {
			return;
		}
		
		final byte[][][] door_data = { 
				{ { 2, 0, 14, 18 }, { 0, 0, 0, 0 } },
				{ { 2, 16, 19, 14 }, { 2, 2, 8, 15 } },
				{ { 2, 16, 15, 5 }, { 2, 50, 14, 20 } },
				{ { 2, 1, 6, 15 }, { 2, 16, 11, 15 } },
				{ { 2, 0, 21, 18 }, { 0, 0, 0, 0 } } 
	    };
			System.arraycopy(door_data[task - 4], 0, door, 0, door_data[task - 4].length);
			
			for(int i = 0; i < door.length; i++) {
				if (door[i][0] == 0) {
					return;
				}
				if (door_tick[task - 4][i]) {
					door[i][0] = 3;
					// A door stored as opened is put in state 3. Its tile and the tile above it
					// show as open, and door_run never re-evaluates it. The door row must
					// therefore be at least 1.
					mapData[door[i][3]][door[i][2]] = 14;
					mapData[door[i][3] - 1][door[i][2]] = 15;				
				} 	
			}
	}
	private final void door_run() {
		for(int i = 0; i < door.length; i++) {
			if (door[i][0] == 0) {
				return;
			}
			if (door[i][0] == 3) {
				continue;
			}
			// door[i][1] packs the indices of its buttons, 4 bits each
			boolean shut = true;
			int j = 0;
			int k = (door[i][1] >> (j * 4)) & 0xf;
			// Reads the 4-bit button indices from the low end and stops at the first zero after
			// the first one, so index 0 only works in the lowest nibble. For example, 0x32 (50)
			// means buttons 2 and 3.
			do {
				shut = shut && (button[k][0] == 13);
				j++;
				k = (door[i][1] >> (j * 4)) & 0xf;
			} while (k > 0);
			// The door opens (state 1) only when every linked button reads 13. Any button still at
			// 12 leaves it shut (state 2).
			if (shut) {
				door[i][0] = 1;
				mapData[door[i][3]][door[i][2]] = 14;
				mapData[door[i][3] - 1][door[i][2]] = 15;
			} else {
				door[i][0] = 2;
				mapData[door[i][3]][door[i][2]] = 22;
				mapData[door[i][3] - 1][door[i][2]] = 16;
			}
		}
	}
	private final void door_save() {
		if (task < 4 || task > 8) {
			return;
		}
		for(int i = 0; i < door.length; i++) {
			// Only states 1 and 3 persist as opened. The result is stored per task in slot task -
			// 4.
			door_tick[task - 4][i] = door[i][0] == 1 || door[i][0] == 3;
		}
	}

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

	private final void enemy_data_set(int a_enemy_0, int a_enemy_1, int a_enemy_2) {
		// 第一个参数 x 第二个参数 y
		// 第三个参数 当前状态 第四个参数 id
		// 第五个参数 当前hp 第六个参数 满hp
		num_fight_enemy[0][0] = 20;
		num_fight_enemy[0][1] = 104;
		num_fight_enemy[0][2] = 0;
		num_fight_enemy[0][3] = a_enemy_0;
		num_fight_enemy[0][4] = monster_hp_set(a_enemy_0);
		num_fight_enemy[0][5] = num_fight_enemy[0][4];
		// 第二个怪物的是否存活状态

		num_fight_enemy[1][3] = a_enemy_1;
		num_fight_enemy[1][4] = 0;
		if (a_enemy_1 != -1) {
			num_fight_enemy[1][0] = 60;
			num_fight_enemy[1][1] = 96;
			num_fight_enemy[1][2] = 0;
			num_fight_enemy[1][4] = monster_hp_set(a_enemy_1);
			num_fight_enemy[1][5] = num_fight_enemy[1][4];
		}
		// 第三个怪物的是否存活状态

		num_fight_enemy[2][3] = a_enemy_2;
		num_fight_enemy[2][4] = 0;
		if (a_enemy_2 != -1) {
			num_fight_enemy[2][0] = 100;
			num_fight_enemy[2][1] = 88;
			num_fight_enemy[2][2] = 0;
			num_fight_enemy[2][4] = monster_hp_set(a_enemy_2);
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

	private final int equip_add_set(int a_equip_id) {
		int a_equip_add[] = { 513, 514, 516, 518, 521, 526, 530, 532, 33621761, 33687298, 33752836, 33883909, 34080518,
				34211592, 769, 770, 772, 774, 776, 780, 783, 786, 788, 769, 770, 771, 773, 774, 776, 50988802, 769, 770,
				771, 773, 774, 776, 778 };
		return a_equip_add[a_equip_id];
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
		int a_task_shift = (4 - task + 17) * 4;
		for (int i = 0; i < 37; i++) {
			if(((equip_use_set(i)>>a_task_shift)&0xf)==0){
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
			g.drawImage(img_c[IMG_WORD_EQUIP], 16, 16 + i * 20 - num_equip[(id_rec / 8) * 8 + i] * 12, 0);
			number_draw(role_equip[num_equip[(id_rec / 8) * 8 + i]], 156, 20 + i * 20, 8, 8, 1, 1);
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0xd9a974);
		g.drawRect(14, 14 + id_rec % 8 * 20, 152, 16);
		g.drawImage(img_c[IMG_MONEY], 8, 296, 0);
		number_draw(money, 156, 300, 8, 8, 1, 0);

		g.setClip(117, 284 + timer % 4, 6, 4);
		g.drawImage(img_c[IMG_ARROW], 117 - (id / 32) * 6, 284 + timer % 4, 0);
		// The upper arrow shows only for ids 8 to 31.
		if (id <= 7 || id >= 32) {
			return;
		}
		g.setClip(117, 280 - timer % 4, 6, 4);
		g.drawImage(img_c[IMG_ARROW], 111, 280 - timer % 4, 0);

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
		int[][] a_equip_price = { { 60, 42 }, { 100, 70 }, { 200, 140 }, { 420, 294 }, { 700, 490 }, { 900, 630 },
				{ 1200, 840 }, { 0, 999 }, { 100, 70 }, { 180, 126 }, { 400, 280 }, { 600, 420 }, { 900, 630 },
				{ 0, 999 }, { 60, 42 }, { 100, 70 }, { 160, 112 }, { 260, 182 }, { 400, 280 }, { 500, 350 },
				{ 600, 420 }, { 800, 560 }, { 0, 999 }, { 40, 28 }, { 80, 56 }, { 140, 98 }, { 220, 154 },
				{ 320, 224 }, { 460, 322 }, { 0, 499 }, { 40, 28 }, { 80, 56 }, { 140, 98 }, { 220, 154 },
				{ 320, 224 }, { 460, 322 }, { 0, 499 }, };
		return a_equip_price[a_equip_id][a_price_id];
	}
	/**
	 * Equips the id_rec-th owned item on role equip_who, swapping out whatever sits in that item's
	 * slot and returning it to the bag.
	 */
	private final void equip_run()
	{
		int i=0, j=0, k=0;
		int use = 0;
		int equip_id = 0;
		// id_rec counts only owned kinds, so walk the 37 slots and count nonzero ones. If none
		// matches, equip_id stays 0.
		for(i=0; i<37; i++)
			if(role_equip[i] != 0)
			{
				if(k == id_rec)
				{
					equip_id = i;
					break;
				}
				k++;
			}
		use = equip_use_set(equip_id);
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
		i = equip_id;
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
		role_equip[equip_id]--;
		if(role_equip[equip_id] == 0)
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
			g.drawImage(img_c[IMG_WORD_EQUIP], 16, 16 + i * 20 - (num_equip[id_rec / 8 * 8 + i] >> 16) * 12, 0);
			number_draw(num_equip[id_rec / 8 * 8 + i] & 0xffff, 156, 20 + i * 20, 8, 8, 1, 1);
			g.setClip(64, 14 + i * 20, 16, 16);
		}
		g.setClip(0, 0, 240, 320);
		g.setColor(0xd9a974);
		g.drawRect(14, 14 + id_rec % 8 * 20, 152, 16);
		g.drawImage(img_c[IMG_MONEY], 8, 296, 0);
		number_draw(money, 156, 300, 8, 8, 1, 0);
	}
	private final void equip_trade_info_draw()
	{
		dialog_draw();
		g.setClip(0, 0, 240, 320);
		g.drawImage(img_f[FIGURE_EQUIP_BOSS], 3, 290, 0);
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
		else if(cartoon == 6)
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
		state = FREE_WALK;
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
			state = FIGHT_RESULT;
			enable = state;
			fight_result_run();
		}
	}
	private final void fight_cant_use_magic_draw()
	{
		if_draw();
		frame_draw(88, 146, 64, 28);
		g.setClip(0, 0, 240, 320);
		g.drawImage(img_c[IMG_WORD_CANT_USE], 96, 154, 0);
	}
	private final void fight_cant_use_prop_draw()
	{
		prop_draw();
		frame_draw(88, 146, 64, 28);
		g.setClip(0, 0, 240, 320);
		g.drawImage(img_c[IMG_WORD_CANT_USE], 96, 154, 0);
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
				int num = get_random_number(5, System.currentTimeMillis() * 1000 + i); //随机取各个id的id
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
		g.drawImage(img_fight[IMG_FIGHT_BG], 0, 48, 0);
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
			animation_script_set(ANI_ENEMY_ATTACK);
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
			state = FIGHT_RESULT;
			enable = state;
			fight_result_run();
		}
	}
	private final void fight_escape_run()
	{
		// 22 and 23 match the escape success and failure cases in fight_effect_after_draw.
		if(get_random_number(100, System.currentTimeMillis()) < 50)
		{
			state = FIGHT_ESCAPE_OK;
			enable = state;
		}
		else
		{
			state = FIGHT_ESCAPE_FAILURE;
			enable = state;
		}
	}
	private final void fight_gameover_draw()
	{
		g.setClip(0, 0, 240, 320);
		g.drawImage(img_fight[IMG_FIGHT_SK], 158, 224, 0);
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
			animation_script_set(ANI_ROLE_ATTACK);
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
			state = FIGHT_RESULT;
			enable = state;
			fight_result_run();
		}
	}
	private final void fight_menu_id_round()
	{
		// Maps game actions to menu rows: UP→0, LEFT→1, RIGHT→2, DOWN→3. Other actions leave id
		// unchanged.
		if(action == UP)
			id = 0;
		else if(action == DOWN)
			id = 3;
		else if(action == LEFT)
			id = 1;
		else if(action == RIGHT)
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
			g.drawImage(img_fight[IMG_FIGHT_NUMBER], x - (value % 10) * width - digit * (width + gap), y, 0);
			digit++;
			value /= 10;
		}
		while(value != 0);
		// Sign glyphs sit after the ten digits, at columns 11 and 10.
		if(sign == 2)
		{
			g.setClip(x - digit * (width + gap), y, width, height);
			g.drawImage(img_fight[IMG_FIGHT_NUMBER], x - width * 11 - digit * (width + gap), y, 0);
		}
		else if(sign == 1)
		{
			g.setClip(x - digit * (width + gap), y, width, height);
			g.drawImage(img_fight[IMG_FIGHT_NUMBER], x - width * 10 - digit * (width + gap), y, 0);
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
			state = FIGHT_RESULT;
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
		img_fight[IMG_FIGHT_BG] = task > 3 && task < 10 ? get_image(27) : get_image(26);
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

    private final void fight_result_run()
    {
        if(!b_at_enemy)
        {
            if(cartoon==0)
            {
                {
                    if(num_fight_action[active][0]==6)
                    {
                        result[0]=num_fight_enemy[num_fight_action[active][1]][0];
                        result[1]=num_fight_enemy[num_fight_action[active][1]][1]-10;
                        // A physical hit deals 65% of attr 2 plus a roll in 0..9+attr 9. With attr
                        // 2 of 100 and attr 9 of 10, the base is -65 and the roll is 0..19.
                        result[2]=(0-role_attr[active][2] * 65/100);         
                        int rand_c = get_random_number(9+role_attr[active][9],System.currentTimeMillis());
                        result[2]-=rand_c;
                        // A roll of 0 misses. Rolls of 9+attr9-attr9/5 (17 in the example) and up
                        // are raised by 20%, so a roll of 18 gives -83 and then -99, while rolls
                        // 1..16 keep the plain value.
                        if(rand_c==0)
                        {
                            result[2]=0;
                        }
                        else if(rand_c>=9+role_attr[active][9]-role_attr[active][9]/5)
                        {
                            result[2]=result[2]*120/100;
                        }    	
                    }
                    else if(num_fight_action[active][0]==7)
                    {
                        // Column 2 of magic_attr picks the side: 0 aims a negative effect at an
                        // enemy, and any other value aims a positive effect at a team member.
                        if(magic_attr[active][2]==0)
                        {
                            result[0]=num_fight_enemy[num_fight_action[active][1]][0];
                            result[1]=num_fight_enemy[num_fight_action[active][1]][1]-10;
                            result[2]=0-magic_attr[active][3];
                        }
                        else
                        {
                            result[0]=num_fight_role[num_fight_action[active][1]][0];
                            result[1]=num_fight_role[num_fight_action[active][1]][1]-10;
                            result[2]=magic_attr[active][3];
                        }
                    }
                    else if(num_fight_action[active][0]==8)
                    {
                        result[0]=num_fight_role[num_fight_action[active][1]][0];
                        result[1]=num_fight_role[num_fight_action[active][1]][1]-10;
                        result[2]=prop_add_set(num_prop_use[active][0])&0xff;
                    }
                    
                }
                
            }    
            // The shown number rises 4 px per frame. The effect is applied once, on the fifth
            // frame.
            cartoon++;
            result[1]-=4;
            if(cartoon==5)
            {
                int i=0;
                if(num_fight_action[active][0]==6)
                {
                    num_fight_enemy[num_fight_action[active][1]][4]+=result[2];
                }
                else if(num_fight_action[active][0]==7)
                {
                    role_attr[active][1]-=magic_attr[active][4];
                    if(magic_attr[active][2]==0)
                    {
                        // A non-zero range hits all three enemy slots, including slots already at
                        // 0 HP.
                        if(magic_attr[active][1]!=0)
                        {
                            for(i=0; i<3; i++)
                            {
                                num_fight_enemy[i][4]+=result[2];
                            }
                        }
                        else
                        {
                            num_fight_enemy[num_fight_action[active][1]][4]+=result[2];
                        } 
                    }
                    else
                    {
                        int target_role = num_fight_action[active][1];
                        if(magic_attr[active][1]==1)
                        {
                        	for(i = 0; i<3; i++)
		            		{
		            			// Group healing only reaches present members (attr 15) that are
		            			// still standing, and HP is capped at attr 6.
		            			if(role_attr[i][15]!=0&&role_attr[i][0]>=1)
		            			{
		            				role_attr[i][0]+=result[2];
		            				role_attr[i][0]=role_attr[i][0]>role_attr[i][6]?role_attr[i][6]:role_attr[i][0];
		            			}
		            		}
                        }
                        else if(magic_attr[active][1]==0)
                        {
                        	role_attr[target_role][0]+=result[2];
                            role_attr[target_role][0]=role_attr[target_role][0]>role_attr[target_role][6]?role_attr[target_role][6]:role_attr[target_role][0];
                        }
                        else if(magic_attr[active][1]==2)
                        {
                            // This is a percent boost: 80 with an effect of 25 becomes 80*125/100
                            // = 100.
                            role_attr[target_role][2]=role_attr[target_role][2]*(100+result[2])/100;
                        }
                        else if(magic_attr[active][1]==3)
                        {
                            role_attr[target_role][3]=role_attr[target_role][3]*(100+result[2])/100;
                        }                		
                    }  
                }
                else if(num_fight_action[active][0]==8)
                {
                    int p_quality = prop_add_set(num_prop_use[active][0]);
                    int target_role = num_fight_action[active][1];
                    
                    // Prop 8 also resets the target's fight frame and marks the target to be
                    // skipped.
                    if(num_prop_use[active][0] == 8)
                    {
                    	  num_fight_role[target_role][2]=0;
                          skip_role[target_role]=true;
                    }
                    // low two bytes: attribute index and amount; high two bytes: second attribute index and amount
                    role_attr[target_role][p_quality>>8&0xff] += p_quality & 0xff;
					role_attr[target_role][p_quality>>24&0xff] +=p_quality>>16&0xff;
                    
                    // HP and MP are capped after the prop so a bonus never exceeds attr 6 and attr
                    // 7.
                    role_attr[target_role][0] = role_attr[target_role][0]>role_attr[target_role][6]?role_attr[target_role][6]:role_attr[target_role][0];
                    role_attr[target_role][1] = role_attr[target_role][1]>role_attr[target_role][7]?role_attr[target_role][7]:role_attr[target_role][1];
                }
                turn_to_next_role();
            }
        }
        else
        {
        	if(cartoon==0)
        	{
        		result[0] = num_fight_role[num_fight_action[active][1]][0];
                result[1] = num_fight_role[num_fight_action[active][1]][1];
                int magic = magic_attr[active][3];
                // Enemy magic deals -(power²)/attr 3 of the target, so attr 3 must not be 0. Power
                // 20 against 40 gives -10 before the roll is subtracted.
                result[2] = -(magic*magic)/(role_attr[num_fight_action[active][1]][3]);
                int rand = get_random_number(8+role_attr[num_fight_action[active][1]][9],System.currentTimeMillis());
                if(rand<1+role_attr[num_fight_action[active][1]][9]/5)
                {
                    result[2] = 0;
                }
                else
                {
                    result[2]-= rand;
                }
        		
        	}
        	cartoon++;
        	result[1]-=4;
        	if(cartoon==5)
        	{
        		if(magic_attr[active][1] !=0)
		        {
		            // Area damage is added to all three slots. The loop below then clamps only
		            // present members that fell below 1 HP and sets their frame to 4.
		            for(int i = 0; i<3; i++)
	                {
	                   		role_attr[i][0]+=result[2];
	                }
		        }
		        else
		        {
		        	role_attr[num_fight_action[active][1]][0]+=result[2];
				}
		        for(int i = 0; i<3; i++)
                {
                    if(role_attr[i][15] != 0 && role_attr[i][0]<1)
                    {
                        role_attr[i][0] = 0;
                        num_fight_role[i][2]=4;
                    }
                }
            	turn_to_next_enemy();
            	
		        return;
        	}
        }
    }
    private final void fight_role_draw()
    {
        //render role;
        int a=0,b=0;
        for(int i=0; i<3; i++)
        {
            if(num_fight_role[i][2] != -1 && role_attr[i][15] != 0)
            {    	
                    img_frame_set(IMG_FIGHT_ROLE_0 + i, num_fight_role[i][2]);                                        
                    int cur_p_x=num_fight_role[i][0]-(num_frame[4]/2)+num_frame[0];
                    int cur_p_y=num_fight_role[i][1]-(num_frame[5]/2)+num_frame[1];
                    g.setClip(cur_p_x,cur_p_y,num_frame[4],num_frame[5]);	
                    g.drawImage(img_fight[IMG_FIGHT_ROLE_0 + i],cur_p_x-num_frame[2], cur_p_y-num_frame[3], 0);  
                    
                    // Bars are hidden only for the active role while state 6 runs.
                    if(active != i || (active == i && state != 6)) 
	                {
	                    // The HP bar sits above the MP bar, each 24x6 and centred on the role's x.
	                    attr_frame_draw(num_fight_role[i][0]-12, cur_p_y-6, 0, role_attr[i][0], role_attr[i][6], 24, 6);
	                    attr_frame_draw(num_fight_role[i][0]-12, cur_p_y, 1, role_attr[i][1], role_attr[i][7], 24, 6);                
	                }
            }
        }
    }    
    protected void hideNotify()
    {
    	if(b_sound)
    		stop_sound();
    	// Releases any held key so input does not stay pressed when the canvas is shown again.
    	keyReleased(0);
    }
    private final void fight_run()
    {
        // States not listed here do nothing.
        switch(state)
        {
            case 5:
                fight_escape_run();
                break;
            case 6:
                fight_attack_run();
                break;
            case 7:
                fight_magic_run();
                break;
            case 8:
                fight_prop_run();
                break;
            case 21:
				fight_enemy_magic_run();
                break;
			case 25:
				fighting_enemy_init();
                break;
            case 24:
                fight_result_run();
                break;
            case 28:
                fight_2_game_run();
                break;
            case 29:
                fight_2_menu_run();
                break;
        }    	
    }
    private final void fight_test()
    {
        // Random encounters only happen for task up to 15 except 12, and never while walking or
        // drifting.
        if(task<=15&&task!=12)
        {
            if(role_b_walking )
                return;
            if(b_on_drift || b_drifting)
                return;                                
            if(role_attr[0][16]!=old_x ||role_attr[0][17]!=old_y)
            {
                step++;
                old_x=role_attr[0][16];
                old_y=role_attr[0][17];
                // On every third new position (steps 1, 4, 7, ...) each member regains 1 MP, up to
                // attr 7.
                if(step%3==1)
                	for(int i=0; i<3; i++)
	                role_attr[i][1] = role_attr[i][1]>=role_attr[i][7] ? role_attr[i][7] :  role_attr[i][1] + 1;
                // An encounter starts once step reaches rate_enemy, and step restarts from 0.
                if(step>=rate_enemy)
                {
                    fight_data_init(-1, -1, -1);
					process_set(4, 3);  
					step=0;
					return;
                }
            }
        }
    }
   
    private final void fighting_enemy_init()
    {
        int enemy_magic_num = 0;
        for(int i = 0; i<3; i++)
        {
        	if(num_fight_enemy[i][4]<1)
        		continue;
            int rank = 0;
            int temp_r = get_random_number(99,System.currentTimeMillis()*1000+i);
            int type = num_fight_enemy[i][3];
            while(temp_r>=enemy_magic_rate_set(type,rank))rank++;
            int magicId = enemy_magic_set(type,rank);
            magic_attr[i][0]=magicId;
            magic_attr[i][1]=enemy_magic_range_set(magicId);
            magic_attr[i][2]=0;
            magic_attr[i][3]=enemy_magic_effect_set(type,rank);
            num_fight_action[i][0]=7;
            // pick the first living team member, starting from a random slot
            int select = temp_r%3;
		    while(true)
		    {		
			    if(role_attr[select][0]>0&&role_attr[select][15]==1)
			    {	  
                	break;
			    }
			    select=(select+1)%3;			    
		    }   
			num_fight_action[i][1]= select;
        }
        // active becomes the first living enemy. If none lives, it keeps its previous value.
        for(int i=0; i < 3; i++)
        {
        	if(num_fight_enemy[i][4] <= 0){
        		continue;
        	}
        	active=i;
        	break;
        }
        state = 21;
        enable = 21;
		b_at_enemy = true;
    }
   
    private final void figure_draw()
    {
    	g.setClip(0,0,240,320);    	
    	// talk_trigger holds at most 8 figures and ends at the first -1 in column 0. Tile
    	// coordinates are 16 px, shifted by map size and scroll.
    	for(int i=0; i<8; i++)
        {
            if(talk_trigger[i][0]==-1)
               break;
                g.drawImage(img_f[talk_trigger[i][0]], (16*talk_trigger[i][1]-MAP_W) + 240 + x_h, (16*talk_trigger[i][2]-MAP_H) + 320 + y_h-4, 0);
    	}				
    }
    private final void figure_img_free()
    {
        for(int i=0; i<8; i++)
            img_f[i]=null;
    }
    private final void figure_img_load()
    {
        // get_image(int) reads the loaded bag, so every load must sit between read_res_bag and
        // free_bag_data.
        read_res_bag("f");
        for(int i=0; i<8; i++)	  
        {
            if(talk_trigger[i][0]==-1)
               break;
            img_f[talk_trigger[i][0]]=get_image(talk_trigger[i][0]);
        } 
		for(int i = 0; i < 5; i++)
        {
			// num_npc ends at the first row whose column 0 is 0. A column 6 of -1 means the row
			// has no figure.
			if(num_npc[i][0]==0) 
			{	
				break;
			}
			else if(num_npc[i][6] == -1)
			{
				continue;
			}
			img_f[num_npc[i][6]] = get_image(num_npc[i][6]);				
		}        
        free_bag_data();
    }
    private void frame_draw(int x,int y, int width,int height)
    {  	
    	// img_c[0] is a strip of 16 px tiles: the top row uses offsets 0..32, the bottom row
    	// 48..80 and the middle row 96..128. Sizes should be multiples of 16 and at least 32.
    	int p_count=(width)/16;
    	int q_count=(height)/16;
    	g.setClip(x,y,16,16);
    	g.drawImage(img_c[IMG_FRAME], x-0, y, 0);
    	if(width>32)
    	{
    		for(int b=0;b<p_count-1;b++)
    		{
    			g.setClip(x+16+16*b,y,16,16);
    			g.drawImage(img_c[IMG_FRAME], x+16+16*b-16,y, 0);
    		}
    	}
    	g.setClip(x+width-16,y,16,16);
    	g.drawImage(img_c[IMG_FRAME], x+width-16-32,y, 0);
    	if(height>32)
    	{
    		for(int a=0;a<q_count-1;a++)
    		{
    			g.setClip(x,y+16+16*a,16,16);
    			g.drawImage(img_c[IMG_FRAME], x-48*2, y+16+16*a, 0);
    			if(width>32)
    			{
    				for(int b=0;b<p_count-1;b++)
    				{
    					g.setClip(x+16+16*b,y+16+16*a,16,16);
    					g.drawImage(img_c[IMG_FRAME], x+16+16*b-16-48*2,y+16+16*a, 0);
    				}	
    			}
    			g.setClip(x+width-16,y+16+16*a,16,16);
    			g.drawImage(img_c[IMG_FRAME], x+width-16-32-48*2,y+16+16*a, 0);
    		}
    	}	
    	g.setClip(x,y+height-16,16,16);
    	g.drawImage(img_c[IMG_FRAME], x-48, y+height-16, 0);
    	if(width>32)
    	{
    		for(int b=0;b<p_count-1;b++)
    		{
    			g.setClip(x+16+16*b,y+height-16,16,16);
    			g.drawImage(img_c[IMG_FRAME], x+16+16*b-16-48,y+height-16, 0);
    		}
    	}	
    	g.setClip(x+width-16,y+height-16,16,16);
    	g.drawImage(img_c[IMG_FRAME], x+width-16-32-48,y+height-16, 0);
    }
    public final void free_bag_data()
	{
        // Any get_image(int) after this fails until a bag is read again.
        resData=null;
        resNumPos=null;
        System.gc();
    }
    private final void free_talk_draw()
    {    	
        dialog_draw();
        g.setClip(0,0,240,320);
        if(talk_trigger[cur_talk_figure][0]==-1)
        	return;
        g.drawImage(img_f[talk_trigger[cur_talk_figure][0]],3,290,0);
    }
    private final void free_talk_run()
    {
    	dialog_run();
        if(finishString) 
        {
            finishString=false;
			// Column 4 of the talk entry gives the next state. Values above 100 are mood ids
			// offset by 100, placed two tiles above the player.
			state = talk_trigger[cur_talk_figure][4];
            enable = state;
            if(state == 35||state == 44)
        	{
            	dim=0;
            	dim_max=2;
        	}
        	else if(state == 53)
        	{
        		dim=0;
        		dim_max =1;
        	}
            else if(state > 100)
            mood_add(state - 100, (role_attr[0][16]+MAP_W-240)/16, (role_attr[0][17]+MAP_H-320)/16-2);
        }
    }
    private final void game_helpinfo_draw()
    {
        g.setClip(0,0,240,320);
        g.setColor(0x000000);// black
    	g.fillRect(0,0,240,320);
        g.drawImage(img_c[20+id],0,0,0);
    }
    private final void game_sound_set_draw()
    {
        g.setClip(0,0,240,320);
        g.drawImage(img_c[IMG_GAME_SET],0,0,0);
		g.fillRect(9,26+id*17,3,3);
    }    
    private final void gamemenu_draw()
    {
        frame_draw(0,0,40,96);
    	for(int i=0; i<5; i++)
        {
        	g.setClip(8,8+i*16,24,12);
     		// Labels are 12 px strips stacked in img_c[10], drawn with a 16 px pitch to match the
     		// highlight below.
     		g.drawImage(img_c[IMG_WORD],8,8+i*16-i*12,0);   	
		}
		g.setColor(0xD9A974);
		g.setClip(0,0,240,320);
		g.drawRect(6,6+id*16,27,16);
    }
    private final void gameover_draw()
    {
		g.setClip(0, 0, 240, 320);
        g.drawImage(img_o[IMG_OVER_0], 0, 0, 0);
    	String[] texto = {"发行公司","示例发行商","","开发公司","示例工作室","","艺术总监","artist_a","","技术总监","coder_a","coder_b","","策划","张三","","美工","artist_b"};
    	g.setClip(0,0,240,320);
    	g.setColor(0x00ffff);
    	for(int i=0; i<texto.length; i++)
        {
        	// Line i sits at 320-cartoon+20i. The 18 lines span 360 px, so at cartoon 680 the last
        	// line is at -20 and the scroll restarts.
        	g.drawString(texto[i],6,320-cartoon+i*20,0); 
        }
        if(cartoon>680)
        	cartoon=0;        
    }
    private final void gameover_free()
    {
        for(int i=0;i<1;i++)
            img_o[i]=null;           
    }
    private final void gameover_init()
    {
		stop_sound();
        read_res_bag("over");           
        for(int i=0; i<1; i++)
        {
            img_o[i]=get_image(i);
        }              
        free_bag_data();        
        cartoon=0;    
    }
    
    private final void gameover_run()
    {  
    	
        // Credits scroll 2+speed px per frame.
        cartoon += 2 + speed;
        if(state == 12)
        {
            process_set(2, 5);
        }  
    }
    public int getGameAction(int keyCode)
	{
		// Key codes -6 and -7 report no game action.
		if(keyCode == -6)
			return 0;
		else if(keyCode == -7)
			return 0;
		return super.getGameAction(keyCode);
	}
    
    private final void get_current_screen(int x,int y)
    {
        if(x_h>0)
        {
            // The visible tile range is one screen (15 by 20 tiles) plus a margin, clamped to the
            // map. x+MAP_W-240 turns a screen x into a map x.
            min_x=(x+(MAP_W -240 ))/16-7-1>0?(x+(MAP_W -240 ))/16-7-1:0;
            max_x=min_x+15+2<MAP_W /16?min_x+15+2:MAP_W /16;
        }
        else 
        {
            max_x=(x+(MAP_W -240 ))/16+7+1<MAP_W /16? (x+(MAP_W -240 ))/16+7+1:MAP_W /16;
            min_x=max_x-15-2>0? max_x-15-2:0;
        }
        if(y_h>0)
        {
            min_y=(y+(MAP_H -320))/16-10-1>0?(y+(MAP_H -320))/16-10-1:0;
            max_y=min_y+20+2<MAP_H /16?min_y+20+2:MAP_H /16;
        }
        else
        {
            // Without vertical scroll, the whole map height is kept.
            max_y=MAP_H /16;
            min_y=0;
        }
    }
    private final void get_h(int x,int y)
    {    	
        // The scroll offset is 0 while x is at least 120, 120-x below that, and at most MAP_W-240.
        // With MAP_W 480, x 100 gives 20 and x -120 gives 240.
        if(x>=120)
        {
        	x_h=0;
        }
        else if(x<120&&x>360-MAP_W)
        {
        	x_h=120-x;
        }
        else if(x<=360-MAP_W)
        {
        	x_h=MAP_W-240;
        }
        if(y>=160)
        {
        	y_h=0;        	
        }
        else if(y<160&&y>480-MAP_H)
        {
        	y_h=160-y;
        }
        else if(y <= 480-MAP_H)
        {
        	y_h=MAP_H-320;
        }        
    }
    
    public final Image  get_image(String path)
    {
		Image image = null;
	    
	    try
	    {
		   // Returns null when the image cannot be loaded.
		   image = Image.createImage("/res/"+path);
	    } 
	    catch(Exception ex)
	    {
		   ex.printStackTrace();
	    }
	    return image;
    }
 
    // rebuilds a PNG from the stored chunk data by adding the signature, the IHDR tag and the IEND chunk
    public final Image get_image(int idx)
	{
		Image image=null;
		
		// The buffer holds 16 header bytes, the stored bytes and a 12-byte trailer, so a 500-byte
		// entry gives 528 bytes.
		byte[] dst=new byte[resNumPos[idx][1]+16+12];
		byte[] png_head={(byte)0x89,0x50,0x4e,0x47,0x0d,0x0a,0x1a,0x0a,0x00,0x00,
				0x00,0x0d,0x49,0x48,0x44,0x52};
		byte[] png_end={0x00,0x00,0x00,0x00,0x49,0x45,0x4e,0x44,(byte)0xae,0x42,0x60,(byte)0x82};
	
		System.arraycopy(png_head, 0, dst, 0, png_head.length);
		System.arraycopy(resData,resNumPos[idx][0], dst, png_head.length,resNumPos[idx][1]);
		System.arraycopy(png_end, 0, dst, png_head.length+resNumPos[idx][1], png_end.length);
		
		try
		{
			if(0<=idx&&idx<resNumber)
			{
				image=Image.createImage(dst,0,dst.length);		
			}
			
			dst=null;
		}
		catch(Exception ex)
		{
			System.out.println(idx);
			ex.printStackTrace();
		}
		return image;		
	}
    private final void get_pos(DataInputStream dis)
    {
        try
        {
            //get the res 
            resData =new byte[dis.readInt()];
            resNumber=dis.readChar();
            resNumPos=new int[resNumber][2];
            int pos=0;
            for(int i=0;i<resNumber;i++)
            {
                // Offsets are running sums of the lengths: lengths 100, 250, 40 give offsets 0,
                // 100, 350.
                resNumPos[i][0]=pos;
                resNumPos[i][1]=dis.readChar();
                pos+=resNumPos[i][1];
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }      
    private final int get_random_number(int j,long time)
    {
		// The result is in 0..j inclusive. The generator is seeded with the given time, so calls
		// within the same millisecond return the same value.
		return Math.abs(new Random(time).nextInt()%(j+1));
	}
    private final int get_random_prop(int type)
    {
        int PROP_RANDOM[][]={
            {0,3,9},
            {1,10,11},
            {2,5,4},
            {6,8}};

        int temp_result = 0;
        // Types 0..2 pick among three props and type 3 among two. Other types fall outside the
        // table.
        int rand_a = get_random_number(2,System.currentTimeMillis());        
        if(type == 3)
        {
            rand_a = rand_a%2;
        }
        temp_result = PROP_RANDOM[type][rand_a];
        return temp_result;
    }
    private final void goto_next_map_run()
	{
		if(fade_in_out_run())
		{
			state 	= 19;
			enable	= 19;
			cartoon	= 0;
		}
		if(cartoon == 8)
		{
			process_set(3, 3);			
			map_entry_set();	
			// get_h must run first, since get_current_screen reads x_h and y_h.
			get_h(role_attr[0][16], role_attr[0][17]);
			get_current_screen(role_attr[0][16], role_attr[0][17]);
		}
	}
    private final void head_draw()
    {
        g.setClip(10,10,32,32);    
        g.drawImage(img_c[IMG_HEAD],10-dim*32, 10, 0);
        // The four arrows bob 0..3 px with timer, and dim selects the 32 px frame of the head.
        g.setClip(23,12-(timer%4),6,4);
        g.drawImage(img_c[IMG_ARROW],17,12-(timer%4), 0);
		g.setClip(23,37+(timer%4),6,4);
        g.drawImage(img_c[IMG_ARROW],23,37+(timer%4), 0);
		g.setClip(12-(timer%4),23,4,6);
        g.drawImage(img_c[IMG_ARROW],12-(timer%4)-16,23, 0);
		g.setClip(37+(timer%4),23,4,6);
        g.drawImage(img_c[IMG_ARROW],37+(timer%4)-12,23, 0);        
    }
    private final void helpinfo_draw()
    {
        g.setClip(0,0,240,320);
        g.setColor(0x000000);// black
        g.fillRect(0,0,240,320);
        g.drawImage(img_m[5+id],240/2,320/2,Graphics.HCENTER|Graphics.VCENTER);
    }
    private final void hotel_trade_cartoon_draw()
    {
        fade_in_out_draw();
    }
    private final void hotel_trade_cartoon_run()
    {
        if(fade_in_out_run())
        {
            state = 19;
            enable = 19;
        }
    }
    
    
    
    private final void hotel_trade_info_draw()
    {
        dialog_draw();
        // Resets the clip to the full 240x320 screen so the image at (3, 290) is not cut off by a
        // clip set earlier.
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_f[FIGURE_HOTEL_BOSS], 3, 290, 0);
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
        g.drawImage(img_c[IMG_WORD_NAME], 65, 10 - 12 * dim, 0);
        g.drawImage(img_c[IMG_WORD_LV], 108, 10, 0);
        number_draw(role_attr[dim][9] + 11, 146, 14, 8, 8, 0, 0);
        //"MP"
        g.setClip(65, 30, 24, 12);
        g.drawImage(img_c[IMG_WORD_STATE], 65, 18, 0);
        attr_frame_draw(94, 34, 1, role_attr[dim][1], role_attr[dim][7], 50, 8);
        //"MP"具体指数
        number_draw(role_attr[dim][1], 120, 26, 8, 8, 1, 2);
        number_draw(role_attr[dim][7], 156, 26, 8, 8, 1, 0);
        for (int i = 0; i < role_attr[active][4]; i++)
        {
            g.setClip(96, 60 + 20 * i, 48, 12);
            //12:每个技能名称在图片中的高度
            g.drawImage(img_c[IMG_WORD_MAGIC], 96, 60 + 20 * i - 12 * role_magic_set(dim,i), 0);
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
			keyReleased(0);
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
		keyReleased(0);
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

    /**
     * Battle keys. A confirm is action 8 or keyCode 6, and keyCode 7 is back. Each active role
     * picks a command in turn, and execution starts after the last one.
     */
    private final void key_fight_execute() {
        if (action != FIRE && keyCode != SOFT_KEY_1) {
            if (keyCode == SOFT_KEY_2) {// 返回键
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
                        id = id_rec;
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
                    num_fight_action[active][2] = ANI_PHISCL_ATTACK;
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
                    num_fight_action[active][2] = ANI_PROP_EFFECT;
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
                case LEFT:
                    dim = cal_sel_active_monster(dim, -1);
                    break;
                case RIGHT:
                    dim = cal_sel_active_monster(dim, 1);
                    break;
                default:
                    break;
            }
        } else {// 选择己方目标
            switch (action) {
                case LEFT:
                    dim = cal_sel_active_role(dim, -1);
                    break;
                case RIGHT:
                    dim = cal_sel_active_role(dim, 1);
                    break;
                default:
                    break;
            }
        }
    }

    private final void key_free_talk() {
        if (action == DOWN || action == FIRE || keyCode == SOFT_KEY_1) {
            nextSubstring = true;
        }
    }

    private final void key_free_walk() {
        if (b_walk_lock) {
            return;
        }
        if (action != FIRE && keyCode != SOFT_KEY_1) {
            if (keyCode == SOFT_KEY_2) {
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
        if (keyCode == SOFT_KEY_2) {
            state = 12;
        } else {
            speed = 3;
        }
    }

    private final void key_left_right() {// 左右移动,到边界停止
        switch (action) {
            case LEFT:
                dim--;
                if (dim < 0) {
                    dim = 0;
                }
                break;
            case RIGHT:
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
            case LEFT:
                dim--;
                if (dim < 0) {
                    dim = dim_max;
                }
                break;
            case RIGHT:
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
        if (action != FIRE && keyCode != SOFT_KEY_1) {
            if (keyCode == SOFT_KEY_2) {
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
        if (action != FIRE && keyCode != SOFT_KEY_1) {
            if (keyCode == SOFT_KEY_2) {// 返回主菜单,光标回到对应的选项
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
        if (action != FIRE && keyCode != SOFT_KEY_1) {
            if (keyCode == SOFT_KEY_2) {
                state = 19;
                enable = 19;
                // The two images loaded for state 16 are released on every back key from these
                // states, followed by a gc request.
                img_c[IMG_GAME_HELP_0] = null;
                img_c[IMG_GAME_HELP_1] = null;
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
                    img_c[IMG_GAME_HELP_0] = get_image(5);
                    img_c[IMG_GAME_HELP_1] = get_image(6);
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
        if (action != FIRE && keyCode != SOFT_KEY_1) {
            if (keyCode == SOFT_KEY_2) {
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
            case UP:
                id--;
                if (id < 0) {
                    id = 0;
                }
                break;
            case DOWN:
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
            case UP:
                id--;
                if (id < 0) {
                    id = id_max;
                }
                break;
            case DOWN:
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
            // (120,160) centres the image on the screen.
            this.g.drawImage(this.img_m[IMG_LOGO_0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            this.g.setColor(255, 255, 255);
            this.g.fillRect(0, 0, 240, 320);
            this.g.drawImage(this.bbxImage, 0, 0, 0);
            this.g.drawImage(this.img_m[IMG_LOGO_1], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    /**
     * Releases exactly the three images loaded by logo_init.
     */
    private final void logo_free() {
        this.img_m[IMG_LOGO_0] = null;
        this.img_m[IMG_LOGO_1] = null;
        this.bbxImage = null;
    }

    private final void logo_init() {
        this.read_res_bag("m");
        this.img_m[IMG_LOGO_0] = this.get_image(0);
        // img_m[8] takes bag image 9, and bbxImage takes image 8.
        this.img_m[IMG_LOGO_1] = this.get_image(9);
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
        this.g.drawImage(this.img_m[IMG_MENU_0], 0, 0, 0);
        int menuX;
        int menuY;
        if (this.state == 11) {
            menuX = 154;
            menuY = 130;
            this.g.drawImage(this.img_m[IMG_MENU_1], menuX, menuY, 0);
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
			if (judge_in_rec(role_attr[0][16], role_attr[0][17], a, b, 16, 16, c, d)) {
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
			g.drawImage(img_c[IMG_MOOD], a - mood[i][0] * 16 + 16, b, 0);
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
			trigger[i][1] = 0;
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
        new PlayerThread(this).start();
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
        int[] prop_add_c = {50, 120, 255, 276, 306, 511, 16712191, 60, 50};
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
            g.drawImage(img_c[IMG_NUMBER], x - num % 10 * w - digit * (w + gap), y, 0);
            digit++;
            num /= 10;
        } while (num != 0);
        // Glyph 11 goes left of the leftmost digit; glyph 10 goes one slot right of the units
        // digit.
        if (mark == 1) {
            g.setClip(x - digit * (w + gap), y, w, h);
            g.drawImage(img_c[IMG_NUMBER], x - w * 11 - digit * (w + gap), y, 0);
        } else if (mark == 2) {
            g.setClip(x + (w + gap), y, w, h);
            g.drawImage(img_c[IMG_NUMBER], x - w * 10 + (w + gap), y, 0);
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
                g.drawImage(img_c[IMG_WORD_PROP], 16, 16 + i * 20 - (num_prop[(id_rec / 8) * 8 + i]) * 12, 0);
                number_draw(role_prop[num_prop[(id_rec / 8) * 8 + i]], 156, 20 + i * 20, 8, 8, 1, 1);
            }

            //选择框
            g.setClip(0, 0, 240, 320);
            g.setColor(0x00D9A974);
            g.drawRect(14, 14 + id_rec % 8 * 20, 152, 16);

            //文钱钱袋
            g.drawImage(img_c[IMG_MONEY], 8, 296, 0);
            number_draw(money, 156, 300, 8, 8, 1, 0);

            //光标控制——动效
            g.setClip(117, 284 + timer % 4, 6, 4);
            g.drawImage(img_c[IMG_ARROW], 117 - (id / 8) * 6, 284 + timer % 4, 0);

            if (id > 7 && id < 8) {
                g.setClip(117, 280 - timer % 4, 6, 4);
                g.drawImage(img_c[IMG_ARROW], 117 - 6, 280 - timer % 4, 0);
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
  
    //"物品交易"画出屏幕
    private final void prop_trade_draw()
    {
        frame_draw(0, 0, 240,320);
        //提示语
        if(state==41&&prop_num==0)
        {
            g.setClip(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("没有物品！",16, 16, 0);
            return;
        }
        //物品列表框
        frame_draw(0, 288, 240, 32);
        //物品列表区
        addloop: for(int i=0;i<8;i++)
        {
            // id_rec/8*8 is the first entry of the current page of 8. The list holds at most 12
            // entries, and -1 ends it early. For example, id_rec=10 shows entries 8 to 11.
            if(id_rec/8*8+i>=12||num_prop[id_rec/8*8+i]==-1)
                break addloop;
            g.setClip(16, 16+i*20, 48, 12);
            // num_prop packs the icon row in the high 16 bits and the count in the low 16 bits.
            // The sheet is shifted up 12 px per row, so the 12 px clip shows one icon.
            g.drawImage(img_c[IMG_WORD_PROP], 16, 16+i*20-(num_prop[id_rec/8*8+i]>>16)*12, 0);
            number_draw(num_prop[id_rec/8*8+i]&0x0000FFFF,156, 20+i*20, 8, 8, 1, 1);
        }
        g.setClip(0, 0, 240, 320);
        //选中框
        g.setColor(0xD9A974);
        // The highlight row is the position within the page, id_rec%8.
        g.drawRect(14, 14+id_rec%8*20, 152, 16);
        //金钱图标
        g.drawImage(img_c[IMG_MONEY], 8, 296, 0);
        //金钱
        number_draw(money, 156, 300, 8, 8, 1, 0);
    }
    //物品简介框
    private final void prop_trade_info_draw()
    {
        dialog_draw();
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_f[FIGURE_PROP_BOSS], 3, 290, 0);
    }
    //取消所有物品触发
   private final void prop_trigger_free()
   {
       prop_trigger[0][0]=0;
       return;
   }
    //初始化物品触发点
   private final void prop_trigger_init_set()
   {
       
       // Only tasks up to 16 have trigger tables.
       if(task>16)
           return;
       // 每项：类型(1随机物品,2装备,3物品), 列, 行, 编号, ...；类型0表示列表结束
       byte[][][] dat={
               {
                   {1, 6, 2, 0, 0},
                   {1, 11, 17, 0, 0},
                   {1, 11, 22, 0, 0},
                   {1, 17, 17, 0, 0},
                   {0,0,0,0,0}
               },
               {
                   {1, 3, 2, 0, 0},
                   {1, 13, 3, 0, 0},
                   {1, 7, 17, 0, 0},
                   {1, 20, 22, 0, 0},
                   {0,0,0,0,0}
               },
               {
                   {1, 6, 5, 0, 0},
                   {1, 22, 4, 0, 0},
                   {1, 23, 10, 0, 0},
                   {2, 8, 12, 1, 0},
                   {0,0,0,0,0}
               },
               {
                   {1, 6, 9, 1, 0},
                   {1, 5, 15, 1, 0},
                   {1, 2, 17, 1, 0},
                   {1, 19, 20, 1, 1, 17},
                   {0,0,0,0,0}
               },
               {
                   {1, 13, 4, 1, 1, 17},
                   {1, 8, 6, 1, 0},
                   {1, 2, 12, 1, 1, 17},
                   {1, 11, 18, 1, 0},
                   {0,0,0,0,0}
               },
               {
                   {3, 20, 3, 12, 0},
                   {1, 10, 4, 1, 1, 17},
                   {1, 10, 10, 1, 1, 17},
                   {1, 8, 16, 1, 0},
                   {0,0,0,0,0}
               },
               {
                   {1, 21, 3, 2, 0},
                   {1, 5, 12, 2, 0},
                   {2, 14, 13, 36, 0},
                   {1, 8, 14, 2, 1, 17},
                   {0,0,0,0,0}
               },
               {
                   {1, 2, 4, 3, 0},
                   {1, 11, 4, 3, 1, 17},
                   {1, 21, 7, 3, 0},
                   {2, 21, 11, 22, 0},
                   {2, 13, 16, 29, 0}
               },
               {
                   {1, 13, 3, 3, 0},
                   {2, 22, 7, 13, 0},
                   {1, 7, 12, 3, 0},
                   {1, 3, 14, 3, 0},
                   {0,0,0,0,0}
               },
               {
                   {1, 2, 2, 0, 0},
                   {1, 12, 2, 0, 0},
                   {1, 5, 11, 0, 0},
                   {1, 22, 12, 0, 0},
                   {1, 15, 20, 0, 0}
               },
               {
                   {1, 16, 2, 1, 0},
                   {1, 6, 13, 1, 0},
                   {1, 18, 18, 1, 0},
                   {1, 21, 21, 1, 0},
                   {0,0,0,0,0}
               },
               {
                   {1, 4, 5, 1, 0},
                   {1, 17, 10, 1, 0},
                   {0,0,0,0,0}
               },
               {
                   {1, 2, 4, 2, 0},
                   {1, 20, 8, 2, 0},
                   {1, 3, 9, 2, 0},
                   {1, 17, 13, 2, 0},
                   {1, 17, 16, 2, 0},
               },
               {
                   {1, 15, 2, 2, 0},
                   {1, 18, 2, 2, 0},
                   {1, 10, 5, 2, 0},
                   {1, 21, 13, 2, 0},
                   {1, 21, 16, 2, 0},
               },
               {
                   {1,12, 2, 2, 0},
                   {1, 19, 8, 2, 0},
                   {1, 4, 10, 2, 0},
                   {1, 11, 14, 2, 0},
                   {2, 19, 18, 7, 0},
               },
               {
                   {3, 9, 5, 0, 0},
                   {0,0,0,0,0},
               }
       };
       // Table row task-1 is used, so task must be 1 to 16 here. task 0 would index -1 and throw.
       // prop_trigger needs at least as many rows as the chosen table. The rows are shared, not
       // copied, but the table is rebuilt on every call.
       System.arraycopy(dat[task-1], 0, prop_trigger, 0, dat[task-1].length);
       
       for(int i=0;i<prop_trigger.length;i++)
       {
           if(prop_trigger[i][0]==0)
               return;
           // prop_tick is indexed by task itself, not task-1, and by trigger slot. Slots already
           // collected are set to type 4 so they never fire again.
           if(prop_tick[task][i])
               prop_trigger[i][0]=4;
       }
   }
   //物品触发点判定
   private boolean prop_trigger_test()
   {
       if(prop_trigger[0][0]==0)
           return false;
       // Screen position plus MAP_W-240 gives the map pixel, then divide by 16 for the tile. For
       // example, MAP_W=400 and x=112 give 272, which is tile 17.
       int role_position_x=role_attr[0][16]+MAP_W-240;
       role_position_x/=16;
       int role_position_y=role_attr[0][17]+MAP_H-320;
       role_position_y/=16;
       // Facing 0 is down, 1 left, 2 up and 3 right. The tile checked is the one in front of the
       // role.
       switch(role_attr[0][19])
       {
           case 0:{
               role_position_y+=1;
           }break;
           case 1:{
               role_position_x-=1;
           }break;
           case 2:{
               role_position_y-=1;
           }break;
           case 3:{
               role_position_x+=1;
           }break;
       }
       for(int i=0;i<prop_trigger.length;i++)
       {
           // A type 0 row ends the list. Tables with no type 0 row end at the array length.
           if(prop_trigger[i][0]==0)
               return false;
           //已取得
           if(prop_trigger[i][0]==4)
               continue;
           // Only columns 0 to 3 are read: type, column, row and item number.
           if(prop_trigger[i][1]==role_position_x&&prop_trigger[i][2]==role_position_y)
           {
               int item_id=prop_trigger[i][3];
               // Type 1 has no break, so it falls through into case 3. The random item then gets
               // the same message, counting and count increment as a fixed item.
               switch(prop_trigger[i][0])
               {
                   case 1:{
                       item_id=get_random_prop(item_id);
                   }
                   case 3:{

                       string_load("得到物品："+prop_name_set(item_id));
                       if(role_prop[item_id]==0)
                           prop_num+=1;
                       role_prop[item_id]+=1;
                       if(item_id==12)
                       {
                           vb[0]=true;
                       }
                   }break;
                   case 2:{
                       string_load("得到装备："+equip_name_set(item_id));
                       if(role_equip[item_id]==0)
                           equip_num+=1;
                       role_equip[item_id]+=1;
                   }break;
               }
               // The trigger is marked taken both in the live table and in prop_tick, so it stays
               // taken after prop_trigger_init_set runs again.
               prop_trigger[i][0]=4;
               prop_tick[task][i]=true;
               state=57;
               enable=57;
               return true;
           }
       }
       return false;
   }
   //获取物品技能
   private final int prop_use_set(int i)
   {
       // i must be 0 to 12, or the lookup throws.
       int[] use={
               17895697,
               17891345,
               17891329,
               17895697,
               17891601,
               17891345,
               17891329,
               17895424,
               17895697,
               17895697,
               17895697,
               17895697,
               0
       };
       
       return use[i];
   }
    //地图区域0占位
    private final void puti_0_init()
    {
        MAP_H=25*16;
        MAP_W=25*16;
        read_res_bag("map");
        img_bg=get_image(2);
        img_box=get_image(8);
        img_prop_box=get_image(9);
        // The bag data is freed only after every get_image call that needs it.
        free_bag_data();
        block=21;
        b_box=true;
        // Each box row is x, y, width and height in map pixels, tile*16, followed by two zero
        // fields.
        box=new int[][]{{11*16,21*16,16,16,0,0},{19*16,10*16,16,16,0,0}};
    }
    private final void puti_1_init()
    {
        MAP_H=25*16;
        MAP_W=25*16;
        read_res_bag("map");
        img_bg=get_image(2);
        img_box=get_image(8);
        img_prop_box=get_image(9);
        free_bag_data();
        block=21;
        b_box=true;
        box=new int[][]{{17*16,17*16,16,16,0,0},{21*16,18*16,16,16,0,0},{7*16,20*16,16,16,0,0}};
    }
    private final void puti_2_init()
    {
        MAP_H=25*16;
        MAP_W=25*16;
        read_res_bag("map");
        img_bg=get_image(2);
        img_box=get_image(8);
        img_prop_box=get_image(9);
        free_bag_data();
        block=21;
        b_box=true;
        box=new int[][]{{6*16,6*16,16,16,0,0},{16*16,9*16,16,16,0,0},{17*16,10*16,16,16,0,0},{17*16,21*16,16,16,0,0},{18*16,19*16,16,16,0,0},{4*16,19*16,16,16,0,0}};
    }
    public final void read_res_bag(String strFileName) {
        DataInputStream dataInputStream;
        try {
            dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/res/"+strFileName+".png"));
            get_pos(dataInputStream);
            dataInputStream.readFully(resData);
            dataInputStream.close();
            dataInputStream = null;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //线程刷新画图
    public final void refresh()
    {
         repaint();
         // serviceRepaints blocks until paint has finished, so the frame is drawn before the
         // caller's next step.
         serviceRepaints();    //立即执行paint方法,刷新屏幕
    }
    
    private final void role_data_set()
    {
        num_fight_role[0][0]=100;
        num_fight_role[0][1]=138;
        num_fight_role[0][2]=0;
        
        num_fight_role[1][0]=130;
        num_fight_role[1][1]=133;
        num_fight_role[1][2]=0;
        
        num_fight_role[2][0]=160;
        num_fight_role[2][1]=128;
        num_fight_role[2][2]=0;
    }
    
    //人物显示
    private final void role_draw()
    {
        int i;
        // Sprites are raised 16 px so a 28 px figure stands on its 16 px tile. Column
        // role_attr[i][18] of the sheet picks the frame.
        int jp_v=16;
        for(i=0;i<3;i++)
        {
            if(role_attr[i][14]!=0)
            {
                g.setClip(role_attr[i][16]+x_h, role_attr[i][17]+y_h-jp_v, 16, 28);
                g.drawImage(img_c[5+i], role_attr[i][16]+x_h-role_attr[i][18]*16, role_attr[i][17]+y_h-jp_v, 0);
            }
        }
     
     //箱子显示
        if(b_box)
        for(i=0;i<box.length;i++)
        {
            int temp_h=box[i][0]-MAP_W+240;
            int temp_v=box[i][1]-MAP_H+320;
            // Only a box overlapping the player is redrawn on top, and only the first such box.
            if(judge_in_rec(temp_h, temp_v-16, role_attr[0][16], role_attr[0][17], 16, 16, 16, 16))
            {
                g.setClip(temp_h+x_h, temp_v-16+y_h, 16, 16);
                g.drawImage(img_box, temp_h+x_h, temp_v-8+y_h, 0);
                break;
            }
        }
        cover_draw(role_attr[0][16]+MAP_W-240, role_attr[0][17]+MAP_H-320-16, 16, 32);
    }
    
    //技能设置
    private final int role_magic_set(int id,int n)
    {
        short[][] magic=
        {
            {
                0,1,2,3,4,
            },
            {
                5,6,7,8,9,
            },
            {
                10,11,12,13,14,
            },
        };
        
        return magic[id][n];
    }
    //角色各信息初始化
    private final void role_upgrade_set(int id,int grade)
    {
        int[][] param={
                //role1
                {100,40,50,50,1,40},
                {111,42,53,52,1,90},
                {133,45,58,55,2,140},
                {155,47,63,57,2,200},
                {177,50,67,60,3,280},
                {200,53,72,63,3,380},
                {224,56,78,66,3,510},
                {248,59,83,69,4,660},
                {274,62,90,72,4,860},
                {300,65,99,75,5,999999999},
                //role2
                {100,50,40,40,1,40},
                {108,53,43,42,2,90},
                {123,57,46,45,2,140},
                {138,61,50,48,2,200},
                {154,65,54,50,3,280},
                {170,69,58,52,3,380},
                {187,74,63,55,4,510},
                {204,78,67,57,4,660},
                {221,83,72,60,4,860},
                {240,89,75,65,5,999999999},
                //role3
                {110,45,45,45,1,40},
                {118,48,48,47,1,90},
                {133,52,51,50,2,140},
                {148,56,55,53,2,200},
                {164,60,59,55,3,280},
                {180,64,63,57,3,380},
                {197,69,68,60,3,510},
                {214,73,72,62,4,660},
                {231,78,77,65,4,860},
                {250,85,80,70,5,999999999},
        };
        for(int i=0;i<5;i++)
        {
            // param row is id*10+grade, so grade must be 0 to 9. Columns 0 to 4 go to attributes 0
            // to 4 and column 5 to attribute 8.
            role_attr[id][i]=param[id*10+grade][i];
        }
        role_attr[id][+6]=role_attr[id][0];
        role_attr[id][+7]=role_attr[id][1];
        role_attr[id][5]=0;
        role_attr[id][8]=param[id*10+grade][5];
        role_attr[id][9]=grade;
        //初始化装备
        {
            // Grade 0 also sets the starting equipment. Slots 10 and 13 start empty (-1).
            if(grade==0)
            {
                role_attr[id][10]=-1;
                role_attr[id][13]=-1;
                switch(id)
                {
                    case 0:{
                        role_attr[id][12]=0;
                        role_attr[id][11]=14;
                    }break;
                    case 1:{
                        role_attr[id][12]=8;
                        role_attr[id][11]=14;
                    }break;
                    case 2:{
                        role_attr[id][12]=8;
                        role_attr[id][11]=15;
                    }break;
                }
            }
            for(int i=10;i<14;i++)
            {
                if(role_attr[id][i]!=-1)
                {
                    int t=equip_add_set(role_attr[id][i]);
                    // equip_add_set packs up to two bonuses. Byte 1 is the attribute index and
                    // byte 0 the amount. Byte 3 and byte 2 are a second index and amount, used
                    // only when that amount is above zero. For example, t=(3<<8)|5 adds 5 to
                    // role_attr[id][3].
                    role_attr[id][(t>>>8)&0xFF]+=t&0xFF;
                    if(((t>>>16)&0xFF)>0)
                        role_attr[id][(t>>>24)&0xFF]+=(t>>>16)&0xFF;
                }
            }
            // This runs after the bonuses, so a bonus aimed at index 7 also reaches index 1. One
            // aimed at index 1 is overwritten.
            role_attr[id][1]=role_attr[id][7];
        }
    }
    private final int role_walk(int h,int v,int screen_c,int screen_r)
    {
        int result=0;
        move_d[0]=0;
        move_d[1]=0;
        // Horizontal distance is closed before vertical. Each tick moves 4 px, so a tile takes 4
        // ticks. The return value is facing*4 plus the animation frame, or -1 once aligned.
        if(h>screen_c*16-MAP_W+240)
        {
            result=4+timer%4;
            move_d[0]=-4;
            return result;
        }
        if(h<screen_c*16-MAP_W+240)
        {
            result=4*3+timer%4;
            move_d[0]=4;
            return result;
        }
        if(v>screen_r*16-MAP_H+320)
        {
            result=4*2+timer%4;
            move_d[1]=-4;
            return result;
        }
        if(v<screen_r*16-MAP_H+320)
        {
            result=0+timer%4;
            move_d[1]=4;
            return result;
        }
        return -1;
    }
    private final void role_walk_run()
    {
        if(b_walk_lock)
            return;
        if(role_b_walking)
        {
            switch(role_attr[0][19])
            {
                case 0:
                {
                    walking_down();
                }break;
                
                case 1:
                {
                    
                    walking_left();
                }break;
                
                case 2:
                {
                    
                    walking_up();
                }break;
                
                case 3:
                {
                    
                    walking_right();
                }break;
            }
            // Walking stops once the frame returns to a multiple of 4.
            if(role_attr[0][18]%4==0)
                role_b_walking=false;
        }
        else
        {
            // New input is taken only on a frame that is a multiple of 4, which is the
            // tile-aligned pose.
            if(role_attr[0][18]%4!=0)
                return;
            switch(action)
            {
                case UP:
                {
                    judge_role_up();
                }break;
                
                case LEFT:
                {
                    judge_role_left();
                }break;
                
                case RIGHT:
                {   
                    judge_role_right();
                }break;
                
                case DOWN:
                {
                    judge_role_down();
                }break;
            }
        }
    }
    private final void rollwood_draw()
    {
        if(!b_rollwood)
            return;
        for(int i=0;i<rollwood.length;i++)
        {
            int temp_x=rollwood[i][0]-MAP_W+240+x_h;
            int temp_y=rollwood[i][1]-MAP_H+320+y_h;
            // Orientation 0 clips 48x16 and orientation 1 clips 16x48.
            g.setClip(temp_x, temp_y, 48-rollwood[i][4]*32, 16+rollwood[i][4]*32);
            g.drawImage(img_rollwood[rollwood[i][4]], temp_x-rollwood[i][5]*14*rollwood[i][4], temp_y-rollwood[i][5]*14*(1-rollwood[i][4]), 0);
            cover_draw(rollwood[i][0], rollwood[i][1], rollwood[i][2], rollwood[i][3]);
        }
    }
    private final void rollwood_init_set()
    {
        if(!b_rollwood)
            return;
        for(int i=0;i<rollwood.length;i++)
        {
            // -1 marks a log with no saved position. Loading stops at the first one.
            if(rollwood_tick[i]==-1)
                return;
            rollwood[i][0]=rollwood_tick[i]>>16;
            rollwood[i][1]=rollwood_tick[i]&0xFFFF;
        }
    }
    private final void rollwood_roll()
    {
        boolean is_v_axis=false;
        int x_move=0;
        int y_move=0;
        int move_s=4;
        switch(roll_dir)
        {
            case 0:
            {
                // Down and right pass 20, the log's own 16 px plus a 4 px step, to move_run. Only
                // y_move%16 or x_move%16, which is 4, is actually added.
                y_move=move_s+16;
                is_v_axis=true;
            }break;
            case 1:
            {
                x_move=-move_s;
                is_v_axis=false;
            }break;
            case 2:
            {
                y_move=-move_s;
                is_v_axis=true;
            }break;
            case 3:
            {
                x_move=move_s+16;
                is_v_axis=false;
            }break;
        }
        boolean run_able=false;
        // A log rolls only across its long axis. A wide log (w>h) moves up or down, and a tall or
        // square one moves left or right.
        if((is_v_axis&&(rollwood[roll_no][2]>rollwood[roll_no][3]))||
           (!is_v_axis&&(rollwood[roll_no][2]<=rollwood[roll_no][3])))
        {
            run_able=true;
        }
        if(run_able)
            run_able=move_run(rollwood[roll_no][0], rollwood[roll_no][1], rollwood[roll_no][2], rollwood[roll_no][3], x_move, y_move);
        
        // Other logs and boxes are tested only when the log sits exactly on a tile boundary.
        if(rollwood[roll_no][0]%16==0&&rollwood[roll_no][1]%16==0)
        {
            if(run_able)
            {
                for(int i=0;i<rollwood.length;i++)
                {
                    if(i==roll_no)
                        continue;
                    if(judge_in_rec(rollwood[roll_no][0]+x_move%16, rollwood[roll_no][1]+y_move%16, rollwood[i][0], rollwood[i][1], rollwood[roll_no][2], rollwood[roll_no][3], rollwood[i][2], rollwood[i][3]))
                    {
                        run_able=false;
                        break;
                    }
                }
            }
            if(run_able&&b_box)
            {
                for(int i=0;i<box.length;i++)
                {
                    if(judge_in_rec(rollwood[roll_no][0]+x_move%16, rollwood[roll_no][1]+y_move%16, box[i][0], box[i][1], rollwood[roll_no][2], rollwood[roll_no][3], box[i][2], box[i][3]))
                    {
                        run_able=false;
                        break;
                    }
                }
            }
        }
        // A blocked roll saves all log positions and gives control back to walking.
        if(!run_able)
        {
            rollwood_save();
            b_rolling=false;
            b_walk_lock=false;
            return;
        }
        rollwood[roll_no][0]+=x_move%16;
        rollwood[roll_no][1]+=y_move%16;
        rollwood[roll_no][5]++;
        // Frame 5 alternates between 0 and 1. rollwood_draw shifts the strip 14 px per frame.
        rollwood[roll_no][5]%=2;
        get_h(rollwood[roll_no][0]-MAP_W+240,rollwood[roll_no][1]-MAP_H+320);
        get_current_screen(rollwood[roll_no][0]-MAP_W+240,rollwood[roll_no][1]-MAP_H+320);
    }
    private final void rollwood_run()
    {
        if(b_rolling)
        {
            rollwood_roll();
            return;
        }
        if(!b_rollwood||!role_b_walking)
            return;
        int temp_h=role_attr[0][16]+MAP_W-240;
        int temp_v=role_attr[0][17]+MAP_H-320;
        // A roll can start only mid-step, when the map position is 4 px past a half tile.
        if(temp_h%8!=4&&temp_v%8!=4)
            return;
        for(int i=0;i<rollwood.length;i++)
        {
            if(!judge_in_rec(temp_h, temp_v, rollwood[i][0], rollwood[i][1], 16, 16, rollwood[i][2], rollwood[i][3]))
                continue;
            b_rolling=true;
            roll_no=i;
            roll_dir=role_attr[0][19];
            cancle_role_walk();
            return;
        }
    }
    private final void rollwood_save()
    {
        if(!b_rollwood)
            return;
        for(int i=0;i<rollwood.length;i++)
        {
            // Packs x<<16|y. For example, x=160 and y=96 give 0x00A00060. Both must fit in 16 bits
            // and y must not be negative, or x is corrupted.
            rollwood_tick[i]=rollwood[i][0]<<16;
            rollwood_tick[i]|=rollwood[i][1];
        }
    }
    private final void save_failure_draw()
    {
        // The frame fits the 7-character message plus 8 px of margin on each side.
        frame_draw(0, 0, FONT_W*7+16, FONT_H+16);
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString("存储记录失败！", 8, 8, 0);
    }
   
   private final boolean save_game() 
   {
      try 
      {
         // Opened without creating, so a missing store throws, is caught below and the save
         // returns false. Only save_sound_set creates the store.
         RecordStore  rs = RecordStore.openRecordStore("pa2", false);
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
         // These run before the tick arrays are written, so whatever they put there is included in
         // the record.
         door_save();
         driftwood_save();
         box_save();
         rollwood_save();
         // This write order is the record layout. Any reader must take the same fields, types and
         // counts in the same order. Every row is written with row 0's length, so these arrays
         // must be rectangular.
         for (int i = 0; i < driftwood_tick.length; i++)
         {
            for (int j = 0; j < driftwood_tick[0].length; j++)
            {
               dataOutputStream.writeInt(driftwood_tick[i][j]);
            }
         }
         for (int i = 0 ; i < door_tick.length; i++)
         {
            for (int j = 0; j < door_tick[0].length; j++)
            {
               dataOutputStream.writeBoolean(door_tick[i][j]);
            }
         }
         for (int i = 0; i < prop_tick.length; i++)
         {
            for (int j = 0; j < prop_tick[0].length; j++)
            {
               dataOutputStream.writeBoolean(prop_tick[i][j]);
            }
         }
         // From here on the counts are fixed, and the arrays must be at least this large or the
         // index error ends the save with false. This part adds a fixed 732 bytes after the tick
         // arrays.
         for (int i = 0; i < 4; i++)
         {
            dataOutputStream.writeBoolean(vb[i]);
         }
         dataOutputStream.writeBoolean(b_draw_black);
         dataOutputStream.writeInt(screen);
         dataOutputStream.writeInt(task);
         dataOutputStream.writeInt(next_map);
         dataOutputStream.writeInt(prop_num);
         dataOutputStream.writeInt(equip_num);
         for (int i = 0; i < 3; i++)
         {
            for (int j = 0; j < 20; j++)
            {
               dataOutputStream.writeInt(role_attr[i][j]);
            }
         }
         for (int i = 0; i < 37; i++)
         {
            dataOutputStream.writeInt(role_equip[i]);
         }
         for (int i = 0; i < 13; i++)
         {
            dataOutputStream.writeInt(role_prop[i]);
         }
         dataOutputStream.writeBoolean(role_b_walking);
         dataOutputStream.writeBoolean(b_read_command);
         dataOutputStream.writeBoolean(b_drifting);
         dataOutputStream.writeBoolean(b_on_drift);
         dataOutputStream.writeInt(script_state);
         dataOutputStream.writeInt(command);
         dataOutputStream.writeInt(script_index);
         // Two constant 19s fill these int slots, and the layout must keep them.
         dataOutputStream.writeInt(19);
         dataOutputStream.writeInt(19);
         dataOutputStream.writeInt(money);
         dataOutputStream.writeInt(drift_no);
         dataOutputStream.writeInt(drift_dir);
         for (int i = 0; i < 5; i++)
         {
            for (int j = 0; j < 7; j++)
            {
               dataOutputStream.writeByte(trigger[i][j]);
            }	
         }
         for (int i =  0; i < 5; i++)
         {
            for (int j = 0; j < 7; j++)
            {
               dataOutputStream.writeInt(num_npc[i][j]);
            }
         }
         for (int i = 0; i < 6; i++)
         {
            dataOutputStream.writeInt(box_tick[i]);
         }
         for (int i = 0; i < 8; i++)
         {
            dataOutputStream.writeInt(rollwood_tick[i]);
         }
         byte[] data = byteArrayOutputStream.toByteArray();
         byteArrayOutputStream.close();
         byteArrayOutputStream = null;
         dataOutputStream.close();
         dataOutputStream = null;
         // Record 1 holds the sound flag from save_sound_set and record 2 the game state. The game
         // record is overwritten once both exist and is otherwise appended as the next record.
         if (rs.getNumRecords() == 2)
         {
            rs.setRecord(2, data, 0, data.length);
         }
         else
         {
            rs.addRecord(data, 0, data.length);
         }
         rs.closeRecordStore();
         rs = null;
         // Set only after the record is written; any exception returns false and leaves it
         // unchanged.
         haveGameData = true;
         System.gc();
         return true;
      } 
      catch(Exception e) 
      {
         e.printStackTrace();
      }
      return false;
   }
   
   private final void save_game_run()
   {
      // enable stays 0 while saving; 62 marks success and 63 failure.
      enable = 0;
      if (save_game())
      {
         state = 62;
         enable = 62;
      }
      else
      {
         state = 63;
         enable = 63;
      }
   }
   
   private final void save_ok_draw()
   {
      // The width is seven font cells plus 8 pixels of margin on each side, matching the
      // seven-character message drawn at (8, 8).
      frame_draw(0, 0, FONT_W * 7 + 16, FONT_H + 16);
      g.setClip(0, 0, 240, 320);
      g.setColor(16777215);
      g.drawString("成功存储记录！", 8, 8, 0);
   }
   
   public final void save_sound_set()
   {
      try
      {
         // Unlike save_game this creates the store, so in a fresh store addRecord makes the flag
         // record 1. Any failure is dropped silently and the setting is simply not stored.
         RecordStore  rs = RecordStore.openRecordStore("pa2", true);	
         ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
         dataOutputStream.writeBoolean(b_sound);
         byte[] data = byteArrayOutputStream.toByteArray();
         byteArrayOutputStream.close();
         byteArrayOutputStream = null;
         dataOutputStream.close();
         dataOutputStream = null;
         if (rs.getNumRecords() != 0)
         {
            rs.setRecord(1, data, 0, data.length);
         }
         else
         {
            rs.addRecord(data, 0, data.length);
         }
         rs.closeRecordStore();
         rs = null;
      }
      catch(Exception e) {}
   }
   
   private final void script_draw()
   {
      // Blanks the whole 240x320 screen before the command draws on top.
      if (b_draw_black)
      {
         g.setColor(0);
         g.setClip(0, 0, 240, 320);
         g.fillRect(0, 0, 240, 320);
      }
      switch (command)
      {
         case 21:
            dialog_draw();
            // -1 means no portrait. Values below 30 index img_f; 30 and up index img_c from 5, so
            // 30 gives img_c[5] and 32 gives img_c[7].
            if (talk_figure != -1)
            {
               if (talk_figure < 30)
               {
                  g.setClip(0, 0, 240, 320);
                  g.drawImage(img_f[talk_figure], 3, 286, 0);
               }
               else
               {
                  // The clip limits the img_c image to one 16x28 cell at the portrait spot.
                  g.setClip(3, 286, 16, 28);
                  g.drawImage(img_c[5 + talk_figure - 30], 3, 286, 0);
               }
            }
            break;
         case 31:
         case 32:
         case 45:
            fade_in_out_draw();
            break;
      }
   }
   
   // Runs script commands until one has to wait for a later frame.
   private final void script_run()
   {
      boolean b_repeat = true;
      int role_screen = 0;
      int xx = 0;
      int yy = 0;
      int status = 0;
      // Each pass fetches an opcode only when b_read_command is set, then takes its operands from
      // the bytes after it. Instant commands set b_repeat so the next command runs in the same
      // call. Commands that span frames leave b_read_command false, so the same command resumes on
      // the next call. Of these, 25, 27 and 33 only peek their operands and skip them once
      // finished. An opcode with no case is re-run as a no-op on every call.
      while (b_repeat)
      {	
         b_repeat = false;
         if (b_read_command)
         {
        	 b_read_command = false;
        	 // script is a byte array, so opcodes and operands are signed, from -128 to 127, and
        	 // -1 serves as "none" for portrait numbers.
        	 command = script[script_index++];
         }
         switch (command)
         {
            // Ends the call without other work, so 19 costs exactly one frame.
            case 19:
               b_read_command = true;
               break;
            case 20:
               talk_index = script[script_index++];
               talk_figure = script_talk_figure_set(talk_index);
               string_load(script_talk_set(talk_index));
               talk_length = talk_index + script[script_index++];
               b_repeat = true;
               b_read_command = true;
               break;
            case 21:
               dialog_run();
               if (finishString)
               {
                  finishString = false;
                  if (++talk_index < talk_length)
                  {
                     talk_figure = script_talk_figure_set(talk_index);
                     string_load(script_talk_set(talk_index));
                  } 
                  else 
                  {
                     b_repeat = true;
                     b_read_command = true;
                  }
               }
               break;
            case 22:
               b_draw_black = true;
               b_repeat = true;
               b_read_command = true;
               break;
            case 23:
               b_draw_black = false;
               b_repeat = true;
               b_read_command = true;
               break;
            case 24:
               state = 19;
               enable = 19;
               script_state = 2;
               b_read_command = true;
               break;
            case 40:
               role_screen = script[script_index++];
               xx = script[script_index++];
               yy = script[script_index++];
               // Tile to pixel position is tile * 16 - MAP_W + 240, so tile 10 on a 480-wide map
               // gives -80. Cases 25 and 34 invert it with (x + MAP_W - 240) / 16.
               role_attr[role_screen][16] = xx * 16 - MAP_W + 240;
               role_attr[role_screen][17] = yy * 16 - MAP_H + 320;
               b_repeat = true;
               b_read_command = true;
               break;
            case 25:
               // Walks this role toward the player's tile. The role byte is only peeked and is
               // skipped once role_walk returns -1.
               role_screen = script[script_index];
               xx = (role_attr[0][16] + MAP_W - 240) / 16;
               yy = (role_attr[0][17] + MAP_H - 320) / 16;
               status = role_walk(role_attr[role_screen][16], role_attr[role_screen][17], xx, yy);
               if (status != -1)
               {
                  role_attr[role_screen][16] += move_d[0];
                  role_attr[role_screen][17] += move_d[1];
                  // [18] takes role_walk's result and [19] its quotient by 4. Cases 27 and 28 set
                  // [18] back to [19] * 4.
                  role_attr[role_screen][18] = status;
                  role_attr[role_screen][19] = status / 4;
               } 
               else 
               {
                  script_index++;
                  role_attr[role_screen][14] = 0;
                  b_repeat = true;
                  b_read_command = true;
               }
               break;
            case 26:
               role_screen = script[script_index++];
               role_attr[role_screen][16] = role_attr[0][16];
               role_attr[role_screen][17] = role_attr[0][17];
               role_attr[role_screen][14] = 1;
               b_repeat = true;
               b_read_command = true;
               break;
            case 27:
               role_screen = script[script_index];
               xx = script[script_index + 1];
               yy = script[script_index + 2];
               status = role_walk(role_attr[role_screen][16], role_attr[role_screen][17], xx, yy);
               if (status != -1)
               {
                  role_attr[role_screen][16] += move_d[0];
                  role_attr[role_screen][17] += move_d[1];
                  role_attr[role_screen][18] = status;
                  role_attr[role_screen][19] = status / 4;
                  get_h(role_attr[role_screen][16], role_attr[role_screen][17]);
                  get_current_screen(role_attr[role_screen][16], role_attr[role_screen][17]);
               }
               else
               {
                  role_attr[role_screen][18] = role_attr[role_screen][19] * 4;
                  script_index += 3;
                  b_repeat = true;
                  b_read_command = true;
               }
               break;
            case 28:
               role_screen = script[script_index++];
               status = script[script_index++];
               role_attr[role_screen][19] = status;
               role_attr[role_screen][18] = status * 4;
               b_repeat = true;
               b_read_command = true;
               break;
            case 29:
               // A trigger slot is free when its byte 1 is 0, and the seven operand bytes go into
               // the first free one; with no free slot they are skipped.
               role_screen = 0;
               for (int i = 0; i < 5; i++)
               {
                  if (trigger[i][1] == 0)
                  {
                	  role_screen = 0;
                	  while (role_screen < 7)
                	  {
                		  trigger[i][role_screen] = script[script_index++];
                		  role_screen++;
                	  }
                	  break;
                  }
               }
               if (role_screen == 0)
                  script_index += 7;
               b_repeat = true;
               b_read_command = true;
               break;
            case 30:
               xx = 0;
               // Used slots are packed at the front, so the scan stops at the first free one. A
               // slot matching all seven operand bytes is removed by shifting the later slots up
               // and freeing slot 4. The operands are skipped whether or not a match was found.
               while (xx < 5)
               {
                  if (trigger[xx][1] == 0)
                  {
                     break;
                  }
                  yy = 0;
                  while (yy < 7)
                  {
                     if (trigger[xx][yy] != script[script_index + yy])
                     {
                        break;
                     }
                     yy++;
                  }
                  if (yy == 7)
                  {
                     for (role_screen = xx; role_screen < 4; role_screen++)
                     {
                        for (int i = 0; i < 7; i++)
                        {
                           trigger[role_screen][i] = trigger[role_screen + 1][i];
                        }
                     }
                     trigger[4][1] = 0;
                     xx = 5;
                  }
                  xx++;
               }
               script_index += 7;
               b_repeat = true;
               b_read_command = true;
               break;
            case 31:
               // cartoon counts the frames of the fade. It is reset to 0 on completion, so the
               // next fade starts with its init.
               if (cartoon == 0)
               {
                  fade_in_init();
               }
               cartoon++;
               if (fade_in_run())
               {
                  b_repeat = true;
                  b_read_command = true;
                  cartoon = 0;
               }
               break;
            case 32:
               if (cartoon == 0)
               {
                  fade_out_init();
               }
               cartoon++;
               if (fade_out_run())
               {
                  b_repeat = true;
                  b_read_command = true;
                  cartoon = 0;
               }
               break;
            case 33:
               status = role_walk(camera_x, camera_y, script[script_index], script[script_index + 1]);
               if (status != -1)
               {
                  camera_x += move_d[0];
                  camera_y += move_d[1];
                  get_h(camera_x, camera_y);
                  get_current_screen(camera_x, camera_y);
               }
               else
               {
                  script_index += 2;
                  b_repeat = true;
                  b_read_command = true;
               }
               break;
            case 34:
               xx = (role_attr[0][16] + MAP_W - 240) / 16;
               yy = (role_attr[0][17] + MAP_H - 320) / 16;
               status = role_walk(camera_x, camera_y, xx, yy);
               if (status != -1)
               {
                  camera_x += move_d[0];
                  camera_y += move_d[1];
                  get_h(camera_x, camera_y);
                  get_current_screen(camera_x, camera_y);
               }
               else
               {
                  b_repeat = true;
                  b_read_command = true;
               }
               break;
            case 35:
               camera_x = role_attr[0][16];
               camera_y = role_attr[0][17];
               b_repeat = true;
               b_read_command = true;
               break;
            case 36:
               role_screen = script[script_index++];
               status = script[script_index++];
               role_attr[role_screen][14] = status;
               b_repeat = true;
               b_read_command = true;
               break;
            case 37:
               role_screen = script[script_index++];
               role_attr[role_screen][15] = 1;
               b_repeat = true;
               b_read_command = true;
               break;
            case 38:
               role_screen = script[script_index++];
               role_attr[role_screen][15] = 0;
               b_repeat = true;
               b_read_command = true;
               break;
            case 39:
               script_state = 4;
               // Java evaluates arguments left to right, so the three operands reach
               // fight_data_init in script order.
               fight_data_init(script[script_index++], script[script_index++], script[script_index++]);
               process_set(4, 3);
               b_read_command = true;
               break;
            case 41:
               role_screen = script[script_index++];
               // Count per prop slot; prop_num drops only when a count reaches exactly 0.
               role_prop[role_screen] = role_prop[role_screen] - 1;
               if (role_prop[role_screen] == 0)
               {
                  prop_num--;
               }
               b_repeat = true;
               b_read_command = true;
               break;
            case 42:
               xx = 0;
               while (xx < 5)
               {
                  // An NPC slot is free when its [0] is 0. A [0] of 2 takes its image from the
                  // "pk" bag, others from "f". [3] selects the image and [6], unless -1, a
                  // portrait loaded into img_f.
                  if (num_npc[xx][0] == 0)
                  {
                     num_npc[xx][0] = script[script_index++];
                     num_npc[xx][1] = script[script_index++];
                     num_npc[xx][2] = script[script_index++];
                     num_npc[xx][3] = script[script_index++];
                     num_npc[xx][4] = script[script_index++];
                     num_npc[xx][5] = script[script_index++];
                     num_npc[xx][6] = script[script_index++];
                     if (num_npc[xx][0] == 2)
                     {
                        read_res_bag("pk");
                     } 
                     else
                     {
                        read_res_bag("f");
                     }
                     img_npc[xx] = get_image(num_npc[xx][3]);
                     free_bag_data();
                     if (num_npc[xx][6] != -1)
                     {
                        read_res_bag("f");
                        img_f[num_npc[xx][6]] = get_image(num_npc[xx][6]);
                        free_bag_data();
                     }
                     break;
                  }
                  xx++;
               }
               if (xx == 5)
                  script_index += 7;
               b_repeat = true;
               b_read_command = true;
               break;
            case 43:
               // The operands are kind, image number and portrait, and a portrait other than -1
               // frees its img_f slot. Slots after the match move up one, stopping at the first
               // empty one, and slot 4 is then cleared.
               status = script[script_index + 2];
               if (status != -1)
               {
                  img_f[status] = null;
               }
               xx = 0;
               while (xx < 5)
               {
                  if (num_npc[xx][0] == script[script_index] && num_npc[xx][3] == script[script_index + 1])
                  {
                     for (; xx < 4; xx++)
                     {
                        for (int i = 0; i < 7; i++)
                        {
                           num_npc[xx][i] = num_npc[xx + 1][i];
                        }
                        img_npc[xx] = null;
                        img_npc[xx] = img_npc[xx + 1];
                        img_npc[xx + 1] = null;		
                        System.gc();
                        try
                        {
                           Thread.sleep(10L);
                        }
                        catch(Exception e) {}
                        if (num_npc[xx + 1][0] == 0)
                        {
                           break;
                        }
                     }
                     num_npc[4][0] = 0;
                     img_npc[4] = null;
                     break;
                  }
                  xx++;
               }	
               System.gc();
               script_index += 3;
               b_repeat = true;
               b_read_command = true;
               break;
            case 44:
              role_screen = script[script_index++];
              xx = script[script_index++];
              status = script[script_index++];
              for (int i = 0; i < 5; i++)
              {
                  if (num_npc[i][0] == role_screen && num_npc[i][3] == xx)
                  {
                     num_npc[i][4] = status;
                     break;
                  }
               }
               b_repeat = true;
               b_read_command = true;
               break;
            case 45:
               // The map number goes into the upper 16 bits, so map 3 gives 196608.
               next_map = script[script_index++] << 16;
               process_set(3, 3);
               role_b_walking = false;
               role_attr[0][16] = script[script_index++] * 16 - MAP_W + 240;
               role_attr[0][17] = script[script_index++] * 16 - MAP_H + 320;
               role_attr[0][19] = script[script_index++];
               role_attr[0][18] = role_attr[0][19] * 4;
               old_x = role_attr[0][16];
               old_y = role_attr[0][17];
               get_h(role_attr[0][16], role_attr[0][17]);
               get_current_screen(role_attr[0][16], role_attr[0][17]);
               b_repeat = true;
               b_read_command = true;
               break;
            case 46:
               role_screen = script[script_index++];
               xx = script[script_index++];
               yy = script[script_index++];
               // An operand of 0 restores attribute xx from xx + 6 instead of setting it. So 0
               // cannot be set directly, and xx + 6 must be a valid index.
               if (yy == 0)
               {
                  role_attr[role_screen][xx] = role_attr[role_screen][xx + 6];
               }
               else
               {
                  role_attr[role_screen][xx] = yy;
               }
               b_repeat = true;
               b_read_command = true;
               break;
            case 47:
               xx = script[script_index++];
               yy = script[script_index++];
               status = script[script_index++];
               mood_add(xx, yy, status);
               b_repeat = true;
               b_read_command = true;
               break;
            case 48:
               script_state = 4;
               state = 0;
               enable = 0;
               b_read_command = true;
               break;
            case 49:
               script_state = 2;
               common_res_free();
               process_set(5, 3);
               // b_read_command stays false, so 49 remains the current command on later calls.
               b_read_command = false;
               break;
         }
      }
   }
   
   private final byte script_talk_figure_set(int no)
   {
      final byte[] TALK_FIG = 
      {
         31,30,31,31,30,31,30,31,30,31,30,10,
         9,10,9,30,31,32,31,32,31,30,32,31,
         32,31,0,30,0,30,0,31,30,0,31,0,
         1,11,1,11,30,11,1,11,1,11,30,11,
         1,32,1,31,1,30,1,31,30,31,1,31,
         30,31,1,31,31,32,30,32,30,32,31,30,
         31,32,32,32,31,32,31,32,30,32,30,32,
         31,
         12,12,
         32,31,30,31,
         32,32
      };
      // The table has 93 entries, so valid line numbers are 0 to 92. Values follow the figure rule
      // in script_draw.
      return TALK_FIG[no];
   }

   /**
    * The story lines 0 to 92 that the script's LOADSTRING and SAY commands show; the speaker of
    * each is given by script_talk_figure_set.
    */
   private final String script_talk_set(int no)
   {
      String[] talk_c =
      {
         "哥哥，醒醒，天已经亮了。",
         "嗯……我做了一个很长的梦。",
         "自从村子被毁，你每晚都睡不好。",
         "不过今天的天气真好！",
         "是啊，我们也该出发了。",
         "出发？去哪里？",
         "去找毁掉村子的怪物，替大家报仇。",
         "我也要去！",
         "路上会很危险的。",
         "有我在，你受了伤谁给你治？",
         "好吧，那我们一起走。",
         "小姑娘，一个人走路可不安全哦。",
         "把身上值钱的东西都交出来！",
         "嘻嘻，她吓得说不出话了。",
         "那就把她带回去见大王！",
         "住手！放开那个姑娘！",
         "姑娘，你没事吧？",
         "我没事，多谢两位相救。",
         "你一个人要去哪里？",
         "我的家人都被怪物抓走了。",
         "我们的村子也被怪物毁了。",
         "不如和我们一起走吧。",
         "真的可以吗？",
         "当然，人多力量大嘛。",
         "那以后就请多多关照了。",
         "太好了，我终于有伴了！",
         "你们是从哪里来的年轻人？",
         "我们在追赶那些怪物。",
         "怪物就藏在东边冥思山的后面。",
         "请村长放我们出村。",
         "外面太危险，你们得先证明自己的本事。",
         "要怎么证明呢？",
         "村长请说吧。",
         "南边的菩提洞里藏着一颗菩提珠。",
         "我们这就去取来！",
         "取得菩提珠，我就让你们出村。",
         "年轻人，你们终于来了。",
         "老东西，把菩提珠交出来！",
         "小心，他还没有倒下！",
         "哈哈，你们以为赢了吗？",
         "你到底想怎么样？",
         "我的人早就在你们身边了。",
         "菩提珠是镇住魔窟的宝物，千万不能给他！",
         "你们还不知道身边的人是谁吧？",
         "你说什么？",
         "出来吧，该你动手了！",
         "……难道是她？",
         "哈哈哈，没错！",
         "姑娘，千万不要一错再错！",
         "对不起，我从一开始就在骗你们。",
         "快用法术护住他！",
         "哥哥，坚持住！",
         "你醒了？",
         "这是哪里？",
         "这里是泰安村，是我把你们救回来的。",
         "她为什么要骗我们？",
         "我也想不明白。",
         "菩提珠还在我们身上吗？",
         "菩提珠先留在我这里，免得再被魔族抢去。",
         "那我们该怎么办？",
         "我要去魔窟找她问个明白！",
         "我跟你一起去。",
         "魔窟就在凤凰村的南边，你们一路小心。",
         "多谢老人家！",
         "终于找到你了！",
         "你们不该来这里的。",
         "为什么要骗我们？",
         "我是魔族，这就是我的命。",
         "我不相信你是坏人。",
         "别说了，动手吧！",
         "姐姐，不要！",
         "那就让我把你打醒！",
         "姐姐，你还好吗？",
         "为什么……你们不杀我？",
         "我骗了你们，你们还把我当朋友。",
         "我从小就被魔王抓来，他逼我做了很多坏事。",
         "那你为什么不逃走？",
         "我的家人还在他手里。",
         "我们帮你把他们救出来！",
         "魔王的法力太强，你们打不过他的。",
         "不试试怎么知道？",
         "……你们真傻。",
         "因为我们是朋友啊。",
         "好，我带你们去找魔王！",
         "太好了！",
         "哼，你竟敢背叛我！",
         "那就和他们一起去死吧！",
         "小心！",
         "我没事，谢谢你。",
         "魔王，你的末日到了！",
         "我们三个一起上！",
         "这一次，我要为自己而战！",
         "一切都结束了，谢谢你们。"
      };
      return talk_c[no];
   }

    /**
     * Draws the 8x8 marker img_fight[img] above the HP bar of the sprite with frame record
     * (frame_no, action) centred at (x, y), bobbing with timer.
     */
    private final void sel_arrow_draw(int img, int frame_no, int action, int x, int y) {
        img_frame_set(frame_no, action);
        int top = y - num_frame[5] / 2 + num_frame[1] - 14 - timer % 4;
        g.setClip(x - 4, top, 8, 8);
        g.drawImage(img_fight[img], x - 4, top, 0);
    }

    private final void sel_hit_target_draw() {
        sel_arrow_draw(IMG_FIGHT_SEL_ARROW, num_fight_enemy[dim][3], num_fight_enemy[dim][2], num_fight_enemy[dim][0], num_fight_enemy[dim][1]);
    }

    private final void sel_magic_draw() {
        if_draw();
    }

    private final void sel_magic_hit_draw() {
        // magic_attr[active][2] picks the side (0 enemies, else roles); a spell whose
        // magic_attr[active][1] is 1 hits, and marks, every live target of that side.
        for (int i = 0; i < 3; i++) {
            if (i != dim && magic_attr[active][1] != 1)
                continue;
            if (magic_attr[active][2] == 0 && num_fight_enemy[i][4] >= 1)
                sel_arrow_draw(IMG_FIGHT_SEL_ARROW, num_fight_enemy[i][3], num_fight_enemy[i][2], num_fight_enemy[i][0], num_fight_enemy[i][1]);
            else if (magic_attr[active][2] != 0 && role_attr[i][15] != 0 && role_attr[i][0] >= 1)
                sel_arrow_draw(IMG_FIGHT_SEL_ARROW, IMG_FIGHT_ROLE_0 + i, num_fight_role[i][2], num_fight_role[i][0], num_fight_role[i][1]);
        }
    }

    private final void sel_menu_draw() {
        // The 48x48 cross of commands below the role whose turn it is: attack up, magic left,
        // items right, escape down, 16 px a cell; entry id is framed and the role is marked.
        int x = num_fight_role[active][0] - 24;
        int y = num_fight_role[active][1] + 24;
        g.setClip(x, y, 48, 48);
        g.drawImage(img_fight[IMG_FIGHT_MENU], x, y, 0);
        g.setColor(0xffff00);
        g.drawRect(x + (new int[] {16, 0, 32, 16})[id], y + (new int[] {0, 16, 16, 32})[id], 15, 15);
        sel_arrow_draw(IMG_FIGHT_ARROW, IMG_FIGHT_ROLE_0 + active, num_fight_role[active][2], num_fight_role[active][0], num_fight_role[active][1]);
    }

    private final void sel_prop_draw() {
        prop_draw();
    }

    private final void sel_prop_hit_draw() {
        // Knocked-out roles can be chosen too (the revive pill needs them).
        sel_arrow_draw(IMG_FIGHT_SEL_ARROW, IMG_FIGHT_ROLE_0 + dim, num_fight_role[dim][2], num_fight_role[dim][0], num_fight_role[dim][1]);
    }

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
			g.drawImage(img_c[IMG_HEAD], 10-i*32, 20+i*95-yn, 0);
			for (int j = 0; j < 2; j++) 
				{
				g.setClip(10, 60+j*16+i*95-yn, 24, 12);
				// The clip shows one 12-pixel row of the icon strip. Shifting by j*12 picks the
				// j-th row: for j = 1 the image is drawn at 64 while the clip starts at 76.
				g.drawImage(img_c[IMG_WORD_STATE], 10, 60+j*16-j*12+i*95-yn, 0);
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
        // id/2 is 0 on the first page of two roles, so the arrow uses the first 6-pixel column
        // there while timer%4 makes it bob.
        g.drawImage(img_c[IMG_ARROW], 117-id/2*6, 308+timer%4, 0);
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
        g.drawImage(img_m[IMG_SET], 94, 240, 0);
        g.fillRect(103, 266 + id * 17, 3, 3);
    }



	private final void state_draw() {
        frame_draw(0, 0, 240, 320);
        head_draw();//画头像
        g.setClip(65, 30, 100, 12);
        g.drawImage(img_c[IMG_WORD_NAME], 65, 30-dim*12, 0);
        g.drawImage(img_c[IMG_WORD_LV], 108, 30, 0);
        number_draw(role_attr[dim][9]+11, 146, 34, 8, 8, 0, 0);
        for (int i = 0; i < 9; i++) {
            g.setClip(10, 48 + i * 16, 24, 12);			
            g.drawImage(img_c[IMG_WORD_STATE], 10, 48 + i * 16-i*12, 0);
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
            	g.drawImage(img_c[IMG_WORD_EQUIP], 86, 48 + (5+i) * 16-role_attr[dim][10+i]*12, 0);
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
        g.drawImage(img_fight[IMG_FIGHT_WORD_WIN], x + 16, y, 0);
        g.setClip(x, y + 12, 48, 24);
        g.drawImage(img_fight[IMG_FIGHT_WORD_WIN], x, y, 0);
        number_draw(fight_money, x + 70, y + 16, 8, 8, 1, 0);
        number_draw(fight_exp, x + 70, y + 28, 8, 8, 1, 0);

        for (d = 0, n = 0; d != 3; d++) {
            if ((upgrade_role >> d & 1) == 1) {
                g.setClip(x, y + 36 + n * 12, 72, 12);
                // Shows strip row 3 + d of img_fight[12]. The visible row sits at 36 + d*12 inside
                // the image, whatever n is.
                g.drawImage(img_fight[IMG_FIGHT_WORD_WIN], x, y + 36 + n * 12-d*12-36, 0);
                n++;
            }
        }
    }

    private final void system_draw() {
        frame_draw(0, 0, 64, 96);
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_c[IMG_WORD_SYSTEM], 0, 0, 0);
        g.setColor(0xd9a974);
        g.drawRect(6, 5 + id * 14, 51, 14);
    }


    private final void system_prompt_draw() {
        dialog_draw();
    }


    /**
     * Pages the secret loaded by want_secret_run, then returns to walking as system_prompt_run does.
     */
    private final void secret_info_run() {
        system_prompt_run();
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
        
        byte[][] talk_data={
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
            System.arraycopy(talk_data,0,talk_trigger,0,talk_data.length);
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
        g.drawImage(img_c[IMG_ARROW], 94 - timer%4, 320 - FONT_H * 5 - 32 + 13, 0);
        g.setClip(156 +timer%4, 320 - FONT_H * 5 - 32 + 13, 4, 6);
        g.drawImage(img_c[IMG_ARROW], 144 +timer%4, 320 - FONT_H * 5 - 32 + 13, 0);
        number_draw(dim, 140, 320 - FONT_H * 5 - 32 + 12, 8, 8, 1, 0);
    }

    private final void trade_need_draw() {
        frame_draw(0, 320 - FONT_H * 2 - 12, 240, FONT_H * 2 + 12);
        int figure = 0;
        String[] choices = new String[3];
        // Only states 35, 44 and 53 fill choices and pick a portrait; state 53 leaves the third choice
        // empty.
        switch (state) {
            case 35:
                figure = FIGURE_PROP_BOSS;
                choices[0] = "买";
                choices[1] = "卖";
                choices[2] = "完成";
                break;
            case 44:
                figure = FIGURE_EQUIP_BOSS;
                choices[0] = "买";
                choices[1] = "卖";
                choices[2] = "完成";
                break;
            case 53:
                figure = FIGURE_HOTEL_BOSS;
                choices[0] = "好";
                choices[1] = "不好";
                choices[2] = "";
                break;
        }
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_f[figure], 3, 290, 0);
        g.setColor(0xffffff);
        for (int i = 0; i < 3; i++) {
            g.drawString(choices[i], 42 + i * 34, 290, 0);
        }
        g.setClip(42 + dim * 34, 285, 6, 4);
        g.drawImage(img_c[IMG_ARROW], 42 + dim * 34, 285, 0);
    }

    private final void trade_patty_draw() {
        frame_draw(0, 320 - FONT_H * 3 - 12, 240, FONT_H * 3 + 12);
        String[] choices = {"好", "不好"};
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_f[FIGURE_CHILDREN], 3, 290, 0);
        g.setColor(0xffffff);
        g.drawString("给我个包子？", 3, 314 - FONT_H * 3, 0);
        for (int i = 0; i < 2; i++) {
            g.drawString(choices[i], 42 + i * 34, 314 - FONT_H, 0);
        }
        g.setClip(42 + dim * 34, 285, 6, 4);
        g.drawImage(img_c[IMG_ARROW], 42 + dim * 34, 285, 0);
    }

    private final void trade_patty_run() {
        key_left_right_cycle();
        // Either confirm input accepts the highlighted choice: 0 gives the item, 1 returns to
        // state 19.
        if (action == FIRE || keyCode == SOFT_KEY_1) {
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
        keyReleased(0);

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
        g.drawImage(img_c[IMG_WORD_USE_INFO], 108, 144, 0);
        g.setClip(108, 164, 24, 12);
        g.drawImage(img_c[IMG_WORD_USE_INFO], 108, 164-12, 0);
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
        String[] choices = {"好", "不好"};
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_f[FIGURE_MAN], 3, 290, 0);
        g.setColor(0xffffff);
        for (int i = 0; i < 2; i++) {
            g.drawString(choices[i], 42 + i * 34, 314 - FONT_H, 0);
        }
        g.setClip(42 + dim * 34, 285, 6, 4);
        g.drawImage(img_c[IMG_ARROW], 42 + dim * 34, 285, 0);
    }

    private final void want_secret_run() {
        key_left_right_cycle();
        if (action == FIRE || keyCode == SOFT_KEY_1) {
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
        keyReleased(0);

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
        byte[][] talk_data={
                {2,10,4,3,19},
                {1,3,7,4,106},
                {3,13,5,6,19},
                {4,2,14,5,65},
                {8,11,14,0,44},
                {7,15,14,1,35},
                {6,4,14,2,53},
                {-1,0,0,0,0},
            };
            System.arraycopy(talk_data,0,talk_trigger,0,talk_data.length);
    }
}
