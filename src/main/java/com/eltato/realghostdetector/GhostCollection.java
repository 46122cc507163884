/*
 * Keeps the static list of scanned ghosts, stores it through PrefsWrapper key-value pairs, and
 * defines each ghost's randomly generated profile. When built, a ScannedGhost draws its age, sex,
 * year of death, height, weight, a fact limit, a mirrored 16×16 print and a voice frequency
 * modifier. addGhostFact then grows its fact list from a shared pool while trying to avoid facts
 * other ghosts already hold. save() writes each ghost under an index-based key prefix together
 * with a count, and the GhostCollection constructor reads them back only when the list is empty. A
 * ghost is loaded by building a fresh random ghost and overwriting the stored fields, so its fact
 * list starts empty and its fact limit is drawn anew.
 */
package com.eltato.realghostdetector;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import static java.lang.Math.abs;
import static java.lang.Math.round;

//Loads and saves all ghost found by the user
public class GhostCollection {
    /**
     * Shared by every screen; a ghost's position in this list is also its storage index and its
     * display number minus one.
     */
    public static List<ScannedGhost> ghosts = new LinkedList<>();

    /**
     * The empty check keeps repeated construction from appending the stored ghosts a second time.
     */
    public GhostCollection(){
        if(ghosts.size() == 0) load();
    }

    //Save all found ghosts data and the ghost count
    public static void save(){
        // Ghost i is written under the prefix "sg" + i + "_", so list order decides which keys
        // each ghost occupies.
        for(int i = 0; i < ghosts.size(); i++){
            ghosts.get(i).save(i);
        }
        // load trusts this count and reads indexes 0..count−1.
        PrefsWrapper.putInt("ghost_count", ghosts.size());
    }

    //Load all found ghosts data and the ghost count
    void load(){
        // Each ScannedGhost.load builds its ghost through the constructor, which reads
        // MainActivity.instance, so that activity must already exist.
        int ghostCount = PrefsWrapper.getInt("ghost_count", 0);
        for(int i = 0; i < ghostCount; i++){
            ghosts.add(ScannedGhost.load(i));
        }
    }


    //Set and load particular ghost data
    public static class ScannedGhost {
        public String ghostName;
        public String previewFilename;
        /**
         * Side length of the print grid; the print string holds bitmapSize² characters (256), one
         * per pixel, row by row.
         */
        int bitmapSize = 16;
        String ghostPrintString;
        /**
         * Drawn from 0.5 up to just under 20.5; ghosts loaded without a stored value get 1.
         */
        public float freqModifier;

        /**
         * Pairs a display value with its storage key suffix and a label resource. The label must
         * contain the marker "[spaces]", with a %s format pattern after it.
         */
        static class GhostParameter{
            GhostParameter(String key, int stringResId){
                this.key = key;
                this.stringResId = stringResId;
            }
            String value;
            String key;
            int stringResId;
        }

        static Random random = new Random();

        GhostParameter age = new GhostParameter("age", R.string.gp_age);
        GhostParameter sex = new GhostParameter("sex", R.string.gp_sex);
        GhostParameter yearOfDeath = new GhostParameter("year_of_death", R.string.gp_year_of_death);
        GhostParameter heightCM = new GhostParameter("height", R.string.gp_height);
        GhostParameter weightKG = new GhostParameter("weight", R.string.gp_weight);

        /**
         * Fixes the order of the info lines and of the saved keys.
         */
        GhostParameter[] parameters = {
                age,
                sex,
                yearOfDeath,
                heightCM,
                weightKG,
        };

        /**
         * Between 2 and 5; while the fact list is shorter than this, scanningForFurtherInformation
         * reports true.
         */
        int maxGhostFacts;
        List<GhostFact> ghostFacts;

        /**
         * Each type carries the text color for a fact and a suffix added to its text; only
         * TYPE_MYSTERIOUS has a non-empty suffix.
         */
        enum GhostFactType{
            TYPE_COMMON(Color.rgb(200, 200, 200), ""),
            TYPE_MYSTERIOUS(Color.rgb(170, 150, 200),  " [MYSTERIOUS]");
            static GhostFactType[] arr = {TYPE_COMMON, TYPE_MYSTERIOUS};
            int clr;
            String label;
            GhostFactType(int clr, String label){
                this.clr = clr;
                this.label = label;
            }
        }

        public static class GhostFact{
            String rawFactString;
            GhostFactType type;
            GhostFact(String factString, GhostFactType type){
                this.rawFactString = factString;
                this.type = type;
            }
            public int getClr() {
                return type.clr;
            }

            public String getFactString() {
                return rawFactString + type.label;
            }
        }

