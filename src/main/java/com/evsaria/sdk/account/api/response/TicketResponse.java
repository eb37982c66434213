/*
 * Response adding an optional ticket string, which stays null until setTicket stores one.
 */
package com.evsaria.sdk.account.api.response;

public class TicketResponse extends ApiResponse {
    private String ticket = null;

    public TicketResponse(boolean success, int requestCode) {
        super(success, requestCode);
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }
}
