/*
 * Keeps one process-wide session, SNS enable flags and SNS user info, mirrored as JSON strings
 * under three keys of the NPSNSPref shared preferences. initialize(context) must run first: it
 * opens the preferences and loads all three, and until then preference and session are null. Most
 * setters change the in-memory value, then call save, which rewrites all three keys. The backup
 * slot lastSession lives only in memory and is never saved.
 */
package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.log.NXLog;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;

public class NXToySessionManager
{
    private String serviceId;
    private NXToySession session;
    private NXToySession lastSession;
    private NXToyUserInfo snsUserinfo;
    HashMap<String, Boolean> snsEnableMap;
    private SharedPreferences preference;

    public static NXToySessionManager getInstance()
    {
        return Singleton.instance;
    }

    public void initialize(Context context)
    {
        preference = context.getSharedPreferences("NPSNSPref", Context.MODE_PRIVATE);
        NXLog.debug("Load preference : \n" + preference);
        this.load();

        if (NXStringUtil.isNull(session.getServiceId()))
        {
            NXLog.debug("Set service id : " + serviceId);
            setServiceId(serviceId);
            session.setServiceId(serviceId);
            this.save();
        }
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
        session.setServiceId(serviceId);
        this.save();
    }

    public void load()
    {
        // load, save and remove lock on the class object, so they never run at the same time. A
        // missing key falls back to the JSON text {}.
        synchronized (NXToySessionManager.class)// 동기화를 위함.
        {
            NXLog.debug("Load session.");

            this.session = NXJsonUtil.fromObject(preference.getString("toy", "{}"), NXToySession.class);
            this.snsEnableMap = NXJsonUtil.fromObject(preference.getString("snsStatus", "{}"), HashMap.class);
            this.snsUserinfo = NXJsonUtil.fromObject(preference.getString("snsUserinfo", "{}"), NXToyUserInfo.class);
        }
    }

    public void save()
    {
        synchronized (NXToySessionManager.class)
        {
            NXLog.debug("Save session.");
            // Each key uses its own editor and commit, so the three values are stored in three
            // separate commits.
            this.getEditor().putString("toy", NXJsonUtil.toJsonString(this.session)).commit();
            this.getEditor().putString("snsStatus", NXJsonUtil.toJsonString(this.snsEnableMap)).commit();
            this.getEditor().putString("snsUserinfo", NXJsonUtil.toJsonString(this.snsUserinfo)).commit();
        }
    }

    protected SharedPreferences.Editor getEditor()
    {
        return this.preference.edit();
    }

    public NXToySession getSession()
    {
        return session;
    }

    public void setSession(NXToySession session)
    {
        // The incoming session takes over the current temporary login info, so that info survives
        // the swap; a current session must already exist.
        session.setTempUserLoginInfo(this.session.getTempUserLoginInfo());
        this.session = session;
        this.save();
    }

    public boolean getSnsEnable(int snsCode)
    {
        // Keys are the decimal text of the code, as setSnsEnable stores them, e.g. code 3 uses
        // "3"; a missing entry reads as false.
        Boolean enableObj = snsEnableMap.get(String.valueOf(snsCode));
        boolean enable = false;

        if (enableObj == null)
            enable = false;
        else
            enable = enableObj.booleanValue();

        return enable;
    }

    public void setSnsEnable(int snsCode, boolean enable)
    {
        snsEnableMap.put(String.valueOf(snsCode), enable);
        this.save();
    }

    public NXToyUserInfo getSnsUserinfo()
    {
        return snsUserinfo;
    }

    public void setSnsUserinfo(NXToyUserInfo snsUserinfo)
    {
        this.snsUserinfo = snsUserinfo;
        this.save();
    }

    public void snsAllDisable()
    {
        snsEnableMap.clear();
        this.save();
    }

    public void backupToLastSession()
    {
        this.lastSession = this.session.copy();
    }

    public void restoreLastSession()
    {
        // The backup is emptied after copying, so a second restore without a new backup yields a
        // blank session; nothing here is saved.
        this.session = this.lastSession.copy();
        this.removeLastSession();
    }

    public void removeLastSession()
    {
        this.lastSession = new NXToySession();
    }

    public void remove()
    {
        synchronized (NXToySessionManager.class)
        {
            NXLog.debug("Remove session.");
            this.session = new NXToySession();
            // Only the manager's service id survives; the session data, SNS flags, user info and
            // backup are reset, then saved.
            session.setServiceId(serviceId);
            this.snsEnableMap.clear();
            this.snsUserinfo = new NXToyUserInfo();
            this.removeLastSession();
            this.save();
        }
    }

    /**
     * The instance is created once, when this holder class is first initialized on the first
     * getInstance call.
     */
    private static class Singleton//최초 한번만 생성하기 위한 Singleton 패턴 클래스.
    {
        private static final NXToySessionManager instance = new NXToySessionManager();
    }
}
