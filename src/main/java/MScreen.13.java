import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class MScreen extends Canvas implements PlayerListener {
    //绘图环境Graphics
    Graphics g;
    //字符宽
    private int FONT_W=0;
    //字符高
    private int FONT_H=0;
    private int MAP_H=0;
    private int MAP_W=0;
    
    private static byte[] resData = null;
    private Image[] img_c;
    private Image[] img_f;
    private Image img_bg;
    
    private int state=0;//状态参数
    private int action;//操作参数
    private int enable;
    public int task=0;
    private int block;
    private int timer;
    private int id_rec;
    
    private boolean[] vb;
    private int[][] role_attr;
    private int[] role_prop;
    private int[] num_prop;
    private int[] role_equip;
    private int prop_num;
    private int equip_num;
    private int money;
    private int[][] num_fight_role;
    private boolean b_walk_lock;
    private boolean role_b_walking;
    private int x_h;
    private int y_h;
    
    private boolean b_rollwood;
    private boolean b_rolling;
    private int roll_no;
    private int roll_dir;
    
    private int[] move_d;
    private int[][] rollwood;
    private int[] rollwood_tick;
    private Image[] img_rollwood;
    
    private boolean b_box;
    private int[][] box;
    private Image img_box;
    private Image img_prop_box;
    
    private boolean[][] prop_tick;
    private byte[][] prop_trigger;
  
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
            g.drawImage(img_c[14], 16, 16+i*20-(num_prop[id_rec/8*8+i]>>16)*12, 0);
            number_draw(num_prop[id_rec/8*8+i]&0x0000FFFF,156, 20+i*20, 8, 8, 1, 1);
        }
        g.setClip(0, 0, 240, 320);
        //选中框
        g.setColor(0xD9A974);
        // The highlight row is the position within the page, id_rec%8.
        g.drawRect(14, 14+id_rec%8*20, 152, 16);
        //金钱图标
        g.drawImage(img_c[4], 8, 296, 0);
        //金钱
        number_draw(money, 156, 300, 8, 8, 1, 0);
    }
    //物品简介框
    private final void prop_trade_info_draw()
    {
        dialog_draw();
        g.setClip(0, 0, 240, 320);
        g.drawImage(img_f[7], 3, 290, 0);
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
            dataInputStream.read(resData);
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
}
