/*
 * Holds a fixed in-code table of barcode entries and the model file names used with them. initList
 * fills a caller's list with EANData records for one Product. getProductByIndex turns an int into
 * a Product, and getModelByProduct picks that Product's series model file. getSeriesByModel maps a
 * model name plus an index to a Series. Entries whose model field is set name a further model
 * file, and getSeriesByModel has an index table for each of those names too.
 */
package com.syneren.bboxapp.objects;

import java.util.List;

public class MyLadsAIDatabase extends MyLadsAI {

    //TensorFlow Lite models
    protected static String model_PRODUCTS = "model_product.tflite";
    /**
     * Returned by getModelByProduct for LAD; its table in getSeriesByModel covers indices 0 to 5.
     */
    protected final static String model_LADS_SERIES = "model_lads_series.tflite";
    /**
     * Returned by getModelByProduct for BOX; its table covers indices 0 to 4.
     */
    protected final static String model_BOXES_SERIES = "model_boxes_series.tflite";
    /**
     * Named by the last nine box entries, which belong to FPF_2020 or FPF_2020_ALT.
     */
    protected final static String model_BOXES_FPF_2020 = "model_boxes_fpf_2020.tflite";
    /**
     * Named by three LAD entries, one each in SCP, FPF_2020 and FPF_2020_ALT; its table maps 0 to
     * 2 onto exactly those series.
     */
    protected final static String model_LADS_FPF_SCP = "model_lads_fpf_scp.tflite";
    /**
     * Named by the FPF LAD entries that are not sent to the _GK or _SCP model; its table maps 0 to
     * 3 onto the 2016, 2019, 2020 and 2020_ALT series.
     */
    protected final static String model_LADS_FPF = "model_lads_fpf.tflite";
    /**
     * Named by the three LAD entries whose series ends in _GK, one per year, and its table maps 0
     * to 2 onto those series in year order.
     */
    protected final static String model_LADS_FPF_GK = "model_lads_fpf_gk.tflite";
    /**
     * Named by a single LAD entry, the SLB_CLASSIC one.
     */
    protected final static String model_LADS_SLB_CLASSIC = "model_lads_slb_classic.tflite";

