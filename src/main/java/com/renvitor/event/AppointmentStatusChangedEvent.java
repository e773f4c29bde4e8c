/*
 * Wraps a single Notification that is set through the constructor or the setter and read back with
 * the getter; the no-argument constructor leaves it null.
 */
package com.renvitor.event;

import com.renvitor.model.Notification;

public class AppointmentStatusChangedEvent {
    private Notification appointmentData;

    public AppointmentStatusChangedEvent() {
    }

    public AppointmentStatusChangedEvent(Notification appointment) {
        this.appointmentData = appointment;
    }

    public Notification getAppointmentData() {
        return appointmentData;
    }

    public void setAppointmentData(Notification appointmentData) {
        this.appointmentData = appointmentData;
    }
}
