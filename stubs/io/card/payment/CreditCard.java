package io.card.payment;

/**
 * Stand-in for the card reader's card type, which this build does not have: the number and the
 * expiry of a read card.
 */
public class CreditCard {

    public String cardNumber;

    public int expiryMonth;

    public int expiryYear;

    public CreditCard(String cardNumber, int expiryMonth, int expiryYear) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }

    /**
     * @return the number with all but its last four digits masked.
     */
    public String getRedactedCardNumber() {
        int keep = Math.max(0, cardNumber.length() - 4);
        return "*".repeat(keep) + cardNumber.substring(keep);
    }
}