        /**
         * Eight entries but six distinct texts. "Didn't like children" appears three times, so it
         * is drawn three times as often as the others.
         */
        final static GhostFact[] possibleFacts = {
                new GhostFact("Liked cats", GhostFactType.TYPE_COMMON),
                new GhostFact("Wanted to become a doctor", GhostFactType.TYPE_COMMON),
                new GhostFact("Believed that he is a necromancer", GhostFactType.TYPE_MYSTERIOUS),
                new GhostFact("Didn't like children", GhostFactType.TYPE_COMMON),
                new GhostFact("Had his own business", GhostFactType.TYPE_COMMON),
                new GhostFact("Was a teacher", GhostFactType.TYPE_COMMON),
                new GhostFact("Didn't like children", GhostFactType.TYPE_COMMON),
                new GhostFact("Didn't like children", GhostFactType.TYPE_COMMON),
        };

        void addGhostFact(){
            boolean isFactInTheList = false;
            boolean isCantGenerateThisFact = false;
            int count = 0;
            GhostFact newFact;
            // The pool repeats some facts, so its distinct facts are what the ghosts can run out of.
            Set<String> distinctFacts = new HashSet<>();
            for(GhostFact f: possibleFacts) distinctFacts.add(f.rawFactString);
            do{
                // Draws uniformly over the eight entries, duplicates included.
                newFact = possibleFacts[abs(random.nextInt()) % possibleFacts.length];
                isFactInTheList = false;
                count = 0;
                for(ScannedGhost ghost: GhostCollection.ghosts){
                    if(isFactInTheList || isCantGenerateThisFact) break;
                    for(GhostFact f: ghost.ghostFacts){
                        count++;
                        // After as many facts as the pool holds distinct ones have been checked
                        // across all ghosts, it stops looking for a fact unique overall and takes
                        // one only new to this ghost.
                        if(count >= distinctFacts.size()){
                            isCantGenerateThisFact = true;
                            break;
                        }
                        if(f.rawFactString.equals(newFact.rawFactString)){
                            isFactInTheList = true;
                            break;
                        }
                    }
                }
                if(isCantGenerateThisFact) {
                    boolean isFactInTheList2 = false;
                    // This loop ends only while this ghost still lacks at least one of the six
                    // distinct facts. Since maxGhostFacts is at most 5, that holds as long as
                    // facts are added only under that limit.
                    do{
                        newFact = possibleFacts[abs(random.nextInt()) % possibleFacts.length];
                        isFactInTheList2 = false;
                        for(GhostFact f: ghostFacts){
                            if(f.rawFactString.equals(newFact.rawFactString)){
                                isFactInTheList2 = true;
                                break;
                            }
                        }
                    }while(isFactInTheList2);
                    break;
                }
            }while(isFactInTheList && !isCantGenerateThisFact);
            ghostFacts.add(newFact);
        }

        Resources resources;

        /**
         * Needs MainActivity.instance for resources. All profile values are random, and load
         * overwrites them for saved ghosts.
         */
        public ScannedGhost(String ghostName, String previewFilename){
            this.ghostName = ghostName;
            this.previewFilename = previewFilename;
            resources = MainActivity.instance.getResources();
            age.value = randomStringNumber(21, 80);
            sex.value = abs(random.nextInt())%2 == 1? "Male":"Female";
            yearOfDeath.value = randomStringNumber(1200, 1980);

            // For example, a draw of 180 cm gives 180 · 0.0328084 · 10 ≈ 59.05, which rounds to 59
            // and becomes 5.9 feet. The leading newline is stripped again in getInfoStringRight.
            float heightCmGen = abs(random.nextInt()) % 45 + 150;
            float heightFeet = round(heightCmGen * .0328084 * 10)/10f;
            heightCM.value = "\n" + heightFeet + " feet / " + (int)heightCmGen + " cm";

            float weightKgGen = abs(random.nextInt()) % 50 + 40;
            // Pounds are truncated, not rounded: 70 kg · 2.204623 ≈ 154.3 becomes 154.
            int weightPounds = (int)(weightKgGen * 2.204623);
            weightKG.value = "\n" + weightPounds + " pounds / " + (int)weightKgGen + " kg";

            maxGhostFacts = abs(random.nextInt())%4+2;
            ghostFacts = new LinkedList<>();

            ghostPrintString = generateGhostPrint();
            freqModifier = random.nextFloat()*20+.5f;
        }
        /**
         * Returns a value from min to max−1, because the absolute remainder lies in 0..max−min−1;
         * for age that is 21..79. max must exceed min, or the remainder divides by zero.
         */
        static String randomStringNumber(int min, int max){
            return String.valueOf(Math.abs(random.nextInt() % (max-min))+min);
        }

        public String getInfoStringLeft(){
            StringBuilder s = new StringBuilder();
            for(GhostParameter p: parameters){
                String text = resources.getString(p.stringResId);
                // Keeps the label before the marker. A resource without "[spaces]" makes indexOf
                // return −1 and substring throw.
                String textShort = text.substring(0,text.indexOf("[spaces]"));
                s.append(textShort);
                s.append("\n");
            }
            return s.toString();
        }

