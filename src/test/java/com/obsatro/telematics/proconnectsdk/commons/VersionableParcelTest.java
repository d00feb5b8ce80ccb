/*
 * Checks that Order, TextMessage and OrderNavigationState come back from an Android Parcel, under
 * Robolectric, with exactly the fields their writer's Version carries. Each case builds a value,
 * writes it with writeToParcel, rewinds the parcel and rebuilds the value with the type's CREATOR.
 * The same input written at Version.CURRENT or V_1_0 keeps its fields, but written at a version
 * before 1.0 it comes back with those fields null, false, zero or empty. An enum index the reader
 * does not know maps to UNKNOWN.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderAutomationFlag;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderNavigationState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.GeoPosition;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

/**
 * A parcel carries its writer's version, and only the fields that version has.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionableParcelTest {

    @Test
    public void orderRoundTripKeepsTheFieldsOfItsVersion() {
        // Written and read at Version.CURRENT, every field set by order(...) must come back equal,
        // including the nested GeoPosition and OrderState.
        final Order current = roundTrip(order(Version.CURRENT), Order.CREATOR);
        assertEquals(Version.CURRENT, current.version);
        assertEquals(7, current.id);
        assertEquals("T1-2", current.number);
        assertEquals("12 palet", current.description);
        assertEquals(new GeoPosition(Version.CURRENT, 50100000, 14400000), current.destinationPosition);
        assertEquals(Long.valueOf(1000L), current.plannedArrival);
        assertEquals(OrderType.DELIVERY, current.type);
        assertEquals(TechnicalOrderState.ACTIVE, current.orderState.technicalOrderState);
        assertEquals(FunctionalOrderState.ARRIVED_AT_DESTINATION, current.orderState.functionalOrderState);
        assertEquals(EnumSet.of(OrderAutomationFlag.AUTO_START), current.orderAutomationFlags);
        assertTrue(current.read);
        assertEquals("Jana", current.contactName);

        // A writer older than 1.0 sends only the baseline fields.
        final Order baseline = roundTrip(order(Version.from(1, -1)), Order.CREATOR);
        assertEquals(Version.from(1, -1), baseline.version);
        assertEquals(7, baseline.id);
        assertEquals("T1-2", baseline.number);
        // The same values written at the baseline version lose description, type and the technical
        // state, which read back as null; read falls back to false.
        assertNull(baseline.description);
        assertNull(baseline.type);
        assertNull(baseline.orderState.technicalOrderState);
        assertFalse(baseline.read);
        // The flags come back as an empty set, not null, since isEmpty is called on them directly.
        assertTrue(baseline.orderAutomationFlags.isEmpty());
    }

    @Test
    public void textMessageRoundTripKeepsTheFieldsOfItsVersion() {
        final TextMessage sent = new TextMessage(Version.V_1_0, true, "Nakládka v 6:00 (Dispečink)", true, false, 5L, 6L, 301);
        final TextMessage current = roundTrip(sent, TextMessage.CREATOR);
        assertEquals(Version.V_1_0, current.version);
        assertEquals(301, current.id);
        // The text written as "Nakládka v 6:00 (Dispečink)" comes back split: the part before the
        // trailing parentheses as textMessage, and the part inside them as author.
        assertEquals("Nakládka v 6:00", current.textMessage);
        assertEquals("Dispečink", current.author);
        assertTrue(current.read && current.incomingMessage);
        assertEquals(Long.valueOf(5L), current.receivedTimestamp);

        final TextMessage baseline = roundTrip(
                new TextMessage(Version.from(1, -1), true, "Nakládka (Dispečink)", true, false, 5L, 6L, 301), TextMessage.CREATOR);
        // At the baseline version none of these fields survive: id reads 0, the text null and both
        // flags false.
        assertEquals(0, baseline.id);
        assertNull(baseline.textMessage);
        assertFalse(baseline.read || baseline.incomingMessage);
    }

    @Test
    public void aNavigationStateAddedOnANewerSideReadsAsUnknown() {
        final Parcel parcel = Parcel.obtain();
        // The int written equals the number of constants, one past the highest index this side
        // knows, as a constant added by a newer writer would arrive; the CREATOR must map it to
        // UNKNOWN instead of failing.
        parcel.writeInt(OrderNavigationState.values().length);
        // Rewinds to the start, since writing left the position after the int.
        parcel.setDataPosition(0);
        assertEquals(OrderNavigationState.UNKNOWN, OrderNavigationState.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    /**
     * Fills every field with fixed values, so that two round trips differing only in version show
     * what the version alone removes.
     */
    private static Order order(Version version) {
        final Order order = new Order(version);
        order.id = 7;
        order.number = "T1-2";
        order.description = "12 palet";
        order.destinationPosition = new GeoPosition(version, 50100000, 14400000);
        order.plannedArrival = 1000L;
        order.type = OrderType.DELIVERY;
        order.orderState = new OrderState(TechnicalOrderState.ACTIVE, FunctionalOrderState.ARRIVED_AT_DESTINATION);
        order.orderAutomationFlags = EnumSet.of(OrderAutomationFlag.AUTO_START);
        order.read = true;
        order.contactName = "Jana";
        return order;
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Without rewinding, the CREATOR would start reading at the end of what was just
            // written.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Runs even when writing or reading throws, so the parcel is always recycled.
            parcel.recycle();
        }
    }
}
