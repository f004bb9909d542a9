package s3;

public final class CharacterPaint {

    // Picks the body image for a character from its body type, its status and its mount item,
    // and sets the head and body offsets to match.
    static int bodyImageId(Char character) {
        // Both offsets start at zero on every call, so a mount id that matches none of the four
        // checked ids leaves them at 0 rather than at whatever an earlier call set. Every path
        // then assigns at most one pair and returns.
        character.dyHead = 0;
        character.dxBody = 0;
        // statusMe is tested before isMoto, so a status of 3 uses this table whether or not isMoto
        // is set. This table holds the same values as the isMoto table below, so a change to one
        // has to be copied into the other or the two will draw the same character differently.
        if (character.statusMe == 3) {
            // Each case sets the offsets from the mount and then returns the body image id. The
            // default case catches every body value not listed, so the method always returns.
            switch (character.body) {
                case 1:
                    // arrItemMounts[4] and its template are read in every branch before any
                    // return. The array must hold at least five entries and neither that element
                    // nor its template may be null, or the method throws before it returns an
                    // image. Only the template id is compared.
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -6;
                    }
                    // This case and the default case pass the same arguments to
                    // GarmentAssets.imageId, so they differ only in the offsets they set. For
                    // example, mount 485 gives dyHead -1 here but 0 in the default case.
                    return GarmentAssets.imageId(character, 2, character.body, 9, 13);
                case 3:
                    // In this table ids 443 and 523 set the same pair within each case. For body 3
                    // both give dyHead 4 and dxBody -4. Editing one id without the other makes the
                    // two drift apart.
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 45);
                case 5:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 73);
                case 7:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 101);
                case 10:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    // Some bodies return a fixed id instead of calling GarmentAssets.imageId, so
                    // nothing else about the character affects their image. This table uses 137
                    // for body 10.
                    return 137;
                case 18:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 365);
                case 20:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 391);
                case 22:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 417);
                case 29:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -11;
                        character.dxBody = -6;
                    }
                    // Worked example: with statusMe 3, body 29 and mount 524, the result is dyHead
                    // -11, dxBody -6 and imageId(character, 2, 29, 9, 472).
                    return GarmentAssets.imageId(character, 2, character.body, 9, 472);
                case 32:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -11;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 506);
                case 34:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    // Body 34 returns a fixed id here, but body 36 just below still goes through
                    // GarmentAssets.imageId.
                    return 531;
                case 36:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 559);
                case 38:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 798);
                case 42:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 970);
                case 94:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -12;
                        character.dxBody = -7;
                    }
                    return 1142;
                case 141:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 1348);
                // Body 154 has the largest upward head shift in this table, dyHead -15 with mount
                // 524. It is also the only case in this table whose image call passes 14 where the
                // others pass 9.
                case 154:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -8;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -15;
                        character.dxBody = -3;
                    }
                    // The fourth argument is 14 here and 9 in every other delegating case of this
                    // table.
                    return GarmentAssets.imageId(character, 2, character.body, 14, 1487);
                case 156:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 1507);
                case 157:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1812;
                case 173:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1838;
                case 180:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1959;
                case 183:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1987;
                // Bodies 186 and 189 share every offset in this table but return different fixed
                // ids, 2117 and 2144.
                case 186:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -14;
                        character.dxBody = -5;
                    }
                    return 2117;
                case 189:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -14;
                        character.dxBody = -5;
                    }
                    return 2144;
                // Bodies 197, 199 and 206 share the same four offset pairs and differ only in the
                // fixed id they return: 2342, 2373 and 2459.
                case 197:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2342;
                case 199:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2373;
                case 206:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2459;
                // Any body value without its own case lands here, including values the tables were
                // never written for. Such a body gets the offsets below and the same image call as
                // body 1.
                default:
                    // The default offsets are 3/-3 for mounts 443 and 523, 0/-4 for 485 and -7/-6
                    // for 524. A mount id outside these four keeps 0/0.
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -7;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 13);
            }
        } else if (!character.isMoto) {
            // This path is taken only when statusMe is not 3 and isMoto is false. Its offsets are
            // mostly smaller than in the other two tables, and its delegating cases pass 5 where
            // the other tables pass 9.
            switch (character.body) {
                case 1:
                    // Ids 443 and 523 again set identical pairs within each case of this table.
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        // For body 1 mount 485 leaves both offsets at 0. The result is the same as
                        // having a mount id that is not checked at all.
                        character.dyHead = 0;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 9);
                case 3:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -3;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 41);
                case 5:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 70);
                case 7:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 97);
                case 10:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return 133;
                case 18:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 369);
                case 20:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 395);
                case 22:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 421);
                // Worked example: with statusMe not 3, isMoto false, body 29 and mount 524, the
                // result is dyHead -6, dxBody -2 and imageId(character, 2, 29, 5, 468).
                case 29:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 468);
                case 32:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 502);
                case 34:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    // Here body 34 returns 540, while the other two tables return 531 for the same
                    // body. Fixed ids are not shared across tables.
                    return 540;
                case 36:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 555);
                case 38:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 794);
                case 42:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 966);
                case 94:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return 1139;
                // Body 141 is the only case in this table whose image call passes 4 instead of 5.
                case 141:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -7;
                        character.dxBody = -1;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 4, 1343);
                // Mount 485 shifts the body right for body 154 (dxBody 1), and body 156 below does
                // the same with dxBody 2. Every other entry in the other two tables has dxBody of
                // 0 or below.
                case 154:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = 1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -3;
                        character.dxBody = -1;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 1479);
                case 156:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = 2;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 1502);
                case 157:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return 1808;
                case 173:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return 1834;
                case 180:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return 1955;
                case 183:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    }
                    return 1983;
                // Bodies 186 and 189 set the same offsets in this table and both return 2135.
                case 186:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -2;
                    }
                    return 2135;
                case 189:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -2;
                    }
                    return 2135;
                case 197:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -1;
                    }
                    return 2337;
                case 199:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -1;
                    }
                    return 2363;
                // Body 206 differs from 197 and 199 only for mount 524, with dyHead -9 instead of
                // -5, and in its returned id.
                case 206:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -1;
                    }
                    return 2456;
                // This fallback uses the same offsets and image call as body 1 in this table. An
                // unlisted body therefore draws like body 1 here, not like the status-3 fallback.
                default:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 2;
                        character.dxBody = -1;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -5;
                        character.dxBody = -2;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 5, 9);
            }
        } else {
            // This path runs when statusMe is not 3 and isMoto is true. Every case here repeats
            // the status-3 table value for value, including the fixed ids.
            switch (character.body) {
                case 1:
                    // As in the status-3 table, body 1 here is the only case that assigns both
                    // offsets twice inside a single mount branch.
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 13);
                case 3:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 45);
                case 5:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 73);
                case 7:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 101);
                case 10:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return 137;
                case 18:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 365);
                case 20:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 391);
                case 22:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 417);
                case 29:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -11;
                        character.dxBody = -6;
                    }
                    // Worked example: with isMoto true, statusMe not 3, body 29 and mount 485, the
                    // result is dyHead -3, dxBody -3 and imageId(character, 2, 29, 9, 472).
                    return GarmentAssets.imageId(character, 2, character.body, 9, 472);
                case 32:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -11;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 506);
                case 34:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 531;
                case 36:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 559);
                case 38:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 798);
                case 42:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 970);
                case 94:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -12;
                        character.dxBody = -7;
                    }
                    return 1142;
                case 141:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -9;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 1348);
                // Body 154 again passes 14 to the image call and takes the largest head shift,
                // dyHead -15 for mount 524. This matches the status-3 table.
                case 154:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -8;
                        character.dxBody = 0;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -15;
                        character.dxBody = -3;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 14, 1487);
                case 156:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 1;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -4;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -7;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 1507);
                case 157:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1812;
                case 173:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1838;
                case 180:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1959;
                case 183:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 4;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -8;
                        character.dxBody = -7;
                    }
                    return 1987;
                case 186:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -14;
                        character.dxBody = -5;
                    }
                    return 2117;
                case 189:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -3;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -6;
                        character.dxBody = -2;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -14;
                        character.dxBody = -5;
                    }
                    return 2144;
                case 197:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2342;
                case 199:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2373;
                case 206:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = -1;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = -5;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -10;
                        character.dxBody = -6;
                    }
                    return 2459;
                // Unlisted bodies fall back to the same offsets and image call as the status-3
                // fallback: 3/-3, 0/-4 and -7/-6 for the checked mounts, and 0/0 otherwise.
                default:
                    if (character.arrItemMounts[4].template.id == 443) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 523) {
                        character.dyHead = 3;
                        character.dxBody = -3;
                    } else if (character.arrItemMounts[4].template.id == 485) {
                        character.dyHead = 0;
                        character.dxBody = -4;
                    } else if (character.arrItemMounts[4].template.id == 524) {
                        character.dyHead = -7;
                        character.dxBody = -6;
                    }
                    return GarmentAssets.imageId(character, 2, character.body, 9, 13);
            }
        }
    }
}
