package sa.miladex.taymar.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats shared by the screens, with Latin digits whatever the default locale.
 */
public class Consts {

    /**
     * Whole numbers without grouping: the texts are parsed back with Long.parseLong.
     */
    public static final DecimalFormat AREA_FORMAT = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    /**
     * At most one decimal: 1500 / 1000f gives "1.5".
     */
    public static final DecimalFormat OFFER_MAP_PRICE_FORMAT = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    public static final DecimalFormat OFFER_LIST_PRICE_FORMAT = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

}
