package app.telemetry;

/**
 * A service state plus optional NR fields. A null field only equals another null.
 */
public final class InternalServiceState {
    public int state;
    public Integer nrStatus;
    public Integer nrBearer;
    public Integer nrState;
    public Integer nrFrequencyRange;

    public InternalServiceState(int state, Integer nrStatus, Integer nrBearer, Integer nrState, Integer nrFrequencyRange) {
        this.state = state;
        this.nrStatus = nrStatus;
        this.nrBearer = nrBearer;
        this.nrState = nrState;
        this.nrFrequencyRange = nrFrequencyRange;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check means a subclass is never equal to this class.
        if (obj == null || InternalServiceState.class != obj.getClass()) {
            return false;
        }
        InternalServiceState other = (InternalServiceState) obj;
        if (this.state != other.state) {
            return false;
        }
        Integer status = this.nrStatus;
        if (status != null) {
            if (!status.equals(other.nrStatus)) {
                return false;
            }
        } else if (other.nrStatus != null) {
            return false;
        }
        Integer nrStateValue = this.nrState;
        if (nrStateValue != null) {
            if (!nrStateValue.equals(other.nrState)) {
                return false;
            }
        } else if (other.nrState != null) {
            return false;
        }
        Integer frequencyRange = this.nrFrequencyRange;
        if (frequencyRange != null) {
            if (!frequencyRange.equals(other.nrFrequencyRange)) {
                return false;
            }
        } else if (other.nrFrequencyRange != null) {
            return false;
        }
        // Every field that equals compares also goes into hashCode, so equal objects hash alike.
        Integer bearer = this.nrBearer;
        Integer otherBearer = other.nrBearer;
        if (bearer != null) {
            if (!bearer.equals(otherBearer)) {
                return false;
            }
        } else if (otherBearer != null) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The usual 31-multiplier scheme. The field order here differs from the order in equals,
        // which is harmless but matters if fields are added.
        int result = this.state * 31;
        Integer status = this.nrStatus;
        int frequencyHash = 0;
        int hashCode = (result + (status != null ? status.hashCode() : 0)) * 31;
        Integer bearer = this.nrBearer;
        int hashCode2 = (hashCode + (bearer != null ? bearer.hashCode() : 0)) * 31;
        Integer nrStateValue = this.nrState;
        int hashCode3 = (hashCode2 + (nrStateValue != null ? nrStateValue.hashCode() : 0)) * 31;
        Integer frequencyRange = this.nrFrequencyRange;
        if (frequencyRange != null) {
            frequencyHash = frequencyRange.hashCode();
        }
        return hashCode3 + frequencyHash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("InternalServiceState{");
        sb.append("state=");
        sb.append(this.state);
        sb.append(", nrStatus=");
        sb.append(this.nrStatus);
        sb.append(", nrBearer=");
        sb.append(this.nrBearer);
        sb.append(", nrState=");
        sb.append(this.nrState);
        sb.append(", nrFrequencyRange=");
        sb.append(this.nrFrequencyRange);
        sb.append('}');
        return sb.toString();
    }
}
