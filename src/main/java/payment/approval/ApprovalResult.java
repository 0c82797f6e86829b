/*
 * Carries an approved payment's text fields between components as a Parcelable. writeToParcel and
 * CREATOR handle the ten fields in one fixed order, which both must keep.
 */
package payment.approval;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields of an approved payment, as the gateway names them (Authdate, CardName, AuthNum,
 * CompName, FranchiseID, Notice1, Notice2, point1 to point3).
 */
public class ApprovalResult implements Parcelable {
    /**
     * All fields start null and are set one by one; writeString and readString carry a null
     * through unchanged.
     */
    public String authDate, cardName, authNum, compName, franchiseId, notice1, notice2, point1, point2, point3;

    /**
     * Android looks up this field by name to rebuild results from a Parcel.
     */
    public static final Creator<ApprovalResult> CREATOR = new Creator<ApprovalResult>() {
        @Override
        public ApprovalResult createFromParcel(Parcel in) {
            // Each field is read in the order writeToParcel wrote it, authDate first and point3
            // last.
            ApprovalResult result = new ApprovalResult();
            result.authDate = in.readString();
            result.cardName = in.readString();
            result.authNum = in.readString();
            result.compName = in.readString();
            result.franchiseId = in.readString();
            result.notice1 = in.readString();
            result.notice2 = in.readString();
            result.point1 = in.readString();
            result.point2 = in.readString();
            result.point3 = in.readString();
            return result;
        }

        @Override
        public ApprovalResult[] newArray(int size) {
            return new ApprovalResult[size];
        }
    };

    /**
     * CREATOR uses this constructor and then fills the fields.
     */
    public ApprovalResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authDate);
        dest.writeString(cardName);
        dest.writeString(authNum);
        dest.writeString(compName);
        dest.writeString(franchiseId);
        dest.writeString(notice1);
        dest.writeString(notice2);
        dest.writeString(point1);
        dest.writeString(point2);
        dest.writeString(point3);
    }
}
