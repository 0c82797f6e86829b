/*
 * Holds the details of one order: text fields, integer amounts and three PlaceInfo sections, with
 * type choosing which section and which heading are used. The constructor builds the sections and
 * then calls reset, so a new record and a reset one hold the same defaults. getSection and
 * getCategoryName switch on the same type value. The text getters pass the amounts to
 * StringUtils.formatNumber.
 */
package settings.model;

import app.util.StringUtils;

public class DetailRecord {
    /**
     * This class never replaces the three sections after construction; reset clears them in place,
     * so an object returned by getSection stays the same object.
     */
    public PlaceInfo pickupSection;
    public PlaceInfo arrivalSection;
    public PlaceInfo requesterSection;
    public boolean enabled;
    public int id;
    public String name;
    public String payKind;
    public String receiptState;
    public String baechaDriverCode;
    public String stateCode;
    public String startText;
    public String destText;
    public String requestText;
    public int fare;
    public int totalAmount;
    public int deliveryFee;
    public int fee;
    public String deliveryMethod;
    public String deliveryItem;
    public String payCondition;
    public String payType;
    public String memo;
    public String shopPhone;
    public String shopName;
    public String companyCode;
    public String receivedTime;
    public String baechaTime;
    public String pickupTime;
    public String completedTime;
    public String cashReceiptUse;
    public String cashReceiptInfo;
    public String payState;
    public int type;

    public DetailRecord() {
        // The sections must exist before reset runs, because reset calls reset on each of them and
        // would throw a NullPointerException on a null section.
        this.pickupSection = new PlaceInfo();
        this.arrivalSection = new PlaceInfo();
        this.requesterSection = new PlaceInfo();
        reset();
    }

    /**
     * The amounts as shown on the order screen, with digit grouping: fare (요금), fee (수수료),
     * delivery fee (탁송료) and total (요금합계).
     */
    public String getFareText() {
        return StringUtils.formatNumber(this.fare);
    }

    public String getFeeText() {
        return StringUtils.formatNumber(this.fee);
    }

    public PlaceInfo getSection() {
        // Types 0, 1 and any unlisted value all map to pickupSection.
        switch (this.type) {
            case 0:
            case 1:
            default:
                return this.pickupSection;
            case 2:
                return this.arrivalSection;
            case 3:
                return this.requesterSection;
        }
    }

    public String getCategoryName() {
        // Type 1 and the default share pickupSection but get different names; type 0 and unknown
        // types both give "오더정보".
        switch (this.type) {
            case 1:
                return "픽업지정보";
            case 2:
                return "도착지정보";
            case 3:
                return "의뢰지정보";
            default:
                return "오더정보";
        }
    }

    public int getType() {
        return this.type;
    }

    /**
     * Changing type changes what both getSection and getCategoryName return; no range check is
     * made here.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Same formatting as the fare and fee getters, applied to deliveryFee here and to totalAmount
     * below.
     */
    public String getDeliveryFeeText() {
        return StringUtils.formatNumber(this.deliveryFee);
    }

    public String getTotalText() {
        return StringUtils.formatNumber(this.totalAmount);
    }

    /**
     * Brings every field back to its default: empty texts, zero amounts, enabled true and id -1.
     */
    public void reset() {
        this.id = -1;
        this.name = "";
        this.stateCode = "";
        this.enabled = true;
        this.startText = "";
        this.destText = "";
        this.requestText = "";
        this.fare = 0;
        this.totalAmount = 0;
        this.deliveryFee = 0;
        this.fee = 0;
        this.deliveryMethod = "";
        this.deliveryItem = "";
        this.payCondition = "";
        this.payType = "";
        this.memo = "";
        this.shopPhone = "";
        this.shopName = "";
        this.companyCode = "";
        this.receivedTime = "";
        this.baechaTime = "";
        this.pickupTime = "";
        this.completedTime = "";
        this.cashReceiptUse = "";
        this.cashReceiptInfo = "";
        this.payState = "";
        this.payKind = "";
        this.receiptState = "";
        // baechaDriverCode resets to the string "-1", not to an empty string like the other texts.
        this.baechaDriverCode = "-1";
        // After reset, type 0 makes getSection return pickupSection and getCategoryName return
        // "오더정보".
        this.type = 0;
        this.pickupSection.reset();
        this.arrivalSection.reset();
        this.requesterSection.reset();
    }
}