        public String getInfoStringRight(){
            StringBuilder s = new StringBuilder();
            for(GhostParameter p: parameters){
                String text = resources.getString(p.stringResId);
                // The 8 skips the marker's own length, leaving a pattern such as "%s years" that
                // the value fills.
                String textShort = text.substring(text.indexOf("[spaces]") + 8);
                // Shortens the stored value for the narrow column; for example, "\n5.9 feet / 180
                // cm" becomes "5.9 ft / 180 cm".
                String val = p.value.replace("\n", "").replace("feet", "ft").replace("pounds", "lb");
                s.append(String.format(textShort, val));
                s.append("\n");
            }
            return s.toString();
        }

        //generate string of random 1 and 0 to create the ghost print
        String generateGhostPrint() {
            StringBuilder str = new StringBuilder();
            for(int y = 0; y < bitmapSize; y++){
                for(int x = 0; x < bitmapSize; x++){
                    // The outer ring is always set and the ring inside it always clear, which
                    // gives every print the same frame.
                    if(x == 0 || y == 0 || x == bitmapSize-1 || y == bitmapSize-1){
                        str.append('1');
                    }else if(x == 1 || y == 1 || x == bitmapSize-2 || y == bitmapSize-2){
                        str.append('0');
                    }else {
                        if (x < bitmapSize / 2) { //left side of the ghost print
                            // Roughly one cell in four is set, since a remainder of 0 modulo 4
                            // occurs for a quarter of all ints whatever their sign.
                            str.append(random.nextInt() % 4 == 0 ? '1' : '0');
                        }else{ //reflect left side to the right side
                            // Copies the mirror cell in the same row, x → 15 − x, so x = 10 takes
                            // x = 5. That cell is already in the builder because each row is
                            // written left to right.
                            str.append(str.charAt(y * bitmapSize + (bitmapSize - 1 - x)));
                        }
                    }
                }
            }
            return str.toString();
        }


        //create bitmap form generated string of 1 and 0
        //return a white pixel for 1 and a transparent pixel for 0
        public Bitmap getGhostPrint(){
            // Reads the string in the same row-major order it was written, so the string must hold
            // at least 256 characters.
            Bitmap bmp = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            int i = 0;
            for(int y = 0; y < bitmapSize; y++){
                for(int x = 0; x < bitmapSize; x++){
                    bmp.setPixel(x, y, ghostPrintString.charAt(i)=='1'?Color.WHITE:Color.TRANSPARENT);
                    i++;
                }
            }
            // Scaling with filtering off keeps each cell a sharp square block.
            return Bitmap.createScaledBitmap(bmp, 400, 400, false);
        }

        public List<GhostFact> getGhostFacts(){
            return ghostFacts;
        }

        /**
         * True while fewer facts exist than this ghost's limit.
         */
        public boolean scanningForFurtherInformation(){
            return ghostFacts.size() < maxGhostFacts;
        }

        //Save particular ghost data
        void save(int ghostId){
            // For example, ghost 0 stores its age under "sg0_age".
            String ghostPrefix = "sg" + ghostId + "_";

            PrefsWrapper.putString(ghostPrefix + "name", ghostName);
            PrefsWrapper.putString(ghostPrefix + "preview_photo", previewFilename);
            PrefsWrapper.putString(ghostPrefix + "ghost_print", ghostPrintString);
            PrefsWrapper.putFloat(ghostPrefix + "ghost_voice_freq_modifier", freqModifier);
            for(GhostParameter p: parameters){
                PrefsWrapper.putString(ghostPrefix + p.key, p.value);
            }
        }

        //Load particular ghost data
        static ScannedGhost load(int ghostId){
            // Builds a fully random ghost first, so any field not read back below (facts, fact
            // limit, info display) keeps a freshly drawn value.
            ScannedGhost ghost = new ScannedGhost("", "");

            String ghostPrefix = "sg" + ghostId + "_";

            ghost.ghostName = PrefsWrapper.getString(ghostPrefix + "name", "");
            ghost.previewFilename = PrefsWrapper.getString(ghostPrefix + "preview_photo", "");
            ghost.ghostPrintString = PrefsWrapper.getString(ghostPrefix + "ghost_print", "");
            // A missing frequency falls back to 1, and missing strings fall back to empty; an
            // empty print string cannot be drawn by getGhostPrint.
            ghost.freqModifier = PrefsWrapper.getFloat(ghostPrefix + "ghost_voice_freq_modifier", 1);
            for(GhostParameter p: ghost.parameters){
                p.value = PrefsWrapper.getString(ghostPrefix + p.key, "");
            }

            return ghost;
        }
    }
}
