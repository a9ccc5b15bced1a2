/*
 * Data holder for one login session: account number npsn, token, service id, account identifiers,
 * external auth values and some temporary login data. NXToySessionManager persists it as JSON and
 * uses copy for its backup slot. Several getters return an empty string instead of null, and type
 * starts at -1 until set.
 */
package com.callalin.core.session.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NXToySession
{
    private long npsn;
    private String nptoken;
    private String serviceId;
    private String emailId;
    private String umKey;
    private String emailAccountId;
    private int type = -1; // let it -1 on initial..
    private String name;
    private Map<String, Object> tempUserLoginInfo;
    private Map<Long, Map<String, Object>> tempUserLoginInfoForNpsn;
    private List<NXToyTerm> loginTermsList;
    private String npacode;
    private String externalAuthId;
    private String externalAuthToken;
    private String gcId;
    private String gpgId;
    private String agcId;

    /**
     * emailId, npacode, both temporary login info maps and the login terms list are not carried
     * over and stay at their defaults in the copy.
     */
    public NXToySession copy()
    {
        NXToySession duplicatedToySession = new NXToySession();
        duplicatedToySession.npsn = this.npsn;
        duplicatedToySession.nptoken = this.nptoken;
        duplicatedToySession.serviceId = this.serviceId;
        duplicatedToySession.umKey = this.umKey;
        duplicatedToySession.emailAccountId = this.emailAccountId;
        duplicatedToySession.type = this.type;
        duplicatedToySession.externalAuthId = this.externalAuthId;
        duplicatedToySession.externalAuthToken = this.externalAuthToken;
        duplicatedToySession.gcId = this.gcId;
        duplicatedToySession.gpgId = this.gpgId;
        duplicatedToySession.agcId = this.agcId;
        duplicatedToySession.name = this.name;
        return duplicatedToySession;
    }

    /**
     * Returns true in every case, so NXToyBoltRequest takes its full-locale branch.
     */
    public boolean isGlobal()
    {
        return true;
    }

    public long getNpsn()
    {
        return npsn;
    }

    public void setNpsn(long npsn)
    {
        this.npsn = npsn;
    }

    /**
     * Reads emailAccountId, which is kept apart from emailId.
     */
    public String getAccountId()
    {
        return this.emailAccountId;
    }

    public void setAccountId(String emailAccountId)
    {
        this.emailAccountId = emailAccountId;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Returns an empty string when unset; the externalAuthId and externalAuthToken getters follow
     * the same rule.
     */
    public String getNpaCode()
    {
        return npacode == null ? "" : npacode;
    }

    public void setNpaCode(String npacode)
    {
        this.npacode = npacode;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getEmailId()
    {
        return emailId;
    }

    public void setEmailId(String emailId)
    {
        this.emailId = emailId;
    }

    /**
     * Returns the stored map itself; NXToySessionManager.setSession hands it from the old session
     * to the new one.
     */
    public Map<String, Object> getTempUserLoginInfo()
    {
        return this.tempUserLoginInfo;
    }

    public void setTempUserLoginInfo(Map<String, Object> tempUserLoginInfo)
    {
        this.tempUserLoginInfo = tempUserLoginInfo;
    }

    public Map<String, Object> getTempUserLoginInfoForNpsn(long npsn)
    {
        // Gives null when no map exists yet or the npsn has no entry; the long is boxed to Long
        // for the lookup.
        return this.tempUserLoginInfoForNpsn == null ? null : this.tempUserLoginInfoForNpsn.get(npsn);
    }

    public void setTempUserLoginInfoForNpsn(long npsn, Map<String, Object> userLoginInfo)
    {
        // The map is created on the first store, and storing again for the same npsn replaces the
        // earlier entry.
        if (this.tempUserLoginInfoForNpsn == null)
            this.tempUserLoginInfoForNpsn = new HashMap<>();
        this.tempUserLoginInfoForNpsn.put(npsn, userLoginInfo);
    }
    
    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public void setLoginTermsList(List<NXToyTerm> termsList) {
        this.loginTermsList = termsList;
    }

    public String getExternalAuthId()
    {
        return externalAuthId == null ? "" : externalAuthId;
    }

    public void setExternalAuthId(String externalAuthId)
    {
        this.externalAuthId = externalAuthId;
    }

    public String getExternalAuthToken()
    {
        return externalAuthToken == null ? "" : externalAuthToken;
    }

    public void setExternalAuthToken(String externalAuthToken)
    {
        this.externalAuthToken = externalAuthToken;
    }

     public void setNPToken(String nptoken) // 새로 들어온 nptoken 저장.
     {
         this.nptoken = nptoken;
     }

    public String getNptoken()
    {
        return nptoken;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    /**
     * Stores its argument in umKey, which copy carries over; this class has no getter for it.
     */
    public void setUMKey(String scopeTransactionToken)
    {
        this.umKey = scopeTransactionToken;
    }

    public String getGcId()
    {
        return gcId;
    }

    public void setGcId(String gcId)
    {
        this.gcId = gcId;
    }

    public String getGpgId()
    {
        return gpgId;
    }

    public void setGpgId(String gpgId)
    {
        this.gpgId = gpgId;
    }

    public void setAgcId(String agcId)
    {
        this.agcId = agcId;
    }

    public String getAgcId()
    {
        return agcId;
    }
}
