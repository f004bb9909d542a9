/*
 * Draws the terrain for the visible part of the map and a corner minimap, reading all its state
 * from static fields of TileMap, GameScr and GameCanvas. paintTileLayer paints each visible cell
 * from the one-based tiles array. For each cell it chooses, by tile set (tileID) and type bits,
 * between the plain tile, a substitute, or a frame animated by gameTick. Cells with bit 0x100 are
 * held back for paintTileOverlay, which also adds markers and surface animation and, in touch
 * mode, extends the bottom rows; it is meant to run after paintTileLayer. paintMiniMap draws the
 * map image and blinking position markers at one pixel per 12 world units.
 */
package s1;

import s1.javax.microedition.lcdui.Image;

public final class TerrainPaint {
   private  TerrainPaint() {}

    /** Main tilemap: tiles plus per-tile decals. */
    public static void paintTileLayer(mGraphics g) {
        // j runs over the visible columns and k over the visible rows: j scales the x position, k
        // the y position, and tiles is indexed row-major as k * mapWidth + j.
        for (int j = GameScr.cmdy; j < GameScr.cmvy; j++) {
            for (int k = GameScr.cmvx; k < GameScr.cmvxEnd; k++) {
                // Stored values are one-based, so a stored 0 becomes -1, which the later checks
                // for -1 treat as an empty cell.
                int l2 = TileMap.tiles[k * TileMap.mapWidth + j] - 1;
                // Cells with type bit 0x100 are left out of this pass entirely; paintTileOverlay
                // draws them instead.
                if ((TileMap.tileTypeAtCell(j, k) & 0x100) != 256) {
                    // For tile set 4, a 0x40 cell takes its image from the cell directly above. A
                    // few of those above-tiles are remapped to fixed source rows, and some leave
                    // the cell blank.
                    if (TileMap.tileID == 4 && (TileMap.tileTypeAtCell(j, k) & 0x40) == 64) {
                        // Use the tile from the row above.
                        l2 = TileMap.tiles[(k - 1) * TileMap.mapWidth + j] - 1;
                        if (l2 == 15) {
                            g.drawRegion(TileMap.imgTile, 0, 17 * TileMap.tileSize, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            continue;
                        }
                        if (l2 == 5) {
                            g.drawRegion(TileMap.imgTile, 0, 7 * TileMap.tileSize, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            continue;
                        }
                        if (l2 == 18 || l2 == 22 || l2 == 15) {
                            g.drawRegion(TileMap.imgTile, 0, 17 * TileMap.tileSize, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            continue;
                        }
                        if (l2 == 44 || l2 == 52 || l2 == 51) {
                            g.drawRegion(TileMap.imgTile, 0, 56 * TileMap.tileSize, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            continue;
                        }
                        // These above-tiles leave the cell undrawn.
                        if (l2 == 24 || l2 == 23 || l2 == 20 || l2 == 21 || l2 == 19 || l2 == 12 || l2 == 13) {
                            continue;
                        }
                        // There is no continue here, so after drawing the above-tile, control
                        // reaches the general drawing at the end with l2 still holding that
                        // above-tile index.
                        if (l2 != -1) {
                            g.drawRegion(TileMap.imgTile, 0, l2 * TileMap.tileSize, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                        } else if (l2 == -1) {
                            continue;
                        }
                    }
                    // Tile set 1: water cells (bit 0x20) cycle through four 24 px frames of
                    // imgWater. Source y is 24 * (gameTick % 4), so tick 7 uses frame 3 at y 72.
                    if (TileMap.tileID == 1) {
                        if ((TileMap.tileTypeAtCell(j, k) & 0x20) == 32) {
                            g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            continue;
                        }
                        // A 0x40 or 0x800 cell below water continues the water animation. Below a
                        // 0x1000 cell it draws the fixed source y 504, which is tile 21 at 24 px
                        // per tile.
                        if ((TileMap.tileTypeAtCell(j, k) & 0x40) == 64 || (TileMap.tileTypeAtCell(j, k) & 0x800) == 2048) {
                            if ((TileMap.tileTypeAtCell(j, k - 1) & 0x20) == 32) {
                                g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                                continue;
                            }
                            if ((TileMap.tileTypeAtCell(j, k - 1) & 0x1000) == 4096) {
                                g.drawRegion(TileMap.imgTile, 0, 504, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                                continue;
                            }
                        }
                    }
                    // Tile set 2 animates at half speed: % binds tighter than >>, so the frame is
                    // (gameTick % 8) >> 1 and changes every two ticks; tick 5 gives frame 2 at y
                    // 48.
                    if (TileMap.tileID == 2) {
                        if ((TileMap.tileTypeAtCell(j, k) & 0x20) == 32) {
                            g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            continue;
                        }
                        if (l2 == 17) {
                            g.drawRegion(TileMap.imgAnimTile, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            continue;
                        }
                        // Index 133 is drawn from source row 132 instead of its own row.
                        if (l2 == 133) {
                            g.drawRegion(TileMap.imgTile, 0, 132 * TileMap.tileSize, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            continue;
                        }
                        if ((TileMap.tileTypeAtCell(j, k) & 0x40) == 64 || (TileMap.tileTypeAtCell(j, k) & 0x800) == 2048) {
                            if ((TileMap.tileTypeAtCell(j, k - 1) & 0x20) == 32) {
                                g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                                continue;
                            }
                            // Below a 0x1000 cell the image comes from the raw tileAt value above.
                            // 55 becomes 54; values other than 19 and 35 become 21 if under 40,
                            // else 110. For 19 or 35 it reads two rows up, maps 55 to 54 and
                            // anything under 40 to 21, and keeps larger values. The result is
                            // multiplied by 24 directly, without the minus one applied to tiles
                            // values.
                            if ((TileMap.tileTypeAtCell(j, k - 1) & 0x1000) == 4096) {
                                if ((l2 = TileMap.tileAt(j, k - 1)) == 55) {
                                    l2 = 54;
                                } else if (l2 != 19 && l2 != 35) {
                                    if (l2 < 40) {
                                        l2 = 21;
                                    } else {
                                        l2 = 110;
                                    }
                                } else if ((l2 = TileMap.tileAt(j, k - 2)) == 55) {
                                    l2 = 54;
                                } else if (l2 < 40) {
                                    l2 = 21;
                                }
                                g.drawRegion(TileMap.imgTile, 0, l2 * 24, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                                continue;
                            }
                        }
                    }
                    // Tile set 3 follows the same pattern as set 2, with index 23 as its animated
                    // tile.
                    if (TileMap.tileID == 3) {
                        if ((TileMap.tileTypeAtCell(j, k) & 0x20) == 32) {
                            g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            continue;
                        }
                        if (l2 == 23) {
                            g.drawRegion(TileMap.imgAnimTile, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            continue;
                        }
                        if ((TileMap.tileTypeAtCell(j, k) & 0x40) == 64 || (TileMap.tileTypeAtCell(j, k) & 0x800) == 2048) {
                            if ((TileMap.tileTypeAtCell(j, k - 1) & 0x20) == 32) {
                                g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                                continue;
                            }
                            // An above value of 25 is replaced by the value two rows up, and 45
                            // becomes 44. One is then subtracted before scaling, so 44 draws from
                            // source y 43 * 24 = 1032.
                            if ((TileMap.tileTypeAtCell(j, k - 1) & 0x1000) == 4096) {
                                if ((l2 = TileMap.tileAt(j, k - 1)) == 25) {
                                    l2 = TileMap.tileAt(j, k - 2);
                                }
                                if (l2 == 45) {
                                    l2 = 44;
                                }
                                g.drawRegion(TileMap.imgTile, 0, (l2 - 1) * 24, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                                continue;
                            }
                        }
                    }
                    // Bit 0x10 draws the tile horizontally pulled toward the screen point gW23 +
                    // gW2. The distance from that point is scaled by (tileSize - 2) / tileSize, so
                    // with tileSize 24 a distance of 240 px becomes 220. Both intermediate values
                    // are stored in the shared TileMap fields shiftX and shiftedX.
                    if ((TileMap.tileTypeAtCell(j, k) & 0x10) == 16) {
                        TileMap.shiftX = j * TileMap.tileSize - GameScr.gW23 - GameScr.gW2;
                        TileMap.shiftedX = (TileMap.tileSize - 2) * TileMap.shiftX / TileMap.tileSize + GameScr.gW2;
                        g.drawRegion(TileMap.imgTile, 0, l2 * TileMap.tileSize, 24, 24, 0, TileMap.shiftedX + GameScr.gW23, k * TileMap.tileSize, 0);
                    } else if ((TileMap.tileTypeAtCell(j, k) & 0x200) == 512) {
                        if (l2 != -1) {
                            g.drawRegion(TileMap.imgTile, 0, l2 * TileMap.tileSize, 24, 1, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                            g.drawRegion(TileMap.imgTile, 0, l2 * TileMap.tileSize, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize + 1, 0);
                        }
                    } else if (l2 != -1) {
                        g.drawRegion(TileMap.imgTile, 0, l2 * TileMap.tileSize, 24, 24, 0, j * TileMap.tileSize, k * TileMap.tileSize, 0);
                    }
                }
            }
        }
    }

    /** Minimap. */
    public static void paintMiniMap(mGraphics g) {
        // Screens 176 px wide or narrower get no minimap.
        if (GameCanvas.screenWidth <= 176) {
            return;
        }
        Res.resetTrans(g);
        // Everything below is drawn relative to the minimap's top-left corner, offset one pixel
        // right and two pixels down.
        g.translate(TileMap.miniMapX + 1, TileMap.miniMapY + 2);
        g.setColor(0);
        g.fillRect(-2, -2, TileMap.miniMapW + 2, TileMap.miniMapH);
        g.setClip(-2, -2, TileMap.miniMapW + 4, TileMap.miniMapH + 4);
        // The two border rectangles use miniMapBorderColors in order. With l = 0 the rectangle
        // sits at (-2, -2) and is W + 2 by H; with l = 1 it sits at (-1, -1) and is W by H - 2.
        if (!HudSuppression.off[16]) {
            for (int l = 0; l < 2; l++) {
                g.setColor(TileMap.miniMapBorderColors[l]);
                g.drawRect(l-2, l-2, (TileMap.miniMapW + 2) - (l << 1), TileMap.miniMapH - (l << 1));
            }
        }
        // The inner clip keeps the map image and all markers inside the border.
        g.setClip(0, 0, TileMap.miniMapW - 2, TileMap.miniMapH - 3);
        // When the map image is larger than the box, it is shifted by the scroll offsets, and the
        // markers below are drawn in the same shifted space.
        if (mGraphics.getImageWidth(TileMap.imgMiniMap) > TileMap.miniMapW || mGraphics.getImageHeight(TileMap.imgMiniMap) > TileMap.miniMapH) {
            g.translate(-TileMap.miniMapOffsetX, -TileMap.miniMapOffsetY);
        }
        g.drawImage(TileMap.imgMiniMap, 0, 0, 0);
        int k1;
        for (k1 = 0; k1 < Auto.mobs.size(); k1++) {
            Mob monster = (Mob) Auto.mobs.elementAt(k1);
            // World positions map to minimap pixels by dividing by 12, so a mob at (600, 300)
            // plots at (50, 25). The result is then clamped to the range from miniMapMin to
            // miniMapMin plus the box size.
            int x = monster.x / 12;
            int y = monster.y / 12;
            if (x < TileMap.miniMapMinX) {
                x = TileMap.miniMapMinX;
            }
            if (y < TileMap.miniMapMinY) {
                y = TileMap.miniMapMinY;
            }
            if (x > TileMap.miniMapMinX + TileMap.miniMapW) {
                x = TileMap.miniMapMinX + TileMap.miniMapW;
            }
            if (y > TileMap.miniMapMinY + TileMap.miniMapH) {
                y = TileMap.miniMapMinY + TileMap.miniMapH;
            }
            // Markers blink: they are drawn on 8 of every 10 ticks.
            if (GameCanvas.gameTick % 10 < 8) {
                g.setColor(0xffffff);
                g.fillRect(x-2, y-2, 5, 5);
                // The inner colour depends on levelBoss: 1 gives blue, 2 gives magenta, and
                // anything else gives cyan (0x00FFFF).
                g.setColor(monster.levelBoss == 1 ? 255 : monster.levelBoss == 2 ? 0xff00ff : 65535);
                g.fillRect(x-1, y-1, 3, 3);
            }
        }
        // The player's own marker is red, is not clamped, and is drawn on every tick.
        k1 = Char.getMyChar().cx / 12;
        int l1 = Char.getMyChar().cy / 12;
        g.setColor(0xffffff);
        g.fillRect(k1-2, l1-2, 5, 5);
        g.setColor(0xff0000);
        g.fillRect(k1-1, l1-1, 3, 3);
        // Points come from the parallel vectors pointsX and pointsY, read at the same index. The
        // selected point gets a 5 x 5 white square, the others only 3 x 3.
        if (NSOT_MOB.showPoints) {
            for (int i = 0; i < NSOT_MOB.pointsX.size(); i++) {
                k1 = ((Integer) NSOT_MOB.pointsX.elementAt(i)).intValue() / 12;
                l1 = ((Integer) NSOT_MOB.pointsY.elementAt(i)).intValue() / 12;
                if (NSOT_MOB.selectedPoint == i) {
                    g.setColor(0xffffff);
                    g.fillRect(k1 - 2, l1 - 2, 5, 5);
                }
                g.setColor(0xffffff);
                g.fillRect(k1 - 1, l1 - 1, 3, 3);
            }
        }
        for (int j = 0; j < GameScr.vParty.size(); j++) {
            Party party = (Party) GameScr.vParty.elementAt(j);
            // Party members other than the player are clamped and blink like mobs, with a green
            // centre.
            if (party.character != null && party.character != Char.getMyChar()) {
                k1 = party.character.cx / 12;
                l1 = party.character.cy / 12;
                if (k1 < TileMap.miniMapMinX) {
                    k1 = TileMap.miniMapMinX;
                }
                if (l1 < TileMap.miniMapMinY) {
                    l1 = TileMap.miniMapMinY;
                }
                if (k1 > TileMap.miniMapMinX + TileMap.miniMapW) {
                    k1 = TileMap.miniMapMinX + TileMap.miniMapW;
                }
                if (l1 > TileMap.miniMapMinY + TileMap.miniMapH) {
                    l1 = TileMap.miniMapMinY + TileMap.miniMapH;
                }
                if (GameCanvas.gameTick % 10 < 8) {
                    g.setColor(0xffffff);
                    g.fillRect(k1-2, l1-2, 5, 5);
                    g.setColor(65280);
                    g.fillRect(k1-1, l1-1, 3, 3);
                }
            }
        }
        // Translation is reset so that the touch button is placed in screen coordinates at the
        // map's corner. The button is drawn unless HudSuppression.skip returns true for index 16
        // and that rectangle.
        Res.resetTrans(g);
        if (GameCanvas.isTouch && !HudSuppression.skip(16, g, TileMap.miniMapX - 1, TileMap.miniMapY, mGraphics.getImageWidth(GameScr.imgMiniMapButton), mGraphics.getImageHeight(GameScr.imgMiniMapButton))) {
            g.drawImage(GameScr.imgMiniMapButton, TileMap.miniMapX - 1, TileMap.miniMapY, 0);
        }
    }

    /** Overlay pass drawn over the tile layer, plus the touch-mode extension of the bottom row. */
    public static void paintTileOverlay(mGraphics g) {
        if (GameCanvas.hideOverlay) return;
        // The image and the tile array are copied to locals once. Either may be null, and the
        // 0x100 draw and the bottom extension both check for that.
        Image img = TileMap.imgTile;
        char[] tiles = TileMap.tiles;
        int tileMapW = TileMap.mapWidth;
        int j2, k2;
        for (j2 = GameScr.cmdy; j2 < GameScr.cmvy; j2++) {
            for (k2 = GameScr.cmvx; k2 < GameScr.cmvxEnd; k2++) {
                // Tile set 4 takes its surface frames from imgSurfaceAlt.
                Image tileImg = (TileMap.tileID == 4) ? TileMap.imgSurfaceAlt : TileMap.imgSurface;
                if ((TileMap.tileTypeAtCell(j2, k2) & 0x800) == 2048)
                    g.drawImage(TileMap.imgMarker, j2 * TileMap.tileSize, k2 * TileMap.tileSize, 0);
                // Bit 0x40 overlays a two-frame surface animation: (gameTick % 8) >> 2 is 0 for
                // ticks 0-3 and 1 for ticks 4-7, so source y alternates between 0 and 24.
                if ((TileMap.tileTypeAtCell(j2, k2) & 0x40) == 64) {
                    int cur = GameCanvas.gameTick % 8 >> 2;
                    g.drawRegion(tileImg, 0, 24 * cur, 24, 24, 0, j2 * TileMap.tileSize, k2 * TileMap.tileSize, 0);
                }
                // Bit 0x100 cells, which paintTileLayer left out, are drawn here with the same
                // one-based index after a bounds check on the row-major index.
                if ((TileMap.tileTypeAtCell(j2, k2) & 0x100) == 256 && img != null && tiles != null) {
                    int idx = k2 * tileMapW + j2;
                    if (idx >= 0 && idx < tiles.length) {
                        int l2 = tiles[idx] - 1;
                        g.drawRegion(img, 0, l2 * TileMap.tileSize, 24, 24, 0, j2 * TileMap.tileSize, k2 * TileMap.tileSize, 0);
                    }
                }
            }
        }
        // Touch mode: repeat the second-to-last row four tiles downward.
        if (TileMap.tileID == 4) return;
        // The extension runs only in touch mode with virtualFeet on, and only when the visible
        // rows reach at least the map's second-to-last row.
        if (!GameCanvas.isTouch || !GameCanvas.virtualFeet || GameScr.cmvxEnd < TileMap.mapHeight - 2) return;
        for (j2 = GameScr.cmdy; j2 < GameScr.cmvy; j2++) {
            // b is that second-to-last row. n2 from 1 to 4 paints rows b + 1 to b + 4, which are
            // the map's last row and three rows past the map's end.
            int b = TileMap.mapHeight - 2;
            int idx = b * tileMapW + j2;
            int imk = -1;
            if (tiles != null && idx >= 0 && idx < tiles.length) imk = tiles[idx] - 1;
            if ((TileMap.tileTypeAtCell(j2, b) & 0x20) == 32) {
                for (int n2 = 1; n2 <= 4; n2++)
                    g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, j2 * TileMap.tileSize, (b + n2) * TileMap.tileSize, 0);
            } else {
                // On map 64 feetTile is overwritten with 115, and it keeps that value in TileMap
                // afterwards.
                if (TileMap.mapID == 64) TileMap.feetTile = 115;

                // Bit 0x2 or 0x40 on the source cell replaces its tile with feetTile.
                if ((TileMap.tileTypeAtCell(j2, b) & 0x2) == 2) {
                	imk = TileMap.feetTile;
                }
                if ((TileMap.tileTypeAtCell(j2, b) & 0x40) == 64) imk = TileMap.feetTile;
                // imk stays -1 when the index was out of range or the cell was empty, and then
                // nothing is drawn unless feetTile replaced it.
                if (imk >= 0 && img != null) {
                    for (int n2 = 1; n2 <= 4; n2++)
                        g.drawRegion(img, 0, imk * TileMap.tileSize, 24, 24, 0, j2 * TileMap.tileSize, (b + n2) * TileMap.tileSize, 0);
                }
            }
        }
    }
}
