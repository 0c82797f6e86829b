package settings.model;

import app.util.StringUtils;

public class DetailRecord {
    public PlaceInfo primarySection;
    public PlaceInfo secondarySection;
    public PlaceInfo tertiarySection;
    public boolean enabled;
    public int id;
    public String name;
    public String lastName;
    public String firstName;
    public String middleName;
    public String addressA;
    public String addressB;
    public String phoneA;
    public String phoneB;
    public int codeB;
    public int codeA;
    public int codeC;
    public int codeD;
    public String noteA;
    public String noteB;
    public String noteC;
    public String noteD;
    public String noteE;
    public String noteF;
    public String noteG;
    public String noteH;
    public String noteI;
    public String noteJ;
    public String noteK;
    public String noteL;
    public String noteM;
    public String noteN;
    public String noteO;
    public int type;

    /**
     * The sections must exist before reset, because reset calls reset on each of them.
     */
    public DetailRecord() {
        this.primarySection = new PlaceInfo();
        this.secondarySection = new PlaceInfo();
        this.tertiarySection = new PlaceInfo();
        reset();
    }

    /**
     * Label order does not follow field letters: primary uses codeB, secondary codeD, tertiary
     * codeC and quaternary codeA.
     */
    public String getPrimaryLabel() {
        return StringUtils.formatNumber(this.codeB);
    }

    public String getSecondaryLabel() {
        return StringUtils.formatNumber(this.codeD);
    }

    public PlaceInfo getSection() {
        // Types 0, 1 and any unlisted value all map to primarySection.
        switch (this.type) {
            case 0:
            case 1:
            default:
                return this.primarySection;
            case 2:
                return this.secondarySection;
            case 3:
                return this.tertiarySection;
        }
    }

    public String getCategoryName() {
        // Type 1 and the default share primarySection but get different names; type 0 and unknown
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

    public void setType(int type) {
        this.type = type;
    }

    public String getTertiaryLabel() {
        return StringUtils.formatNumber(this.codeC);
    }

    public String getQuaternaryLabel() {
        return StringUtils.formatNumber(this.codeA);
    }

    public void reset() {
        // id -1 marks a record with no assigned id.
        this.id = -1;
        this.name = "";
        this.addressA = "";
        this.enabled = true;
        this.addressB = "";
        this.phoneA = "";
        this.phoneB = "";
        this.codeB = 0;
        this.codeA = 0;
        this.codeC = 0;
        this.codeD = 0;
        this.noteA = "";
        this.noteB = "";
        this.noteC = "";
        this.noteD = "";
        this.noteE = "";
        this.noteF = "";
        this.noteG = "";
        this.noteH = "";
        this.noteI = "";
        this.noteJ = "";
        this.noteK = "";
        this.noteL = "";
        this.noteM = "";
        this.noteN = "";
        this.noteO = "";
        this.lastName = "";
        this.firstName = "";
        // middleName resets to the string "-1", not to an empty string like the other names.
        this.middleName = "-1";
        this.type = 0;
        // The sections are reset in place, so any reference taken from getSection sees the cleared
        // values.
        this.primarySection.reset();
        this.secondarySection.reset();
        this.tertiarySection.reset();
    }
}
