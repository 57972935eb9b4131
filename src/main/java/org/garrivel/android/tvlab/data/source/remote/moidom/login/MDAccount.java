/*
 * Gson data holder for a login account: the JSON keys login, packet_expire and packet_name map
 * onto private fields, and the setters let code fill an instance without parsing JSON.
 */
package org.garrivel.android.tvlab.data.source.remote.moidom.login;

import com.google.gson.annotations.SerializedName;

public class MDAccount {

    @SerializedName("login")
    private String mLogin;

    /**
     * Boxed Long, so an absent or null packet_expire stays null rather than zero; unboxing it
     * without a check throws NullPointerException.
     */
    @SerializedName("packet_expire")
    private Long mPacketExpire;

    @SerializedName("packet_name")
    private String mPacketName;

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public Long getPacketExpire() {
        return mPacketExpire;
    }

    public void setPacketExpire(Long packetExpire) {
        mPacketExpire = packetExpire;
    }

    public String getPacketName() {
        return mPacketName;
    }

    public void setPacketName(String packetName) {
        mPacketName = packetName;
    }
}
