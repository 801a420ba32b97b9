package io.card.payment;

/**
 * Stand-in for the card reader's card type, which this build does not have: the number and the
 * expiry of a read card, under the short names the app's code uses.
 */
public class CreditCard {

    /** The card number. */
    public String a;

    /** The expiry month. */
    public int b;

    /** The expiry year. */
    public int c;

    public CreditCard(String number, int month, int year) {
        a = number;
        b = month;
        c = year;
    }

    /**
     * @return the number with all but its last four digits masked.
     */
    public String a() {
        int keep = Math.max(0, a.length() - 4);
        return "*".repeat(keep) + a.substring(keep);
    }
}
