import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class MScreen extends Canvas implements PlayerListener {
	private int active;
	/**
	 * Up to three effect anchor points, with [i][0] as x and [i][1] as y. An x of -1 marks an
	 * unused slot.
	 */
	int[][] ani_p;
	private int ani_sc_index;
	private byte[] ani_script;
	/**
	 * True while an enemy is acting. active then indexes num_fight_enemy instead of
	 * num_fight_role.
	 */
	private boolean b_at_enemy;
	Graphics g;
	private Image[] img_fight;
	private Image[] img_m;
	private int[][] num_fight_action;
	private int[][] num_fight_enemy;
	private int[][] num_fight_role;
	private int[] num_frame;
	/**
	 * Position of the attacker before command 5 moved it, restored by command 6.
	 */
	private int old_x, old_y;
	private int[][] role_attr;
	private int timer;

	private final void about_draw() {
		// Clears the whole 240x320 screen to black and centers img_m[7] on it.
		g.setClip(0, 0, 240, 320);
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(img_m[7], 240 / 2, 320 / 2,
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
		int j = 0, k = 0, l = 0, m = 0;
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
				j = ani_script[ani_sc_index++];
				// Arguments in order: image j, all-targets flag, side k, frame l, x offset m, y
				// offset k1 and actor selector l1.
				get = ani_script[ani_sc_index++];
				k = ani_script[ani_sc_index++];
				l = ani_script[ani_sc_index++];
				m = ani_script[ani_sc_index++];
				int k1 = ani_script[ani_sc_index++];
				int l1 = ani_script[ani_sc_index++];

				// k == 0 means the actor's own side. When b_at_enemy is true, the actor is an
				// enemy, so roles and enemies swap places.
				if (!b_at_enemy) {
					if (get == 1)
						if (k == 0) {
							// Roles with attribute 0 below 1 or attribute 15 equal to 0 get no
							// effect. So do enemies with attribute 4 below 1.
							for (int i1 = 0; i1 < 3; i1++)
								if (role_attr[i1][0] < 1
										|| role_attr[i1][15] == 0) {
									ani_p[i1][0] = -1;
								} else {
									ani_p[i1][0] = num_fight_role[i1][0];
									ani_p[i1][1] = num_fight_role[i1][1];
								}

						} else {
							for (int i1 = 0; i1 < 3; i1++)
								if (num_fight_enemy[i1][4] < 1) {
									ani_p[i1][0] = -1;
								} else {
									ani_p[i1][0] = num_fight_enemy[i1][0];
									ani_p[i1][1] = num_fight_enemy[i1][1];
								}

						}
					else if (k == 0) {
						// l1 == 0 aims at the actor's target, and any other l1 aims at the actor
						// itself.
						if (l1 == 0) {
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
					if (k == 0) {
						for (int j1 = 0; j1 < 3; j1++)
							if (num_fight_enemy[j1][4] < 1) {
								ani_p[j1][0] = -1;
							} else {
								ani_p[j1][0] = num_fight_enemy[j1][0];
								ani_p[j1][1] = num_fight_enemy[j1][1];
							}

					} else {
						for (int j1 = 0; j1 < 3; j1++)
							if (role_attr[j1][0] < 1
									|| role_attr[j1][15] == 0) {
								ani_p[j1][0] = -1;
							} else {
								ani_p[j1][0] = num_fight_role[j1][0];
								ani_p[j1][1] = num_fight_role[j1][1];
							}
					}
				else if (k == 0) {
					// On this side only l1 == 1 picks the actor, and every other value picks its
					// target.
					if (l1 == 1) {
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
				// num_frame is used as follows: [2] and [3] are the frame's offset inside image j,
				// and [4] and [5] are its width and height.
				img_frame_set(j, l);
				for (int i2 = 0; i2 < 3; i2++)
					if (ani_p[i2][0] != -1) {
						int j2 = ani_p[i2][0] - num_frame[4] / 2
								+ m;
						int k2 = ani_p[i2][1] - num_frame[5] / 2
								+ k1;
						// The clip keeps only the one frame of the sheet. Drawing the whole image
						// shifted back by the frame offset puts that frame at (j2, k2).
						g.setClip(j2, k2, num_frame[4], num_frame[5]);
						g.drawImage(img_fight[j], j2 - num_frame[2],
								k2 - num_frame[3], 0);
					}

				break;

			case 4:
				// set the pose frame of one or all fighters
				j = ani_script[ani_sc_index++];
				k = ani_script[ani_sc_index++];
				l = ani_script[ani_sc_index++];
				if (!b_at_enemy) {
					if (j == 1) {
						if (k == 0) {
							for (int l2 = 0; l2 < 3; l2++)
								num_fight_role[l2][2] = l;
						} else {
							for (int l2 = 0; l2 < 3; l2++)
								num_fight_enemy[l2][2] = l;
						}
					} else if (k == 0) {
						num_fight_role[active][2] = l;
					} else {
						num_fight_enemy[num_fight_action[active][1]][2] = l;
					}
				} else if (j == 1)
					if (k == 0) {
						for (int i2 = 0; i2 < 3; i2++) {
							num_fight_enemy[i2][2] = l;
						}

					} else {
						for (int j2 = 0; j2 < 3; j2++) {
							num_fight_role[j2][2] = l;
						}
					}
				else if (k == 0) {
					num_fight_enemy[active][2] = l;
				} else {
					num_fight_role[num_fight_action[active][1]][2] = l;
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
					img_frame_set(13 + active, num_fight_role[active][2]);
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
					int j1 = timer % 2 != 0 ? -1 : 1;
					num_fight_enemy[num_fight_action[active][1]][1] += 2 * j1;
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
			byte abyte0[];
			if (index == 0)
				abyte0 = (new byte[] { 5, 4, 0, 0, 1, 4, 0, 0, 2, 4, 0, 0, 3, 4,
						0, 0, 0, 7, 7, 7, 7, 6, 8 });
			else if (index == 1)
				abyte0 = (new byte[] { 4, 0, 0, 1, 4, 0, 0, 2, 4, 0, 0, 3, 4, 0,
						0, 0, 8 });
			else
				abyte0 = (new byte[] { 4, 0, 0, 1, 4, 0, 0, 2, 4, 0, 0, 1, 4, 0,
						0, 0, 8 });
			System.arraycopy(abyte0, 0, ani_script, 0, abyte0.length);
			break;

		case 3:
			byte abyte1[] = (new byte[] { 33, 6, 0, 1, 1, 0, 0, 0, 4, 0, 0, 1,
					1, 6, 0, 1, 2, 0, 0, 0, 1, 6, 0, 1, 3, 0, 0, 0, 1, 6, 0, 1,
					1, 0, 0, 0, 1, 6, 0, 1, 2, 0, 0, 0, 1, 6, 0, 1, 3, 0, 0, 0,
					4, 0, 0, 0, 8 });
			System.arraycopy(abyte1, 0, ani_script, 0, abyte1.length);
			break;

		case 4:
			byte abyte2[] = (new byte[] { 33, 11, 0, 1, 0, 0, -36, 0, 4, 0, 0,
					1, 1, 11, 0, 1, 1, 0, -36, 0, 1, 11, 0, 1, 0, 0, -36, 0, 1,
					11, 0, 1, 1, 0, -36, 0, 1, 11, 0, 1, 2, 0, -36, 0, 1, 11, 0,
					1, 3, 0, -36, 0, 4, 0, 0, 0, 8 });
			System.arraycopy(abyte2, 0, ani_script, 0, abyte2.length);
			break;

		case 5:
		// 5 and 14 play the same script.
		case 14:
			byte abyte3[] = (new byte[] { 33, 3, 0, 0, 0, 0, 0, 0, 4, 0, 0, 1,
					1, 3, 0, 0, 1, 0, 0, 0, 1, 3, 0, 0, 2, 0, 0, 0, 1, 3, 0, 0,
					3, 0, 0, 0, 1, 3, 0, 0, 2, 0, 0, 0, 1, 3, 0, 0, 1, 0, 0, 0,
					1, 3, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 8 });
			System.arraycopy(abyte3, 0, ani_script, 0, abyte3.length);
			break;

		case 6:
			byte abyte4[] = (new byte[] { 33, 6, 1, 1, 0, 0, -32, 0, 4, 0, 0, 1,
					0, 1, 6, 1, 1, 0, 0, -32, 0, 0, 1, 6, 1, 1, 0, 0, -32, 0, 1,
					6, 1, 1, 2, 0, 0, 0, 1, 6, 1, 1, 3, 0, 0, 0, 1, 6, 1, 1, 1,
					0, 0, 0, 1, 6, 1, 1, 2, 0, 0, 0, 1, 6, 1, 1, 3, 0, 0, 0, 1,
					6, 1, 1, 1, 0, 0, 0, 4, 0, 0, 0, 8 });
			System.arraycopy(abyte4, 0, ani_script, 0, abyte4.length);
			break;

		case 7:
			byte abyte5[] = (new byte[] { 33, 11, 1, 1, 0, 0, -36, 0, 4, 0, 0,
					1, 1, 11, 1, 1, 1, 0, -36, 0, 1, 11, 1, 1, 0, 0, -36, 0, 1,
					11, 1, 1, 1, 0, -36, 0, 1, 11, 1, 1, 2, 0, -36, 0, 1, 11, 1,
					1, 3, 0, -36, 0, 4, 0, 0, 0, 4, 1, 1, -1, 4, 1, 1, 0, 4, 1,
					1, -1, 4, 1, 1, 0, 8 });
			System.arraycopy(abyte5, 0, ani_script, 0, abyte5.length);
			break;

		case 8:
			byte abyte6[] = (new byte[] { 33, 2, 0, 0, 0, 0, 0, 0, 4, 0, 0, 1,
					33, 2, 0, 0, 1, 0, 0, 0, 4, 0, 0, 2, 33, 2, 0, 0, 2, 0, 0,
					0, 4, 0, 0, 3, 36, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 1, 2, 0,
					0, 1, 0, 0, 0, 1, 2, 0, 0, 2, 0, 0, 0, 8 });
			System.arraycopy(abyte6, 0, ani_script, 0, abyte6.length);
			break;

		case 9:
			byte abyte7[] = (new byte[] { 33, 5, 0, 1, 0, 0, 0, 0, 4, 0, 0, 1,
					1, 5, 0, 1, 1, 0, 0, 0, 1, 5, 0, 1, 2, 0, 0, 0, 1, 5, 0, 1,
					3, 0, 22, 0, 1, 5, 0, 1, 4, 0, 8, 0, 1, 5, 0, 1, 5, 0, 0, 0,
					1, 5, 0, 1, 6, 0, 0, 0, 1, 5, 0, 1, 5, 0, 0, 0, 1, 5, 0, 1,
					6, 0, 0, 0, 1, 5, 0, 1, 5, 0, 0, 0, 1, 5, 0, 1, 6, 0, 0, 0,
					4, 0, 0, 0, 8 });
			System.arraycopy(abyte7, 0, ani_script, 0, abyte7.length);
			break;

		case 10:
			byte abyte8[] = (new byte[] { 33, 5, 0, 1, 4, 0, -40, 0, 4, 0, 0,
					1, 1, 5, 0, 1, 5, 0, -24, 0, 1, 5, 0, 1, 5, 0, -8, 0, 1, 5,
					0, 1, 6, 0, -8, 0, 1, 5, 0, 1, 5, 0, -8, 0, 1, 5, 0, 1, 6,
					0, -8, 0, 1, 5, 0, 1, 5, 0, -8, 0, 1, 5, 0, 1, 6, 0, -8, 0,
					4, 0, 0, 0, 8 });
			System.arraycopy(abyte8, 0, ani_script, 0, abyte8.length);
			break;

		case 11:
			byte abyte9[] = (new byte[] { 33, 2, 1, 0, 0, 0, 0, 0, 4, 0, 0, 1,
					33, 2, 1, 0, 1, 0, 0, 0, 4, 0, 0, 2, 33, 2, 1, 0, 2, 0, 0,
					0, 4, 0, 0, 3, 36, 0, 0, 0, 1, 2, 1, 0, 0, 0, 0, 0, 1, 2, 1,
					0, 1, 0, 0, 0, 1, 2, 1, 0, 2, 0, 0, 0, 8 });
			System.arraycopy(abyte9, 0, ani_script, 0, abyte9.length);
			break;

		case 12:
			byte abyte10[] = (new byte[] { 33, 5, 1, 1, 4, 0, -40, 0, 4, 0, 0,
					1, 1, 5, 1, 1, 5, 0, -24, 0, 1, 5, 1, 1, 5, 0, -8, 0, 1, 5,
					1, 1, 6, 0, -8, 0, 1, 5, 1, 1, 5, 0, -8, 0, 1, 5, 1, 1, 6,
					0, -8, 0, 1, 5, 1, 1, 5, 0, -8, 0, 1, 5, 1, 1, 6, 0, -8, 0,
					4, 0, 0, 0, 8 });
			System.arraycopy(abyte10, 0, ani_script, 0, abyte10.length);
			break;

		case 13:
			byte abyte11[] = (new byte[] { 33, 4, 0, 1, 0, 0, 0, 0, 4, 0, 0, 1,
					1, 4, 0, 1, 1, 0, 0, 0, 1, 4, 0, 1, 0, 0, 0, 0, 1, 4, 0, 1,
					1, 0, 0, 0, 1, 4, 0, 1, 0, 0, 0, 0, 1, 4, 0, 1, 1, 0, 0, 0,
					1, 4, 0, 1, 2, 0, 3, 0, 1, 4, 0, 1, 3, 0, 3, 0, 1, 4, 0, 1,
					4, 0, 3, 0, 1, 4, 0, 1, 2, 0, 3, 0, 1, 4, 0, 1, 3, 0, 3, 0,
					1, 4, 0, 1, 4, 0, 3, 0, 4, 0, 0, 0, 8 });
			System.arraycopy(abyte11, 0, ani_script, 0, abyte11.length);
			break;

		case 15:
			byte abyte12[] = (new byte[] { 33, 1, 0, 0, 0, 0, -30, 1, 4, 0, 0,
					1, 1, 1, 0, 0, 0, 0, -40, 1, 1, 1, 0, 0, 0, 0, -50, 1, 1, 1,
					0, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 8, 0, 1, 1, 0, 1, 1, 0,
					6, 0, 1, 1, 0, 1, 2, 0, 3, 0, 1, 1, 0, 1, 3, 0, -2, 0, 1, 1,
					0, 1, 4, 0, -10, 0, 1, 1, 0, 1, 5, 0, -12, 0, 4, 0, 0, 0, 8 });
			System.arraycopy(abyte12, 0, ani_script, 0, abyte12.length);
			break;

		case 16:
			byte abyte13[] = (new byte[] { 33, 4, 1, 1, 0, 0, 0, 0, 4, 0, 0, 1,
					1, 4, 1, 1, 1, 0, 0, 0, 1, 4, 1, 1, 0, 0, 0, 0, 1, 4, 1, 1,
					1, 0, 0, 0, 1, 4, 1, 1, 0, 0, 0, 0, 1, 4, 1, 1, 1, 0, 0, 0,
					1, 4, 1, 1, 2, 0, 3, 0, 1, 4, 1, 1, 3, 0, 3, 0, 1, 4, 1, 1,
					4, 0, 3, 0, 1, 4, 1, 1, 2, 0, 3, 0, 1, 4, 1, 1, 3, 0, 3, 0,
					1, 4, 1, 1, 4, 0, 3, 0, 4, 0, 0, 0, 8 });
			System.arraycopy(abyte13, 0, ani_script, 0, abyte13.length);
			break;

		case 17:
			byte abyte14[] = (new byte[] { 33, 1, 0, 0, 0, 0, -30, 1, 4, 0, 0,
					1, 1, 1, 0, 0, 0, 0, -40, 1, 1, 1, 0, 0, 0, 0, -50, 1, 1, 1,
					1, 1, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 8, 0, 1, 1, 1, 1, 1, 0,
					6, 0, 1, 1, 1, 1, 2, 0, 3, 0, 1, 1, 1, 1, 3, 0, -2, 0, 1, 1,
					1, 1, 4, 0, -10, 0, 1, 1, 1, 1, 5, 0, -12, 0, 4, 0, 0, 0, 8 });
			System.arraycopy(abyte14, 0, ani_script, 0, abyte14.length);
			break;

		case 122:
			byte abyte15[] = (new byte[] { 1, 2, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0,
					1, 0, 0, 0, 1, 2, 0, 0, 2, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0, 0,
					1, 2, 0, 0, 1, 0, 0, 0, 1, 2, 0, 0, 2, 0, 0, 0, 8 });
			System.arraycopy(abyte15, 0, ani_script, 0, abyte15.length);
			break;

		// Unknown indices leave the previous script in place.
		default:
			break;
		}
	}
}
