/*
 * Checks that PaymentDetail.StringToCurrency returns, for each code CURR may list, the enum
 * constant with exactly that name, so no accepted code maps to a different currency.
 */
package cz.melrorex.orderkiss.objects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The payment dialog turns each currency the CURR setting may list into the currency it reports. */
public class PaymentDetailTest {

    @Test
    public void everyCurrencyCurrAcceptsIsKnown() {
        // the list APIService accepts for CURR
        String[] codes = { "CZK", "EUR", "PLN", "HUF", "CHF", "DKK", "GBP", "USD", "BGN", "HRK",
                "NOK", "RON", "RUB", "SEK", "TRY", "ALL", "RSD", "BYN", "UAH", "MDL" };
        PaymentDetail detail = new PaymentDetail();
        for (String code : codes) {
            assertEquals(code, detail.StringToCurrency(code).name());
        }
    }
}
