package s3;

// Sets a character's head offsets (dxHead, heightCharName) and returns the head image id
// for its current head, state and mount.
public final class CharacterPaint {

	/**
	 * Returns the head image id for c.head and, as a side effect, writes c.dxHead and
	 * c.heightCharName. The id depends only on the head: each head maps to the same id in all
	 * three tables below, and state and mount change only the two offsets. A head with no case of
	 * its own falls to default and gets id 33; this includes gaps such as 32 to 110, negatives and
	 * anything above 214. c.arrItemMounts needs at least five entries, and element 4 and its
	 * template must not be null, since every path reads element 4. The results stay small.
	 * heightCharName runs from 3 down to -12, which head 162 with mount 524 reaches in every
	 * table. dxHead runs from -6 up to 1.
	 */
	static int headImageId(Char c) {
		int idImage = 0;
		c.dxHead = 0;
		c.heightCharName = 0;

		// statusMe 3 is tested before isMoto, so a character in that state uses this table whether
		// or not isMoto is set. This table matches the isMoto table at the end for every head and
		// mount except head 2. Here head 2 gets height 0 and dxHead -3 instead of 2 and -5. An
		// edit to one head here usually has to be repeated there.
		if (c.statusMe == 3) {
			switch (c.head) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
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
			case 29:
			case 30:
			case 31:

			case 111:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
			case 123:
			case 128:
			case 129:
			case 130:
			case 131:
			case 132:
			case 133:
			case 134:
			case 135:
			case 136:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 154:
			case 155:
			case 156:
			case 157:
			case 164:
			case 165:
			case 166:
			case 167:
			case 168:
			case 169:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			case 176:
			case 177:
			case 178:
			case 181:
			case 183:
			case 184:
			case 186:
			case 187:
			case 189:
			case 190:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 206:
			case 207:
			case 208:
			case 209:
			// The labels above share the default block, and heads listed nowhere land here too.
			// The position of the default label does not affect matching. Java rejects a duplicate
			// case label, so giving a listed head its own offsets means removing it from this list
			// first.
			default:
				// The base values are assigned, not added, so the result never depends on what an
				// earlier call left in the fields. The mount step below then adjusts them from
				// these values.
				c.heightCharName = 2;
				c.dxHead = -5;
				idImage = 33;
				// Element 4 of arrItemMounts selects a fixed adjustment applied on top of the
				// head's base values. Ids 443 and 523 keep the base values, which is also the
				// result for any id other than 485 and 524. With the default head, 485 gives
				// height 0 and dxHead -4, and 524 gives height -5 and dxHead -6. The block is
				// copied into every case of this switch and of the isMoto switch, so an edit to it
				// has to reach each copy.
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {
				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}

				break;
			// Head 2 shares image 33 with the default but has its own offsets here, 0 and -3
			// against 2 and -5.
			case 2:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 33;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 11:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 147;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 23:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 427;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 24:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 430;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 25:
				c.heightCharName = 3;
				c.dxHead = -4;
				idImage = 433;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 26:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 436;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 27:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 28:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 442;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 112:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 148;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 113:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 443;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 124:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 1235;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 125:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 1237;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}

				break;
			case 126:
				c.heightCharName = -1;
				c.dxHead = -4;
				idImage = 1255;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 127:
				c.heightCharName = -1;
				c.dxHead = -4;
				idImage = 1257;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 137:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1309;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 138:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1311;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 139:
				c.heightCharName = 2;
				c.dxHead = -5;
				idImage = 1315;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 140:
				c.heightCharName = 3;
				c.dxHead = -4;
				idImage = 1313;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 146:
				c.heightCharName = 1;
				c.dxHead = -3;
				idImage = 1416;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 147:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1418;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 148:
				c.heightCharName = 0;
				c.dxHead = -4;
				idImage = 1422;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			case 149:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1424;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 150:
				c.heightCharName = 0;
				c.dxHead = -4;
				idImage = 1441;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 151:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 152:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 1447;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 153:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1445;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 158:
				c.heightCharName = -2;
				c.dxHead = -3;
				idImage = 1585;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 159:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1589;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 160:
				c.heightCharName = 2;
				c.dxHead = -2;
				idImage = 1587;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 161:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 1595;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 162:
				c.heightCharName = -5;
				c.dxHead = -3;
				idImage = 1597;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 163:
				c.heightCharName = -3;
				c.dxHead = -2;
				idImage = 1604;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 179:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 1978;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 182:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 2006;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 185:
				c.heightCharName = -4;
				c.dxHead = -3;
				idImage = 2129;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 188:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2156;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			case 205:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2451;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 210:
				c.heightCharName = 0;
				c.dxHead = -5;
				idImage = 2519;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 211:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 2521;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 212:
				c.heightCharName = -2;
				c.dxHead = -2;
				idImage = 2523;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 213:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2525;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 214:
				c.heightCharName = 1;
				c.dxHead = -3;
				idImage = 2526;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			}
		} else if (!c.isMoto) {
			// Used when statusMe is not 3 and isMoto is false. Most heads with their own case here
			// have a height 2 lower and a dxHead 2 higher than in the statusMe 3 table; head 23,
			// for example, goes from 1 and -4 to -1 and -2. The exceptions are the default block
			// (height 3 lower, dxHead 2 higher) and head 2 (height 1 lower, same dxHead). Heads
			// 125, 126 and 213 are also exceptions: their height is unchanged, and their dxHead is
			// higher by 1, 2 and 2.
			switch (c.head) {
			case 0:
			case 1:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 30:
			case 128:
			case 141:
			case 143:
			case 154:
			case 156:
			case 164:
			case 165:
			case 166:
			case 167:
			case 171:
			case 173:
			case 174:
			case 175:
			case 176:
			case 177:
			case 178:
			case 181:
			case 183:
			case 184:
			case 186:
			case 187:
			case 189:
			case 190:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 206:
			case 207:
			case 208:
			case 209:
			// This list names fewer heads than the other two tables. Heads left out of it, such as
			// 3 to 8 or 114 to 123, still reach this block through default and get the same
			// values.
			default:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 33;
				// The mount step in this table differs from the other two. Mount 485 leaves the
				// height alone and only adds 1 to dxHead, and mount 524 lowers the height by 5
				// rather than 7. With the default head this gives -1 and -2 for 485 and -6 and -4
				// for 524. The same block is repeated in every case of this switch, so a change
				// has to be made in each of them.
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 2:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 33;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 11:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 147;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 23:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 427;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 24:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 430;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 25:
				c.heightCharName = 1;
				c.dxHead = -2;
				idImage = 433;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 26:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 436;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 27:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 28:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 442;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 112:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 148;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 113:
				c.heightCharName = -3;
				c.dxHead = -1;
				idImage = 443;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 124:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 1235;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 125:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 1237;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}

				break;
			case 126:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 1255;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 127:
				// Head 127 has a height 2 lower here than in the statusMe 3 table. Head 126, which
				// uses the same offsets there, keeps its height here.
				c.heightCharName = -3;
				c.dxHead = -2;
				idImage = 1257;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 137:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 1309;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 138:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 1311;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 139:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1315;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 140:
				c.heightCharName = 1;
				c.dxHead = -2;
				idImage = 1313;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 146:
				c.heightCharName = -1;
				c.dxHead = -1;
				idImage = 1416;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 147:
				c.heightCharName = -4;
				c.dxHead = -2;
				idImage = 1418;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 148:
				c.heightCharName = -2;
				c.dxHead = -2;
				idImage = 1422;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;

			case 149:
				c.heightCharName = -4;
				c.dxHead = -2;
				idImage = 1424;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 150:
				c.heightCharName = -2;
				c.dxHead = -2;
				idImage = 1441;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 151:
				c.heightCharName = -4;
				c.dxHead = -2;
				idImage = 1439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 152:
				c.heightCharName = -1;
				c.dxHead = -2;
				idImage = 1447;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 153:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 1445;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 158:
				c.heightCharName = -4;
				c.dxHead = -1;
				idImage = 1585;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 159:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 1589;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 160:
				// -0 is plain int zero, so head 160 starts from 0 and 0 here. With mount 485 that
				// becomes 0 and 1, and with mount 524 it becomes -5 and -1.
				c.heightCharName = -0;
				c.dxHead = -0;
				idImage = 1587;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 161:
				c.heightCharName = 1;
				c.dxHead = -1;
				idImage = 1595;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 162:
				c.heightCharName = -7;
				c.dxHead = -1;
				idImage = 1597;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 163:
				c.heightCharName = -5;
				c.dxHead = 0;
				idImage = 1604;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 179:
				c.heightCharName = 1;
				c.dxHead = -1;
				idImage = 1978;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 182:
				c.heightCharName = 1;
				c.dxHead = -1;
				idImage = 2006;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 185:
				c.heightCharName = -6;
				c.dxHead = -1;
				idImage = 2129;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 188:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 2156;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;

			case 205:
				c.heightCharName = -2;
				c.dxHead = -1;
				idImage = 2451;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 210:
				c.heightCharName = -2;
				c.dxHead = -3;
				idImage = 2519;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 211:
				c.heightCharName = -3;
				c.dxHead = -1;
				idImage = 2521;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 212:
				c.heightCharName = -4;
				// -0 is int zero, so head 212 starts at dxHead 0 in this table.
				c.dxHead = -0;
				idImage = 2523;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 213:
				// Head 213 keeps height 0 here instead of dropping by 2 like most heads in this
				// table.
				c.heightCharName = 0;
				c.dxHead = -1;
				idImage = 2525;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			case 214:
				c.heightCharName = -1;
				c.dxHead = -1;
				idImage = 2526;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 5;
					c.dxHead--;
				}
				break;
			}
		} else {
			// Used when statusMe is not 3 and isMoto is true. Head for head, including the mount
			// step, this repeats the statusMe 3 table, except that head 2 takes the default's 2
			// and -5.
			switch (c.head) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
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
			case 29:
			case 30:
			case 31:

			case 111:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
			case 123:
			case 128:
			case 129:
			case 130:
			case 131:
			case 132:
			case 133:
			case 134:
			case 135:
			case 136:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 154:
			case 155:
			case 156:
			case 157:
			case 164:
			case 165:
			case 166:
			case 167:
			case 168:
			case 169:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			case 176:
			case 177:
			case 178:
			case 181:
			case 183:
			case 184:
			case 186:
			case 187:
			case 189:
			case 190:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 206:
			case 207:
			case 208:
			case 209:
			default:
				c.heightCharName = 2;
				c.dxHead = -5;
				idImage = 33;
				// This is the same adjustment as in the statusMe 3 table. Mount 485 takes 2 from
				// the height and adds 1 to dxHead, and mount 524 takes 7 from the height and
				// subtracts 1.
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {
				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			// In this table head 2 has the same values and image as the default block. The
			// statusMe 3 table is the only place where head 2 differs from the default.
			case 2:
				c.heightCharName = 2;
				c.dxHead = -5;
				idImage = 33;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 11:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 147;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 23:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 427;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 24:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 430;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 25:
				c.heightCharName = 3;
				c.dxHead = -4;
				idImage = 433;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 26:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 436;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 27:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 28:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 442;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 112:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 148;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 113:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 443;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 124:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 1235;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 125:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 1237;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}

				break;
			case 126:
				c.heightCharName = -1;
				c.dxHead = -4;
				idImage = 1255;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 127:
				c.heightCharName = -1;
				c.dxHead = -4;
				idImage = 1257;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 137:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1309;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 138:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1311;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 139:
				c.heightCharName = 2;
				c.dxHead = -5;
				idImage = 1315;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 140:
				c.heightCharName = 3;
				c.dxHead = -4;
				idImage = 1313;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 146:
				c.heightCharName = 1;
				c.dxHead = -3;
				idImage = 1416;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 147:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1418;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 148:
				c.heightCharName = 0;
				c.dxHead = -4;
				idImage = 1422;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			case 149:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1424;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 150:
				c.heightCharName = 0;
				c.dxHead = -4;
				idImage = 1441;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 151:
				c.heightCharName = -2;
				c.dxHead = -4;
				idImage = 1439;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 152:
				c.heightCharName = 1;
				c.dxHead = -4;
				idImage = 1447;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 153:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1445;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 158:
				c.heightCharName = -2;
				c.dxHead = -3;
				idImage = 1585;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 159:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 1589;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 160:
				c.heightCharName = 2;
				c.dxHead = -2;
				idImage = 1587;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 161:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 1595;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 162:
				c.heightCharName = -5;
				c.dxHead = -3;
				idImage = 1597;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 163:
				c.heightCharName = -3;
				c.dxHead = -2;
				idImage = 1604;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 179:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 1978;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 182:
				c.heightCharName = 3;
				c.dxHead = -3;
				idImage = 2006;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 185:
				c.heightCharName = -4;
				c.dxHead = -3;
				idImage = 2129;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 188:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2156;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			case 205:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2451;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 210:
				c.heightCharName = 0;
				c.dxHead = -5;
				idImage = 2519;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 211:
				c.heightCharName = -1;
				c.dxHead = -3;
				idImage = 2521;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 212:
				c.heightCharName = -2;
				c.dxHead = -2;
				idImage = 2523;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 213:
				c.heightCharName = 0;
				c.dxHead = -3;
				idImage = 2525;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;
			case 214:
				c.heightCharName = 1;
				c.dxHead = -3;
				idImage = 2526;
				if (c.arrItemMounts[4].template.id == 443
						|| c.arrItemMounts[4].template.id == 523) {

				} else if (c.arrItemMounts[4].template.id == 485) {
					c.heightCharName -= 2;
					c.dxHead++;
				} else if (c.arrItemMounts[4].template.id == 524) {
					c.heightCharName -= 7;
					c.dxHead--;
				}
				break;

			}
		}
		// The initial 0 is never returned, because each of the three switches has a default that
		// sets idImage.
		return idImage;
	}
}
