/*
 * Paints the tile map in three static passes: the tile layer, a minimap, and the tile overlays.
 * All three read shared state from TileMap, GameScr and GameCanvas. The two tile passes walk the
 * same visible window of cells, with i as the column and j as the row, and read each cell's flag
 * bits through TileMap.tileTypeAt. Cells with flag 256 are left out of the tile layer and drawn by
 * the overlay pass instead. Animated cells pick their frame from GameCanvas.gameTick, so the
 * output changes from tick to tick.
 */
package s3;

import s3.javax.microedition.lcdui.Image;

/**
 * Tile map painting: the tile layer, the minimap and the tile overlays.
 */
public final class TerrainPaint {

    private TerrainPaint() {}

    /** Draws the visible tiles, with the special cases of each tile set. */
    public static void paintTileLayer(mGraphics g) {
        // The index j * mapWidth + i shows that i runs over columns and j over rows. t is the
        // zero-based row of the tile in the vertical strip imgTile, so a map entry of 0 gives t of
        // -1, an empty cell.
        for (int i = GameScr.cmdy; i < GameScr.cmvy; i++) {
            for (int j = GameScr.cmvx; j < GameScr.cmRowEnd; j++) {
                int t = TileMap.mapData[j * TileMap.mapWidth + i] - 1;

                // Cells with flag 256 are painted by paintTileOverlay instead.
                if ((TileMap.tileTypeAt(i, j) & 256) == 256) {
                    continue;
                }

                // In tile set 4, a flag 64 cell takes its look from the cell above. A few source
                // tiles are remapped to other strip rows, some are left blank, and any other tile
                // is drawn as it is.
                if (TileMap.tileID == 4 && (TileMap.tileTypeAt(i, j) & 64) == 64) {
                    t = TileMap.mapData[(j - 1) * TileMap.mapWidth + i] - 1;
                    if (t == 15) {
                        g.drawRegion(TileMap.imgTile, 0, 17 * TileMap.tileSize, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        continue;
                    }
                    if (t == 5) {
                        g.drawRegion(TileMap.imgTile, 0, 7 * TileMap.tileSize, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        continue;
                    }
                    if (t == 18 || t == 22 || t == 15) {
                        g.drawRegion(TileMap.imgTile, 0, 17 * TileMap.tileSize, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        continue;
                    }
                    if (t == 44 || t == 52 || t == 51) {
                        g.drawRegion(TileMap.imgTile, 0, 56 * TileMap.tileSize, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        continue;
                    }
                    if (t == 24 || t == 23 || t == 20 || t == 21 || t == 19 || t == 12 || t == 13) {
                        continue;
                    }
                    // No continue follows this draw, so t still holds the tile above when the flag
                    // checks at the end of the loop run.
                    if (t != -1) {
                        g.drawRegion(TileMap.imgTile, 0, t * TileMap.tileSize, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                    } else if (t == -1) {
                        continue;
                    }
                }

                // Tile set 1 animates flag 32 cells with four 24-pixel frames, one per tick: tick
                // 6 gives 6 % 4 = 2, source y 48.
                if (TileMap.tileID == 1) {
                    if ((TileMap.tileTypeAt(i, j) & 32) == 32) {
                        g.drawRegion(TileMap.imgAnimTiles, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        continue;
                    }
                    // A flag 64 or 2048 cell under an animated cell takes the same frame, so the
                    // animation continues one row down. Under a flag 4096 cell it gets a fixed
                    // strip region.
                    if ((TileMap.tileTypeAt(i, j) & 64) == 64 || (TileMap.tileTypeAt(i, j) & 2048) == 2048) {
                        if ((TileMap.tileTypeAt(i, j - 1) & 32) == 32) {
                            g.drawRegion(TileMap.imgAnimTiles, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                            continue;
                        }
                        if ((TileMap.tileTypeAt(i, j - 1) & 4096) == 4096) {
                            g.drawRegion(TileMap.imgTile, 0, 504, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                            continue;
                        }
                    }
                }

                // Tile sets 2 and 3 advance their frames every two ticks: tick 5 gives 5 % 8 = 5,
                // shifted right once to frame 2, source y 48.
                if (TileMap.tileID == 2) {
                    if ((TileMap.tileTypeAt(i, j) & 32) == 32) {
                        g.drawRegion(TileMap.imgAnimTiles, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        continue;
                    }
                    // Tile 17 uses the second animation strip with the same timing.
                    if (t == 17) {
                        g.drawRegion(TileMap.imgAnimTilesAlt, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        continue;
                    }
                    if (t == 133) {
                        g.drawRegion(TileMap.imgTile, 0, 132 * TileMap.tileSize, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        continue;
                    }
                    if ((TileMap.tileTypeAt(i, j) & 64) == 64 || (TileMap.tileTypeAt(i, j) & 2048) == 2048) {
                        if ((TileMap.tileTypeAt(i, j - 1) & 32) == 32) {
                            g.drawRegion(TileMap.imgAnimTiles, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                            continue;
                        }
                        if ((TileMap.tileTypeAt(i, j - 1) & 4096) == 4096) {
                            // Picks the strip row from the tile above, or from two rows up when
                            // that tile is 19 or 35. Here the source y is t * 24 rather than t *
                            // tileSize. If the tile two rows up is 40 or more and not 55, its
                            // value is used as the row unchanged.
                            if ((t = TileMap.tileAt(i, j - 1)) == 55) {
                                t = 54;
                            } else if (t == 19 || t == 35) {
                                if ((t = TileMap.tileAt(i, j - 2)) == 55) {
                                    t = 54;
                                } else if (t < 40) {
                                    t = 21;
                                }
                            } else if (t < 40) {
                                t = 21;
                            } else {
                                t = 110;
                            }
                            g.drawRegion(TileMap.imgTile, 0, t * 24, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                            continue;
                        }
                    }
                }

                if (TileMap.tileID == 3) {
                    if ((TileMap.tileTypeAt(i, j) & 32) == 32) {
                        g.drawRegion(TileMap.imgAnimTiles, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        continue;
                    }
                    if (t == 23) {
                        g.drawRegion(TileMap.imgAnimTilesAlt, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        continue;
                    }
                    if ((TileMap.tileTypeAt(i, j) & 64) == 64 || (TileMap.tileTypeAt(i, j) & 2048) == 2048) {
                        if ((TileMap.tileTypeAt(i, j - 1) & 32) == 32) {
                            g.drawRegion(TileMap.imgAnimTiles, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                            continue;
                        }
                        if ((TileMap.tileTypeAt(i, j - 1) & 4096) == 4096) {
                            // Tile set 3 skips past a 25 above to the tile two rows up and maps 45
                            // to 44. The row drawn is t - 1, so a tile above of 30 draws strip row
                            // 29.
                            if ((t = TileMap.tileAt(i, j - 1)) == 25) {
                                t = TileMap.tileAt(i, j - 2);
                            }
                            if (t == 45) {
                                t = 44;
                            }
                            g.drawRegion(TileMap.imgTile, 0, (t - 1) * 24, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                            continue;
                        }
                    }
                }

                // Flag 16 cells are pulled toward the screen point gW23 + gW2 by a factor of
                // (tileSize - 2) / tileSize. With tileSize 24 and an offset of 240, skewX becomes
                // 22 * 240 / 24 + gW2 = 220 + gW2, so the tile lands 20 pixels closer.
                if ((TileMap.tileTypeAt(i, j) & 16) == 16) {
                    TileMap.skewOffset = i * TileMap.tileSize - GameScr.gW23 - GameScr.gW2;
                    TileMap.skewX = ((TileMap.tileSize - 2) * TileMap.skewOffset / TileMap.tileSize) + GameScr.gW2;
                    g.drawRegion(TileMap.imgTile, 0, t * TileMap.tileSize, 24, 24, 0, TileMap.skewX + GameScr.gW23, j * TileMap.tileSize, 0);
                } else if ((TileMap.tileTypeAt(i, j) & 512) == 512) {
                    if (t != -1) {
                        g.drawRegion(TileMap.imgTile, 0, t * TileMap.tileSize, 24, 1, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        g.drawRegion(TileMap.imgTile, 0, t * TileMap.tileSize, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize + 1, 0);
                    }
                } else if (t != -1) {
                    g.drawRegion(TileMap.imgTile, 0, t * TileMap.tileSize, 24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                }
            }
        }
    }

    /** Draws the minimap with mobs, the own character, marked points and party members. */
    public static void paintMiniMap(mGraphics g) {
        // Nothing is drawn on screens 176 pixels wide or narrower.
        if (GameCanvas.screenWidth > 176) {
            Res.resetTrans(g);
            // Later coordinates are relative to the minimap box. The fill is black, and the clip
            // leaves room for the two-pixel border.
            g.translate(TileMap.miniMapX + 1, TileMap.miniMapY + 2);
            g.setColor(0);
            g.fillRect(-2, -2, TileMap.miniMapW + 2, TileMap.miniMapH);
            g.setClip(-2, -2, TileMap.miniMapW + 4, TileMap.miniMapH + 4);

            if (!HudSuppression.off[16]) {
                // Draws two nested rectangles in the two border colours, each one pixel inside the
                // last and two pixels smaller.
                for (int i = 0; i < 2; i++) {
                    g.setColor(TileMap.miniMapBorderColors[i]);
                    g.drawRect(i - 2, i - 2, (TileMap.miniMapW + 2) - (i << 1), TileMap.miniMapH - (i << 1));
                }
            }

            // Narrows the clip to the map area, so markers near the edge are cut off at the
            // border.
            g.setClip(0, 0, TileMap.miniMapW - 2, TileMap.miniMapH - 3);

            // A map image larger than the box is scrolled by the minimap scroll offsets, which
            // then also move every marker drawn below.
            if (mGraphics.getImageWidth(TileMap.imgMiniMap) > TileMap.miniMapW || mGraphics.getImageHeight(TileMap.imgMiniMap) > TileMap.miniMapH) {
                g.translate(-TileMap.miniMapScrollX, -TileMap.miniMapScrollY);
            }

            g.drawImage(TileMap.imgMiniMap, 0, 0, 0);

            int i;
            int j;
            for (i = 0; i < Auto.mobs.size(); i++) {
                Mob m = (Mob) Auto.mobs.elementAt(i);
                // World coordinates are divided by 12 to get minimap pixels, so a mob at x 600
                // sits at pixel 50. The result is clamped to the range miniMapMinX to miniMapMinX
                // + miniMapW, and the same is done for y.
                j = m.x / 12;
                int k = m.y / 12;
                if (j < TileMap.miniMapMinX) {
                    j = TileMap.miniMapMinX;
                }
                if (k < TileMap.miniMapMinY) {
                    k = TileMap.miniMapMinY;
                }
                if (j > TileMap.miniMapMinX + TileMap.miniMapW) {
                    j = TileMap.miniMapMinX + TileMap.miniMapW;
                }
                if (k > TileMap.miniMapMinY + TileMap.miniMapH) {
                    k = TileMap.miniMapMinY + TileMap.miniMapH;
                }
                // Markers blink, showing on 8 of every 10 ticks. Each one is a 5-pixel white
                // square with a 3-pixel centre whose colour depends on levelBoss.
                if (GameCanvas.gameTick % 10 < 8) {
                    g.setColor(16777215);
                    g.fillRect(j - 2, k - 2, 5, 5);
                    g.setColor(m.levelBoss == 1 ? 255 : (m.levelBoss == 2 ? 16711935 : 65535));
                    g.fillRect(j - 1, k - 1, 3, 3);
                }
            }

            // The own character is drawn in red on every tick, without clamping or blinking. i and
            // j are reused here as plain coordinates.
            j = Char.getMyChar().cx / 12;
            i = Char.getMyChar().cy / 12;
            g.setColor(16777215);
            g.fillRect(j - 2, i - 2, 5, 5);
            g.setColor(16711680);
            g.fillRect(j - 1, i - 1, 3, 3);

            if (NSOT_MOB.showPoints) {
                for (i = 0; i < NSOT_MOB.pointX.size(); i++) {
                    // pointX and pointY are read at the same index, so they must have the same
                    // length. The selected point gets the larger white square.
                    j = (Integer) NSOT_MOB.pointX.elementAt(i) / 12;
                    int k = (Integer) NSOT_MOB.pointY.elementAt(i) / 12;
                    if (NSOT_MOB.selectedPoint == i) {
                        g.setColor(16777215);
                        g.fillRect(j - 2, k - 2, 5, 5);
                    }
                    g.setColor(16777215);
                    g.fillRect(j - 1, k - 1, 3, 3);
                }
            }

            for (i = 0; i < GameScr.vParty.size(); i++) {
                Party p = (Party) GameScr.vParty.elementAt(i);
                // The own character is skipped because it already has its own marker. Other party
                // members are clamped and blink like mobs, but in green.
                if (p.character != null && p.character != Char.getMyChar()) {
                    j = p.character.cx / 12;
                    int k = p.character.cy / 12;
                    if (j < TileMap.miniMapMinX) {
                        j = TileMap.miniMapMinX;
                    }
                    if (k < TileMap.miniMapMinY) {
                        k = TileMap.miniMapMinY;
                    }
                    if (j > TileMap.miniMapMinX + TileMap.miniMapW) {
                        j = TileMap.miniMapMinX + TileMap.miniMapW;
                    }
                    if (k > TileMap.miniMapMinY + TileMap.miniMapH) {
                        k = TileMap.miniMapMinY + TileMap.miniMapH;
                    }
                    if (GameCanvas.gameTick % 10 < 8) {
                        g.setColor(16777215);
                        g.fillRect(j - 2, k - 2, 5, 5);
                        g.setColor(65280);
                        g.fillRect(j - 1, k - 1, 3, 3);
                    }
                }
            }

            // Undoes the translations so the touch frame is placed at screen coordinates.
            Res.resetTrans(g);

            // The frame is drawn only on touch screens, and only when HudSuppression.skip returns
            // false for its rectangle.
            if (GameCanvas.isTouch && !HudSuppression.skip(16, g, TileMap.miniMapX - 1, TileMap.miniMapY,
                    mGraphics.getImageWidth(GameScr.imgMiniMapFrame), mGraphics.getImageHeight(GameScr.imgMiniMapFrame))) {
                g.drawImage(GameScr.imgMiniMapFrame, TileMap.miniMapX - 1, TileMap.miniMapY, 0);
            }
        }
    }

    /** Draws the tile overlays and, on touch screens, the extended bottom rows. */
    public static void paintTileOverlay(mGraphics g) {
        // Low graphics mode draws no overlays, including the flag 256 tiles that the tile layer
        // leaves out.
        if (GameCanvas.lowGraphics) {
            return;
        }

        // Caches the tile strip, the map data and the map width for the loops below.
        Image tiles = TileMap.imgTile;
        char[] tileData = TileMap.mapData;
        int mapWidth = TileMap.mapWidth;
        int i;

        // Walks the same window as paintTileLayer, with i as the column and j as the row.
        for (i = GameScr.cmdy; i < GameScr.cmvy; i++) {
            for (int j = GameScr.cmvx; j < GameScr.cmRowEnd; j++) {
                Image overlayImage;
                if (TileMap.tileID == 4) {
                    overlayImage = TileMap.imgOverlayAlt;
                } else {
                    overlayImage = TileMap.imgOverlay;
                }

                if ((TileMap.tileTypeAt(i, j) & 2048) == 2048) {
                    g.drawImage(TileMap.imgEdgeMark, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                }

                // Flag 64 cells get a two-frame overlay that swaps every four ticks: tick 5 gives
                // 5 % 8 = 5, shifted right twice to 1, source y 24. Tile set 4 uses its own
                // overlay image.
                if ((TileMap.tileTypeAt(i, j) & 64) == 64) {
                    g.drawRegion(overlayImage, 0, (GameCanvas.gameTick % 8 >> 2) * 24,
                            24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                }

                // Draws the flag 256 tiles skipped by paintTileLayer. It draws nothing when the
                // image or map data is missing, or when the index falls outside the map array.
                if ((TileMap.tileTypeAt(i, j) & 256) == 256) {
                    if (tiles != null && tileData != null) {
                        int index = j * mapWidth + i;
                        if (index >= 0 && index < tileData.length) {
                            g.drawRegion(tiles, 0, (tileData[index] - 1) * TileMap.tileSize,
                                    24, 24, 0, i * TileMap.tileSize, j * TileMap.tileSize, 0);
                        }
                    }
                }
            }
        }

        // When the view reaches within two rows of the map bottom on a touch screen, each visible
        // column's tile in row mapHeight - 2 is repeated in the four rows below it. With mapHeight
        // 20, row 18 is copied into rows 19 to 22.
        if (TileMap.tileID != 4 && GameCanvas.isTouch && GameCanvas.paintBottomEdge && GameScr.cmRowEnd >= TileMap.mapHeight - 2) {
            for (i = GameScr.cmdy; i < GameScr.cmvy; i++) {
                int j = TileMap.mapHeight - 2;
                // k stays -1, which draws nothing, when there is no map data or the index falls
                // outside it.
                int k = -1;
                if (tileData != null) {
                    int index = j * mapWidth + i;
                    if (index >= 0 && index < tileData.length) {
                        k = tileData[index] - 1;
                    }
                }

                // Animated cells repeat the current four-tick frame in all four rows.
                if ((TileMap.tileTypeAt(i, j) & 32) == 32) {
                    for (int m = 1; m <= 4; m++) {
                        g.drawRegion(TileMap.imgAnimTiles, 0, 24 * (GameCanvas.gameTick % 4),
                                24, 24, 0, i * TileMap.tileSize, (j + m) * TileMap.tileSize, 0);
                    }
                } else {
                    // Map 64 overwrites the shared bottomTile value, which then stays 115 for
                    // later calls too.
                    if (TileMap.mapID == 64) {
                        TileMap.bottomTile = 115;
                    }
                    // Cells flagged 2 or 64 use bottomTile instead of their own tile.
                    if ((TileMap.tileTypeAt(i, j) & 2) == 2 || (TileMap.tileTypeAt(i, j) & 64) == 64) {
                        k = TileMap.bottomTile;
                    }
                    if (k >= 0 && tiles != null) {
                        for (int m = 1; m <= 4; m++) {
                            g.drawRegion(tiles, 0, k * TileMap.tileSize, 24, 24, 0,
                                    i * TileMap.tileSize, (j + m) * TileMap.tileSize, 0);
                        }
                    }
                }
            }
        }
    }
}
