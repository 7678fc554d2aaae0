/*
 * Serializable bean of a phone number, device id, confirmation code and active flag. Setters store
 * values as given, with no validation. Until set, the strings are null.
 */
package eq.mn.huuli.Objects;

import java.io.Serializable;

public class UserItem implements Serializable{
    private String userPhone;
    private String userDeviceID;
    private String userConfirmationCode;
    /**
     * Defaults to false until setUserActive(true) is called.
     */
    private boolean userActive;

    public String getUserPhone
            () {
        return userPhone;
    }

    public void setUserPhone
            (String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserDeviceID
            () {
        return userDeviceID;
    }

    public void setUserDeviceID
            (String userDeviceID) {
        this.userDeviceID = userDeviceID;
    }

    public String getUserConfirmationCode
            () {
        return userConfirmationCode;
    }

    public void setUserConfirmationCode
            (String userConfirmationCode) {
        this.userConfirmationCode = userConfirmationCode;
    }

    public boolean isUserActive
            () {
        return userActive;
    }

    public void setUserActive
            (boolean userActive) {
        this.userActive = userActive;
    }
}
