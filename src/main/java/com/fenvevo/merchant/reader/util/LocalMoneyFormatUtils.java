package com.fenvevo.merchant.reader.util;

import android.os.Build;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class LocalMoneyFormatUtils {

    private static final int DECIMAL_PLACES = 2;
    public static final String ISO_CODE_EUR = "EUR";
    public static final String ISO_CODE_GBP = "GBP";
    public static final String ISO_CODE_USD = "USD";
    public static final String ISO_CODE_CLP = "CLP";
    public static final String ISO_CODE_COP = "COP";
    public static final String ISO_CODE_PLN = "PLN";
    public static final String ISO_CODE_SEK = "SEK";
    public static final String ISO_CODE_NOK = "NOK";
    public static final String ISO_CODE_BGN = "BGN";
    public static final String ISO_CODE_BRL = "BRL";
    public static final String ISO_CODE_CZK = "CZK";
    public static final String ISO_CODE_HUF = "HUF";
    public static final String ISO_CODE_DKK = "DKK";
    public static final String ISO_CODE_RON = "RON";
    public static final String ISO_CODE_BIF = "BIF";
    public static final String ISO_CODE_DJF = "DJF";
    public static final String ISO_CODE_GNF = "GNF";
    public static final String ISO_CODE_JPY = "JPY";
    public static final String ISO_CODE_KMF = "KMF";
    public static final String ISO_CODE_KRW = "KRW";
    public static final String ISO_CODE_MGA = "MGA";
    public static final String ISO_CODE_PYG = "PYG";
    public static final String ISO_CODE_RWF = "RWF";
    public static final String ISO_CODE_UGX = "UGX";
    public static final String ISO_CODE_VND = "VND";
    public static final String ISO_CODE_VUV = "VUV";
    public static final String ISO_CODE_XAF = "XAF";
    public static final String ISO_CODE_XOF = "XOF";
    public static final String ISO_CODE_XPF = "XPF";

    public static final HashMap<String, NumberFormat> CURRENCY_MAP = new HashMap<>();
    private static final int NO_DECIMAL_PLACES = 0;

    /**
     * This retrieves an instance of currency format class for a given currency code. The
     * formatter is cached and reused for each currency code.
     *
     * @param currencyIsoCode a 3-digit currency ISO code. Eg EUR;
     * @return a {@link NumberFormat} for the given currency code.
     */
    public static NumberFormat getNumberFormat(String currencyIsoCode) {
        // A null code throws NullPointerException here, and an empty one throws
        // IllegalArgumentException, so the map is never asked about either.
        if (currencyIsoCode.isEmpty()) {
            throw new IllegalArgumentException("Currency code can not be empty");
        }

        // The map is a plain HashMap shared across callers and keyed by the exact string, so "eur"
        // and "EUR" get separate cached formatters.
        NumberFormat format = CURRENCY_MAP.get(currencyIsoCode);

        // Initialize the instances in case they are null..
        if (format == null) {
            // On this one API level the formatter is built from the language alone, dropping the
            // country of the default locale.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Locale loc = Locale.getDefault();
                format = NumberFormat.getCurrencyInstance(new Locale(loc.getLanguage()));
            } else {
                format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            }

            // Only CLP, HUF and COP get zero decimals here; JPY and the others listed in
            // getNumberOfMinorDigits still get two, so the two methods can disagree.
            int decimalPlaces = currencyIsoCode.equalsIgnoreCase(ISO_CODE_CLP) || currencyIsoCode.equalsIgnoreCase(ISO_CODE_HUF)
                    || currencyIsoCode.equalsIgnoreCase(ISO_CODE_COP) ? NO_DECIMAL_PLACES
                    : DECIMAL_PLACES;

            // Set the decimals for some of the currencies that don't use the sub-units.
            format.setMinimumFractionDigits(decimalPlaces);
            format.setMaximumFractionDigits(decimalPlaces);
            // Currency.getInstance throws IllegalArgumentException for a code it does not know,
            // and then nothing is cached.
            format.setCurrency(Currency.getInstance(currencyIsoCode));
            // The cached formatter is handed out to every caller, so a caller that changes it
            // changes later results for that code.
            CURRENCY_MAP.put(currencyIsoCode, format);
        }

        return format;
    }

    /**
     * Method to round off a given amount,
     *
     * @param amount          :The amount to round off
     * @param currencySymbol: This is the currency which is causing to round off the given amount in
     *                        a specific number of decimal places
     * @return :a BigDecimal rounded to the specified decimal places.
     */
    public static BigDecimal roundAmount(BigDecimal amount, String currencySymbol) {
        // For CLP the scale is 0, so 1234.5 becomes 1235; for EUR 1.155 becomes 1.16.
        return roundAmount(amount, getDecimalPlaces(currencySymbol));
    }

    /**
     * This method is used to obtain the predefined decimal places of a given currency Eg. 2 for
     * EUR, 0 for CLP.
     *
     * @param isoCode: a 3-digit currency ISO code. Eg EUR;
     * @return The number of decimal places of the given currency.
     */
    public static int getDecimalPlaces(String isoCode) {
        // This holds only because getNumberFormat sets the minimum and maximum fraction digits to
        // the same value.
        return getNumberFormat(isoCode).getMinimumFractionDigits();
    }

    /**
     * This method rounds of a given amount to a specified no. of decimal places with default
     * rounding (half up). Eg 1.152 to 1.15. 1.155 to 1.16, in case of currency EUR with two
     * specified decimal places.
     *
     * @param amount         :       amount to round off
     * @param decimalNumbers decimal places to which the amount is to be rounded off.
     *                       default is {@link RoundingMode} {@link RoundingMode#HALF_UP}.
     * @return a new BigDecimal rounded to the required decimal places
     */
    public static BigDecimal roundAmount(BigDecimal amount, int decimalNumbers) {
        BigDecimal ret;
        // A null amount gives zero at scale 0 rather than at the requested scale.
        if (amount == null) {
            ret = BigDecimal.ZERO;
        } else {
            ret = amount.setScale(decimalNumbers, RoundingMode.HALF_UP);
        }
        return ret;
    }

    /**
     * This is the currency symbol. It is dependent on the ISO currency codes.
     *
     * @param isoCode a 3-digit currency ISO code
     * @return the currency symbol, or the ISO code if there is none
     */
    public static String getCurrencySymbol(String isoCode) {
        String symbol = getNumberFormat(isoCode).getCurrency().getSymbol();
        if (symbol != null) {
            return symbol;
        }

        return isoCode;
    }

    public static String formatAmount(BigDecimal amount, String isoCode) {
        // A null amount is formatted as zero. Going through double can lose precision on very
        // large or very precise amounts.
        return formatAmount(amount != null ? amount.doubleValue() : 0.00, isoCode);
    }

    public static String formatAmount(double d, String isoCode) {
        NumberFormat format = getNumberFormat(isoCode);
        String formattedValue = format.format(d);

        // A colon in the output is turned into a comma.
        if (formattedValue.contains(":")) {
            formattedValue = formattedValue.replace(":", ",");
        }

        // When the locale has no symbol for the currency, the output holds the generic sign or the
        // raw ISO code, and a fixed symbol is put in its place.
        if (formattedValue.contains("¤") || formattedValue.contains(isoCode)) {
            String fallbackSymbol = getFallbackCurrencySymbol(isoCode, d);
            if (formattedValue.contains("¤")) {
                formattedValue = formattedValue.replace("¤", fallbackSymbol);
            } else {
                formattedValue = formattedValue.replace(isoCode, fallbackSymbol);
            }
        }

        // For BRL, the symbol BR$ is replaced with R$.
        if (isoCode.equalsIgnoreCase(ISO_CODE_BRL)) {
            // This runs after the fallback step, so it only acts on the BR$ text the locale itself
            // produced.
            formattedValue = formattedValue.replace("BR$", "R$");
        }

        return formattedValue;
    }

    /**
     * This method returns the minor digits for the given currency.
     *
     * @param currencyCode - Currency code
     * @return Number of minor digits
     */
    public static int getNumberOfMinorDigits(String currencyCode) {

        // This matches the exact upper-case codes; any other string, lower case included, gets 2.
        switch (currencyCode) {
            case ISO_CODE_CLP:
            case ISO_CODE_BIF:
            case ISO_CODE_DJF:
            case ISO_CODE_GNF:
            case ISO_CODE_JPY:
            case ISO_CODE_KMF:
            case ISO_CODE_KRW:
            case ISO_CODE_MGA:
            case ISO_CODE_PYG:
            case ISO_CODE_RWF:
            case ISO_CODE_UGX:
            case ISO_CODE_VND:
            case ISO_CODE_VUV:
            case ISO_CODE_XAF:
            case ISO_CODE_XOF:
            case ISO_CODE_XPF:
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Unknown codes fall back to the code itself, which leaves the text unchanged.
     */
    private static String getFallbackCurrencySymbol(String currencyCode, double amount) {
        switch (currencyCode) {
            case ISO_CODE_EUR:
                return "€";
            case ISO_CODE_GBP:
                return "£";
            case ISO_CODE_USD:
            case ISO_CODE_CLP:
            case ISO_CODE_COP:
                return "$";
            case ISO_CODE_BRL:
                return "R$";
            case ISO_CODE_PLN:
                return  "zł";
            case ISO_CODE_SEK:
            case ISO_CODE_NOK:
                return "kr";
            case ISO_CODE_BGN:
                return "лв.";
            case ISO_CODE_CZK:
                return  "Kč";
            case ISO_CODE_DKK:
                return "kr.";
            case ISO_CODE_HUF:
                return "Ft";
            case ISO_CODE_RON:
                // Amounts above 1 use "Lei"; 1 and below, negatives included, use "Leu".
                if (amount > 1) {
                    return "Lei";
                }
                return "Leu";
            default:
                return currencyCode;
        }

    }

    public static String formatAsNegativeAmount(double d, String isoCode) {
        // Uses the Unicode minus sign (U+2212) for all environments.
        return String.format("\u2212 %s", formatAmount(d, isoCode));
    }

}
