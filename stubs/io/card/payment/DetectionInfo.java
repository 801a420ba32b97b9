package io.card.payment;

/**
 * Stand-in for the card reader's guide state, which this build does not have: which edges of a
 * card were found in the guide.
 */
public class DetectionInfo {

    public boolean topEdge;

    public boolean bottomEdge;

    public boolean leftEdge;

    public boolean rightEdge;

    /**
     * @return whether all four edges were found, which means a card was detected.
     */
    public boolean detected() {
        return topEdge && bottomEdge && leftEdge && rightEdge;
    }
}
