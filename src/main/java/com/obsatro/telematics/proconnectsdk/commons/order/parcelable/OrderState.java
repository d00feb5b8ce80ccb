/*
 * An immutable pair that is not itself parcelable. The constructor accepts either part as given,
 * null included, without checks.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

/**
 * State of an order: its technical state (the order's life cycle, e.g. ACTIVE or FINISHED) together
 * with its functional state (the driver's progress at the destination). Order parcels the two one
 * after the other.
 */
public final class OrderState {
    /**
     * Both fields are final and set once, so an OrderState never changes after construction; a new
     * state means a new object.
     */
    public final TechnicalOrderState technicalOrderState;
    public final FunctionalOrderState functionalOrderState;

    /**
     * Constructor.
     *
     * @param technicalOrderState  the technical state
     * @param functionalOrderState the functional state
     */
    public OrderState(final TechnicalOrderState technicalOrderState, final FunctionalOrderState functionalOrderState) {
        this.technicalOrderState = technicalOrderState;
        this.functionalOrderState = functionalOrderState;
    }
}
