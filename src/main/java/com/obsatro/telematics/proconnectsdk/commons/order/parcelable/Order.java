/*
 * Holds one order with its texts, destination, timestamps, state and allowed transitions, and
 * moves it through a Parcel. writeToParcel and the private constructor walk the same field
 * sequence, so the layout is defined by that shared sequence, not by field names. Each read and
 * write passes a version to the ParcelTool: Version.from(1, -1) for the first three fields and
 * Version.V_1_0 for the rest. The order state is split into its technical and functional parts on
 * the wire and rebuilt as an OrderState when read, and the two enum sets travel as typed lists.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.DateTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.GeoPosition;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Logical data model for an Order.
 */
public final class Order extends VersionableParcel {
    public long id;
    public boolean notified;
    public boolean read;
    public String number;
    public String description;
    public String destinationDescription;
    public GeoPosition destinationPosition;
    /**
     * The timestamps and plannedArrival are boxed Longs carried with readOptional and
     * writeOptional, so null is a legal value. toString formats them through
     * DateTool.nullSafeMapToReadableDate.
     */
    public Long receivedTime;
    public Long lastModificationTime;
    public Long startedTime;
    public Long arrivedTime;
    public Long workStartedTime;
    public Long departedTime;
    public Long completedTime;
    public Long workCompletedTime;
    public boolean allowReject;
    public Long plannedArrival;
    public OrderType type;
    /**
     * Must be non-null before writeToParcel or toString is called, because both dereference it.
     */
    public OrderState orderState;
    public String contactName;
    public String contactTel;
    /**
     * Both sets start empty rather than null, so a freshly built Order can be written without
     * setting them.
     */
    public EnumSet<FunctionalOrderState> allowedFunctionalOrderStates = EnumSet.noneOf(FunctionalOrderState.class);
    public EnumSet<OrderAutomationFlag> orderAutomationFlags = EnumSet.noneOf(OrderAutomationFlag.class);

    public Order(final Version version) {
        super(version);
    }

    private Order(final ParcelTool parcelTool) {
        super(parcelTool.version);

        // These three fields are tagged Version.from(1, -1) instead of Version.V_1_0. They must be
        // read in the same sequence they are written in writeToParcel.
        id = parcelTool.readLong(Version.from(1, -1));
        number = parcelTool.readString(Version.from(1, -1));
        notified = parcelTool.readBoolean(Version.from(1, -1));

        description = parcelTool.readString(Version.V_1_0);
        destinationDescription = parcelTool.readOptional(Version.V_1_0);
        destinationPosition = parcelTool.readOptional(Version.V_1_0);
        receivedTime = parcelTool.readOptional(Version.V_1_0);
        lastModificationTime = parcelTool.readOptional(Version.V_1_0);
        startedTime = parcelTool.readOptional(Version.V_1_0);
        arrivedTime = parcelTool.readOptional(Version.V_1_0);
        workStartedTime = parcelTool.readOptional(Version.V_1_0);
        departedTime = parcelTool.readOptional(Version.V_1_0);
        completedTime = parcelTool.readOptional(Version.V_1_0);
        workCompletedTime = parcelTool.readOptional(Version.V_1_0);
        allowReject = parcelTool.readBoolean(Version.V_1_0);
        plannedArrival = parcelTool.readOptional(Version.V_1_0);
        type = parcelTool.readParcelable(Version.V_1_0);
        // The two state halves are read as separate parcelables, in the sequence writeToParcel
        // writes them, and then combined into a new OrderState.
        final TechnicalOrderState technicalOrderState = parcelTool.readParcelable(Version.V_1_0);
        final FunctionalOrderState functionalOrderState = parcelTool.readParcelable(Version.V_1_0);
        orderState = new OrderState(technicalOrderState, functionalOrderState);
        allowedFunctionalOrderStates = extractEnumSet(Version.V_1_0, parcelTool,
            FunctionalOrderState.CREATOR, FunctionalOrderState.class);
        orderAutomationFlags = extractEnumSet(Version.V_1_0, parcelTool,
            OrderAutomationFlag.CREATOR, OrderAutomationFlag.class);
        read = parcelTool.readBoolean(Version.V_1_0);
        contactName = parcelTool.readOptional(Version.V_1_0);
        contactTel = parcelTool.readOptional(Version.V_1_0);
    }

    /**
     * Reads a typed list and turns it into an EnumSet. EnumSet.copyOf throws
     * IllegalArgumentException on an empty collection that is not itself an EnumSet, because it
     * cannot tell the element type, so a null or empty list is mapped to EnumSet.noneOf(itemClazz)
     * instead. Duplicates collapse: the list [STARTED, STARTED, FINISHED] becomes {STARTED,
     * FINISHED}.
     */
    private <T extends Enum<T>> EnumSet<T> extractEnumSet(final Version version, final ParcelTool wrapper,
                                                          final Parcelable.Creator<T> creator,
                                                          final Class<T> itemClazz) {
        final List<T> list = wrapper.readTypedList(version, creator);
        return (list == null || list.size() == 0)
                ? EnumSet.noneOf(itemClazz) : EnumSet.copyOf(list);
    }

