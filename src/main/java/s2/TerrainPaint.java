/*
 * Paints the visible part of the tile map and the mini map through a graphics wrapper, reading all
 * map and camera state from static fields of TileMap, GameScr and GameCanvas. paintTileLayer draws
 * the base tiles over columns from GameScr.cmdy up to cmvy and rows from cmvx up to rowEnd.
 * paintTileOverlay walks the same range to add marker tiles, animated overlay tiles and the
 * flag-256 tiles that paintTileLayer skips, and it may then repeat row height - 2 further
 * downward. paintMiniMap draws a scaled map image with markers for mobs, the player's character,
 * NSOT_MOB points and party members. Animated frames are chosen from GameCanvas.gameTick, so the
 * output changes from tick to tick.
 */
package s2;

import s2.javax.microedition.lcdui.Image;

public final class TerrainPaint {
    private TerrainPaint() {}

    /** Vẽ lớp gạch bản đồ trong vùng nhìn của camera. */
    public static void paintTileLayer(mGraphics g) {
        // Each tile is drawn as a 24x24 region whose source y is its index times TileMap.size, so
        // with size 24 index 7 is read from y 168.
        for (int xx = GameScr.cmdy; xx < GameScr.cmvy; xx++) {
            for (int yy = GameScr.cmvx; yy < GameScr.rowEnd; yy++) {
                // Stored tile values are one-based, so 0 becomes -1 and the generic branches draw
                // nothing for it. The array is row-major, so cell (xx, yy) is at yy * width + xx.
                int idx = TileMap.tiles[yy * TileMap.width + xx] - 1;
                // Tiles with flag 256 are skipped here, and paintTileOverlay draws them from the
                // same array.
                if ((TileMap.tileTypeAt(xx, yy) & 256) == 256) continue;
                // For tileID 4, a flag-64 cell takes its image from the cell directly above. Some
                // indices map to fixed rows: 15, 18 and 22 to row 17, 5 to row 7, and 44, 51 and
                // 52 to row 56. The listed group and empty cells draw nothing, and any other index
                // is drawn as is.
                if (TileMap.tileID == 4 && (TileMap.tileTypeAt(xx, yy) & 64) == 64) {
                    idx = TileMap.tiles[(yy - 1) * TileMap.width + xx] - 1;
                    if (idx == 15) {
                        g.drawRegion(TileMap.imgTile, 0, 17 * TileMap.size, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        continue;
                    } else if (idx == 5) {
                        g.drawRegion(TileMap.imgTile, 0, 7 * TileMap.size, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        continue;
                    } else if (idx == 18 || idx == 22 || idx == 15) {
                        g.drawRegion(TileMap.imgTile, 0, 17 * TileMap.size, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        continue;
                    } else if (idx == 44 || idx == 52 || idx == 51) {
                        g.drawRegion(TileMap.imgTile, 0, 56 * TileMap.size, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        continue;
                    } else if (idx == 24 || idx == 23 || idx == 20 || idx == 21 || idx == 19 || idx == 12 || idx == 13) {
                        continue;
                    } else if (idx != -1) {
                        // There is no continue here, so control falls through to the generic
                        // branches at the end, which use this replaced index again.
                        g.drawRegion(TileMap.imgTile, 0, idx * TileMap.size, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                    } else if (idx == -1) {
                        continue;
                    }
                }
                // For tileID 1, water cells (flag 32) show a four-frame animation that steps every
                // tick: frame gameTick % 4, so tick 6 reads source y 48.
                if (TileMap.tileID == 1) {
                    if ((TileMap.tileTypeAt(xx, yy) & 32) == 32) {
                        g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        continue;
                    } else if ((TileMap.tileTypeAt(xx, yy) & 64) == 64 || (TileMap.tileTypeAt(xx, yy) & 2048) == 2048) {
                        if ((TileMap.tileTypeAt(xx, yy - 1) & 32) == 32) {
                            g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                            continue;
                        } else if ((TileMap.tileTypeAt(xx, yy - 1) & 4096) == 4096) {
                            g.drawRegion(TileMap.imgTile, 0, 504, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                            continue;
                        }
                    }
                }
                if (TileMap.tileID == 2) {
                    if ((TileMap.tileTypeAt(xx, yy) & 32) == 32) {
                        // Here the frame advances every two ticks. gameTick % 8 >> 1 gives
                        // 0,0,1,1,2,2,3,3, so tick 5 gives frame 2 and source y 48.
                        g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        continue;
                    } else if (idx == 17) {
                        g.drawRegion(TileMap.imgWaterFlow, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        continue;
                    } else if (idx == 133) {
                        g.drawRegion(TileMap.imgTile, 0, 132 * TileMap.size, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        continue;
                    } else if ((TileMap.tileTypeAt(xx, yy) & 64) == 64 || (TileMap.tileTypeAt(xx, yy) & 2048) == 2048) {
                        if ((TileMap.tileTypeAt(xx, yy - 1) & 32) == 32) {
                            g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                            continue;
                        } else if ((TileMap.tileTypeAt(xx, yy - 1) & 4096) == 4096) {
                            // The replacement comes from the tile above. A 55 becomes 54. A 19 or
                            // 35 looks one more row up, where 55 becomes 54, anything under 40
                            // becomes 21 and larger values are kept. Any other value under 40
                            // becomes 21, and 40 or more becomes 110. For example, 19 above with
                            // 30 two rows up gives 21.
                            idx = TileMap.tileAt(xx, yy - 1);
                            if (idx == 55) {
                                idx = 54;
                            } else if (idx == 19 || idx == 35) {
                                idx = TileMap.tileAt(xx, yy - 2);
                                if (idx == 55) {
                                    idx = 54;
                                } else if (idx < 40) {
                                    idx = 21;
                                }
                            } else if (idx < 40) {
                                idx = 21;
                            } else {
                                idx = 110;
                            }
                            // Unlike the tileID 3 branch below, the source y here is idx * 24
                            // without subtracting one.
                            g.drawRegion(TileMap.imgTile, 0, idx * 24, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                            continue;
                        }
                    }
                }
                if (TileMap.tileID == 3) {
                    if ((TileMap.tileTypeAt(xx, yy) & 32) == 32) {
                        g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        continue;
                    } else if (idx == 23) {
                        g.drawRegion(TileMap.imgWaterFlow, 0, 24 * (GameCanvas.gameTick % 8 >> 1), 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        continue;
                    } else if ((TileMap.tileTypeAt(xx, yy) & 64) == 64 || (TileMap.tileTypeAt(xx, yy) & 2048) == 2048) {
                        if ((TileMap.tileTypeAt(xx, yy - 1) & 32) == 32) {
                            g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                            continue;
                        } else if ((TileMap.tileTypeAt(xx, yy - 1) & 4096) == 4096) {
                            // Takes the tile above, or the tile two rows up when the one above is
                            // 25. It then maps 45 to 44 and draws row idx - 1, so 45 above gives
                            // source y 43 * 24 = 1032.
                            idx = TileMap.tileAt(xx, yy - 1);
                            if (idx == 25) {
                                idx = TileMap.tileAt(xx, yy - 2);
                            }
                            if (idx == 45) {
                                idx = 44;
                            }
                            g.drawRegion(TileMap.imgTile, 0, (idx - 1) * 24, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                            continue;
                        }
                    }
                }
                // Flag-16 tiles are offset horizontally: their distance from gW23 + gW2 is scaled
                // by (size - 2) / size. With size 24 and xx * 24 - gW23 - gW2 = 240, parallaxX is
                // 220 + gW2, so the tile lands 20 pixels left of its grid position. The
                // intermediate values are stored in the shared fields TileMap.parallaxOffset and
                // parallaxX.
                if ((TileMap.tileTypeAt(xx, yy) & 16) == 16) {
                    TileMap.parallaxOffset = xx * TileMap.size - GameScr.gW23 - GameScr.gW2;
                    TileMap.parallaxX = (TileMap.size - 2) * TileMap.parallaxOffset / TileMap.size + GameScr.gW2;
                    g.drawRegion(TileMap.imgTile, 0, idx * TileMap.size, 24, 24, 0, TileMap.parallaxX + GameScr.gW23, yy * TileMap.size, 0);
                } else if ((TileMap.tileTypeAt(xx, yy) & 512) == 512) {
                    if (idx != -1) {
                        g.drawRegion(TileMap.imgTile, 0, idx * TileMap.size, 24, 1, 0, xx * TileMap.size, yy * TileMap.size, 0);
                        g.drawRegion(TileMap.imgTile, 0, idx * TileMap.size, 24, 24, 0, xx * TileMap.size, yy * TileMap.size + 1, 0);
                    }
                } else if (idx != -1) {
                    // This is the generic case for any non-empty tile not handled above.
                    g.drawRegion(TileMap.imgTile, 0, idx * TileMap.size, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                }
            }
        }
    }

    /** Vẽ bản đồ nhỏ kèm vị trí quái, bản thân và đồng đội. */
    public static void paintMiniMap(mGraphics g) {
        // Screens 176 pixels wide or narrower get no mini map.
        if (GameCanvas.screenWidth <= 176) {
            return;
        }
        Res.resetTrans(g);
        // After this translate, all drawing uses coordinates local to the mini map, with the
        // background filled from (-2, -2).
        g.translate(TileMap.miniMapX + 1, TileMap.miniMapY + 2);
        g.setColor(0);
        g.fillRect(-2, -2, TileMap.miniMapW + 2, TileMap.miniMapH);
        g.setClip(-2, -2, TileMap.miniMapW + 4, TileMap.miniMapH + 4);
        // Two nested outlines, each one pixel inside the previous, use miniMapBorderColors[0] and
        // [1]. HudSuppression.off[16] turns them off.
        if (!HudSuppression.off[16]) {
            for (int z = 0; z < 2; z++) {
                g.setColor(TileMap.miniMapBorderColors[z]);
                g.drawRect(z - 2, z - 2, TileMap.miniMapW + 2 - (z << 1), TileMap.miniMapH - (z << 1));
            }
        }
        // The content clip is tighter than the border clip, so the image and markers cannot paint
        // over the outline.
        g.setClip(0, 0, TileMap.miniMapW - 2, TileMap.miniMapH - 3);
        // The image is scrolled by miniMapScrollX and miniMapScrollY only when it is larger than
        // the box in either dimension; a smaller image stays at the origin.
        if (mGraphics.getImageWidth(TileMap.imgMiniMap) > TileMap.miniMapW || mGraphics.getImageHeight(TileMap.imgMiniMap) > TileMap.miniMapH) {
            g.translate(-TileMap.miniMapScrollX, -TileMap.miniMapScrollY);
        }
        g.drawImage(TileMap.imgMiniMap, 0, 0, 0);
        int mx;
        int my;
        for (int cc = 0; cc < Auto.mobs.size(); cc++) {
            Mob mob = (Mob) Auto.mobs.elementAt(cc);
            // World positions are divided by 12 to get mini map pixels, so a mob at x 600 is
            // plotted at 50. The result is clamped to miniMapMinX..miniMapMinX + miniMapW, and
            // likewise vertically.
            mx = mob.x / 12;
            my = mob.y / 12;
            if (mx < TileMap.miniMapMinX) {
                mx = TileMap.miniMapMinX;
            }
            if (my < TileMap.miniMapMinY) {
                my = TileMap.miniMapMinY;
            }
            if (mx > TileMap.miniMapMinX + TileMap.miniMapW) {
                mx = TileMap.miniMapMinX + TileMap.miniMapW;
            }
            if (my > TileMap.miniMapMinY + TileMap.miniMapH) {
                my = TileMap.miniMapMinY + TileMap.miniMapH;
            }
            // Mob markers blink: they are shown on 8 of every 10 ticks, when gameTick % 10 is 0 to
            // 7.
            if (GameCanvas.gameTick % 10 < 8) {
                g.setColor(16777215);
                g.fillRect(mx - 2, my - 2, 5, 5);
                // The centre colour is 255 for levelBoss 1, 16711935 for levelBoss 2 and 65535 for
                // any other value.
                g.setColor(mob.levelBoss == 1 ? 255 : (mob.levelBoss == 2 ? 16711935 : 65535));
                g.fillRect(mx - 1, my - 1, 3, 3);
            }
        }
        // The player's character is drawn on every tick without clamping, and after the mobs, so
        // it sits above them.
        mx = Char.getMyChar().cx / 12;
        my = Char.getMyChar().cy / 12;
        g.setColor(16777215);
        g.fillRect(mx - 2, my - 2, 5, 5);
        g.setColor(16711680);
        g.fillRect(mx - 1, my - 1, 3, 3);
        // NSOT_MOB points come from parallel Integer vectors pointX and pointY and are not
        // clamped. Only the selectedPoint index gets the 5x5 square behind its 3x3 marker.
        if (NSOT_MOB.showPoints) {
            for (int ll = 0; ll < NSOT_MOB.pointX.size(); ll++) {
                mx = ((Integer) NSOT_MOB.pointX.elementAt(ll)).intValue() / 12;
                my = ((Integer) NSOT_MOB.pointY.elementAt(ll)).intValue() / 12;
                if (NSOT_MOB.selectedPoint == ll) {
                    g.setColor(16777215);
                    g.fillRect(mx - 2, my - 2, 5, 5);
                }
                g.setColor(16777215);
                g.fillRect(mx - 1, my - 1, 3, 3);
            }
        }
        for (int i = 0; i < GameScr.vParty.size(); i++) {
            Party p = (Party) GameScr.vParty.elementAt(i);
            // Party entries with no character, or holding the player's own character, are skipped.
            // The rest use the same clamping and blinking as mobs, with centre colour 65280.
            if (p.character != null && p.character != Char.getMyChar()) {
                mx = p.character.cx / 12;
                my = p.character.cy / 12;
                if (mx < TileMap.miniMapMinX) {
                    mx = TileMap.miniMapMinX;
                }
                if (my < TileMap.miniMapMinY) {
                    my = TileMap.miniMapMinY;
                }
                if (mx > TileMap.miniMapMinX + TileMap.miniMapW) {
                    mx = TileMap.miniMapMinX + TileMap.miniMapW;
                }
                if (my > TileMap.miniMapMinY + TileMap.miniMapH) {
                    my = TileMap.miniMapMinY + TileMap.miniMapH;
                }
                if (GameCanvas.gameTick % 10 < 8) {
                    g.setColor(16777215);
                    g.fillRect(mx - 2, my - 2, 5, 5);
                    g.setColor(65280);
                    g.fillRect(mx - 1, my - 1, 3, 3);
                }
            }
        }
        // The translation is reset so the frame below is placed in screen coordinates.
        Res.resetTrans(g);
        // On touch devices the frame image is drawn at the mini map origin unless
        // HudSuppression.skip, given the frame's rectangle, returns true.
        if (GameCanvas.isTouch && !HudSuppression.skip(16, g, TileMap.miniMapX - 1, TileMap.miniMapY, mGraphics.getImageWidth(GameScr.imgMiniMapFrame), mGraphics.getImageHeight(GameScr.imgMiniMapFrame))) {
            g.drawImage(GameScr.imgMiniMapFrame, TileMap.miniMapX - 1, TileMap.miniMapY, 0);
        }
    }

    /** Vẽ lớp gạch phủ và phần kéo dài mép dưới bản đồ. */
    public static void paintTileOverlay(mGraphics g) {
        // Low graphics mode returns before anything is drawn, including the flag-256 tiles that
        // paintTileLayer skips.
        if (GameCanvas.lowGraphic) {
            return;
        }
        // Map fields are read into locals once, and the null checks on these locals guard the
        // flag-256 and bottom-extension drawing.
        Image mapImage = TileMap.imgTile;
        char[] mapTiles = TileMap.tiles;
        int mapWidth = TileMap.width;
        for (int xx = GameScr.cmdy; xx < GameScr.cmvy; xx++) {
            for (int yy = GameScr.cmvx; yy < GameScr.rowEnd; yy++) {
                // tileID 4 uses an alternate overlay sheet.
                Image outsideImage = TileMap.tileID == 4 ? TileMap.imgTopOverlayAlt : TileMap.imgTopOverlay;
                if ((TileMap.tileTypeAt(xx, yy) & 2048) == 2048) {
                    g.drawImage(TileMap.imgMarker, xx * TileMap.size, yy * TileMap.size, 0);
                }
                if ((TileMap.tileTypeAt(xx, yy) & 64) == 64) {
                    // The overlay has two frames: gameTick % 8 >> 2 is 0 for ticks 0-3 and 1 for
                    // ticks 4-7, so tick 6 reads source y 24.
                    g.drawRegion(outsideImage, 0, (GameCanvas.gameTick % 8 >> 2) * 24, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                }
                if ((TileMap.tileTypeAt(xx, yy) & 256) == 256 && mapImage != null && mapTiles != null) {
                    int mapIndex = yy * mapWidth + xx;
                    // Out-of-range indices are skipped instead of indexing past the array.
                    if (mapIndex >= 0 && mapIndex < mapTiles.length) {
                        g.drawRegion(mapImage, 0, (mapTiles[mapIndex] - 1) * TileMap.size, 24, 24, 0, xx * TileMap.size, yy * TileMap.size, 0);
                    }
                }
            }
        }
        // The bottom extension runs only on touch devices with extendBottom set, outside tileID 4,
        // and once rowEnd reaches height - 2.
        if (TileMap.tileID == 4 || !GameCanvas.isTouch || !GameCanvas.extendBottom || GameScr.rowEnd < TileMap.height - 2) {
            return;
        }
        for (int i = GameScr.cmdy; i < GameScr.cmvy; i++) {
            // Row height - 2 is the source row, and its tile is repeated into the four rows below
            // it, j + 1 to j + 4.
            int j = TileMap.height - 2;
            int topTileIndex = -1;
            if (mapTiles != null) {
                int idx = j * mapWidth + i;
                if (idx >= 0 && idx < mapTiles.length) {
                    topTileIndex = mapTiles[idx] - 1;
                }
            }
            // Water in the source row extends as animated water, using the four-frame cycle that
            // steps every tick.
            if ((TileMap.tileTypeAt(i, j) & 32) == 32) {
                for (int k = 1; k <= 4; k++) {
                    g.drawRegion(TileMap.imgWater, 0, 24 * (GameCanvas.gameTick % 4), 24, 24, 0, i * TileMap.size, (j + k) * TileMap.size, 0);
                }
            } else {
                // For mapID 64 this overwrites TileMap.bottomTile with 115, and the value stays
                // set after this call.
                if (TileMap.mapID == 64) {
                    TileMap.bottomTile = 115;
                }
                // Cells with flag 2 or 64 are extended with bottomTile instead of their own tile.
                if ((TileMap.tileTypeAt(i, j) & 2) == 2 || (TileMap.tileTypeAt(i, j) & 64) == 64) {
                    topTileIndex = TileMap.bottomTile;
                }
                // An empty source tile (index -1) leaves the extension rows undrawn.
                if (topTileIndex >= 0 && mapImage != null) {
                    for (int k = 1; k <= 4; k++) {
                        g.drawRegion(mapImage, 0, topTileIndex * TileMap.size, 24, 24, 0, i * TileMap.size, (j + k) * TileMap.size, 0);
                    }
                }
            }
        }
    }

}