    //List of codes on the database
    protected static void initList(List<EANData> EANs, Product product)
    {
        // Appends to the caller's list without clearing it, so calling twice for one product
        // duplicates every entry. A null product throws NullPointerException here, and a Product
        // that is neither BOX nor LAD adds nothing.
        if(product.equals(Product.BOX)) {
            //Team box
            EANs.add(new EANData("560072330900", new String[]{"Eusebio", "1960", "01"}, Series.SLB_CLASSIC));
            EANs.add(new EANData("560072330901", new String[]{"Aimar", "2009", "02"}, Series.SLB_CLASSIC));
            EANs.add(new EANData("560072330902", new String[]{"Saviola", "2009", "32"}, Series.SLB));
            EANs.add(new EANData("560072330903", new String[]{"Lima", "2013", "33"}, Series.SLB));
            EANs.add(new EANData("560072330904", new String[]{"Samaris", "2014", "34"}, Series.SLB));
            EANs.add(new EANData("560072330905", new String[]{"Jonas", "2015", "35"}, Series.SLB));
            EANs.add(new EANData("560072330906", new String[]{"Luis\u00e3o", "2016", "36"}, Series.SLB));
            EANs.add(new EANData("560072330907", new String[]{"Pizzi", "2018", "37"}, Series.SLB));
            EANs.add(new EANData("560072330908", new String[]{"Darwin Nunez", "2020", "14"}, Series.SLB));
            EANs.add(new EANData("560072330909", new String[]{"Vertonghen", "2020", "12"}, Series.SLB));
            EANs.add(new EANData("560072330910", new String[]{"Everton", "2020", "11"}, Series.SLB));
            EANs.add(new EANData("560072330911", new String[]{"Waldschmidt", "2020", "13"}, Series.SLB));

            EANs.add(new EANData("560072330912", new String[]{"Jesus Correia", "1946", "01"}, Series.SCP));
            EANs.add(new EANData("560072330913", new String[]{"Manuel Vasques", "1946", "02"}, Series.SCP));
            EANs.add(new EANData("560072330914", new String[]{"Peyroteo", "1946", "03"}, Series.SCP));
            EANs.add(new EANData("560072330915", new String[]{"Travassos", "1946", "04"}, Series.SCP));
            EANs.add(new EANData("560072330916", new String[]{"Albano Pereira", "1946", "05"}, Series.SCP));
            EANs.add(new EANData("560072330917", new String[]{"Fernandes", "2018", "06"}, Series.SCP));
            EANs.add(new EANData("560072330918", new String[]{"Mathieu", "2019", "07"}, Series.SCP));
            EANs.add(new EANData("560072330919", new String[]{"Coates", "2020", "08"}, Series.SCP));


            EANs.add(new EANData("560072330921", new String[]{"C. Ronaldo", "2016", "01"}, Series.FPF));
            EANs.add(new EANData("560072330922", new String[]{"Moutinho", "2016", "02"}, Series.FPF));
            EANs.add(new EANData("560072330923", new String[]{"Pepe", "2016", "04"}, Series.FPF));
            EANs.add(new EANData("560072330924", new String[]{"Rui Patricio", "2016", "06"}, Series.FPF));
            EANs.add(new EANData("560072330925", new String[]{"Quaresma", "2016", "03"}, Series.FPF));
            EANs.add(new EANData("560072330926", new String[]{"Eder", "2016", "05"}, Series.FPF));

            EANs.add(new EANData("560072330927", new String[]{"Ronaldo", "2019", "01"}, Series.FPF));
            EANs.add(new EANData("560072330928", new String[]{"Rui Patricio", "2019", "04"}, Series.FPF));
            EANs.add(new EANData("560072330929", new String[]{"Bernardo S.", "2019", "02"}, Series.FPF));
            EANs.add(new EANData("560072330930", new String[]{"Paciencia", "2019", "03"}, Series.FPF));

            // From here to the end of the box block each entry also names model_BOXES_FPF_2020.
            EANs.add(new EANData("560072330931", new String[]{"Ronaldo", "2020", "01"}, Series.FPF_2020, model_BOXES_FPF_2020));
            EANs.add(new EANData("560072330932", new String[]{"Rui Patricio", "2020", "05"}, Series.FPF_2020, model_BOXES_FPF_2020));
            EANs.add(new EANData("560072330933", new String[]{"Fernandes", "2020", "02"}, Series.FPF_2020, model_BOXES_FPF_2020));
            EANs.add(new EANData("560072330934", new String[]{"Bernardo", "2020", "04"}, Series.FPF_2020, model_BOXES_FPF_2020));
            EANs.add(new EANData("560072330935", new String[]{"Joao Felix", "2020", "03"}, Series.FPF_2020, model_BOXES_FPF_2020));

            EANs.add(new EANData("560072330936", new String[]{"Ronaldo", "2020", "01"}, Series.FPF_2020_ALT, model_BOXES_FPF_2020));
            EANs.add(new EANData("560072330937", new String[]{"Fernandes", "2020", "02"}, Series.FPF_2020_ALT, model_BOXES_FPF_2020));
            EANs.add(new EANData("560072330938", new String[]{"Bernardo", "2020", "04"}, Series.FPF_2020_ALT, model_BOXES_FPF_2020));
            EANs.add(new EANData("560072330939", new String[]{"Joao Felix", "2020", "03"}, Series.FPF_2020_ALT, model_BOXES_FPF_2020));
        }

        // The LAD records reuse the box EAN codes (560072330900 appears in both blocks), so the
        // EAN alone does not separate the products; the Product argument decides which record is
        // built.
        if(product.equals(Product.LAD)){
            //Team SLB
            EANs.add(new EANData("560072330901", new String[]{"Aimar"}, Series.SLB));
            // The boolean argument selects the singleKeyword constructors; this entry also sets
            // its own model.
            EANs.add(new EANData("560072330900", new String[]{"Eusebio", "10"}, true, Series.SLB_CLASSIC, model_LADS_SLB_CLASSIC));
            EANs.add(new EANData("560072330902", new String[]{"Saviola"}, Series.SLB));
            EANs.add(new EANData("560072330903", new String[]{"Lima"}, Series.SLB));
            EANs.add(new EANData("560072330904", new String[]{"Samaris"}, Series.SLB));
            EANs.add(new EANData("560072330905", new String[]{"Jonas"}, Series.SLB));
            EANs.add(new EANData("560072330906", new String[]{"Luis\u00e3o"}, Series.SLB));
            EANs.add(new EANData("560072330907", new String[]{"Pizzi"}, Series.SLB));
            // Entries flagged true here carry extra lower-case keyword strings after the first
            // one; the flag is stored as passed, not derived from the array length.
            EANs.add(new EANData("560072330908", new String[]{"Darwin Nunez", "sagres darw"}, true, Series.SLB));
            EANs.add(new EANData("560072330909", new String[]{"Vertonghen", "sagres vert", "sagres uert"},true, Series.SLB));
            EANs.add(new EANData("560072330910", new String[]{"Everton", "sagres evert", "sagres euert"}, true, Series.SLB));
            EANs.add(new EANData("560072330911", new String[]{"Waldschmidt", "sagres dshmi"},true,Series.SLB));


            //Team SCP
            EANs.add(new EANData("560072330912", new String[]{"Correia"}, Series.SCP));
            EANs.add(new EANData("560072330913", new String[]{"Vasques"}, Series.SCP));
            EANs.add(new EANData("560072330914", new String[]{"Peyroteo"}, Series.SCP));
            EANs.add(new EANData("560072330915", new String[]{"Travassos"}, Series.SCP));
            EANs.add(new EANData("560072330916", new String[]{"Albano"}, Series.SCP));
            EANs.add(new EANData("560072330917", new String[]{"Fernandes"}, Series.SCP, model_LADS_FPF_SCP));
            EANs.add(new EANData("560072330918", new String[]{"Mathieu"}, Series.SCP));
            EANs.add(new EANData("560072330919", new String[]{"Coates"}, Series.SCP));

            //Team FPF
            //2016
            EANs.add(new EANData("560072330921", new String[]{"Ronaldo"}, Series.FPF_2016, model_LADS_FPF));
            EANs.add(new EANData("560072330922", new String[]{"Moutinho"}, Series.FPF_2016, model_LADS_FPF));
            EANs.add(new EANData("560072330923", new String[]{"Pepe"}, Series.FPF_2016, model_LADS_FPF));
            EANs.add(new EANData("560072330924", new String[]{"Rui Patricio"}, Series.FPF_2016_GK, model_LADS_FPF_GK));
            EANs.add(new EANData("560072330925", new String[]{"Quaresma"}, Series.FPF_2016, model_LADS_FPF));
            EANs.add(new EANData("560072330926", new String[]{"Eder"}, Series.FPF_2016, model_LADS_FPF));

            //2019
            EANs.add(new EANData("560072330927", new String[]{"Ronaldo"}, Series.FPF_2019, model_LADS_FPF));
            EANs.add(new EANData("560072330928", new String[]{"Rui Patricio"}, Series.FPF_2019_GK, model_LADS_FPF_GK));
            EANs.add(new EANData("560072330929", new String[]{"Bernardo S."}, Series.FPF_2019, model_LADS_FPF));
            EANs.add(new EANData("560072330930", new String[]{"Paciencia"}, Series.FPF_2019, model_LADS_FPF));
            //2020
            EANs.add(new EANData("560072330931", new String[]{"Ronaldo"}, Series.FPF_2020, model_LADS_FPF));
            EANs.add(new EANData("560072330932", new String[]{"Rui Patricio"}, Series.FPF_2020_GK, model_LADS_FPF_GK));
            EANs.add(new EANData("560072330933", new String[]{"B. Fernandes"}, Series.FPF_2020, model_LADS_FPF_SCP));
            EANs.add(new EANData("560072330934", new String[]{"Bernardo S."}, Series.FPF_2020, model_LADS_FPF));
            EANs.add(new EANData("560072330935", new String[]{"Joao Felix"}, Series.FPF_2020, model_LADS_FPF));

            EANs.add(new EANData("560072330936", new String[]{"Ronaldo"}, Series.FPF_2020_ALT, model_LADS_FPF));
            EANs.add(new EANData("560072330937", new String[]{"B.","Fernandes"}, Series.FPF_2020_ALT, model_LADS_FPF_SCP));
            EANs.add(new EANData("560072330938", new String[]{"Bernardo S."}, Series.FPF_2020_ALT, model_LADS_FPF));
            EANs.add(new EANData("560072330939", new String[]{"Joao Felix"}, Series.FPF_2020_ALT, model_LADS_FPF));
        }
    }