    @Override
    public void writeToParcel(final ParcelTool wrapper) {
        wrapper.writeLong(Version.from(1, -1), id);
        wrapper.writeString(Version.from(1, -1), number);
        wrapper.writeBoolean(Version.from(1, -1), notified);

        wrapper.writeString(Version.V_1_0, description);
        wrapper.writeOptional(Version.V_1_0, destinationDescription);
        wrapper.writeOptional(Version.V_1_0, destinationPosition);
        wrapper.writeOptional(Version.V_1_0, receivedTime);
        wrapper.writeOptional(Version.V_1_0, lastModificationTime);
        wrapper.writeOptional(Version.V_1_0, startedTime);
        wrapper.writeOptional(Version.V_1_0, arrivedTime);
        wrapper.writeOptional(Version.V_1_0, workStartedTime);
        wrapper.writeOptional(Version.V_1_0, departedTime);
        wrapper.writeOptional(Version.V_1_0, completedTime);
        wrapper.writeOptional(Version.V_1_0, workCompletedTime);
        wrapper.writeBoolean(Version.V_1_0, allowReject);
        wrapper.writeOptional(Version.V_1_0, plannedArrival);
        wrapper.writeParcelable(Version.V_1_0, type);
        wrapper.writeParcelable(Version.V_1_0, orderState.technicalOrderState);
        wrapper.writeParcelable(Version.V_1_0, orderState.functionalOrderState);
        // The set is copied to an array and wrapped as a List for writeTypedList. EnumSet iterates
        // in ordinal order, so the list comes out sorted; for example {FINISHED, STARTED} is
        // written as [STARTED, FINISHED].
        final List<FunctionalOrderState> functionalOrderStateList =
            Arrays.asList(allowedFunctionalOrderStates
                .toArray(new FunctionalOrderState[allowedFunctionalOrderStates.size()]));
        wrapper.writeTypedList(Version.V_1_0, functionalOrderStateList);
        final List<OrderAutomationFlag> orderAutomationFlagList =
            Arrays.asList(orderAutomationFlags
                .toArray(new OrderAutomationFlag[orderAutomationFlags.size()]));
        wrapper.writeTypedList(Version.V_1_0, orderAutomationFlagList);
        // read and the two contact fields come after the enum lists. Moving any of them here
        // requires the same move in the constructor.
        wrapper.writeBoolean(Version.V_1_0, read);
        wrapper.writeOptional(Version.V_1_0, contactName);
        wrapper.writeOptional(Version.V_1_0, contactTel);
    }

    @Override
    public String toString() {
        // Shows timestamps through DateTool rather than as raw numbers. Reading orderState here
        // needs a non-null state.
        return getClass().getSimpleName()
            + " (id = '" + id
            + "', number = '" + number
            + "', description = '" + description
            + "', destinationDescription = '" + destinationDescription
            + "', destinationPosition = '" + destinationPosition
            + "', receivedTime = '" + DateTool.nullSafeMapToReadableDate(receivedTime)
            + "', lastModificationTime = '" + DateTool.nullSafeMapToReadableDate(lastModificationTime)
            + "', startedTime = '" + DateTool.nullSafeMapToReadableDate(startedTime)
            + "', arrivedTime = '" + DateTool.nullSafeMapToReadableDate(arrivedTime)
            + "', workStartedTime = '" + DateTool.nullSafeMapToReadableDate(workStartedTime)
            + "', departedTime = '" + DateTool.nullSafeMapToReadableDate(departedTime)
            + "', completedTime = '" + DateTool.nullSafeMapToReadableDate(completedTime)
            + "', allowReject = '" + allowReject
            + "', notified = '" + notified
            + "', plannedArrival = '" + DateTool.nullSafeMapToReadableDate(plannedArrival)
            + "', type = '" + type
            + "', functionalOrderState = '" + orderState.functionalOrderState
            + "', technicalOrderState = '" + orderState.technicalOrderState
            + "', allowedFunctionalOrderStates = '" + allowedFunctionalOrderStates
            + "', orderAutomationFlags = '" + orderAutomationFlags
            + "',isRead = '" + read
            + "', contactName = '" + contactName
            + "', contactTel = '" + contactTel
            + "')";
    }

    /**
     * Each call wraps the Parcel and reads one Order through the private constructor.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(final Parcel in) {
            return new Order(wrap(in));
        }

        @Override
        public Order[] newArray(final int size) {
            return new Order[size];
        }
    };
}
