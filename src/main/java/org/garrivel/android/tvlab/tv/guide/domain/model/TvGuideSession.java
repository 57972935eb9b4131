/*
 * Keeps a login's session id, login name, access code and account in one object whose fluent
 * setters return it for chaining. save stores the whole object in Hawk under a key derived from
 * the login name, and restore reads it back with the same key.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import com.orhanobut.hawk.Hawk;

import org.garrivel.android.tvlab.data.source.remote.model.login.Account;

public class TvGuideSession {
    private String sessionId;
    private String loginName;
    private String accessCode;
    private Account account;

    /**
     * Returns the same value as getSessionId.
     */
    public String getId() {
        return sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public TvGuideSession setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    /**
     * Depends only on the session id, not on the login or account.
     */
    public boolean isInitialized() {
        return sessionId != null;
    }

    public String getLoginName() {
        return loginName;
    }

    public TvGuideSession loginName(String loginName) {
        this.loginName = loginName;
        return this;
    }

    public TvGuideSession accessCode(String accessCode) {
        this.accessCode = accessCode;
        return this;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public Account getAccount() {
        return account;
    }

    public TvGuideSession account(Account account) {
        this.account = account;
        return this;
    }

    /**
     * Without a login name nothing is stored and no error is raised. Saving again under the same
     * login replaces the earlier entry.
     */
    public void save() {
        if (loginName != null) {
            Hawk.put(getStorageKey(loginName), this);
        }
    }

    /**
     * A null login gives null without reading storage. A login that was never saved gives whatever
     * Hawk returns for a missing key.
     */
    public static TvGuideSession restore(String loginName) {
        return loginName == null ? null : Hawk.get(getStorageKey(loginName));
    }

    /**
     * e.g. login "user1" gives
     * "org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideSession#user1".
     */
    private static String getStorageKey(String loginName) {
        return TvGuideSession.class.getCanonicalName() + "#" + loginName;
    }
}
