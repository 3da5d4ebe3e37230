import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Game canvas that runs and draws the current state; it also receives media player events.
 */
public class MScreen extends Canvas implements PlayerListener
{
    public int task;
    private int state;
    Graphics g;
    private Image[] img_f;
    private Image[] img_c;
    private Image[] img_fight;
    private Image[] img_m;
    private Image[] img_o;

    /**
     * Static resource bag shared by every load, so only one bag is held at a time.
     */
    static private byte[] resData = null;
    static private int[][] resNumPos = null;
    static private int resNumber;

    private int  timer;
    private int  step;
    public boolean b_sound;  //声音状态.
    private byte[][] talk_trigger;
    private int[][] num_npc;
    private boolean b_at_enemy;
    private int[][] role_attr;
    private int[][] num_fight_role;
    private int[][] num_fight_action;

    private boolean 			role_b_walking;
    private boolean[]		skip_role;

    private int[] 					num_frame;

    private int num_fight_enemy[][];
    private int[] result;

    private int old_x;
    private int old_y;

    private int speed;

    private int id;

    private int 		dim;
    private int 		dim_max;

    private int 				rate_enemy;

    private int 		cur_talk_figure;

    private int 		MAP_W;
    private int		MAP_H;

    private boolean b_on_drift;
    private boolean b_drifting;

    private int enable;

    private int				cartoon;
    private int[][]	num_prop_use;

    private boolean 			finishString;

    private int x_h;
    private int y_h;

    private int 		active;

    private int 		min_x;
    private int 		max_x;
    private int 		min_y;
    private int 		max_y;

    private int magic_attr[][];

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
                        // A roll of 0 misses. Rolls below 9+attr9-attr9/5 (17 in the example) are
                        // raised by 20%, so a roll of 5 gives -70 and then -84, while rolls 17..19
                        // keep the plain value.
                        if(rand_c==0)
                        {
                            result[2]=0;
                        }
                        else if(rand_c<9+role_attr[active][9]-role_attr[active][9]/5)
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
                // The miss threshold reads attr 9 of slot 0, not of the target.
                if(rand<1+role_attr[0][9]/5)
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
                    img_frame_set(13+i, num_fight_role[i][2]);                                        
                    int cur_p_x=num_fight_role[i][0]-(num_frame[4]/2)+num_frame[0];
                    int cur_p_y=num_fight_role[i][1]-(num_frame[5]/2)+num_frame[1];
                    g.setClip(cur_p_x,cur_p_y,num_frame[4],num_frame[5]);	
                    g.drawImage(img_fight[13+i],cur_p_x-num_frame[2], cur_p_y-num_frame[3], 0);  
                    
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
            int temp_r = get_random_number(99,System.currentTimeMillis()*1000);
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
    	g.drawImage(img_c[0], x-0, y, 0);
    	if(width>32)
    	{
    		for(int b=0;b<p_count-1;b++)
    		{
    			g.setClip(x+16+16*b,y,16,16);
    			g.drawImage(img_c[0], x+16+16*b-16,y, 0);
    		}
    	}
    	g.setClip(x+width-16,y,16,16);
    	g.drawImage(img_c[0], x+width-16-32,y, 0);
    	if(height>32)
    	{
    		for(int a=0;a<q_count-1;a++)
    		{
    			g.setClip(x,y+16+16*a,16,16);
    			g.drawImage(img_c[0], x-48*2, y+16+16*a, 0);
    			if(width>32)
    			{
    				for(int b=0;b<p_count-1;b++)
    				{
    					g.setClip(x+16+16*b,y+16+16*a,16,16);
    					g.drawImage(img_c[0], x+16+16*b-16-48*2,y+16+16*a, 0);
    				}	
    			}
    			g.setClip(x+width-16,y+16+16*a,16,16);
    			g.drawImage(img_c[0], x+width-16-32-48*2,y+16+16*a, 0);
    		}
    	}	
    	g.setClip(x,y+height-16,16,16);
    	g.drawImage(img_c[0], x-48, y+height-16, 0);
    	if(width>32)
    	{
    		for(int b=0;b<p_count-1;b++)
    		{
    			g.setClip(x+16+16*b,y+height-16,16,16);
    			g.drawImage(img_c[0], x+16+16*b-16-48,y+height-16, 0);
    		}
    	}	
    	g.setClip(x+width-16,y+height-16,16,16);
    	g.drawImage(img_c[0], x+width-16-32-48,y+height-16, 0);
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
        g.drawImage(img_c[18],0,0,0);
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
     		g.drawImage(img_c[10],8,8+i*16-i*12,0);   	
		}
		g.setColor(0xD9A974);
		g.setClip(0,0,240,320);
		g.drawRect(6,6+id*16,27,16);
    }
    private final void gameover_draw()
    {
		g.setClip(0, 0, 240, 320);
        g.drawImage(img_o[0], 0, 0, 0);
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
        g.drawImage(img_c[2],10-dim*32, 10, 0);
        // The four arrows bob 0..3 px with timer, and dim selects the 32 px frame of the head.
        g.setClip(23,12-(timer%4),6,4);
        g.drawImage(img_c[3],17,12-(timer%4), 0);
		g.setClip(23,37+(timer%4),6,4);
        g.drawImage(img_c[3],23,37+(timer%4), 0);
		g.setClip(12-(timer%4),23,4,6);
        g.drawImage(img_c[3],12-(timer%4)-16,23, 0);
		g.setClip(37+(timer%4),23,4,6);
        g.drawImage(img_c[3],37+(timer%4)-12,23, 0);        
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
  
}
