/*
 * Keeps a fixed registry of color filters, built once in the static initializer, that maps integer
 * ids to Filter records. Each record carries a short label, a long label, an accent color, its id
 * and an optional list of resource path names. getFilters turns a list of product id strings into
 * the filters to offer: the no-filter entry, each group tied to a matched product id, and the
 * default group, gathered in a set and sorted by id. getFilter and noFilter read the registry, and
 * unknown ids fall back to the no-filter entry. Filter can be written to and rebuilt from a
 * Parcel.
 */
package com.bridaren.capture.gl.efx.shade;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class Filters {

    /**
     * Id 0 doubles as the fallback: getFilter returns this entry for any id that has no registry
     * key.
     */
    public static final int NO_FILTER = 0;

    /**
     * Ids are spaced into per-group ranges (1–8, 20–28, 40–48, 60–67, 80–88, 100–107, 110–116,
     * 130–135, 140–145, 150–152). getFilters sorts by id, so these ranges fix the order in which
     * groups appear; the 80s group therefore lists after the 60s group even though it is declared
     * above it.
     */
    public static final int W_1 = 1;
    public static final int W_2 = 2;
    public static final int W_3 = 3;
    public static final int W_4 = 4;
    public static final int W_5 = 5;
    public static final int W_6 = 6;
    public static final int W_7 = 7;
    public static final int W_8 = 8;

    public static final int C_1 = 20;
    public static final int C_2 = 21;
    public static final int C_3 = 22;
    public static final int C_4 = 23;
    public static final int C_5 = 24;
    public static final int C_6 = 25;
    public static final int C_7 = 26;
    public static final int C_8 = 27;
    public static final int C_9 = 28;

    public static final int N_1 = 40;
    public static final int N_2 = 41;
    public static final int N_3 = 42;
    public static final int N_4 = 43;
    public static final int N_5 = 44;
    public static final int N_6 = 45;
    public static final int N_7 = 46;
    public static final int N_8 = 47;
    public static final int N_9 = 48;

    public static final int V_1 = 80;
    public static final int V_2 = 81;
    public static final int V_3 = 82;
    public static final int V_4 = 83;
    public static final int V_5 = 84;
    public static final int V_6 = 85;
    public static final int V_7 = 86;
    public static final int V_8 = 87;
    public static final int V_9 = 88;

    public static final int BW_1 = 60;
    public static final int BW_2 = 61;
    public static final int BW_3 = 62;
    public static final int BW_4 = 63;
    public static final int BW_5 = 64;
    public static final int BW_6 = 65;
    public static final int BW_7 = 66;
    public static final int BW_8 = 67;

    public static final int L_1 = 100;
    public static final int L_2 = 101;
    public static final int L_3 = 102;
    public static final int L_4 = 103;
    public static final int L_5 = 104;
    public static final int L_6 = 105;
    public static final int L_7 = 106;
    public static final int L_8 = 107;

    public static final int F_1 = 110;
    public static final int F_2 = 111;
    public static final int F_3 = 112;
    public static final int F_4 = 113;
    public static final int F_5 = 114;
    public static final int F_6 = 115;
    public static final int F_7 = 116;

    public static final int S_1 = 130;
    public static final int S_2 = 131;
    public static final int S_3 = 132;
    public static final int S_4 = 133;
    public static final int S_5 = 134;
    public static final int S_6 = 135;

    public static final int LK_1 = 140;
    public static final int LK_2 = 141;
    public static final int LK_3 = 142;
    public static final int LK_4 = 143;
    public static final int LK_5 = 144;
    public static final int LK_6 = 145;

    public static final int P_1 = 150;
    public static final int P_2 = 151;
    public static final int P_3 = 152;

    /**
     * Each key must equal the id stored in its Filter, because getFilter looks filters up by key
     * while sorting and parceling use the stored id. The map holds one shared instance per id,
     * which is what lets the LinkedHashSet in getFilters drop duplicates, since Filter does not
     * override equals.
     */
    private static HashMap<Integer, Filter> _hash = new LinkedHashMap<>();
    /**
     * Orders filters by ascending id using subtraction, which cannot overflow for the small
     * non-negative ids registered here. For example, W_1 (1) against C_1 (20) gives -19, so W_1
     * sorts first.
     */
    private static Comparator<Filter> COMPARATOR = new Comparator<Filter>() {
        @Override
        public int compare(Filter lhs, Filter rhs) {
            return lhs._id - rhs._id;
        }
    };

    static {
        // Every filter in a group shares one accent color. Color.parseColor throws
        // IllegalArgumentException on a malformed string, and that would abort initialization of
        // this class.
        _hash.put(NO_FILTER, new Filter("—", "No Filter", Color.parseColor("#455A64"), NO_FILTER ));

        _hash.put(C_1, new Filter("C1", "Cool 1", Color.parseColor("#66d1f9"), C_1));
        _hash.put(C_2, new Filter("C2", "Cool 2", Color.parseColor("#66d1f9"), C_2));
        _hash.put(C_3, new Filter("C3", "Cool 3", Color.parseColor("#66d1f9"), C_3));
        _hash.put(C_4, new Filter("C4", "Cool 4", Color.parseColor("#66d1f9"), C_4));
        _hash.put(C_5, new Filter("C5", "Cool 5", Color.parseColor("#66d1f9"), C_5));
        _hash.put(C_6, new Filter("C6", "Cool 6", Color.parseColor("#66d1f9"), C_6));
        _hash.put(C_7, new Filter("C7", "Cool 7", Color.parseColor("#66d1f9"), C_7));
        _hash.put(C_8, new Filter("C8", "Cool 8", Color.parseColor("#66d1f9"), C_8));
        _hash.put(C_9, new Filter("C9", "Cool 9", Color.parseColor("#66d1f9"), C_9));

        _hash.put(W_1, new Filter("W1", "Warm 1", Color.parseColor("#C6B400"), W_1));
        _hash.put(W_2, new Filter("W2", "Warm 2", Color.parseColor("#C6B400"), W_2));
        _hash.put(W_3, new Filter("W3", "Warm 3", Color.parseColor("#C6B400"), W_3));
        _hash.put(W_4, new Filter("W4", "Warm 4", Color.parseColor("#C6B400"), W_4));
        _hash.put(W_5, new Filter("W5", "Warm 5", Color.parseColor("#C6B400"), W_5));
        _hash.put(W_6, new Filter("W6", "Warm 6", Color.parseColor("#C6B400"), W_6));
        _hash.put(W_7, new Filter("W7", "Warm 7", Color.parseColor("#C6B400"), W_7));
        _hash.put(W_8, new Filter("W8", "Warm 8", Color.parseColor("#C6B400"), W_8));

        _hash.put(N_1, new Filter("N1", "Neutral 1", Color.parseColor("#A7A7A7"), N_1));
        _hash.put(N_2, new Filter("N2", "Neutral 2", Color.parseColor("#A7A7A7"), N_2));
        _hash.put(N_3, new Filter("N3", "Neutral 3", Color.parseColor("#A7A7A7"), N_3));
        _hash.put(N_4, new Filter("N4", "Neutral 4", Color.parseColor("#A7A7A7"), N_4));
        _hash.put(N_5, new Filter("N5", "Neutral 5", Color.parseColor("#A7A7A7"), N_5));
        _hash.put(N_6, new Filter("N6", "Neutral 6", Color.parseColor("#A7A7A7"), N_6));
        _hash.put(N_7, new Filter("N7", "Neutral 7", Color.parseColor("#A7A7A7"), N_7));
        _hash.put(N_8, new Filter("N8", "Neutral 8", Color.parseColor("#A7A7A7"), N_8));
        _hash.put(N_9, new Filter("N9", "Neutral 9", Color.parseColor("#A7A7A7"), N_9));

        _hash.put(BW_1, new Filter("BW1", "Monotone 1", Color.parseColor("#323c3f"), BW_1));
        _hash.put(BW_2, new Filter("BW2", "Monotone 2", Color.parseColor("#323c3f"), BW_2));
        _hash.put(BW_3, new Filter("BW3", "Monotone 3", Color.parseColor("#323c3f"), BW_3));
        _hash.put(BW_4, new Filter("BW4", "Monotone 4", Color.parseColor("#323c3f"), BW_4));
        _hash.put(BW_5, new Filter("BW5", "Monotone 5", Color.parseColor("#323c3f"), BW_5));
        _hash.put(BW_6, new Filter("BW6", "Monotone 6", Color.parseColor("#323c3f"), BW_6));
        _hash.put(BW_7, new Filter("BW7", "Monotone 7", Color.parseColor("#323c3f"), BW_7));
        _hash.put(BW_8, new Filter("BW8", "Monotone 8", Color.parseColor("#323c3f"), BW_8));

        _hash.put(V_1, new Filter("V1", "Vintage 1", Color.parseColor("#67e5b4"), V_1));
        _hash.put(V_2, new Filter("V2", "Vintage 2", Color.parseColor("#67e5b4"), V_2));
        _hash.put(V_3, new Filter("V3", "Vintage 3", Color.parseColor("#67e5b4"), V_3));
        _hash.put(V_4, new Filter("V4", "Vintage 4", Color.parseColor("#67e5b4"), V_4));
        _hash.put(V_5, new Filter("V5", "Vintage 5", Color.parseColor("#67e5b4"), V_5));
        _hash.put(V_6, new Filter("V6", "Vintage 6", Color.parseColor("#67e5b4"), V_6));
        _hash.put(V_7, new Filter("V7", "Vintage 7", Color.parseColor("#67e5b4"), V_7));
        _hash.put(V_8, new Filter("V8", "Vintage 8", Color.parseColor("#67e5b4"), V_8));
        _hash.put(V_9, new Filter("V9", "Vintage 9", Color.parseColor("#67e5b4"), V_9));

        _hash.put(L_1, new Filter("L1", "Lab 1", Color.parseColor("#355f9f"), L_1));
        _hash.put(L_2, new Filter("L2", "Lab 2", Color.parseColor("#355f9f"), L_2));
        _hash.put(L_3, new Filter("L3", "Lab 3", Color.parseColor("#355f9f"), L_3));
        _hash.put(L_4, new Filter("L4", "Lab 4", Color.parseColor("#355f9f"), L_4));
        _hash.put(L_5, new Filter("L5", "Lab 5", Color.parseColor("#355f9f"), L_5));
        _hash.put(L_6, new Filter("L6", "Lab 6", Color.parseColor("#355f9f"), L_6));
        _hash.put(L_7, new Filter("L7", "Lab 7", Color.parseColor("#355f9f"), L_7));
        _hash.put(L_8, new Filter("L8", "Lab 8", Color.parseColor("#355f9f"), L_8));

        _hash.put(F_1, new Filter("F1", "Film 1", Color.parseColor("#a8e567"), F_1));
        _hash.put(F_2, new Filter("F2", "Film 2", Color.parseColor("#a8e567"), F_2));
        _hash.put(F_3, new Filter("F3", "Film 3", Color.parseColor("#a8e567"), F_3));
        _hash.put(F_4, new Filter("F4", "Film 4", Color.parseColor("#a8e567"), F_4));
        _hash.put(F_5, new Filter("F5", "Film 5", Color.parseColor("#a8e567"), F_5));
        _hash.put(F_6, new Filter("F6", "Film 6", Color.parseColor("#a8e567"), F_6));
        _hash.put(F_7, new Filter("F7", "Film 7", Color.parseColor("#a8e567"), F_7));

        _hash.put(S_1, new Filter("S1", "Selective Red", Color.parseColor("#de7f18"), S_1));
        _hash.put(S_2, new Filter("S2", "Selective Green", Color.parseColor("#de7f18"), S_2));
        _hash.put(S_3, new Filter("S3", "Selective Yellow", Color.parseColor("#de7f18"), S_3));
        _hash.put(S_4, new Filter("S4", "Selective Blue", Color.parseColor("#de7f18"), S_4));
        _hash.put(S_5, new Filter("S5", "Selective Red & Blue", Color.parseColor("#de7f18"), S_5));
        _hash.put(S_6, new Filter("S6", "Selective Red & Orange", Color.parseColor("#de7f18"), S_6));

        // Only the LK entries pass resource path names, and the varargs keep both order and
        // repeats, so LK_1 stores four names with "animation2" twice. Every other filter receives
        // an empty array.
        _hash.put(LK_1, new Filter("LK1", "Light Leak 1", Color.parseColor("#7206e1"), LK_1, "animation1", "animation2", "animation3" , "animation2" ));
        _hash.put(LK_2, new Filter("LK2", "Light Leak 2", Color.parseColor("#7206e1"), LK_2,"animation1", "animation2", "animation3"));
        _hash.put(LK_3, new Filter("LK3", "Light Leak 3", Color.parseColor("#7206e1"), LK_3, "animation1", "animation2", "animation3" , "animation2","animation1","animation4", "animation3"));
        _hash.put(LK_4, new Filter("LK4", "Light Leak 4", Color.parseColor("#7206e1"), LK_4, "animation2", "animation1", "animation3", "animation1"));
        _hash.put(LK_5, new Filter("LK5", "Light Leak 5", Color.parseColor("#7206e1"), LK_5, "animation3", "animation2", "animation1","animation2"));
        _hash.put(LK_6, new Filter("LK6", "Light Leak 6", Color.parseColor("#7206e1"), LK_6, "animation1", "animation2", "animation3","animation4"));

        _hash.put(P_1, new Filter("P1", "Promo 1", Color.parseColor("#C62828"), P_1));
        _hash.put(P_2, new Filter("P2", "Promo 2", Color.parseColor("#C62828"), P_2));
        _hash.put(P_3, new Filter("P3", "Promo 3", Color.parseColor("#C62828"), P_3));
    }


    /**
     * Returns the leak pack id only when the filter's id is in LEAK and null otherwise. LK_2 sits
     * in DEFAULT rather than LEAK, so it also gets null. A null filter throws
     * NullPointerException.
     */
    public static String getSKUFromFilter( Filter filter ) {
        if( LEAK.contains( filter.getId() ) ) {
            return "com.bridaren.capture.preset.leak2015";
        }
        return null;
    }

    /**
     * Maps any of the four single-group pack ids to the bundle id. Every other input yields the
     * four-letter string "null", not a null reference, and a null argument throws
     * NullPointerException.
     */
    public static String getBundleSKUfromSKUPack( String skuPack ) {
        if( skuPack.equals( "com.bridaren.capture.preset.warm2015" ) || skuPack.equals( "com.bridaren.capture.preset.cool2015" )
                || skuPack.equals( "com.bridaren.capture.preset.neutral2015" ) || skuPack.equals( "com.bridaren.capture.preset.monotone2015" ) )
            return "com.bridaren.capture.preset.bundlea2015";
        return "null";
    }

    /**
     * Builds the offered filter list from product id strings, and unknown strings add nothing.
     * With an empty list the result is the no-filter entry plus the 16 DEFAULT ids, 17 filters.
     * With only the warm pack id, WARM adds W_2–W_5, W_7 and W_8, and DEFAULT adds W_1 and W_6, so
     * all eight W filters follow the no-filter entry after sorting.
     */
    public static ArrayList<Filter> getFilters(ArrayList<String> productId) {
        Set<Filter> set = new LinkedHashSet<>();
        // Added first so the result is never empty, although the sort would place id 0 first
        // anyway.
        set.add( Filters.getFilter( Filters.NO_FILTER ) );
        ArrayList<ArrayList<Integer>> lists = new ArrayList<>();

        // lists keeps growing across product ids and is walked again after each one. That only
        // re-adds instances the set already holds, so the result depends on which ids match, not
        // on how many times or in what order.
        for (String sku : productId) {
            if (sku.equals( "com.bridaren.capture.preset.warm2015" )) {
                lists.add( WARM );
            }
            else if (sku.equals( "com.bridaren.capture.preset.cool2015" )) {
                lists.add( COOL );
            }
            else if (sku.equals( "com.bridaren.capture.preset.neutral2015" )) {
                lists.add( NEUTRAL );
            }
            else if (sku.equals( "com.bridaren.capture.preset.monotone2015" )) {
                lists.add( MONO );
            }
            else if (sku.equals( "com.bridaren.capture.preset.modern2015" )) {
                lists.add( MODERN );
            }
            else if (sku.equals( "com.bridaren.capture.preset.vintage2015" )) {
                lists.add( VINTAGE );
            }
            else if (sku.equals( "com.bridaren.capture.preset.film2015" )) {
                lists.add( FILM );
            }
            else if (sku.equals( "com.bridaren.capture.preset.selective2015" )) {
                lists.add( SELECTIVE );
            }
            else if (sku.equals( "com.bridaren.capture.preset.leak2015" )) {
                lists.add( LEAK );
            }
            else if (sku.equals( "com.bridaren.capture.preset.bundlea2015" )) {
                lists.add( WARM );
                lists.add( COOL );
                lists.add( NEUTRAL );
                lists.add( MONO );
            }
            else if( sku.equals( "com.bridaren.capture.preset.promo1" ) )
            {
                lists.add( PROMO_1 );
            }

            // Each id goes through getFilter, so an id missing from the registry would become the
            // shared no-filter instance and collapse into the existing entry.
            for (ArrayList<Integer> list : lists) {
                if( list == null )
                    continue;

                for (Integer filter : list) {
                    set.add( Filters.getFilter( filter ) );
                }
            }
        }

        /*
            default unlocked effects
         */
        for (Integer filter : DEFAULT) {
            // DEFAULT overlaps some groups (N_9, V_8 and F_1 also appear in NEUTRAL, VINTAGE and
            // FILM), and the set keeps one copy of each.
            set.add( Filters.getFilter( filter ) );
        }

        // Sorting by id makes the final order independent of the order in which product ids and
        // groups were added.
        ArrayList<Filter> filters = new ArrayList<>( set );
        Collections.sort( filters, COMPARATOR );

        return filters;
    }

    /**
     * These fields are initialized after the static block because of their textual position; the
     * block does not read them, and the methods that do can only run once class initialization has
     * finished.
     */
    private static ArrayList<Integer> DEFAULT = new ArrayList<>(Arrays.asList(
            W_1, W_6,
            C_2, C_5,
            N_1, N_3, N_9,
            BW_1, BW_3, BW_8,
            V_3, V_8,
            F_1,
            S_1, S_6,
            LK_2
    ));

    /**
     * Each group list holds the members that are not already in DEFAULT; for instance, WARM leaves
     * out W_1 and W_6. These lists are shared, mutable and added by reference into getFilters'
     * local list.
     */
    private static ArrayList<Integer> WARM = new ArrayList<>(Arrays.asList(
            W_2, W_3, W_4, W_5, W_7, W_8
    ));

    private static ArrayList<Integer> COOL = new ArrayList<>(Arrays.asList(
            C_1, C_3, C_4, C_6, C_7, C_8, C_9
    ));

    private static ArrayList<Integer> NEUTRAL = new ArrayList<>(Arrays.asList(
            N_2, N_4, N_5, N_6, N_7, N_8, N_9
    ));

    private static ArrayList<Integer> MONO = new ArrayList<>(Arrays.asList(
            BW_2, BW_4, BW_5, BW_6, BW_7
    ));

    private static ArrayList<Integer> VINTAGE = new ArrayList<>(Arrays.asList(
            V_1, V_2, V_4, V_5, V_6, V_7, V_8, V_9
    ));

    private static ArrayList<Integer> MODERN = new ArrayList<>(Arrays.asList(
            L_1, L_2, L_3, L_4, L_5, L_6, L_7, L_8
    ));

    private static ArrayList<Integer> FILM = new ArrayList<>(Arrays.asList(
            F_1, F_2, F_3, F_4, F_5, F_6, F_7
    ));

    private static ArrayList<Integer> SELECTIVE = new ArrayList<>(Arrays.asList(
            S_2, S_3, S_4, S_5
    ));

    /**
     * Also drives getSKUFromFilter, so LK_2, the one LK id not listed here, maps to no product id.
     */
    private static ArrayList<Integer> LEAK = new ArrayList<>(Arrays.asList(
            LK_1, LK_3, LK_4, LK_5, LK_6
    ));

    private static ArrayList<Integer> PROMO_1 = new ArrayList<>(Arrays.asList(
            P_1, P_2, P_3
    ));


    /**
     * Returns the shared registry instance for id 0.
     */
    public static Filter noFilter() {
        return _hash.get( NO_FILTER );
    }

    /**
     * Returns the registered instance for i, or the no-filter entry when i has no key. For
     * example, getFilter(9) gives "No Filter" because the W ids stop at 8 and the C ids start at
     * 20.
     */
    public static Filter getFilter(int i) {
        Filter filter;
        if (_hash.containsKey( i )) {
            filter = _hash.get( i );
        }
        else {
            filter = _hash.get( NO_FILTER );
        }

        return filter;
    }


    /**
     * Holds one filter's labels, accent color, id and resource path names, and is Parcelable so it
     * can travel inside a Bundle or Intent.
     */
    public static class Filter implements Parcelable {

        /**
         * Id -1 has no registry key, so getFilter can never return an instance built by this
         * constructor.
         */
        public Filter() {
            _name = "-";
            _fullName = "--";
            _color = Color.BLACK;
            _id = -1;
            _resPaths = new String[]{};
        }

        /**
         * The resPaths array is stored as given. With no trailing arguments Java passes an empty
         * array, so getResPaths returns an empty array rather than null.
         */
        public Filter(String name, String fullName, int color, int id, String... resPaths) {
            _name = name;
            _fullName = fullName;
            _color = color;
            _id = id;
            _resPaths = resPaths;
        }

        /**
         * Package-private so the outer comparator can read _id directly.
         */
        String _name;
        String _fullName;
        int _color;
        int _id;
        String[] _resPaths;

        public String getName() {
            return _name;
        }

        public String getFullName() {
            return _fullName;
        }

        public int getColor() {
            return _color;
        }

        /**
         * Blends the accent color 70% toward white. For "#455A64", red 69 becomes (69 × 0.3 / 255
         * + 0.7) × 255 ≈ 199.2, which truncates to 199, and the alpha is kept.
         */
        public int getBgColor() {
            return lighter( _color , 0.7f );
        }

        /**
         * Computes c × (1 − factor) + 255 × factor for each channel and truncates the result. A
         * factor of 0 leaves the color unchanged, 1 gives white, and any value from 0 to 1 keeps
         * every channel within 0–255.
         */
        private static int lighter(int color, float factor) {
            int r = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
            int g = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
            int b = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
            return Color.argb(Color.alpha(color), r, g, b);
        }

        public int getId() {
            return _id;
        }

        /**
         * Fixed greys that are the same for every filter, whatever its accent color.
         */
        public int getDisabledColor() {
            return Color.argb( 0xa0, 180, 180, 180 );
        }
        public int getDisabledBgColor() {
            return Color.argb( 0xff, 96, 96, 96);
        }

        /**
         * Returns the stored array itself, so a caller that modifies the array changes this
         * Filter.
         */
        public String[] getResPaths() {
            return _resPaths;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the read order in the Parcel constructor field for
         * field, or the fields are read back shifted.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString( _name );
            dest.writeString( _fullName );
            dest.writeInt( _color );
            dest.writeInt( _id );
            dest.writeStringArray( _resPaths );
        }

        /**
         * Reads the fields back in the same order writeToParcel wrote them.
         */
        private Filter (Parcel in ) {
            _name = in.readString();
            _fullName = in.readString();
            _color = in.readInt();
            _id = in.readInt();
            _resPaths = in.createStringArray();
        }

        /**
         * The static CREATOR field is the one Parcel uses to rebuild Filter instances and arrays
         * of them.
         */
        public static final Creator<Filter> CREATOR = new Creator<Filter>() {
            @Override
            public Filter createFromParcel(Parcel in) {
                return new Filter(in);
            }

            @Override
            public Filter[] newArray(int size) {
                return new Filter[size];
            }
        };
    }
}
