package io.card.payment;

/**
 * Stand-in for the card reader's guide state, which this build does not have, under the short
 * names the app's code uses: which edges of a card were found in the guide.
 */
public class f {

    /** Top edge found. */
    public boolean b;

    /** Bottom edge found. */
    public boolean c;

    /** Left edge found. */
    public boolean d;

    /** Right edge found. */
    public boolean e;

    /**
     * @return whether all four edges were found, which means a card was detected.
     */
    public boolean a() {
        return b && c && d && e;
    }
}