    /**
     * Index 0 gives BOX and 1 gives LAD; any other int, including negatives, returns null.
     */
    static Product getProductByIndex(int i){
        switch (i){
            case 0: {return Product.BOX;}
            case 1: {return Product.LAD;}
        }
        return null;
    }
    /**
     * Switching on a null product throws NullPointerException; any other enum constant falls
     * through to null.
     */
    static String getModelByProduct(Product product){
        switch (product){
            case LAD: return model_LADS_SERIES;
            case BOX: return model_BOXES_SERIES;
        }
        return null;
    }
    /**
     * Each if checks one model name and maps i by case order, for example model_LADS_SERIES with i
     * = 3 returns FPF_2020_ALT. The names are distinct, so an out-of-range i passes the remaining
     * ifs without a match and ends at null, as an unknown name does. A null model_name throws
     * NullPointerException at the first equals.
     */
    static Series getSeriesByModel(String model_name, int i){
        if(model_name.equals(model_BOXES_SERIES)) {
            switch (i){
                case 0: {return Series.FPF;}
                case 1: {return Series.FPF_2020_ALT;}
                case 2: {return Series.SCP;}
                case 3: {return Series.SLB;}
                case 4: {return Series.SLB_CLASSIC;}
            }
        }
        if(model_name.equals(model_LADS_SERIES)) {
            switch (i){
                case 0: {return Series.FPF_2016;}
                case 1: {return Series.FPF_2019;}
                case 2: {return Series.FPF_2020;}
                case 3: {return Series.FPF_2020_ALT;}
                case 4: {return Series.SCP;}
                case 5: {return Series.SLB;}
            }
        }
        if(model_name.equals(model_LADS_FPF)) {
            switch (i){
                case 0: {return Series.FPF_2016;}
                case 1: {return Series.FPF_2019;}
                case 2: {return Series.FPF_2020;}
                case 3: {return Series.FPF_2020_ALT;}
            }
        }
        if(model_name.equals(model_LADS_FPF_GK)) {
            switch (i){
                case 0: {return Series.FPF_2016_GK;}
                case 1: {return Series.FPF_2019_GK;}
                case 2: {return Series.FPF_2020_GK;}
            }
        }
        if(model_name.equals(model_BOXES_FPF_2020)) {
            switch (i){
                case 0: {return Series.FPF_2020;}
                case 1: {return Series.FPF_2020_ALT;}
            }
        }
        if(model_name.equals(model_LADS_FPF_SCP)) {
            switch (i){
                case 0: {return Series.FPF_2020;}
                case 1: {return Series.FPF_2020_ALT;}
                case 2: {return Series.SCP;}
            }
        }
        if(model_name.equals(model_LADS_SLB_CLASSIC)) {
            switch (i){
                case 0: {return Series.SLB_CLASSIC;}
                // The only table that can return Series.NONE rather than a named series or null.
                case 1: {return Series.NONE;}
            }
        }
        return null;
    }

