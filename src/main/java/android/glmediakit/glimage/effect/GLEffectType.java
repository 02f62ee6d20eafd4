/*
 * Maps an integer effect id to a newly built BMGroovoFilterSet. Ids 1 to 9 have named constants,
 * 10 to 24 are matched by literal value, and any other id, ID_NONE included, falls through to
 * GroovoFilterDefault, so the factory never returns null. Each call constructs a new instance, so
 * two callers never share filter state.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;

public class GLEffectType {
    /**
     * Zero has no case of its own and reaches the GroovoFilterDefault fallback.
     */
    public static final int ID_NONE = 0;

    public static final int ID_ECHO = 1;

    public static final int ID_ACID_WHIP = 2;

    public static final int ID_SUNDOG = 3;

    public static final int ID_GUMBALL = 4;

    public static final int ID_PAINTING = 5;

    public static final int ID_ZIGZAG = 6;

    public static final int ID_CATHODE = 7;

    public static final int ID_MAGIC = 8;

    public static final int ID_LIMETREE = 9;


    /**
     * Example: 3 returns a GroovoFilterSundog, 20 a GroovoFilterFlashback, and -1 or 25 a
     * GroovoFilterDefault. The context goes straight to the chosen constructor.
     */
    static public BMGroovoFilterSet getEffectSet(Context context, int nEffectType) {
        switch (nEffectType) {
            case ID_ECHO:
                return new GroovoFilterEcho(context);
            case ID_ACID_WHIP:
                return new GroovoFilterAcidWhip(context);
            case ID_SUNDOG:
                return new GroovoFilterSundog(context);
            case ID_GUMBALL:
                return new GroovoFilterGumball(context);
            case ID_PAINTING:
                return new GroovoFilterPainting(context);
            case ID_ZIGZAG:
                return new GroovoFilterZigzag(context);
            case ID_CATHODE:
                return new GroovoFilterCathode(context);
            case ID_MAGIC:
                return new GroovoFilterMagic(context);
            case ID_LIMETREE:
                return new GroovoFilterLimetree(context);
            // From here on ids have no named constant, so callers must pass these literal numbers.
            case 10:
                return new GroovoFilterSnow(context);
            case 11:
                return new GroovoFilterFairyDust(context);
            case 12:
                return new GroovoFilterGlitche(context);
            case 13:
                return new GroovoFilterCRTTV(context);
            case 14:
                return new GroovoFilterAmnesia(context);
            case 15:
                return new GroovoFilterQuake(context);
            case 16:
                return new GroovoFilterDaydream(context);
            case 17:
                return new GroovoFilterBeam(context);
            case 18:
                return new GroovoFilterIllusion(context);
            case 19:
                return new GroovoFilterCascade(context);
            case 20:
                return new GroovoFilterFlashback(context);
            case 21:
                return new GroovoFilterTVFoam(context);
            case 22:
                return new GroovoFilterVibey(context);
            case 23:
                return new GroovoFilterOldVCR(context);
            case 24:
                return new GroovoFilterShook(context);

        }

        return new GroovoFilterDefault(context);
    }

};
