package org.garrivel.android.tvlab.data.source.remote.model.login;

/**
 * The user account: login and the expiry of the subscribed packet. Stored in Hawk inside the
 * session, so it holds plain fields only.
 */
public class Account {

    private String login;
    private Long packetExpirationUnixTimeSeconds;

    public Account(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    /**
     * @return the packet expiry in Unix seconds, or null when unknown
     */
    public Long getPacketExpirationUnixTimeSeconds() {
        return packetExpirationUnixTimeSeconds;
    }

    public void setPacketExpirationUnixTimeSeconds(Long packetExpirationUnixTimeSeconds) {
        this.packetExpirationUnixTimeSeconds = packetExpirationUnixTimeSeconds;
    }
}