    /**
     * One barcode record. The four constructors differ only in which of series, model and
     * singleKeyword they set, and unset ones keep the defaults null, null and false. Getters
     * return the stored references, so getKeywords hands back the very array the caller passed in,
     * and changes to it show in the record.
     */
    static class EANData{
        private String EAN;
        private String[] keywords;
        private Series series = null;
        private String model = null;
        private boolean singleKeyword = false;

        public EANData (String EAN, String[] keywords, Series series){
            this.EAN=EAN;
            this.keywords = keywords;
            this.series=series;
        }

        public EANData (String EAN, String[] keywords, Series series, String model){
            this.EAN=EAN;
            this.keywords = keywords;
            this.series=series;
            this.model = model;
        }

        public EANData (String EAN, String[] keywords, boolean singleKeyword, Series series){
            this.EAN=EAN;
            this.keywords = keywords;
            this.series=series;
            this.singleKeyword = singleKeyword;
        }

        public EANData (String EAN, String[] keywords, boolean singleKeyword, Series series, String model){
            this.EAN=EAN;
            this.keywords = keywords;
            this.series=series;
            this.singleKeyword = singleKeyword;
            this.model = model;
        }

        public String getEAN(){
            return EAN;
        }
        public String[] getKeywords(){
            return keywords;
        }
        public Series getSeries(){
            return series;
        }
        public String getModel(){
            return model;
        }
        public boolean isSingleKeyword(){
            return singleKeyword;
        }
    }
}
