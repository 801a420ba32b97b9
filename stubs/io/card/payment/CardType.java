package io.card.payment;

/**
 * Stand-in for the card reader's card brands, which this build does not have:
 * {@link #fromCardNumber(String)} tells the brand from the number's leading digits.
 */
public enum CardType {
    AMEX("amex"), DISCOVER("discover"), JCB("jcb"), MASTERCARD("mastercard"), VISA("visa"), UNKNOWN("unknown");

    /** The brand's name. */
    public final String name;

    CardType(String name) {
        this.name = name;
    }

    public static CardType fromCardNumber(String number) {
        if (number.startsWith("4")) {
            return VISA;
        } else if (number.matches("5[1-5].*|2[2-7].*")) {
            return MASTERCARD;
        } else if (number.matches("3[47].*")) {
            return AMEX;
        } else if (number.matches("6(011|5).*")) {
            return DISCOVER;
        } else if (number.startsWith("35")) {
            return JCB;
        }
        return UNKNOWN;
    }
}
