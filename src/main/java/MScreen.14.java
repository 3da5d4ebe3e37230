import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that draws and steps the event script and saves game state to the "pa2" record store.
 */
public class MScreen extends Canvas implements PlayerListener
{
   boolean b_draw_black;
   int command;
   Graphics g;
   boolean b_read_command;
   private int talk_length;
   private int talk_index;
   private int talk_figure;
   private boolean[] vb;
   private Image[] img_f;
   private Image[] img_c;
   private int[] box_tick;
   private int[][] driftwood_tick;
   private boolean[][] prop_tick;
   private boolean[][] door_tick;
   private int[] rollwood_tick;
   int script_index;
   private int script_state;
   private byte[] script;
   private boolean b_drifting;
   private boolean b_on_drift;
   private int prop_num;
   private int equip_num;
   private int drift_no;
   private int drift_dir;
   private int MAP_W;
   private int MAP_H;
   private int FONT_W;
   private int FONT_H;
   private int money;
   private int next_map;
   private int[] move_d;
   private int[][] role_attr;
   private int[] role_equip;
   private int[] role_prop;
   private int screen;
   private int cartoon;
   private int old_x;
   private int old_y;
   private boolean role_b_walking;
   public int task;
   public boolean b_sound;
   public boolean haveGameData;
   private boolean finishString;
   /**
    * Five NPC slots of seven values each; a [0] of 0 marks a free slot.
    */
   private int[][] num_npc;
   private Image[] img_npc;
   private int state;
   private int enable;
   private int camera_x;
   private int camera_y;
   /**
    * Five trigger slots of seven bytes each; a byte 1 of 0 marks a free slot.
    */
   private byte[][] trigger;
   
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
         for (int k = 0; k < 4; k++)
         {
            dataOutputStream.writeBoolean(vb[k]);
         }
         dataOutputStream.writeBoolean(b_draw_black);
         dataOutputStream.writeInt(screen);
         dataOutputStream.writeInt(task);
         dataOutputStream.writeInt(next_map);
         dataOutputStream.writeInt(prop_num);
         dataOutputStream.writeInt(equip_num);
         for (int l = 0; l < 3; l++)
         {
            for (int i1 = 0; i1 < 20; i1++)
            {
               dataOutputStream.writeInt(role_attr[l][i1]);
            }
         }
         for (int j1 = 0; j1 < 37; j1++)
         {
            dataOutputStream.writeInt(role_equip[j1]);
         }
         for (int k1 = 0; k1 < 13; k1++)
         {
            dataOutputStream.writeInt(role_prop[k1]);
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
         for (int i2 = 0; i2 < 5; i2++)
         {
            for (int j2 = 0; j2 < 7; j2++)
            {
               dataOutputStream.writeByte(trigger[i2][j2]);
            }	
         }
         for (int k2 =  0; k2 < 5; k2++)
         {
            for (int l2 = 0; l2 < 7; l2++)
            {
               dataOutputStream.writeInt(num_npc[k2][l2]);
            }
         }
         for (int i3 = 0; i3 < 6; i3++)
         {
            dataOutputStream.writeInt(box_tick[i3]);
         }
         for (int j3 = 0; j3 < 8; j3++)
         {
            dataOutputStream.writeInt(rollwood_tick[j3]);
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
               // the first free one.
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
              for (int i = 0; i < 5; i++)
              {
                  if (num_npc[i][0] == role_screen && num_npc[i][3] == xx)
                  {
                     num_npc[i][4] = script[script_index++];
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
}
