/*
 * Carries a payment's method, document number, amount and currency between screens as a
 * Serializable; the currency can be parsed from its code with StringToCurrency.
 */
package cz.melrorex.orderkiss.objects;

import java.io.Serializable;

/**
 * Údaje o platbě z DialogDetailPlatby: způsob, číslo dokladu, částka a měna. Předává se jako
 * Serializable extra "data".
 */
@SuppressWarnings("unused,WeakerAccess")
public class PaymentDetail implements Serializable {

    /**
     * Serialization stores enum constants by name, so renaming one breaks reading data written
     * before the rename.
     */
    public enum Method { KARTOU_VISA, HOTOVE }

    /**
     * The currencies the "CURR" setting may list, named by their ISO codes.
     */
    public enum Currency { CZK, EUR, PLN, HUF, CHF, DKK, GBP, USD, BGN, HRK, NOK, RON, RUB, SEK, TRY, ALL, RSD, BYN, UAH, MDL }

    private Method method;
    private String document;
    /**
     * Boxed, so it stays null until set, and callers must check it before unboxing.
     */
    private Double price;
    private Currency currency;

    /**
     * Převede kód měny (např. "EUR") na měnu. A code not in Currency throws
     * IllegalArgumentException; CURR accepts only those codes.
     */
    public Currency StringToCurrency(String code) {
        // valueOf matches the exact constant name, so "eur" or " EUR" also throws, and null throws
        // NullPointerException.
        return Currency.valueOf(code);
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }
}
