/*
 * Wraps one CreditCard as the outcome of a card scan; the field can be replaced after
 * construction.
 */
package com.telbero.android.lib.controller.scanner.card;

import io.card.payment.CreditCard;

/**
 * The result of a card scan.
 */
public class CardScanResult {

    public CreditCard creditCard;

    public CardScanResult(CreditCard creditCard) {
        this.creditCard = creditCard;
    }
}
