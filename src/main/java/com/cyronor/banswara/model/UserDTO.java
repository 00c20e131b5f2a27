/*
 * Holds the user's gender, admin and appointment flags; only gender can be read back, and the two
 * flags can only be set.
 */
package com.cyronor.banswara.model;

/**
 * The logged-in user, stored as JSON by SessionManagerPref.
 */
public class UserDTO {

    private String gender;
    private boolean admin;
    private boolean appointment;

    public String getGender() {
        return gender;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setAppointment(boolean appointment) {
        this.appointment = appointment;
    }
}
