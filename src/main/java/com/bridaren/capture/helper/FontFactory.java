/*
 * Maps font asset paths to Android Typeface objects. getTypeface is the entry point: it falls back
 * to the bold system default for a null or empty name and sends four known paths to lazily cached
 * getters held in static fields. Any other path is loaded afresh on every call. Each cache is
 * filled on first use with the AssetManager passed at that time and is reused afterwards.
 */
package com.bridaren.capture.helper;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontFactory {

    /**
     * Paths are relative to the assets folder, and getTypeface compares them with equals, so a
     * caller's string must match exactly. The fields are not final, so reassigning one changes
     * both what callers pass and what getTypeface matches.
     */
    public static String ROBOTO_CONDENSED_BOLD = "typeface/RobotoCondensed-Bold.ttf";
    public static String ROBOTO_CONDENSED_REG = "typeface/RobotoCondensed-Regular.ttf";
    public static String ROBOTO_REG = "typeface/Roboto-Regular.ttf";
    public static String ROBOTO_MEDIUM = "typeface/Roboto-Medium.ttf";
    public static String ROBOTO_LIGHT = "typeface/packs/Roboto-Thin.ttf";
    public static String ROBOTO_BOLD = "typeface/packs/Roboto-Bold.ttf";
    public static String ROBOTO_MONO_BOLD = "typeface/packs/RobotoMono-Bold.ttf";
    public static String ROBOTO_MONO = "typeface/packs/RobotoMono-Regular.ttf";
    public static String HALIS_BLACK = "typeface/Alex Sample - HalisR-Black.otf";
    public static String HALIS_BOLD = "typeface/Alex Sample - HalisR-Bold.otf";

    public static String KNEWAVE = "typeface/packs/knewave.otf";
    public static String PACIFICO = "typeface/packs/Pacifico.ttf";
    public static String SEASIDE_RESORT = "typeface/packs/Seaside_Resort.ttf";
    public static String BANGER = "typeface/packs/Bangers.ttf";
    public static String CARTER_ONE = "typeface/packs/CarterOne.ttf";
    public static String LUCKIEST_GUY = "typeface/packs/LuckiestGuy.ttf";
    public static String PERMANENT_MARKER = "typeface/packs/PermanentMarker.ttf";

    public static String ABRIL_FATFACE = "typeface/packs/AbrilFatface-Regular.ttf";
    public static String ALFA_SLAB_ONE = "typeface/packs/AlfaSlabOne-Regular.ttf";
    public static String ANTON = "typeface/packs/Anton.ttf";
    public static String ARVO = "typeface/packs/Arvo-Bold.ttf";
    public static String FREDOKA_ONE = "typeface/packs/FredokaOne-Regular.ttf";
    public static String HOLTWOOD_ONE = "typeface/packs/HoltwoodOneSC.ttf";
    public static String LOBSTER_TWO = "typeface/packs/LobsterTwo-Bold.ttf";
    public static String MONOTON = "typeface/packs/Monoton-Regular.ttf";
    public static String ORBITRON_BLACK = "typeface/packs/Orbitron Black.ttf";
    public static String RACING_SANS_ONE = "typeface/packs/RacingSansOne-Regular.ttf";
    public static String ULTRA = "typeface/packs/Ultra.ttf";


private static Typeface _robotoReg = null;
    private static Typeface _robotoMedium = null;
    private static Typeface _halisHeavy = null;
    private static Typeface _halisBold = null;
    private static Typeface _vivid;

    /**
     * Only the generic branch catches load failures: a path that fails there yields DEFAULT_BOLD,
     * while a failure in one of the four cached getters reaches the caller. Fonts in the generic
     * branch are not stored, so repeated calls with ANTON, for example, create a new Typeface each
     * time.
     */
    public static Typeface getTypeface(String font, AssetManager asset) {
        Typeface tf = null;
        if (font == null || font.isEmpty()) {
            tf = Typeface.DEFAULT_BOLD;
        } else if (font.equals(ROBOTO_MEDIUM)) {
            tf = getRobotoMediumFont(asset);
        } else if (font.equals(HALIS_BLACK)) {
            tf = getHalisHeavy(asset);
        } else if (font.equals(HALIS_BOLD)) {
            tf = getHalisBold(asset);
        } else if (font.equals(ROBOTO_REG)) {
            tf = getRobotoReg(asset);
        } else if (!font.isEmpty()) {
            tf = null;
            try {
                tf = Typeface.createFromAsset(asset, font);
            } catch(Exception e) {
                e.printStackTrace();
            }
            if (tf == null) {
                tf = Typeface.DEFAULT_BOLD;
            }
        } else {
            tf = Typeface.DEFAULT_BOLD;
        }

        return tf;
    }


    public static Typeface getRobotoReg(AssetManager asset) {
        // If createFromAsset throws, the field stays null and the next call tries again. Once the
        // field is set, later asset arguments are ignored, and the other cached getters work the
        // same way.
        if (_robotoReg == null) {
            _robotoReg = Typeface.createFromAsset(asset, ROBOTO_REG);
        }
        return _robotoReg;
    }

    public static Typeface getRobotoMediumFont(AssetManager asset) {
        if (_robotoMedium == null) {
            _robotoMedium = Typeface.createFromAsset(asset, ROBOTO_MEDIUM);
        }
        return _robotoMedium;
    }

    /**
     * Loads a fixed path that is not among the constants and that getTypeface cannot reach.
     */
    public static Typeface getSymbol(AssetManager asset) {
        if (_vivid == null) {
            _vivid = Typeface.createFromAsset(asset, "typeface/vivid.ttf");
        }
        return _vivid;
    }

        public static Typeface getHalisHeavy(AssetManager asset) {
            if (_halisHeavy == null) {
                // Passes the loaded face through Typeface.create with BOLD, so the cached Halis
                // face carries the bold style flag on top of the file's own weight. getHalisBold
                // does the same for its file.
                _halisHeavy = Typeface.create(Typeface.createFromAsset(asset, HALIS_BLACK), Typeface.BOLD);
            }
            return _halisHeavy;
    }
        public static Typeface getHalisBold(AssetManager asset) {
            if (_halisBold == null) {
                _halisBold = Typeface.create(Typeface.createFromAsset(asset, HALIS_BOLD), Typeface.BOLD);
            }
            return _halisBold;
    }
}
