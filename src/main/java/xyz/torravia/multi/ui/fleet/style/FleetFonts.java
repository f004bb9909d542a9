package xyz.torravia.multi.ui.fleet.style;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import xyz.torravia.multi.ui.InstanceFonts;
import xyz.torravia.multi.ui.InstanceFonts.Weight;

/**
 * The fleet UI's type scale: named roles over the Roboto and JetBrains Mono faces of an
 * {@link InstanceFonts}, which owns and disposes them. Sizes are logical pixels. Roles with the
 * same face, weight and size share one font. The no-argument form leaves every role null, and
 * the text cache then estimates widths.
 */
public final class FleetFonts {
    // ---- titles ----
    public final BitmapFont pageTitle;
    public final BitmapFont dialogTitle;
    public final BitmapFont heroName;
    public final BitmapFont brandTitle;
    public final BitmapFont stepTitle;
    public final BitmapFont secTitle;
    public final BitmapFont cardTitle;
    public final BitmapFont groupTitle;
    public final BitmapFont sectionTitle;
    // ---- body text ----
    public final BitmapFont body14;
    public final BitmapFont bodyRegular;
    public final BitmapFont bodyMedium;
    public final BitmapFont bodySemiBold;
    public final BitmapFont smallRegular;
    public final BitmapFont smallMedium;
    public final BitmapFont smallSemiBold;
    public final BitmapFont microRegular;
    public final BitmapFont microMedium;
    // ---- labels, tabs and tags ----
    public final BitmapFont labelUpper;
    public final BitmapFont chipUpper;
    public final BitmapFont tableHead;
    public final BitmapFont tabLabel;
    public final BitmapFont umdName;
    public final BitmapFont sidePool;
    public final BitmapFont monTag;
    // ---- monospace ----
    public final BitmapFont mono10;
    public final BitmapFont mono11;
    public final BitmapFont mono12;
    public final BitmapFont monoNum14;
    public final BitmapFont monoKpi16;
    public final BitmapFont monoCode20;
    public final BitmapFont avCodeSm;
    public final BitmapFont avCode;
    public final BitmapFont avCodeLg;

    /** Every role null: for canvases that only measure. */
    public FleetFonts() {
        this(null);
    }

    public FleetFonts(InstanceFonts f) {
        // A role's font is picked by face, weight and size alone, so roles with equal triples get
        // the same shared object.
        pageTitle = sans(f, Weight.BOLD, 20);
        dialogTitle = sans(f, Weight.BOLD, 17);
        heroName = sans(f, Weight.BOLD, 16);
        brandTitle = sans(f, Weight.BOLD, 15);
        stepTitle = sans(f, Weight.SEMIBOLD, 15);
        // stepTitle and secTitle ask for the same face, weight and size, so they share one font;
        // changing its state through one role changes the other.
        secTitle = sans(f, Weight.SEMIBOLD, 15);
        cardTitle = sans(f, Weight.SEMIBOLD, 14);
        groupTitle = sans(f, Weight.SEMIBOLD, 14);
        sectionTitle = sans(f, Weight.SEMIBOLD, 11);

        body14 = sans(f, Weight.REGULAR, 14);
        bodyRegular = sans(f, Weight.REGULAR, 13);
        // Medium and semibold roles both map to Roboto Medium (see InstanceFonts.Weight).
        bodyMedium = sans(f, Weight.SEMIBOLD, 13);
        bodySemiBold = sans(f, Weight.SEMIBOLD, 13);
        smallRegular = sans(f, Weight.REGULAR, 12);
        smallMedium = sans(f, Weight.SEMIBOLD, 12);
        smallSemiBold = sans(f, Weight.SEMIBOLD, 12);
        microRegular = sans(f, Weight.REGULAR, 11);
        microMedium = sans(f, Weight.SEMIBOLD, 11);

        labelUpper = sans(f, Weight.SEMIBOLD, 10);
        chipUpper = sans(f, Weight.BOLD, 10);
        // tableHead shares the semibold 11 font with sectionTitle and microMedium.
        tableHead = sans(f, Weight.SEMIBOLD, 11);
        tabLabel = sans(f, Weight.SEMIBOLD, 13);
        umdName = sans(f, Weight.SEMIBOLD, 13);
        sidePool = sans(f, Weight.BOLD, 12);
        monTag = sans(f, Weight.BOLD, 10);

        mono10 = mono(f, Weight.REGULAR, 10);
        mono11 = mono(f, Weight.REGULAR, 11);
        mono12 = mono(f, Weight.REGULAR, 12);
        monoNum14 = mono(f, Weight.SEMIBOLD, 14);
        monoKpi16 = mono(f, Weight.SEMIBOLD, 16);
        monoCode20 = mono(f, Weight.SEMIBOLD, 20);
        avCodeSm = mono(f, Weight.SEMIBOLD, 9);
        avCode = mono(f, Weight.SEMIBOLD, 11);
        // avCodeLg asks for mono semibold 14, the same font as monoNum14.
        avCodeLg = mono(f, Weight.SEMIBOLD, 14);
    }

    private static BitmapFont sans(InstanceFonts f, Weight w, int px) {
        // A null InstanceFonts yields a null role instead of a font, which is what the
        // measuring-only form relies on.
        return f == null ? null : f.font(w, px);
    }

    private static BitmapFont mono(InstanceFonts f, Weight w, int px) {
        return f == null ? null : f.mono(w, px);
    }
}
